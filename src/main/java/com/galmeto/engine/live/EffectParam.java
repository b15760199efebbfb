package com.galmeto.engine.live;

/**
 * Parameters of the push effect: the size of the preview view the effect is laid out on.
 */
public class EffectParam {
    public int view_width;
    public int view_height;

    /**
     * Parameters of the skin beauty filter: brightening, rosiness and smoothing strength.
     */
    public static class BeautyParam extends EffectParam {
        public float bright;
        public float red;
        public float strength;
    }
}
