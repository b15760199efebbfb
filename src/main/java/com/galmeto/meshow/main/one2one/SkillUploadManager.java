/*
 * Uploads a queue of skill media files, then a queue of images, one file at a time on a single
 * background thread, and relays progress and results to registered listeners. Callers get the
 * shared instance from getInstance or init, push a Context with attachContext (the top one goes to
 * each UploadTask), add listeners, fill the queues with setTasks, and call resumeUpload to wake
 * the thread. The thread sleeps on lock until woken, takes the head of pendingSkills (or else
 * pendingImages) under the instance monitor, hands it to UploadManager2, and sleeps again until
 * that upload's callback wakes it. Byte counts gathered in setTasks turn each callback's progress
 * into a percentage of the whole batch.
 */
package com.galmeto.meshow.main.one2one;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.SelectedItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.upload.UploadCallback;
import com.galmeto.upload.UploadManager2;
import com.galmeto.upload.UploadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class SkillUploadManager {
    /**
     * Created lazily by init or getInstance and cleared by destroy, so a later getInstance builds
     * a new manager with a new thread.
     */
    static SkillUploadManager instance;
    /**
     * Stack of attached contexts. getContext returns the most recent one, or null when none is
     * attached.
     */
    public Stack<Context> contexts;
    boolean running = true;
    private Context context;
    private ArrayList<SelectedItem> pendingSkills = new ArrayList<>();
    private ArrayList<SelectedItem> pendingImages = new ArrayList<>();
    /**
     * totalLength is the first skill's media size plus the size of every image. firstItemLength is
     * just the first skill's size. uploadedLength is the bytes counted as done so far in the
     * batch.
     */
    private long uploadedLength = 0, totalLength = 0, firstItemLength = 0;
    long lastRunTime = 0;

    Object lock = new Object();
    /**
     * woken records a wake-up even when the thread is not waiting yet, so a callback that fires
     * before waitForTask is not lost. Several wakes before one wait count as one.
     */
    boolean woken = false;
    /**
     * CopyOnWriteArrayList lets listeners be added or removed from any thread while a callback is
     * looping over them.
     */
    List<UploadListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Relays each event to every registered listener, in the order they were added.
     */
    UploadListener uploadCallback = new UploadListener() {
        @Override
        public void onProgress(int progress, long total) {
            for (UploadListener listener : listeners) {
                listener.onProgress(progress, total);
            }
        }

        @Override
        public void onSuccess(JSONObject data, SelectedItem item) {
            for (UploadListener listener : listeners) {
                listener.onSuccess(data, item);
            }
        }

        @Override
        public void onError(Throwable error, JSONObject data, boolean isSkill) {
            for (UploadListener listener : listeners) {
                listener.onError(error, data, isSkill);
            }
        }

        @Override
        public void onAllDone() {
            for (UploadListener listener : listeners) {
                listener.onAllDone();
            }
        }
    };

    public SkillUploadManager(Context context) {
        this.context = context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    ImLogger.verbose("SkillUpload", "SkillUploadManager---run");
                    // With both queues empty, the thread blocks here until resumeUpload,
                    // clearTasks, destroy or an upload callback calls wakeWorker. setTasks alone
                    // does not wake it.
                    if ((pendingSkills == null || pendingSkills.size() == 0) && (pendingImages == null || pendingImages.size() == 0)) {
                        waitForTask();
                    }
                    try {
                        // Holding the instance monitor stops setTasks and clearTasks, which
                        // synchronize on it, from changing the queues while an item is being
                        // taken.
                        synchronized (SkillUploadManager.this) {
                        if (pendingSkills != null && pendingSkills.size() > 0) {
                            SelectedItem item = pendingSkills.get(0);
                            uploadSkill(item);
                            // The head is removed only after its upload is handed off. If
                            // uploadSkill throws, the item stays first and is tried again on the
                            // next pass.
                            pendingSkills.remove(pendingSkills.get(0));
                        } else if (pendingImages != null && pendingImages.size() > 0) {
                            ImLogger.verbose("SkillUpload", "waitImages---" + pendingImages.size());
                            final SelectedItem item = pendingImages.get(0);
                            if (item != null && item.item != null && !TextUtils.isEmpty(item.item.imagePath)) {
                                // base is the batch byte count before this image, and progress is
                                // added to it as a byte count. Example: totalLength 1000, base
                                // 400, progress 300 gives uploadedLength 700, which is 70 percent.
                                final long base = uploadedLength;
                                UploadCallback uploadCallback = new UploadCallback() {
                                    @Override
                                    public void onProgress(final int progress, int currentChunk, JSONObject data) {
                                        // The local UploadCallback shadows the field of the same
                                        // name, so the relay is reached through
                                        // SkillUploadManager.this.
                                        if (SkillUploadManager.this.uploadCallback != null) {
                                            uploadedLength = base + progress;
                                            SkillUploadManager.this.uploadCallback.onProgress((int) (uploadedLength * 100 / totalLength), totalLength);
                                        }
                                    }

                                    @Override
                                    public void onSuccess(final JSONObject data) {
                                        if (SkillUploadManager.this.uploadCallback != null) {
                                            SkillUploadManager.this.uploadCallback.onSuccess(data, item);
                                        }

                                        // A success that arrives with both queues empty reports
                                        // onAllDone. Failures never trigger it.
                                        notifyIfIdle();
                                        wakeWorker();
                                    }

                                    @Override
                                    public void onFailure(Throwable e, JSONObject data) {
                                        if (SkillUploadManager.this.uploadCallback != null) {
                                            SkillUploadManager.this.uploadCallback.onError(e, data, false);
                                        }

                                        wakeWorker();
                                    }
                                };
                                UploadTask task = new UploadTask(getContext(), 10, item.item.imagePath, uploadCallback);
                                UploadManager2.getInstance().upload(task);
                            } else {
                                // An image without a path gets no upload; waking the worker makes
                                // the loop move on to the next item.
                                wakeWorker();
                            }
                            pendingImages.remove(0);
                        }
                        }


                        // Blocks until this item's callback, or any other wakeWorker call,
                        // releases the thread.
                        waitForTask();
                    } catch (Exception e) {
                        // Reports onError with no throwable or data, then sets woken so the next
                        // wait returns at once.
                        if (SkillUploadManager.this.uploadCallback != null) {
                            SkillUploadManager.this.uploadCallback.onError(null, null, false);
                        }
                        wakeWorker();
                    }
                }
            }
        }).start();
    }

    public static SkillUploadManager getInstance() {
        if (instance == null) {
            // Falls back to the application context when no init has run yet.
            init(KKCommonApplication.getInstance());
        }
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new SkillUploadManager(context);
        }
    }

    public static SkillUploadManager detachContext(Context context) {
        if (instance == null) {
            return null;
        }

        // Removes the given context wherever it sits in the stack, not only from the top.
        if (instance.contexts != null && instance.contexts.contains(context)) {
            instance.contexts.remove(context);
        }
        return instance;
    }

    public Context getContext() {
        return contexts != null && contexts.size() > 0 ? contexts.peek() : null;
    }

    public SkillUploadManager attachContext(Context c) {
        if (contexts == null) {
            contexts = new Stack<>();
        }
        contexts.add(c);

        return this;
    }

    public void addListener(UploadListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(UploadListener listener) {
        if (instance != null) {
            try {
                instance.listeners.remove(listener);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Resets the byte counters and replaces each queue only when given a non-empty list. A null or
     * empty list keeps that queue's current items, which are then left out of totalLength. The
     * worker is not woken here, so resumeUpload has to follow.
     */
    public synchronized SkillUploadManager setTasks(ArrayList<SelectedItem> skills, ArrayList<SelectedItem> pictures) {
        totalLength = 0;
        firstItemLength = 0;
        uploadedLength = 0;

        if (pendingSkills != null) {
            if (skills != null && skills.size() > 0) {
                pendingSkills.clear();
                pendingSkills.addAll(skills);

                if (pendingSkills.size() > 0) {
                    // Only the first skill's media file is counted. Example: an 800-byte skill and
                    // two 100-byte images give totalLength 1000 and firstItemLength 800.
                    if (pendingSkills.get(0) != null && pendingSkills.get(0).item != null) {
                        if (!TextUtils.isEmpty(pendingSkills.get(0).item.mediaPath)) {
                            totalLength += CommonUtil.getFileSize(pendingSkills.get(0).item.mediaPath);
                            firstItemLength += totalLength;
                        }
                    }
                }
            }
        }

        if (pendingImages != null) {
            if (pictures != null && pictures.size() > 0) {
                pendingImages.clear();
                pendingImages.addAll(pictures);

                if (pendingImages.size() > 0) {
                    for (SelectedItem item : pendingImages) {
                        if (item != null && item.item != null) {
                            if (!TextUtils.isEmpty(item.item.imagePath)) {
                                totalLength += CommonUtil.getFileSize(item.item.imagePath);
                            }
                        }
                    }
                }
            }
        }

        ImLogger.verbose("SkillUpload", "totalLength = " + totalLength);

        return this;
    }

    private void notifyIfIdle() {
        if ((pendingSkills == null || pendingSkills.size() == 0) && (pendingImages == null || pendingImages.size() == 0)) {
            if (uploadCallback != null) {
                uploadCallback.onAllDone();
            }
        }
    }

    public SkillUploadManager resumeUpload() {
        // The worker is woken only when at least one item is queued. lastRunTime moves only after
        // more than 180000 ms have passed since it was last set.
        if ((pendingSkills != null && pendingSkills.size() != 0) || (pendingImages != null && pendingImages.size() != 0)) {
            if (System.currentTimeMillis() - lastRunTime > 3 * 60 * 1000) {
                lastRunTime = System.currentTimeMillis();
            }
            wakeWorker();
        }

        return this;
    }

    private void uploadSkill(final SelectedItem skill) {
        if (skill != null && skill.item != null) {
            if (!TextUtils.isEmpty(skill.item.mediaPath)) {
                final long base = uploadedLength;
                UploadCallback skillCallback = new UploadCallback() {
                    @Override
                    public void onProgress(final int progress, int currentChunk, JSONObject data) {
                        // progress divided by currentChunk is taken as the finished share of the
                        // first skill's file, scaled to firstItemLength and capped at it. Example:
                        // firstItemLength 800, base 0, progress 2, currentChunk 4 gives 400, which
                        // is 40 percent of a 1000-byte batch.
                        if (firstItemLength > 0) {
                            uploadedLength = Math.min(firstItemLength, (long) (base + 1f * progress * firstItemLength / currentChunk));
                        }
                        if (SkillUploadManager.this.uploadCallback != null && totalLength > 0) {
                            SkillUploadManager.this.uploadCallback.onProgress((int) (uploadedLength * 100 / totalLength), totalLength);
                        }
                    }

                    @Override
                    public void onSuccess(final JSONObject data) {
                        try {
                            if (SkillUploadManager.this.uploadCallback != null) {
                                SkillUploadManager.this.uploadCallback.onSuccess(data, skill);
                            }
                            notifyIfIdle();
                            wakeWorker();
                        } catch (Exception e) {
                            // An exception thrown by a listener in onSuccess is turned into this
                            // item's failure, so the worker still gets woken.
                            onFailure(null, data);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject data) {
                        if (SkillUploadManager.this.uploadCallback != null) {
                            SkillUploadManager.this.uploadCallback.onError(e, data, true);
                        }

                        wakeWorker();
                    }
                };
                UploadTask task = new UploadTask(getContext(), 4097, skill.item.mediaPath, skillCallback);
                UploadManager2.getInstance().upload(task);
            } else {
                // A skill without a media path, or with no item, gets no upload; waking lets the
                // loop move on.
                wakeWorker();
            }
        } else {
            wakeWorker();
        }
    }

    private void waitForTask() {
        synchronized (lock) {
            try {
                // The loop waits again after a wake-up that came without woken being set, and the
                // flag is reset afterwards so the next wait blocks.
                while (!woken) {
                    lock.wait();
                }
                woken = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void wakeWorker() {
        synchronized (lock) {
            woken = true;
            lock.notify();
        }
    }

    /**
     * Empties both queues under the instance monitor. It does not touch the upload already handed
     * to UploadManager2, whose callbacks still arrive.
     */
    public synchronized void clearTasks() {
        if (pendingSkills != null) {
            pendingSkills.clear();
        }
        if (pendingImages != null) {
            pendingImages.clear();
        }
        wakeWorker();
    }

    public static void destroyInstance() {
        if (instance != null) {
            getInstance().destroy();
        }
    }

    /**
     * Sets running to false and wakes the thread, clears the queues, contexts and listeners, and
     * drops the shared instance. From then on, getContext on this object returns null.
     */
    public void destroy() {
        running = false;

        if (pendingSkills != null) {
            pendingSkills.clear();
        }
        if (pendingImages != null) {
            pendingImages.clear();
        }
        wakeWorker();

        if (contexts != null) {
            contexts.removeAllElements();
        }

        if (listeners != null) {
            listeners.clear();
        }

        context = null;
        contexts = null;
        instance = null;

        totalLength = 0;
        firstItemLength = 0;
        uploadedLength = 0;
    }

    public interface UploadListener {
        void onProgress(int progress, long total);

        void onError(Throwable error, JSONObject data, boolean isSkill);

        void onSuccess(JSONObject data, SelectedItem item);

        void onAllDone();
    }

}
