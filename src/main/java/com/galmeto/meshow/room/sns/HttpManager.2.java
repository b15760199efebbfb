package com.galmeto.meshow.room.sns;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.httpparser.FacePackParser;
import com.galmeto.meshow.room.sns.httpparser.GiftParser;
import com.galmeto.meshow.room.sns.httpparser.LoginParser;
import com.galmeto.meshow.room.sns.httpparser.LoginResultHolder;
import com.galmeto.meshow.room.sns.httpparser.MsgCountParser;
import com.galmeto.meshow.room.sns.httpparser.NewsRemindParser;
import com.galmeto.meshow.room.sns.httpparser.RoomStarParser;
import com.galmeto.meshow.room.sns.httpparser.SearchHotWordParser;
import com.galmeto.meshow.room.sns.httpparser.UserCarsParser;
import com.galmeto.meshow.room.struct.FacePack;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs server tasks by operation code: each handler checks the task is still in the send state,
 * opens the URL, parses the stream, dispatches an AppMessage with the parser result, then
 * disconnects and closes the stream. The build methods only fill a ServerTask and return it, or
 * null when it was not enqueued.
 */
public class HttpManager implements ResultCallback {
    private static HttpManager instance = null;
    private final String label;
    // Set by a successful login; suppresses the next unread-notify request once
    private Boolean loggedIn;
    private final int limit;
    /**
     * Guards loggedIn between the login path and requestUnreadNotify.
     */
    final Object lock;
    private String note;

    /**
     * Holds the response stream with its connection so both can be closed once parsing is done.
     */
    private class StreamConnection {
        InputStream stream;
        HttpURLConnection connection;

