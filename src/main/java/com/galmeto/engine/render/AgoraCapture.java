/*
 * Captures a frame through a native library into an ARGB bitmap rotated by the orientation the
 * native side reports, and turns the current GL framebuffer into an upright bitmap. capture gives
 * the native call a fixed pixel array and a three-slot size array, then builds the bitmap from
 * what comes back. getBitmapBuffer and buffer2Bitmap form a two-step read-then-convert pair.
 */
package com.galmeto.engine.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;

import com.galmeto.engine.util.L;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class AgoraCapture {
    
    /**
     * Returns null when the native call fails or building the bitmap throws. A null cameraIndex
     * selects the non-camera path and passes index 0.
     */
    public static Bitmap capture(Integer cameraIndex, int width) {
        int cap_width;
        int cap_height;
        int orientation = 0;

        // Holds 2,097,152 bytes, which is 524,288 ARGB pixels (for example 1024x512). A larger
        // reported size makes copyPixelsFromBuffer throw, and the catch turns that into null.
        byte[] pixels = new byte[2048*1024];
        // The native call fills this as width, height and orientation in degrees.
        int[] size = new int[3];

        boolean ret = (cameraIndex == null
            ? nativeCapture(false, 0, pixels, size, width)
            : nativeCapture(true, cameraIndex, pixels, size, width));
        
        if (!ret)
            return null;
        
        cap_width = size[0];
        cap_height = size[1];
        orientation = size[2];
        
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(cap_width, cap_height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
            
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            // Builds a second bitmap rotated by orientation; with 90, a 640x480 capture comes out
            // 480x640.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, cap_width, cap_height, matrix, false);
        } catch(Exception e) {
            L.e(Arrays.toString(size));
            L.e(e.toString());
            bitmap = null;
        }
        
        return bitmap;
    }
    
    /**
     * Reads w x h RGBA pixels of the current GL framebuffer; must run on the GL thread.
     */
    public static ByteBuffer getBitmapBuffer(int w, int h) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.position(0);
        return buffer;
    }

    /**
     * Turns pixels read by getBitmapBuffer into an upright bitmap (GL rows start at the bottom).
     */
    public static Bitmap buffer2Bitmap(ByteBuffer buffer, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        buffer.position(0);
        bitmap.copyPixelsFromBuffer(buffer);
        Matrix flip = new Matrix();
        flip.postScale(1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, flip, false);
    }

    private static native boolean nativeCapture(boolean useCamera, int cameraIndex,byte[] pixels, int[] size, int width);
    
    static {
        // Runs when the class initializes, so the library is loaded before any native call.
        System.loadLibrary("apm-capture");
    }
}
