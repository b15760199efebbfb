package com.galmeto.kkcommon.util;

import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter for a number box: an edit that would make the number larger than the
 * limit is dropped, and the callback (if any) is run after it, on the main thread, so the
 * caller can tell the user and fill in the limit itself.
 */
public class MaxValueFilter implements InputFilter {

    private final long maxValue;
    private Runnable callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MaxValueFilter(long maxValue) {
        this.maxValue = maxValue;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.length() == 0) {
            return null;
        }
        long value;
        try {
            value = Long.parseLong(result);
        } catch (NumberFormatException e) {
            // not a number (or too long for one): over any limit
            value = Long.MAX_VALUE;
        }
        if (value <= maxValue) {
            return null;
        }
        if (callback != null) {
            // run once the dropped edit is applied: a text set in one go (setText) takes this filter's
            // answer after the callback, so the limit it fills would be replaced by the empty answer
            handler.post(callback);
        }
        return "";
    }
}
