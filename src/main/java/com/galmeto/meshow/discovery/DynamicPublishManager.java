/*
 * Queues posts ("dynamics") and publishes them one at a time on a background worker thread that
 * the constructor starts. Callers add a batch through addDynamic, addPhotoDynamic or addTask, and
 * publishNext wakes the worker. The worker takes the head of batches and uploads its local files
 * through UploadManager2: photos through UploadQueue, and video through uploadVideo. It then
 * submits the post with ProfileRequest2 and blocks in awaitSignal until a callback calls signal.
 * Results pass through dispatcher, which removes the finished batch, updates the DAO and notifies
 * the registered listeners. Uploads and requests use the Context on top of the pushed contexts
 * stack.
 */
package com.galmeto.meshow.discovery;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.download.DownloadRequest;
import com.galmeto.kkcommon.struct.AccountInfo;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.LinkInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.SerialTaskThread;
import com.galmeto.meshow.room.sns.httpparser.AddNewsParser;
import com.galmeto.meshow.room.sns.httpparser.NewsStateParser;
import com.galmeto.meshow.room.sns.request.ProfileRequest2;
import com.galmeto.meshow.room.sns.request.RoomDetailRequest;
import com.galmeto.upload.UploadCallback;
import com.galmeto.upload.UploadManager2;
import com.galmeto.upload.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.json.JSONObject;

/**
 * init and getInstance keep a single shared instance, but the constructor is public and each new
 * instance starts its own worker thread over its own batches.
 */
public class DynamicPublishManager {

    /**
     * Receives the task list from checkPublishStatus after the tasks the server reports with state
     * 0, 1 or 2 have been deleted and removed from it.
     */
    public static interface FilterCallback {
        public void onFiltered(List<DynamicPublishTask> tasks);
    }

    /**
     * Wraps each upload's callbacks so that taskFinished is called after the request's own success
     * or failure callback. Progress events do not call it.
     */
    class UploadQueue extends SerialTaskThread {
        @Override
        public void onHandle(Object item) {
            // Items must be DownloadRequest instances, or the cast throws.
            startUpload((DownloadRequest) item);
        }

        /**
         * request.callback must be non-null before this runs, because every event is forwarded to
         * it. The UploadTask is built with the top pushed Context, which is null when no Context
         * has been pushed.
         */
        public void startUpload(final DownloadRequest request) {
            UploadManager2.getInstance().upload(
                    new UploadTask(currentContext(), request.getId(), request.getUrl(),
                            new UploadCallback() {
                                @Override
                                public void onProgress(int progress, int totalSize, JSONObject response) {
                                    request.callback.onProgress(progress, totalSize, response);
                                }

                                @Override
                                public void onSuccess(JSONObject response) {
                                    // The request's callback runs first, so the batch counters are
                                    // updated before the queue is told the item is done.
                                    request.callback.onSuccess(response);
                                    UploadQueue.this.taskFinished();
                                }

                                @Override
                                public void onFailure(Throwable error, JSONObject response) {
                                    request.callback.onFailure(error, response);
                                    UploadQueue.this.taskFinished();
                                }
                            }));
        }
    }

    /**
     * Events that dispatcher fans out to every listener. onPublished and onPublishFailed end a
     * batch, while onProgress, onUploaded and onError report on single uploads.
     */
    public static interface PublishListener {

        /**
         * 上传进度
         * 
         * @param progress
         * @param totalSize
         * @param dynamicId
         */
        public void onProgress(Long progress, Long totalSize, Long dynamicId);

        /**
         * 上传完成
         * 
         * @param response
         */
        public void onUploaded(JSONObject response);

        /**
         * 上传出错
         * 
         * @param error
         * @param response
         */
        public void onError(Throwable error, JSONObject response);

        /**
         * 动态已发表到服务器
         * 
         * @param dynamicId
         */
        void onPublished(Long dynamicId);

        /**
         * Receives a null id when the worker loop catches an exception.
         */
        public void onPublishFailed(Long dynamicId);

    }

    /**
     * uploadTasks holds only the local files that still need uploading and stays null for video
     * batches. totalSize is the byte sum of those files and is the denominator for progress.
     */
    public class PublishBatch {

