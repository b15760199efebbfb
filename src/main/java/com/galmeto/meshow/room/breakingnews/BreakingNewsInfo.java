/*
 * Shows a queue of ranked breaking-news items one at a time in a banner. A background worker
 * thread takes the head of the queue, binds it to the text view, keeps it on screen for the item's
 * display time, hides it, removes it and pauses before the next one. addNews keeps the queue
 * ordered by compareOrder and wakes the worker through queueLock, while queue changes happen under
 * the BreakingNewsInfo.class lock. When the text view reports an item attached, the wrapped state
 * listener runs the slide, flow and burst animations for that item's order. A click sends the
 * current item's built result to its callback.
 */
package com.galmeto.meshow.room.breakingnews;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BreakingNewsInfo {
    /**
     * Visibility restored on the click hint for valid items; the parent constructor replaces this
     * default with the hint view's visibility from the layout.
     */
    private int clickVisibility = View.VISIBLE;

    /**
     * Default and upper bound for an item's display time, in milliseconds.
     */
    private int displayDuration = 20 * 1000;
    ImageView iconView;
    BreakingNewsTextView textView;
    private ImageView flowIconView;
    private ImageView burstIconView;
    private ImageView fullBurstIconView;
    private View flowView;
    /**
     * Reads currentNews, which the worker thread assigns in displayNews, so a click reports
     * whichever item was bound last, including one already hidden.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentNews != null && currentNews.callback != null)
                currentNews.callback.onResult(currentNews.buildResult());
        }
    };
    View clickView;
    View newsLayout;
    /**
     * Loops until destroy clears running. The item stays at the queue head while it is shown, so
     * an item that addNews inserts ahead of it does not cut it short: removeNews(v) removes this
     * exact item afterwards, and the next peek picks up the new head.
     */
    private Thread workerThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (running) {
                BreakingNewsItem v = queue.peek();
                if (v == null) {
                    waitForNews();
                } else {
                    displayNews(v);
                    try {
                        // Out-of-range display times fall back to the default duration
                        if (v.index < 3000 || v.index > displayDuration) {
                            v.index = displayDuration;
                        }
                        // Sleeps one second less than the display time, for example index 5000
                        // gives 4000 ms and index 2000 is reset to 20000 and gives 19000 ms;
                        // interruptions are swallowed.
                        Thread.sleep(v.index - 1000);
                    } catch (Exception e) {
                    }
                    // Called from the worker thread; the text view's hide is what leads to the
                    // onHidden callback set up in setStateListener.
                    textView.hideAndNotify();
                    removeNews(v);
                    try {
                        // Gap between items, so each item takes roughly index + 200 ms from
                        // display to the next peek.
                        Thread.sleep(1200);
                    } catch (Exception e) {
                    }
                }
            }
        }
    });

    /**
     * True from onNewsAttached to onHidden; read by hasPending.
     */
    private boolean displaying;
    /**
     * Monitor used only for the worker's wait and the wakeups from notifyQueue, separate from the
     * class lock that guards queue contents.
     */
    Object queueLock = new Object();
    /**
     * Kept in display order, highest first, by addNews; read without a lock by the worker's peek
     * and by hasPending.
     */
    LinkedList<BreakingNewsItem> queue = new LinkedList<>();
    boolean running = true;
    ObjectAnimator slideAnimator;
    ObjectAnimator flowAnimator;
    AnimationDrawable flowDrawable;
    private AnimationDrawable burstDrawable;
    private AnimationDrawable fullBurstDrawable;

    /**
     * Starts the worker right away; with an empty queue it just blocks in waitForNews until
     * addNews or destroy notifies it.
     */
    public BreakingNewsInfo() {
        workerThread.start();
    }

    private BreakingNewsItem currentNews;

    public BreakingNewsInfo(View parent) {
        this();
        clickView = parent.findViewById(R.id.kk_breaking_news_click);
        // Captured once so valid items can put the hint back to its layout visibility after an
        // invalid item set it to GONE.
        clickVisibility = clickView.getVisibility();
        newsLayout = parent.findViewById(R.id.breaking_news_layout);
        textView = (BreakingNewsTextView) parent.findViewById(R.id.breaking_news_txt);
        iconView = (ImageView) parent.findViewById(R.id.kk_breaking_news_icon);
        flowIconView = (ImageView) parent.findViewById(R.id.kk_breaking_news_icon_flow);
        flowView = parent.findViewById(R.id.kk_breaking_news_flow);
        burstIconView = (ImageView) parent.findViewById(R.id.kk_breaking_news_icon_burst);
        fullBurstIconView = (ImageView) parent.findViewById(R.id.kk_breaking_news_full_burst);
        newsLayout.setOnClickListener(clickListener);
        textView.setOnClickListener(clickListener);
    }

    /**
     * Called through the attached-news callback with currentNews already set, since the order of
     * that item drives the repeat count and which burst art is used.
     */
    protected void showNews() {
        newsLayout.setVisibility(View.VISIBLE);
        if (slideAnimator == null) {
            int width = newsLayout.getWidth();
            // Created once, so the slide distance is the layout width measured on the first call;
            // a later width change is not picked up.
            slideAnimator = ObjectAnimator.ofFloat(newsLayout, "translationX", -width, 0);
            slideAnimator.setDuration(100);
        }

        if (flowDrawable == null) {
            flowDrawable = (AnimationDrawable) ResUtil.getDrawableById(R.drawable.kk_breaking_news_icon_flow);
            flowIconView.setImageDrawable(flowDrawable);
        }
        flowIconView.setVisibility(View.VISIBLE);
        if (!flowDrawable.isRunning())
            flowDrawable.start();
        if (flowAnimator == null) {
            int width = newsLayout.getWidth();
            int flowWidth = flowView.getWidth();
            // Moves the flow strip across the banner from its left edge to where its right edge
            // meets the banner's right edge, again using widths from the first call.
            flowAnimator = ObjectAnimator.ofFloat(flowView, "translationX", 0, width - flowWidth);

            flowAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    flowView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    flowView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            flowAnimator.setDuration(800);
            flowAnimator.setStartDelay(2000);
        }
        // Repeat count is order minus one, so an order 3 item runs the sweep three times, each
        // after the 2000 ms start delay.
        flowAnimator.setRepeatCount(currentNews.order - 1);
        burstDrawable = (AnimationDrawable) ResUtil.getDrawable2("kk_breaking_news_burst_".concat(String.valueOf(currentNews.order)));
        burstIconView.setImageDrawable(burstDrawable);
        burstIconView.setVisibility(View.VISIBLE);
        burstDrawable.start();
        // Hides the burst after 50 ms per frame of its drawable, for example 500 ms for a 10-frame
        // animation.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                burstIconView.setVisibility(View.GONE);
            }
        }, 50 * burstDrawable.getNumberOfFrames());
        // Only order 3 items get the extra full-width burst, whose drawable is loaded once and
        // reused.
        if (currentNews.order == 3) {
            if (fullBurstDrawable == null) {
                fullBurstDrawable = (AnimationDrawable) ResUtil.getDrawableById(R.drawable.kk_breaking_news_full_burst_3);
                fullBurstIconView.setImageDrawable(fullBurstDrawable);
            }
            fullBurstIconView.setVisibility(View.VISIBLE);
            fullBurstDrawable.start();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    fullBurstIconView.setVisibility(View.GONE);
                }
            }, 50 * fullBurstDrawable.getNumberOfFrames());
        }
        flowDrawable.start();
        flowAnimator.start();
        slideAnimator.start();
    }

    /**
     * Must be called after the parent constructor, because it uses textView; the listener passed
     * in must be non-null, as both callbacks forward to it unchecked.
     */
    public BreakingNewsInfo setStateListener(final BreakingNewsTextView.NewsStateListener listener) {
        textView.setBreakingNewsState(new BreakingNewsTextView.NewsStateListener() {
            @Override
            public void onNewsAttached(BreakingNewsItem newsItem) {
                if (newsItem != null) {
                    displaying = true;
                    if (newsItem.isValid()) {
                        // Items whose isValid is false hide the click hint; the banner itself
                        // still takes clicks through clickListener.
                        clickView.setVisibility(clickVisibility);
                    } else {
                        clickView.setVisibility(View.GONE);
                    }
                    showNews();
                    listener.onNewsAttached(newsItem);
                }
            }

            @Override
            public void onHidden() {
                displaying = false;
                hide();
                listener.onHidden();
            }
        });
        return this;
    }

    public void hide() {
        newsLayout.setVisibility(View.INVISIBLE);
    }

    public static class GiftBreakingNews extends BreakingNewsItem {

        public RoomMember sender;
        public RoomMember receiver;
        public String avatarUrl;
        public int groupCount;
        public String prefix;
        public long timestamp;
        public int amount;
        public String unit;
        private Bitmap badge;
        boolean badgeLoaded = false;

        public GiftBreakingNews() {
            super(1);
        }

        @Override
        public ItemCallback.ItemResult buildResult() {
            return new ItemCallback.ItemResult(receiver, null, null);
        }

        @Override
        public ArrayList<BreakingNewsSpan> buildSpans(final Paint paint, final NewsListCallback callback) {
            ArrayList<BreakingNewsSpan> spans = new ArrayList<>();
            spans.add(BreakingNewsSpan.ofText(sender.getNickName(), paint, true));

            StringBuilder middle = new StringBuilder().append(ResUtil.getStringById(R.string.kk_send_out));
            if (groupCount > 1) {
                middle.append(groupCount).append(ResUtil.getStringById(R.string.kk_group));
            }
            middle.append(amount).append(unit);
            spans.add(BreakingNewsSpan.ofText(middle.toString(), paint));
            // If Glide delivers a memory-cached bitmap synchronously inside loadBadge, badge is
            // already set for the check that follows, so this build includes it.
            if (badge == null)
                loadBadge(paint, callback);
            if (badge != null)
                spans.add(BreakingNewsSpan.ofBitmap(badge));
            spans.add(BreakingNewsSpan.ofText(prefix + ResUtil.getStringById(R.string.kk_help), paint));
            spans.add(BreakingNewsSpan.ofText(receiver.getNickName(), paint, true));
            spans.add(BreakingNewsSpan.ofText(ResUtil.getStringById(R.string.kk_to_top).concat("").concat(ResUtil.getStringById(R.string.kk_click_into)), paint));
            callback.onLoaded(spans);
            return spans;
        }

        /**
         * The request listener runs before the target, so badgeLoaded tells the target whether the
         * bitmap came from the memory cache. On a failed load badge stays null, no rebuild
         * happens, and the next buildSpans call retries.
         */
        private void loadBadge(final Paint paint, final NewsListCallback callback) {
            Glide.with(KKCommonApplication.getInstance()).load(avatarUrl)
                    .asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            badgeLoaded = isFromMemoryCache;
                            return false;
                        }
                    })
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            badge = resource;
                            // A bitmap from the memory cache arrives synchronously, so no rebuild is needed
                            if (!badgeLoaded)
                                buildSpans(paint, callback);
                        }
                    });
        }

    }

    public static class BreakingNewsDetail extends BreakingNewsItem {
        public long amount;
        public String nickname;
        public int groupSize;
        public int count;
        public String content;
        public String title5;
        public List<Placeholder> placeholders = new ArrayList<>();

        {
            // Lookups in buildSpans stop at the first placeholder in this list whose key matches,
            // so list order sets precedence.
            placeholders.add(new PlaceholderImage("") {
                @Override
                public int getResourceId(int level) {
                    return ResUtil.getActorLevelResId(level);
                }
            });
            placeholders.add(new PlaceholderImage("") {
                @Override
                public int getResourceId(int level) {
                    return ResUtil.getLevelResId(level);
                }
            });
        }

        public BreakingNewsDetail() {
            super(2);
        }

        @Override
        public ItemCallback.ItemResult buildResult() {
            // Packs the item's fields into a RoomMember for the click callback: count as rank,
            // amount as user id, groupSize as room source, with nickname and title5 passed
            // alongside.
            RoomMember actor = new RoomMember();
            actor.setRank(count);
            actor.setUserId(amount);
            actor.setRoomSource(groupSize);
            return new ItemCallback.ItemResult(actor, nickname, title5);
        }

        @Override
        public ArrayList<BreakingNewsSpan> buildSpans(final Paint paint, final NewsListCallback callback) {
            ArrayList<BreakingNewsSpan> spans = new ArrayList<>();
            content = content.replace("", "");
            String[] subs = content.split("#");
            // String.split drops trailing empty strings, which the last-segment test below relies
            // on. For example "a#b#c" gives a, b, c with b as a placeholder; "a#b" leaves b as
            // text; "a#b#" splits to a, b and b is a placeholder because content ends with '#'.
            for (int i = 0; i < subs.length; i++) {
                String sub = subs[i];
                DebugLog.debug("", "breakingnews +" + sub);
                // Odd segments between '#' marks are placeholders; an unclosed last segment stays plain text
                if ((i & 1) != 1 || (i >= subs.length - 1 && !content.endsWith("#"))) {
                    spans.add(BreakingNewsSpan.ofText(subs[i], paint));
                    continue;
                }
                String[] tmp = sub.split("=");
                // A placeholder segment without '=' is shown as text with the extra flag set; with
                // more than one '=', only the first two parts are used.
                if (tmp.length == 1) {
                    spans.add(BreakingNewsSpan.ofText(sub, paint, true));
                    continue;
                }
                String key = tmp[0];
                String value = tmp[1];
                // If no placeholder key matches, the segment adds no span at all.
                for (int j = 0; j < placeholders.size(); j++) {
                    Placeholder placeholder = placeholders.get(j);
                    if (placeholder.matches(key)) {
                        spans.add(BreakingNewsSpan.ofBitmap((Bitmap) placeholder.resolve(value)));
                        break;
                    }
                }
            }
            callback.onLoaded(spans);
            return spans;
        }

        public abstract class PlaceholderImage extends Placeholder {
            public abstract int getResourceId(int level);

            public PlaceholderImage(String key) {
                super(key);
            }

            public Bitmap loadBitmap(String value) {
                // Integer.parseInt throws NumberFormatException on a non-numeric value, and
                // nothing here catches it, so it propagates out of buildSpans; a resource id of
                // zero or less yields a null bitmap.
                int resId = getResourceId(Integer.parseInt(value));
                if (resId > 0)
                    return ((BitmapDrawable) ResUtil.getDrawableById(resId)).getBitmap();
                return null;
            }


            @Override
            public Object resolve(String value) {
                return loadBitmap(value);
            }
        }

        /**
         * Generic key-to-value resolver; PlaceholderImage extends it raw, so resolve returns
         * Object and buildSpans casts it to Bitmap.
         */
        public abstract class Placeholder<T> {
            public String key;

            public Placeholder(String key) {
                this.key = key;
            }

            public boolean matches(String placeholder) {
                return key.equals(placeholder);
            }

            public abstract T resolve(String value);
        }
    }

    /**
     * The class-level lock is shared by every instance; notifyQueue then takes queueLock while
     * still holding it.
     */
    public BreakingNewsInfo addNews(BreakingNewsItem item) {
        synchronized (BreakingNewsInfo.class) {
            for (int i = 0; i < queue.size(); i++) {
                // Inserts before the first queued item that the new item compares at or above, so
                // it lands ahead of existing items it ties with; with no such item it is appended.
                if (item.compareOrder(queue.get(i)) >= 0) {
                    queue.add(i, item);
                    notifyQueue();
                    return this;
                }
            }
            queue.add(item);
            notifyQueue();
            return this;
        }
    }

    /**
     * Drops every queued item; the one on screen finishes its own display time.
     */
    public void clear() {
        synchronized (BreakingNewsInfo.class) {
            queue.clear();
        }
    }

    /**
     * Removes only the first matching occurrence; if clear already emptied the queue this does
     * nothing.
     */
    public BreakingNewsInfo removeNews(BreakingNewsItem item) {
        synchronized (BreakingNewsInfo.class) {
            queue.remove(item);
            return this;
        }
    }

    private void displayNews(final BreakingNewsItem item) {
        // Runs on the worker thread, including the text view binding on the next line; only the
        // background and icon updates are posted to the main looper.
        currentNews = item;
        textView.setDataSource(item).setupClickListener();
        final int order = item.order;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Background and icon drawable names are built from the item's order, and a
                    // non-empty description is loaded with Glide as the icon instead.
                    newsLayout.setBackgroundResource(ResUtil.getDrawableId("kk_breaking_news_bg_new_".concat(String.valueOf(order))));
                    if (TextUtils.isEmpty(item.description))
                        iconView.setImageResource(ResUtil.getDrawableId("kk_breaking_news_icon_".concat(String.valueOf(order))));
                    else
                        Glide.with(KKCommonApplication.getInstance()).load(item.description)
                                .asBitmap()
                                .into(iconView);
                } catch (Exception e) {
                    // Any exception while applying the order-specific art falls back to the order
                    // 1 background and icon.
                    newsLayout.setBackgroundResource(R.drawable.kk_breaking_news_bg_new_1);
                    iconView.setImageResource(R.drawable.kk_breaking_news_icon_1);
                }
            }
        });
    }

    public void waitForNews() {
        synchronized (queueLock) {
            try {
                // Checked under the lock that addNews and destroy notify on, so news added after the
                // worker's peek is not missed
                if (running && queue.isEmpty())
                    queueLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * notifyAll wakes the worker whether it is waiting for news or, during destroy, needs to see
     * running turn false.
     */
    public void notifyQueue() {
        synchronized (queueLock) {
            queueLock.notifyAll();
        }
    }

    public void destroy() {
        DebugLog.debug("", "BreakingNewsMgr destroy");
        // Cleared before the wakeup so a waiting worker leaves the loop; a worker in the middle of
        // a display sleep still finishes that sleep and its hide and remove first.
        running = false;
        notifyQueue();
        if (queue != null) {
            // Clears each queued item's callback before dropping it, so items removed here no
            // longer hold their callbacks.
            Iterator<BreakingNewsItem> i = queue.iterator();
            while (i.hasNext()) {
                BreakingNewsItem item = i.next();
                item.clearCallback();
                i.remove();
            }
        }
        if (textView != null)
            textView.release();
        // Only drops this object's reference; the thread itself ends when its loop sees running is
        // false.
        workerThread = null;
        if (flowAnimator != null)
            flowAnimator.end();
        if (slideAnimator != null)
            slideAnimator.end();
    }

    /**
     * Also true while an item is on screen even after onHidden, because the worker removes the
     * item from the queue only after the hide.
     */
    public boolean hasPending() {
        return displaying || queue.size() > 0;
    }
}
