// Stand-in for the Agora RTC SDK's AgoraVideoFrame: one external video frame (here a GL texture) handed to pushExternalVideoFrame.
package io.agora.rtc.video;

import javax.microedition.khronos.egl.EGLContext;

public class AgoraVideoFrame {
    public static final int FORMAT_TEXTURE_2D = 10;

    public int format;
    public long timeStamp;
    public int stride;
    public int height;
    public int textureID;
    public EGLContext eglContext11;
    public float[] transform;
}