        FeedInfo dynamic;

        ArrayList<DownloadRequest> uploadTasks;

        /**
         * Row id returned by dynamicDao. Batches are matched and removed by this id.
         */
        Long dynamicId;

        public long totalSize;
    }

    /**
     * The batch at index 0 is the one the worker is working on. It stays there until dispatcher
     * removes it, which lets the next batch reach the head.
     */
    public ArrayList<PublishBatch> batches = new ArrayList();

    DynamicPublishDao dynamicDao;

    /**
     * Latest uploaded bytes for each file of the current photo batch, indexed by position in
     * uploadTasks. Only nine slots exist, so a tenth local file's index throws in the worker, and
     * its catch reports a failure with a null id.
     */
    int fileProgress[] = new int[9];

    /**
     * Latest totalSize reported for each file slot.
     */
    int fileTotals[] = new int[9];

    /**
     * Set when the worker starts a batch. publishNext uses it to clear publishing once 180000 ms
     * (three minutes) have passed.
     */
    volatile long lastPublishTime = 0;
    
    /**
     * Condition of the worker loop. release clears it.
     */
    volatile boolean running = true;

    private Context context;

    /**
     * Contexts pushed by callers. currentContext returns the top one.
     */
    public Stack<Context> contexts;

    /**
     * Reset by the worker before each photo batch. With three files finishing success, failure,
     * success, successCount ends at 2 and resultCount at 3, so the batch is reported failed.
     */
    int successCount = 0;

    int resultCount = 0;

    /**
     * Set true only by the worker when it takes a batch, and cleared by dispatcher on publish or
     * failure. While it is set, publishNext does not signal.
     */
    volatile boolean publishing = false;

    /**
     * Monitor shared by signal and awaitSignal, which hand control from the upload and request
     * callbacks back to the worker.
     */
    Object lock = new Object();

    /**
     * Set by signal() and cleared by awaitSignal; guarded by lock.
     */
    boolean signalled = false;

    static DynamicPublishManager instance;

    /**
     * Created lazily by enqueueBatch, so it is null until the first batch is queued. It is
     * therefore non-null whenever a batch exists, which removeBatch relies on.
     */
    HashMap<Long, Boolean> publishingIds;

    /**
     * Returns false when the map is missing or the id is unknown, and otherwise returns the stored
     * flag.
     */
    public synchronized boolean isPublishing(Long dynamicId) {
        if (publishingIds == null) {
            return false;
        }
        Boolean publishing = publishingIds.get(dynamicId);
        if (publishing == null) {
            return false;
        }
        return publishing;
    }

    /**
     * Asks the server about pending tasks that have status 3 and a positive timestamp. It sends no
     * request and calls no callback when no task qualifies. On success, tasks are updated from the
     * returned state map, those now at state 0, 1 or 2 are deleted locally, and the rest go to the
     * callback.
     */
    public void checkPublishStatus(final FilterCallback callback) {
        StringBuilder builder = new StringBuilder();
        final List<DynamicPublishTask> tasks = getInstance().getPublishTasks();

        for (int i = 0; i < tasks.size(); ++i) {
            DynamicPublishTask task = tasks.get(i);
            if (task.status == 3 && task.dynamic.timestamp > 0) {
                builder.append(task.dynamic.timestamp).append(",");
            }
        }
        
        if (builder.length() == 0) {
            return;
        }

        // Drops the trailing comma: timestamps 10 and 20 build "10,20," and "10,20" is sent.
        String ids = builder.substring(0, builder.length() - 1);

        TaskRegistry.getInstance().submit(
                new RoomDetailRequest(ids, new ResultCallback<NewsStateParser>() {

                    @Override
                    public void onResult(NewsStateParser result) {
                        if (result.isSuccess()) {
                            HashMap<Long, Integer> stateMap = result.getStateMap();
                            // Walking backward keeps the indices still to be visited valid after
                            // tasks.remove.
                            for (int i = tasks.size() - 1; i >= 0; --i) {
                                DynamicPublishTask task = tasks.get(i);
                                try {
                                    // Every task in the list takes its status from the map, not
                                    // just the ones that were sent. When a timestamp is missing
                                    // from the map, unboxing the null throws, the empty catch
                                    // skips that task, and it stays in the list with its old
                                    // status.
                                    task.status = stateMap.get(task.dynamic.timestamp);
                                    if ( task.status == 1 ||
                                            task.status == 2 ||
                                            task.status == 0 ) {
                                        // Removes the batch, the publishing flag and the stored
                                        // row.
                                        getInstance().removeDynamic(task.dynamicId);
                                        tasks.remove(task);
                                    }
                                } catch (Exception e) {}
                            }
                            if (callback != null) {
                                callback.onFiltered(tasks);
                            }
                        }
                    }

                }));
    }

