package com.galmeto.engine.live.lib;

/**
 * Strong colours and contrast with darkened mid tones.
 */
public class KKImageLomoFilter extends KKImageColorMatrixFilter {
    public KKImageLomoFilter() {
        super(saturation(1.3f, 1.2f, 1.2f, 1.15f), new float[]{-0.1f, -0.1f, -0.1f});
    }
}
