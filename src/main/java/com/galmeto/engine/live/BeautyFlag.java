package com.galmeto.engine.live;

/**
 * Which beauty engine processes the preview: the app's own GL filters, or the face-aware
 * preprocessing (version 04.01.17) driven through setPreprocess.
 */
public class BeautyFlag {
    public static final int KK_ENGINE = 0;
    public static final int ARCSOFT_ENGINE040117 = 1;

    private BeautyFlag() {
    }
}
