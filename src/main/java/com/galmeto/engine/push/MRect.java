package com.galmeto.engine.push;

/**
 * Crop rectangle of the pushed video, in pixels of the camera frame.
 */
public class MRect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public MRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int width() {
        return right - left;
    }

    public int height() {
        return bottom - top;
    }
}
