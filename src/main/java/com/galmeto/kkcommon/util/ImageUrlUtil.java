package com.galmeto.kkcommon.util;

import android.text.TextUtils;

/**
 * Image URLs on the picture server take their size as a "!" suffix, e.g. "a.jpg!128".
 */
public class ImageUrlUtil {

    public enum ImageSize {
        TYPE_128_128("!128");

        final String suffix;

        ImageSize(String suffix) {
            this.suffix = suffix;
        }
    }

    /**
     * Replaces any size suffix of the URL with the one of the given size; an empty URL is
     * returned as it is.
     */
    public static String getSizedUrl(String url, ImageSize size) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int mark = url.lastIndexOf('!');
        if (mark > url.lastIndexOf('/')) {
            url = url.substring(0, mark);
        }
        return url + size.suffix;
    }
}
