package com.galmeto.kkcommon.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;

import com.galmeto.kkcommon.util.image.callback.ImageLoadCallback;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.CRC32;

import b.a.a.a.a.m;

/**
 * An animated PNG (APNG) as a drawable. prepare() reads the file the uri names (file://,
 * assets://, http(s)://), decodes every frame and composes it onto the full canvas the way the
 * frame's dispose and blend operations say; start() then plays the frames with their delays.
 * A plain PNG becomes one frame.
 */
public class LoadingAnimation extends Drawable implements Animatable, Runnable {

    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    /** The delay of a plain PNG's only frame, in ms. */
    private static final int DEFAULT_DELAY = 100;

    private final Context context;
    private final Uri uri;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap baseBitmap;
    private ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
    private ArrayList<m> frameInfos = new ArrayList<m>();
    private boolean prepared;
    private boolean running;
    private int frameIndex;
    private int playCount;
    /** How many times the frames play; 0 plays them endlessly. */
    private int numPlays;
    private boolean clearLastFrame;
    private boolean cleared;
    private ImageLoadCallback callback;

    /**
     * @param bitmap shown until the frames are decoded (may be null)
     * @param loop   true plays the frames endlessly
     */
    public LoadingAnimation(Context context, Bitmap bitmap, Uri uri, boolean loop) {
        this.context = context;
        this.baseBitmap = bitmap;
        this.uri = uri;
        this.numPlays = loop ? 0 : 1;
    }

    void setNumPlays(int numPlays) {
        this.numPlays = numPlays;
    }

    void setClearLastFrame(boolean clearLastFrame) {
        this.clearLastFrame = clearLastFrame;
    }

