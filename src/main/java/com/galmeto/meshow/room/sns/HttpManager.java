/*
 * Runs the app's HTTP calls through one singleton. Builder methods wrap their arguments in a
 * ServerTask carrying an operation code and queue it. A pool of HttpWorker threads, one at start
 * and at most four, takes each waiting task, marks it as sending and calls the handler for its
 * code. A handler builds a URL from the task's generic fields, opens a GET through openStream,
 * parses the body and dispatches an AppMessage named by the operation, with the parse result code.
 * Handlers re-check the task state after connecting, so cancelTask can stop delivery. queueLock
 * guards the queue and the pool, and lock guards the login flag.
 */
package com.galmeto.meshow.room.sns;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.parser.VersionCheckParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.service.ServiceRegistry;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.httpparser.ActivityDetailParser;
import com.galmeto.meshow.room.sns.httpparser.LoginParser;
import com.galmeto.meshow.room.sns.httpparser.RegisterParser;
import com.galmeto.meshow.room.sns.im.ImManager;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Process;
import android.util.SparseArray;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.ChatKeys;
import com.galmeto.kkcommon.cache.ConfigMap;
import com.galmeto.kkcommon.net.http.parser.TaskListParser;
import com.galmeto.kkcommon.parser.BoundAccountParser;
import com.galmeto.kkcommon.parser.MoneyParser;
import com.galmeto.kkcommon.parser.PaySignParser;
import com.galmeto.kkcommon.parser.UserPackageInfoParser;
import com.galmeto.kkcommon.parser.WxPayParser;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.struct.Photo;
import com.galmeto.kkcommon.struct.ThirdPartyUser;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.meshow.room.mode.ChatMessageManager;
import com.galmeto.meshow.room.sns.httpparser.AreaListParser;
import com.galmeto.meshow.room.sns.httpparser.CataListParser;
import com.galmeto.meshow.room.sns.httpparser.ChatListParser;
import com.galmeto.meshow.room.sns.httpparser.DynamicNewsParser;
import com.galmeto.meshow.room.sns.httpparser.FacePackParser;
import com.galmeto.meshow.room.sns.httpparser.FamilyInfoParser;
import com.galmeto.meshow.room.sns.httpparser.FamilyListParser;
import com.galmeto.meshow.room.sns.httpparser.GameListMd5Parser;
import com.galmeto.meshow.room.sns.httpparser.GameListParser2;
import com.galmeto.meshow.room.sns.httpparser.GameListParser;
import com.galmeto.meshow.room.sns.httpparser.GiftParser;
import com.galmeto.meshow.room.sns.httpparser.GuardInfoParser;
import com.galmeto.meshow.room.sns.httpparser.GuardListParser;
import com.galmeto.meshow.room.sns.httpparser.IdTicketParser;
import com.galmeto.meshow.room.sns.httpparser.KasOrderParser;
import com.galmeto.meshow.room.sns.httpparser.MyPropsParser;
import com.galmeto.meshow.room.sns.httpparser.LoginParser2;
import com.galmeto.meshow.room.sns.httpparser.LoginResultHolder;
import com.galmeto.meshow.room.sns.httpparser.LuckIdParser;
import com.galmeto.meshow.room.sns.httpparser.MaxAmountParser;
import com.galmeto.meshow.room.sns.httpparser.MessageListParser;
import com.galmeto.meshow.room.sns.httpparser.MsgCountParser;
import com.galmeto.meshow.room.sns.httpparser.NewRoomParser;
import com.galmeto.meshow.room.sns.httpparser.NewsDetailParser;
import com.galmeto.meshow.room.sns.httpparser.NewsListParser;
import com.galmeto.meshow.room.sns.httpparser.NewsRemindParser;
import com.galmeto.meshow.room.sns.httpparser.NowPriceParser;
import com.galmeto.meshow.room.sns.httpparser.OpenPlatformRegisterParser;
import com.galmeto.meshow.room.sns.httpparser.OrderCallbackParser;
import com.galmeto.meshow.room.sns.httpparser.PlateListParser;
import com.galmeto.meshow.room.sns.httpparser.PostersParser;
import com.galmeto.meshow.room.sns.httpparser.RankListParser;
import com.galmeto.meshow.room.sns.httpparser.RawJsonParser;
import com.galmeto.meshow.room.sns.httpparser.RecommendLoginParser;
import com.galmeto.meshow.room.sns.httpparser.RoomListParser2;
import com.galmeto.meshow.room.sns.httpparser.UserReportListParser;
import com.galmeto.meshow.room.sns.httpparser.RoomStarParser;
import com.galmeto.meshow.room.sns.httpparser.SearchHotWordParser;
import com.galmeto.meshow.room.sns.httpparser.StatusMoneyParser;
import com.galmeto.meshow.room.sns.httpparser.TagListParser;
import com.galmeto.meshow.room.sns.httpparser.UnionPayOrderParser;
import com.galmeto.meshow.room.sns.httpparser.UserCarsParser;
import com.galmeto.meshow.room.sns.httpparser.UserFamilyParser;
import com.galmeto.meshow.room.sns.httpparser.UserInfoParser2;
import com.galmeto.meshow.room.sns.httpparser.UserInfoParser;
import com.galmeto.meshow.room.sns.httpparser.UserReportListParser;
import com.galmeto.meshow.room.sns.httpparser.VersionParser;
import com.galmeto.meshow.room.sns.httpparser.WeChatLoginParser;
import com.galmeto.meshow.room.sns.httpparser.WeChatUserInfoParser;
import com.galmeto.meshow.room.sns.httpparser.WhetherRechargeParser;
import com.galmeto.meshow.room.struct.FacePack;
import com.galmeto.meshow.room.struct.PictureSize;
import com.galmeto.meshow.room.struct.PropItem;
import com.galmeto.meshow.room.struct.RoomContributorInfo;
import com.galmeto.meshow.room.struct.StreamInfo;
import com.galmeto.meshow.struct.LiveRoomInfo;
import com.galmeto.meshow.userreport.ReportRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import org.json.JSONObject;

// The HTTP request manager: holds the singleton, starts its worker threads, keeps the
// queue of pending server tasks, and dispatches each task to the code that calls the server.
public class HttpManager implements ResultCallback {
    private final String TAG = "HttpManager";

    /**
     * Guards only loggedIn. The login handlers set it and requestUnreadNotify reads and clears it,
     * and these run on different worker threads.
     */
    final Object lock = new Object();

    /**
     * Set by the first getInstance call and cleared by release. A later getInstance therefore
     * builds a fresh manager with new workers and a new TaskManager registration.
     */
    private static HttpManager instance = null;
    /**
     * Holds every queued task, including ones a worker is still running. A task stays here in
     * OPERATION_SEND state until its handler returns and the worker removes it. takeTask skips
     * anything that is not in OPERATION_DEFAULT.
     */
    private Queue<ServerTask> requestQueue = null;
    /**
     * The worker threads now in the pool. It grows in enqueueTask and shrinks when a worker
     * retires itself after a task, both under queueLock.
     */
    private List<HttpWorker> workerThreads = null;
    /**
     * Monitor for the queue and the pool. Workers wait on it in takeTask, and enqueueTask wakes
     * them with notifyAll.
     */
    private Object queueLock = new Object();
    /**
     * Key TaskManager returned when this manager registered as a ResultCallback. release hands it
     * back to unregister and then nulls it, so a second release skips that step.
     */
    private String sessionKey;

    // Set by a successful login; suppresses the next unread-notify request once
    private Boolean loggedIn = false;

    private final int flags = 4;
    private String label;
    private int limit;
    private String note;
    private String baseUrl;
	private String userAgent;
	private int timeoutMs;
	private String token;

    /**
     * Private, so getInstance is the only way in. The first worker starts before the registration
     * below and just waits in takeTask until a task is queued.
     */
    private HttpManager() {
        super();
        requestQueue = new LinkedBlockingQueue<ServerTask>();
        workerThreads = new ArrayList<HttpWorker>();
        startWorker();

        // From here on TaskManager can call onResult on this manager, which is how a pushed login
        // result reaches handleLoginResult.
        sessionKey = TaskManager.getInstance().registerWithAlias(this, "MeshowHttpManager");

    }

    /**
     * Lazy creation is synchronized, so two threads calling this at once get the same manager, and
     * only one constructor starts a worker and registers with TaskManager.
     */
    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * True when no task waits in the request queue.
     */
    public boolean isQueueEmpty() {
        // Read under queueLock, so the answer agrees with enqueueTask and takeTask. A null queue
        // counts as empty.
        synchronized (queueLock) {
            return requestQueue == null || requestQueue.isEmpty();
        }
    }

    /**
     * Tears the manager down: drops every waiting task, asks each worker to stop and interrupts
     * it, unregisters from TaskManager and forgets the singleton. All of it runs under queueLock,
     * so no enqueueTask can slip in halfway.
     */
    public void release() {
        synchronized (queueLock) {
            if (requestQueue != null) {
                requestQueue.clear();
            }
            if (workerThreads != null) {
                for (HttpWorker t : workerThreads) {
                    // The flag ends the worker loop at its next check. The interrupt wakes a
                    // worker blocked in queueLock.wait, where takeTask then returns null and the
                    // loop sees the flag.
                    t.requestStop(true);
                    t.interrupt();
                }
                workerThreads.clear();
            }

            if (sessionKey != null) {
                TaskManager.getInstance().unregister(sessionKey);
                sessionKey = null;
            }

            // Handlers already running keep their reference to this object. Only later getInstance
            // calls get a new manager.
            instance = null;
        }
    }

    /**
     * Adds the thread to the pool before starting it, so the pool size that enqueueTask compares
     * against already counts it. An OutOfMemoryError from start is caught and printed instead of
     * reaching the caller.
     */
    private void startWorker() {
        HttpWorker worker = new HttpWorker();
        workerThreads.add(worker);
        try {
            worker.start();
        } catch (OutOfMemoryError oe) {
            oe.printStackTrace();
        }
    }

