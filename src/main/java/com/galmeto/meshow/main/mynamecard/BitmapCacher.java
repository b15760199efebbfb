/*
 * Keeps at most one decoded bitmap per list position for a sliding window of visible rows.
 * prepareDecode moves the window, recycles bitmaps that left it and queues newly visible positions
 * on a TaskQueueThread. The worker decodes through BitmapDecoder.decodeBitmap, stores the result
 * and posts a message, which CacheHandler turns into onBitmapDecoded on the handler's thread. Both
 * the worker and the handler re-check the window, so positions that scrolled away are skipped or
 * recycled. removePhotoCache shifts cached bitmaps down after a row is deleted, and release stops
 * the worker.
 */
package com.galmeto.meshow.main.mynamecard;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.util.TaskQueueThread;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Decodes bitmaps for the visible window [firstVisible, lastVisible] on a worker queue and
 * delivers them on the handler's thread. cache is used from both threads under its own lock.
 */
@SuppressLint("UseSparseArrays")
public class BitmapCacher {
    private BitmapDecoder mDecoder;
    private HashMap<Integer, Bitmap> cache;
    /**
     * Built with Handler's no-argument constructor, so it binds to the Looper of the thread that
     * constructs BitmapCacher, and that thread must have one.
     */
    private CacheHandler handler;
    private TaskQueueThread<Integer> loader;

    /**
     * -1 on both ends means no window is set, which makes the next prepareDecode queue the whole
     * range.
     */
    private int firstVisible = -1;
    private int lastVisible = -1;
    /**
     * Position the worker is decoding; removePhotoCache resets it to -1 so a decode still in
     * flight for a deleted row is recycled rather than cached.
     */
    private int pendingPosition = -1;
    /**
     * Position most recently delivered by CacheHandler; removePhotoCache resets it when that row
     * is deleted.
     */
    private int handledPosition = -1;

    /**
     * Told when a bitmap leaves the window by scrolling, not when its row is deleted.
     */
    private OnBitmapReleaseListener adapter;

