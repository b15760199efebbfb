package com.galmeto.meshow.room.sns;
import android.text.TextUtils;

import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.parser.PaySignParser;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.struct.ThirdPartyUser;
import com.galmeto.kkcommon.struct.Photo;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.httpparser.GameListMd5Parser;
import com.galmeto.meshow.room.sns.httpparser.GameListParser;
import com.galmeto.meshow.room.sns.httpparser.MoneyParser;
import com.galmeto.meshow.room.sns.httpparser.GameListParser2;
import com.galmeto.meshow.room.sns.httpparser.KasOrderParser;
import com.galmeto.meshow.room.struct.PictureSize;
import com.galmeto.meshow.room.struct.PropItem;
import com.galmeto.meshow.room.struct.StreamInfo;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

// Builds and queues server tasks, and runs the plain HTTP GET requests behind some of them.
public class HttpManager implements ResultCallback {

    private static HttpManager instance = null;

    final Object lock;

    private String sessionKey;
    private Boolean loggedIn;
    private final int flags;
    private final String baseUrl;

    private Queue<ServerTask> requestQueue;

    /**
     * Keeps the response stream together with its connection, so a caller can close the stream and
     * disconnect once parsing is done.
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

    private void refreshMoney(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = SnsUrlBuilder2.getUserPropUrl();
            DebugLog.info("HttpManager", "refreshMoney url==" + url);
            StreamConnection conn = openStreamDefault(url, task.getOperation());
            // The state is checked again because openStreamDefault can block for up to 20 s on
            // connect and another 20 s on read. Parsing and dispatch happen only if the task is
            // still in the send state afterwards.
            if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
                MoneyParser parser = new MoneyParser();
                long lRet = ResponseParser.parseStream(conn.getStream(), parser);
                parser.release();

                // The task's start id is sent back as a string, so a listener can match this money
                // result to the request that caused it.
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

    private void getAlipayInfo(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            // The task's tag must hold a decimal integer, or parseInt throws NumberFormatException
            // before any request is made. The payload must be a String.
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
                // The arg slot carries parser.maxAmount, and the object slot carries the sign
                // data.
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
     * Every request builder returns the queued task, or null if enqueueTask refuses it. Callers
     * must check for null.
     */
    public ServerTask requestDefaultInfo() {
        ServerTask task = new ServerTask(20010013);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    private void getFirstRechargePackage(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            // The parsed result is read as a PictureSize, where width carries the package id and
            // height carries the recharge status.
            String url = SnsUrlBuilder2.getNearbyUrl();
            DebugLog.info("HttpManager", "getUserFirstRechargePackageInfo url=" + url);
            StreamConnection conn = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
                KasOrderParser parser = new KasOrderParser();
                long lRet = ResponseParser.parseStream(conn.getStream(), parser);
                PictureSize orderInfo = parser.orderInfo;

                // The saved settings are updated only when the parser produced order info. The
                // dispatch below runs either way, with -1 in the arg slot.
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
        StreamConnection result = null;

        long lRet = 0;
        HttpURLConnection conn = null;
        int statusCode = -1;

        // An empty or null URL returns null at once, with no connection opened and nothing sent to
        // failMsg listeners.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // The decoded URL is only used for the log line. If the charset is unsupported, the
        // request still goes ahead.
        try {
            DebugLog.info("HttpManager",
                    "httpmanager url = " + URLDecoder.decode(url, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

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
            // getResponseCode blocks until the status line arrives, so it is bounded by the read
            // timeout as well as the connect timeout.
            statusCode = conn.getResponseCode();

            // Only HTTP 200 hands back a stream. Any other status, including other 2xx codes,
            // comes back as null with error code 103.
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

        // If failMsg is zero or negative, the failure is silent and the caller only sees null.
        // statusCode stays -1 when the failure happened before a response was read.
        if (lRet != 0 && failMsg > 0) {
            MessageCenter.getInstance()
                    .dispatch(
                            new AppMessage(failMsg, lRet, statusCode, tag, null, null
                            ));
        }
        // On success the caller owns the returned connection and stream, and must disconnect and
        // close both.
        return result;
    }

    /**
     * The read timeout is fixed at 20000 ms, and only the connect timeout is chosen by the caller.
     */
    private StreamConnection openStreamWithTimeout(String url, int failMsg, String tag,
                                                   int connectionTimeout) {
        return openStream(url, failMsg, tag, connectionTimeout, 20000);
    }

    /**
     * Uses a 20000 ms connect timeout and a 20000 ms read timeout, with no tag. Failures are
     * reported under failMsg.
     */
    private StreamConnection openStreamDefault(String url, int failMsg) {
        return openStreamWithTimeout(url, failMsg, null, 20000);
    }

    /**
     * Same as openStreamDefault, but the tag is passed along to failure listeners as the message's
     * string field.
     */
    private StreamConnection openStreamTagged(String url, int failMsg, String tag) {
        return openStreamWithTimeout(url, failMsg, tag, 20000);
    }


    public Queue<ServerTask> getRequestQueue() {
        return requestQueue;
    }

    public ServerTask requestUserInfo(long userId) {
        ServerTask task = new ServerTask(80001001);
        task.setStartId(userId);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestLogin(String uid, String password) {
        ServerTask task = new ServerTask(40001011);
        task.setTag(uid);
        task.setExtra(password);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestSetting(String nickname, int gender) {
        ServerTask task = new ServerTask(10001022);
        task.setTag(nickname);
        task.setCode(gender);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRegister(String uid, String password) {
        ServerTask task = new ServerTask(40000010);
        task.setTag(uid);
        task.setExtra(password);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestProfileUpdate(AbnormalLoginParam param) {
        ServerTask task = new ServerTask(40000022);
        task.setPayload(param);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestAccountBalance() {
        ServerTask task = new ServerTask(40000016);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestFollowStatus(String aid, boolean bFollow) {
        String userId = aid;
        // When aid is null, the tag is built from the stored account and password through
        // CommonUtil.encodeCredentials.
        if (aid == null) {
            userId = CommonUtil.encodeCredentials(AppSettings.getInstance().getUserAccount(), AppSettings.getInstance().getUserPassword());
        }
        ServerTask task = new ServerTask(40000021);
        task.setTag(userId);
        task.setCode(1);
        task.setStatus(-2);
        // The start id carries the follow flag, 1 to follow and 0 to unfollow.
        task.setStartId(bFollow ? 1L : 0L);
        // This overwrites the -2 set above. The status slot is the current room id when it is
        // nonzero, and -2 otherwise.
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
     * Same task type and fields as requestFollowStatus, except that the start id takes bFollow as
     * given and the status always stays -2.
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

    public ServerTask requestRoomSearch(String roomId) {
        ServerTask task = new ServerTask(2108);
        task.setTag(roomId);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestReport(String userId, String reason) {
        ServerTask task = new ServerTask(2109);
        task.setTag(userId);
        task.setExtra(reason);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestGiftInfo(int giftId, int userId) {
        ServerTask task = new ServerTask(10008001);
        task.setCode(giftId);
        task.setStatus(userId);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestGiftSummary() {
        ServerTask task = new ServerTask(10008006);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestGiftById(int nGiftId) {
        ServerTask task = new ServerTask(10008002);
        task.setCode(nGiftId);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * The type is sent as a decimal string in the tag.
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

    public ServerTask requestGiftDetail(int nGiftId) {
        ServerTask task = new ServerTask(10008005);
        task.setStatus(nGiftId);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestGiftRemove(int nGiftId) {
        ServerTask task = new ServerTask(10008007);
        task.setStatus(nGiftId);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * The user id is boxed to a Long in the payload. The gift id goes in status and the amount in
     * code.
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
        // The queue is emptied before the logout task is added, so logout does not wait behind
        // requests made in the old session.
        clearQueue();

        ServerTask task = new ServerTask(10001025);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * 获取直播列表
     */
    public ServerTask requestLiveRoomList(int sort, int page, int size) {
        // The sort order is sent as a decimal string in the tag, the page in code and the size in
        // status.
        DebugLog.info("HttpManager", "getLiveRoomList->" + page);
        ServerTask task = new ServerTask(10002002);
        task.setTag(sort + "");
        task.setCode(page);
        task.setStatus(size);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomMember(long roomId, int pageIndex) {
        ServerTask task = new ServerTask(10003004);
        task.setStartId(roomId);
        task.setStatus(pageIndex);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestBindPhone(String seedStr, String regionCode) {
        ServerTask task = new ServerTask(10001005);
        task.setTag(regionCode);
        task.setExtra(seedStr);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestSmsCode(String mobile) {
        ServerTask task = new ServerTask(40000012);
        task.setTag(mobile);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestSeatInfo(Photo seat) {
        ServerTask task = new ServerTask(10004002);
        task.setPayload(seat);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomJoin(long roomId, int userIdentity, boolean isChatting) {
        ServerTask task = new ServerTask(10003003);

        task.setStartId(roomId);
        // The tag is set to "1" only while chatting. Otherwise it is left as the task was created.
        if (isChatting) {
            task.setTag("1");
        }
        task.setStatus(userIdentity);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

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

    public ServerTask requestRoomGift(int giftId, int count, long userId, String orderId, String nickName, long nobleId, String roomId) {
        ServerTask task = new ServerTask(10006002);
        task.setCode(giftId);
        task.setStatus(count);
        // The start id slot carries nobleId here, not a room or user id.
        task.setStartId(nobleId);
        // The payload order is fixed: order id, nickname, room id, then user id as a string. The
        // handler reads it by position.
        String data[] = {orderId, nickName, roomId, String.valueOf(userId)};
        task.setPayload(data);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * The room id goes in the end id slot and the user id in the start id slot. The boolean and
     * the room source are sent as strings.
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
     * The three user ids go into the payload list in argument order. The page size travels as a
     * string in the extra slot.
     */
    public ServerTask requestRoomRank(int topBoardType, int pageIndex, int pageSize, long userId1, long userId2, long userId3) {
        ServerTask task = new ServerTask(10006104);

        List<Long> userIds = new ArrayList<Long>();
        task.setCode(topBoardType);
        task.setStatus(pageIndex);
        task.setExtra(Integer.toString(pageSize));
        userIds.add(userId1);
        userIds.add(userId2);
        userIds.add(userId3);
        task.setPayload(userIds);

        if (!enqueueTask(task)) {
            return null;
        }

        return task;
    }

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
        // For the user's own room with no session token, nothing is queued and null is returned.
        // Null is also returned when the queue refuses the task.
        ServerTask task = null;
        if (AppSettings.getInstance().getUserId() != roomId || !TextUtils.isEmpty(AppSettings.getInstance().getSessionToken())) {
            task = new ServerTask(10005001);
            task.setStartId(roomId);
            if (!enqueueTask(task)) {
                task = null;
            }
        }
        return task;
    }

    public ServerTask requestRoomPrivilege(PropItem propItem) {
        ServerTask task = new ServerTask(10005046);

        task.setPayload(propItem);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomKick(long userId) {
        ServerTask task = new ServerTask(10005033);

        task.setStartId(userId);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomPassword(long roomId, String roomPassword) {
        ServerTask task = new ServerTask(10003001);

        task.setStartId(roomId);
        task.setTag(roomPassword);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestPageInfo(int pageNumber, int pageSize) {
        ServerTask task = new ServerTask(10002004);

        task.setCode(pageNumber);
        task.setStatus(pageSize);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestUserProfile(ThirdPartyUser thirdPartyUser) {
        ServerTask task = new ServerTask(10001006);

        task.setPayload(thirdPartyUser);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestDeviceRegister(String clientVersion, String source, int defaultCommodityId, DeviceInfo deviceInfo) {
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
        ServerTask task = new ServerTask(10007003);

        task.setPayload(deviceInfo);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomFollow(long roomId) {
        ServerTask task = new ServerTask(10005019);

        task.setStartId(roomId);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestMedalList() {
        ServerTask task = new ServerTask(10004015);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomMute(long userId) {
        ServerTask task = new ServerTask(10005052);

        task.setStartId(userId);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomBan(long userId) {
        ServerTask task = new ServerTask(10005037);

        task.setStartId(userId);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomClose() {
        ServerTask task = new ServerTask(10005044);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomLevelUp(int now) {
        ServerTask task = new ServerTask(10005021);

        task.setCode(now);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestPing() {
        ServerTask task = new ServerTask(10001043);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestNickname(String nickname, int userId) {
        ServerTask task = new ServerTask(10001009);
        task.setTag(nickname);
        task.setCode(userId);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestAvatar(int photoId) {
        ServerTask task = new ServerTask(10001010);
        task.setCode(photoId);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestPassword(String newPassword, String oldPassword) {
        ServerTask task = new ServerTask(10001042);
        task.setTag(newPassword);
        task.setExtra(oldPassword);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestBindAccount(String contact, String authCode) {
        ServerTask task = new ServerTask(40000025);
        task.setTag(contact);
        task.setExtra(authCode);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestVersion() {
        ServerTask task = new ServerTask(10007006);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomOpen(int gameId, int vertical) {
        ServerTask task = new ServerTask(20000009);
        task.setStartId((long) gameId);
        task.setStatus(vertical);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomSwitch(long roomId, int isAddThird, int cleanInfo) {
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
        ServerTask task = new ServerTask(20031009);
        task.setStartId(roomId);
        // The code is inverted: public sends 0 and non-public sends 1.
        task.setCode(isPublic ? 0 : 1);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomCount(long roomId, int number) {
        ServerTask task = new ServerTask(10003012);
        task.setStartId(roomId);
        task.setCode(number);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomTag(long tagId) {
        ServerTask task = new ServerTask(50010014);
        task.setStartId(tagId);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestSearchKeyword(String keywordId) {
        ServerTask task = new ServerTask(10002033);
        task.setTag(keywordId);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }


    public ServerTask requestPageCount(int curPage, int pageSize) {
        ServerTask task = new ServerTask(10002036);

        task.setCode(curPage);
        task.setStatus(pageSize);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestPageSize(int list, int pageDefaultSize, int pageDefaultMinSize) {
        ServerTask task = new ServerTask(10002037);

        task.setStartId((long) list);
        task.setCode(pageDefaultSize);
        task.setStatus(pageDefaultMinSize);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    /**
     * The resolution type and the isVar flag are sent as strings. The end id is 1 for virtual and
     * 0 otherwise, and the stream source goes in the payload.
     */
    public ServerTask requestGameStart(int gameId, int domainId, int gameResolutionType, boolean isVar, StreamInfo.StreamSource streamSource,boolean isVirtual) {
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
        ServerTask task = new ServerTask(20031001);

        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }

    public ServerTask requestRoomSetting(long loginName, int isPublic, int recommend) {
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
        ServerTask task = new ServerTask(20031004);
        task.setStartId(code);
        task.setStatus(recommend);
        if (!enqueueTask(task)) {
            return null;
        }
        return task;
    }


    public void checkGameVersion(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = SnsUrlBuilder2.getGameListUrl();
            DebugLog.info("HttpManager", "getGameVersion url=" + url);
            StreamConnection conn = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND && conn != null) {
                GameListMd5Parser parser = new GameListMd5Parser();
                ResponseParser.parseStream(conn.getStream(), parser);
                // A new game flag is raised when no version was stored before or the stored one
                // differs from the fetched one. This method never clears the flag.
                if (!TextUtils.isEmpty(parser.gameListMd5)) {
                    if (TextUtils.isEmpty(AppSettings.getInstance().getGameVersionCode())) {
                        AppSettings.getInstance().setHasNewGame(true);
                    } else {
                        if (!AppSettings.getInstance().getGameVersionCode().equals(parser.gameListMd5)) {
                            AppSettings.getInstance().setHasNewGame(true);
                        }
                    }
                    // The fetched value is stored after the comparison, so the same list does not
                    // raise the flag twice.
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

    public void fetchGameList(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = SnsUrlBuilder2.getGameTypeUrl();
            DebugLog.info("HttpManager", "getGameListEx url=" + url);
            StreamConnection conn = openStreamDefault(url, task.getOperation());
            // As in refreshMoney, the state is checked again after the blocking open. The games
            // list goes to listeners in the object slot.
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

    public void fetchRoomGameList(ServerTask task){
        if (task.getState() == ServerTask.OPERATION_SEND) {
            // The task's start id is used as the room id in the URL.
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
}
