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

// The HTTP request manager: holds the singleton, starts its worker threads, keeps the
// queue of pending server tasks, and dispatches each task to the code that calls the server.
public class HttpManager implements ResultCallback {
    private final String TAG = "HttpManager";

    final Object lock = new Object();

    private static HttpManager instance = null;
    private Queue<ServerTask> requestQueue = null;
    private List<HttpWorker> workerThreads = null;
    private Object queueLock = new Object();
    private String sessionKey;

    private Boolean loggedIn = false;

    private final int flags = 4;

    /**
     * The constructor starts one worker right away so the first enqueued task has a thread to take
     * it. More workers are added by enqueueTask as the queue grows.
     */
    private HttpManager() {
        super();
        requestQueue = new LinkedBlockingQueue<ServerTask>();
        workerThreads = new ArrayList<HttpWorker>();
        startWorker();

        // The key returned here is what release() passes to unregister. It is cleared there so a
        // second release() does not unregister twice.
        sessionKey = TaskManager.getInstance().registerWithAlias(this, "MeshowHttpManager");

    }

    /**
     * Lazy creation has no synchronization, so two threads calling this at once can each construct
     * a manager, and each constructor starts a worker and registers with TaskManager. Only the
     * last one stored here is kept.
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * Clears pending tasks, asks every worker to stop, drops the TaskManager registration and
     * forgets the singleton, all under queueLock so no task can be enqueued halfway through. The
     * next getInstance() builds a fresh manager with new workers.
     */
    public void release() {
        synchronized (queueLock) {
            if (requestQueue != null) {
                requestQueue.clear();
            }
            if (workerThreads != null) {
                for (HttpWorker t : workerThreads) {
                    t.requestStop(true);
                }
                workerThreads.clear();
            }

            if (sessionKey != null) {
                TaskManager.getInstance().unregister(sessionKey);
                sessionKey = null;
            }

            // After this, getInstance() constructs a new manager. Code that still holds this
            // object keeps an emptied queue and no workers.
            instance = null;
        }
    }