    // find first default operation to take.
    private ServerTask takeTask() {
        // Blocks until the queue holds something, then hands out the first task still in
        // OPERATION_DEFAULT and marks it OPERATION_SEND under the same lock, so two workers never
        // take the same task. Returns null when interrupted. When every queued task is already
        // being sent, it waits once more and returns null, and the worker loop calls again.
        synchronized (queueLock) {
            while (requestQueue.size() == 0) {
                try {
                    queueLock.wait();
                } catch (InterruptedException e) {
                    DebugLog.info("HttpManager", "InterruptedException:" + e.getMessage());
                    return null;
                }
            }

            ServerTask task = null;
            // Tasks in flight stay in the queue, so the scan has to skip them. Example: with queue
            // [A sending, B default], a second worker gets B and A is left to its own worker.
            for (Iterator<ServerTask> it = requestQueue.iterator(); it.hasNext(); ) {
                ServerTask candidate = it.next();
                if (candidate != null && candidate.getState() == ServerTask.OPERATION_DEFAULT) {
                    candidate.setState(ServerTask.OPERATION_SEND);
                    task = candidate;
                    break;
                }
            }

            // Nothing takeable was found. This waits until the next enqueueTask notifies, then
            // returns null so the caller restarts the scan from the top.
            if (task == null) {
                try {
                    queueLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return task;
        }
    }

    /**
     * Adds the task unless an equal one is already queued, and wakes waiting workers. Returns true
     * only when the task was added. Every public builder returns null when this returns false, so
     * callers can tell a rejected duplicate from a queued task.
     */
    private boolean enqueueTask(ServerTask task) {
        boolean result = false;
        synchronized (queueLock) {
            if (!requestQueue.contains(task)) {
                try {
                    // Operations 10001013 and 40000002 only get an extra log line here. 10001013
                    // is the one the worker routes to login.
                    if (task.getOperation() == 10001013
                            || task.getOperation() == 40000002) {
                        DebugLog.info(TAG, "HTTP_LOGIN");
                    }
                    requestQueue.add(task);
                    // Grows the pool by one when tasks outnumber workers, and never past four.
                    // Example: with two workers and a third task queued, 3 > 2 and 2 < 4, so a
                    // third worker starts. At four workers no more are made, however long the
                    // queue gets.
                    if (requestQueue.size() > workerThreads.size() && workerThreads.size() < 4) {
                        startWorker();
                    }

                    // notifyAll rather than notify, since workers may be parked in either of
                    // takeTask's two waits and each must rescan.
                    queueLock.notifyAll();
                    result = true;
                } catch (Exception ex) {
                    DebugLog.error(TAG, ex.getMessage() + "");
                }
            } else {
                DebugLog.info("HttpManager", "mHttpQueue has contains this task->" + task.getOperation());
            }
        }
        return result;
    }

    /**
     * Marks the task OPERATION_QUERY and drops it from the queue. A worker that already took it
     * sees the change before the handler runs, or at the handler's check after openStream, and
     * dispatches no message. A null task is ignored.
     */
    public void cancelTask(ServerTask task) {
        if (task != null) {
            synchronized (queueLock) {
                task.setState(ServerTask.OPERATION_QUERY);
                requestQueue.remove(task);
            }
        }
    }

    /**
     * Drops every queued task, running ones included. Their workers still finish, and each
     * worker's later remove finds nothing. Only logout calls it.
     */
    private void clearQueue() {
        synchronized (queueLock) {
            if (requestQueue != null) {
                if (!requestQueue.isEmpty()) {
                    requestQueue.clear();
                }
            }
        }
    }

    /**
     * Queues operation 10003020, which the worker routes to cancelUserAdmin. The id travels in
     * startId and comes back as the message's arg1, cast to int.
     */
    public ServerTask createTaskWithId(long id) {
        ServerTask st = new ServerTask(10003020);
        st.setStartId(id);
        return enqueueTask(st) ? st : null;
    }

    /**
     * Opens getRoomCheckUrl for the start id and dispatches only the parse result code. The second
     * state check, after openStream, is what lets cancelTask act during the network wait. The
     * handlers below repeat this pattern.
     */
    private void cancelUserAdmin(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            long targetId = task.getStartId();
            String url = SnsUrlBuilder2.getRoomCheckUrl(targetId);
            DebugLog.info(TAG, "cancelUserAdminEx url=" + url);
            StreamConnection conn = openStreamDefault(url, task.getOperation());
            if ((task.getState() == ServerTask.OPERATION_SEND) && conn != null) {
                SimpleParser parser = new SimpleParser();
                // parseStream's return value is the result code every message carries. 0 is the
                // value the handlers in this class treat as success.
                long ret = ResponseParser.parseStream(conn.getStream(), parser);
                // The id goes back as arg1, so listeners can tell which id the reply belongs to.
                MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), ret, (int) targetId, null, null, null));
                parser.reset();
                // The handler owns the connection openStream returned. It disconnects, then closes
                // the stream, and a close failure is only printed.
                if (conn.getConnection() != null) {
                    conn.getConnection().disconnect();
                }
                try {
                    if (conn.getStream() != null) {
                        conn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Second routing table, for operations with no case in the worker loop. It runs only once
     * AppSettings holds a server config; until then the task is put back untouched. After any
     * branch, including the empty default, the task is marked OPERATION_CANCEL and removed. An
     * operation with no case here, such as 10006105, is therefore dropped without a request.
     */
    private void dispatchTask(ServerTask task) {
        if (AppSettings.getInstance().getServerConfig() != null) {
            switch (task.getOperation()) {
                case 409:
                    weiboBindEx(task);
                    break;
                case 413:
                    bindAccountAll(task);
                    break;
                case 415:
                    unBindAccountAll(task);
                    break;
                case 10001005:
                    buyMucEmoPackage(task);
                    break;
                case 10001009:
                    bindThirdAccount(task);
                    break;
                case 10001010:
                    getBindAccountEx(task);
                    break;
                case 10001015:
                    logout(task);
                    break;
                case 10001025:
                    getPayecoInfo(task);
                    break;
                case 10001042:
                    syncAccountInfo(task);
                    break;
                case 10001043:
                    deletePhoto(task);
                    break;
                case 10004002:
                    feedback(task);
                    break;
                case 10005002:
                    updateMyProfile(task);
                    break;
                case 10005010:
                    buyVip(task);
                    break;
                case 10005017:
                    queryOrder(task);
                    break;
                case 10005027:
                    resetPassword(task);
                    break;
                case 10005028:
                // Both codes share getAlipayInfo, which tells them apart only by echoing the
                // operation in its message.
                case 10005062:
                    getAlipayInfo(task);
                    break;
                case 10005030:
                    refreshMoney(task);
                    break;
                case 10005036:
                    unbindThirdAccount(task);
                    task.setState(ServerTask.OPERATION_CANCEL);
                    break;
                case 10005057: {
                    getHornVolumeNum(task);
                    task.setState(ServerTask.OPERATION_CANCEL);
                    requestQueue.remove(task);
                    break;
                }
                case 10005903:
                    getWeChatInfo(task);
                    break;
                case 10006060:
                    setStealth(task);
                    break;
                case 10007001:
                    getReportResult(task);
                    break;
                case 20000007:
                    handleLotteryList(task);
                    break;
                case 20000008:
                    setPassword(task);
                    break;
                case 20000009:
                    getReportList(task);
                    break;
                case 40000012:
                    reportEx(task);
                    break;
                case 40000025:
                    queryUnionPayMoney(task);
                    break;
                default:
                    break;
            }
            task.setState(ServerTask.OPERATION_CANCEL);
            requestQueue.remove(task);
        } else {
            // not ready yet: put the task back so it is taken again
            requestQueue.remove(task);
            // Resetting to OPERATION_DEFAULT is what lets takeTask pick the task again, since it
            // skips tasks in OPERATION_SEND. The task goes to the tail, so the others are tried
            // first.
            task.setState(ServerTask.OPERATION_DEFAULT);
            requestQueue.add(task);
        }
    }

    /**
     * Operation 55000001. code and status go into the URL. The message carries the room total as
     * arg1 and the parsed room list as its object.
     */
    private void getUserRelationRooms(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = SnsUrlBuilder2.getActorRoomListUrl(task.getCode(), task.getStatus());
            DebugLog.info(TAG, "getUserRelationRooms url=" + url);
            StreamConnection conn = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
                RoomListParser parser = new RoomListParser();
                long ret = ResponseParser.parseStream(conn.getStream(), parser);
                MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), ret, parser.getRoomTotal(), null, null, parser.getRoomList()));
                if (conn.getConnection() != null) {
                    conn.getConnection().disconnect();
                }
                try {
                    if (conn.getStream() != null) {
                        conn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Operation 10006018. Builds getFamilyUserUrl from startId and code, and hands out the parsed
     * activityDetail before parser.release().
     */
    private void getRoomActivityInfo(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = SnsUrlBuilder2.getFamilyUserUrl(task.getStartId(), task.getCode());
            DebugLog.info(TAG, "getRoomActivityInfo url=" + url);
            StreamConnection conn = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
                ActivityDetailParser parser = new ActivityDetailParser();
                long ret = ResponseParser.parseStream(conn.getStream(), parser);
                MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), ret, 0, null, null, parser.activityDetail));
                parser.release();
                if (conn.getConnection() != null) {
                    conn.getConnection().disconnect();
                }
                try {
                    if (conn.getStream() != null) {
                        conn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Operation 10007002, queued by buildSearchRequest. code, tag and status feed
     * getVersionCheckUrl. The parser object itself goes out as the message, with arg1 -1.
     */
    private void checkVersion(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = SnsUrlBuilder2.getVersionCheckUrl(task.getCode(), task.getTag(), task.getStatus());
            DebugLog.info(TAG, "check version url=" + url);
            StreamConnection conn = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
                VersionCheckParser parser = new VersionCheckParser();
                long ret = ResponseParser.parseStream(conn.getStream(), parser);
                DebugLog.info(TAG, "dispatch message version check...");
                // The stored latest-version URL, code and result change only when the reply has a
                // non-empty URL. A reply without one keeps what was stored.
                if (!TextUtils.isEmpty(parser.getLatestVersionUrl())) {
                    AppSettings.getInstance().setLatestVersionUrl(parser.getLatestVersionUrl());
                    AppSettings.getInstance().setLatestVersionCode(parser.getLatestVersionCode());
                    AppSettings.getInstance().setVersionCheckResult(parser.getCheckResult());
                }
                MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), ret, -1, null, null, parser));
                if (conn.getConnection() != null) {
                    conn.getConnection().disconnect();
                }
                try {
                    if (conn.getStream() != null) {
                        conn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Operation 10005035, queued by buildRoomRequest with the client id in tag. No message is
     * dispatched either way.
     */
    private void sendClient(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = SnsUrlBuilder2.getGtClientBindUrl(task.getTag());
            DebugLog.info(TAG, "send client url==" + url);
            StreamConnection conn = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
                SimpleParser parser = new SimpleParser();
                long ret = ResponseParser.parseStream(conn.getStream(), parser);
                parser.reset();
                // On result 0 it records that the id was sent, as "<clientId>_<userId>". Example:
                // client id abc and user 1234 store "abc_1234".
                if (ret == 0L) {
                    AppSettings.getInstance().setClientIdSent(true);
                    AppSettings.getInstance().setSendClientIdData(task.getTag() + "_" + AppSettings.getInstance().getUserId());
                }
                if (conn.getConnection() != null) {
                    conn.getConnection().disconnect();
                }
                try {
                    if (conn.getStream() != null) {
                        conn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Operation 10001002, queued by buildAddFriendRequest. tag is sent as the account, extra as
     * the password and startId as the third URL argument.
     */
    private void register(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String account = task.getTag();
            String password = task.getExtra();
            DebugLog.info(TAG, "registerEx=>" + account);
            String url = SnsUrlBuilder2.getReferralLoginUrl(account, password, task.getStartId());
            DebugLog.info(TAG, "register account=" + account);
            StreamConnection conn = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
                RegisterParser parser = new RegisterParser(account, password);
                long ret = ResponseParser.parseStream(conn.getStream(), parser);
                // On success it stores the account, turns on the new-reward hint and calls
                // sendHeartbeat. That queues operation 20000006, which the worker routes to
                // getMucEmoList.
                if (ret == 0L) {
                    AppSettings.getInstance().setNewRewardTaskFirstHint(true);
                    AppSettings.getInstance().setAccount(account);
                    sendHeartbeat();
                }
                // watch out for object release.
                ArrayList result = new ArrayList<>(parser.getRooms());
                // Listeners get a separate ArrayList, so it stays intact whatever parser.release()
                // later does to the parser's own list. canInvite goes as arg1, and the account and
                // password as the two strings.
                MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), ret, parser.canInvite, account,
                        password, result));

                // loginFlag adds message 2011 with no payload, as the other login handlers do with
                // their own parser flags.
                if (parser.loginFlag) {
                    MessageCenter.getInstance().dispatch(new AppMessage(2011, 0l, 0,
                            null, null, null));
                }
                parser.release();

                // Called whatever ret was. It queues 50006102 only when a token exists and
                // loggedIn is not set.
                requestUnreadNotify(false);

                if (conn.getConnection() != null) {
                    conn.getConnection().disconnect();
                }
                try {
                    if (conn.getStream() != null) {
                        conn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs a login and, on success (ret 0), stores the user, token and credentials, then queues
     * the follow-up check, logout and unread-notify requests. ImManager gets the first chance to
     * handle the result. Only when it declines are listeners notified and the parser released;
     * the connection is closed either way.
     */
    private void login(ServerTask task) {

        if (task.getState() == ServerTask.OPERATION_SEND) {
            String account = task.getTag();
            String password = task.getExtra();
            String openId = task.getMessage();
            // The payload is cast to String, so it must be a String or null. buildChatRequest puts
            // its uuid there.
            String isbind = task.getPayload() == null ? null : (String) task.getPayload();
            int loginType = task.getStatus();
            // Code 0 means auto. auto goes into the login URL and later chooses between the
            // encoded credential and the bare account.
            boolean auto = task.getCode() == 0 ? true : false;

            DebugLog.info(TAG, "loginEx=>" + account + ",type=" + loginType);
            // Type 20 needs an openId. Without one it clears the saved login account, reports -1
            // with the type as arg1, and returns before any request is made.
            if (20 == loginType && TextUtils.isEmpty(openId)) {
                AppSettings.getInstance().setLoginAccount(null, -1);
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), -1l, loginType, account, password, null));
                return;
            }

            String url = SnsUrlBuilder2.getLoginUrl(openId, account, password, loginType, auto, isbind);

            // Counted before the request, so failed and cancelled attempts are included too.
            StatRemark.insertRemarkArgs("1000", "100001", new String[]{"loginType", String.valueOf(loginType)});

            DebugLog.info(TAG, "===051818 loginEx type=" + loginType);
            StreamConnection conn = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
                LoginParser parser = new LoginParser();
                // parseTagCode reads only the result code. The JSON body is parsed into the
                // LoginParser later, and only for codes 0 and 402101. For other codes the parser
                // fields keep whatever the constructor gave them.
                long ret = ResponseParser.parseTagCode(conn.getStream());
                if (ret == 0L) {
                    // Except for type 40, a success first calls CommonSettings.logout() when
                    // isLoginRequired is false. This happens before any data of the new user is
                    // stored.
                    if (loginType != 40) {
                        if (!CommonSettings.getInstance().isLoginRequired()) {
                            CommonSettings.getInstance().logout();
                        }
                    }

                    ResponseParser.parseLastJson(parser);

                    // Set before the requestUnreadNotify call below, which reads it. That call
                    // then clears the flag and returns null, so this login queues no unread-notify
                    // task of its own. If the token is empty or isHasShowBackPlay is true, that
                    // call never looks at the flag, and the flag stays set for the next caller.
                    synchronized (lock) {
                        loggedIn = true;
                    }

                    PhotoAlbum roomInfo = parser.loginResult.userInfo;
                    // The account and openId are passed as the last identifying arguments. The
                    // credential argument is null here, unlike loginViaPass.
                    ServiceRegistry.getInstance().getDataService().reportEvent(loginType, roomInfo.getUserId(),
                            roomInfo.getNickName(), CommonSettings.getInstance().getPhoneNum(), roomInfo.getSex(), null, account, openId, roomInfo.getPortraitUrl());
                    // Compared before setUserProfile below stores the new profile. A login as a
                    // different user therefore clears the unchanged flag.
                    if (parser.loginResult.userInfo.getUserId() != AppSettings.getInstance().getUserId()) {
                        AppSettings.getInstance().setUserUnchanged(false);
                    }
                    // Queues sendClient with the stored client id when the reply has none or a
                    // different one. buildRoomRequest itself returns null when the stored user id
                    // is 0 or the stored client id is empty.
                    if (TextUtils.isEmpty(parser.gtClientId)
                            || !TextUtils.equals(AppSettings.getInstance().getClientId(), parser.gtClientId)) {
                        buildRoomRequest(AppSettings.getInstance().getClientId());
                    }
                    AppSettings.getInstance().setUserProfile(parser.loginResult.userInfo);
                    AppSettings.getInstance().setToken(parser.token);
                    AppSettings.getInstance().setLoginType(loginType);

                    sendHeartbeat();

                    // Only types -4, -3 and -2 store a credential: with auto the encoded account
                    // and password, otherwise the bare account. Types 1, 2, 23 and 40 store the
                    // account and type. Type 20 also stores the openId. Any other type stores
                    // nothing and logs an error.
                    switch (loginType) {
                        case -4:
                        case -3:
                        case -2:
                            String pwCredential = auto ? CommonUtil.encodeCredentials(account, password) : account;
                            AppSettings.getInstance().setLoginCredential(pwCredential);
                            AppSettings.getInstance().setAccount(account);
                            break;
                        case 1:
                        case 2:
                        case 23:
                        case 40:
                            AppSettings.getInstance().setLoginAccount(account, loginType);
                            break;
                        case 20:
                            AppSettings.getInstance().setLoginAccount(account, loginType);
                            AppSettings.getInstance().setOpenId(openId);
                            break;
                        default:
                            DebugLog.error(TAG, "on error...lost login type");
                            break;
                    }
                    // Follow-ups. buildCheckRequest queues 10006105, which has no handler case and
                    // is dropped by dispatchTask. buildLogoutRequest queues 10002046, which the
                    // worker routes to getDynAndMatchCount.
                    getInstance().buildCheckRequest();

                    requestUnreadNotify(false);

                    buildLogoutRequest();

                    // The second argument is true only when the task's startId is 1, which
                    // buildChatRequest always sets.
                    StatRemark.reportUserLogin(AppSettings.getInstance().getUserId(), task.getStartId() == 1);

                    AppSettings.getInstance().setNewRewardTaskFirstHint(false);
                }
                // As in loginViaPass: an abnormal login (402101) carries what the safe login needs.
                AbnormalLoginParam alParam = null;
                if (ret == 402101L) {
                    ResponseParser.parseLastJson(parser);
                    // Code 402101 also parses the body, for the user id and phone number. The
                    // filled parameters become the message object, and verifyAbnormalLogin takes
                    // this same type to run loginViaVerify.
                    alParam = new AbnormalLoginParam();
                    alParam.account = account;
                    alParam.password = password;
                    alParam.loginType = loginType;
                    alParam.auto = auto;
                    alParam.userId = parser.userId;
                    alParam.phoneNum = parser.phoneNum;
                }
                DebugLog.info(TAG, "====loginEx MessageDump");
                // When ImManager handles the result, no message or event is dispatched, and the
                // parser is not released here; the connection is still closed.
                if (!ImManager.getInstance().getLoginAction().apply((ret == 0L))) {

                    MessageCenter.getInstance().dispatch(
                            new AppMessage(task.getOperation(), ret, loginType, account, password, alParam));

                    if (ret == 0L) {
                        // -65501 follows success and -65420 follows failure. Both events carry
                        // nothing but their id.
                        TaskManager.getInstance().dispatchEvent(new BaseRequest() {
                            @Override
                            public int getId() {
                                return -65501;
                            }
                        });
                        // As after the pushed login (handleLoginResult): a room open now connects its socket again
                        // (4003), queued after the -65501 above, on which MainActivity closes it.
                        MessageCenter.getInstance().dispatch(new AppMessage(4003, 0L, 0, null, null, null));
                    } else {
                        TaskManager.getInstance().dispatchEvent(new BaseRequest() {
                            @Override
                            public int getId() {
                                return -65420;
                            }
                        });
                    }

                    // enabled is filled by parseLastJson, which ran only for 0 and 402101. For any
                    // other code it keeps its initial value.
                    if (parser.enabled) {
                        MessageCenter.getInstance().dispatch(
                                new AppMessage(2011, 0l, 0, null, null, null));
                    }
                    parser.release();
                }
                if (conn.getConnection() != null) {
                    conn.getConnection().disconnect();
                }
                try {
                    if (conn.getStream() != null) {
                        conn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Operation 40000021, queued by requestFollowStatus and requestFollowCount. tag is the
     * account, extra the password, status the login type, and code 0 means auto. It follows login
     * step for step with three differences: no openId, only types -4 to -2 store anything, and the
     * failure event carries a ParseResult.
     */
    private void loginViaPass(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String account = task.getTag();
            String password = task.getExtra();
            int loginType = task.getStatus();
            // Both requestFollow builders set code 1. For them auto is false, and the stored
            // credential is the bare account.
            boolean auto = task.getCode() == 0;
            DebugLog.info(TAG, "loginViaPass=>" + account + ",type=" + loginType);
            // The openId is empty and no bind flag is sent.
            String url = SnsUrlBuilder2.getLoginUrl("", account, password, loginType, auto, null);

            DebugLog.info(TAG, "===051818 loginViaPass type=" + loginType);
            StatRemark.insertRemarkArgs("1000", "100001", new String[]{"loginType", String.valueOf(loginType)});
            StreamConnection conn = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
                LoginParser parser = new LoginParser();
                long ret = ResponseParser.parseTagCode(conn.getStream());
                if (ret == 0L) {
                    // Unlike login, there is no exception for type 40 here.
                    if (!CommonSettings.getInstance().isLoginRequired()) {
                        CommonSettings.getInstance().logout();
                    }

                    ResponseParser.parseLastJson(parser);

                    synchronized (lock) {
                        loggedIn = true;
                    }

                    PhotoAlbum roomInfo = parser.loginResult.userInfo;
                    // The credential argument is the account alone when the password is empty,
                    // otherwise RoomCommonUtils' encoding of both.
                    ServiceRegistry.getInstance().getDataService().reportEvent(loginType, roomInfo.getUserId(),
                            roomInfo.getNickName(), CommonSettings.getInstance().getPhoneNum(), roomInfo.getSex(),
                            TextUtils.isEmpty(password) ? account : RoomCommonUtils.encodeCredentials(account, password), null, null, roomInfo.getPortraitUrl());
                    if (parser.loginResult.userInfo.getUserId() != AppSettings.getInstance().getUserId()) {
                        AppSettings.getInstance().setUserUnchanged(false);
                    }
                    if (TextUtils.isEmpty(parser.gtClientId)
                            || !TextUtils.equals(AppSettings.getInstance().getClientId(), parser.gtClientId)) {
                        buildRoomRequest(AppSettings.getInstance().getClientId());
                    }
                    AppSettings.getInstance().setUserProfile(parser.loginResult.userInfo);
                    AppSettings.getInstance().setToken(parser.token);
                    AppSettings.getInstance().setLoginType(loginType);

                    sendHeartbeat();

                    // Any type outside -4 to -2 logs an error and stores nothing.
                    // requestFollowStatus passes the current room id as the type whenever one is
                    // set.
                    switch (loginType) {
                        case -4:
                        case -3:
                        case -2:
                            String pwCredential = auto ? CommonUtil.encodeCredentials(account, password) : account;
                            AppSettings.getInstance().setLoginCredential(pwCredential);
                            AppSettings.getInstance().setAccount(account);
                            break;
                        default:
                            DebugLog.error(TAG, "on error...lost login type");
                            break;
                    }
                    getInstance().buildCheckRequest();

                    requestUnreadNotify(false);

                    buildLogoutRequest();

                    StatRemark.reportUserLogin(AppSettings.getInstance().getUserId(), task.getStartId() == 1);

                    AppSettings.getInstance().setNewRewardTaskFirstHint(false);
                }

                AbnormalLoginParam alParam = null;

                if (ret == 402101L) {
                    ResponseParser.parseLastJson(parser);
                    DebugLog.info(TAG, "===051818 loginViaPass ret LOGIN_ABNORMAL_LOGIN");
                    alParam = new AbnormalLoginParam();
                    alParam.account = account;
                    alParam.password = password;
                    alParam.loginType = loginType;
                    alParam.auto = auto;
                    alParam.userId = parser.userId;
                    alParam.phoneNum = parser.phoneNum;
                } else if (ret == 0) {
                    DebugLog.info(TAG, "===051818 loginViaPass ret OK");
                }

                DebugLog.info(TAG, "====loginEx MessageDump");
                if (!ImManager.getInstance().getLoginAction().apply((ret == 0L))) {

                    MessageCenter.getInstance().dispatch(
                            new AppMessage(task.getOperation(), ret, loginType, account, password, alParam));

                    if (ret == 0L) {
                        TaskManager.getInstance().dispatchEvent(new BaseRequest() {
                            @Override
                            public int getId() {
                                return -65501;
                            }
                        });
                    } else {
                        // The ParseResult marks whether the code was 402101 and carries alParam,
                        // which is null for any other failure. createParseResult hands it to
                        // whoever handles the -65420 event. pr is effectively final, so the
                        // anonymous class can capture it.
                        ParseResult pr = new ParseResult();
                        pr.setAbnormalLogin(ret == 402101L);
                        pr.setData(alParam);
                        TaskManager.getInstance().dispatchEvent(new BaseRequest() {

                            @Override
                            public int getId() {
                                return -65420;
                            }

                            @Override
                            public ParseResult createParseResult() {
                                return pr;
                            }
                        });
                    }

                    if (parser.enabled) {
                        MessageCenter.getInstance().dispatch(
                                new AppMessage(2011, 0l, 0, null, null, null));
                    }
                    parser.release();
                }
                if (conn.getConnection() != null) {
                    conn.getConnection().disconnect();
                }
                try {
                    if (conn.getStream() != null) {
                        conn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pairs the open response stream with its connection, so a handler can close both. openStream
     * builds one only for an HTTP 200.
     */
    private class StreamConnection {
        InputStream stream;
        HttpURLConnection connection;

        public StreamConnection(InputStream is, HttpURLConnection connection) {
            this.stream = is;
            this.connection = connection;
        }

        public InputStream getStream() {
            return stream;
        }

        public HttpURLConnection getConnection() {
            return connection;
        }
    }


    /**
     * Operation 40000022, queued by verifyAbnormalLogin with the AbnormalLoginParam from a 402101
     * reply. Unlike login, it parses the whole body with parseStream. Its message carries neither
     * the login type nor the account, only the result code.
     */
    private void loginViaVerify(ServerTask task) {
        if (task.getState() != ServerTask.OPERATION_SEND) return;

        // The payload must be an AbnormalLoginParam, or the cast throws on the worker thread.
        AbnormalLoginParam param = (AbnormalLoginParam) task.getPayload();
        DebugLog.info("HttpManager", "loginViaVerify=>" + param);

        String url = SnsUrlBuilder2.getRegisterUrl(param);
        // the url carries the password, so it is not logged
        DebugLog.info("HttpManager", "===051818 loginViaVerify");
        StreamConnection connection = openStreamDefault(url, task.getOperation());
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        if (connection == null) return;

        LoginParser loginParser = new LoginParser();
        long result = ResponseParser.parseStream(connection.getStream(), loginParser);

        if (result == 0L) {
            synchronized (lock) {
                loggedIn = true;
            }
            // Stored as login and loginViaPass store their accounts, for the switch-account list:
            // it signs in again by the credential (login types below 0) or by the account.
            PhotoAlbum user = loginParser.loginResult.userInfo;
            ServiceRegistry.getInstance().getDataService().reportEvent(param.loginType, user.getUserId(),
                    user.getNickName(), CommonSettings.getInstance().getPhoneNum(), user.getSex(),
                    TextUtils.isEmpty(param.password) ? param.account : RoomCommonUtils.encodeCredentials(param.account, param.password),
                    param.account, null, user.getPortraitUrl());
            // A different user id clears the logged-in setting here, whereas login clears the
            // unchanged flag.
            if (loginParser.loginResult.userInfo.getUserId() != AppSettings.getInstance().getUserId()) {
                AppSettings.getInstance().setLoggedIn(false);
            }
            if (TextUtils.isEmpty(loginParser.gtClientId)
                    || !TextUtils.equals(AppSettings.getInstance().getClientId(), loginParser.gtClientId)) {
                buildRoomRequest(AppSettings.getInstance().getClientId());
            }
            AppSettings.getInstance().setLoginResult(loginParser.loginResult.userInfo);
            AppSettings.getInstance().setToken(loginParser.token);

            this.sendHeartbeat();

            // manual chooses between the encoded account and password and the bare account, as
            // auto does in login.
            if (param.manual) {
                String credential = CommonUtil.encodeCredentials(param.account, param.password);
                AppSettings.getInstance().setAccountCredential(credential);
            } else {
                AppSettings.getInstance().setAccountCredential(param.account);
            }
            AppSettings.getInstance().setAccount(param.account);

            getInstance().buildCheckRequest();
            this.requestUnreadNotify(false);
            this.buildLogoutRequest();
            StatRemark.reportUserLogin(AppSettings.getInstance().getUserId(), task.getStartId() == 1 ? true : false);
            AppSettings.getInstance().setNewRewardTaskFirstHint(false);
        }

        DebugLog.info("HttpManager", "====loginEx MessageDump");

        // Only when the IM login action does not take the result does this method dispatch the app
        // messages and release the parser; the connection is closed either way.
        if (!com.galmeto.meshow.room.sns.im.ImManager.getInstance().getLoginAction().apply(result == 0L)) {
            MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, 0, null, null, null));
            if (result == 0L) {
                TaskManager.getInstance().dispatchEvent(new BaseRequest() {
                    @Override
                    public int getId() {
                        return -65501;
                    }
                });
            } else {
                BaseRequest req = new BaseRequest() {
                    @Override
                    public int getId() {
                        return -65420;
                    }
                };
                TaskManager.getInstance().dispatchEvent(req);
            }
            if (loginParser.enabled) {
                MessageCenter.getInstance().dispatch(new AppMessage(2011, 0L, 0, null, null, null));
            }
            loginParser.release();
        }
        if (connection.getConnection() != null) connection.getConnection().disconnect();
        try {
            if (connection.getStream() != null) connection.getStream().close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Operation 50006102, queued by requestUnreadNotify with the async flag as tag. It returns
     * without a request when there is no token.
     */
    private void getNewMessageCount(ServerTask task) {
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        if (TextUtils.isEmpty(AppSettings.getInstance().getToken())) return;

        String url = SnsUrlBuilder2.getPraiseCommentUrl();
        DebugLog.info("HttpManager", "getNewMessageCountEx url=" + url);
        StreamConnection connection = openStreamDefault(url, task.getOperation());
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        if (connection == null) return;
        MsgCountParser countParser = new MsgCountParser();
        long result = ResponseParser.parseStream(connection.getStream(), countParser);
        // While isHasShowBackPlay is true, the stored and dispatched count is forced to 0.
        // Example: a server count of 5 is stored as 0 and reported as 0. The tag comes back as the
        // first string.
        boolean isHasShowBackPlay = AppSettings.getInstance().isHasShowBackPlay();
        if (isHasShowBackPlay) {
            AppSettings.getInstance().setDynamicCount(0);
        } else {
            AppSettings.getInstance().setDynamicCount(countParser.totalCount);
        }
        MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, isHasShowBackPlay ? 0 :
                countParser.totalCount, task.getTag(), null, null));
        countParser.release();
        if (connection.getConnection() != null) connection.getConnection().disconnect();
        try {
            if (connection.getStream() != null) connection.getStream().close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Operation 10002046, queued by buildLogoutRequest. It needs a non-null account name, then
     * reports newsRemindCount as arg1. Nothing is stored locally.
     */
    private void getDynAndMatchCount(ServerTask task) {
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        if (CommonSettings.getInstance().getAccountName() == null) return;

        String url = SnsUrlBuilder2.getTokenCheckUrl();
        DebugLog.info("HttpManager", "getDynAndMatchCount url=" + url);
        StreamConnection connection = openStreamDefault(url, task.getOperation());
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        if (connection == null) return;

        NewsRemindParser countParser = new NewsRemindParser();
        long result = ResponseParser.parseStream(connection.getStream(), countParser);

        MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result,
                countParser.newsRemindCount, null, null, null));
        countParser.releaseJson();
        if (connection.getConnection() != null) connection.getConnection().disconnect();
        try {
            if (connection.getStream() != null) connection.getStream().close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Queues operation 50006102 (getNewMessageCount) with async as its tag, "true" or "false".
     * Returns null when the back-play flag is set, when there is no token, when an equal task is
     * queued, or when a login has just set loggedIn. That last case also clears the flag, so one
     * call per login is swallowed.
     */
    public ServerTask requestUnreadNotify(boolean async) {
        ServerTask ret = null;
        if (!AppSettings.getInstance().isHasShowBackPlay() && !TextUtils.isEmpty(AppSettings.getInstance().getToken())) {
            // Checked and cleared under lock, because the login handlers set it from worker
            // threads.
            synchronized (lock) {
                if (loggedIn) {
                    loggedIn = false;
                    return ret;
                }
            }
            ServerTask task = new ServerTask(50006102);
            task.setTag(String.valueOf(async));
            if (enqueueTask(task)) {
                ret = task;
            }
        }
        return ret;
    }

    /**
     * Operation 20000006, which sendHeartbeat queues. It reads the emoticon packs from
     * getGtClientBindUrl. The parsed list goes out as the message object whatever the result.
     */
    public void getMucEmoList(ServerTask task) {
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        String url = SnsUrlBuilder2.getGtClientBindUrl();
        DebugLog.info("HttpManager", "getMucEmoListEx url=" + url);
        StreamConnection connection = openStreamDefault(url, task.getOperation());
        // Unlike most handlers, this one logs when it was cancelled or got no stream.
        if (task.getState() != ServerTask.OPERATION_SEND || connection == null) {
            DebugLog.error("HttpManager", "getMucEmoListEx stream null");
            return;
        }

        FacePackParser parser = new FacePackParser();
        long result = ResponseParser.parseStream(connection.getStream(), parser);

        // Only a result of 0 replaces the stored packs. A failed reply leaves the old packs and
        // their files alone.
        if (result == 0L) {
            // Pruned first: the stale check compares the new packs with the ones stored before.
            deleteStaleEmoFiles(parser.facePacks);
            AppSettings.getInstance().setFacePacks(parser.facePacks);
        }
        MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, 0,
                null, null, parser.facePacks));
        if (connection.getConnection() != null) connection.getConnection().disconnect();
        try {
            if (connection.getStream() != null) connection.getStream().close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 删除无用的  emoticon 文件.
     */
    private void deleteStaleEmoFiles(List<FacePack> newFacePacks) {
        // Nothing is deleted when the new list or the config list is null or empty. For each new
        // pack, its emo.cfg under AppConfig.emoCacheDir is deleted when the file exists and the
        // config list has no "packageId_title" entry. Example: pack 7 titled Cats in folder cats
        // keeps cats/emo.cfg only if "7_Cats" is listed.
        if (newFacePacks != null && newFacePacks.size() > 0) {
            List configList = RoomCommonUtils.getConfigList();
            if (configList != null && configList.size() > 0) {
                for (int i = 0; i < newFacePacks.size(); i++) {
                    String configPath = AppConfig.emoCacheDir + newFacePacks.get(i).getFolderName() + "/emo.cfg";
                    if ((new File(configPath)).exists()
                            && !configList.contains(newFacePacks.get(i).getPackageId() + "_" + newFacePacks.get(i).getTitle())) {
                        (new File(configPath)).delete();
                    }
                }
            }
        }
    }

    /**
     * Operation 10005002, queued by buildProfileUpdate. The payload must be a UserInfo2. It builds
     * the URL and is sent back as the message object whatever the result code, with arg1 -1.
     */
    private void updateMyProfile(ServerTask task) {
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        UserInfo2 userInfo = (UserInfo2) task.getPayload();
        String url = SnsUrlBuilder2.getUpdateUserInfoUrl(userInfo);
        DebugLog.info("HttpManager", "updateMyProfileEx url= " + url);
        StreamConnection connection = openStreamDefault(url, task.getOperation());
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        if (connection == null) {
            return;
        }

        SimpleParser parser = new SimpleParser();
        long result = ResponseParser.parseStream(connection.getStream(), parser);

        MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, -1,
                null, null, userInfo));
        parser.reset();
        if (connection.getConnection() != null) connection.getConnection().disconnect();
        try {
            if (connection.getStream() != null) connection.getStream().close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Queues operation 10003013, which the worker routes to getRankList2. attentionOp goes in code
     * and becomes the refresh type there; targetId goes in startId.
     */
    public ServerTask buildFollowRequest(long targetId, int attentionOp) {
        ServerTask task = new ServerTask(10003013);
        task.setCode(attentionOp);
        task.setStartId(targetId);
        return enqueueTask(task) ? task : null;
    }

    /**
     * Operation 10003013. code is the refresh type. It picks the URL together with startId and
     * comes back both as arg1 and as a string, e.g. 2 and "2".
     */
    private void getRankList2(ServerTask task) {
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        int refreshType = task.getCode();
        String url = SnsUrlBuilder2.getSlotCdnUrl(task.getStartId(), refreshType);
        DebugLog.info("HttpManager", "getRankListEx url=" + url);
        StreamConnection connection = openStreamDefault(url, task.getOperation());
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        if (connection == null) {
            return;
        }

        RoomListParser parser = new RoomListParser();
        long result = ResponseParser.parseStream(connection.getStream(), parser);

        // The room list is copied before parser.release(), so listeners keep their own list.
        ArrayList getRankList = new ArrayList<>();
        getRankList.addAll(parser.getRoomList());
        MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, refreshType, "" + refreshType,
                null, getRankList));

        parser.release();
        if (connection.getConnection() != null) connection.getConnection().disconnect();
        try {
            if (connection.getStream() != null) connection.getStream().close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Operation 10006004. The URL comes from ApiUrls.getTaskListUrl, and SearchHotWordParser reads
     * the body. Its hotWords go out as the message object.
     */
    private void getSearchHotWord(ServerTask task) {
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        String url = ApiUrls.getTaskListUrl();
        DebugLog.info("HttpManager", "getSearchHotWord url= " + url);
        StreamConnection connection = openStreamDefault(url, task.getOperation());
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        if (connection == null) {
            return;
        }

        SearchHotWordParser parser = new SearchHotWordParser();
        long result = ResponseParser.parseStream(connection.getStream(), parser);

        MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, -1,
                null,
                null, parser.hotWords));
        parser.release();
        if (connection.getConnection() != null) connection.getConnection().disconnect();
        try {
            if (connection.getStream() != null) connection.getStream().close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * Queues operation 10008003, which the worker routes to getFamilyRank. giftId travels as a
     * string in tag and is parsed back to an int there; giftCount goes in code and propType in
     * status.
     */
    public ServerTask buildGiftRequest(int giftId, int giftCount, int propType) {
        ServerTask task = new ServerTask(10008003);
        task.setTag(giftId + "");
        task.setCode(giftCount);
        task.setStatus(propType);
        return enqueueTask(task) ? task : null;
    }

    private void getFamilyRank(ServerTask task) {
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        int rankType = task.getCode();
        int channel = task.getStatus();
        // tag is parsed as an int, or -1 when absent. A non-numeric tag makes Integer.parseInt
        // throw on the worker thread.
        String url = SnsUrlBuilder2.getFamilyRankUrl(task.getTag() != null ? Integer.parseInt(task.getTag()) : -1, rankType, channel);
        DebugLog.info("HttpManager", "getFamilyRankEx url=" + url);
        // The tagged open puts the rank type into any failure message as its string.
        StreamConnection connection = openStreamTagged(url, task.getOperation(), "" + rankType);
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        if (connection == null) {
            return;
        }

        RoomListParser parser = new RoomListParser();
        long result = ResponseParser.parseStream(connection.getStream(), parser);

        ArrayList getRankList = new ArrayList<>();
        getRankList.addAll(parser.getRoomList());
        // The reply carries channel as arg1, the rank type as a string and parser.getPathPrefix()
        // as the second string.
        MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, channel, "" + rankType,
                parser.getPathPrefix(), getRankList));
        parser.release();
        if (connection.getConnection() != null) connection.getConnection().disconnect();
        try {
            if (connection.getStream() != null) connection.getStream().close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Operation 10005025. It parses the reply with a RoomStarParser built for the task's code. No
     * AppMessage is dispatched from here, and the parse result code is not kept.
     */
    private void getStarList(ServerTask task) {
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        String url = SnsUrlBuilder2.getUserDetailUrl(task.getStartId(), task.getCode());
        DebugLog.info("HttpManager", "get star list url=" + url);
        StreamConnection connection = openStreamDefault(url, task.getOperation());
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        if (connection == null) {
            return;
        }

        RoomStarParser parser = new RoomStarParser(task.getCode());
        ResponseParser.parseStream(connection.getStream(), parser);
        parser.release();
        if (connection.getConnection() != null) connection.getConnection().disconnect();
        try {
            if (connection.getStream() != null) connection.getStream().close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Operation 10005013, queued by buildSetRoomRequest. startId builds getUserInfoUrl and status
     * comes back as arg1.
     */
    private void getCars(ServerTask task) {
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        DebugLog.info("HttpManager", "getCarsEx");
        String url = SnsUrlBuilder2.getUserInfoUrl(task.getStartId());
        DebugLog.info("HttpManager", "getCarsEx url=" + url);
        StreamConnection connection = openStreamDefault(url, task.getOperation());
        if (task.getState() != ServerTask.OPERATION_SEND || connection == null) {
            DebugLog.error("HttpManager", "getCarsEx stream null");
            return;
        }

        UserCarsParser parser = new UserCarsParser();
        long result = ResponseParser.parseStream(connection.getStream(), parser);

        // Listeners get a copy of parser.cars, taken before parser.clear().
        MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result,
                task.getStatus(), null, null, new ArrayList<>(parser.cars)));
        parser.clear();
        if (connection.getConnection() != null) connection.getConnection().disconnect();
        try {
            if (connection.getStream() != null) connection.getStream().close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Queues operation 10005013 for getCars. roomId goes in startId and userRetain in status,
     * which getCars echoes as arg1.
     */
    public ServerTask buildSetRoomRequest(long roomId, int userRetain) {
        ServerTask task = new ServerTask(10005013);
        task.setStartId(roomId);
        task.setStatus(userRetain);
        return enqueueTask(task) ? task : null;
    }

    /**
     * Queues operation 10007002, which the worker routes to checkVersion. That handler passes code
     * (page), tag (word) and status (mineHot) to getVersionCheckUrl in that order.
     */
    public ServerTask buildSearchRequest(String word, int page, int mineHot) {
        ServerTask task = new ServerTask(10007002);
        task.setCode(page);
        task.setStatus(mineHot);
        task.setTag(word);
        return enqueueTask(task) ? task : null;
    }

    /**
     * Queues operation 10001013, which the worker routes to login. context becomes the account
     * (tag), userId the login type (status) and uuid the payload read as the bind flag. startId 1
     * makes login report the login with true. code is not set here, so auto is true only if
     * ServerTask starts code at 0.
     */
    public ServerTask buildChatRequest(int userId, String context, String uuid) {
        ServerTask task = new ServerTask(10001013);
        task.setTag(context);
        task.setStatus(userId);
        task.setStartId(1L);
        task.setPayload(uuid);
        return enqueueTask(task) ? task : null;
    }


    /**
     * Same as buildChatRequest, plus extra in the message slot, which login reads as the openId.
     * Login type 20 needs that openId to be non-empty.
     */
    public ServerTask buildChatRequestWithExtra(int userId, String context, String extra, String uuid) {
        ServerTask task = new ServerTask(10001013);
        task.setTag(context);
        task.setStatus(userId);
        task.setMessage(extra);
        task.setStartId(1L);
        task.setPayload(uuid);
        return enqueueTask(task) ? task : null;
    }

    /**
     * Queues operation 10001002, which the worker routes to register. context is sent as the
     * account, nickName as the password and targetId as startId.
     */
    public ServerTask buildAddFriendRequest(String context, String nickName, long targetId) {
        ServerTask task = new ServerTask(10001002);
        task.setStartId(targetId);
        task.setTag(context);
        task.setExtra(nickName);

        return enqueueTask(task) ? task : null;
    }

    /**
     * Queues operation 20000006, which the worker routes to getMucEmoList. The enqueue result is
     * ignored, so a duplicate heartbeat just does nothing.
     */
    public void sendHeartbeat() {
        ServerTask task = new ServerTask(20000006);
        enqueueTask(task);
    }

    /**
     * Queues operation 10006105. Neither the worker loop nor dispatchTask has a case for it, so
     * once the server config is present dispatchTask removes it without a request.
     */
    public ServerTask buildCheckRequest() {
        ServerTask task = new ServerTask(10006105);
        return enqueueTask(task) ? task : null;
    }

    /**
     * Queues operation 10005035 (sendClient) with anchor as tag. This happens only when a user id
     * is stored (non-zero) and anchor is non-empty; otherwise it returns null without queuing.
     */
    public ServerTask buildRoomRequest(String anchor) {
        if (AppSettings.getInstance().getUserId() != 0 && !TextUtils.isEmpty(anchor)) {
            ServerTask task = new ServerTask(10005035);
            task.setTag(anchor);
            return enqueueTask(task) ? task : null;
        } else {
            return null;
        }
    }

    /**
     * Queues operation 10005002, handled by dispatchTask's updateMyProfile, with info as the
     * payload.
     */
    public ServerTask buildProfileUpdate(UserInfo2 info) {
        ServerTask task = new ServerTask(10005002);
        task.setPayload(info);
        return enqueueTask(task) ? task : null;
    }

    /**
     * Queues operation 10005010, handled by dispatchTask's buyVip. roomId goes in code (the prop
     * id) and index in status. showId goes as a string in tag, parsed there as a long. groupId
     * goes as a string in extra, parsed there as an int and taken off the balance on success.
     */
    public ServerTask buildRoomEnterRequest(int roomId, int index, long showId, long groupId) {
        ServerTask task = new ServerTask(10005010);
        task.setCode(roomId);
        task.setStatus(index);
        task.setTag(showId + "");
        task.setExtra(groupId + "");
        return enqueueTask(task) ? task : null;
    }

    /**
     * Operation 10005010. code is the prop id, and the result code alone goes out with arg1 -1.
     */
    private void buyVip(ServerTask task) {
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        int propId = task.getCode();
        // A null tag becomes -1 in the URL.
        String url = SnsUrlBuilder2.getTypedUserListUrl(propId, task.getStatus(), task.getTag() != null ? Long.parseLong(task.getTag()) : -1L);
        DebugLog.info("HttpManager", "buy vip url=" + url);
        StreamConnection connection = openStreamDefault(url, task.getOperation());
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        if (connection == null) {
            return;
        }

        SimpleParser parser = new SimpleParser();
        long result = ResponseParser.parseStream(connection.getStream(), parser);
        // On result 0 with an extra price, the balance drops by that price, floored at 0, and the
        // VIP type becomes the code. Example: balance 500 and extra "120" give 380. Balance 100
        // and extra "120" give -20, which is stored as 0. A missing extra or a non-zero result
        // only logs.
        if (result == 0L) {
            DebugLog.info("HttpManager", "buy vip success ");
            if (task.getExtra() != null) {
                int freezedPrice = Integer.parseInt(task.getExtra());
                long newBalance = AppSettings.getInstance().getBalance() - freezedPrice;
                if (newBalance < 0) {
                    DebugLog.error("HttpManager", "buy vip but not enough money???");
                    newBalance = 0;
                }
                AppSettings.getInstance().setBalance(newBalance);
                AppSettings.getInstance().setVipType(propId);
            } else {
                DebugLog.error("HttpManager", " buy vip for free ?");
            }
        } else {
            DebugLog.error("HttpManager", "buy vip failed " + result);
        }
        MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, -1,
                null, null, null));
        if (connection.getConnection() != null) connection.getConnection().disconnect();
        try {
            if (connection.getStream() != null) connection.getStream().close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Operation 80001001, queued by requestUserInfo. Listeners get userInfo.copy(), made before
     * parser.release().
     */
    private void viewUserInfoById(ServerTask task) {
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        long userId = task.getStartId();
        DebugLog.info("HttpManager", "viewUserInfoById->" + userId);
        String url = SnsUrlBuilder2.getUserLevelUrl(userId);
        DebugLog.info("HttpManager", "viewUserInfoById url=" + url);
        StreamConnection connection = openStreamDefault(url, task.getOperation());
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        if (connection == null) {
            return;
        }

        LoginResultHolder parser = new LoginResultHolder(false);
        long result = ResponseParser.parseStream(connection.getStream(), parser);

        MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, 0, null,
                null, parser.userInfo.copy()));
        parser.release();
        if (connection.getConnection() != null) connection.getConnection().disconnect();
        try {
            if (connection.getStream() != null) connection.getStream().close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Queues operation 10005057, handled by dispatchTask's getHornVolumeNum. tag is not set here,
     * so that handler passes a null tag to getTicketUseUrl.
     */
    public ServerTask buildPingRequest() {
        ServerTask task = new ServerTask(10005057);
        return enqueueTask(task) ? task : null;
    }

    /**
     * Operation 10006060, queued by switchStealth. The request carries no flag. On result 0 the
     * local stealth setting is simply inverted, so true becomes false and false becomes true.
     */
    private void setStealth(ServerTask task) {
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        String url = SnsUrlBuilder2.getAccountUrl();
        DebugLog.info("HttpManager", "setStealth url=" + url);
        StreamConnection connection = openStreamDefault(url, task.getOperation());
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        if (connection == null) {
            return;
        }

        SimpleParser parser = new SimpleParser();
        long result = ResponseParser.parseStream(connection.getStream(), parser);

        if (result == 0L) {
            boolean newValue = !CommonSettings.getInstance().isStealth();
            CommonSettings.getInstance().setStealth(newValue);
        }

        MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, -1,
                null, null, null));
        parser.reset();
        if (connection.getConnection() != null) connection.getConnection().disconnect();
        try {
            if (connection.getStream() != null) connection.getStream().close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Queues operation 10002046, which the worker routes to getDynAndMatchCount. The login
     * handlers call it after a successful login.
     */
    public ServerTask buildLogoutRequest() {
        ServerTask task = new ServerTask(10002046);
        return enqueueTask(task) ? task : null;
    }


    /**
     * Operation 10005057. tag builds getTicketUseUrl, and the gift list is copied for the message
     * before parser.clear().
     */
    private void getHornVolumeNum(ServerTask task) {
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        String url = SnsUrlBuilder2.getTicketUseUrl(task.getTag());
        DebugLog.info("HttpManager", "getHornVolumeNumEx url==" + url);
        StreamConnection connection = openStreamDefault(url, task.getOperation());
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        if (connection == null) {
            return;
        }

        GiftParser parser = new GiftParser();
        long result = ResponseParser.parseStream(connection.getStream(), parser);

        MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, 0,
                null, null, new ArrayList<>(parser.gifts)));
        parser.clear();
        if (connection.getConnection() != null) connection.getConnection().disconnect();
        try {
            if (connection.getStream() != null) connection.getStream().close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Queues operation 10002008, which the worker routes to searchRoom, with userName as the
     * search tag.
     */
    public ServerTask buildBindRequest(String userName) {
        ServerTask task = new ServerTask(10002008);
        task.setTag(userName);
        return enqueueTask(task) ? task : null;
    }


    /**
     * Operation 10002008. The reply carries the page total as arg1 and a copy of the room list as
     * its object.
     */
    private void searchRoom(ServerTask task) {
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        String url = SnsUrlBuilder2.getSearchUserUrl(task.getTag());
        DebugLog.info("HttpManager", "get searchroom url=" + url);
        StreamConnection connection = openStreamDefault(url, task.getOperation());
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        if (connection == null) {
            return;
        }

        RoomListParser parser = new RoomListParser();
        long result = ResponseParser.parseStream(connection.getStream(), parser);

        ArrayList roomList = new ArrayList<>(parser.getRoomList());
        MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, parser.getPageTotal(),
                null, null, roomList));
        parser.release();
        if (connection.getConnection() != null) connection.getConnection().disconnect();
        try {
            if (connection.getStream() != null) connection.getStream().close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Operation 10005030, queued by requestSyncData with the user id in startId. parser.money is
     * read after release(). The money goes as the first string and the start id as the second.
     */
    private void refreshMoney(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = SnsUrlBuilder2.getUserPropUrl();
            DebugLog.info("HttpManager", "refreshMoney url==" + url);
            StreamConnection conn = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
                com.galmeto.meshow.room.sns.httpparser.MoneyParser parser = new com.galmeto.meshow.room.sns.httpparser.MoneyParser();
                long lRet = ResponseParser.parseStream(conn.getStream(), parser);
                parser.release();

                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), lRet, 0, parser.money,
                                "" + task.getStartId(), null));

                if (conn.getConnection() != null) {
                    conn.getConnection().disconnect();
                }
                try {
                    if (conn.getStream() != null) {
                        conn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Operations 10005028 and 10005062. tag must hold an int, and the payload must be a String or
     * null. The sign data comes back as the first string and maxAmount as arg1, both read after
     * release().
     */
    private void getAlipayInfo(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = SnsUrlBuilder2.getRechargeUrl(task.getCode(),
                    task.getStartId(),
                    Integer.parseInt(task.getTag()),
                    task.getExtra(),
                    (String) task.getPayload());

            DebugLog.info("HttpManager", "getAlipayInfo url==" + url);

            StreamConnection conn = openStreamDefault(url, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
                PaySignParser parser = new PaySignParser();
                long lRet = ResponseParser.parseStream(conn.getStream(), parser);
                parser.release();
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), lRet, parser.maxAmount, parser.signData, null, null));

                if (conn.getConnection() != null) {
                    conn.getConnection().disconnect();
                }

                try {
                    if (conn.getStream() != null) {
                        conn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Queues operation 20010013, which the worker routes to getFirstRechargePackage.
     */
    public ServerTask requestDefaultInfo() {
        ServerTask task = new ServerTask(20010013);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Operation 20010013. The message carries only the result code.
     */
    private void getFirstRechargePackage(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = SnsUrlBuilder2.getNearbyUrl();
            DebugLog.info("HttpManager", "getUserFirstRechargePackageInfo url=" + url);
            StreamConnection conn = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
                KasOrderParser parser = new KasOrderParser();
                long lRet = ResponseParser.parseStream(conn.getStream(), parser);
                PictureSize orderInfo = parser.orderInfo;

                // The parser returns a PictureSize whose width is the package id and whose height
                // is the recharge status. Both are stored only when the parser produced one.
                if (orderInfo != null) {
                    int packageId = orderInfo.width;
                    int rechargeStatus = orderInfo.height;

                    AppSettings.getInstance().setFirstRechargePackageId(packageId);
                    AppSettings.getInstance().setFirstRechargeStatus(rechargeStatus);
                }
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), lRet, -1, null, null, null));

                parser.reset();
                if (conn.getConnection() != null) {
                    conn.getConnection().disconnect();
                }
                try {
                    if (conn.getStream() != null) {
                        conn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Failures are reported to failMsg listeners: 90 socket, 91 timeout, 92 I/O, 103 bad HTTP status.
    private StreamConnection openStream(String url, int failMsg, String tag, int connectionTimeout,
                                        int readTimeout) {
        // Opens a GET with the given timeouts and returns the connection only for HTTP 200; the
        // caller must then disconnect and close it. On any failure it returns null, disconnects
        // what it opened and, when failMsg is positive, dispatches failMsg with the error code,
        // the HTTP status (-1 if none was read) and tag. Example: a read timeout gives 91 with
        // status -1, and a 404 gives 103 with status 404.
        StreamConnection result = null;

        long lRet = 0;
        HttpURLConnection conn = null;
        int statusCode = -1;

        // An empty or null URL returns null at once, with no failure message.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // The decoded URL, without its query string, is only used for the log line. If the
        // charset is unsupported, the request still goes ahead.
        try {
            int queryStart = url.indexOf('?');
            DebugLog.info("HttpManager",
                    "httpmanager url = " + URLDecoder.decode(queryStart < 0 ? url : url.substring(0, queryStart), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The catch order matters. SocketTimeoutException is not a SocketException, so timeouts
        // reach the second catch, and the general IOException catch must stay after both. A
        // malformed URL is an IOException and ends as 92.
        try {
            URL actionUrl = new URL(url);
            conn = (HttpURLConnection) actionUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(connectionTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestProperty("Charset", "utf-8");
            DebugLog.info("HttpManager", "connect...");
            long begin = System.currentTimeMillis();
            conn.connect();
            long end = System.currentTimeMillis();
            DebugLog.info("HttpManager", "connect complete->" + (end - begin));
            statusCode = conn.getResponseCode();

            if (statusCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                result = new StreamConnection(inputStream, conn);
                end = System.currentTimeMillis();
                DebugLog.info("HttpManager", "getInputStream ->" + (end - begin));
            } else {
                DebugLog.error("HttpManager", "status error----->" + statusCode);
                lRet = 103;
            }

        } catch (SocketException e) {
            e.printStackTrace();
            lRet = 90;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            lRet = 91;
        } catch (IOException e) {
            e.printStackTrace();
            lRet = 92;
        } catch (Exception e) {
            e.printStackTrace();
            lRet = 92;
        }

        // result is null on every failure path, so this closes the half-open connection. On
        // success the caller owns it.
        if (result == null && conn != null) {
            conn.disconnect();
        }

        if (lRet != 0 && failMsg > 0) {
            MessageCenter.getInstance()
                    .dispatch(
                            new AppMessage(failMsg, lRet, statusCode, tag, null, null
                            ));
        }
        return result;
    }

    /**
     * Read timeout fixed at 20000 ms; only the connect timeout varies.
     */
    private StreamConnection openStreamWithTimeout(String url, int failMsg, String tag,
                                                   int connectionTimeout) {
        return openStream(url, failMsg, tag, connectionTimeout, 20000);
    }

    /**
     * 20000 ms for both connect and read, and no tag on failure messages.
     */
    private StreamConnection openStreamDefault(String url, int failMsg) {
        return openStreamWithTimeout(url, failMsg, null, 20000);
    }

    /**
     * Same as openStreamDefault, except that the failure message carries tag as its string, e.g.
     * the rank type in getRankList.
     */
    private StreamConnection openStreamTagged(String url, int failMsg, String tag) {
        return openStreamWithTimeout(url, failMsg, tag, 20000);
    }


    /**
     * Returns the live queue object, not a copy. Inside this class the same object is only touched
     * under queueLock.
     */
    public Queue<ServerTask> getRequestQueue() {
        return requestQueue;
    }

    /**
     * Queues operation 80001001 for viewUserInfoById, with the user id in startId. Like the other
     * builders, it returns null when an equal task is already queued.
     */
    public ServerTask requestUserInfo(long userId) {
        ServerTask task = new ServerTask(80001001);
        task.setStartId(userId);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Queues operation 20020055 for fetchRoomGameList, which builds getApplyRoomUrl from the room
     * id.
     */
    public ServerTask requestRoomGameList(long roomId) {
        ServerTask task = new ServerTask(20020055);
        task.setStartId(roomId);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Queues operation 40001011, which the worker routes to verifyCode. That handler sends tag
     * (uid) as the phone and extra (password) as the code.
     */
    public ServerTask requestLogin(String uid, String password) {
        ServerTask task = new ServerTask(40001011);
        task.setTag(uid);
        task.setExtra(password);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Queues operation 10001022, which the worker routes to sendSms. nickname is sent as the phone
     * and gender goes in code.
     */
    public ServerTask requestSetting(String nickname, int gender) {
        ServerTask task = new ServerTask(10001022);
        task.setTag(nickname);
        task.setCode(gender);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Queues operation 40000010, which the worker routes to verifyRegisterCode. uid becomes the
     * account and password goes in as its second URL argument.
     */
    public ServerTask requestRegister(String uid, String password) {
        ServerTask task = new ServerTask(40000010);
        task.setTag(uid);
        task.setExtra(password);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Queues operation 40000022, which the worker routes to loginViaVerify, with the
     * AbnormalLoginParam that a 402101 login reply carried.
     */
    public ServerTask verifyAbnormalLogin(AbnormalLoginParam param) {
        ServerTask task = new ServerTask(40000022);
        task.setPayload(param);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Refreshes the signed-in user's money after login; the result comes back as message 10005030.
     */
    public ServerTask requestSyncData() {
        ServerTask task = new ServerTask(10005030);
        // startId is the user id stored at call time, and refreshMoney sends it back as the second
        // string.
        task.setStartId(AppSettings.getInstance().getUserId());
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Queues operation 40000016, which the worker routes to getMobileGuestUser.
     */
    public ServerTask requestAccountBalance() {
        ServerTask task = new ServerTask(40000016);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Queues operation 40000021, which the worker routes to loginViaPass. With a null aid, the tag
     * is the encoded stored account and password. code 1 makes loginViaPass treat the call as not
     * auto. status ends up as the current room id when that is non-zero, else -2. bFollow picks
     * startId 1 or 0.
     */
    public ServerTask requestFollowStatus(String aid, boolean bFollow) {
        String userId = aid;
        if (aid == null) {
            userId = CommonUtil.encodeCredentials(AppSettings.getInstance().getUserAccount(), AppSettings.getInstance().getUserPassword());
        }
        ServerTask task = new ServerTask(40000021);
        task.setTag(userId);
        task.setCode(1);
        task.setStatus(-2);
        task.setStartId(bFollow ? 1L : 0L);
        if (AppSettings.getInstance().getCurrentRoomId() != 0) {
            task.setStatus(AppSettings.getInstance().getCurrentRoomId());
        } else {
            task.setStatus(-2);
        }
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Same operation and fields as requestFollowStatus, except that status stays -2 and bFollow
     * goes straight into startId.
     */
    public ServerTask requestFollowCount(String aid,int bFollow) {
        String userId = aid;
        if (aid == null) {
            userId = CommonUtil.encodeCredentials(AppSettings.getInstance().getUserAccount(), AppSettings.getInstance().getUserPassword());
        }
        ServerTask task = new ServerTask(40000021);
        task.setTag(userId);
        task.setCode(1);
        task.setStatus(-2);
        task.setStartId(bFollow);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Queues operation 2108, which the worker routes to weChatLogin. That handler puts tag into
     * the token request as the code.
     */
    public ServerTask requestRoomSearch(String roomId) {
        ServerTask task = new ServerTask(2108);
        task.setTag(roomId);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Queues operation 2109, which the worker routes to weChatUserinfo. userId is used as the
     * access token and reason as the openid.
     */
    public ServerTask requestReport(String userId, String reason) {
        ServerTask task = new ServerTask(2109);
        task.setTag(userId);
        task.setExtra(reason);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Queues operation 10008001, which the worker routes to requestFamilyList, with giftId and
     * userId as its two URL arguments.
     */
    public ServerTask requestGiftInfo(int giftId, int userId) {
        ServerTask task = new ServerTask(10008001);
        task.setCode(giftId);
        task.setStatus(userId);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Queues operation 10008006, which the worker routes to requestUserFamily.
     */
    public ServerTask requestGiftSummary() {
        ServerTask task = new ServerTask(10008006);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Queues operation 10008002, which the worker routes to getFamilyInfoList, with nGiftId in
     * code.
     */
    public ServerTask requestGiftById(int nGiftId) {
        ServerTask task = new ServerTask(10008002);
        task.setCode(nGiftId);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Queues operation 10008004, which the worker routes to getFamilyRoomListEx. nType becomes the
     * family id (tag), nIsNew the order type and nPageSize the leader app id.
     */
    public ServerTask requestGiftPage(int nType, int nIsNew, int nPageSize) {
        ServerTask task = new ServerTask(10008004);
        task.setTag(nType + "");

        task.setCode(nIsNew);
        task.setStatus(nPageSize);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Queues operation 10008005, which the worker routes to applyJoinFamilyEx; that handler reads
     * nGiftId from status.
     */
    public ServerTask requestGiftDetail(int nGiftId) {
        ServerTask task = new ServerTask(10008005);
        task.setStatus(nGiftId);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Queues operation 10008007, which the worker routes to applyQuitFamilyEx; that handler reads
     * nGiftId from status.
     */
    public ServerTask requestGiftRemove(int nGiftId) {
        ServerTask task = new ServerTask(10008007);
        task.setStatus(nGiftId);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Queues operation 10008021, which the worker routes to buyFamilyMedalEx. userId is boxed as a
     * Long because that handler unboxes the payload as a long.
     */
    public ServerTask requestGiftSend(int nGiftId, int nAmount, long userId) {
        ServerTask task = new ServerTask(10008021);
        task.setStatus(nGiftId);
        task.setCode(nAmount);
        task.setPayload(Long.valueOf(userId));

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * 登出
     */
    public ServerTask logout() {
        DebugLog.error("HttpManager", "============= logout");
        // Clearing first drops every waiting request, so none of them runs after the logout. Tasks
        // a worker already holds still finish.
        clearQueue();

        // Operation 10001015 is handled by dispatchTask's logout(task).
        ServerTask task = new ServerTask(10001015);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * 获取直播列表
     */
    public ServerTask requestLiveRoomList(int sort, int page, int size) {
        DebugLog.info("HttpManager", "getLiveRoomList->" + page);
        // Operation 10002002 goes to getLiveRoom. sort travels as a string in tag, which also
        // labels failures; page goes in code and size in status.
        ServerTask task = new ServerTask(10002002);
        task.setTag(sort + "");
        task.setCode(page);
        task.setStatus(size);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * A page of the user's fans; the result comes back as message 10003004.
     */
    public ServerTask requestFans(long userId, int pageIndex) {
        // Routed to requestMyFans, the same handler requestFollows uses under its own operation.
        ServerTask task = new ServerTask(10003004);
        task.setStartId(userId);
        task.setStatus(pageIndex);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Queues operation 10001005, handled by dispatchTask's buyMucEmoPackage. That handler reads
     * tag (here regionCode) as its scene and takes its ids from startId and code, neither of which
     * is set here.
     */
    public ServerTask requestBindPhone(String seedStr, String regionCode) {
        ServerTask task = new ServerTask(10001005);
        task.setTag(regionCode);
        task.setExtra(seedStr);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Queues operation 20000008, handled by dispatchTask's setPassword, which sends tag as the new
     * password.
     */
    public ServerTask requestSmsCode(String password) {
        ServerTask task = new ServerTask(20000008);
        task.setTag(password);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Queues operation 10004002 for dispatchTask's feedback(task). The question, contact way, code
     * and device info become the four arguments of feedbackUrl.
     */
    public ServerTask feedback(String question, String contactWay, int code, DeviceInfo info) {
        ServerTask task = new ServerTask(10004002);
        task.setTag(question);
        task.setExtra(contactWay);
        task.setCode(code);
        task.setPayload(info);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Uses the same operation 10004002 as feedback, but with a Photo payload. feedback(task)
     * returns before any request when the payload is not a DeviceInfo.
     */
    public ServerTask requestSeatInfo(Photo seat) {
        ServerTask task = new ServerTask(10004002);
        task.setPayload(seat);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * A page of the users the user follows; the result comes back as message 10003003.
     */
    public ServerTask requestFollows(long userId, int pageIndex, boolean isChatting) {
        ServerTask task = new ServerTask(10003003);

        task.setStartId(userId);
        // tag "1" marks the chatting case. requestMyFans uses tag only to label a failure and in
        // its reply.
        if (isChatting) {
            task.setTag("1");
        }
        task.setStatus(pageIndex);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Queues operation 10006012, which the worker routes to getUserDynamicById. roomId, t, userId
     * and nickName are its four URL arguments, in that order.
     */
    public ServerTask requestRoomMessage(long roomId, int t, String userId, String nickName) {
        ServerTask task = new ServerTask(10006012);
        task.setStartId(roomId);
        task.setStatus(t);
        task.setTag(userId);
        task.setExtra(nickName);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Queues operation 10006002, which the worker routes to requestUserDynamicNews. giftId is its
     * start index, count its count and nobleId its user id. The four strings form its params
     * array, where the fourth (userId as a string) is parsed as the last id.
     */
    public ServerTask requestRoomGift(int giftId, int count, long userId, String orderId, String nickName, long nobleId, String roomId) {
        ServerTask task = new ServerTask(10006002);
        task.setCode(giftId);
        task.setStatus(count);
        task.setStartId(nobleId);
        String data[] = {orderId, nickName, roomId, String.valueOf(userId)};
        task.setPayload(data);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Queues operation 50006101, which the worker routes to requestUserMessageBox. userId is read
     * as the message type, mgrType as the page index, roomId (endId) as the owner id cast to int,
     * and roomSource, as a string, as the page size. isSetRoomMgr goes in tag, which that handler
     * echoes.
     */
    public ServerTask requestRoomAuth(long roomId, int roomSource, int mgrType, boolean isSetRoomMgr, int userId) {
        ServerTask task = new ServerTask(50006101);

        task.setEndId(roomId);
        task.setCode(mgrType);
        task.setStartId(userId);
        task.setTag(Boolean.toString(isSetRoomMgr));

        task.setExtra(Integer.toString(roomSource));

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * The three user ids go into the payload list in argument order. The page index travels as a
     * string in the extra slot.
     */
    public ServerTask requestRoomRank(int topBoardType, int pageSize, int pageIndex, long userId1, long userId2, long userId3) {
        // Operation 10006104 goes to requestUserMessageBoxDetailed, which reads the fields in this
        // layout.
        ServerTask task = new ServerTask(10006104);

        List<Long> userIds = new ArrayList<Long>();
        task.setCode(topBoardType);
        task.setStatus(pageSize);
        task.setExtra(Integer.toString(pageIndex));
        userIds.add(userId1);
        userIds.add(userId2);
        userIds.add(userId3);
        task.setPayload(userIds);

        if (!enqueueTask(task)) {
            return null;
        }

        return task;
    }

    /**
     * Queues operation 10006103. The worker calls deleteRoomMessage with pageType as the id,
     * roomIdss as the type and noticeMessage parsed as the message id. noticeMessage must
     * therefore be an integer string, or Integer.parseInt throws on the worker thread.
     */
    public ServerTask requestRoomNotice(int pageType, long roomIdss, String noticeMessage) {
        ServerTask task = new ServerTask(10006103);
        task.setCode(pageType);
        task.setStartId(roomIdss);
        task.setTag(noticeMessage);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    // Only queued when the room is not the user's own, or a session token is present.
    public ServerTask requestRoomEnter(long roomId) {
        ServerTask task = null;
        if (AppSettings.getInstance().getUserId() != roomId || !TextUtils.isEmpty(AppSettings.getInstance().getSessionToken())) {
            // Operation 10005001 goes to requestViewNameCard, with the room id read as a user id.
            task = new ServerTask(10005001);
            task.setStartId(roomId);
            if (!enqueueTask(task)) {
                task = null;
            }
        }
        return task;
    }

    public ServerTask setDefaultLuckId(PropItem propItem) {
        // Queues operation 10005046 for requestChangeLuckId, which needs the PropItem payload and
        // sends it back.
        ServerTask task = new ServerTask(10005046);

        task.setPayload(propItem);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Turns the signed-in user's stealth mode on or off; the result comes back as message 10006060.
     */
    public ServerTask switchStealth() {
        ServerTask task = new ServerTask(10006060);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask setDefaultCar(long userId) {
        // Queues operation 10005033 for requestChangeCarIn, which echoes userId back as the
        // message's first string.
        ServerTask task = new ServerTask(10005033);

        task.setStartId(userId);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomPassword(long roomId, String roomPassword) {
        // Queues operation 10003001. It has no case in either switch, so once the server config is
        // present dispatchTask removes it without a request.
        ServerTask task = new ServerTask(10003001);

        task.setStartId(roomId);
        task.setTag(roomPassword);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestPageInfo(int pageNumber, int pageSize) {
        // Queues operation 10002004, which the worker routes to getRankList. pageNumber is read as
        // the rank type, which picks the URL (4 and 5 take rankListExUrl); pageSize is read as the
        // type.
        ServerTask task = new ServerTask(10002004);

        task.setCode(pageNumber);
        task.setStatus(pageSize);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestUserProfile(ThirdPartyUser thirdPartyUser) {
        // Queues operation 10001006, which the worker routes to requestOpenPlatformRegister; that
        // handler needs the ThirdPartyUser payload.
        ServerTask task = new ServerTask(10001006);

        task.setPayload(thirdPartyUser);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestDeviceRegister(String clientVersion, String source, int defaultCommodityId, DeviceInfo deviceInfo) {
        // Queues operation 10007001, handled by dispatchTask's getReportResult. That handler
        // builds its URL from startId and status alone. Neither is set here, and the version,
        // source, commodity id and device info are not read there.
        ServerTask task = new ServerTask(10007001);

        task.setTag(clientVersion);
        task.setExtra(source);
        task.setCode(defaultCommodityId);

        task.setPayload(deviceInfo);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestLoginSession(String uid, int platform, String imei) {
        // Queues operation 10001008, which the worker routes to requestUpdateInfo. uid is sent as
        // the room id, platform as the gender and imei as the nickname.
        ServerTask task = new ServerTask(10001008);

        task.setCode(platform);
        task.setTag(uid);
        task.setExtra(imei);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask sendDeviceInfo(DeviceInfo deviceInfo) {
        DebugLog.info("HttpManager",
                "sendDeviceInfo->" + deviceInfo);
        // Operation 10007003 goes to sendDevicesInfo, which marks the info sent only on result 0.
        ServerTask task = new ServerTask(10007003);

        task.setPayload(deviceInfo);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask getUserProps(long roomId) {
        // Queues operation 10005019 for requestMyProps, with roomId as the id in its URL.
        ServerTask task = new ServerTask(10005019);

        task.setStartId(roomId);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask getMyPosters() {
        // Queues operation 10004015 for requestMyPosters. Its answer arrives as TaskManager event
        // -65456, not as an AppMessage.
        ServerTask task = new ServerTask(10004015);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask getUserLuckyIds(long userId) {
        // Queues operation 10005052 for requestViewLuckId, which builds getLuckIdUrl from the user
        // id.
        ServerTask task = new ServerTask(10005052);

        task.setStartId(userId);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask getUserTickets(long userId) {
        // Queues operation 10005037 for requestViewIdTicket, which builds getIdTicketUrl from the
        // user id.
        ServerTask task = new ServerTask(10005037);

        task.setStartId(userId);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomClose() {
        // Queues operation 10005044 for requestUserInfoForNode, whose message carries only the
        // result code.
        ServerTask task = new ServerTask(10005044);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask completeTask(int now) {
        // Queues operation 10005021 for requestTaskComplete. now goes in code, picks the URL and
        // comes back as arg1.
        ServerTask task = new ServerTask(10005021);

        task.setCode(now);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Deletes one of the user's photos; the handler reads the photo from the payload.
     */
    public ServerTask deletePhoto(Photo photo) {
        // Operation 10001043 goes to dispatchTask's deletePhoto(task).
        ServerTask task = new ServerTask(10001043);
        task.setPayload(photo);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestPing() {
        // Queues operation 10001010, handled by dispatchTask's getBindAccountEx, which refreshes
        // the local bound-account flags.
        ServerTask task = new ServerTask(10001010);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestNickname(String nickname, int userId) {
        // Queues operation 10001009, handled by dispatchTask's bindThirdAccount. That handler
        // sends tag and extra to getVerifyPhoneUrl; extra is not set here, and code is not read
        // there.
        ServerTask task = new ServerTask(10001009);
        task.setTag(nickname);
        task.setCode(userId);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestAvatar(int photoId) {
        // Same operation 10001010 as requestPing. getBindAccountEx does not read the photo id in
        // code.
        ServerTask task = new ServerTask(10001010);
        task.setCode(photoId);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestPassword(String newPassword, String oldPassword) {
        // Queues operation 10001042, handled by dispatchTask's syncAccountInfo, which uses tag as
        // its URL and does not read extra.
        ServerTask task = new ServerTask(10001042);
        task.setTag(newPassword);
        task.setExtra(oldPassword);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Changes the password (ResetPassword): the current and the new one; the result comes back as
     * message 10005027.
     */
    public ServerTask requestResetPassword(String cur, String newPsw) {
        // resetPassword passes extra before tag to resetPasswordUrl and echoes both strings in its
        // reply.
        ServerTask task = new ServerTask(10005027);
        task.setTag(cur);
        task.setExtra(newPsw);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestBindAccount(String contact, String authCode) {
        // Queues operation 10001018, which the worker routes to bindPhone. contact is sent as the
        // phone and authCode as the code. On success the contact is stored as the phone number.
        ServerTask task = new ServerTask(10001018);
        task.setTag(contact);
        task.setExtra(authCode);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * Signs in as a guest; the result comes back as message 10007006.
     */
    public ServerTask requestGuestLogin() {
        // The worker routes operation 10007006 to requestQuestLogin.
        ServerTask task = new ServerTask(10007006);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomOpen(int gameId, int vertical) {
        // Queues operation 20000009, handled by dispatchTask's getReportList. gameId widens to
        // startId and is cast back to int there; vertical goes in status.
        ServerTask task = new ServerTask(20000009);
        task.setStartId((long) gameId);
        task.setStatus(vertical);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomSwitch(long roomId, int isAddThird, int cleanInfo) {
        // Queues operation 10002032 for requestHallPartRoomList. roomId is the start index, and
        // isAddThird and cleanInfo are its other two URL arguments.
        ServerTask task = new ServerTask(10002032);
        task.setStartId(roomId);
        task.setCode(isAddThird);
        task.setStatus(cleanInfo);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomRecord(long roomId, int type, int privacy) {
        // Queues operation 20031010 for requestUserGuardList, which sends nothing unless roomId
        // equals the stored user id.
        ServerTask task = new ServerTask(20031010);
        task.setStartId(roomId);
        task.setCode(type);
        task.setStatus(privacy);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomPublic(long roomId, boolean isPublic) {
        // Queues operation 20031009 for requestSetGuardCar. isPublic true is sent as 0 and false
        // as 1.
        ServerTask task = new ServerTask(20031009);
        task.setStartId(roomId);
        task.setCode(isPublic ? 0 : 1);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomCount(long roomId, int number) {
        // Queues operation 10003012 for requestUserManageRoomList, which sends nothing unless
        // roomId equals the stored user id. number goes into its URL.
        ServerTask task = new ServerTask(10003012);
        task.setStartId(roomId);
        task.setCode(number);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomTag(long tagId) {
        // Queues operation 50010014 for requestUserPackageList, which sends nothing unless tagId
        // equals the stored user id.
        ServerTask task = new ServerTask(50010014);
        task.setStartId(tagId);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestSearchKeyword(String keywordId) {
        // Queues operation 10002033 for requestUserViewedRoomList, which passes keywordId to
        // getUserInfosUrl.
        ServerTask task = new ServerTask(10002033);
        task.setTag(keywordId);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }


    public ServerTask requestPageCount(int curPage, int pageSize) {
        // Queues operation 10002036 for requestProvinceNewActors. curPage is read as the area id
        // and pageSize as the type; both are echoed as strings.
        ServerTask task = new ServerTask(10002036);

        task.setCode(curPage);
        task.setStatus(pageSize);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestPageSize(int list, int pageDefaultSize, int pageDefaultMinSize) {
        // Queues operation 10002037 for requestProvinceRoomList. list widens to the start index,
        // and the two sizes are its other URL arguments.
        ServerTask task = new ServerTask(10002037);

        task.setStartId((long) list);
        task.setCode(pageDefaultSize);
        task.setStatus(pageDefaultMinSize);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestGameStart(int gameId, int domainId, int gameResolutionType, boolean isVar, StreamInfo.StreamSource streamSource,boolean isVirtual) {
        // Queues operation 20010302 for requestCatalogueData. gameId is the first URL argument and
        // domainId the page index. The resolution type goes as a string tag and is parsed back to
        // an int. isVar goes as a string extra, echoed as the source. isVirtual becomes endId 1 or
        // 0, and the stream source goes as the payload.
        ServerTask task = new ServerTask(20010302);
        task.setCode(gameId);
        task.setStatus(domainId);
        task.setTag(String.valueOf(gameResolutionType));
        task.setExtra(String.valueOf(isVar));
        task.setEndId( isVirtual?1L:0L);
        task.setPayload(streamSource);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }


    public ServerTask requestRoomStatus() {
        // Queues operation 20031001 for getGuardInfos.
        ServerTask task = new ServerTask(20031001);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomSetting(long loginName, int isPublic, int recommend) {
        // Queues operation 20031002 for purchaseGuard, whose URL takes startId, code widened to
        // long, and status.
        ServerTask task = new ServerTask(20031002);
        task.setStartId(loginName);
        task.setCode(isPublic);
        task.setStatus(recommend);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomPrice(long code, int recommend) {
        // Queues operation 20031004 for handleActorWeekRankEx, which echoes recommend as arg1.
        ServerTask task = new ServerTask(20031004);
        task.setStartId(code);
        task.setStatus(recommend);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }


    /**
     * Operation 20000405. Compares the server's game-list md5 with the stored one and dispatches
     * no message.
     */
    public void checkGameVersion(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = ApiUrls.getGameListUrl();
            DebugLog.info("HttpManager", "getGameVersion url=" + url);
            StreamConnection conn = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
                GameListMd5Parser parser = new GameListMd5Parser();
                ResponseParser.parseStream(conn.getStream(), parser);
                // A non-empty md5 sets the new-game flag when nothing was stored or the stored
                // value differs, and is then stored. An empty one clears the stored value.
                // Example: stored "a1" and server "b2" set the flag and store "b2"; server "a1"
                // leaves the flag as it was.
                if (!TextUtils.isEmpty(parser.gameListMd5)) {
                    if (TextUtils.isEmpty(AppSettings.getInstance().getGameVersionCode())) {
                        AppSettings.getInstance().setHasNewGame(true);
                    } else {
                        if (!AppSettings.getInstance().getGameVersionCode().equals(parser.gameListMd5)) {
                            AppSettings.getInstance().setHasNewGame(true);
                        }
                    }
                    AppSettings.getInstance().setGameVersionCode(parser.gameListMd5);
                } else {
                    AppSettings.getInstance().setGameVersionCode(null);
                }

                if (conn.getConnection() != null) {
                    conn.getConnection().disconnect();
                }
                try {
                    if (conn.getStream() != null) {
                        conn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                DebugLog.error("HttpManager", "getGameVersion stream null");
            }
        }
    }

    /**
     * Operation 20020054. The parsed games list goes out as the message object with arg1 0.
     */
    public void fetchGameList(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = SnsUrlBuilder2.getGameTypeUrl();
            DebugLog.info("HttpManager", "getGameListEx url=" + url);
            StreamConnection conn = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
                GameListParser parser = new GameListParser();
                long lRet = ResponseParser.parseStream(conn.getStream(), parser);
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), lRet, 0, null, null, parser.games));

                if (conn.getConnection() != null) {
                    conn.getConnection().disconnect();
                }
                try {
                    if (conn.getStream() != null) {
                        conn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                DebugLog.error("HttpManager", "getGameListEx stream null");
            }
        }
    }

    /**
     * Operation 20020055, queued by requestRoomGameList. Same shape as fetchGameList, but with
     * GameListParser2 and a URL for the room in startId.
     */
    public void fetchRoomGameList(ServerTask task){
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = SnsUrlBuilder2.getApplyRoomUrl(task.getStartId());
            DebugLog.info("HttpManager", "getRoomGameList url=" + url);
            StreamConnection conn = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
                GameListParser2 parser = new GameListParser2();
                long lRet = ResponseParser.parseStream(conn.getStream(), parser);
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), lRet, 0, null, null, parser.games));

                if (conn.getConnection() != null) {
                    conn.getConnection().disconnect();
                }
                try {
                    if (conn.getStream() != null) {
                        conn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                DebugLog.error("HttpManager", "getRoomGameList stream null");
            }
        }
    }

	/**
	 * Operation 50005002. The parsed version string goes as the message's first string.
	 */
	public void requestRoomGameVersion(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getServiceUrl();
			DebugLog.info("HttpManager", "getRoomGameVersion url=" + url);
			StreamConnection streamConn = openStreamDefault(url, task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND
					&& streamConn != null) {
				VersionParser parser = new VersionParser();
				long rc = ResponseParser.parseStream(streamConn.getStream(),
						parser);
				AppMessage msg = new AppMessage(task.getOperation(), rc, 0,
						parser.version, null, null);
				MessageCenter.getInstance().dispatch(msg);
				if (streamConn.getConnection() != null) {
					streamConn.getConnection().disconnect();
				}
				try {
					if (streamConn.getStream() != null) {
						streamConn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} else {
				DebugLog.error("HttpManager", "getRoomGameVersion stream null");
			}
		}
	}

	/**
	 * Operation 10007006, queued by requestGuestLogin. A result of 0 is also reported to
	 * StatRemark as a login with the stored user id.
	 */
	private void requestQuestLogin(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = ApiUrls.getChannelUrl();
			DebugLog.info("HttpManager", "get QuestLogin url=" + url);
			StreamConnection streamConn = openStreamDefault(url, task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND
					&& streamConn != null) {
				SimpleParser parser = new SimpleParser();
				long rc = ResponseParser.parseStream(streamConn.getStream(),
						parser);
				AppMessage msg = new AppMessage(task.getOperation(), rc, 0, null, null, null);
				MessageCenter.getInstance().dispatch(msg);
				if (rc == 0L) {
					StatRemark.reportUserLogin(AppSettings.getInstance().getUserId(), true);
				}
				parser.clear();
				if (streamConn.getConnection() != null) {
					streamConn.getConnection().disconnect();
				}
				try {
					if (streamConn.getStream() != null) {
						streamConn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			} else {
				DebugLog.error("HttpManager", "getGuestLogin stream null");
			}
		}
	}

	/**
	 * Operation 10005026. tag must parse as an int type and the payload is a String. resultType,
	 * orderId and orderInfo go out as arg1 and the two strings.
	 */
	private void requestUnionPayOrder(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			// A non-numeric tag makes Integer.parseInt throw on the worker thread before any
			// request.
			int type = Integer.parseInt(task.getTag());
			String randomStr = (String) task.getPayload();
			String url = SnsUrlBuilder2.getUnionPayOrderUrl(task.getCode(), task.getStartId(), type, randomStr);
			DebugLog.info("HttpManager", "getUnionPayOrder url=" + url);
			StreamConnection streamConn = openStreamDefault(url, task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND
					&& streamConn != null) {
				UnionPayOrderParser parser = new UnionPayOrderParser();
				long rc = ResponseParser.parseStream(streamConn.getStream(),
						parser);
				AppMessage msg = new AppMessage(task.getOperation(), rc, parser.resultType, parser.orderId, parser.orderInfo, null);
				MessageCenter.getInstance().dispatch(msg);
				parser.clear();
				if (streamConn.getConnection() != null) {
					streamConn.getConnection().disconnect();
				}
				try {
					if (streamConn.getStream() != null) {
						streamConn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Operation 10002003. status builds the URL and tag labels any failure message. The user list
	 * is copied before parser.release().
	 */
	private void requestFollowRecommendedList(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getFollowCountUrl(task.getStatus());
			DebugLog.info("HttpManager", "getFollowRecommendedListEx url===" + url);
			StreamConnection conn = openStreamTagged(url, task.getOperation(),
					task.getTag());
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				RoomListParser parser = new RoomListParser();
				long rc = ResponseParser.parseStream(conn.getStream(), parser);

				ArrayList userList = new ArrayList<>();
				userList.addAll(parser.getList());
				parser.release();
				AppMessage msg = new AppMessage(task.getOperation(), rc, 0, null, null,userList);
				MessageCenter.getInstance().dispatch(msg);
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}


	/**
	 * Operation 10005043. code, status and startId (cast to int) build the URL, always with the
	 * CDN_HAVE stream source. The list is copied before release.
	 */
	private void requestKkHotRoomList(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getHotRoomListUrl(task.getCode(), task.getStatus(), (int) task.getStartId(), StreamInfo.StreamSource.CDN_HAVE);
			DebugLog.info("HttpManager", "getKKHotRoomListEx url===" + url);

			StreamConnection conn = openStreamTagged(url, task.getOperation(),
					task.getTag());
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				RoomListParser parser = new RoomListParser();
				long rc = ResponseParser.parseStream(conn.getStream(), parser);

				ArrayList roomList = new ArrayList<>();
				roomList.addAll(parser.getList());
				parser.release();

				AppMessage msg = new AppMessage(task.getOperation(), rc, 0,null,null,roomList);
				MessageCenter.getInstance().dispatch(msg);
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

		}
	}

	/**
	 * Operation 10005020. The stored task count is updated from parser.taskData.count whatever the
	 * result code. code comes back as arg1, with taskData as the object.
	 */
	private void requestTaskList(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = ApiUrls.getTaskListUrl();

			DebugLog.info("HttpManager", "get task list url=" + url);
			StreamConnection streamConn = openStreamDefault(url,
					task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND
					&& streamConn != null) {
				TaskListParser parser = new TaskListParser();
				long rs = ResponseParser.parseStream(streamConn.getStream(), parser);
				AppSettings.getInstance().setTaskCount(parser.taskData.count);
				AppMessage msg = new AppMessage(task.getOperation(), rs, task.getCode(),null,null,parser.taskData);
				MessageCenter.getInstance().dispatch(msg);
				parser.clear();
				if (streamConn.getConnection() != null) {
					streamConn.getConnection().disconnect();
				}
				try {
					if (streamConn.getStream() != null) {
						streamConn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}


	/**
	 * Operation 10005022. Same as requestTaskList, except that code builds the URL and the reply
	 * also carries status and parser.reward as strings, e.g. "3" and "50".
	 */
	private void requestTaskMoney(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getTaskMoneyUrl(task.getCode());

			DebugLog.info("HttpManager", "get task money url=" + url);
			StreamConnection streamConn = openStreamDefault(url,
					task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND
					&& streamConn != null) {
				TaskListParser parser = new TaskListParser();
				long rs = ResponseParser.parseStream(streamConn.getStream(), parser);
				AppSettings.getInstance().setTaskCount(parser.taskData.count);
				AppMessage msg = new AppMessage(task.getOperation(), rs, task.getCode(),""+task.getStatus(),""+parser.reward,parser.taskData);
				MessageCenter.getInstance().dispatch(msg);
				parser.clear();
				if (streamConn.getConnection() != null) {
					streamConn.getConnection().disconnect();
				}
				try {
					if (streamConn.getStream() != null) {
						streamConn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Operation 10005021, queued by completeTask. Same shape as requestTaskList, with
	 * getTaskCompleteUrl built from code.
	 */
	private void requestTaskComplete(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getTaskCompleteUrl(task.getCode());

			DebugLog.info("HttpManager", "get task complete url=" + url);
			StreamConnection streamConn = openStreamDefault(url,
					task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND
					&& streamConn != null) {
				TaskListParser parser = new TaskListParser();
				long rs = ResponseParser.parseStream(streamConn.getStream(), parser);
				AppSettings.getInstance().setTaskCount(parser.taskData.count);
				AppMessage msg = new AppMessage(task.getOperation(), rs, task.getCode(),null,null,parser.taskData);
				MessageCenter.getInstance().dispatch(msg);
				parser.clear();
				if (streamConn.getConnection() != null) {
					streamConn.getConnection().disconnect();
				}
				try {
					if (streamConn.getStream() != null) {
						streamConn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}


	/**
	 * Operation 10006017. Same shape again, with arg1 fixed at 0.
	 */
	private void requestTaskCompleteList(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getCompletedTasksUrl();

			DebugLog.info("HttpManager", "get task complete url=" + url);
			StreamConnection streamConn = openStreamDefault(url,
					task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND
					&& streamConn != null) {
				TaskListParser parser = new TaskListParser();
				long rs = ResponseParser.parseStream(streamConn.getStream(), parser);
				AppSettings.getInstance().setTaskCount(parser.taskData.count);
				AppMessage msg = new AppMessage(task.getOperation(), rs, 0,null,null,parser.taskData);
				MessageCenter.getInstance().dispatch(msg);
				parser.clear();
				if (streamConn.getConnection() != null) {
					streamConn.getConnection().disconnect();
				}
				try {
					if (streamConn.getStream() != null) {
						streamConn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Operation 10003015. The list is copied and the total read before parser.release(), so both
	 * survive it. tag comes back as the first string.
	 */
	private void requestRecommendedList(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getRecommendedListUrl();

			DebugLog.info("HttpManager", "get tuijian list url=" + url);
			StreamConnection streamConn = openStreamDefault(url,
					task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND
					&& streamConn != null) {
				RoomListParser parser = new RoomListParser();
				long rs = ResponseParser
						.parseStream(streamConn.getStream(), parser);
				List roomList = new ArrayList<>();
				roomList.addAll(parser.getList());
				int totalPages = parser.getTotal();
				parser.release();
				AppMessage msg = new AppMessage(task.getOperation(), rs,
						totalPages, task.getTag(), null, roomList);
				MessageCenter.getInstance().dispatch(msg);
				if (streamConn.getConnection() != null) {
					streamConn.getConnection().disconnect();
				}
				try {
					if (streamConn.getStream() != null) {
						streamConn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}


	/**
	 * Operation 10005019, queued by getUserProps. Listeners get a copy of propList, with arg1 -1.
	 */
	private void requestMyProps(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getMyPropsUrl(task.getStartId());
			DebugLog.info("HttpManager", "get my props url=" + url);
			StreamConnection conn = openStreamDefault(url, task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				MyPropsParser parser = new MyPropsParser();
				long rc = ResponseParser.parseStream(conn.getStream(), parser);

				AppMessage msg = new AppMessage(task.getOperation(), rc,-1,null,null,new ArrayList(parser.propList));
				MessageCenter.getInstance().dispatch(msg);
				parser.clear();
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Operation 10004015. Instead of an AppMessage it fires TaskManager event -65456, whose
	 * ParseResult holds "rc" and "total".
	 */
	private void requestMyPosters(ServerTask task){
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getMyPostersUrl();
			DebugLog.info("HttpManager", "get my posters url=" + url);
			StreamConnection conn = openStreamDefault(url, task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				final PostersParser parser = new PostersParser();
				final long rc = ResponseParser.parseStream(conn.getStream(), parser);
				// The code and count are held in final locals, so the later parser.clear() cannot
				// change what the event reports.
				final int posterCount = parser.getPosterCount();

				BaseRequest request = new BaseRequest() {

					@Override
					public int getId() {
						return -65456;
					}

					@Override
					public ParseResult createResult() {
						ParseResult result = new ParseResult();
						result.put("rc", rc);
						result.put("total", posterCount);
						return result;
					}
				};
				TaskManager.getInstance().dispatchEvent(request);
				parser.clear();
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Operation 10005052. A copy of luckIdList goes out with arg1 -1.
	 */
	private void requestViewLuckId(ServerTask task){
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getLuckIdUrl(task.getStartId());
			DebugLog.info("HttpManager", "viewLuckId url=" + url);
			StreamConnection conn = openStreamDefault(url, task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				LuckIdParser parser = new LuckIdParser();
				long rc = ResponseParser.parseStream(conn.getStream(), parser);

				AppMessage msg = new AppMessage(task.getOperation(), rc,-1,null,null,new ArrayList(parser.luckIdList));
				MessageCenter.getInstance().dispatch(msg);
				parser.clear();
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Operation 10005037. arg1 is the list size, e.g. 3 for three tickets, and the object is a
	 * copy of the list.
	 */
	private void requestViewIdTicket(ServerTask task){
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getIdTicketUrl(task.getStartId());
			DebugLog.info("HttpManager", "viewIdTicket url=" + url);
			StreamConnection conn = openStreamDefault(url, task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				IdTicketParser parser = new IdTicketParser();
				long rc = ResponseParser.parseStream(conn.getStream(), parser);

				AppMessage msg = new AppMessage(task.getOperation(), rc,parser.propList.size(),null,null,new ArrayList(parser.propList));
				MessageCenter.getInstance().dispatch(msg);
				parser.clear();
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Operation 10005044. The message carries only the result code.
	 */
	private void requestUserInfoForNode(ServerTask task){
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getUserInfoForNodeUrl();
			DebugLog.info("HttpManager", "getUserInfoForNode url=" + url);
			StreamConnection conn = openStreamDefault(url, task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				UserInfoParser parser = new UserInfoParser();
				long rc = ResponseParser.parseStream(conn.getStream(), parser);

				AppMessage msg = new AppMessage(task.getOperation(), rc,-1,null,null,null);
				MessageCenter.getInstance().dispatch(msg);
				parser.clear();
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Operation 10008001. code and status build the URL, familyTotal is arg1 and the object is a
	 * copy of the list.
	 */
	private void requestFamilyList(ServerTask task){
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getFamilyListUrl(task.getCode(),task.getStatus());
			DebugLog.info("HttpManager", "getFamilyList url=" + url);
			StreamConnection conn = openStreamDefault(url, task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				FamilyListParser parser = new FamilyListParser();
				long rc = ResponseParser.parseStream(conn.getStream(), parser);

				AppMessage msg = new AppMessage(task.getOperation(), rc,parser.familyTotal,null,null,new ArrayList(parser.families));
				MessageCenter.getInstance().dispatch(msg);
				parser.clear();
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Operation 10008006. The role, the family name, the medal (as a string) and the family id go
	 * back as arg1, the two strings and the object.
	 */
	private void requestUserFamily(ServerTask task){
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getUserFamilyUrl();
			DebugLog.info("HttpManager", "getUserFamily url=" + url);
			StreamConnection conn = openStreamDefault(url, task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				UserFamilyParser parser = new UserFamilyParser();
				long rc = ResponseParser.parseStream(conn.getStream(), parser);

				AppMessage msg = new AppMessage(task.getOperation(), rc,parser.memberRole,parser.familyName,""+parser.medal,parser.familyId);
				MessageCenter.getInstance().dispatch(msg);
				parser.clear();
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}



	/**
	 * Operation 10001006, queued by requestUserProfile. On result 0 it reports the user, marks the
	 * user logged in, stores profile, account, platform and session token, queues a heartbeat and
	 * dispatches the recommended rooms with canInvite as arg1. Any other result dispatches arg1 -1
	 * only.
	 */
	private void requestOpenPlatformRegister(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			// The payload must be a ThirdPartyUser; any other type throws ClassCastException
			// here.
			final ThirdPartyUser uinfo = (ThirdPartyUser) task
					.getPayload();
			String openPlatformUrl = SnsUrlBuilder2.getOpenPlatformRegisterUrl(uinfo);
			DebugLog.info("HttpManager", "openPlatformRegisteEx url="
							+ openPlatformUrl);
			StreamConnection conn = openStreamDefault(
					openPlatformUrl, task.getOperation());
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				OpenPlatformRegisterParser parser = new OpenPlatformRegisterParser();
				long rc = ResponseParser.parseStream(conn.getStream(),
						parser);
				AppMessage msg;
				if (rc == 0L) {
					PhotoAlbum userInfo = parser.userInfo;
					// A failing report is swallowed, so the login still completes.
					try{
						ServiceRegistry.getInstance().getDataService().reportEvent(uinfo.getPlatform(),
								userInfo.getUserId(),
								userInfo.getNickname(), CommonSettings
										.getInstance().getPhoneNum(),
								userInfo.getSex(), null,
								uinfo.uid, uinfo.description, userInfo.getPortraitUrl());
					}catch(Exception ex){
						;
					}
					AppSettings.getInstance().setLoggedIn(true);
					AppSettings.getInstance().setUserInfo(parser.userInfo);
					ArrayList roomList = new ArrayList<>(
							parser.recommendedRooms);
					AppSettings.getInstance().setLoginAccount(
							uinfo.uid,
							uinfo.getPlatform());
					// Platform 20 also stores the description as CommonSettings' extra info.
					if(uinfo.getPlatform()==20){
						CommonSettings.getInstance().setExtraInfo(
								uinfo.description);
					}
					AppSettings.getInstance().setSessionToken(
							parser.sessionToken);
					sendHeartbeat();
					msg = new AppMessage(
							task.getOperation(), rc,
							parser.canInvite, null, null,
							roomList);
					MessageCenter.getInstance()
							.dispatch(msg);
					// If the login action reports that it handled the result, the method returns
					// once the connection is closed: the statistics, the follow-up event, the
					// login-flag message and parser.clear() are skipped.
					if (ImManager.getInstance()
                            .getLoginAction().apply(rc == 0L)) {
						conn.getConnection().disconnect();
						return;
					}
					StatRemark.reportUserLogin(userInfo.getUserId(), true);
					StatRemark.insertPlatformRemark(null, "25", "2411", uinfo.getPlatform());
				} else {
					msg = new AppMessage(
							task.getOperation(), rc, -1,
							null, null, null);
					MessageCenter.getInstance()
							.dispatch(msg);
				}
				// Reached on failure, and on success when the login action declines. -65501
				// follows success and -65420 failure.
				if(rc ==0L){
					TaskManager.getInstance().dispatchEvent(new BaseRequest() {
						@Override
						public int getId() {
							return -65501;
						}
					});
				}else{
					TaskManager.getInstance().dispatchEvent(new BaseRequest() {

						@Override
						public int getId() {
							return -65420;
						}

					});
				}
				if (parser.loginFlag) {
					AppMessage cmsg = new AppMessage(
							2011, 0L, 0, null, null, null);
					MessageCenter.getInstance().dispatch(cmsg);
				}
				parser.clear();
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Operation 10001008, queued by requestLoginSession. tag, code and extra are sent as room id,
	 * gender and nickname.
	 */
	private void requestUpdateInfo(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String rid = task.getTag();
			int gender = task.getCode();
			String nickname = task.getExtra();
			DebugLog.info("HttpManager", "roomid=>" + rid);
			String url = SnsUrlBuilder2.getUpdateInfoUrl(rid, gender, nickname);
			DebugLog.info("HttpManager", "updateInfoEx url=" + url);
			// The failure message and the reply both use 10001008 explicitly instead of the task's
			// operation; on this route the two are equal.
			StreamConnection conn = openStreamDefault(url, 10001008);
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				SimpleParser parser = new SimpleParser();
				long rc = ResponseParser.parseStream(conn.getStream(), parser);
				// The parser is cleared right away, since only the result code is needed.
				parser.clear();
				// A UserInfo2 is always dispatched (listeners read its gender); it is filled
				// with the new gender and nickname, and the stored account is updated, only when
				// the response code is zero.
				UserInfo2 userInfo = new UserInfo2();
				if (rc == 0L) {
					userInfo.gender = gender;
					userInfo.setNickname(nickname);
					ServiceRegistry.getInstance().getDataService().setValue(nickname, gender);
				}

				AppMessage msg = new AppMessage(10001008, rc,-1,null,null,userInfo);
				MessageCenter.getInstance().dispatch(msg);
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Operations 10003003 and 10003004. The operation itself goes into getMyFansUrl along with
	 * startId and status, and it is the only field that tells the two apart.
	 */
	private void requestMyFans(ServerTask task) {
		if (task.getState() == ServerTask.OPERATION_SEND) {
			String url = SnsUrlBuilder2.getMyFansUrl(task.getOperation(), task.getStartId(), task.getStatus());
			DebugLog.info("HttpManager", "getMyFansEx url=" + url);

			StreamConnection conn = openStreamTagged(url, task.getOperation(),
					task.getTag());
			if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
				RoomListParser parser = new RoomListParser();
				long rc = ResponseParser.parseStream(conn.getStream(), parser);

				ArrayList userList = new ArrayList<>();
				userList.addAll(parser.getList());
				// The total is read and the list copied before release. tag is echoed as the first
				// string.
				int totalPage = parser.getTotal();
				parser.release();

				AppMessage msg = new AppMessage(task.getOperation(), rc, totalPage, task.getTag(), null,userList);
				MessageCenter.getInstance().dispatch(msg);
				if (conn.getConnection() != null) {
					conn.getConnection().disconnect();
				}
				try {
					if (conn.getStream() != null) {
						conn.getStream().close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

    /**
     * Operation 10001005, queued by requestBindPhone. Uses openStream directly, with a 30 s
     * connect and a 60 s read timeout.
     */
    private void buyMucEmoPackage(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {

            long emoId = task.getStartId();
            int payType = task.getCode();
            String scene = task.getTag();
            String url = SnsUrlBuilder2.getFacePackPayUrl(emoId, payType);
            DebugLog.info("HttpManager", "buyMucEmoPackage url==" + url);

            StreamConnection httpRet = openStream(url, task.getOperation(), null, 30000, 60000);
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    NowPriceParser nowPriceParser = new NowPriceParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), nowPriceParser);
                    nowPriceParser.release();
                    // nowPrice and the emo id go back as strings, the scene tag as the object, and
                    // payType as arg1.
                    MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, payType, String.valueOf(nowPriceParser.nowPrice), String.valueOf(emoId), scene));

                    if (httpRet.getConnection() != null) {
                        httpRet.getConnection().disconnect();
                    }
                    try {
                        if (httpRet.getStream() != null) {
                            httpRet.getStream().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Operation 10007001, queued by requestDeviceRegister. Also uses 30 s and 60 s timeouts, and
     * reads records after release().
     */
    private void getReportResult(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = SnsUrlBuilder2.getAnchorListUrl(task.getStartId(), task.getStatus());
            DebugLog.info("HttpManager", "getReportResult url==" + url);

            StreamConnection httpRet = openStream(url, task.getOperation(), null, 30000, 60000);
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    UserReportListParser p = new UserReportListParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), p);
                    p.release();
                    MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, -1, null, null, p.records));

                    if (httpRet.getConnection() != null) {
                        httpRet.getConnection().disconnect();
                    }
                    try {
                        if (httpRet.getStream() != null) {
                            httpRet.getStream().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Operation 10001015, queued by logout(). Once a stream is open, it clears the login state,
     * push state and user data whatever the server answered. Only the IM logout action is told
     * whether the result was 0.
     */
    private void logout(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = SnsUrlBuilder2.getRefreshTokenUrl();
            DebugLog.info("HttpManager", "logout url==" + url);
            StreamConnection httpRet = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    long result = 0;
                    SimpleParser p = new SimpleParser();
                    result = ResponseParser.parseStream(httpRet.getStream(), p);
                    p.release();

                    AppSettings.getInstance().setLoginState(0);
                    AppSettings.getInstance().setPushState(0, false);
                    AppSettings.getInstance().setLogoutFlag(true);
                    DebugLog.debug("HttpManager", "==============logout_111111");

                    // Pending chat messages are saved before the list is cleared. In the other
                    // order there would be nothing left to save.
                    ChatMessageManager.getInstance().persistPendingMessages();
                    ChatMessageManager.getInstance().clearMessages();

                    AppSettings.getInstance().clearUserData();
                    AppSettings.getInstance().clearLoginData();

                    boolean bol = ImManager.getInstance().getLogoutAction().apply((0x0 == result) ? true : false);

                    // A false return from handleLogout means the IM layer did not take over. In
                    // that case this method dispatches the logout message itself with result 0
                    // (10001025, which the screens listen for), then fires a BaseRequest event of
                    // type -65516.
                    if (!bol) {
                        MessageCenter.getInstance().dispatch(new AppMessage(10001025, 0, 0, null, null, null));
                        TaskManager.getInstance().dispatchEvent(new BaseRequest() {

                            @Override
                            public int getId() {
                                return -65516;
                            }
                        });

                    }

                    if (httpRet.getConnection() != null) {
                        httpRet.getConnection().disconnect();
                    }
                    try {
                        if (httpRet.getStream() != null) {
                            httpRet.getStream().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 获取家族信息
     */
    private void getFamilyInfoList(ServerTask task) {
        // Operation 10008002, queued by requestGiftById. code builds the URL and comes back as
        // arg1, with parser.family as the object. A null task returns at once.
        if (task == null){
            return;
        }
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = SnsUrlBuilder2.getFamilyInfoUrl(task.getCode());
            DebugLog.info("HttpManager", "get familyInfo list url=" +url);
            StreamConnection httpRet = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    FamilyInfoParser p = new FamilyInfoParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), p);
                    MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, task.getCode(), null, null, p.family));

                    if (httpRet.getConnection() != null) {
                        httpRet.getConnection().disconnect();
                    }
                    try {
                        if (httpRet.getStream() != null) {
                            httpRet.getStream().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 取得家族成员房间信息
     */
    private void getFamilyRoomListEx(ServerTask task) {
        // Operation 10008004, queued by requestGiftPage. tag is parsed as the family id, or -1
        // when null.
        if (task.getState() == ServerTask.OPERATION_SEND) {

            int orderType = task.getCode();
            int leaderAppId = task.getStatus();
            int familyId = -1;
            if (task.getTag() != null){
                familyId = Integer.parseInt(task.getTag());
            }

            String url = ApiUrls.getFamilyMembersUrl(familyId,orderType,leaderAppId);
            DebugLog.info("HttpManager", "getFamilyRoomListEx url=" + url);

            StreamConnection httpRet = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    NewRoomParser p = new NewRoomParser();
                    // The value named total here is the parse result code. p.roomTotal is arg1,
                    // and the family id and order type come back as strings.
                    long total = ResponseParser.parseStream(httpRet.getStream(), p);
                    ArrayList rooms = new ArrayList(p.rooms);
                    MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), total, p.roomTotal, familyId + "",
                            orderType + "", rooms));
                    p.release();

                    if (httpRet.getConnection() != null) {
                        httpRet.getConnection().disconnect();
                    }
                    try {
                        if (httpRet.getStream() != null) {
                            httpRet.getStream().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 申请加入家族 ex
     */
    private void applyJoinFamilyEx(ServerTask task) {
        // Operation 10008005. status is the leader app id in the URL, and only the result code is
        // reported.
        if (task.getState() == ServerTask.OPERATION_SEND) {
            int leaderAppId = task.getStatus();
            String url = SnsUrlBuilder2.getFamilyJoinUrl(leaderAppId);
            DebugLog.info("HttpManager", "applyJoinFamilyEx url=" + url);
            StreamConnection httpRet = openStreamDefault(url, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    SimpleParser simpleParser = new SimpleParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), simpleParser);
                    MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, 0, null, null, null));
                    simpleParser.release();

                    if (httpRet.getConnection() != null) {
                        httpRet.getConnection().disconnect();
                    }
                    try {
                        if (httpRet.getStream() != null) {
                            httpRet.getStream().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 申请退出家族 ex
     */
    private void applyQuitFamilyEx(ServerTask task) {
        // Operation 10008007. status is the leader app id in the URL.
        if (task.getState() == ServerTask.OPERATION_SEND) {
            int leaderAppId = task.getStatus();
            String url = SnsUrlBuilder2.getFamilyLeaveUrl(leaderAppId);
            DebugLog.info("HttpManager", "applyQuitFamilyEx url=" + url);
            StreamConnection httpRet = openStreamDefault(url, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    SimpleParser simpleParser = new SimpleParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), simpleParser);
                    // On result 0 the local family data is cleared before listeners hear of it, so
                    // they already see it gone.
                    if (result == 0){
                        AppSettings.getInstance().clearFamilyData();
                    }
                    MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, 0, null, null, null));
                    simpleParser.release();

                    if (httpRet.getConnection() != null) {
                        httpRet.getConnection().disconnect();
                    }
                    try {
                        if (httpRet.getStream() != null) {
                            httpRet.getStream().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Operation 10008021. showMoney goes out as the object.
     */
    private void buyFamilyMedalEx(ServerTask task){
        if (task.getState() == ServerTask.OPERATION_SEND){
            int leaderAppId = task.getStatus();
            int payType = task.getCode();
            // The payload is unboxed as a long, so it must be a non-null Long, which is how
            // requestGiftSend makes it.
            long familyId = (long) task.getPayload();
            String url = SnsUrlBuilder2.getFamilyMedalUrl(leaderAppId,payType,familyId);
            DebugLog.info("HttpManager","buyFamilyMedalEx url=" +url);
            StreamConnection httpRet = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND){
                if (httpRet != null){
                    MoneyParser moneyParser = new MoneyParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), moneyParser);
                    MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, 0, null, null, moneyParser.showMoney));
                    moneyParser.release();

                    if (httpRet.getConnection() != null) {
                        httpRet.getConnection().disconnect();
                    }
                    try {
                        if (httpRet.getStream() != null) {
                            httpRet.getStream().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Operation 10005017. tag is the order id. Uses a 20 s connect and a 60 s read timeout.
     */
    private void queryOrder(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String orderId = task.getTag();
            String url = SnsUrlBuilder2.getPayQueryUrl(orderId, 50);
            DebugLog.info("HttpManager", "queryOrder url==" + url);
            StreamConnection httpRet = openStream(url, task.getOperation(), null, 20000, 60000);
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    StatusMoneyParser parser = new StatusMoneyParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), parser);
                    parser.release();

                    // The message carries status and the money as a decimal string. Both are read
                    // after release().
                    MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, parser.status, Long.toString(parser.money), null, null));

                    if (httpRet.getConnection() != null) {
                        httpRet.getConnection().disconnect();
                    }
                    try {
                        if (httpRet.getStream() != null) {
                            httpRet.getStream().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Operation 40000025. tag is the order id for getOrderCancelUrl. The money goes out as the
     * first string, read after release().
     */
    private void queryUnionPayMoney(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String orderId = task.getTag();
            String url = ApiUrls.getOrderCancelUrl(orderId);
            DebugLog.info("HttpManager", "queryUnionPayMoney url==" + url);
            StreamConnection httpRet = openStream(url, task.getOperation(), null, 30000, 60000);
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    com.galmeto.meshow.room.sns.httpparser.MoneyParser daMoneyParser = new com.galmeto.meshow.room.sns.httpparser.MoneyParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), daMoneyParser);
                    daMoneyParser.release();

                    MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, -1, daMoneyParser.money, null, null));

                    if (httpRet.getConnection() != null) {
                        httpRet.getConnection().disconnect();
                    }
                    try {
                        if (httpRet.getStream() != null) {
                            httpRet.getStream().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Operation 10001025. startId is the money, code the pay type and endId the user id cast to
     * int. maxAmount is arg1 and json2 the object.
     */
    private void getPayecoInfo(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            int memPayType = task.getCode();
            long money = task.getStartId();
            int userId = (int) task.getEndId();
            String url = SnsUrlBuilder2.getChargeUrl(memPayType, money, 43, userId);
            DebugLog.info("HttpManager", "getPayecoInfo url==" + url);
            StreamConnection httpRet = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    MaxAmountParser p = new MaxAmountParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), p);
                    MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result,
                            p.maxAmount, null, null, p.json2));

                    if (httpRet.getConnection() != null) {
                        httpRet.getConnection().disconnect();
                    }
                    try {
                        if (httpRet.getStream() != null) {
                            httpRet.getStream().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Operation 10005903. Same as getPayecoInfo with a different fixed third URL argument, except
     * that the user id comes from tag, which must parse as an int. payRequest is the object.
     */
    private void getWeChatInfo(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            int memPayType = task.getCode();
            long money = task.getStartId();
            int userId = Integer.parseInt(task.getTag());
            String url = SnsUrlBuilder2.getChargeUrl(memPayType, money, 22, userId);
            DebugLog.info("HttpManager", "getWeChatInfo url==" + url);
            StreamConnection httpRet = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    WxPayParser p = new WxPayParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), p);
                    MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result,
                            p.maxAmount, null, null, p.payRequest));

                    if (httpRet.getConnection() != null) {
                        httpRet.getConnection().disconnect();
                    }
                    try {
                        if (httpRet.getStream() != null) {
                            httpRet.getStream().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The user's reports and their outcomes (UserReportResult): a page from the task's start id, of
     * its status's size, as UserReportListParser reads it.
     */
    private void getReportList(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = SnsUrlBuilder2.getReportResultUrl((int) task.getStartId(), task.getStatus());
            StreamConnection conn = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
                UserReportListParser p = new UserReportListParser();
                long result = ResponseParser.parseStream(conn.getStream(), p);
                MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, 0, null, null, p.records));
                if (conn.getConnection() != null) {
                    conn.getConnection().disconnect();
                }
                try {
                    if (conn.getStream() != null) {
                        conn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads a payload of six strings in a fixed order: number, spid, spvalue, note, randomNo,
     * signature. A shorter array throws ArrayIndexOutOfBoundsException. The pay type comes back as
     * the object, boxed.
     */
    private void getUnicomInfo(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            int memPayType = task.getCode();
            long money = task.getStartId();
            String[] temp = (String[]) task.getPayload();
            String number = temp[0];
            String spid = temp[1];
            String spvalue = temp[2];
            String note = temp[3];
            String randomNo = temp[4];
            String signature = temp[5];
            // tag must parse as an int user id.
            int userId = Integer.parseInt(task.getTag());
            String url = SnsUrlBuilder2.getChargeV2Url(memPayType, money, 9, number, spid, spvalue, note, userId,
                    randomNo, signature);
            DebugLog.info("HttpManager", "getUnicomInfo url==" + url);
            StreamConnection httpRet = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    OrderCallbackParser p = new OrderCallbackParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), p);
                    p.release();

                    MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result,
                            p.maxAmount, p.orderId, p.callback, memPayType));

                    if (httpRet.getConnection() != null) {
                        httpRet.getConnection().disconnect();
                    }
                    try {
                        if (httpRet.getStream() != null) {
                            httpRet.getStream().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Operation 409. tag goes into the URL and comes back as the first string.
     */
    private void weiboBindEx(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String weibo = task.getTag();
            String url = SnsUrlBuilder2.getWeiboNameUrl(weibo);
            DebugLog.info("HttpManager", "weiboBindEx url=" + url);
            StreamConnection httpRet = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    SimpleParser simpleParser = new SimpleParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), simpleParser);
                    MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, -1, task.getTag(), null, null));
                    simpleParser.release();

                    if (httpRet.getConnection() != null) {
                        httpRet.getConnection().disconnect();
                    }
                    try {
                        if (httpRet.getStream() != null) {
                            httpRet.getStream().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 绑定所有官方帐号
     */
    private void bindAccountAll(ServerTask task) {

        if (task.getState() == ServerTask.OPERATION_SEND) {
            // Operation 413. code is the account type and tag the openId; both are echoed back.
            int account = task.getCode();
            String openId = task.getTag();
            String url = SnsUrlBuilder2.getBindAccountUrl(openId, account);
            DebugLog.info("HttpManager", "bindAccountAll url = " + url);
            StreamConnection httpRet = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    SimpleParser p = new SimpleParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), p);

                    MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, account, openId, null, null));
                    p.release();

                    if (httpRet.getConnection() != null) {
                        httpRet.getConnection().disconnect();
                    }
                    try {
                        if (httpRet.getStream() != null) {
                            httpRet.getStream().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * 取消绑定所有官方帐号
     */
    private void unBindAccountAll(ServerTask task) {

        if (task.getState() == ServerTask.OPERATION_SEND) {
            // Operation 415. The account type in code is echoed as arg1.
            int account = task.getCode();
            String url = SnsUrlBuilder2.getOpenPlatformUrl(account);
            DebugLog.info("HttpManager", "unBindAccountAll url = " + url);
            StreamConnection httpRet = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    SimpleParser p = new SimpleParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), p);

                    MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, account, null, null, null));
                    p.release();

                    if (httpRet.getConnection() != null) {
                        httpRet.getConnection().disconnect();
                    }
                    try {
                        if (httpRet.getStream() != null) {
                            httpRet.getStream().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 获取已绑定的帐号信息
     */
    @SuppressLint("UseSparseArrays")
    private void getBindAccountEx(ServerTask task) {

        // Operation 10001010. The connection is closed before the map is applied, because the
        // parser already holds the accounts.
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = SnsUrlBuilder2.getAccountInfoUrl();
            DebugLog.info("HttpManager", "getBindAccountEx url=" + url);
            StreamConnection httpRet = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    BoundAccountParser p = new BoundAccountParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), p);
                    SparseArray<String> map = p.accounts;
                    DebugLog.info("HttpManager", "getBindAccountEx map = " + map.toString());
                    if (httpRet.getConnection() != null) {
                        httpRet.getConnection().disconnect();
                    }
                    try {
                        if (httpRet.getStream() != null) {
                            httpRet.getStream().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // On result 0 all four bound flags are reset, then set again from the keys
                    // present: key 1 sets the weibo flag and account, 20 the weixin flag and
                    // account, 2 the QQ flag, and -4 only stores the phone number. Example: keys
                    // {1, -4} leave weibo bound, QQ and weixin unbound, and the phone number
                    // stored, while the phone-bound flag stays false.
                    if (result == 0) {
                        AppSettings.getInstance().setPhoneBound(false);
                        AppSettings.getInstance().setWeiboBound(false);
                        AppSettings.getInstance().setQqBound(false);
                        AppSettings.getInstance().setWeixinBound(false);

                        // 按帐号类型更新本地绑定状态
                        for (int i = 0; i < map.size(); i++) {
                            int key = map.keyAt(i);
                            if (key == 1) {
                                AppSettings.getInstance().setWeiboBound(true);
                                AppSettings.getInstance().setWeiboAccount(map.get(1));
                            }
                            if (key == 20) {
                                AppSettings.getInstance().setWeixinBound(true);
                                AppSettings.getInstance().setWeixinAccount(map.get(20));
                            }
                            if (key == 2) {
                                AppSettings.getInstance().setQqBound(true);
                                AppSettings.getInstance().saveInfoString(map.get(2));
                            }
                            if (key == -4) {
                                if (map.get(key) != null) {
                                    AppSettings.getInstance().setPhoneNumber(map.get(-4));
                                }
                            }
                        }
                    }

                    MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, -1, null, null, null));
                    p.release();
                }
            }
        }
    }

    /**
     * 绑定第三方帐号
     */
    private void bindThirdAccount(ServerTask task) {

        // Operation 10001009. tag and extra go to getVerifyPhoneUrl, and tag comes back as the
        // first string.
        if (task.getState() == ServerTask.OPERATION_SEND) {

            String url = SnsUrlBuilder2.getVerifyPhoneUrl(task.getTag(), task.getExtra());

            StreamConnection httpRet = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    SimpleParser p = new SimpleParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), p);

                    MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, -1, task.getTag(), null, null));
                    p.release();

                    if (httpRet.getConnection() != null) {
                        httpRet.getConnection().disconnect();
                    }
                    try {
                        if (httpRet.getStream() != null) {
                            httpRet.getStream().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 取消绑定第三方帐号
     */
    private void unbindThirdAccount(ServerTask task) {

        // Operation 10005036, queued by createLogoutRequest. tag and extra go to
        // getPhoneVerifyUrl.
        if (task.getState() == ServerTask.OPERATION_SEND) {

            String url = SnsUrlBuilder2.getPhoneVerifyUrl(task.getTag(), task.getExtra());

            StreamConnection httpRet = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    SimpleParser p = new SimpleParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), p);

                    MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, -1, task.getTag(), null, null));
                    p.release();

                    // The bound account named by tag is removed locally only after listeners were
                    // told, and only on result 0.
                    if (result == 0){
                        AppSettings.getInstance().removeBoundAccount(task.getTag());
                    }

                    if (httpRet.getConnection() != null) {
                        httpRet.getConnection().disconnect();
                    }
                    try {
                        if (httpRet.getStream() != null) {
                            httpRet.getStream().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Operation 10001042. tag is used as the URL exactly as given.
     */
    private void syncAccountInfo(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = task.getTag();
            StreamConnection httpRet = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    MoneyParser p = new MoneyParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), p);
                    // showMoney is stored only on result 0 and only when it is positive, so a 0
                    // from the server leaves the stored value. maxAmount is arg1.
                    if (result == 0 && p.showMoney > 0) {
                        AppSettings.getInstance().setShowMoney(p.showMoney);
                    }

                    p.release();
                    MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, p.maxAmount, null, null, null));

                    if (httpRet.getConnection() != null) {
                        httpRet.getConnection().disconnect();
                    }
                    try {
                        if (httpRet.getStream() != null) {
                            httpRet.getStream().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 发送设备信息
     */
    private void sendDevicesInfo(ServerTask task) {

        // Operation 10007003. On result 0 it marks the device info sent and saves its info string.
        // No message is dispatched, only logs.
        if (task.getState() == ServerTask.OPERATION_SEND) {
            DeviceInfo deviceInfo = (DeviceInfo) task.getPayload();
            String url = SnsUrlBuilder2.getDeviceInfoUrl(deviceInfo);
            DebugLog.info("HttpManager", "send devices info url=" + url);
            StreamConnection httpRet = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && httpRet != null) {
                SimpleParser p = new SimpleParser();
                long result = ResponseParser.parseStream(httpRet.getStream(), p);

                if (result == 0) {
                    DebugLog.info("HttpManager", "sendDevicesInfoEx success,rc=" + result);
                    AppSettings.getInstance().setDeviceInfoSent(true);
                    AppSettings.getInstance().saveInfoString(deviceInfo.infoString);
                } else {
                    DebugLog.error("HttpManager", "sendDevicesInfoEx failed,rc=" + result);
                }

                if (httpRet.getConnection() != null) {
                    httpRet.getConnection().disconnect();
                }
                try {
                    if (httpRet.getStream() != null) {
                        httpRet.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                DebugLog.error("HttpManager", "sendDevicesInfoEx failed");
            }
        }
    }


	/**
	 * Operation 40000016. The user id and canInvite go back as strings and identityList as the
	 * object. Result 0 also records a page stat, and areaChanged adds message 2011.
	 */
	private void getMobileGuestUser(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		String url = SnsUrlBuilder2.mobileGuestUserUrl();

		DebugLog.info("HttpManager", "getMobileGuestUser url=" + url);

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			UserInfoParser2 p = new UserInfoParser2();

			long code = ResponseParser.parseStream(conn.getStream(), p);
			if (code == 0)
				StatRemark.insertPage((Context) null, "1", "01");

			MessageCenter.getInstance().dispatch(new AppMessage(serverTask.getOperation(), code, 0,
					p.userId + "", p.canInvite + "", p.identityList));

			if (p.areaChanged) {
				MessageCenter.getInstance().dispatch(new AppMessage(2011, 0L, 0, null, null, null));
			}

			p.clear();

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Operation 20031001. A copy of guards goes out before reset().
	 */
	private void getGuardInfos(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		String url = SnsUrlBuilder2.guardInfosUrl();

		DebugLog.info("HttpManager", "getGuardInfos url=" + url);

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			GuardInfoParser p = new GuardInfoParser();
			long code = ResponseParser.parseStream(conn.getStream(), p);
			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, 0, null, null,
							new ArrayList(p.guards)));

			p.reset();

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Operation 20031002. showMoney is boxed into a Long for the message.
	 */
	private void purchaseGuard(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		String url = SnsUrlBuilder2.purchaseGuardUrl(serverTask.getStartId(),
				(long) serverTask.getCode(), serverTask.getStatus());

		DebugLog.info("HttpManager", "purchaseGuard url=" + url);

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			MoneyParser p = new MoneyParser();
			long code = ResponseParser.parseStream(conn.getStream(), p);
			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, 0, null, null, Long.valueOf(p.showMoney)));

			p.clear();

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Operation 2108. tag is the authorization code in the token request, and loginEntity goes out
	 * as the object.
	 */
	private void weChatLogin(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID"
				+ "&secret=YOUR_WECHAT_APP_SECRET"
				+ "&code=" + serverTask.getTag()
				+ "&grant_type=authorization_code";

		// the url carries the app secret and the auth code, so it is not logged
		DebugLog.info("HttpManager", "===051818 weChatLogin");

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			WeChatLoginParser p = new WeChatLoginParser();
			long code = ResponseParser.parseStream(conn.getStream(), p);
			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, 0,
							null, null, p.loginEntity));

			p.release();
			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Operation 2109. tag is the access token and extra the openid, and userInfo goes out as the
	 * object.
	 */
	private void weChatUserinfo(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		String url = "https://api.weixin.qq.com/sns/userinfo?access_token="
				+ serverTask.getTag() + "&openid=" + serverTask.getExtra();

		// the url carries the access token, so only the openid is logged
		DebugLog.info("HttpManager", "weChatUserinfo openid==" + serverTask.getExtra());

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			WeChatUserInfoParser p = new WeChatUserInfoParser();
			long code = ResponseParser.parseStream(conn.getStream(), p);
			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, 0, null, null, p.userInfo));

			p.release();
			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Operation 80001002. endId is the count, tag a long id, status the type, and the Boolean
	 * payload picks the parser. false parses a news list with pageTotal as arg1. true hands the
	 * raw JSON out with result 0, whatever the server code was. The flag also comes back as "0" or
	 * "1".
	 */
	private void getUserDynamic(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND) {
			return;
		}

		int type = serverTask.getStatus();
		int count = (int) serverTask.getEndId();
		// A non-numeric tag makes Long.parseLong throw before any request.
		long id = Long.parseLong(serverTask.getTag());
		// The payload must be a non-null Boolean, since unboxing null throws.
		int flag = (Boolean) serverTask.getPayload() ? 1 : 0;
		String url = SnsUrlBuilder2.userDynamicUrl((int) serverTask.getStartId(), id, type, count, flag);

		DebugLog.info("HttpManager", "getUserDynamic url==" + url);
		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			if (flag == 0) {
				NewsListParser p = new NewsListParser();

				long code = ResponseParser.parseStream(conn.getStream(), p);
				MessageCenter.getInstance().dispatch(
						new AppMessage(serverTask.getOperation(), code, p.pageTotal,
								flag + "", null, new ArrayList(p.newsList)));

				p.clear();
			} else {
				RawJsonParser rParser = new RawJsonParser();
				ResponseParser.parseStream(conn.getStream(), rParser);
				MessageCenter.getInstance().dispatch(
						new AppMessage(serverTask.getOperation(), 0L, 0,
								flag + "", null, rParser.getJson()));
				rParser.clear();
			}


			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Operation 10006012. startId, status, tag and extra build the URL, and the parsed news item
	 * goes out as the object.
	 */
	private void getUserDynamicById(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND) {
			return;
		}

		String url = SnsUrlBuilder2.userDynamicByIdUrl(serverTask.getStartId(),
				serverTask.getStatus(), serverTask.getTag(), serverTask.getExtra());

		DebugLog.info("HttpManager", "getUserDynamicById url=" + url);

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			NewsDetailParser p = new NewsDetailParser();

			long code = ResponseParser.parseStream(conn.getStream(), p);

			LiveRoomInfo room = p.news;
			MessageCenter.getInstance().dispatch(new AppMessage(
					serverTask.getOperation(), code, 0, null, null, room));

			p.clear();

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Operation 10001043. The photo's id and URL build the request.
	 */
	private void deletePhoto(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		Photo photo = (Photo) serverTask.getPayload();
		String url = SnsUrlBuilder2.deletePhotoUrl(photo.photoId, photo.photoUrl);

		DebugLog.info("HttpManager", "delete photo url=" + url);

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			SimpleParser p = new SimpleParser();

			long code = ResponseParser.parseStream(conn.getStream(), p);

			// The photo comes back as the object. On result 0 it is removed locally after
			// listeners are told.
			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, -1, null, null, photo));

			if (code == 0) {
				AppSettings.getInstance().removePhoto(photo);
			}

			p.reset();

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Operation 10005027. The URL takes the new password first and the current one second. Both
	 * are echoed, with the user id as the object.
	 */
	private void resetPassword(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		String cur = serverTask.getTag();
		String newPsw = serverTask.getExtra();
		String url = SnsUrlBuilder2.resetPasswordUrl(newPsw, cur);

		// the url carries the current and the new password, so it is not logged
		DebugLog.info("HttpManager", "reset psw");

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			SimpleParser p = new SimpleParser();
			long code = ResponseParser.parseStream(conn.getStream(), p);
			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, -1, cur, newPsw,
							Long.valueOf(AppSettings.getInstance().getUserId())));

			p.reset();

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Operation 20000008. tag is the new password and comes back as the first string.
	 */
	private void setPassword(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		String newPsw = serverTask.getTag();
		String url = SnsUrlBuilder2.setPasswordUrl(newPsw);

		// the url carries the new password, so it is not logged
		DebugLog.info("HttpManager", "set psw");

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			SimpleParser p = new SimpleParser();

			long code = ResponseParser.parseStream(conn.getStream(), p);

			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, -1, newPsw, null, null));

			p.reset();

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Operation 10004002.
	 */
	private void feedback(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		String question = serverTask.getTag();
		String contactWay = serverTask.getExtra();
		// A non-null payload of any type other than DeviceInfo returns before a request. A null
		// payload passes and reaches feedbackUrl as null.
		if (serverTask.getPayload() != null && !(serverTask.getPayload() instanceof DeviceInfo))
			return;
		DeviceInfo info = (DeviceInfo) serverTask.getPayload();

		String url = SnsUrlBuilder2.feedbackUrl(question, contactWay, serverTask.getCode(), info);

		DebugLog.info("HttpManager", "feedback url=" + url);

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			SimpleParser p = new SimpleParser();
			long code = ResponseParser.parseStream(conn.getStream(), p);
			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, -1, null, null, null));

			p.reset();

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Operation 40000012. The payload must be a ReportRequest. Uses a 30 s connect and a 60 s read
	 * timeout.
	 */
	private void reportEx(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		ReportRequest request = (ReportRequest) serverTask.getPayload();
		String url = SnsUrlBuilder2.reportUrl(request);

		DebugLog.info("HttpManager", "reportEx url==" + url);

		int param = serverTask.getOperation();

		StreamConnection conn = openStream(url, param, null, 30 * 1000, 60 * 1000);

		if (serverTask.getState() == ServerTask.OPERATION_SEND &&
				conn != null) {
			SimpleParser p = new SimpleParser();
			long code = ResponseParser.parseStream(conn.getStream(), p);

			p.reset();
			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, -1, null, null, null));

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Operation 10002004, queued by requestPageInfo.
	 */
	private void getRankList(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		int rankType = serverTask.getCode();
		int type = serverTask.getStatus();

		String url = null;
		// Rank types 4 and 5 use rankListExUrl; every other type uses rankListUrl. The rank type
		// also labels any failure and the reply, with type as arg1.
		if (rankType == 5 || rankType == 4)
			url = SnsUrlBuilder2.rankListExUrl(rankType, type);
		else
			url = SnsUrlBuilder2.rankListUrl(rankType, type);

		DebugLog.info("HttpManager", "getRankListEx url=" + url);

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamTagged(url, param, "" + rankType);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			RoomListParser p = new RoomListParser();

			long code = ResponseParser.parseStream(conn.getStream(), p);
			ArrayList list = new ArrayList<>();
			list.addAll(p.getRoomList());

			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, type,
							"" + rankType, null, list));

			p.release();

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Operation 10002002. Uses the httpparser RoomListParser, not the common one. roomTotal is
	 * arg1, tag the first string and status the second.
	 */
	private void getLiveRoom(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND) {
			return;
		}

		String key = serverTask.getTag();
		String url = SnsUrlBuilder2.liveRoomUrl(serverTask.getTag(), serverTask.getCode(), serverTask.getStatus());

		DebugLog.info("HttpManager", "get liveroom url=" + url);
		int param = serverTask.getOperation();

		StreamConnection conn = openStreamTagged(url, param, key);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			com.galmeto.meshow.room.sns.httpparser.RoomListParser p = new com.galmeto.meshow.room.sns.httpparser.RoomListParser();

			long code = ResponseParser.parseStream(conn.getStream(), p);
			ArrayList list = new ArrayList<>(p.roomList);
			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, p.roomTotal,
							key, String.valueOf(serverTask.getStatus()), list));

			p.release();
			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Operation 10001022. tag is the phone; code and a fixed 0 complete the URL. The phone comes
	 * back as the first string.
	 */
	private void sendSms(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		String phone = serverTask.getTag();
		String url = SnsUrlBuilder2.sendSmsUrl(phone, serverTask.getCode(), 0);

		DebugLog.info("HttpManager", "sendSMSEx url=" + url);

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			SimpleParser p = new SimpleParser();
			long code = ResponseParser.parseStream(conn.getStream(), p);
			p.reset();
			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code, 0, phone, null, null));

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Operation 10001018. On result 0 the phone is stored, and listeners get the phone back either
	 * way.
	 */
	private void bindPhone(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		String phone = serverTask.getTag();
		String code = serverTask.getExtra();
		String url = SnsUrlBuilder2.bindPhoneUrl(phone, code);

		DebugLog.info("HttpManager", "bindPhoneEx url=" + url);

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			SimpleParser p = new SimpleParser();
			long code2 = ResponseParser.parseStream(conn.getStream(), p);
			p.reset();

			if (code2 == 0) {
				AppSettings.getInstance().setPhoneNumber(phone);
				CommonUtil.maskPhone2(phone);
			}

			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code2, 0, phone, null, null));

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Operation 40001011, queued by requestLogin. Event -65495 and the message follow whatever the
	 * result; the message carries the user id and password strings.
	 */
	private void verifyCode(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;

		String phone = serverTask.getTag();
		String code = serverTask.getExtra();

		String url = SnsUrlBuilder2.verifyCodeUrl(phone, code);

		DebugLog.info("HttpManager", "verifyCodeEx url=" + url);

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			LoginParser2 p = new LoginParser2();

			long code2 = ResponseParser.parseStream(conn.getStream(), p);

			// On result 0 it stores the token, sets login state -3, queues the check and
			// unread-notify requests, stores the user id as the account and queues a heartbeat.
			if (code2 == 0) {
				AppSettings.getInstance().setLoginToken(p.token);
				AppSettings.getInstance().setLoginState(-3);

				getInstance().buildCheckRequest();

				// This path never sets loggedIn, so unlike login this call can queue 50006102.
				requestUnreadNotify(false);

				AppSettings.getInstance().setAccount(String.valueOf(AppSettings.getInstance().getUserId()));

				sendHeartbeat();
			}

			TaskManager.getInstance().dispatchEvent(new BaseRequest() {
				@Override
				public int getId() {
					return -65495;
				}
			});

			MessageCenter.getInstance().dispatch(
					new AppMessage(serverTask.getOperation(), code2, 0, p.userId + "", p.password, null));
			if (p.areaChanged)
				MessageCenter.getInstance().dispatch(
						new AppMessage(2011, 0L, 0, null, null, null));
			p.clear();

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Operation 40000010. Reads only the code first, with parseTagCode, and parses the body only
	 * on 0.
	 */
	private void verifyRegisterCode(ServerTask serverTask) {
		if (serverTask.getState() != ServerTask.OPERATION_SEND)
			return;
		String account = serverTask.getTag();
		String phone = serverTask.getExtra();
		String url = SnsUrlBuilder2.verifyRegisterCodeUrl(account, phone);
		DebugLog.info("HttpManager", "verifyRegisterCode url=" + url);

		int param = serverTask.getOperation();

		StreamConnection conn = openStreamDefault(url, param);

		if (serverTask.getState() == ServerTask.OPERATION_SEND && conn != null) {
			RecommendLoginParser p = new RecommendLoginParser();

			long code = ResponseParser.parseTagCode(conn.getStream());
			// Success stores the account, profile and session token, sets login state -4, queues a
			// heartbeat, and fires -65495 before the message with the recommended rooms.
			if (code == 0) {
				if (!CommonSettings.getInstance().isLoginRequired()) {
					CommonSettings.getInstance().logout();
				}
				ResponseParser.parseLastJson(p);
				PhotoAlbum user = p.userInfo;
				try {
					String udpdInfo = p.udpdInfo;
					// The password for the report comes from the decoded udpdInfo token. Any
					// exception here is swallowed, so the report cannot stop the login.
					JSONObject tokenJson = CommonUtil.decodeLoginToken(udpdInfo);
					String psw = null;
					if (null != tokenJson && tokenJson.has("password")) {
						psw = tokenJson.getString("password");
						psw = CommonUtil.encodeCredentials(account, psw);
					}
					ServiceRegistry.getInstance().getDataService()
							.reportEvent(-5, user.getUserId(), user.getNickName(), CommonSettings.getInstance().getPhoneNum(),
									user.getGender(), psw, null, null, user.getAvatarUrl());
				} catch (Exception e) {
				}
				AppSettings.getInstance().setAccount(account);
				AppSettings.getInstance().setNewRewardTaskFirstHint(true);
				AppSettings.getInstance().setUserInfo(p.userInfo);
				ArrayList list = new ArrayList<>(p.recommendedRooms);
				AppSettings.getInstance().setSessionToken(p.sessionToken);

				CommonUtil.maskPhone2(account);
				AppSettings.getInstance().setLoginState(-4);

				sendHeartbeat();

				TaskManager.getInstance().dispatchEvent(new BaseRequest() {
					@Override
					public int getId() {
						return -65495;
					}
				});

				MessageCenter.getInstance().dispatch(
						new AppMessage(serverTask.getOperation(), code, p.canInvite, p.udpdInfo, account, list));
				StatRemark.reportUserLogin(AppSettings.getInstance().getUserId(), true);

				if (TextUtils.equals(ConfigMap.getInstance().getValue(ChatKeys.VisitorKeys.VISITOR_ID), String.valueOf(CommonSettings.getInstance().getCurrentUserId())))
					StatRemark.insertPage((Context) null, "25", "2410");

				// A true login action returns at once, skipping the -65501 event and the cleanup
				// below.
				if (ImManager.getInstance().getLoginAction().apply(code == 0))
					return;

			} else {
				MessageCenter.getInstance().dispatch(
						new AppMessage(serverTask.getOperation(), code, -1, null, null, null));
			}

			if (code == 0) {
				TaskManager.getInstance().dispatchEvent(new BaseRequest() {
					@Override
					public int getId() {
						return -65501;
					}
				});
			} else {
				BaseRequest request = new BaseRequest() {
					@Override
					public int getId() {
						return -65420;
					}
				};
				TaskManager.getInstance().dispatchEvent(request);
			}

			p.release();

			if (null != conn.getConnection())
				conn.getConnection().disconnect();

			try {
				if (null != conn.getStream()) {
					conn.getStream().close();
				}
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		} else
			DebugLog.error("HttpManager", "getRoomCategory stream null");
	}

    /**
     * Operation 10006002. The payload must hold at least four strings.
     */
    private void requestUserDynamicNews(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            int startIdx = task.getCode();
            int count = task.getStatus();
            long userId = task.getStartId();
            String[] params = (String[]) task.getPayload();
            long lastId = 0;

            try {
                // params[3] is parsed as the last id; it stays 0 when it is not a number.
                lastId = Long.valueOf(params[3]);
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
            }
            String publishUrl = SnsUrlBuilder2.getPublishUrl(startIdx, count, userId, params);

            DebugLog.info("HttpManager", "userDynamicNews url==" + publishUrl);

            StreamConnection streamConn = openStreamDefault(publishUrl, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                DynamicNewsParser xmlParser = new DynamicNewsParser(lastId);
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                AppMessage msg = new AppMessage(task.getOperation(), error, xmlParser.lastReadTime,
                        String.valueOf(xmlParser.ownerId), null, null);
                // The message goes to ChatMessageManager before MessageCenter. It carries
                // lastReadTime as arg1 and the owner id as a string.
                ChatMessageManager.getInstance().onMessageUpdated(msg);
                MessageCenter.getInstance().dispatch(msg);
                xmlParser.clearMessages();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Operation 50006101. endId becomes the owner id cast to int. totalCount is arg1 and the
     * object is a copy of the messages.
     */
    private void requestUserMessageBox(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            final long type = task.getStartId();
            final int pageIndex = task.getCode();
            final int ownerId = (int) task.getEndId();
            int pageSize = 0;

            try {
                // extra is the page size, or 0 when it is not a number.
                pageSize = Integer.valueOf(task.getExtra());
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            }

            String messageListUrl = SnsUrlBuilder2.getMessageListUrl(type, pageIndex, pageSize, ownerId);

            DebugLog.info("HttpManager", "userMessageBox url==" + messageListUrl);
            StreamConnection streamConn = openStreamDefault(messageListUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                ChatListParser xmlParser = new ChatListParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);

                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, xmlParser.totalCount, task.getTag(), null,
                                new ArrayList(xmlParser.messages)));
                xmlParser.clear();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Reads the task as requestRoomRank fills it: the message type in code, the page size in status,
     * the page index in extra (0 when extra is not a number), and a payload ArrayList<Long> of at
     * least three entries: entry 0 is the owner (user) id, entries 1 and 2 go unchanged into the
     * detail URL.
     */
    private void requestUserMessageBoxDetailed(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            final int messageType = task.getCode();
            final int pageSize = task.getStatus();
            int pageIndex = 0;
            try {
                pageIndex = Integer.valueOf(task.getExtra());
            } catch (NumberFormatException e2) {
                e2.printStackTrace();
            }
            @SuppressWarnings("unchecked")
            ArrayList<Long> payload = (ArrayList<Long>) task.getPayload();
            final long ownerId = payload.get(0);
            String messageListUrl = SnsUrlBuilder2.getMessageDetailUrl(messageType, ownerId, pageSize, pageIndex,
                    payload.get(1), payload.get(2));

            DebugLog.info("HttpManager", "userMessageBoxDetailed url==" + messageListUrl);

            StreamConnection streamConn = openStreamDefault(messageListUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                // The parser gets the owner id and the type. The reply carries its messageType and
                // lastReadTime as strings.
                MessageListParser xmlParser = new MessageListParser(ownerId, messageType);
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, xmlParser.totalCount, Integer
                                .toString(xmlParser.messageType), Long.toString(xmlParser.lastReadTime),
                                new ArrayList(xmlParser.messages)));
                xmlParser.clearMessages();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Operation 10006103. The worker supplies id, type and message id from code, startId and tag.
     * id comes back as arg1.
     */
    private void deleteRoomMessage(ServerTask task, int id, long type, int messageId) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String deleteUrl = SnsUrlBuilder2.getDeleteMessageUrl(id, type, messageId);
            DebugLog.info("HttpManager", "deleteRoomMessageEx url=" + deleteUrl);
            StreamConnection streamConn = openStreamDefault(deleteUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {
                SimpleParser xmlParser = new SimpleParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, id, null, null, null));
                xmlParser.reset();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Operation 10005001.
     */
    private void requestViewNameCard(ServerTask task) {

        if (task.getState() == ServerTask.OPERATION_SEND) {
            final long userId = task.getStartId();
            DebugLog.info("HttpManager", "ViewNameCardEx->" + userId);
            String viewUserInfoUrl = SnsUrlBuilder2.getUserInfoByIdUrl(userId);
            DebugLog.info("HttpManager", "getViewNameCardUrl url=" + viewUserInfoUrl);
            StreamConnection streamConn = openStreamDefault(viewUserInfoUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {
                LoginResultHolder holder = new LoginResultHolder(false);

                long error = ResponseParser.parseStream(streamConn.getStream(), holder);

                PhotoAlbum photoAlbum = holder.userInfo;
                // A result of 0 for the signed-in user's own id also updates the stored profile
                // before listeners get it.
                if (error == 0 && AppSettings.getInstance().isCurrentUser(photoAlbum.getUserId())) {
                    AppSettings.getInstance().updateUserInfo(photoAlbum);
                }
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, 0, null, null, photoAlbum));

                holder.release();

                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The payload must be a PropItem. Its luckId and luckIdType build the URL, and the same item
     * is sent back so listeners know which prop the result refers to.
     */
    private void requestChangeLuckId(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            PropItem item = (PropItem) task.getPayload();
            final int userId = item.luckId;
            final int expId = item.luckIdType;

            DebugLog.info("HttpManager", "changeLuckId->" + userId);
            String changeLuckyIdUrl = SnsUrlBuilder2.getLuckyDrawUrl((long) userId, expId);
            DebugLog.info("HttpManager", "changeLuckId url=" + changeLuckyIdUrl);
            StreamConnection streamConn = openStreamDefault(changeLuckyIdUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {
                SimpleParser xmlParser = new SimpleParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);

                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, 0, null, null,
                                item));
                xmlParser.reset();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Operation 10005033. The id in startId builds the URL and comes back as a string.
     */
    private void requestChangeCarIn(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            final long uId = task.getStartId();
            DebugLog.info("HttpManager", "changeCarIn->" + uId);
            String recordUrl = SnsUrlBuilder2.getRecordUrl(uId);
            DebugLog.info("HttpManager", "changeCarIn url=" + recordUrl);
            StreamConnection streamConn = openStreamDefault(recordUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {
                SimpleParser xmlParser = new SimpleParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, 0, String.valueOf(uId), null, null));
                xmlParser.reset();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Operation 10002032. roomTotal is arg1, the start index comes back as a string, and the rooms
     * as a copy.
     */
    private void requestHallPartRoomList(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            final long startIdx = task.getStartId();
            String partListUrl = SnsUrlBuilder2.getPartListUrl(startIdx, task.getCode(), task.getStatus());

            DebugLog.info("HttpManager", "getHallPartRoomListEx url=" + partListUrl);
            StreamConnection streamConn = openStreamDefault(partListUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                NewRoomParser newRoomParser = new NewRoomParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), newRoomParser);

                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, newRoomParser.roomTotal, "" + startIdx, null,
                                new ArrayList(newRoomParser.rooms)));
                newRoomParser.release();

                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Operation 20031010. It runs only when startId equals the stored user id; otherwise nothing
     * is sent and no message is dispatched.
     */
    private void requestUserGuardList(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND && task.getStartId() == AppSettings.getInstance().getUserId()) {
            String userGuardList = SnsUrlBuilder2.getActorListUrl(task.getCode(), task.getStatus());

            DebugLog.info("HttpManager", "getUserGuardListEx url=" + userGuardList);

            StreamConnection streamConn = openStreamDefault(userGuardList, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                RoomListParser xmlParser = new RoomListParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                // The count is read from the parser after the stream is parsed.
                int totoalCount = xmlParser.getTotalCount();
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, totoalCount, null, null, new ArrayList(xmlParser.getRooms())));
                xmlParser.release();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Operation 20031009. The id comes back as arg1, cast to int.
     */
    private void requestSetGuardCar(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            final long carId = task.getStartId();
            String setGuardActionUrl = SnsUrlBuilder2.getGuardActionUrl(carId, task.getCode());
            DebugLog.info("HttpManager", "setGuardCarEx url=" + setGuardActionUrl);
            StreamConnection streamConn = openStreamDefault(setGuardActionUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {
                SimpleParser xmlParser = new SimpleParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, (int) carId, null, null, null));
                xmlParser.reset();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Operation 10003012, under the same own-user check as requestUserGuardList.
     */
    private void requestUserManageRoomList(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND && task.getStartId() == AppSettings.getInstance().getUserId()) {
            String pageListUrl = SnsUrlBuilder2.getPageListUrl(task.getCode());

            DebugLog.info("HttpManager", "getUserManageRoomListEx url=" + pageListUrl);

            StreamConnection streamConn = openStreamDefault(pageListUrl, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                RoomListParser xmlParser = new RoomListParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                // The count is read from the parser after the stream is parsed.
                int totoalCount = xmlParser.getTotalCount();
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, totoalCount, null, null, new ArrayList(xmlParser.getRooms())));
                xmlParser.release();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Operation 50010014, under the same own-user check.
     */
    private void requestUserPackageList(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND && task.getStartId() == AppSettings.getInstance().getUserId()) {
            String userPackageUrl = SnsUrlBuilder2.getCertifyUrl();

            DebugLog.info("HttpManager", "getUserPackageListEx url=" + userPackageUrl);

            StreamConnection streamConn = openStreamDefault(userPackageUrl, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                UserPackageInfoParser xmlParser = new UserPackageInfoParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                // On result 0 the parsed packages are handed to CommonSettings.setDownloadTasks.
                // The message carries only the code.
                if (error == 0) {
                    CommonSettings.getInstance().setDownloadTasks(xmlParser.packages);
                }

                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, 0, null, null, null));
                xmlParser.reset();

                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Operation 10002033. tag builds the URL, and the rooms go out as a copy.
     */
    private void requestUserViewedRoomList(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            final String rooms = task.getTag();
            String userInfosUrl = SnsUrlBuilder2.getUserInfosUrl(rooms);

            DebugLog.info("HttpManager", "getUserViewedRoomListEx url=" + userInfosUrl);
            StreamConnection streamConn = openStreamDefault(userInfosUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                NewRoomParser newRoomParser = new NewRoomParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), newRoomParser);

                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, 0, null, null, new ArrayList(newRoomParser.rooms)));
                newRoomParser.release();

                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Operation 20010010. The plates go out as a copy, with arg1 fixed at 15.
     */
    private void requestColumnComposition(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String hotCdnUrl = SnsUrlBuilder2.getHotCdnUrl();

            DebugLog.info("HttpManager", "get getColumnComposition url=" + hotCdnUrl);

            StreamConnection streamConn = openStreamDefault(hotCdnUrl, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {
                PlateListParser xmlParser = new PlateListParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, 15, null, null,
                                new ArrayList(xmlParser.plates)));
                xmlParser.release();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                DebugLog.error("HttpManager", "getRoomCategory stream null");
            }
        }
    }

    /**
     * Operation 20010302, queued by requestGameStart. A non-zero endId sets the last URL flag.
     */
    private void requestCatalogueData(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            final int loaId = task.getCode();
            final int pageIndex = task.getStatus();
            final String source = task.getExtra();

            int tagId = 0;

            // A non-numeric tag is printed and leaves tagId at 0, so the request still goes out.
            try {
                tagId = Integer.valueOf(task.getTag());
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            }
            String cataListUrl = SnsUrlBuilder2.getCataListUrl(loaId, pageIndex, tagId,
                    (StreamInfo.StreamSource) task.getPayload(), task.getEndId() != 0);
            DebugLog.info("HttpManager", "get getCatalogueData url=" + cataListUrl);

            StreamConnection streamConn = openStreamDefault(cataListUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                RoomListParser2 xmlParser = new RoomListParser2();
                RoomContributorInfo roomInfo = xmlParser.roomInfo;
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);

                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, task.getCode(), source, null, roomInfo));
                xmlParser.clear();

                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Unlike most handlers, a cancel or a missing stream still dispatches -1 with the
                // code and source. Once the request was tried, listeners always get an answer.
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), -1, task.getCode(), source, null, null));
            }
        }
    }

    /**
     * Operation 55000003. arg1 is fixed at 15, and parentCataName is the first string.
     */
    private void requestCatalogueComposition(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String cataCdnUrl = SnsUrlBuilder2.getCataCdnUrl(task.getCode());

            DebugLog.info("HttpManager", "get getCatalogueComposition url=" + cataCdnUrl);
            StreamConnection streamConn = openStreamDefault(cataCdnUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                CataListParser xmlParser = new CataListParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);

                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, 15, xmlParser.parentCataName, null,
                                new ArrayList(xmlParser.cataList)));
                xmlParser.release();

                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                DebugLog.error("HttpManager", "getCatalogueComposition stream null");
            }
        }
    }

    /**
     * Operation 10002036. The area id and type come back as strings, and the areas as a copy.
     */
    private void requestProvinceNewActors(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            final int areaId = task.getCode();
            final int type = task.getStatus();
            String dateRankUrl = SnsUrlBuilder2.getDateRankUrl(areaId, type);

            DebugLog.info("HttpManager", "getProvinceNewActorsEx url=" + dateRankUrl);

            StreamConnection streamConn = openStreamDefault(dateRankUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                AreaListParser xmlParser = new AreaListParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, 0, String.valueOf(areaId), String.valueOf(type),
                                new ArrayList(xmlParser.areas)));
                xmlParser.clearAreas();

                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Operation 10002037. The second URL argument is fixed at 0. roomTotal is arg1 and the start
     * index a string.
     */
    private void requestProvinceRoomList(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            final long startIdx = task.getStartId();
            String areaListUrl = SnsUrlBuilder2.getAreaListUrl(startIdx, 0, task.getCode(), task.getStatus());

            DebugLog.info("HttpManager", "getProvinceRoomListEx url=" + areaListUrl);
            StreamConnection streamConn = openStreamDefault(areaListUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                NewRoomParser newRoomParser = new NewRoomParser();

                long error = ResponseParser.parseStream(streamConn.getStream(), newRoomParser);
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, newRoomParser.roomTotal, "" + startIdx, null,
                                new ArrayList(newRoomParser.rooms)));

                newRoomParser.release();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Operation 20010301. A non-numeric tag is caught around the whole body, so nothing is sent
     * and no message is dispatched. Otherwise code comes back as arg1 and tag as the first string.
     */
    private void requestHotMediaList(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            int sortType;
            try {
                sortType = Integer.valueOf(task.getTag());
                String hotMediaList = SnsUrlBuilder2.getTagListUrl(task.getCode(), task.getStatus(), sortType);
                DebugLog.info("HttpManager", "getHotMediaList url=" + hotMediaList);
                StreamConnection streamConn = openStreamDefault(hotMediaList, task.getOperation());

                if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {

                    com.galmeto.meshow.struct.NewsListParser xmlParser = new com.galmeto.meshow.struct.NewsListParser();
                    long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                    MessageCenter.getInstance().dispatch(
                            new AppMessage(task.getOperation(), error, task.getCode(), task.getTag(), null,
                                    xmlParser.getNewsPage()));
                    xmlParser.reset();
                    if (streamConn.getConnection() != null) {
                        streamConn.getConnection().disconnect();
                    }
                    try {
                        if (streamConn.getStream() != null) {
                            streamConn.getStream().close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Operation 20010303. code builds the URL, and tags go out as the object.
     */
    private void requestHotMediaTabs(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String moreUrl = SnsUrlBuilder2.getMoreUrl(task.getCode());
            DebugLog.info("HttpManager", "getHotMediaTabs url=" + moreUrl);
            StreamConnection streamConn = openStreamDefault(moreUrl, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND && streamConn != null) {
                TagListParser xmlParser = new TagListParser();
                long error = ResponseParser.parseStream(streamConn.getStream(), xmlParser);
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), error, -1, null, null, xmlParser.tags));
                xmlParser.reset();
                if (streamConn.getConnection() != null) {
                    streamConn.getConnection().disconnect();
                }
                try {
                    if (streamConn.getStream() != null) {
                        streamConn.getStream().close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * TaskManager callback. Only a ParseResult with status -65515 is taken; its message string is
     * login response JSON and goes to handleLoginResult. Everything else is ignored.
     */
    @Override
    public void onResult(BaseParser respParser) {
        if (respParser != null && respParser instanceof ParseResult && respParser.getStatus() == -65515) {
            String jsonStr = ((ParseResult) respParser).getMessage();
            DebugLog.debug("HttpManager", "=========> jsonStr received");
            handleLoginResult(jsonStr);
        }
    }

    // Parses a pushed login response and refreshes the local session on success
    private void handleLoginResult(String jsonStr) {
        // Follows login's success path, but from a string instead of a stream. The success message
        // is dispatched as 10001013, the operation login uses. It carries the login type and, for
        // types below 0, the account name, otherwise the nickname.
        if (jsonStr != null) {
            long status;
            LoginParser parser = new LoginParser();
            status = parser.parse(jsonStr);

            if (status == 0) {
                // Set before the requestUnreadNotify call below, which consumes it, as in login.
                synchronized (this.lock) {
                    this.loggedIn = true;
                }

                if (parser.loginResult.userInfo.getUserId() != AppSettings.getInstance()
                        .getUserId())
                    AppSettings.getInstance().setUserInfoLoaded(false);
                if (TextUtils.isEmpty(parser.gtClientId)
                        || !TextUtils.equals(AppSettings.getInstance()
                        .getGtClientId(), parser.gtClientId)) {
                    buildRoomRequest(AppSettings.getInstance().getGtClientId());
                }
                AppSettings.getInstance().setUserProfile(parser.loginResult.userInfo);
                AppSettings.getInstance().setToken(parser.token);
                sendHeartbeat();
                getInstance().buildCheckRequest();
                requestUnreadNotify(false);
                buildLogoutRequest();
                StatRemark.reportUserLogin(AppSettings.getInstance().getUserId(), true);
                AppSettings.getInstance().setLoginExpired(false);
                DebugLog.info("HttpManager", "====loginEx MessageDump");
                String welcomeMessage = AppSettings.getInstance().getLoginType() < 0 ? AppSettings.getInstance().getAccountName() : AppSettings.getInstance().getNickName();
                MessageCenter.getInstance().dispatch(new AppMessage(10001013, status, AppSettings.getInstance().getLoginType(), welcomeMessage, null, null));
                // A true login action returns here, so neither message 2011 nor event -65501
                // follows.
                if (ImManager.getInstance().getLoginAction().apply(status == 0)) return;
                if (parser.enabled) {
                    MessageCenter.getInstance().dispatch(new AppMessage(2011, 0L, 0, null, null, null));
                }
                parser.release();
            }

            // A failed parse dispatches no 10001013 message, only the -65420 event.
            if (status == 0) {
                TaskManager.getInstance().dispatchEvent(new BaseRequest() {
                    @Override
                    public int getId() {
                        return -65501;
                    }
                });
                // As in login(): a room open now connects its socket again (4003), after the -65501 on which MainActivity closes it.
                MessageCenter.getInstance().dispatch(new AppMessage(4003, 0L, 0, null, null, null));
            } else {
                BaseRequest task = new BaseRequest() {
                    @Override
                    public int getId() {
                        return -65420;
                    }
                };
                TaskManager.getInstance().dispatchEvent(task);
            }
        }
    }

    /**
     * Queues operation 10005036, handled by dispatchTask's unbindThirdAccount. tag and extra are
     * left unset.
     */
    public ServerTask createLogoutRequest() {
        ServerTask task = new ServerTask(10005036);
        return enqueueTask(task) ? task : null;
    }

    /**
     * Operation 20000007. On result 0 with isRecharged 1, the first-recharge flag is turned off;
     * any other value leaves it.
     */
    private void handleLotteryList(ServerTask task) {
        WhetherRechargeParser parser;
        HttpManager.StreamConnection streamConnection;
        long status;
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = SnsUrlBuilder2.getBagUrl();
            DebugLog.info("HttpManager", "get Lottery list url=" + url);
            streamConnection = this.openStreamDefault(url, task
                    .getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND
                    && streamConnection != null) {
                parser = new WhetherRechargeParser();
                status = ResponseParser.parseStream(
                        streamConnection.getStream(), parser);
                if (status == 0) {
                    if (parser.isRecharged == 1) {
                        AppSettings.getInstance().setFirstRecharge(false);
                    }
                }
                MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), status, 0, null, null, null));
                parser.release();

                if (streamConnection.getConnection() != null) {
                    streamConnection.getConnection().disconnect();
                }

                try {
                    if (streamConnection.getStream() != null) {
                        streamConnection.getStream().close();
                    }
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Operation 20031003. maxCount is arg1, and the guards are a copy made before reset().
     */
    private void handleActorGuardInfos(ServerTask task) {
        GuardListParser parser;
        HttpManager.StreamConnection streamConnection;
        long status;
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = SnsUrlBuilder2.getActorDetailUrl(task.getStartId());
            DebugLog.info("HttpManager", "getActorGuardInfos" + " url=" + url);
            streamConnection = this.openStreamDefault(url, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND
                    && streamConnection != null) {
                parser = new GuardListParser();
                status = ResponseParser.parseStream(streamConnection.getStream(), parser);

                ArrayList iGuards = new ArrayList<>();
                int maxCount = parser.maxCount;
                iGuards.addAll(parser.guardList);
                MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), status, maxCount, null, null, iGuards));
                parser.reset();

                if (streamConnection.getConnection() != null) {
                    streamConnection.getConnection().disconnect();
                }

                try {
                    if (streamConnection.getStream() != null) {
                        streamConnection.getStream().close();
                    }
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Operation 20031004. startId and status build the URL, and status comes back as arg1.
     */
    private void handleActorWeekRankEx(ServerTask task) {
        RankListParser parser;
        HttpManager.StreamConnection streamConnection;
        long status;
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = SnsUrlBuilder2.getActorTypeUrl(task.getStartId(), task.getStatus());
            DebugLog.info("HttpManager", "getActorWeekRankEx" + " url=" + url);
            streamConnection = this.openStreamDefault(url, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND
                    && streamConnection != null) {
                parser = new RankListParser();
                status = ResponseParser.parseStream(streamConnection.getStream(), parser);

                ArrayList iRanks = new ArrayList<>();
                iRanks.addAll(parser.rankList);
                MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), status, task.getStatus(), null, null, iRanks));
                parser.reset();

                if (streamConnection.getConnection() != null) {
                    streamConnection.getConnection().disconnect();
                }

                try {
                    if (streamConnection.getStream() != null) {
                        streamConnection.getStream().close();
                    }
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * One pool thread. It loops taking tasks until its stop flag is set, either by release or by
     * the worker itself when the pool outgrows the queue.
     */
    class HttpWorker extends Thread {
        private boolean stopRequested = false;

        /**
         * The argument is not read. The call only sets the flag, which the loop checks before its
         * next takeTask.
         */
        public void requestStop(boolean async) {
            this.stopRequested = true;
        }

        @Override
        public void run() {
            DebugLog.info("HttpManager", "==>HTTP thread start");

            while (!stopRequested) {
                // Background priority is set on each pass, on the worker's own thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                ServerTask task = takeTask();

                // null comes from an interrupt, or from a queue holding only tasks in flight. The
                // loop re-checks the flag and tries again.
                if (task == null) {
                    continue;
                }

                // cancelTask may have changed the state since takeTask set OPERATION_SEND.
                // Checking under queueLock catches that before any request is made.
                synchronized (queueLock) {
                    if (task.getState() != ServerTask.OPERATION_SEND) {
                        continue;
                    }
                    task.setState(ServerTask.OPERATION_SEND);
                }

                // Operations with a case here run directly; every other code goes to dispatchTask.
                // Each case marks its task OPERATION_CANCEL and removes it, which lets
                // enqueueTask's duplicate check accept an equal task again.
                switch (task.getOperation()) {
                    case 2040:
                        break;
                    case 2108: {
                        weChatLogin(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 2109: {
                        weChatUserinfo(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10001002: {
                        register(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10001006: {
                        requestOpenPlatformRegister(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10001008: {
                        requestUpdateInfo(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10001013: {
                        login(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10001018: {
                        bindPhone(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10001022: {
                        sendSms(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10002002: {
                        getLiveRoom(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10002003: {
                        requestFollowRecommendedList(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10002004: {
                        getRankList(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10002008: {
                        searchRoom(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10002032: {
                        requestHallPartRoomList(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10002033: {
                        requestUserViewedRoomList(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10002036: {
                        requestProvinceNewActors(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10002037: {
                        requestProvinceRoomList(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10002046: {
                        getDynAndMatchCount(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10003003:
                    case 10003004: {
                        requestMyFans(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10003012: {
                        requestUserManageRoomList(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10003013: {
                        getRankList2(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10003015: {
                        requestRecommendedList(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10003020: {
                        cancelUserAdmin(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10004015: {
                        requestMyPosters(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005001: {
                        requestViewNameCard(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005013: {
                        getCars(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005019: {
                        requestMyProps(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005020: {
                        requestTaskList(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005021: {
                        requestTaskComplete(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005022: {
                        requestTaskMoney(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005025: {
                        getStarList(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005026: {
                        requestUnionPayOrder(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005033: {
                        requestChangeCarIn(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005035: {
                        sendClient(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005037: {
                        requestViewIdTicket(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005043: {
                        requestKkHotRoomList(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005044: {
                        requestUserInfoForNode(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005046: {
                        requestChangeLuckId(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005052: {
                        requestViewLuckId(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10006002: {
                        requestUserDynamicNews(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10006004: {
                        getSearchHotWord(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10006012: {
                        getUserDynamicById(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10006017: {
                        requestTaskCompleteList(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10006018: {
                        getRoomActivityInfo(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10006103: {
                        // tag must hold an integer message id, or Integer.parseInt throws here on
                        // the worker thread.
                        deleteRoomMessage(task, task.getCode(), task.getStartId(), Integer.parseInt(task.getTag()));
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10006104: {
                        requestUserMessageBoxDetailed(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10007002: {
                        checkVersion(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10007003: {
                        sendDevicesInfo(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10007006: {
                        requestQuestLogin(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10008001: {
                        requestFamilyList(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10008002: {
                        getFamilyInfoList(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10008003: {
                        getFamilyRank(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10008004: {
                        getFamilyRoomListEx(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10008005: {
                        applyJoinFamilyEx(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10008006: {
                        requestUserFamily(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10008007: {
                        applyQuitFamilyEx(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10008021: {
                        buyFamilyMedalEx(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20000006: {
                        getMucEmoList(task);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20000405: {
                        checkGameVersion(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20010010: {
                        requestColumnComposition(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20010013: {
                        getFirstRechargePackage(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20010301: {
                        requestHotMediaList(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20010302: {
                        requestCatalogueData(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20010303: {
                        requestHotMediaTabs(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20020054: {
                        fetchGameList(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20020055: {
                        fetchRoomGameList(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20031001: {
                        getGuardInfos(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20031002: {
                        purchaseGuard(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20031003: {
                        handleActorGuardInfos(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20031004: {
                        handleActorWeekRankEx(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20031009: {
                        requestSetGuardCar(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20031010: {
                        requestUserGuardList(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 40000010: {
                        verifyRegisterCode(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 40000016: {
                        getMobileGuestUser(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 40000021: {
                        loginViaPass(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 40000022: {
                        loginViaVerify(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 40001011: {
                        verifyCode(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 50005002: {
                        requestRoomGameVersion(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 50006101: {
                        requestUserMessageBox(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 50006102: {
                        getNewMessageCount(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 50010014: {
                        requestUserPackageList(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 55000001: {
                        getUserRelationRooms(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 55000003: {
                        requestCatalogueComposition(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 80001001: {
                        viewUserInfoById(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 80001002: {
                        getUserDynamic(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }

                    default: {
                        // dispatchTask removes the task itself, or puts it back when there is no
                        // server config yet.
                        dispatchTask(task);
                        break;
                    }
                }
                // Let surplus workers exit once the queue is shorter than the pool
                synchronized (queueLock) {
                    // Example: three workers with one task left queued gives 1 < 3, so this worker
                    // stops and leaves the pool. The last worker never retires, because the pool
                    // size must exceed one.
                    if (workerThreads.size() > 1 && requestQueue.size() < workerThreads.size()) {
                        requestStop(false);
                        workerThreads.remove(this);
                    }
                }
            }
        }
    }

}
