// Stand-in for the Agora RTC SDK's VideoCompositingLayout: the canvas and per-user regions of a mixed live stream.
package io.agora.rtc.video;

public class VideoCompositingLayout {
    public int canvasWidth;
    public int canvasHeight;
    /** "RRGGBB" hex colour. */
    public String backgroundColor;
    public Region[] regions;

    public static class Region {
        public int uid;
        public double x;
        public double y;
        public double width;
        public double height;
        public int zOrder;
        public double alpha = 1.0;
        public int renderMode;
    }
}
