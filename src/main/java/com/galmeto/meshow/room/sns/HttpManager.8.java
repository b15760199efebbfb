package com.galmeto.meshow.room.sns;

import android.os.Process;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.httpparser.GuardListParser;
import com.galmeto.meshow.room.sns.httpparser.LoginParser;
import com.galmeto.meshow.room.sns.httpparser.RankListParser;
import com.galmeto.meshow.room.sns.httpparser.WhetherRechargeParser;
import com.galmeto.meshow.room.sns.im.ImManager;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * All Http(s) request Manager
 */
public class HttpManager implements ResultCallback {
    private List<HttpWorker> workerThreads;
    private Queue<ServerTask> requestQueue;
    private static HttpManager instance = null;
    private Object queueLock;
    private final int flags;
    private final String baseUrl;
    private Boolean loggedIn;
    private String sessionKey;
    final Object lock;

    @Override
    public void onResult(BaseParser respParser) {
        // Only a ParseResult with status -65515 carries a pushed login response. Any other result
        // is ignored here. The instanceof test already rejects null.
        if (respParser != null && respParser instanceof ParseResult && respParser.getStatus() == -65515) {
            String jsonStr = ((ParseResult) respParser).getMessage();
            DebugLog.debug("HttpManager", "=========> jsonStr received");
            handleLoginResult(jsonStr);
        }
    }

    // Parses a pushed login response and refreshes the local session on success
    private void handleLoginResult(String jsonStr) {
        // A null payload is dropped without dispatching any event, so listeners get neither the
        // success nor the failure notification.
        if (jsonStr != null) {
            long status;
            LoginParser parser = new LoginParser();
            status = parser.parse(jsonStr);

            if (status == 0) {
                // loggedIn is written under lock so readers that synchronize on the same object
                // see the new value.
                synchronized (this.lock) {
                    this.loggedIn = true;
                }

                // This runs before setUserProfile overwrites the stored user. Comparing afterwards
                // would always match, and a change of account would never mark the user info as
                // needing a reload.
                if (parser.loginResult.user.getUserId() != AppSettings.getInstance()
                        .getUserId())
                    AppSettings.getInstance().setUserInfoLoaded(false);
                // The room request is rebuilt when the server sent no client id or one that
                // differs from the stored id. It is built with the stored id, not the one in the
                // response.
                if (TextUtils.isEmpty(parser.gtClientId)
                        || !TextUtils.equals(AppSettings.getInstance()
                        .getGtClientId(), parser.gtClientId)) {
                    buildRoomRequest(AppSettings.getInstance().getGtClientId());
                }
                AppSettings.getInstance().setUserProfile(parser.loginResult.user);
                AppSettings.getInstance().setToken(parser.token);
                sendHeartbeat();
                getInstance().buildCheckRequest();
                requestUnreadNotify(false);
                buildLogoutRequest();
                StatRemark.reportUserLogin(AppSettings.getInstance().getUserId(), true);
                AppSettings.getInstance().setLoginExpired(false);
                DebugLog.info("HttpManager", "====loginEx MessageDump");
                // A negative login type greets the user by account name, any other type by
                // nickname.
                String welcomeMessage = AppSettings.getInstance().getLoginType() < 0 ? AppSettings.getInstance().getAccountName() : AppSettings.getInstance().getNickName();
                // The login event carries status, which is always 0 on this path, plus the login
                // type and the greeting name.
                MessageCenter.getInstance().dispatch(new AppMessage(10001013, status, AppSettings.getInstance().getLoginType(), welcomeMessage, null, null));
                MessageCenter.getInstance().dispatch(new AppMessage(4003, 0L, 0, null, null, null));
                // The early return skips parser.release() and the -65501 success event below, so
                // it fires only when the IM login action returns false.
                if (ImManager.getInstance().getLoginAction().onLoginResult(status == 0)) return;
                if (parser.enabled) {
                    MessageCenter.getInstance().dispatch(new AppMessage(2011, 0L, 0, null, null, null));
                }
                parser.release();
            }

            // Every parsed response ends in exactly one TaskManager event: -65501 for status 0,
            // -65420 for any other status. The only exception is the early return above.
            if (status == 0) {
                TaskManager.getInstance().dispatchEvent(new BaseRequest() {
                    @Override
                    public int createResult2() {
                        return -65501;
                    }
                });
            } else {
                BaseRequest task = new BaseRequest() {
                    @Override
                    public int createResult2() {
                        return -65420;
                    }
                };
                TaskManager.getInstance().dispatchEvent(task);
            }
        }
    }

