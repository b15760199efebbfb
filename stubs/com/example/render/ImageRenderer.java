// Stand-in for the preview renderer library's ImageRenderer: its full-screen quad and its frame callback type.
package com.example.render;

public class ImageRenderer {

    /**
     * Two triangles as a strip covering clip space: bottom-left, bottom-right, top-left, top-right.
     */
    public static final float[] VERTEX_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * A FrameCallback under this renderer's name.
     */
    public interface FrameCallback extends com.example.render.FrameCallback {
    }
}
