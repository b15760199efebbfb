package com.galmeto.engine.live.lib;

/**
 * Warm, washed-out print colours.
 */
public class KKImageRetroFilter extends KKImageColorMatrixFilter {
    public KKImageRetroFilter() {
        super(saturation(0.7f, 1.05f, 0.95f, 0.8f), new float[]{0.06f, 0.04f, 0.02f});
    }
}