    public List<DynamicPublishTask> getPublishTasks() {
        // Returns the pending rows for the profile id from CommonSettings.
        return dynamicDao.queryPendingItems(CommonSettings.getInstance().getProfileC());
    }

    public List<PublishMedia> getPublishFiles(Long dynamicId) {
        return dynamicDao.queryPicsByDynamicId(dynamicId);
    }

    /**
     * Scans from the tail, removes the first batch whose id is equal by equals, clears its flag,
     * and returns the DAO's delete result.
     */
    public synchronized boolean removeDynamic(Long dynamicId) {
        if (batches != null) {
            for (int i = batches.size() - 1; i >= 0; --i) {
                if (dynamicId == null ? batches.get(i).dynamicId == null
                        : dynamicId.equals(batches.get(i).dynamicId)) {
                    batches.remove(i);
                    break;
                }
            }
        }
        if (publishingIds != null) {
            publishingIds.remove(dynamicId);
        }
        return dynamicDao.deleteDynamic(dynamicId);
    }

    public boolean removeNews(Long newsId) {
        // Only rows of the current profile are affected.
        long userId = CommonSettings.getInstance().getProfileC();
        return dynamicDao.removeByNewsId(userId, newsId);
    }

    public static void init(Context context) {
        // Only the first call creates the instance. Later calls with another Context are ignored.
        if (instance == null) {
            instance = new DynamicPublishManager(context);
        }
    }

    public static DynamicPublishManager getInstance() {
        // Falls back to the application Context. After release has cleared instance, this call
        // builds a new manager with a new worker thread.
        if (instance == null) {
            init(KKCommonApplication.getInstance());
        }
        return instance;
    }

    /**
     * 重新上传一个动态
     * 
     * @param task
     * @return
     */
    public DynamicPublishManager addTask(DynamicPublishTask task) {
        // 1: 图片动态, 3: 视频动态
        if (task.dynamic.type == 1) {
            // Retry of a photo dynamic: rebuilds the batch from its stored media. A photo dynamic
            // whose id is already queued is not queued twice, and publishNext is skipped.
            if (isPublishing(task.dynamicId)) {
                return this;
            }
            // Returns the media rows stored by addPhotoDynamic. Remote entries become imageItems
            // in createBatch rather than uploads.
            List<PublishMedia> publishMedia = dynamicDao.queryPicsByDynamicId(task.dynamicId);
            createBatch(task.dynamic, publishMedia, task.dynamicId);
        } else if ( task.dynamic.type == 3 ) {
            // A video batch has no uploadTasks. uploadVideo reads the file from the dynamic's
            // detail.
            PublishBatch batch = new PublishBatch();
            batch.dynamic = task.dynamic;
            batch.dynamicId = task.dynamicId;
            // A video id that is already queued, matched by equals, returns without queuing and
            // without calling publishNext.
            synchronized (this) {
                for ( PublishBatch _batch : batches ) {
                    if ( _batch.dynamicId == null ? task.dynamicId == null
                            : _batch.dynamicId.equals(task.dynamicId) ) {
                        return this;
                    }
                }
            }
            enqueueBatch(batch);
            DebugLog.debug("hsw", "add a dynamic id="+batch.dynamicId);
        }
        // Reached by new photo and video batches. A dynamic whose type is neither 1 nor 3 queues
        // nothing but still reaches this call.
        publishNext();
        return this;
    }

