package com.galmeto.engine.live.lib;

/**
 * Cross-processed film: yellow-green highlights and blue-lifted shadows.
 */
public class KKImageCrossProcessFilter extends KKImageColorMatrixFilter {
    public KKImageCrossProcessFilter() {
        super(saturation(1.2f, 1.05f, 1.1f, 0.8f), new float[]{0f, 0f, 0.08f});
    }
}
