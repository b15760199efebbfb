package com.galmeto.meshow.room.struct;

/**
 * Two numbers carried together: width and height.
 */
public class PictureSize {
    public int width;
    public int height;

    public PictureSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
