/*
 * Shows a horizontal strip of avatar cards, one per user, that slides across the screen once and
 * then clears itself. setItems builds the cards inside one inner horizontal LinearLayout and
 * totals their width. start then posts this view as a Runnable that moves the strip 6px per tick
 * with scrollTo, checking the stopped flag each time. The run ends when the strip reaches its end
 * offset or when a 60-second CountDownTimer fires; both paths go through stop, which removes the
 * cards and calls the OnFinishListener. setItems must run before each start, since stop leaves no
 * cards behind.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ImageLoaderHelper;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.List;

public class MarqueeView extends RelativeLayout implements Runnable {
    private LinearLayout contentLayout;
    /**
     * Offset handed to contentLayout.scrollTo; negative values push the strip right of its resting
     * place, so -screenWidth puts it just past the right edge.
     */
    private int scrollX;
    /**
     * Stored by setScrollSpeed, but run assigns 17 before every reschedule, so each tick waits 17
     * ms.
     */
    private int scrollSpeed = 1;
    /**
     * 2 moves the strip in from the right towards the left and 1 moves it the other way; any other
     * value keeps rescheduling without moving until the timer calls stop.
     */
    private int scrollDirection = 2;
    /**
     * Sum of measured card widths plus margins from the last setItems; it is the end offset for
     * direction 2 and the start offset for direction 1.
     */
    private int contentWidth;
    private int screenWidth;

    private CountDownTimer timer;
    private OnFinishListener listener;

    private List<RelativeLayout> itemViews;
    private Context context;

    /**
     * Size of the list as passed in, counted before any trimming.
     */
    private int itemCount;
    /**
     * Field initializers run after the RelativeLayout constructor returns, so getContext() already
     * has a value when dpToPx runs here.
     */
    private int viewMargin = dpToPx(30);

    /**
     * Checked by run, so a tick already queued when stop runs does nothing.
     */
    private boolean stopped = false;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        itemViews = new ArrayList<>();
        initViews();
    }

    void initViews() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Full display width in pixels, read once at construction and used as the far offset in
        // both directions.
        screenWidth = wm.getDefaultDisplay().getWidth();

        // The strip fills the parent's width and is a fixed 220dp high; the cards inside match
        // this height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(220));
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setLayoutParams(params);

        this.addView(contentLayout);
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public void setItems(String amount, List<UserInfo2> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        RelativeLayout relativeLayout;
        itemCount = items.size();
        // Lists over 200 entries are cut to their first 199 before the cards are built.
        if (itemCount > 200)
            items = items.subList(0, 199);
        if (itemViews == null)
            itemViews = new ArrayList<>();
        // Clearing the old cards first lets setItems run again without stacking a second set of
        // cards.
        itemViews.clear();
        if (contentLayout != null) {
            contentLayout.removeAllViews();
        }
        contentWidth = 0;
        for (int i = 0; i < items.size(); i++) {
            LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(dpToPx(90), ViewGroup.LayoutParams.MATCH_PARENT);
            relativeLayout = new RelativeLayout(context);

            RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // Even indexes pin their column to the card's bottom and odd ones to its top, so
            // neighbouring cards zig-zag: index 0 low, 1 high, 2 low.
            if (isEvenIndex(i)) {
                rlLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
            } else {
                rlLayoutParams.addRule(ALIGN_PARENT_TOP);
            }
            relativeLayout.addView(linearLayout, rlLayoutParams);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            params.gravity = Gravity.CENTER_HORIZONTAL;
            TextView moneyTextView = new TextView(context);
            moneyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            moneyTextView.setTextColor(context.getResources().getColor(R.color.kk_AF9564));
            moneyTextView.setMaxLines(1);
            String amountText = "¥ " + amount;
            // When CommonUtil.getStringWidth reports more than 9, the text goes through
            // TextTruncator.truncate with 8; every card shows the same amount text.
            int amountWidth = CommonUtil.getStringWidth(amountText);
            if(amountWidth > 9) {
                amountText = ChatCallback.TextTruncator.truncate(amountText, 8);
            }
            moneyTextView.setText(amountText);
            linearLayout.addView(moneyTextView, params);

            params = new LinearLayout.LayoutParams(dpToPx(60), dpToPx(60));
            params.gravity = Gravity.CENTER_HORIZONTAL;

            params.topMargin = dpToPx(10);
            CircleImageView headView = new CircleImageView(context);
            headView.setBorderWidth(0);
            ImageLoaderHelper.loadAvatarByGender(context,
                    CommonUtil.dpToPx(60),CommonUtil.dpToPx(60),
                    items.get(i).getDisplayName(),items.get(i).getGender(),headView);
            linearLayout.addView(headView, params);

            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.topMargin = dpToPx(15);

            TextView areaTextView = new TextView(context);
            areaTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            areaTextView.setTextColor(context.getResources().getColor(R.color.kk_ffffff));
            String country = items.get(i).getCountry();
            int countryWidth = CommonUtil.getStringWidth(country);
            // Same width check for the country, with a limit of 4 and truncation to 3.
            if(countryWidth > 4) {
                country = ChatCallback.TextTruncator.truncate(country,3);
            }
            areaTextView.setText(country);
            linearLayout.addView(areaTextView, params);

            // Each card gets viewMargin on its left, so setViewMargin only affects cards built
            // after it is called.
            parentParams.setMargins(viewMargin, 0, 0, 0);
            relativeLayout.setLayoutParams(parentParams);

            contentLayout.addView(relativeLayout);

            // Measuring with no constraints gives the card a measured width before any layout
            // pass, which the contentWidth total below depends on.
            relativeLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            itemViews.add(relativeLayout);

            // contentWidth is reset before the loop, so each call totals only the new cards.
            // Example with 90dp cards and 30dp margins at density 2: each card adds
            // 180 + 60 = 240px.
            contentWidth += relativeLayout.getMeasuredWidth() + viewMargin;
        }
    }

    public void start() {

        // Drops any tick still queued from an earlier start, so two loops never advance the same
        // offset.
        removeCallbacks(this);

        // Example in direction 2 with screenWidth 1080 and contentWidth 2400: scrollX runs from
        // -1080 to 2400, which is 3480px at 6px per tick, about 580 ticks of 17 ms or roughly 10
        // s, well inside the timer's 60 s.
        scrollX = scrollDirection == 1 ? contentWidth : -screenWidth;
        stopped = false;
        if (timer != null) {
            timer.cancel();
        }
        // One-shot 60-second limit; onTick is empty, and onFinish forces stop even if the strip
        // has not finished its pass.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                stop();
            }
        };
        timer.start();
        // The first tick runs on the next pass of the message loop, and each tick then reposts
        // itself.
        post(this);
        this.setVisibility(VISIBLE);
    }

    public void stop() {
        // Set before anything else so that a tick already queued finds the flag and does nothing.
        stopped = true;
        removeCallbacks(this);

        // Removing each card and then calling removeAllViews leaves contentLayout empty;
        // contentWidth keeps its old value until the next setItems.
        if (itemViews != null && !itemViews.isEmpty()) {
            for (RelativeLayout layout : itemViews) {
                contentLayout.removeView(layout);
            }
            itemViews.clear();
        }

        if (timer != null) {
            timer.cancel();
        }

        if (contentLayout != null){
            contentLayout.removeAllViews();
        }

        // The listener is called on every stop, whether it came from run, the timer or an outside
        // caller.
        if (listener != null) {
            listener.onFinish();
        }
    }


    public static interface OnFinishListener {
        void onFinish();
    }

    public void setViewMargin(int viewMargin) {
        this.viewMargin = viewMargin;
    }

    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    public void setScrollDirection(int scrollDirection) {
        this.scrollDirection = scrollDirection;
    }


    @Override
    public void run() {
        DebugLog.info("DMC","currentX =" + scrollX);
        if (!stopped) {
            switch (scrollDirection) {
                case 2:
                    // Applies the current offset before advancing it; the run ends once the offset
                    // reaches contentWidth, when the whole strip has moved past the left edge.
                    contentLayout.scrollTo(scrollX, 0);
                    scrollX += 6;
                    if (scrollX >= contentWidth) {
                        stop();
                        setVisibility(GONE);
                    }
                    break;

                case 1:
                    // Moves the other way and ends once the offset reaches -screenWidth, with the
                    // strip pushed fully off the right edge.
                    contentLayout.scrollTo(scrollX, 0);
                    scrollX -= 6;
                    if (-scrollX >= screenWidth) {
                        stop();
                        setVisibility(GONE);
                    }
                    break;
            }
            // Reschedules at a fixed 17 ms while not stopped; calling stop above sets the flag,
            // but this repost still happens once and then does nothing when it runs.
            scrollSpeed = 17;
            postDelayed(this, scrollSpeed);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves every touch unconsumed, so touches go back to the parent instead
        // of being held by the strip.
        return false;
    }

    public int dpToPx(float dp) {
        // Uses the application context's display metrics; at density 2, 30dp gives 60px, and the
        // cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getApplicationContext().getResources().getDisplayMetrics());
    }

    public boolean isEvenIndex(int index) {
        // Tests the low bit: 0 and 2 give true, 1 and 3 give false; for negatives, -2 gives true
        // and -1 false.
        if ((index & 1) != 1) {
            return true;
        }
        return false;
    }
}
