package com.galmeto.meshow.room.sns;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.parser.BoundAccountParser;
import com.galmeto.kkcommon.net.http.parser.MoneyParser;
import com.galmeto.kkcommon.parser.ResponseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.parser.WxPayParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.mode.ChatMessageManager;
import com.galmeto.meshow.room.sns.im.ImManager;
import com.galmeto.meshow.room.sns.httpparser.FamilyInfoParser;
import com.galmeto.meshow.room.sns.httpparser.MaxAmountParser;
import com.galmeto.meshow.room.sns.httpparser.NewRoomParser;
import com.galmeto.meshow.room.sns.httpparser.NowPriceParser;
import com.galmeto.meshow.room.sns.httpparser.OrderCallbackParser;
import com.galmeto.meshow.room.sns.httpparser.StatusMoneyParser;
import com.galmeto.meshow.room.sns.httpparser.UnionPayMoneyParser;
import com.galmeto.meshow.room.sns.httpparser.UserReportListParser;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Handles server tasks by operation. Each handler builds a URL from the task's fields, opens a
 * stream, and parses it. It then dispatches an AppMessage carrying the operation and the parsed
 * result code, and closes the connection and the stream.
 */
public class HttpManager implements ResultCallback {

    private static HttpManager instance = null;
    final Object lock;

    private String sessionKey;
    private final int flags;

    /**
     * Pairs the response stream with its connection, so the handler can disconnect the connection
     * and close the stream after parsing.
     */
    private class StreamConnection {
        InputStream stream;
        HttpURLConnection connection;

        public StreamConnection(InputStream is, HttpURLConnection conn) {
            this.stream = is;
            this.connection = conn;
        }

        public InputStream getStream() {
            return this.stream;
        }

        public HttpURLConnection getConnection() {
            return this.connection;
        }
    }

    /**
     * Buys a face pack. The task's start id carries the pack id, its code carries the pay type,
     * and its tag carries the scene. The dispatched message carries the pay type, the parsed
     * current price and the pack id as strings, with the scene as the payload.
     */
    private void buyMucEmoPackage(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {

            long emoId = task.getStartId();
            int payType = task.getCode();
            String scene = task.getTag();
            String url = SnsUrlBuilder2.getFacePackPayUrl(emoId, payType);
            DebugLog.info("HttpManager", "buyMucEmoPackage url==" + url);

            // The connect and read timeouts of 30000 and 60000 ms are longer than the defaults
            // used by openStreamDefault elsewhere.
            StreamConnection httpRet = openStream(url, task.getOperation(), null, 30000, 60000);
            // The state is checked again after the blocking open. A task whose state changed while
            // the request was in flight is dropped without a dispatch.
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    NowPriceParser nowPriceParser = new NowPriceParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), nowPriceParser);
                    // The price is read after release(), so release must leave nowPrice intact.
                    nowPriceParser.release();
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
     * Fetches the report list. The task's start id and status feed the URL, and the parsed records
     * are the message payload.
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
     * Logs out. Local login state is cleared whatever result the server returns. Only the IM
     * layer's answer decides whether the logout message and event are sent here.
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

                    // Login state, push state and the logout flag are reset before the user data
                    // is cleared.
                    AppSettings.getInstance().setLoginState(0);
                    AppSettings.getInstance().setPushState(0, false);
                    AppSettings.getInstance().setLogoutFlag(true);
                    DebugLog.debug("HttpManager", "==============logout_111111");

                    // Pending chat messages are persisted before the in-memory list is cleared.
                    // Reversing these two calls would lose them.
                    ChatMessageManager.getInstance().persistPendingMessages();
                    ChatMessageManager.getInstance().clearMessages();

                    AppSettings.getInstance().clearUserData();
                    AppSettings.getInstance().clearLoginData();

                    // The IM logout action receives true only when the server result is 0.
                    boolean bol = ImManager.getInstance().getLogoutAction().handleLogout((0x0 == result) ? true : false);

