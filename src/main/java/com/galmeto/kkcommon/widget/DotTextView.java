package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A status text with "waiting" dots: after startAnimation (or refresh) the text set last is shown
 * followed by 0 to 3 dots that change every half second, then the other text, if any.
 */
public class DotTextView extends TextView {

    private static final long DOT_INTERVAL = 500;
    private static final int MAX_DOTS = 3;

    private CharSequence baseText = "";
    private String otherText = "";
    private String shownText;
    private int dots;
    private boolean animating;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!animating) {
                return;
            }
            dots = (dots + 1) % (MAX_DOTS + 1);
            show();
            postDelayed(this, DOT_INTERVAL);
        }
    };

    public DotTextView(Context context) {
        super(context);
    }

    public DotTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DotTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Takes the current text as the text before the dots and starts the dots. */
    public void startAnimation() {
        CharSequence current = getText();
        if (shownText == null || !shownText.equals(current.toString())) {
            baseText = current;
        }
        dots = 0;
        animating = true;
        removeCallbacks(tick);
        show();
        postDelayed(tick, DOT_INTERVAL);
    }

    /** Stops the dots and shows the text without them. */
    public void stopAnimation() {
        animating = false;
        removeCallbacks(tick);
        dots = 0;
        show();
    }

    /** Starts over with the text set last. */
    public void refresh() {
        startAnimation();
    }

    /** Text shown after the dots; "" for none. */
    public void setOtherText(String text) {
        otherText = text == null ? "" : text;
        if (animating) {
            show();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    private void show() {
        StringBuilder sb = new StringBuilder();
        sb.append(baseText);
        for (int i = 0; i < dots; i++) {
            sb.append('.');
        }
        sb.append(otherText);
        shownText = sb.toString();
        setText(shownText);
    }
}
