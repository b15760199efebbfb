package com.galmeto.engine.live.lib;

/**
 * Faded sepia look: little saturation, warm tint and lifted blacks.
 */
public class KKImageOldMovieFilter extends KKImageColorMatrixFilter {
    public KKImageOldMovieFilter() {
        super(new float[]{0.393f * 0.85f, 0.349f * 0.85f, 0.272f * 0.85f, 0.769f * 0.85f, 0.686f * 0.85f, 0.534f * 0.85f, 0.189f * 0.85f, 0.168f * 0.85f, 0.131f * 0.85f}, new float[]{0.06f, 0.05f, 0.04f});
    }
}