    /**
     * Returns null when the task could not be queued, so callers must null-check before using it.
     */
    public ServerTask createLogoutRequest() {
        ServerTask task = new ServerTask(10005036);
        return enqueueTask(task) ? task : null;
    }

    /**
     * Asks the bag endpoint whether the user has recharged. A confirmed recharge clears the
     * first-recharge flag.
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

            // The state is checked again after opening the stream, so a task whose state changed
            // while the connection was opening gets no parse and no event.
            if (task.getState() == ServerTask.OPERATION_SEND
                    && streamConnection != null) {
                parser = new WhetherRechargeParser();
                status = ResponseParser.parseStream(
                        streamConnection.getStream(), parser);
                if (status == 0) {
                    // Only the value 1 counts as recharged. Any other value leaves the stored flag
                    // unchanged.
                    if (parser.isRecharged == 1) {
                        AppSettings.getInstance().setFirstRecharge(false);
                    }
                }
                // The event is dispatched whatever the parse status was. Receivers must check
                // status before trusting the flag.
                MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), status, 0, null, null, null));
                parser.release();

                // The connection is disconnected first and the stream closed afterwards. A failed
                // close is only logged.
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
     * Fetches the guard list for the actor given by the task's start id and broadcasts it with the
     * server's maximum count.
     */
    private void handleActorGuardInfos(ServerTask task) {
        GuardListParser parser;
        HttpManager.StreamConnection streamConnection;
        long status;
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = SnsUrlBuilder2.getActorDetailUrl(task.getStartId());
            DebugLog.info("HttpManager", "getActorGuardInfos" + " url=" + url);
            streamConnection = this.openStreamDefault(url, task.getOperation());

            // As with the other handlers, this state recheck skips tasks whose state changed while
            // the connection was opening.
            if (task.getState() == ServerTask.OPERATION_SEND
                    && streamConnection != null) {
                parser = new GuardListParser();
                status = ResponseParser.parseStream(streamConnection.getStream(), parser);

                // The guards are copied into a fresh list before parser.reset(), so receivers keep
                // the entries after the parser is cleared.
                ArrayList iGuards = new ArrayList<>();
                // maxCount is read before reset() for the same reason, and it travels in the
                // event's integer slot.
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
     * Fetches a rank list. The task's status value selects the list type in the URL and is echoed
     * back in the event, so receivers can tell which list arrived.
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

                // The copy is taken before reset() so the dispatched list survives the parser
                // being cleared.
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
     * Keeps the response stream and its connection together so each handler can close both after
     * parsing.
     */
    private class StreamConnection {
        InputStream stream;
        HttpURLConnection connection;

        public StreamConnection(InputStream stream,
                                HttpURLConnection connection) {
            this.stream = stream;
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
     * Worker thread that takes queued tasks and routes each operation code to its handler.
     */
    class HttpWorker extends Thread {
        private boolean stopRequested = false;

        /**
         * The async argument has no effect. The flag is only read at the top of the next loop
         * pass, so the current task always finishes first.
         */
        public void requestStop(boolean async) {
            this.stopRequested = true;
        }

        @Override
        public void run() {
            DebugLog.info("HttpManager", "==>HTTP thread start");

            while (!stopRequested) {
                // The priority is set again on every pass, so the worker stays at background
                // priority even if a handler changes it.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                ServerTask task = takeTask();

                // An empty take simply loops again. The stop flag is checked before the next
                // attempt.
                if (task == null) {
                    continue;
                }

                // Handlers compare the state against OPERATION_SEND both before and after opening
                // the connection, so it must be set before dispatch.
                task.setState(ServerTask.OPERATION_SEND);

                switch (task.getOperation()) {
                    // Operation 2040 is neither handled nor removed from the queue here.
                    case 2040:
                        break;
                    case 2108: {
                        handleRequest2108(task);
                        // After handling, each task is marked cancelled and removed from the
                        // queue. The same pattern repeats for every case below.
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 2109: {
                        handleRequest2109(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10001002: {
                        handleRequest10001002(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10001006: {
                        handleRequest10001006(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10001008: {
                        handleRequest10001008(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10001013: {
                        requestLoginEx(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10001018: {
                        handleRequest10001018(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10001022: {
                        handleRequest10001022(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10002002: {
                        handleRequest10002002(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10002003: {
                        handleRequest10002003(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10002004: {
                        handleRequest10002004(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10002008: {
                        handleRequest10002008(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10002032: {
                        handleRequest10002032(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10002033: {
                        handleRequest10002033(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10002036: {
                        handleRequest10002036(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10002037: {
                        handleRequest10002037(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10002046: {
                        handleRequest10002046(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    // Both codes share one handler, which can read the task's operation to tell
                    // them apart.
                    case 10003003:
                    case 10003004: {
                        handleRequest10003003(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10003012: {
                        handleRequest10003012(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10003013: {
                        handleRequest10003013(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10003015: {
                        handleRequest10003015(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10003020: {
                        handleRequest10003020(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10004015: {
                        requestAddTaskReward(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005001: {
                        handleRequest10005001(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005013: {
                        handleRequest10005013(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005019: {
                        handleRequest10005019(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005020: {
                        handleRequest10005020(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005021: {
                        handleRequest10005021(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005022: {
                        handleRequest10005022(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005025: {
                        handleRequest10005025(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005026: {
                        handleRequest10005026(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005033: {
                        handleRequest10005033(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005035: {
                        handleRequest10005035(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005037: {
                        handleRequest10005037(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005043: {
                        requestAddGetTaskReward(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005044: {
                        handleRequest10005044(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005046: {
                        handleRequest10005046(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10005052: {
                        handleRequest10005052(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10006002: {
                        handleRequest10006002(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10006004: {
                        handleRequest10006004(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10006012: {
                        handleRequest10006012(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10006017: {
                        handleRequest10006017(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10006018: {
                        handleRequest10006018(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10006103: {
                        // The tag must hold a decimal integer. Otherwise parseInt throws and the
                        // exception leaves run().
                        deleteRoomMessage(task, task.getCode(), task.getStartId(), Integer.parseInt(task.getTag()));
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10006104: {
                        handleRequest10006104(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10007002: {
                        handleRequest10007002(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10007003: {
                        handleRequest10007003(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10007006: {
                        handleRequest10007006(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10008001: {
                        handleRequest10008001(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10008002: {
                        handleRequest10008002(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10008003: {
                        handleRequest10008003(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10008004: {
                        handleRequest10008004(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10008005: {
                        handleRequest10008005(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10008006: {
                        handleRequest10008006(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10008007: {
                        handleRequest10008007(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 10008021: {
                        handleRequest10008021(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    // Unlike the other cases, this one removes the task without marking it
                    // cancelled, so its state is whatever getMucEmoList left.
                    case 20000006: {
                        getMucEmoList(task);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20000405: {
                        handleRequest20000405(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20010010: {
                        handleRequest20010010(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20010013: {
                        requestLiveDetail(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20010301: {
                        handleRequest20010301(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20010302: {
                        handleRequest20010302(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20010303: {
                        handleRequest20010303(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20020054: {
                        handleRequest20020054(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20020055: {
                        handleRequest20020055(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20031001: {
                        handleRequest20031001(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20031002: {
                        handleRequest20031002(task);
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
                        handleRequest20031009(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 20031010: {
                        handleRequest20031010(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 40000010: {
                        handleRequest40000010(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 40000016: {
                        handleRequest40000016(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 40000021: {
                        handleRequest40000021(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 40000022: {
                        handleRequest40000022(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 40001011: {
                        handleRequest40001011(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 50005002: {
                        handleRequest50005002(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 50006101: {
                        handleRequest50006101(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 50006102: {
                        handleRequest50006102(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 50010014: {
                        handleRequest50010014(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 55000001: {
                        handleRequest55000001(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 55000003: {
                        handleRequest55000003(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 80001001: {
                        handleRequest80001001(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }
                    case 80001002: {
                        handleRequest80001002(task);
                        task.setState(ServerTask.OPERATION_CANCEL);
                        requestQueue.remove(task);
                        break;
                    }

                    // Codes not listed here go to dispatchTask. This branch neither sets the
                    // cancel state nor removes the task.
                    default: {
                        dispatchTask(task);
                        break;
                    }
                }
                // Let surplus workers exit once the queue is shorter than the pool
                synchronized (queueLock) {
                    // At least one worker is always kept. For example, with 3 workers and 1 queued
                    // task this worker leaves, dropping the pool to 2. On the next pass, with a
                    // queue of 1, another worker leaves, bringing the pool to 1.
                    if (workerThreads.size() > 1 && requestQueue.size() < workerThreads.size()) {
                        // The worker removes itself under queueLock so concurrent workers see a
                        // consistent pool size. It exits once the loop re-checks the stop flag.
                        requestStop(false);
                        workerThreads.remove(this);
                    }
                }
            }
        }
    }
}