                    // A false return from handleLogout means the IM layer did not take over. In
                    // that case this method dispatches the logout message itself with result 0,
                    // then fires a BaseRequest event of type -65516.
                    if (!bol) {
                        MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), 0, 0, null, null, null));
                        TaskManager.getInstance().dispatchEvent(new BaseRequest() {

                            @Override
                            public int getType() {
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
        // A null task is ignored. This is the only handler that checks for a null task.
        if (task == null){
            return;
        }
        if (task.getState() == ServerTask.OPERATION_SEND) {
            // The task's code selects the family. It is echoed back as the message's second
            // argument.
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
        // Lists the member rooms of a family. The code is the order type, the status is the leader
        // app id, and the tag, if present, is the family id.
        if (task.getState() == ServerTask.OPERATION_SEND) {

            int orderType = task.getCode();
            int leaderAppId = task.getStatus();
            // The family id stays -1 when the tag is null. A non-numeric tag throws
            // NumberFormatException.
            int familyId = -1;
            if (task.getTag() != null){
                familyId = Integer.parseInt(task.getTag());
            }

            String url = SnsUrlBuilder2.getFamilyMembersUrl(familyId,orderType,leaderAppId);
            DebugLog.info("HttpManager", "getFamilyRoomListEx url=" + url);

            StreamConnection httpRet = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    NewRoomParser p = new NewRoomParser();
                    long total = ResponseParser.parseStream(httpRet.getStream(), p);
                    // The rooms are copied into a new list before release(), so the dispatched
                    // list stays valid after the parser is released.
                    ArrayList rooms = new ArrayList(p.rooms);
                    // The message carries the parse result and the room total, with the family id
                    // and order type as strings.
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
        // The task's status carries the leader app id used in the join URL.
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
        if (task.getState() == ServerTask.OPERATION_SEND) {
            int leaderAppId = task.getStatus();
            String url = SnsUrlBuilder2.getFamilyLeaveUrl(leaderAppId);
            DebugLog.info("HttpManager", "applyQuitFamilyEx url=" + url);
            StreamConnection httpRet = openStreamDefault(url, task.getOperation());

            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    SimpleParser simpleParser = new SimpleParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), simpleParser);
                    // Local family data is cleared only when the server returns 0.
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
     * The payload must be a Long holding the family id, or the unboxing cast throws. The code is
     * the pay type and the status is the leader app id.
     */
    private void buyFamilyMedalEx(ServerTask task){
        if (task.getState() == ServerTask.OPERATION_SEND){
            int leaderAppId = task.getStatus();
            int payType = task.getCode();
            long familyId = (long) task.getPayload();
            String url = SnsUrlBuilder2.getFamilyMedalUrl(leaderAppId,payType,familyId);
            DebugLog.info("HttpManager","buyFamilyMedalEx url=" +url);
            StreamConnection httpRet = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND){
                if (httpRet != null){
                    MoneyParser moneyParser = new MoneyParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), moneyParser);
                    // The parsed show money is the message payload.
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
     * Queries an order by the id in the tag. The fixed 50 is passed to the URL builder, and the
     * timeouts are 20000 ms connect and 60000 ms read.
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

                    // The message carries status5 and the money as a decimal string. Both are read
                    // after release().
                    MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, parser.status5, Long.toString(parser.money), null, null));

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
     * Queries a money amount by the order id in the tag, with the same 30000 and 60000 ms timeouts
     * as buyMucEmoPackage.
     */
    private void queryUnionPayMoney(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String orderId = task.getTag();
            String url = SnsUrlBuilder2.getOrderCancelUrl(orderId);
            DebugLog.info("HttpManager", "queryUnionPayMoney url==" + url);
            StreamConnection httpRet = openStream(url, task.getOperation(), null, 30000, 60000);
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    UnionPayMoneyParser daMoneyParser = new UnionPayMoneyParser();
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
     * Requests charge info. The code is the pay type, the start id is the amount, and the end id
     * is narrowed to an int user id. A value above Integer.MAX_VALUE wraps.
     */
    private void getPayecoInfo(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            int memPayType = task.getCode();
            long money = task.getStartId();
            int userId = (int) task.getEndId();
            // The constant 43 passed here differs from the 22 and 9 used by the other charge
            // calls.
            String url = SnsUrlBuilder2.getChargeUrl(memPayType, money, 43, userId);
            DebugLog.info("HttpManager", "getPayecoInfo url==" + url);
            StreamConnection httpRet = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    MaxAmountParser p = new MaxAmountParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), p);
                    // The parser is not released in this handler. The max amount and json2 are
                    // sent as they are.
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
     * The user id comes from the tag and must be numeric, or parseInt throws.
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
                    // The parsed pay request object is the payload, so the receiver can start the
                    // payment.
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
     * The payload must be a String array of at least six entries, in this order: number, spid,
     * spvalue, note, randomNo, signature. A shorter array throws ArrayIndexOutOfBoundsException.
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

                    // The pay type is echoed back as the payload beside the order id and callback.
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
     * The weibo name in the tag is sent to the server and echoed back in the message.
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

        // The code is the account type and the tag is the open id. Both are echoed back so the
        // receiver can match the reply.
        if (task.getState() == ServerTask.OPERATION_SEND) {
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

        // The account type in the code selects which binding to remove. It is echoed back in the
        // message.
        if (task.getState() == ServerTask.OPERATION_SEND) {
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

        // Reads the bound accounts and, on success, rebuilds the local bind flags from them.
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
                    // Here the connection is closed before the settings are updated, unlike the
                    // other handlers, which close it after dispatching.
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

                    // On a result of 0, every flag is first reset to unbound. Only the keys
                    // present in the map are set back, so an account missing from the reply reads
                    // as unbound.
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
                                // For the qq key, the value goes to saveInfoString, the same store
                                // that sendDevicesInfo writes to.
                                AppSettings.getInstance().saveInfoString(map.get(2));
                            }
                            if (key == -4) {
                                if (map.get(key) != null) {
                                    AppSettings.getInstance().setPhoneNumber(map.get(-4));
                                }
                            }
                        }
                    }

                    // The message is dispatched after the settings are updated, so receivers read
                    // the new flags. It is sent whatever the result.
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

        if (task.getState() == ServerTask.OPERATION_SEND) {

            // The tag and the extra both go into the URL, and the tag is echoed back in the
            // message.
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

        if (task.getState() == ServerTask.OPERATION_SEND) {

            String url = SnsUrlBuilder2.getPhoneVerifyUrl(task.getTag(), task.getExtra());

            StreamConnection httpRet = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    SimpleParser p = new SimpleParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), p);

                    MessageCenter.getInstance().dispatch(new AppMessage(task.getOperation(), result, -1, task.getTag(), null, null));
                    p.release();

                    // The local bound account named by the tag is removed only on a result of 0.
                    // This happens after the message is dispatched, so receivers may still see it
                    // as bound.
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
     * The tag holds the complete URL to request.
     */
    private void syncAccountInfo(ServerTask task) {
        if (task.getState() == ServerTask.OPERATION_SEND) {
            String url = task.getTag();
            StreamConnection httpRet = openStreamDefault(url, task.getOperation());
            if (task.getState() == ServerTask.OPERATION_SEND) {
                if (httpRet != null) {
                    MoneyParser p = new MoneyParser();
                    long result = ResponseParser.parseStream(httpRet.getStream(), p);
                    // The stored show money is updated only on success with a positive amount. A
                    // zero or negative value leaves the old one in place.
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

        if (task.getState() == ServerTask.OPERATION_SEND) {
            // The payload must be a DeviceInfo.
            DeviceInfo deviceInfo = (DeviceInfo) task.getPayload();
            String url = SnsUrlBuilder2.getDeviceInfoUrl(deviceInfo);
            DebugLog.info("HttpManager", "send devices info url=" + url);
            StreamConnection httpRet = openStreamDefault(url, task.getOperation());
            // This handler dispatches no message. It records success in the settings and logs
            // failure, including when the open fails or the state changes.
            if (task.getState() == ServerTask.OPERATION_SEND && httpRet != null) {
                SimpleParser p = new SimpleParser();
                long result = ResponseParser.parseStream(httpRet.getStream(), p);

                if (result == 0) {
                    DebugLog.info("HttpManager", "sendDevicesInfoEx success,rc=" + result);
                    // The sent flag and the info string are stored only on a result of 0. On any
                    // other result the info can be sent again.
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
}
