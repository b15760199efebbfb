/*
 * Downloads gift animation resources and plays them one at a time through the cocos2d gift engine,
 * inside a container laid over a parent layout. playGift builds a PlayTask and posts it to a
 * Handler, which starts a background download or download-and-unzip AsyncTask. Its onPostExecute
 * passes the result to enqueue, which inserts it by priority and either sets up the GL view or
 * starts playback. playNext takes the head of the queue once the surface is created and nothing is
 * playing, and each animation's end callback calls playNext again. The queue, the container and
 * the playing, paused and enabled flags are shared by all of these paths.
 */
package com.galmeto.kkcommon.room.gift;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lib.GiftAnimationType;
import org.cocos2dx.lib.GiftPlayCenter;
import org.cocos2dx.lib.GiftPlayHandler;

public class GiftPlayer implements Cocos2dxRenderer.SurfaceViewListener {

    private static final String TAG = GiftPlayer.class.getSimpleName();
    /**
     * Suffix lists for findResourcePath: the first file in the unpacked folder whose name ends
     * with any listed suffix is the one handed to the engine.
     */
    private static final String[] xmlSuffixes = new String[] { // for sequence frame animation
            ".xml"
    };
    private static final String[] samSuffixes = new String[] { // for swf
            ".sam"
    };
    private static final String[] c3Suffixes = new String[] { // for 3D models
            ".c3t", "c3b"
    };

    /**
     * width and height size the GL view, and top becomes its top margin when initView runs. mode
     * decides where the container is inserted into the parent. Nothing is created until the first
     * task reaches enqueue.
     */
    public GiftPlayer(Context context, RelativeLayout containerLayout, int width, int height,
                      int top, GiftPlayCenter.ViewModel mode) {
        this.parent = containerLayout;
        this.context = context;
        this.width = width;
        this.height = height;
        this.viewModel = mode;
        this.topMargin = top;

        queue = new ArrayList<PlayTask>();
    }

