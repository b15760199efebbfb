package com.galmeto.engine.live.lib;

/**
 * Warm light: red and green raised, blue lowered.
 */
public class KKImageWarmFilter extends KKImageColorMatrixFilter {
    public KKImageWarmFilter() {
        super(saturation(1.05f, 1.1f, 1.03f, 0.88f), new float[]{0.02f, 0.01f, 0f});
    }
}
