package com.galmeto.engine.live.lib;

/**
 * Cool blue cast with a little less saturation.
 */
public class KKImageBluesFilter extends KKImageColorMatrixFilter {
    public KKImageBluesFilter() {
        super(saturation(0.85f, 0.9f, 0.98f, 1.15f), new float[]{0f, 0.01f, 0.04f});
    }
}