    /**
     * Appends to the tail. It is synchronized on this object together with removeDynamic and
     * removeBatch.
     */
    private synchronized void enqueueBatch(PublishBatch batch) {
        batches.add(batch);
        if (publishingIds == null) {
            publishingIds = new HashMap<Long, Boolean>();
        }
        publishingIds.put(batch.dynamicId, true);
    }

    /**
     * Forces type 3 and stores a row with no media to get an id. It does not signal the worker, so
     * a waiting worker only starts this batch after a later signal, such as one from publishNext.
     */
    public DynamicPublishManager addDynamic(FeedInfo dynamic) {
        dynamic.type = 3;
        PublishBatch batch = new PublishBatch();
        batch.dynamic = dynamic;
        DynamicPublishTask task = new DynamicPublishTask();
        task.dynamic = dynamic;
        task.createTime = System.currentTimeMillis();
        Long dynamicId = dynamicDao.insertPublish(task, null);
        batch.dynamicId = dynamicId;
        enqueueBatch(batch);
        return this;
    }

    /**
     * If detail.enabled is false, uploads the file named by detail.name before publishing.
     * Otherwise the post goes straight to publishToServer.
     */
    private void uploadVideo(final PublishBatch batch) {
        final FeedInfo dynamic = batch.dynamic;

        if (!dynamic.detail.enabled) {
            // 视频图片没有上传需要上传视频
            UploadCallback callback = new UploadCallback() {

                @Override
                public void onProgress(int progress, int totalSize, JSONObject response) {
                    if (dispatcher != null) {
                        dispatcher.onProgress((long) progress, (long) totalSize, batch.dynamicId);
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        DebugLog.debug("hsw", "uploadfile videojson=" + response);
                        DebugLog.debug("hsw", "upload success videojson=" + response);
                        // The cover key replaces the extension of the returned key: "abc.mp4"
                        // gives "abc" and then "abc.jpg". A key without a dot makes indexOf return
                        // -1, so substring throws and the catch turns it into onFailure.
                        String url = response.optString("key");
                        String keyVideo = url.substring(0, url.indexOf("."));
                        String picurl = keyVideo + ".jpg";
                        // Stores the uploaded key against detail.lastLogin before detail.name is
                        // overwritten with it.
                        dynamicDao.updatePicUrl(dynamic.detail.lastLogin, url);
                        if (dynamic.detail == null) {
                            dynamic.detail = new AccountInfo();
                        }
                        dynamic.detail.name = url;
                        dynamic.detail.remark = picurl;
                        // buffer collects md5 values, as it does in the photo path.
                        dynamic.buffer.append(response.optString("md5"));
                        // This call returns before its request completes. The worker is later
                        // released by the signal in its callback, not by this method.
                        publishToServer(currentContext(), batch);
                        if (dispatcher != null) {
                            dispatcher.onUploaded(response);
                        }
                    } catch (Exception e) {
                        // Any exception here ends the batch through onFailure with a null error.
                        onFailure(null, response);
                    }

                }

                @Override
                public void onFailure(Throwable error, JSONObject response) {
                    // Listeners get onError, then onPublishFailed sets the row status to 5 and
                    // removes the batch. Only then does signal release the worker.
                    if (dispatcher != null) {
                        dispatcher.onError(null, response);
                        dispatcher.onPublishFailed(batch.dynamicId);
                    }
                    signal();
                }
            };
            UploadTask uploadTask = new UploadTask(currentContext(), 4097,
                    dynamic.detail.name, callback);
            UploadManager2.getInstance().upload(uploadTask);
        } else {
            publishToServer(currentContext(), batch);
        }
    }

    /**
     * Removes whatever batch is at the head. This path is taken when a failure is reported with a
     * null id. The exception from an empty list is swallowed.
     */
    private void removeHead() {
        try {
            PublishBatch b = batches.get(0);
            removeBatch(b.dynamicId);
        } catch (Exception e) {}
    }
    
