/*
 * Takes one screenshot through a MediaProjection. The screen is mirrored into an ImageReader sized
 * to AppConfig's screen dimensions, and the reader is polled on the given handler every 200 ms.
 * The first frame is turned into a cropped JPEG whose path, or null, goes to onCaptureFinished,
 * and then everything is torn down. The capturing flag ignores new starts until stopCapture clears
 * it. The handler must be non-null, and its thread runs the polling and the bitmap work.
 */
package com.galmeto.meshow.room.screencapture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.meshow.room.UI.vert.mgr.ScreenRecordManager.ScreenRecordListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ScreenShotManager {
    private ImageReader imageReader;
    private VirtualDisplay virtualDisplay;

    private ScreenRecordListener listener;
    private Handler handler;

    private boolean capturing = false;

    private String imagePath;

    public ScreenShotManager(ScreenRecordListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public void startCapture(Context context, MediaProjection mediaProjectionLocal) {
        if (context == null || mediaProjectionLocal == null)
            return;

        if (capturing)
            return;

        capturing = true;

        // RGBA_8888 lets the plane buffer be copied straight into an ARGB_8888 bitmap; the reader
        // holds at most 2 images.
        imageReader = ImageReader.newInstance(AppConfig.screenWidth, AppConfig.getScreenHeight(),
                PixelFormat.RGBA_8888, 2);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        virtualDisplay = mediaProjectionLocal.createVirtualDisplay("screen-mirror",
                AppConfig.screenWidth, AppConfig.getScreenHeight(), displayMetrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, null);

        // Resets the retry budget so every capture gets two fresh attempts.
        retryCount = 0;
        retryAcquire();
    }

    /**
     * Cuts gridWidth rows off the top and, on large screens, widthOffset rows off the bottom, then
     * writes a JPEG at quality 70. For example, a 1920-row image with gridWidth 60 keeps rows 60
     * to 1919. Recycles the input bitmap and throws an IOException when compression reports
     * failure.
     */
    private void saveBitmap(Bitmap b) throws IOException {
        imagePath = AppConfig.avatarCacheDir+ "KK_Sharebase_"
                + System.currentTimeMillis() + ".jpg";
        int offset = AppConfig.gridWidth;
        if (AppConfig.isLargeScreen())
            offset += AppConfig.widthOffset;

        int height = b.getHeight() - offset;
        Bitmap dst = Bitmap.createBitmap(b.getWidth(), height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        canvas.drawBitmap(b, new Rect(0, AppConfig.gridWidth, b.getWidth(), AppConfig.gridWidth + height),
                new RectF(0, 0, dst.getWidth(), dst.getHeight()), null);
        canvas.save();
        canvas.restore();

        b.recycle();

        FileOutputStream fos = new FileOutputStream(imagePath);
        boolean written = dst.compress(Bitmap.CompressFormat.JPEG, 70, fos);
        fos.flush();
        fos.close();
        dst.recycle();
        if (!written)
            throw new IOException("JPEG compression failed");

    }

    private int retryCount = 0;

    /**
     * Each call schedules one acquire attempt 200 ms later. startCapture sets the count to 0. The
     * first call raises it to 1, and a failed attempt calls again, raising it to 2. A second
     * failure makes the third call stop capturing and report null, so there are at most two
     * attempts.
     */
    private void retryAcquire() {
        if (retryCount >= 2) {
            retryCount = 0;
            stopCapture();
            if (listener != null)
                listener.onCaptureFinished(null);
            return;
        }

        retryCount++;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Below Lollipop the runnable does nothing, so no result is reported and capturing
                // stays set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    android.media.Image img = imageReader.acquireLatestImage();
                    if (img != null) {
                        retryCount = 0;
                        android.media.Image.Plane[] planes = img.getPlanes();
                        final ByteBuffer buffer = planes[0].getBuffer();

                        int width = img.getWidth();
                        int height = img.getHeight();
                        int pixelStride = planes[0].getPixelStride();
                        int rowStride = planes[0].getRowStride();
                        // Rows can be wider than the pixels they hold, so the bitmap is widened to
                        // match the buffer layout and then cropped. For example, width 1080,
                        // pixelStride 4 and rowStride 4352 give 32 padding bytes, which means 8
                        // extra pixels and a 1088-wide bitmap.
                        int rowPadding = rowStride - pixelStride * width;

                        Bitmap bmp = Bitmap.createBitmap(width + rowPadding / pixelStride, height,
                                Bitmap.Config.ARGB_8888);
                        bmp.copyPixelsFromBuffer(buffer);
                        Bitmap result = Bitmap.createBitmap(bmp, 0, 0, width, height);
                        try {
                            saveBitmap(result);
                        } catch (IOException e) {
                            e.printStackTrace();
                            imagePath = null;
                        }

                        // When saveBitmap fails, null is reported instead of a path.
                        if (listener != null)
                            listener.onCaptureFinished(imagePath);

                        // The image is closed only after the result is reported, then the reader
                        // and display are released.
                        img.close();
                        stopCapture();
                    } else {
                        retryAcquire();
                    }
                }
            }
        }, 200);
    }

    /**
     * Clears the flag on every API level, but releases the display and reader only on Lollipop and
     * above.
     */
    public void stopCapture() {
        capturing = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }

            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
        }
    }
}
