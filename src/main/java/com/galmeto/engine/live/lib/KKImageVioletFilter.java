package com.galmeto.engine.live.lib;

/**
 * Purple tint: red and blue raised, green lowered.
 */
public class KKImageVioletFilter extends KKImageColorMatrixFilter {
    public KKImageVioletFilter() {
        super(saturation(0.95f, 1.08f, 0.9f, 1.12f), new float[]{0.02f, 0f, 0.04f});
    }
}
