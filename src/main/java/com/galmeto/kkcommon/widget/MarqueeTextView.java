/*
 * TextView that draws its own text at a horizontal offset which grows by speed pixels on each
 * drawn frame while running, so the text moves left. onDraw draws the text and, while running,
 * advances the offset, wraps it back at maxScroll and invalidates to request the next frame. Each
 * click toggles running. The offset and the running flag are carried through saved instance state
 * by SavedState.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView with "marquee" effect.
 */
public class MarqueeTextView extends TextView implements View.OnClickListener {

    public static final String CLASS_NAME = MarqueeTextView.class.getSimpleName();

    //Dimensioning
    protected float initialOffset = 0; //the offset the scroll returns to after passing maxScroll
    protected float viewWidth = 0;
    /**
     * Subtracted from textX when drawing. It grows by speed each frame while running.
     */
    protected float scrollOffset = 0;
    protected float baselineY = 0;

    //Sizing
    protected float textX = 0;
    /**
     * Once scrollOffset goes past this value, it is reset to initialOffset.
     */
    protected float maxScroll = 0;

    //Scrolling and Timing
    protected boolean running = false;

    //Drawing
    protected Paint textPaint = null;
    protected CharSequence text = "";
    /**
     * Pixels added to scrollOffset per drawn frame, so the scroll rate depends on how often frames
     * are drawn.
     */
    int speed = 1;

    /**
     * MarqueeTextView.
     * @param context Context
     */
    public MarqueeTextView(Context context) {
        super(context);
        setupClickListener();
    }

    /**
     * MarqueeTextView.
     * @param context Context
     * @param attrs AttributeSet
     */
    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    /**
     * MarqueeTextView.
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyle defStyle
     */
    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupClickListener();
    }

    /**
     * Called from every constructor, so the view is its own click listener. A later
     * setOnClickListener call replaces the start and stop toggle, since a View keeps only one
     * OnClickListener.
     */
    private void setupClickListener() {
        setOnClickListener(this);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Only scrollOffset and running are added on top of the TextView's own state.
        Parcelable p = super.onSaveInstanceState();
        SavedState state = new SavedState(p);
        state.scrollOffset = scrollOffset;
        state.running = running;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state of any other type goes straight to the superclass, and the marquee fields keep
        // their current values.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        scrollOffset = ss.scrollOffset;
        running = ss.running;
    }

    public void startScroll() {
        running = true;
        // Triggers onDraw, which then keeps invalidating itself for as long as running stays true.
        invalidate();
    }

    public void stopScroll() {
        running = false;
        // Draws one more frame at the current offset. That frame does not advance the offset or
        // schedule another.
        invalidate();
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    public void onDraw(Canvas c) {
        // The paint is cached on first draw, but its color is refreshed on every draw so text
        // color changes still appear.
        if (textPaint == null) {
            textPaint = getPaint();
        }
        textPaint.setColor(getCurrentTextColor());
        text = getText();
        // The x position is textX - scrollOffset. For example, with textX 0 and an offset of 30,
        // the text starts 30 px past the left edge.
        c.drawText(text, 0, text.length(), textX - scrollOffset, baselineY, textPaint);
        if (running) {
            scrollOffset += speed;
            // Example: with maxScroll 500 and speed 3, an offset of 498 becomes 501, which exceeds
            // 500, so it resets to initialOffset.
            if (scrollOffset > maxScroll) {
                scrollOffset = initialOffset;
            }
            // Invalidating from inside onDraw schedules the next frame, so the scrolling needs no
            // timer or handler.
            invalidate();
        }
    }

    @Override
    public void onClick(View view) {
        if (running) {
            stopScroll();
        } else {
            startScroll();
        }
    }

    public static class SavedState extends BaseSavedState {
        public float scrollOffset = 0;
        public boolean running = false;

        /**
         * Fields must be read in the same order writeToParcel writes them: a one-element boolean
         * array, then the float.
         */
        private SavedState(Parcel in) {
            super(in);
            // The array length has to match the length written, which is one, for readBooleanArray
            // to fill it.
            boolean[] b = new boolean[1];
            in.readBooleanArray(b);
            if (b != null && b.length > 0) {
                running = (b[0]);
            }
            scrollOffset = in.readFloat();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // running is written as a one-element array before scrollOffset, and the parcel
            // constructor depends on that order.
            out.writeBooleanArray(new boolean[]{running});
            out.writeFloat(scrollOffset);
        }

        //required field that makes Parcelables from a Parcel
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            // Rebuilds the state through the private parcel constructor.
            public MarqueeTextView.SavedState createFromParcel(Parcel in) {
                return new MarqueeTextView.SavedState(in);
            }
            public MarqueeTextView.SavedState[] newArray(int size) {
                return new MarqueeTextView.SavedState[size];
            }
        };
    }
}