    /**
     * Compares ids with ==, which for Long means the same object. Dispatcher calls pass the
     * batch's own dynamicId object, and that object matches.
     */
    private synchronized void removeBatch(Long dynamicId) {
        if (dynamicId!= null) {
            for (int i=0;i<batches.size();i++) {
                if (batches.get(i).dynamicId == dynamicId) {
                    batches.remove(batches.get(i));
                    publishingIds.remove(dynamicId);
                    return;
                }
            }
        } else {
            removeHead();
        }
    }

    /**
     * 添加带图片的动态
     * 
     * @param dynamic
     * @param files
     * @return
     */
    public DynamicPublishManager addPhotoDynamic(FeedInfo dynamic, List<File> files) {
        dynamic.type = 1;
        // Covers a batches field that has been set to null.
        if (batches == null) {
            batches = new ArrayList<PublishBatch>();
        }
        // 创建一个动态时先获得id,便于等会创建批次时使用
        List<PublishMedia> publishMedia = new ArrayList<PublishMedia>();
        // Stores each file's absolute path and size so that addTask can rebuild the batch on a
        // retry.
        for (int i = 0; i < files.size(); i++) {
            PublishMedia pm = new PublishMedia();
            pm.path = files.get(i).getAbsolutePath();
            pm.fileSize = CommonUtil.getFileSize(pm.path);
            publishMedia.add(pm);
        }

        DynamicPublishTask task = new DynamicPublishTask();
        task.dynamic = dynamic;
        task.createTime = System.currentTimeMillis();
        // The row and its media are stored before the batch is queued. As with addDynamic, the
        // worker is not signalled.
        Long dynamicId = dynamicDao.insertPublish(task, publishMedia);
        createBatch(dynamic, publishMedia, dynamicId);

        return this;
    }

    private void createBatch(FeedInfo dynamic, List<PublishMedia> files, Long dynamicId) {
        PublishBatch batch = new PublishBatch();
        batch.dynamicId = dynamicId;
        batch.dynamic = dynamic;
        ArrayList<DownloadRequest> uploadTasks = new ArrayList<DownloadRequest>();
        long totalSize = 0;
        for (int i = 0; i < files.size(); i++) {
            PublishMedia media = files.get(i);
            // Remote media are already uploaded. Their URLs go straight into imageItems and count
            // toward neither the uploads nor totalSize.
            if ( media.isRemote ) {
                if (batch.dynamic.imageItems == null) {
                    batch.dynamic.imageItems = new ArrayList<LinkInfo>();
                }
                LinkInfo linkInfo = new LinkInfo();
                linkInfo.url = media.url;
                batch.dynamic.imageItems.add(linkInfo);
            } else {
                DownloadRequest uploadRequest = new DownloadRequest(media.path, 3);
                uploadRequest.setContext(context);
                // When no size was stored, the size is read from disk.
                if (files.get(i).fileSize == null) {
                    totalSize += CommonUtil.getFileSize(files.get(i).path);
                } else {
                    totalSize += files.get(i).fileSize;
                }
                // The media's duration is stored as the request's total size. The worker passes
                // this same value to updatePicUrl when the upload succeeds.
                uploadRequest.setTotalSize(files.get(i).duration);
                uploadTasks.add(uploadRequest);
            }
        }
        batch.uploadTasks = uploadTasks;
        batch.totalSize = totalSize;
        enqueueBatch(batch);
    }

    public DynamicPublishManager publishNext() {
        if (batches==null || batches.size()==0) {
            DebugLog.info("DynamicPublishManager", "No dynamic to publish");
            return this;
        }
        // Once more than 180000 ms have passed since lastPublishTime, publishing is cleared and
        // the time is reset, so a batch that never finished cannot block signals forever.
        if (System.currentTimeMillis()-lastPublishTime>180000L) {
            publishing = false;
            lastPublishTime = System.currentTimeMillis();
        }
        // 0: 无网络
        if (CommonUtil.getNetworkType(context) == 0) {
            // With no network, the head batch fails through dispatcher, which marks its row and
            // removes it. The worker is not signalled.
            dispatcher.onPublishFailed(batches.get(0).dynamicId);
        } else {
            // While a batch is in flight no signal is sent, so repeated calls cannot end the
            // worker's wait early.
            if (!publishing) {
                signal();
            }
        }
        return this;
    }

