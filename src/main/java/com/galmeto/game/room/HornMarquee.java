/*
 * Shows queued horn messages one at a time in a TextView, each for five seconds. A background
 * thread takes items from priorityQueue before normalQueue and blocks on lock while both are
 * empty; signal() wakes it. Each item is posted to the main looper, where its text, horn icon and
 * click listener are set together; a second post hides the view. start() launches the thread and
 * release() stops it, dropping queued items and pending posts.
 */
package com.galmeto.game.room;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.room.chat.EmoManager;
import com.galmeto.kkcommon.struct.MediaItem;

import java.util.concurrent.LinkedBlockingQueue;

public class HornMarquee {

    private Context context;
    private Handler mainHandler;

    public TextView textView;

    public HornMarquee(Context context, TextView textView) {
        this.context = context;
        this.mainHandler = new Handler(context.getMainLooper());
        this.textView = textView;
    }

    /**
     * Items here are shown after every item in priorityQueue, because the loop polls priorityQueue
     * first on each pass.
     */
    LinkedBlockingQueue<MediaItem> normalQueue = new LinkedBlockingQueue<>();
    LinkedBlockingQueue<MediaItem> priorityQueue = new LinkedBlockingQueue<>();

    private boolean running = true;
    /**
     * Shared monitor for await() and signal(); the display thread waits on it when both queues are
     * empty.
     */
    Object lock = new Object();

    HornClickListener listener;

    Thread displayThread = new Thread() {
        @Override
        public void run() {
            while (running) {
                try {
                    // Loops until an item is taken or running turns false, and waits between empty
                    // polls instead of spinning.
                    MediaItem current = null;
                    boolean b = true;
                    while (b && running) {
                        current = priorityQueue.poll();
                        if (current == null) {
                            current = normalQueue.poll();
                        }
                        if (current == null) {
                            synchronized (lock) {
                                // The emptiness check and wait() run while lock is held, and
                                // signal() takes the same lock. A signal() sent after an item is
                                // queued therefore cannot fall between the check and the wait.
                                if (running && priorityQueue.isEmpty() && normalQueue.isEmpty()) {
                                    await();
                                }
                            }
                            b = true;
                        } else {
                            b = false;
                        }
                    }

                    // release() clears running and calls signal(), so a thread woken from its wait
                    // returns here without showing anything.
                    if (!running) {
                        return;
                    }

                    // The anonymous Runnable and click listener can capture only an effectively
                    // final local.
                    MediaItem finalCurrent = current;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (context == null) {
                                return;
                            }
                            // This is set on the main thread together with the text.
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onHornClick(finalCurrent);
                                    }
                                }
                            });
                            textView.setVisibility(hornVisibility);
                            String text = finalCurrent.title + "：" + finalCurrent.url;
                            textView.setText(buildHornText(text, finalCurrent.type));
                        }
                    });
                    // The item stays visible for 5000 ms before the hide is posted, and the next
                    // item is taken right after.
                    Thread.sleep(5000);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            textView.setVisibility(View.GONE);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public void start() {
        displayThread.start();
    }

    public void setListener(HornClickListener listener) {
        this.listener = listener;
    }

    /**
     * Blocks until signal() or an interrupt. The interrupt is swallowed so the caller re-polls
     * both queues.
     */
    public void await() {
        synchronized (lock) {
            try {
                lock.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    public void signal() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    private SpannableString buildHornText(String message, int type) {
        // The built text is "1 " + message + the onlookers string, passed through EmoManager,
        // followed by ">>".
        String text = EmoManager.replaceOriginals((CharSequence) (1 + " " + message + context.getString(R.string.kk_room_onlookers))) + ">>";
        SpannableString ss = new SpannableString(text);
        // 设置喇叭图标
        Drawable horn = context.getResources().getDrawable(type == 2 ? R.drawable.kk_vert_full_horn_redpacket : R.drawable.kk_vert_full_horn);
        // ImageSpan draws the drawable within its bounds, so they are set to the intrinsic size.
        horn.setBounds(0, 0, horn.getIntrinsicWidth(), horn.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(horn);
        // The span covers only index 0, so the icon is drawn over the first character and the rest
        // of the text follows it.
        ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private int hornVisibility;

    /**
     * Clears the context first. An item already taken off a queue is skipped on the main thread
     * once the context is cleared.
     */
    public void release() {
        context = null;
        // Removing every pending post drops any show or hide already queued for the main thread.
        mainHandler.removeCallbacksAndMessages(null);
        normalQueue.clear();
        priorityQueue.clear();
        running = false;
        // Wakes a thread blocked in await() so it sees running as false and exits.
        signal();
    }

    public interface HornClickListener {
        void onHornClick(MediaItem media);
    }
}
