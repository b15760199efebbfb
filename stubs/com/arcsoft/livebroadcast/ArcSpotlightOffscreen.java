// Stand-in for the ArcSoft Spotlight SDK's ArcSpotlightOffscreen: one image buffer (size, pixel format code, bytes).
package com.arcsoft.livebroadcast;

public class ArcSpotlightOffscreen
{
    private final int width;
    private final int height;
    private final int format;
    private byte[] data;

    /**
     * The buffer stays null until setData hands one in.
     */
    public ArcSpotlightOffscreen(final int width, final int height, final int format) {
        this(width, height, format, null);
    }

    public ArcSpotlightOffscreen(final int width, final int height, final int format, final byte[] data) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.data = data;
    }

    /**
     * Keeps the given array itself, not a copy.
     */
    public void setData(final byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return this.data;
    }
}
