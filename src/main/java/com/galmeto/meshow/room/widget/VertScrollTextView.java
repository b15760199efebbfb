/*
 * A TextSwitcher that cycles through a list of strings, sliding each new one up from below. A
 * handler message drives the loop. Each message shows the string at a running index modulo the
 * list size, counts it, and re-posts itself after the still time. Once the count passes maxCount,
 * it stops and hides the view. setRepeatCount and showTextFirst turn a repeat count into that
 * total limit, and clicks report the list index of the text on screen.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 在上下循环滚动的TextSwitcher
 */
public class VertScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    public final static String WARN_TEXT1 = CommonUtil.getStringRes(R.string.kk_one2one_warn1);
    public final static String WARN_TEXT2 = CommonUtil.getStringRes(R.string.kk_one2one_warn2);
    /**
     * Passed to TextView.setTextSize, which reads it in sp. textPadding is used as raw pixels.
     */
    private float textSize = 16;
    private int textPadding = 5;


    private int textColor = Color.BLACK;
    private long stillTime;
    private List<String> textList;
    private Context context;
    private int repeatCount;
    /**
     * Total number of texts to show before stopping. It is unlimited until setRepeatCount or
     * showTextFirst sets it.
     */
    private int maxCount = Integer.MAX_VALUE;
    /**
     * Only ever increases while scrolling, and is reduced modulo the list size when read.
     * stopScroll and setTextList reset it to 0.
     */
    private int currentIndex;
    private int shownCount;
    private ItemClickListener itemClickListener;
    private Handler scrollHandler;

    /**
     * Starts with the two warning texts and hidden. setAnimTime() must be called to install the
     * view factory, and setTextStillTime() to create the handler, before startScroll() is used;
     * otherwise scrollHandler is null.
     */
    public VertScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        textList = new ArrayList<>();
        textList.add(WARN_TEXT1);
        textList.add(WARN_TEXT2);
        setVisibility(GONE);
    }

    /**
     * Only views made after this call use the new style. setAnimTime builds the switcher's two
     * views through makeView, so call this first.
     */
    public void setTextStyle(float size, int padding, int color) {
        textSize = size;
        textPadding = padding;
        textColor = color;
    }

    public VertScrollTextView(Context context) {
        this(context, null);
        this.context = context;
    }

    public void setAnimTime(long animTime) {
        setFactory(this);
        // The same value is used as both the duration in ms and the travel distance in px. For
        // example, 300 slides the new text up 300 px over 300 ms while the old text leaves 300 px
        // upward.
        Animation in = new TranslateAnimation(0.0f, 0.0f, animTime, 0.0f);
        in.setDuration(animTime);
        in.setInterpolator(new AccelerateInterpolator());
        Animation out = new TranslateAnimation(0.0f, 0.0f, 0.0f, -animTime);
        out.setDuration(animTime);
        out.setInterpolator(new AccelerateInterpolator());
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void setTextStillTime(final long time) {
        stillTime = time;
        if (scrollHandler == null) {
            // Created only once. Later calls update stillTime, but the re-post delay stays the
            // time captured by the first call.
            scrollHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            if (!VertScrollTextView.this.isShown()) {
                                VertScrollTextView.this.setVisibility(View.VISIBLE);
                            }
                            if (textList.size() > 0) {
                                // For example, with three texts, currentIndex 4 shows item 4 % 3 =
                                // 1.
                                setText(textList.get(currentIndex % textList.size()));
                                currentIndex++;
                                shownCount++;
                            }
                            // Tracing two texts with maxCount 4: the counts 1 to 4 each re-post,
                            // and the fifth message sets a text and then stops. Four texts
                            // therefore stay up for the still time each. With an empty list
                            // nothing is counted, so the loop keeps re-posting.
                            if (shownCount <= maxCount) {
                                scrollHandler.sendEmptyMessageDelayed(0, time);
                            } else {
                                stopScroll();
                                shownCount = 0;
                                VertScrollTextView.this.setVisibility(GONE);
                            }
                            break;
                    }
                }
            };
        }
    }

    public void setTextList(List<String> textList) {
        this.textList.clear();
        this.textList.addAll(textList);
        currentIndex = 0;

    }

    public void setRepeatCount(int repeatCount) {
        if (textList != null) {
            // Uses the list size at call time, for example 2 texts × 3 = 6. setTextList does not
            // recompute it, while showTextFirst does.
            this.maxCount = textList.size() * repeatCount;
        } else {
            this.maxCount = repeatCount;
        }
        this.repeatCount = repeatCount;
    }

    public void startScroll() {
        scrollHandler.sendEmptyMessage(0);
    }

    public void stopScroll() {

        shownCount = 0;
        setVisibility(GONE);
        currentIndex = 0;
        // Resets counters and blanks the text so the next startScroll begins from the first item.
        setText("");
        if (scrollHandler != null) {
            scrollHandler.removeMessages(0);
        }
    }


    @Override
    public View makeView() {
        TextView t = new TextView(context);
        t.setPadding(textPadding, textPadding, textPadding, textPadding);
        t.setTextColor(textColor);
        t.setTextSize(textSize);
        t.setClickable(true);
        t.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // currentIndex has already been advanced past the text on screen, so the visible
                // item is the one before it.
                if (itemClickListener != null && textList.size() > 0 && currentIndex > 0) {
                    itemClickListener.onItemClick((currentIndex - 1) % textList.size());
                }
            }
        });
        return t;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending message so the loop stops posting once the view leaves the window.
        stopScroll();
    }


    public void showTextFirst(String text) {
        if (!TextUtils.isEmpty(text)) {
            stopScroll();
            textList.clear();
            // The given text goes first, followed by the two warnings, so it is the first one
            // shown on restart.
            textList.add(text);
            textList.add(WARN_TEXT1);
            textList.add(WARN_TEXT2);
            // With no repeat count set, maxCount keeps its previous value.
            if (repeatCount > 0) {
                maxCount = repeatCount * textList.size();
            }
            startScroll();
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(int postion);
    }

}
