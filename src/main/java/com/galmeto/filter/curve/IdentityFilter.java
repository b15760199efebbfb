package com.galmeto.filter.curve;

/**
 * Draws the camera image unchanged; the identity engine's preprocessing happens in the renderer.
 */
public class IdentityFilter extends GlFilter {

    public IdentityFilter() {
        super(vertexShader, fragmentShader);
    }
}