    /**
     * If the thread cannot start for lack of memory, the worker is still in workerThreads. It then
     * counts toward the cap of 4 without serving tasks.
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
        synchronized (queueLock) {
            // This is a loop rather than an if so that a wakeup with nothing queued, or another
            // worker emptying the queue first, sends the thread back to waiting.
            while (requestQueue.size() == 0) {
                try {
                    queueLock.wait();
                } catch (InterruptedException e) {
                    DebugLog.info("HttpManager", "InterruptedException:" + e.getMessage());
                    return null;
                }
            }

            ServerTask task = null;
            for (Iterator<ServerTask> it = requestQueue.iterator(); it.hasNext(); ) {
                ServerTask candidate = it.next();
                // Tasks already being sent or cancelled stay in the queue until dispatchTask or
                // cancelTask removes them. They are skipped here so they are not run a second
                // time.
                if (candidate != null && candidate.getState() == ServerTask.OPERA_DEFAULT) {
                    candidate.setState(ServerTask.OPERA_SEND);
                    task = candidate;
                    break;
                }
            }

            // Every queued task is already claimed or cancelled. Waiting here until the next
            // notify keeps the worker from spinning; the method then returns null and the caller
            // has to ask again.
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
     * Returns true only when the task was newly added. A task already in the queue, by equals, is
     * rejected and logged, and callers such as createTaskWithId then get null.
     */
    private boolean enqueueTask(ServerTask task) {
        boolean result = false;
        synchronized (queueLock) {
            if (!requestQueue.contains(task)) {
                try {
                    if (task.getOperation() == 10001013
                            || task.getOperation() == 40000002) {
                        DebugLog.info(TAG, "HTTP_LOGIN");
                    }
                    requestQueue.add(task);
                    // Grows the pool by one worker per enqueue, only while pending tasks outnumber
                    // workers and there are fewer than 4. Example: with 2 workers and a third
                    // queued task, a third worker starts; once there are 4, none is added.
                    if (requestQueue.size() > workerThreads.size() && workerThreads.size() < 4) {
                        startWorker();
                    }

                    // notifyAll rather than notify, because workers parked in either wait in
                    // takeTask must all recheck the queue.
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
     * The state is set before removal, under the lock. A worker already running the task sees a
     * state other than OPERA_SEND at its next check and skips parsing and dispatching the result.
     */
    public void cancelTask(ServerTask task) {
        if (task != null) {
            synchronized (queueLock) {
                task.setState(ServerTask.OPERA_QUERY);
                requestQueue.remove(task);
            }
        }
    }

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
     * Returns null when an equal task is already queued, so callers must handle a null result.
     */
    public ServerTask createTaskWithId(long id) {
        ServerTask st = new ServerTask(10003020);
        st.setStartId(id);
        return enqueueTask(st) ? st : null;
    }

    /**
     * The state is checked again after openStream because the task may be cancelled while the
     * connection is being opened. In that case the response is neither parsed nor dispatched.
     */
    private void cancelUserAdmin(ServerTask task) {
        if (task.getState() == ServerTask.OPERA_SEND) {
            long targetId = task.getStartId();
            String url = SnsUrlBuilder2.getRoomCheckUrl(targetId);
            DebugLog.info(TAG, "cancelUserAdminEx url=" + url);
            StreamConnection conn = openStream(url, task.getOperation());
            if ((task.getState() == ServerTask.OPERA_SEND) && conn != null) {
                SimpleParser parser = new SimpleParser();
                long ret = ResponseParser.parseStream(conn.getStream(), parser);
                // The id is cast to int for the message argument, so ids above Integer.MAX_VALUE
                // do not survive the cast.
                MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), ret, (int) targetId, null, null, null));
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

    /**
     * Runs the handler for the task's operation code. The task is then marked OPERA_CANCEL and
     * removed whether the handler succeeded or not. Unknown codes are dropped the same way.
     */
    private void dispatchTask(ServerTask task) {
        // Until the server config is loaded, no request is made. The task goes back to the tail of
        // the queue in OPERA_DEFAULT, so a worker will take it again later.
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
                case 10005062:
                    getAlipayInfo(task);
                    break;
                case 10005030:
                    refreshMoney(task);
                    break;
                case 10005036:
                    unbindThirdAccount(task);
                    task.setState(ServerTask.OPERA_CANCEL);
                    break;
                case 10005057: {
                    getHornVolumeNum(task);
                    task.setState(ServerTask.OPERA_CANCEL);
                    // This removal is repeated right after the switch. The second call finds
                    // nothing to remove.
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
                    getUnicomInfo(task);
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
            // The queue is touched here without holding queueLock, unlike in enqueueTask and
            // cancelTask.
            task.setState(ServerTask.OPERA_CANCEL);
            requestQueue.remove(task);
        } else {
            // not ready yet: put the task back so it is taken again
            requestQueue.remove(task);
            task.setState(ServerTask.OPERA_DEFAULT);
            requestQueue.add(task);
        }
    }

    private void getUserRelationRooms(ServerTask task) {
        if (task.getState() == ServerTask.OPERA_SEND) {
            String url = SnsUrlBuilder2.getActorRoomListUrl(task.getCode(), task.getStatus());
            DebugLog.info(TAG, "getUserRelationRooms url=" + url);
            StreamConnection conn = openStream(url, task.getOperation());
            if (task.getState() == ServerTask.OPERA_SEND && conn != null) {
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

    private void getRoomActivityInfo(ServerTask task) {
        if (task.getState() == ServerTask.OPERA_SEND) {
            String url = SnsUrlBuilder2.getFamilyUserUrl(task.getStartId(), task.getCode());
            DebugLog.info(TAG, "getRoomActivityInfo url=" + url);
            StreamConnection conn = openStream(url, task.getOperation());
            if (task.getState() == ServerTask.OPERA_SEND && conn != null) {
                ActivityDetailParser parser = new ActivityDetailParser();
                long ret = ResponseParser.parseStream(conn.getStream(), parser);
                MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), ret, 0, null, null, parser.activity));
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

    private void checkVersion(ServerTask task) {
        if (task.getState() == ServerTask.OPERA_SEND) {
            String url = SnsUrlBuilder2.getVersionCheckUrl(task.getCode(), task.getTag(), task.getStatus());
            DebugLog.info(TAG, "check version url=" + url);
            StreamConnection conn = openStream(url, task.getOperation());
            if (task.getState() == ServerTask.OPERA_SEND && conn != null) {
                VersionCheckParser parser = new VersionCheckParser();
                long ret = ResponseParser.parseStream(conn.getStream(), parser);
                DebugLog.info(TAG, "dispatch message version check...");
                // Settings are updated only when the server returned a download URL. An empty
                // answer keeps the previously stored version information.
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

    private void sendClient(ServerTask task) {
        if (task.getState() == ServerTask.OPERA_SEND) {
            String url = SnsUrlBuilder2.getGtClientBindUrl(task.getTag());
            DebugLog.info(TAG, "send client url==" + url);
            StreamConnection conn = openStream(url, task.getOperation());
            if (task.getState() == ServerTask.OPERA_SEND && conn != null) {
                SimpleParser parser = new SimpleParser();
                long ret = ResponseParser.parseStream(conn.getStream(), parser);
                parser.reset();
                // The client id is recorded as sent only on success. The stored value ties it to
                // the current user as "<tag>_<userId>", so a change of user can be told apart from
                // the saved value.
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

    private void register(ServerTask task) {
        if (task.getState() == ServerTask.OPERA_SEND) {
            String account = task.getTag();
            String password = task.getExtra();
            DebugLog.info(TAG, "registerEx=>" + account);
            String url = SnsUrlBuilder2.getReferralLoginUrl(account, password, task.getStartId());
            DebugLog.info(TAG, "register account=" + account);
            StreamConnection conn = openStream(url, task.getOperation());
            if (task.getState() == ServerTask.OPERA_SEND && conn != null) {
                RegisterParser parser = new RegisterParser(account, password);
                long ret = ResponseParser.parseStream(conn.getStream(), parser);
                if (ret == 0L) {
                    AppSettings.getInstance().setNewRewardTaskFirstHint(true);
                    AppSettings.getInstance().setAccount(account);
                    sendHeartbeat();
                }
                // watch out for object release.
                ArrayList result = new ArrayList<>(parser.getRooms());
                MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), ret, parser.canInvite, account,
                        password, result));

                if (parser.loginFlag) {
                    MessageCenter.getInstance().dispatch(new AppMessage(2011, 0l, 0,
                            null, null, null));
                }
                parser.release();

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
     * handle the result. Only when it declines are listeners notified and the parser and
     * connection released.
     */
    private void login(ServerTask task) {

        if (task.getState() == ServerTask.OPERA_SEND) {
            String account = task.getTag();
            String password = task.getExtra();
            String openId = task.getMessage();
            String isbind = task.getPayload() == null ? null : (String) task.getPayload();
            int loginType = task.getStatus();
            boolean auto = task.getCode() == 0 ? true : false;

            DebugLog.info(TAG, "loginEx=>" + account + ",type=" + loginType);
            // Login type 20 cannot proceed without an openId. The stored login account is cleared
            // and failure (-1) is reported without contacting the server.
            if (20 == loginType && TextUtils.isEmpty(openId)) {
                AppSettings.getInstance().setLoginAccount(null, -1);
                MessageCenter.getInstance().dispatch(
                        new AppMessage(task.getOperation(), -1l, loginType, account, password, null));
                return;
            }

            String url = SnsUrlBuilder2.getLoginUrl(openId, account, password, loginType, auto, isbind);

            StatRemark.insertRemarkArgs("1000", "100001", new String[]{"loginType", String.valueOf(loginType)});

            DebugLog.info(TAG, "===051818 loginEx type=" + loginType);
            StreamConnection conn = openStream(url, task.getOperation());
            if (task.getState() == ServerTask.OPERA_SEND && conn != null) {
                LoginParser parser = new LoginParser();
                // Only the result code is read at first. The rest of the JSON is parsed into the
                // parser after the code proves success.
                long ret = ResponseParser.parseTagCode(conn.getStream());
                if (ret == 0L) {
                    // For every login type except 40, an existing session that does not require
                    // login is logged out before the new user is installed.
                    if (loginType != 40) {
                        if (!CommonSettings.getInstance().isLoginRequired()) {
                            CommonSettings.getInstance().logout();
                        }
                    }

                    ResponseParser.parseLastJson(parser);

                    synchronized (lock) {
                        loggedIn = true;
                    }

                    PhotoAlbum roomInfo = parser.loginResult.user;
                    ServiceRegistry.getInstance().getDataService().saveLoginUser(loginType, roomInfo.getUserId(),
                            roomInfo.getNickName(), CommonSettings.getInstance().getPhoneNum(), roomInfo.getPortraitUrl(), null, account, openId, roomInfo.getSex());
                    // Compares against the id still stored from the previous session, before
                    // setUserProfile overwrites it.
                    if (parser.loginResult.user.getUserId() != AppSettings.getInstance().getUserId()) {
                        AppSettings.getInstance().setUserUnchanged(false);
                    }
                    // The client binding is sent again when the server holds no client id or a
                    // different one from the local one.
                    if (TextUtils.isEmpty(parser.gtClientId)
                            || !TextUtils.equals(AppSettings.getInstance().getClientId(), parser.gtClientId)) {
                        buildRoomRequest(AppSettings.getInstance().getClientId());
                    }
                    AppSettings.getInstance().setUserProfile(parser.loginResult.user);
                    AppSettings.getInstance().setToken(parser.token);
                    AppSettings.getInstance().setLoginType(loginType);

                    sendHeartbeat();

                    switch (loginType) {
                        case -4:
                        case -3:
                        case -2:
                            // For types -4 to -2, the stored credential is the encoded account and
                            // password only for auto logins. Otherwise it is just the account.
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
                    getInstance().buildCheckRequest();

                    requestUnreadNotify(false);

                    buildLogoutRequest();

                    StatRemark.reportUserLogin(AppSettings.getInstance().getUserId(), task.getStartId() == 1);

                    AppSettings.getInstance().setNewRewardTaskFirstHint(false);
                }
                DebugLog.info(TAG, "====loginEx MessageDump");
                // When ImManager handles the result, no message or event is dispatched, and the
                // parser and connection are not released here.
                if (!ImManager.getInstance().getLoginAction().handleLoginResult((ret == 0L))) {

                    MessageCenter.getInstance().dispatch(
                            new AppMessage(task.getOperation(), ret, loginType, account, password, null));

                    if (ret == 0L) {
                        TaskManager.getInstance().dispatchEvent(new BaseRequest() {
                            @Override
                            public int getMessageType() {
                                return -65501;
                            }
                        });
                    } else {
                        TaskManager.getInstance().dispatchEvent(new BaseRequest() {
                            @Override
                            public int getMessageType() {
                                return -65420;
                            }
                        });
                    }

                    if (parser.enabled) {
                        MessageCenter.getInstance().dispatch(
                                new AppMessage(2011, 0l, 0, null, null, null));
                    }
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
    }

    /**
     * Password login. It mirrors login() but always sends an empty openId and also handles the
     * abnormal-login code 402101. For 402101 the rest of the response is parsed so the userId and
     * phone can be passed on.
     */
    private void loginViaPass(ServerTask task) {
        if (task.getState() == ServerTask.OPERA_SEND) {
            String account = task.getTag();
            String password = task.getExtra();
            int loginType = task.getStatus();
            boolean auto = task.getCode() == 0;
            DebugLog.info(TAG, "loginViaPass=>" + account + ",type=" + loginType);
            String url = SnsUrlBuilder2.getLoginUrl("", account, password, loginType, auto, null);

            DebugLog.info(TAG, "===051818 loginViaPass type=" + loginType);
            StatRemark.insertRemarkArgs("1000", "100001", new String[]{"loginType", String.valueOf(loginType)});
            StreamConnection conn = openStream(url, task.getOperation());
            if (task.getState() == ServerTask.OPERA_SEND && conn != null) {
                LoginParser parser = new LoginParser();
                long ret = ResponseParser.parseTagCode(conn.getStream());
                if (ret == 0L) {
                    if (!CommonSettings.getInstance().isLoginRequired()) {
                        CommonSettings.getInstance().logout();
                    }

                    ResponseParser.parseLastJson(parser);

                    synchronized (lock) {
                        loggedIn = true;
                    }

                    PhotoAlbum roomInfo = parser.loginResult.user;
                    ServiceRegistry.getInstance().getDataService().saveLoginUser(loginType, roomInfo.getUserId(),
                            roomInfo.getNickName(), CommonSettings.getInstance().getPhoneNum(), roomInfo.getPortraitUrl(),
                            TextUtils.isEmpty(password) ? account : RoomCommonUtils.encodeCredentials(account, password), null, null, roomInfo.getSex());
                    if (parser.loginResult.user.getUserId() != AppSettings.getInstance().getUserId()) {
                        AppSettings.getInstance().setUserUnchanged(false);
                    }
                    if (TextUtils.isEmpty(parser.gtClientId)
                            || !TextUtils.equals(AppSettings.getInstance().getClientId(), parser.gtClientId)) {
                        buildRoomRequest(AppSettings.getInstance().getClientId());
                    }
                    AppSettings.getInstance().setUserProfile(parser.loginResult.user);
                    AppSettings.getInstance().setToken(parser.token);
                    AppSettings.getInstance().setLoginType(loginType);

                    sendHeartbeat();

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

                // The account, password and login options are kept in alParam so a later step can
                // retry the same login with the returned userId and phone.
                if (ret == 402101L) {
                    ResponseParser.parseLastJson(parser);
                    DebugLog.info(TAG, "===051818 loginViaPass ret LOGIN_ABNORMAL_LOGIN");
                    alParam = new AbnormalLoginParam();
                    alParam.account = account;
                    alParam.password = password;
                    alParam.loginType = loginType;
                    alParam.auto = auto;
                    alParam.userId = parser.userId;
                    alParam.phone = parser.phoneNum;
                } else if (ret == 0) {
                    DebugLog.info(TAG, "===051818 loginViaPass ret OK");
                }

                DebugLog.info(TAG, "====loginEx MessageDump");
                if (!ImManager.getInstance().getLoginAction().handleLoginResult((ret == 0L))) {

                    MessageCenter.getInstance().dispatch(
                            new AppMessage(task.getOperation(), ret, loginType, account, password, alParam));

                    if (ret == 0L) {
                        TaskManager.getInstance().dispatchEvent(new BaseRequest() {
                            @Override
                            public int getMessageType() {
                                return -65501;
                            }
                        });
                    } else {
                        // On failure, the listener receives the abnormal-login flag and alParam
                        // through the ParseResult. alParam is null for any failure other than
                        // 402101.
                        ParseResult pr = new ParseResult();
                        pr.setAbnormalLogin(ret == 402101L);
                        pr.setData(alParam);
                        TaskManager.getInstance().dispatchEvent(new BaseRequest() {

                            @Override
                            public int getMessageType() {
                                return -65420;
                            }

                            @Override
                            public BaseParser getParser() {
                                return getParseResult();
                            }

                            @Override
                            public ParseResult getParseResult() {
                                return pr;
                            }
                        });
                    }

                    if (parser.enabled) {
                        MessageCenter.getInstance().dispatch(
                                new AppMessage(2011, 0l, 0, null, null, null));
                    }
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
    }

    /**
     * Pairs the response stream with its connection so each handler can disconnect and close both
     * once parsing is done.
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
}