        public StreamConnection(InputStream stream, HttpURLConnection connection) {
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

    private void loginViaVerify(ServerTask task) {
        // The state is checked again after the connection opens, because the task can stop being
        // sendable while the request is in flight; those early returns do not close what was
        // opened.
        if (task.getState() != ServerTask.OPERATION_SEND) return;

        AbnormalLoginParam param = (AbnormalLoginParam) task.getPayload();
        DebugLog.info("HttpManager", "loginViaVerify=>" + param);

        String url = SnsUrlBuilder2.getRegisterUrl(param);
        DebugLog.info("HttpManager", "===051818 loginViaVerify url=" + url);
        StreamConnection connection = openStreamDefault(url, task.getOperation());
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        if (connection == null) return;

        LoginParser loginParser = new LoginParser();
        long result = ResponseParser.parseStream(connection.getStream(), loginParser);

        // A zero result from parseStream means the response parsed as success; every other value
        // is passed on unchanged as the error code in the dispatched messages.
        if (result == 0L) {
            synchronized (lock) {
                // Setting the flag before requestUnreadNotify(false) below means that call
                // consumes it and enqueues nothing, so the unread-notify request right after a
                // login is skipped once.
                loggedIn = true;
            }
            // A user id from the response that differs from the stored one clears the stored
            // logged-in state before the new login result is written over it.
            if (loginParser.loginResult.userInfo.getUserId() != AppSettings.getInstance().getUserId()) {
                AppSettings.getInstance().setLoggedIn(false);
            }
            // The bind request is sent when the server returned no client id or one that differs
            // from the local client id; it carries the local id.
            if (TextUtils.isEmpty(loginParser.gtClientId)
                    || !TextUtils.equals(AppSettings.getInstance().getClientId(), loginParser.gtClientId)) {
                buildRoomRequest(AppSettings.getInstance().getClientId());
            }
            // The login result is stored before the token and before the heartbeat and follow-up
            // requests, so those requests see the new user.
            AppSettings.getInstance().setLoginResult(loginParser.loginResult.userInfo);
            AppSettings.getInstance().setToken(loginParser.token);

            this.sendHeartbeat();

            // A manual login stores credentials encoded from account and password; any other login
            // stores only the account as the credential.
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
            // The second argument is true only when the task's start id is 1.
            StatRemark.reportUserLogin(AppSettings.getInstance().getUserId(), task.getStartId() == 1 ? true : false);
            AppSettings.getInstance().setNewRewardTaskFirstHint(false);
        }

        DebugLog.info("HttpManager", "====loginEx MessageDump");

        // Only when the IM login action does not take the result does this method dispatch the app
        // messages and close the connection; if it returns true, the parser and connection are
        // left open here.
        if (!com.galmeto.meshow.room.sns.im.ImManager.getInstance().getLoginAction().dispatch(result == 0L)) {
            // The raw result goes out first, then a task-manager event whose code depends only on
            // success or failure.
            MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, 0, null, null, null));
            if (result == 0L) {
                TaskManager.getInstance().dispatchEvent(new BaseRequest() {
                    @Override
                    public int createResult2() {
                        return -65501;
                    }
                });
            } else {
                BaseRequest req = new BaseRequest() {
                    @Override
                    public int createResult2() {
                        return -65420;
                    }
                };
                TaskManager.getInstance().dispatchEvent(req);
            }
            // The extra 2011 message is sent whenever the parser flag is set, whether or not the
            // login succeeded.
            if (loginParser.enabled) {
                MessageCenter.getInstance().dispatch(new AppMessage(2011, 0L, 0, null, null, null));
            }
            loginParser.release();
            if (connection.getConnection() != null) connection.getConnection().disconnect();
            try {
                if (connection.getStream() != null) connection.getStream().close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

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
        // With the back-play flag set, the stored count and the dispatched count are both forced
        // to 0, whatever the server returned.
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

    private void getDynAndMatchCount(ServerTask task) {
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        // A null account name skips the request; an empty name still goes through.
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


    public ServerTask requestUnreadNotify(boolean async) {
        ServerTask ret = null;
        // Nothing is requested when the back-play flag is set or no token is stored; null is
        // returned in those cases.
        if (!AppSettings.getInstance().isHasShowBackPlay() && !TextUtils.isEmpty(AppSettings.getInstance().getToken())) {
            // Reading and clearing the flag under the lock makes a login swallow exactly one later
            // call, even when calls race.
            synchronized (lock) {
                if (loggedIn) {
                    loggedIn = false;
                    return ret;
                }
            }
            ServerTask task = new ServerTask(50006102);
            // The async flag travels as the string "true" or "false" in the task tag.
            task.setTag(String.valueOf(async));
            if (enqueueTask(task)) {
                ret = task;
            }
        }
        return ret;
    }

    public void getMucEmoList(ServerTask task) {
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        String url = SnsUrlBuilder2.getGtClientBindUrl();
        DebugLog.info("HttpManager", "getMucEmoListEx url=" + url);
        StreamConnection connection = openStreamDefault(url, task.getOperation());
        if (task.getState() != ServerTask.OPERATION_SEND || connection == null) {
            DebugLog.error("HttpManager", "getMucEmoListEx stream null");
            return;
        }

        FacePackParser parser = new FacePackParser();
        long result = ResponseParser.parseStream(connection.getStream(), parser);

        // Face packs are stored, and stale emoticon configs pruned, only on success; the
        // dispatched list is the parser's in either case.
        if (result == 0L) {
            AppSettings.getInstance().setFacePacks(parser.facePacks);
            deleteStaleEmoFiles(parser.facePacks);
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
        // An empty or null pack list, or an empty config list, deletes nothing.
        if (newFacePacks != null && newFacePacks.size() > 0) {
            List configList = RoomCommonUtils.getConfigList();
            if (configList != null && configList.size() > 0) {
                for (int i = 0; i < newFacePacks.size(); i++) {
                    // A pack's cached emo.cfg is deleted when its "id_name" key, for example
                    // "12_smile", is not in the config list.
                    String configPath = AppConfig.emoCacheDir + newFacePacks.get(i).getId() + "/emo.cfg";
                    if ((new File(configPath)).exists()
                            && !configList.contains(newFacePacks.get(i).getId() + "_" + newFacePacks.get(i).getName())) {
                        (new File(configPath)).delete();
                    }
                }
            }
        }
    }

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


    public ServerTask buildFollowRequest(long targetId, int attentionOp) {
        ServerTask task = new ServerTask(10003013);
        task.setCode(attentionOp);
        task.setStartId(targetId);
        return enqueueTask(task) ? task : null;
    }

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

        // The rooms are copied into a new list so the dispatched data still holds them after
        // parser.release().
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


    private void getSearchHotWord(ServerTask task) {
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        String url = SnsUrlBuilder2.getTaskListUrl();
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
                null, parser.words));
        parser.release();
        if (connection.getConnection() != null) connection.getConnection().disconnect();
        try {
            if (connection.getStream() != null) connection.getStream().close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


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
        // A null tag becomes -1; a non-numeric tag throws NumberFormatException.
        String url = SnsUrlBuilder2.getFamilyRankUrl(task.getTag() != null ? Integer.parseInt(task.getTag()) : -1, rankType, channel);
        DebugLog.info("HttpManager", "getFamilyRankEx url=" + url);
        StreamConnection connection = openStreamTagged(url, task.getOperation(), "" + rankType);
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        if (connection == null) {
            return;
        }

        RoomListParser parser = new RoomListParser();
        long result = ResponseParser.parseStream(connection.getStream(), parser);

        ArrayList getRankList = new ArrayList<>();
        getRankList.addAll(parser.getRoomList());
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
        // The parsed result is neither checked nor dispatched; the parser is released straight
        // after.
        ResponseParser.parseStream(connection.getStream(), parser);
        parser.release();
        if (connection.getConnection() != null) connection.getConnection().disconnect();
        try {
            if (connection.getStream() != null) connection.getStream().close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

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

    public ServerTask buildSetRoomRequest(long roomId, int userRetain) {
        ServerTask task = new ServerTask(10005013);
        task.setStartId(roomId);
        task.setStatus(userRetain);
        return enqueueTask(task) ? task : null;
    }

    public ServerTask buildSearchRequest(String word, int page, int mineHot) {
        ServerTask task = new ServerTask(10007002);
        task.setCode(page);
        task.setStatus(mineHot);
        task.setTag(word);
        return enqueueTask(task) ? task : null;
    }

    public ServerTask buildChatRequest(int userId, String context, String uuid) {
        ServerTask task = new ServerTask(10001013);
        task.setTag(context);
        task.setStatus(userId);
        // Both chat builders fix the start id at 1.
        task.setStartId(1L);
        task.setPayload(uuid);
        return enqueueTask(task) ? task : null;
    }


    public ServerTask buildChatRequestWithExtra(int userId, String context, String extra, String uuid) {
        ServerTask task = new ServerTask(10001013);
        task.setTag(context);
        task.setStatus(userId);
        task.setMessage(extra);
        task.setStartId(1L);
        task.setPayload(uuid);
        return enqueueTask(task) ? task : null;
    }

    public ServerTask buildAddFriendRequest(String context, String nickName, long targetId) {
        ServerTask task = new ServerTask(10001002);
        task.setStartId(targetId);
        task.setTag(context);
        task.setExtra(nickName);

        return enqueueTask(task) ? task : null;
    }

    public void sendHeartbeat() {
        ServerTask task = new ServerTask(20000006);
        enqueueTask(task);
    }

    public ServerTask buildCheckRequest() {
        ServerTask task = new ServerTask(10006105);
        return enqueueTask(task) ? task : null;
    }

    public ServerTask buildRoomRequest(String anchor) {
        if (AppSettings.getInstance().getUserId() != 0 && !TextUtils.isEmpty(anchor)) {
            ServerTask task = new ServerTask(10005035);
            task.setTag(anchor);
            return enqueueTask(task) ? task : null;
        } else {
            return null;
        }
    }

    public ServerTask buildProfileUpdate(UserInfo2 info) {
        ServerTask task = new ServerTask(10005002);
        task.setPayload(info);
        return enqueueTask(task) ? task : null;
    }

    public ServerTask buildRoomEnterRequest(int roomId, int index, long showId, long groupId) {
        ServerTask task = new ServerTask(10005010);
        task.setCode(roomId);
        task.setStatus(index);
        task.setTag(showId + "");
        task.setExtra(groupId + "");
        return enqueueTask(task) ? task : null;
    }

    private void buyVip(ServerTask task) {
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        int propId = task.getCode();
        // The tag is parsed as a long, -1 when null, and a non-numeric tag throws.
        String url = SnsUrlBuilder2.getTypedUserListUrl(propId, task.getStatus(), task.getTag() != null ? Long.parseLong(task.getTag()) : -1L);
        DebugLog.info("HttpManager", "buy vip url=" + url);
        StreamConnection connection = openStreamDefault(url, task.getOperation());
        if (task.getState() != ServerTask.OPERATION_SEND) return;
        if (connection == null) {
            return;
        }

        SimpleParser parser = new SimpleParser();
        long result = ResponseParser.parseStream(connection.getStream(), parser);
        if (result == 0L) {
            DebugLog.info("HttpManager", "buy vip success ");
            if (task.getExtra() != null) {
                // The price comes from the extra string. For example, a balance of 100 and a price
                // of 150 give -50, which is clamped to 0, so the stored balance never goes
                // negative.
                int freezedPrice = Integer.parseInt(task.getExtra());
                long newBalance = AppSettings.getInstance().getBalance() - freezedPrice;
                if (newBalance < 0) {
                    DebugLog.error("HttpManager", "buy vip but not enough money???");
                    newBalance = 0;
                }
                AppSettings.getInstance().setBalance(newBalance);
                // The VIP type is updated only when a price was given; a success with no extra
                // leaves balance and VIP type as they were.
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

    public ServerTask buildPingRequest() {
        ServerTask task = new ServerTask(10005057);
        return enqueueTask(task) ? task : null;
    }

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
            // Success flips the stored stealth flag. The request carries no target value, so the
            // local state must match the server's before the call.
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

    public ServerTask buildLogoutRequest() {
        ServerTask task = new ServerTask(10002046);
        return enqueueTask(task) ? task : null;
    }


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

    public ServerTask buildBindRequest(String userName) {
        ServerTask task = new ServerTask(10002008);
        task.setTag(userName);
        return enqueueTask(task) ? task : null;
    }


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

        // The list is copied before release, and the page total is sent in the int field of the
        // message.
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

}
