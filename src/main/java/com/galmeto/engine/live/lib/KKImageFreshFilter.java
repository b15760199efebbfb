package com.galmeto.engine.live.lib;

/**
 * Light and clean: brighter, slightly cool, a bit more saturation.
 */
public class KKImageFreshFilter extends KKImageColorMatrixFilter {
    public KKImageFreshFilter() {
        super(saturation(1.1f, 1.0f, 1.04f, 1.06f), new float[]{0.04f, 0.05f, 0.05f});
    }
}
