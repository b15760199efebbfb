package com.galmeto.engine.live.lib;

/**
 * Vivid colours: saturation up by half.
 */
public class KKImageVividFilter extends KKImageColorMatrixFilter {
    public KKImageVividFilter() {
        super(saturation(1.5f, 1.0f, 1.0f, 1.0f), new float[]{0f, 0f, 0f});
    }
}
