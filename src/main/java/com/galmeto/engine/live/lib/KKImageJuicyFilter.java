package com.galmeto.engine.live.lib;

/**
 * Richer colours: saturation up by a third, slightly warmer.
 */
public class KKImageJuicyFilter extends KKImageColorMatrixFilter {
    public KKImageJuicyFilter() {
        super(saturation(1.35f, 1.04f, 1.0f, 0.98f), new float[]{0f, 0f, 0f});
    }
}
