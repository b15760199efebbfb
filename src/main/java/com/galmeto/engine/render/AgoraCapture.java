package com.galmeto.engine.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.galmeto.engine.util.L;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Grabs one frame through the native "apm-capture" library and returns it as a rotated ARGB
 * bitmap.
 */
public class AgoraCapture {
    
    public static Bitmap capture(Integer cameraIndex, int width) {
        int cap_width;
        int cap_height;
        int orientation = 0;

        // Fixed 2 MiB buffer; the native side fills it, so width times height times 4 must fit,
        // e.g. 1024x512.
        byte[] pixels = new byte[2048*1024];
        int[] size = new int[3];

        // A null index selects the non-camera source; the index passed then is 0 and goes unused.
        boolean ret = (cameraIndex == null
            ? nativeCapture(false, 0, pixels, size, width)
            : nativeCapture(true, cameraIndex, pixels, size, width));
        
        if (!ret)
            return null;
        
        // The native call reports width, height and rotation degrees in this order in size[0..2].
        cap_width = size[0];
        cap_height = size[1];
        orientation = size[2];
        
        Bitmap bitmap = null;
        try {
            // Failures here, such as a zero size or a buffer shorter than the bitmap, end in the
            // catch and return null.
            bitmap = Bitmap.createBitmap(cap_width, cap_height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
            
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, cap_width, cap_height, matrix, false);
        } catch(Exception e) {
            L.e(Arrays.toString(size));
            L.e(e.toString());
            bitmap = null;
        }
        
        return bitmap;
    }
    
    private static native boolean nativeCapture(boolean useCamera, int cameraIndex,byte[] pixels, int[] size, int width);
    
    static {
        System.loadLibrary("apm-capture");
    }
}
