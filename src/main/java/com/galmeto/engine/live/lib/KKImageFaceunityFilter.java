/*
 * Builds a pass-through filter from the plain shaders, with an empty pre-draw hook so nothing
 * extra is set before drawing.
 */
package com.galmeto.engine.live.lib;

public class KKImageFaceunityFilter extends KKImageFilter {
    public KKImageFaceunityFilter() {
        super(NO_FILTER_VERTEX_SHADER,
                NO_FILTER_FRAGMENT_SHADER
                );
    }

    @Override
    public void onInit() {
        super.onInit();
    }

    @Override
    protected void onDrawArraysPre() {
    }
}