    public Context currentContext() {
        if (contexts != null && contexts.size() > 0) {
            return contexts.peek();
        }
        return null;
    }

    public DynamicPublishManager pushContext(Context ctx) {
        // The stack is created on first use.
        if (contexts == null) {
            contexts = new Stack<Context>();
        }
        contexts.add(ctx);
        return this;
    }

    /**
     * Removes the given Context wherever it sits in the stack, not only from the top. Returns null
     * before init.
     */
    public static DynamicPublishManager popContext(Context ctx) {
        if (instance == null) {
            return null;
        }
        if (instance.contexts != null) {
            if (instance.contexts.contains(ctx)) {
                instance.contexts.remove(ctx);
            }
        }
        return instance;
    }

    /**
     * 批量上传图片成功后，调用该方法将消息发往服务器
     * 
     * @param context
     * @param batch
     */
    private void publishToServer(Context context, final PublishBatch batch) {
        // detail.type follows the dynamic type: 1 stays 1, and 3 becomes 2. Other types leave it
        // unchanged.
        if (batch.dynamic.detail == null) {
            batch.dynamic.detail = new AccountInfo();
        }
        if (batch.dynamic.type == 1) {
            batch.dynamic.detail.type = 1;
        } else if (batch.dynamic.type == 3) {
            batch.dynamic.detail.type = 2;
        }
        // A non-empty summary is collapsed to one line, and otherwise the description is trimmed.
        // Either way, description is then replaced with getDescriptionText().
        if (TextUtils.isEmpty(batch.dynamic.summary)) {
            if (!TextUtils.isEmpty(batch.dynamic.description)) {
                batch.dynamic.description = batch.dynamic.description.trim();
            }
        } else {
            batch.dynamic.summary = batch.dynamic.getSingleLineSummary();
        }
        batch.dynamic.description = batch.dynamic.getDescriptionText();
        TaskRegistry.getInstance().submit(
                new ProfileRequest2(context, batch.dynamic,
                        new ResultCallback<AddNewsParser>() {

                            @Override
                            public void onResult(final AddNewsParser result) {
                                DebugLog.debug("hsw", "uploadfile publish " + result.isSuccess()
                                        + "," + result.getCode() + "," + result.newsId);
                                if (result.isSuccess()) {
                                    // markPublished runs while the log message is being built, so
                                    // the row is marked whatever DebugLog does with the message.
                                    DebugLog.debug("hsw", "upload + save to db ="+dynamicDao.markPublished(batch.dynamicId, result.newsId));
                                    // dispatcher removes the batch before signal runs below, so
                                    // the next batch is already at the head when the worker wakes.
                                    dispatcher.onPublished(batch.dynamicId);
                                } else {
                                    dispatcher.onPublishFailed(batch.dynamicId);
                                }
                                // The roomSharePop event is posted on both outcomes, with the
                                // success flag in its parse result.
                                TaskManager.getInstance().deliverEvent("roomSharePop", new BaseRequest() {
                                    @Override
                                    public int getId() {
                                        return -65437;
                                    }
                                    @Override
                                    public BaseParser createResult() {
                                        return createParseResult();
                                    }
                                    @Override
                                    public ParseResult createParseResult() {
                                        ParseResult result2 = new ParseResult();
                                        result2.setFlag(result.isSuccess());
                                        return result2;
                                    }
                                });
                                // Comes last so that the worker resumes only after the listeners
                                // and the event have run.
                                signal();
                            }

                        }));
    }

    public static void destroy() {
        if (instance != null) {
            getInstance().release();
        }
    }

    /**
     * Clears the queue and stops the loop. The signal wakes a waiting worker so that its while
     * (running) check can end the loop. Nulling instance lets getInstance build a new manager
     * afterwards.
     */
    public void release() {
        
        if ( batches != null ) {
            batches.clear();
        }
        running = false;
        dynamicDao.close();
        signal();
        if (contexts!= null) {
            contexts.removeAllElements();
        }
        if ( listeners != null ) {
            listeners.clear();
        }
        context = null;
        contexts = null;
        instance = null;
    }