    public void setListener(PlayCallback listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void setTopMargin(int top) {
        this.topMargin = top;
    }

    /**
     * Cancels the running animation and drops its handler but keeps queued tasks. playNext starts
     * nothing while paused is set, and resume restarts the queue.
     */
    public void pause() {
        if (!paused) {
            paused = true;
            if (player != null) {
                player.cancelGiftAnimation();
                player = null;
                playing = false;
            }
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            playNext();
        }
    }

    /**
     * Empties the queue and clears playing, then destroys the engine if a GL view exists. The
     * container is not detached here; removeContainer does that.
     */
    public void stop() {
        if (queue != null)
            queue.clear();
        playing = false;
        if (GiftPlayCenter.getGLView() != null)
            destroyEngine();
    }

    /**
     * Unlike stop, this first cancels the animation that is playing and releases its handler.
     */
    public void cancel() {
        if (player != null) {
            player.cancelGiftAnimation();
            player = null;
            playing = false;
        }
        stop();
    }

    public boolean hasGLView() {
        return GiftPlayCenter.getGLView() != null;
    }

    public void destroyEngine() {
        GiftPlayCenter.destroyCocos2d();
    }

    /**
     * Detaches the GL view from the container and the container from the parent only when both the
     * container and the GL view exist. container is set to null in every case, so playNext starts
     * nothing until initView builds a new one.
     */
    public void removeContainer() {
        if (container != null && GiftPlayCenter.getGLView() != null) {
            if (GiftPlayCenter.getGLView() != null)
                container.removeView(GiftPlayCenter.getGLView());
            if (parent != null)
                parent.removeView(container);
        }
        container = null;
    }

    /**
     * Every task is downloaded before it is queued. SHAPE, PARTICLE and GIF resources are fetched
     * as one file by DownloadTask, while SEQUENCE, THREE_DIMENSION and SWF archives are fetched
     * and unpacked by DownloadAndUnzipTask. The model argument is only logged; the view mode given
     * to the constructor is what initView uses. Any other type, such as UNKNOWN, posts no message
     * and is dropped.
     */
    public void playGift(GiftAnimationType type, int count, long priority, String
            res, String description, String name, GiftPlayCenter.ViewModel model) {
        DebugLog.info(TAG, "playGift:" + type + " , " + count + " , " + res + ", mMode = " +
                model + "desc" + description);

        PlayTask msg = new PlayTask();
        msg.type = type;
        msg.count = count;
        msg.zipUrl = res;
        msg.priority = priority;
        msg.description = description;
        // name is kept as extra and later used by buildOverlay as the avatar image URL.
        msg.extra = name;

        switch (type) {
            case SHAPE:
            case PARTICLE:
            case GIF:
                Message gift1 = handler.obtainMessage(DOWN_RES_SHAPE);
                gift1.obj = msg;
                handler.sendMessage(gift1);
                break;
            case SEQUENCE:
            case THREE_DIMENSION:
            case SWF:
                Message gift2 = handler.obtainMessage(DOWN_RES_AND_UNZIP);
                gift2.obj = msg;
                handler.sendMessage(gift2);
                break;
        }
    }

    /**
     * Uses no avatar URL and the NORMAL view model.
     */
    public void playGift(GiftAnimationType type, int count, long priority, String
            res, String desc) {
        playGift(type, count, priority, res, desc, null, GiftPlayCenter.ViewModel.NORMAL);
    }

    /**
     * Runs once the GL surface exists; tasks queued while initView was setting up the engine start
     * from here.
     */
    @Override
    public void onSurfaceViewCreated() {
        playNext();
    }

    /**
     * Tears down the container and reports the end of playback to the listener. Queued tasks
     * remain, but they cannot start until a later enqueue rebuilds the container.
     */
    @Override
    public void onSurfaceViewDestroyed() {
        playing = false;

        removeContainer();

        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * Receives a finished download result. A null result (empty URL) and any result that arrives
     * while the queue is disabled are ignored. A failed download shows its error string as a toast
     * and is not queued.
     */
    private void enqueue(PlayTask msg) {
        if (!(msg == null || !enabled)) {
            if (msg.errorRes > 0) { // download failed
                CommonUtil.showShortToastById(context, msg.errorRes);
                return;
            }

            synchronized (lock) {
                DebugLog.info(TAG, "add queue to wait for last mTask complete " + msg.toString());
                boolean added = false;
                // Keeps the queue in descending priority order: the task goes before the first
                // entry with a strictly lower priority, so equal priorities stay first-in
                // first-out. Example: with priorities [5, 3, 3], a new task with priority 3 is
                // appended, and one with priority 4 goes in at index 1.
                for (int i = 0; i < queue.size(); i++) {
                    PlayTask task = queue.get(i);
                    if (msg.priority > task.priority) {
                        queue.add(i, msg);
                        added = true;
                        break;
                    }
                }

                if (!added) {
                    queue.add(msg);
                }

                // With nothing playing, surface state NONE means the engine is not set up yet, so
                // initView creates it and playback starts later from onSurfaceViewCreated. A
                // CREATED surface can play at once. In any other state the task waits in the
                // queue.
                if (!playing) {
                    if (GiftPlayCenter.getSurfaceState() == Cocos2dxRenderer.SurfaceState.NONE) {
                        initView();
                    } else if (GiftPlayCenter.getSurfaceState() == Cocos2dxRenderer.SurfaceState
                            .CREATED) { // play
                        playNext();
                    }
                }
            }
        }
    }

    /**
     * Finds the local resource in the cache folder named by the URL's hashCode, which is where the
     * download tasks stored it. It then builds the overlay and asks GiftPlayCenter for an
     * animation handler. zipUrl is non-empty here because the download tasks return null for an
     * empty URL and enqueue drops null.
     */
    private void startPlay(PlayTask msg) {
        if (GiftPlayCenter.getSurfaceState() == Cocos2dxRenderer.SurfaceState.DESTROYING) {
            return;
        }

        String resPath = null;
        switch (msg.type) {
            case SHAPE:
            case PARTICLE:
            case GIF:
                // For these types DownloadTask saved the downloaded file directly at this path, so
                // no suffix search is done.
                resPath = AppConfig.giftCacheDir + msg.zipUrl.hashCode();
                break;
            case SEQUENCE:
                File dirFile = new File(AppConfig.giftCacheDir + msg.zipUrl.hashCode());
                resPath = findResourcePath(dirFile, xmlSuffixes);
                break;
            case THREE_DIMENSION:
                File path_c3 = new File(AppConfig.giftCacheDir + msg.zipUrl.hashCode());
                resPath = findResourcePath(path_c3, c3Suffixes);
                break;
            case SWF:
                File path_swf = new File(AppConfig.giftCacheDir + msg.zipUrl.hashCode());
                resPath = findResourcePath(path_swf, samSuffixes);
                break;
        }

        // If no file in the folder matches the expected suffixes, the task is dropped, playing
        // is cleared and the next queued task is started.
        if (resPath == null) {
            playing = false;
            playNext();
            return;
        }

        DebugLog.info(TAG, "type = " + msg.type + " , resPath:" + resPath);

        if (parent != null) {
            buildOverlay(msg.description, msg.extra);
            if (container != null) {
                // The surface and playing state are checked again because they may have changed
                // while the task waited. If the check fails, the task, already removed from the
                // queue by playNext, is not put back.
                if (GiftPlayCenter.getSurfaceState() == Cocos2dxRenderer.SurfaceState.CREATED && !playing) {
                    // playing is raised before the engine call and then set from its result, so a
                    // null handler leaves playing false. In that case no further task starts until
                    // the next playNext call.
                    playing = true;
                    if (overlay != null)
                        container.addView(overlay);
                    player = GiftPlayCenter.createGiftAnimate(msg.type, resPath, msg.count, new
                            GiftPlayCenter.GiftPlayListener() {
                                @Override
                                public void onGiftPlayEnd() {
                                    playing = false;
                                    player = null;
                                    playNext();
                                }
                            });

                    playing = player != null;
                }
            }
        }
    }

    /**
     * Sets up the engine with this object as its surface listener, then wraps the GL view in a
     * full-size vertical container. This relies on initCenter having made the view available
     * through getGLView.
     */
    private void initView() {
        GiftPlayCenter.initCenter(this.context, this, viewModel);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams ctnLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ctnLp.gravity = Gravity.CENTER_HORIZONTAL;
        container.setLayoutParams(ctnLp);

        LinearLayout.LayoutParams viewLayoutParam = new LinearLayout.LayoutParams(width, height);
        viewLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
        // Zero or negative values leave the margin unset.
        if (topMargin > 0)
            viewLayoutParam.topMargin = topMargin; // 默认从父布局顶部开始
        GiftPlayCenter.getGLView().setLayoutParams(viewLayoutParam);
        container.addView(GiftPlayCenter.getGLView());
        if (viewModel == GiftPlayCenter.ViewModel.NORMAL) // 正常礼物模式
            parent.addView(container);
        else
            parent.addView(container, 0); // 大小礼物动效的礼物动画显示在聊天/弹幕文字信息后面
    }

    /**
     * No overlay is built for an empty description. Any overlay left from an earlier task is
     * removed from the container and cleared first.
     */
    private void buildOverlay(String desc, String url) {
        if (overlay != null && container != null)
            container.removeView(overlay);
        overlay = null;
        if (TextUtils.isEmpty(desc)) {
            return;
        }

        // Builds a centered row 80dp below the container's top: a 25dp round avatar loaded from
        // url with a default head placeholder, then the styled description 7dp to its right.
        // startPlay adds the row to the container; this method does not.
        overlay = new LinearLayout(context);
        overlay.setOrientation(LinearLayout.HORIZONTAL);
        overlay.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int topMargin = CommonUtil.dpToPxCtx(context, 80.0f);
        params.setMargins(0, topMargin, 0, 0);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        overlay.setLayoutParams(params);

        CircleImageView imageView = new CircleImageView(context);
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(CommonUtil.dpToPxCtx
                (context, 25.0f), CommonUtil.dpToPxCtx
                (context, 25.0f));
        imageView.setLayoutParams(vp);
        Glide.with(context.getApplicationContext()).load(url).asBitmap().
                placeholder(ResUtil.getDrawableId("kk_me_default_head_sculpture"))
                .into(imageView);

        overlay.addView(imageView);

        TextView userNameCtn = new TextView(this.context);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameParams.gravity = Gravity.CENTER;
        nameParams.setMargins(CommonUtil.dpToPxCtx(context, 7.0f), 0, 0, 0);
        userNameCtn.setLayoutParams(nameParams);
        userNameCtn.setShadowLayer(2, 2, 2, context.getResources().getColor(R.color.kk_black_75));
        userNameCtn.setTextSize(14);
        userNameCtn.setText(buildNameText(desc));

        overlay.addView(userNameCtn);
    }

    /**
     * Cuts the marker string resource and everything after it out of the description, noting
     * whether the marker was present. The text before the first space gets one of two colours
     * depending on that, and the text from the space onward gets a third. Without a space the text
     * is left unstyled. Example: for "Ann sent a rose" with no marker, "Ann" (0 to 3) gets the
     * non-marker colour and " sent a rose" gets the third.
     */
    private SpannableStringBuilder buildNameText(String desc) {
        SpannableStringBuilder stylesBuilder;
        boolean isFree = Pattern.compile(context.getString(R.string.more_room_anim_gift)).matcher
                (desc).find();
        if (desc.indexOf(context.getString(R.string.more_room_anim_gift)) >= 0)
            desc = desc.substring(0, desc.indexOf(context.getString(R.string
                    .more_room_anim_gift)));
        DebugLog.info(TAG, desc);
        stylesBuilder = new SpannableStringBuilder(desc);
        if (desc.indexOf(" ") >= 0) {
            if (isFree) {
                stylesBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#00d8c9")), 0,
                        desc.indexOf(" "), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } else {
                stylesBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#4cbff5")), 0,
                        desc.indexOf(" "), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            stylesBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ffdda0")), desc
                            .indexOf(" "), desc.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return stylesBuilder;
    }

    /**
     * Returns the absolute path of the first file whose name ends with any given suffix. It
     * returns null when the folder is missing, cannot be listed or has no match. File.list
     * guarantees no order, so with several matches the one picked can vary.
     */
    private String findResourcePath(File folder, String[] formats) {
        DebugLog.info(TAG, "getFilePathFrom " + folder);

        if (folder != null && folder.exists()) {
            String[] files = folder.list();
            if (files != null) {
                for (String file : files) {
                    for (int i = 0; i < formats.length; i++) {
                        if (file.endsWith(formats[i])) {
                            return folder.getAbsolutePath() + "/" + file;
                        }
                    }
                }
            }
        } else {
            DebugLog.error(TAG, "filepath not exists");
        }

        return null;
    }

    /**
     * Starts the head of the queue only when nothing is playing, playback is not paused, the queue
     * is not empty, the container exists and the surface is not being destroyed; otherwise the
     * tasks wait. The head is the highest-priority task because enqueue keeps the list sorted.
     */
    public void playNext() {
        DebugLog.debug(TAG, "xyz startNextTask isPlaying->" + playing);

        if (!playing) {
            synchronized (lock) {
                if (!paused && queue.size() > 0 && container != null
                        && GiftPlayCenter.getSurfaceState() != Cocos2dxRenderer.SurfaceState.DESTROYING) {
                    // The task leaves the queue before startPlay, so a task that cannot start is
                    // not retried.
                    PlayTask getMsg = queue.remove(0);
                    if (getMsg != null) {
                        startPlay(getMsg);
                        return;
                    }
                }
            }
        }
    }

    /**
     * While disabled, downloads still run but enqueue discards their results; tasks already queued
     * are kept.
     */
    public void setQueueEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Carries one gift request from playGift through download to playback. errorRes stays 0 unless
     * a download task sets it to a string resource id.
     */
    public static class PlayTask {
        public int errorRes;
        public GiftAnimationType type;
        public int count;
        public String zipUrl;
        public long priority; // used to decide which plays first
        public String description;
        public String extra;

        /**
         * Tasks match on type, count and URL; priority, description and extra are ignored.
         */
        @Override
        public boolean equals(Object one) {
            boolean eql = false;

            if (one != null && (one instanceof PlayTask)) {
                PlayTask other = (PlayTask) one;

                if (other.type == type && other.count == count && other.zipUrl != null && other
                        .zipUrl.equals(zipUrl)) {
                    eql = true;
                }
            }

            return eql;
        }

        @Override
        public String toString() {
            return "[PlayTask:type = " + type + ", count = " + count + ", zipUrl = " + zipUrl + " , " +
                    description + "]";
        }
    }

    /**
     * Fetches a single-file resource on a background thread and hands the task to enqueue from
     * onPostExecute on the UI thread.
     */
    class DownloadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadRes((PlayTask[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((PlayTask) result);
        }

        /**
         * Downloads only when the cached file is missing or CommonUtil reports its version, keyed
         * by the URL's hashCode, as out of date; a stale copy is deleted first. A non-zero return
         * from downloadFile marks the task with a failure string for enqueue to show. A null task
         * or an empty URL gives null, which enqueue ignores.
         */
        protected PlayTask downloadRes(PlayTask... params) {
            PlayTask result = null;
            PlayTask task = params[0];
            if (task != null) {
                String url = task.zipUrl;
                if (!TextUtils.isEmpty(url)) {
                    File fileDir = new File(AppConfig.giftCacheDir + url.hashCode());
                    if (!fileDir.exists() || !CommonUtil.isGiftVersionValid(String.valueOf(url.hashCode
                            ()))) {
                        if (fileDir.exists())
                            CommonUtil.deleteRecursively(fileDir);

                        // file not exists, download it
                        long ret = CommonUtil.downloadFile(url, fileDir.getAbsolutePath());
                        if (ret != 0) {
                            DebugLog.error(TAG, "download res failed:" + ret + "  " + url);
                            task.errorRes = R.string.kk_room_gift_res_download_failed;
                            return task;
                        }

                        // The version is recorded only after a successful download, so a failed
                        // fetch is tried again on the next request.
                        CommonUtil.updateGiftVersion(String.valueOf(url.hashCode()));
                    }

                    result = task; // download ok
                }
            }
            return result;
        }

        protected void handleResult(PlayTask result) {
            enqueue(result);
        }
    }

    /**
     * Follows the same flow as DownloadTask, but the archive is stored inside its own folder and
     * unpacked there, so startPlay can search the folder by suffix.
     */
    class DownloadAndUnzipTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return downloadRes((PlayTask[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((PlayTask) result);
        }

        protected PlayTask downloadRes(PlayTask... params) {
            PlayTask result = null;
            PlayTask task = params[0];
            if (task != null) {
                String url = task.zipUrl;
                if (!TextUtils.isEmpty(url)) {
                    // For a URL whose hashCode is 123, the archive is saved as giftCacheDir +
                    // "123/123" and unpacked into giftCacheDir + "123".
                    File unzipPath = new File(AppConfig.giftCacheDir + url.hashCode());
                    unzipPath.mkdirs();
                    File fileDir = new File(unzipPath, "" + url.hashCode());
                    if (!fileDir.exists() || !CommonUtil.isGiftVersionValid(String.valueOf(url.hashCode
                            ()))) {
                        // A stale or partial unpack is removed as a whole before the archive is
                        // fetched again.
                        if (unzipPath.exists())
                            CommonUtil.deleteRecursively(unzipPath);

                        // file not exists, download it
                        long ret = CommonUtil.downloadFile(url, fileDir.getAbsolutePath());
                        if (ret != 0) {
                            DebugLog.error(TAG, "download res failed:" + ret + "  " + url);
                            task.errorRes = R.string.kk_room_gift_res_download_failed;
                            return task;
                        }

                        // A failed unpack gets its own error string, separate from a failed
                        // download, and leaves the version unrecorded so a later request tries
                        // again.
                        boolean state = CommonUtil.unzipFile(unzipPath.getAbsolutePath(), ""
                                + url.hashCode());
                        if (!state) {
                            DebugLog.error(TAG, "unZip failed");
                            task.errorRes = R.string.kk_room_gift_res_load_failed;
                            return task;
                        }

                        CommonUtil.updateGiftVersion(String.valueOf(url.hashCode()));
                    }

                    result = task; // download ok
                }
            }
            return result;
        }

        protected void handleResult(PlayTask result) {
            enqueue(result);
        }
    }

    /**
     * Maps type codes to animation types: 2 to sequence, 4 to three-dimension, 1 and 7 to SWF, and
     * 3 to GIF. Any other code gives UNKNOWN, which playGift does not act on.
     */
    public static GiftAnimationType typeFromCode(int type) {
        GiftAnimationType giftType = GiftAnimationType.UNKNOWN;
        switch (type) {
            case 2:
                giftType = GiftAnimationType.SEQUENCE;
                break;
            case 4:
                giftType = GiftAnimationType.THREE_DIMENSION;
                break;
            case 1:
            case 7:
                giftType = GiftAnimationType.SWF;
                break;
            case 3:
                giftType = GiftAnimationType.GIF;
                break;
        }

        return giftType;
    }

    /**
     * Invoked from onSurfaceViewDestroyed, not after each gift.
     */
    public interface PlayCallback {
        void onFinished();
    }

    private Context context;
    private ArrayList<PlayTask> queue;
    private GiftPlayHandler player;
    private PlayCallback listener;

    /**
     * Guards the queue in enqueue and playNext; the playing and paused flags are also read and
     * written outside it.
     */
    private Object lock = new Object();
    private GiftPlayCenter.ViewModel viewModel = GiftPlayCenter.ViewModel.NORMAL; // 视图模式
    private boolean playing = false;
    private boolean enabled = true;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructs GiftPlayer. The message's what code picks which download task to start.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case DOWN_RES_SHAPE:
                    if (msg.obj != null && msg.obj instanceof PlayTask) {
                        new DownloadTask().execute(new PlayTask[]{(PlayTask) msg.obj});
                    }
                    break;

                case DOWN_RES_AND_UNZIP:
                    if (msg.obj != null && msg.obj instanceof PlayTask) {
                        new DownloadAndUnzipTask().execute(new PlayTask[]{(PlayTask) msg.obj});
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Description row for the current task; startPlay replaces it through buildOverlay for each
     * task.
     */
    private LinearLayout overlay;
    /**
     * Null until initView runs and again after removeContainer; playNext checks it before starting
     * a task.
     */
    private LinearLayout container;
    private RelativeLayout parent;
    private int width;
    private int height;
    private boolean paused = false;
    private int topMargin;

    private static final int DOWN_RES_SHAPE = 1;
    private static final int DOWN_RES_AND_UNZIP = 2;
}
