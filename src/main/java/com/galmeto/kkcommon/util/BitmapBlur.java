package com.galmeto.kkcommon.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Frosted backgrounds: a blurred, scaled-down copy of a picture (room posters, avatar backdrops,
 * share thumbnails).
 */
public class BitmapBlur {

    private static final int SCALE = 4;
    private static final int RADIUS = 8;
    private static final int MAX_DECODE_SIZE = 480;

    /** A blurred copy at a quarter of the size; null for a null or recycled source. */
    public static Bitmap blur(Bitmap source) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int w = Math.max(1, source.getWidth() / SCALE);
        int h = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        Bitmap out = small.copy(Bitmap.Config.ARGB_8888, true);
        if (small != source && small != out) {
            small.recycle();
        }
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Two box passes in each direction come close to a gaussian blur.
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, tmp, w, h, RADIUS, true);
            boxBlur(tmp, pixels, w, h, RADIUS, false);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** Decodes a picture file, sampled down to about MAX_DECODE_SIZE pixels; null when unreadable. */
    public static Bitmap decodeFile(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= MAX_DECODE_SIZE && options.outHeight / (sample * 2) >= MAX_DECODE_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** One running-sum box blur along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int window = r * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[start + clamp(i, len) * step];
                sa += p >>> 24; sr += (p >> 16) & 0xff; sg += (p >> 8) & 0xff; sb += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                dst[start + i * step] = ((sa / window) << 24) | ((sr / window) << 16) | ((sg / window) << 8) | (sb / window);
                int out = src[start + clamp(i - r, len) * step];
                int in = src[start + clamp(i + r + 1, len) * step];
                sa += (in >>> 24) - (out >>> 24);
                sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                sb += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