    void setCallback(ImageLoadCallback callback) {
        this.callback = callback;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /** The composed frames, each the size of the whole image. */
    public ArrayList<Bitmap> getFrames() {
        return frames;
    }

    /** The frame-control data (delays) of each frame. */
    public ArrayList<m> getFrameInfos() {
        return frameInfos;
    }

    /** Reads and decodes the frames; returns false when the file cannot be read or decoded. */
    public synchronized boolean prepare() {
        if (prepared) {
            return true;
        }
        try {
            byte[] data = readAll();
            decode(data);
            prepared = !frames.isEmpty();
        } catch (IOException | RuntimeException e) {
            prepared = false;
        }
        return prepared;
    }

    private byte[] readAll() throws IOException {
        InputStream in;
        String scheme = uri.getScheme();
        if ("assets".equals(scheme)) {
            in = context.getAssets().open(uri.getAuthority() + uri.getPath());
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            in = new URL(uri.toString()).openStream();
        } else {
            in = new FileInputStream(uri.getPath());
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** One frame while it is read: its fcTL payload and its image data. */
    private static class Frame {
        byte[] control;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
    }

    private void decode(byte[] png) throws IOException {
        for (int i = 0; i < PNG_SIGNATURE.length; i++) {
            if (png[i] != PNG_SIGNATURE[i]) {
                throw new IOException("not a PNG");
            }
        }
        byte[] header = null;
        boolean animated = false;
        ByteArrayOutputStream shared = new ByteArrayOutputStream();
        ArrayList<Frame> parts = new ArrayList<Frame>();
        Frame current = null;
        int pos = 8;
        while (pos + 8 <= png.length) {
            int length = readInt(png, pos);
            String type = new String(png, pos + 4, 4, "ISO-8859-1");
            int dataStart = pos + 8;
            if (dataStart + length > png.length) {
                break;
            }
            if ("IHDR".equals(type)) {
                header = copy(png, dataStart, length);
            } else if ("acTL".equals(type)) {
                animated = true;
            } else if ("fcTL".equals(type)) {
                current = new Frame();
                current.control = copy(png, dataStart, length);
                parts.add(current);
            } else if ("IDAT".equals(type)) {
                if (current != null) {
                    current.data.write(png, dataStart, length);
                }
            } else if ("fdAT".equals(type)) {
                if (current != null) {
                    current.data.write(png, dataStart + 4, length - 4);
                }
            } else if ("IEND".equals(type)) {
                break;
            } else if (parts.isEmpty()) {
                // Chunks before the image data (palette, transparency, gamma) belong to every frame.
                shared.write(png, pos, length + 12);
            }
            pos = dataStart + length + 4;
        }
        if (header == null) {
            throw new IOException("no IHDR");
        }
        if (!animated || parts.isEmpty()) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
            if (bitmap != null) {
                frames.add(bitmap);
                byte[] control = new byte[26];
                control[21] = DEFAULT_DELAY / 10;
                control[23] = 100;
                frameInfos.add(new m(control));
            }
            return;
        }
        int width = readInt(header, 0);
        int height = readInt(header, 4);
        Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        Paint clearPaint = new Paint();
        clearPaint.setXfermode(new android.graphics.PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        for (Frame part : parts) {
            if (part.data.size() == 0) {
                continue;
            }
            byte[] c = part.control;
            int w = readInt(c, 4);
            int h = readInt(c, 8);
            int x = readInt(c, 12);
            int y = readInt(c, 16);
            int dispose = c[24];
            int blend = c[25];
            byte[] framePng = buildPng(header, w, h, shared.toByteArray(), part.data.toByteArray());
            Bitmap image = BitmapFactory.decodeByteArray(framePng, 0, framePng.length);
            if (image == null) {
                continue;
            }
            Bitmap previous = dispose == 2 ? canvasBitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
            Rect area = new Rect(x, y, x + w, y + h);
            if (blend == 0) {
                canvas.drawRect(area, clearPaint);
            }
            canvas.drawBitmap(image, x, y, null);
            image.recycle();
            frames.add(canvasBitmap.copy(Bitmap.Config.ARGB_8888, false));
            frameInfos.add(new m(c));
            if (dispose == 1) {
                canvas.drawRect(area, clearPaint);
            } else if (previous != null) {
                canvas.drawBitmap(previous, 0, 0, sourcePaint());
                previous.recycle();
            }
        }
    }

    /** A paint that replaces the pixels under it, to put a saved canvas back. */
    private static Paint sourcePaint() {
        Paint paint = new Paint();
        paint.setXfermode(new android.graphics.PorterDuffXfermode(PorterDuff.Mode.SRC));
        return paint;
    }

    private static byte[] buildPng(byte[] header, int width, int height, byte[] shared, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(PNG_SIGNATURE);
        byte[] ihdr = header.clone();
        writeInt(ihdr, 0, width);
        writeInt(ihdr, 4, height);
        writeChunk(out, "IHDR", ihdr);
        out.write(shared);
        writeChunk(out, "IDAT", data);
        writeChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] len = new byte[4];
        writeInt(len, 0, data.length);
        out.write(len);
        byte[] typeBytes = type.getBytes("ISO-8859-1");
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] crcBytes = new byte[4];
        writeInt(crcBytes, 0, (int) crc.getValue());
        out.write(crcBytes);
    }

    private static int readInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    private static byte[] copy(byte[] src, int off, int len) {
        byte[] out = new byte[len];
        System.arraycopy(src, off, out, 0, len);
        return out;
    }

    private int delayOf(int index) {
        m info = frameInfos.get(index);
        return Math.max(1, info.h() * 1000 / info.i());
    }

    @Override
    public void start() {
        if (!prepared || running) {
            return;
        }
        running = true;
        cleared = false;
        frameIndex = 0;
        playCount = 0;
        invalidateSelf();
        if (callback != null) {
            callback.onAnimationStart(this);
        }
        scheduleSelf(this, SystemClock.uptimeMillis() + delayOf(0));
    }

    @Override
    public void stop() {
        if (running) {
            running = false;
            unscheduleSelf(this);
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** Shows the next frame; after the last one, the next play begins or the animation ends. */
    @Override
    public void run() {
        if (!running) {
            return;
        }
        if (frameIndex + 1 < frames.size()) {
            frameIndex++;
        } else {
            playCount++;
            if (numPlays > 0 && playCount >= numPlays) {
                running = false;
                cleared = clearLastFrame;
                invalidateSelf();
                if (callback != null) {
                    callback.onAnimationEnd(this);
                }
                return;
            }
            frameIndex = 0;
            if (callback != null) {
                callback.onAnimationRepeat(this);
            }
        }
        invalidateSelf();
        scheduleSelf(this, SystemClock.uptimeMillis() + delayOf(frameIndex));
    }

    @Override
    public void draw(Canvas canvas) {
        if (cleared) {
            return;
        }
        Bitmap bitmap = frames.isEmpty() ? baseBitmap : frames.get(Math.min(frameIndex, frames.size() - 1));
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        Bitmap bitmap = frames.isEmpty() ? baseBitmap : frames.get(0);
        return bitmap != null ? bitmap.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        Bitmap bitmap = frames.isEmpty() ? baseBitmap : frames.get(0);
        return bitmap != null ? bitmap.getHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