    public DynamicPublishManager(Context context) {
        this.context = context;
        dynamicDao = new DynamicPublishDao(context);
        // The worker thread processes the head batch and then blocks until that batch signals its
        // end.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    synchronized (lock) {
                        // Discards any signal left over from before this iteration.
                        signalled = false;
                    }
                    if (batches==null || batches.size()==0) {
                        // An early wakeup falls through to get(0) on an empty list; the
                        // exception is caught and reported as a failure with a null id.
                        awaitSignal();
                    }
                    try {
                        // The head is processed but not removed here. dispatcher removes it on
                        // publish or failure.
                        final PublishBatch batch = batches.get(0);
                        if (batch == null) continue;
                        publishing = true;
                        lastPublishTime = System.currentTimeMillis();
                        // Drops signals that arrived before this point, such as one from
                        // publishNext, so that only this batch's completion ends the wait below.
                        synchronized (lock) {
                            signalled = false;
                        }
                        if (batch.dynamic.type == 1) {
                            final int count = batch.uploadTasks.size();
                            successCount = 0;
                            resultCount = 0;
                            // A photo batch whose images are all remote skips uploading and
                            // publishes at once.
                            if (count == 0 && batch.dynamic.imageItems.size() > 0) {
                                publishToServer(currentContext(), batch);
                            } else {
                                UploadQueue queue = new UploadQueue();
                                // index is captured so that each callback writes only its own
                                // progress slot.
                                for (int i = batch.uploadTasks.size() - 1; i >= 0; --i) {
                                    final int index = i;
                                    DownloadRequest task = batch.uploadTasks.get(i);
                                    fileProgress[i] = 0;

                                    task.setCallback(new UploadCallback() {

                                        @Override
                                        public void onProgress(int progress, int totalSize,
                                                JSONObject response) {
                                            // Sums the latest bytes of the first count slots
                                            // against batch.totalSize. Files at 100 and 250 bytes,
                                            // out of a total of 500, report 350/500.
                                            fileTotals[index] = totalSize;
                                            fileProgress[index] = progress;
                                            int total = 0;
                                            for (int j = 0; j < count; ++j) {
                                                total += fileProgress[j];
                                            }
                                            if (dispatcher != null) {
                                                dispatcher.onProgress((long) total,
                                                        batch.totalSize, batch.dynamicId);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            if (dispatcher != null) {
                                                dispatcher.onUploaded(response);
                                            }
                                            // md5 values are joined with commas in completion
                                            // order: "a", then "a,b".
                                            String md5 = response.optString("md5");
                                            if (TextUtils.isEmpty(batch.dynamic.buffer.toString())) {
                                                batch.dynamic.buffer.append(md5);
                                            } else {
                                                batch.dynamic.buffer.append(",").append(md5);
                                            }
                                            LinkInfo linkInfo = new LinkInfo();
                                            linkInfo.url = response.optString("shortUrl");
                                            DebugLog.debug("hsw", "upload success url ="+linkInfo.url);
                                            DebugLog.debug("hsw", "upload success md5 ="+batch.dynamic.buffer.toString());
                                            dynamicDao.updatePicUrl(task.getTotalSize(),
                                                    linkInfo.url);
                                            if (batch.dynamic.imageItems == null) {
                                                batch.dynamic.imageItems = new ArrayList<LinkInfo>();
                                            }
                                            // Inserting at index 0 puts the uploaded URLs in
                                            // reverse completion order, ahead of any remote URLs
                                            // added in createBatch.
                                            batch.dynamic.imageItems.add(0, linkInfo);
                                            ++successCount;
                                            ++resultCount;
                                            DebugLog.debug("hsw", "uploadfile publish successcout"
                                                    + successCount + ",count" + count
                                                    + ",result count=" + resultCount);
                                            // The post is published only when all count uploads
                                            // have succeeded.
                                            if (successCount == count) {
                                                publishToServer(currentContext(), batch);
                                            } else if (resultCount == count) {
                                                // 全部结果已收到，但有失败
                                                if (dispatcher != null) {
                                                    dispatcher.onPublishFailed(batch.dynamicId);
                                                }
                                                signal();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable error, JSONObject response) {
                                            if (dispatcher != null) {
                                                dispatcher.onError(error, response);
                                            }
                                            // A failure counts as a result but not as a success,
                                            // so the publish branch can no longer be reached for
                                            // this batch.
                                            ++resultCount;
                                            DebugLog.debug("hsw", "uploadfile publish success == count "
                                                    + successCount + ",count" + count
                                                    + ",result count=" + resultCount);
                                            // 全部结果已收到，但有失败
                                            if (resultCount == count) {
                                                if (dispatcher != null) {
                                                    dispatcher.onPublishFailed(batch.dynamicId);
                                                }
                                                signal();
                                            }
                                        }
                                    });

                                    // Calling startUpload directly hands each file to
                                    // UploadManager2 inside this loop rather than through
                                    // onHandle.
                                    queue.startUpload(task);
                                }
                                queue.start();
                            }
                        } else if (batch.dynamic.type == 3) {
                            uploadVideo(batch);
                        }
                        // Blocks until a callback signals that the batch was published or failed.
                        awaitSignal();
                    } catch (Exception e) {
                        // Any exception, including the one from an empty list after an early
                        // wakeup, reports a failure with a null id. That removes the head batch
                        // through removeHead.
                        if (dispatcher != null) {
                            dispatcher.onPublishFailed(null);
                        }
                        signal();
                    }
                }
            }
        }).start();
    }

    public void addListener(PublishListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(PublishListener listener) {
        if ( instance == null ) {
            return ;
        }
        try {
            // Exceptions from removal are swallowed.
            instance.listeners.remove(listener);
        } catch ( Exception e ) {
            
        }
    }

    /**
     * A plain ArrayList that is iterated from the upload callbacks and from the worker thread.
     */
    List<PublishListener> listeners = new ArrayList<PublishListener>();

    /**
     * The single fan-out point. Its publish and failure methods also update the queue state before
     * notifying listeners.
     */
    PublishListener dispatcher = new PublishListener() {

        @Override
        public void onProgress(Long progress, Long totalSize, Long dynamicId) {
            for (int i = 0; i < listeners.size(); ++i) {
                listeners.get(i).onProgress(progress, totalSize, dynamicId);
            }
        }

        @Override
        public void onUploaded(JSONObject response) {
            for (int i = 0; i < listeners.size(); ++i) {
                listeners.get(i).onUploaded(response);
            }
        }

        @Override
        public void onError(Throwable error, JSONObject response) {
            for (int i = 0; i < listeners.size(); ++i) {
                listeners.get(i).onError(error, response);
            }
        }

        @Override
        public void onPublished(Long dynamicId) {
            // The batch is removed before publishing is cleared and before the listeners are
            // notified.
            removeBatch(dynamicId);
            publishing = false;
            for (int i = 0; i < listeners.size(); ++i) {
                listeners.get(i).onPublished(dynamicId);
            }
        }

        @Override
        public void onPublishFailed(Long dynamicId) {
            publishing = false;
            if (dynamicId != null) {
                // A null id skips the status update, but removeBatch still removes the head.
                dynamicDao.updateStatus(dynamicId, 5);
            }
            removeBatch(dynamicId);
            for (int i = 0; i < listeners.size(); ++i) {
                if (listeners.get(i) != null) {
                    listeners.get(i).onPublishFailed(dynamicId);
                }
            }

        }
    };

    /**
     * Waits until signalled is set, so a signal sent while the worker is not waiting is kept.
     */
    private void awaitSignal() {
        synchronized (lock) {
            try {
                // The loop guards against spurious wakeups. Clearing signalled consumes the
                // signal, so the next wait blocks.
                while (!signalled) {
                    lock.wait();
                }
                signalled = false;
            } catch (InterruptedException e) {
                // An interrupt ends the wait without consuming the signal.
                e.printStackTrace();
            }
        }
    }

    private void signal() {
        synchronized (lock) {
            // If no thread is waiting, signalled stays set and the next awaitSignal returns at
            // once.
            signalled = true;
            lock.notify();
        }
    }
}