    public BitmapCacher(BitmapDecoder decoder) {
        mDecoder = decoder;
        cache = new HashMap<Integer, Bitmap>();
        handler = new CacheHandler(BitmapCacher.this);
        loader = new TaskQueueThread<Integer>() {
            @Override
            public void onTaskFinished(Integer data) { }

            @Override
            public void processTask(Integer data) {
                processDecode(data);
            }

            public void processDecode(Integer position) {
                // Recorded before the slow decode so that a change made during decoding can be
                // detected afterwards.
                pendingPosition = position;

                // The window may have moved since the task was queued, so a stale position is
                // logged and skipped without decoding.
                if (position < firstVisible || position > lastVisible) {
                    DebugLog.error("BitmapCacher", "decode bitmap at " + position + " but it has scroll out:" + firstVisible + "->" + lastVisible);
                } else if (mDecoder == null) {
                    DebugLog.error("BitmapCacher", "decode bmp but mDecoder null");
                } else {
                    Bitmap bitmap = mDecoder.decodeBitmap(position);
                    // A changed pendingPosition means the row was deleted during the decode, so
                    // the bitmap is recycled instead of being cached under a key that now belongs
                    // to another row.
                    if (pendingPosition != position) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    } else if (bitmap != null){
                        synchronized (cache) {
                            cache.put(position, bitmap);
                        }
                        // The position travels in arg1 under message code 1, the same code that
                        // clearCache and release remove.
                        Message msg = handler.obtainMessage(1);
                        msg.arg1 = position;
                        handler.sendMessage(msg);
                    } else {
                        DebugLog.error("BitmapCacher", "decode bitmap at " + position + " but failed:" + firstVisible + "->" + lastVisible);
                    }
                }
            }
        };
    }

    public Bitmap getBitmap(int position) {
        synchronized (cache) {
            return cache.get(position);
        }
    }

    /**
     * Two cases only. Moving up (both ends at or below the old ones) releases the old tail and
     * decodes the new head. Any other change releases the old head and decodes the new tail,
     * and also the new head when the window grew upward as well.
     * Example: window 3..8 to 5..10 releases 3 and 4 and queues 9 and 10.
     */
    public void prepareDecode(int first, int last) {
        // An inverted range is ignored and the window stays as it was.
        if (first > last)
            return;

        DebugLog.verbose("BitmapCacher", "prepareDecode:" + first + "->" + last + " cur:" + firstVisible + "->" + lastVisible);
        int i;
        // On the first call, or the first after the window emptied, every position not already
        // cached is queued.
        if (firstVisible == -1 && lastVisible == -1) {
            firstVisible = first;
            lastVisible = last;
            for (i=first;i<=last;i++) {
                if (getBitmap(i) != null) {
                    DebugLog.error("BitmapCacher", "prepareDecode " + i + " but it has in cache already");
                } else {
                    loader.addTask(i);
                }
            }
        } else {
            // The window moved up or shrank at the bottom; for example, 5..10 to 3..8 recycles 10
            // and 9 and queues 4, then 3. An identical window does nothing.
            if (first <= firstVisible && last <= lastVisible) {
                if (first < firstVisible || last < lastVisible) {
                    int oldLast = lastVisible;
                    int oldFirst = firstVisible;
                    lastVisible = last;
                    firstVisible = first;
                    // Released with inRemain true, so the listener hears about each row that
                    // scrolled out.
                    for (i=oldLast;i>last;i--) {
                        releaseBitmap(i, true);
                    }

                    // Queued nearest-first, counting down from the old top, so the rows next to
                    // the visible area are decoded first.
                    for (i=oldFirst-1;i>=first;i--) {
                        if (getBitmap(i) != null) {
                            DebugLog.error("BitmapCacher", "prepareDecode " + i + " but it has in cache already");
                        } else {
                            loader.addTask(i);
                        }
                    }
                }
            } else {
                // Any other move. The worker's own range check later skips any queued position
                // that is outside the window by the time it runs.
                int oldLast = lastVisible;
                int oldFirst = firstVisible;
                lastVisible = last;
                firstVisible = first;
                for (i=oldFirst;i<first;i++) {
                    releaseBitmap(i, true);
                }

                for (i=oldLast+1;i<=last;i++) {
                    if (getBitmap(i) != null) {
                        DebugLog.error("BitmapCacher", "prepareDecode " + i + " but it has in cache already");
                    } else {
                        loader.addTask(i);
                    }
                }

                for (i=oldFirst-1;i>=first;i--) {
                    if (getBitmap(i) != null) {
                        DebugLog.error("BitmapCacher", "prepareDecode " + i + " but it has in cache already");
                    } else {
                        loader.addTask(i);
                    }
                }
            }
        }
    }

    /**
     * inRemain chooses whether the listener is told; deletions pass false because the row is gone
     * rather than scrolled out.
     */
    private void releaseBitmap(int position, boolean inRemain) {
        DebugLog.info("BitmapCacher", "==>releaseBitmap" + position);
        synchronized (cache) {
            Bitmap bmp = cache.get(position);
            // The guard keeps an already recycled bitmap from being recycled again; the entry is
            // removed either way.
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            cache.remove(position);
        }

        if (adapter != null && inRemain) {
            adapter.onBitmapReleased(position);
        }
    }

    /**
     * Called after the row at position is removed from the list. With 4, 5 and 6 cached and
     * position 4: 4 is recycled, 5 moves to key 4, 6 moves to key 5, and the loop stops at the
     * missing key 7, so the keys again match the adapter's rows.
     */
    public void removePhotoCache(int position) {
        DebugLog.info("BitmapCacher", "removeCacheWhenPhotoDeleted :" + position + "  " + firstVisible + "->" + lastVisible);
        if (handledPosition == position)
            handledPosition = -1;

        if (pendingPosition == position) {
            pendingPosition = -1;
        }

        releaseBitmap(position, false);
        Bitmap next;
        int nextPos = position + 1;
        // shift the following cached bitmaps down by one position
        while (true) {
            next = getBitmap(nextPos);
            // A missing key ends the shift, so bitmaps cached beyond a gap keep their old keys.
            if (next == null)
                break;
            synchronized (cache) {
                cache.remove(nextPos);
                cache.put(nextPos-1, next);
            }
            nextPos++;
        }
        nextPos--;
        releaseBitmap(nextPos, false);

        // Deleting a row inside or above the window shortens it by one at the bottom. For example,
        // window 0..0 with row 0 deleted becomes -1..-1, the empty state that prepareDecode treats
        // as a first call.
        if (position <= lastVisible) {
            lastVisible--;
            if (lastVisible == -1)
                firstVisible = -1;
        }
        DebugLog.info("BitmapCacher", "after removeCacheWhenPhotoDeleted :" + position + "  " + firstVisible + "->" + lastVisible);
    }

    /**
     * Queues without the cache check that prepareDecode makes; the worker still applies its window
     * check.
     */
    public void requestDecode(int position) {
        loader.addTask(position);
    }

    public void clearCache() {
        Bitmap bmp;
        synchronized (cache) {
            for (Bitmap aCache : cache.values()) {
                bmp = aCache;
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }

            cache.clear();
        }
        // Pending deliveries are dropped because the bitmaps they refer to were just recycled and
        // removed.
        handler.removeMessages(1);
    }

    /**
     * Afterwards the decoder and listener are gone and the worker has quit. The window is left at
     * 0..0, not the -1..-1 empty state.
     */
    public void release() {
        clearCache();

        mDecoder = null;
        adapter = null;

        loader.quit();
        handler.removeMessages(1);

        firstVisible = 0;
        lastVisible = 0;
    }

    /**
     * Static with a weak reference, so queued messages do not keep the BitmapCacher alive; once it
     * is collected, messages are ignored.
     */
    private static class CacheHandler extends Handler {
        WeakReference<BitmapCacher> mCacher;

        public CacheHandler(BitmapCacher cacher) {
            mCacher = new WeakReference<BitmapCacher>(cacher);
        }

        /**
         * Runs on the handler's thread; overriding dispatchMessage handles code 1 directly instead
         * of going through a callback or handleMessage.
         */
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 1) {
                BitmapCacher cacher = mCacher.get();
                if (cacher == null)
                    return;

                int position = msg.arg1;
                cacher.handledPosition = position;
                // A bitmap decoded for a row that scrolled away while the message waited is
                // recycled, and the listener is told.
                if (position < cacher.firstVisible || position > cacher.lastVisible) {
                    DebugLog.error("BitmapCacher", "send msg on handler by " + position + " but it has scroll out:" + cacher.firstVisible + "->" + cacher.lastVisible);
                    cacher.releaseBitmap(position,true);
                } else if (cacher.mDecoder == null) {
                    DebugLog.error("BitmapCacher", "send msg on handler but mDecoder null");
                } else {
                    Bitmap bmp = cacher.getBitmap(position);
                    if (bmp != null) {
                        if (cacher.handledPosition != position) {
                            if (bmp != null && !bmp.isRecycled()) {
                                bmp.recycle();
                            }
                        } else {
                            // Hands over the cached bitmap without removing it, so the cache still
                            // owns it and a later window move or clearCache may recycle it.
                            cacher.mDecoder.onBitmapDecoded(bmp, position);
                        }
                    } else {
                        DebugLog.error("BitmapCacher", "send msg on handler by " + position + " but can't get bmp:" + cacher.firstVisible + "->" + cacher.lastVisible);
                    }
                }
            }
        }
    }

    /**
     * decodeBitmap runs on the worker thread, and a null result is only logged; onBitmapDecoded
     * runs on the handler's thread.
     */
    public interface BitmapDecoder {
        public void onBitmapDecoded(Bitmap bitmap, int position);

        public Bitmap decodeBitmap(int position);
    }

    public void setOnBitmapReleaseListener(OnBitmapReleaseListener adapter) {
        this.adapter = adapter;
    }

    /**
     * Called on whichever thread called prepareDecode, or on the handler's thread for a delivery
     * that arrived after its row left the window.
     */
    public interface OnBitmapReleaseListener {
        public void onBitmapReleased(int position);
    }
}
