/*
 * Requests the push URL, the socket URL and an IP schedule list through asynchronous TaskRegistry
 * tasks. The push URL is stored in a field and read back with getPushUrl, while socket URLs and
 * error codes are reported through the StreamListener. The stored IP schedule is used to rewrite
 * the push URL to a direct IP when the server asks for a redirect. refreshUrls submits the
 * schedule request before the push URL request, but the responses can arrive in either order; if
 * the push URL arrives first, the URL is stored without rewriting.
 */
package com.galmeto.kkpush.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.LiveStreamRequest;
import com.galmeto.kkcommon.net.manager.callback.SocketUrlRequest;
import com.galmeto.kkcommon.net.manager.callback.UserRangeRequest;
import com.galmeto.kkcommon.parser.ResourcePathParser;
import com.galmeto.kkcommon.parser.RoomRePushUrlParser;
import com.galmeto.kkcommon.parser.RoomSocketParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkpush.PushSettings;

/**
 * 推流地址请求类，请求推流地址、SocketUrl 和 IP 调度列表
 */
public class PushUrlFetcher {
    private static final String TAG = PushUrlFetcher.class.getSimpleName();

    private Context context;
    private StreamListener listener;
    /**
     * Changes the id used by later requests only; it triggers no request of its own.
     */
    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    /**
     * Storing the CDN type and requesting straight away means every CDN change causes a network
     * call.
     */
    public void setCdnType(int cdnType) {
        this.cdnType = cdnType;
        //刷新CDN线路
        requestPushUrl(this.cdnType);
    }

    private long roomId;

    /**
     * Read from PushSettings once, when the object is created.
     */
    private int cdnType = PushSettings.getInstance().getIpConfigWay();
    private String[] ipScheduleList;        // 1. 请求IP调度

    private boolean ipScheduleNeeded = true;

    /**
     * Null until the first successful push URL response, and cleared again by refreshUrls and
     * reset.
     */
    private String pushUrl;

    public PushUrlFetcher(Context context, long roomId, StreamListener listener) {
        this.context = context;
        this.listener = listener;
        this.roomId = roomId;
    }

    public void refreshPushUrl() {
        DebugLog.info(TAG,"request requestPushUrl 111 ");
        requestPushUrl(cdnType);
    }


    /**
     * The cdnType parameter shadows the field; the response's own cdnType, not this argument,
     * decides the redirect in setPushUrl.
     */
    public void requestPushUrl(int cdnType) {
        DebugLog.info(TAG, "request requestPushUrl  222  cdnType = " + cdnType);
        TaskRegistry.getInstance().submit(new UserRangeRequest(roomId, cdnType, 0, new ResultCallback<RoomRePushUrlParser>() {
            @Override
            public void onResult(RoomRePushUrlParser response) throws Exception {
                // Success requires a non-null response with code 0; a null pushUrl in a successful
                // response leaves the old value in place, but the listener is still notified.
                if (null != response && response.getCode() == 0L) {
                    String pushUrl = response.getPushUrl();
                    int redirect = response.getRedirect();
                    int cdnType = response.getCdnType();
                    setPushUrl(pushUrl, redirect, cdnType);
                    if (listener != null)
                        listener.onStreamClosed();

                    DebugLog.info(TAG, "==========1202 onResponse requestPushUrl pushUrl = "
                            + pushUrl + " redirect = " + redirect + " cdnType = " + cdnType);
                } else {
                    // A null response is only logged, so the listener gets no failure callback for
                    // it.
                    if (listener!=null && response != null) {
                        listener.onDuration(response.getCode());
                    }

                    DebugLog.info(TAG, "==========1202 onResponse requestPushUrl failed : "
                            + (response == null ? "null response" : String.valueOf(response.getCode())));
                }
            }
        }));
    }

    /**
     * Redirect applies only when redirect is non-zero and the response cdnType is 1 or 2. For
     * example, with redirect 0, or with cdnType 3, the URL is stored as received.
     */
    private void setPushUrl(String pushUrl, int redirect, int cdnType) {
        if (pushUrl == null) {
            return;
        }

        if (redirect == 0 || cdnType > 2 || cdnType <= 0) {
            this.pushUrl = pushUrl;
        } else if (!TextUtils.isEmpty(pushUrl) && ipScheduleList != null && ipScheduleList.length > 0) {
            // Only the first schedule entry is used; an empty URL or an empty or missing schedule
            // falls to the plain URL below.
            this.pushUrl = buildRedirectUrl(ipScheduleList[0], pushUrl);
        } else {
            this.pushUrl = pushUrl;
        }

        DebugLog.info(TAG, "after setPushUrl   mPushUrl = " + this.pushUrl);
    }

    public String getPushUrl() {
        return pushUrl;
    }

    /**
     * 构造直播域名通过IP进行推流
     */
    private String buildRedirectUrl(String ip, String pushUrl) {
        String redirectUrl;
        if (pushUrl == null) {
            redirectUrl = null;
        } else {
            // The host of the push URL is replaced by the IP, and the original host is appended as
            // wsHost. For host H and IP P, the result is the URL with H replaced by P, followed by
            // "?wsiphost=ipdbm&wsHost=H".
            String host = Uri.parse(pushUrl).getHost();
            redirectUrl = pushUrl.replace(host, ip) + "?wsiphost=ipdbm" + "&wsHost=" + host;
        }

        return redirectUrl;
    }

    /**
     * The IP schedule is requested only while no entries are stored, so a successful schedule is
     * reused across refreshes.
     */
    public void refreshUrls(boolean refreshSocketUrl) {
        // 清理资源，以便重新获得
        pushUrl = null;

        if (ipScheduleNeeded && (ipScheduleList == null || ipScheduleList.length == 0)) {
            requestIpSchedule();
        }

        // 请求推流地址
        refreshPushUrl();

        if (refreshSocketUrl) {
            requestSocketUrl();
        }
    }

    /**
     * 请求SocketUrl
     */
    public void requestSocketUrl() {
        // onStreamReady is sent before the request is submitted, not after a result arrives.
        DebugLog.info(TAG,"request SocketUrl mListener==null->"+(listener==null));
        if (listener != null)
            listener.onStreamReady();
        // 请求SocketUrl
        TaskRegistry.getInstance().submitToTag(new SocketUrlRequest(context, roomId, new ResultCallback<RoomSocketParser>() {
            @Override
            public void onResult(RoomSocketParser response) {
                DebugLog.debug(TAG, "==========1202 " + " response SocketUrl");
                if (response == null) {
                    return;
                }

                DebugLog.debug(TAG, "==========1202 " + " response SocketUrl" + response.isSuccess());
                // Success needs both code 0 and a non-empty wsUrl; any other response is reported
                // with its code through onBytesSent.
                if (response.getCode() == 0L && !TextUtils.isEmpty(response.wsUrl)) { //成功
                    if (listener != null) listener.onStreamUrl(response.wsUrl);
                } else { //对方出错
                    if (listener != null) listener.onBytesSent(response.getCode());
                }
            }
        }), "BaseKKPushRoom");
    }

    /**
     * Submitted under the same "BaseKKPushRoom" tag as the socket URL request.
     */
    private void requestIpSchedule() {
        DebugLog.info(TAG, "request requestIPSchedule ");
        TaskRegistry.getInstance().submitToTag(new LiveStreamRequest(roomId, new ResultCallback<ResourcePathParser>() {
            @Override
            public void onResult(ResourcePathParser response) {

                if (null != response && 0 == response.getCode()) { //成功
                    // A successful response replaces the list even when it holds no entries; a
                    // failed response keeps the previous list.
                    ipScheduleList = response.getPaths();
                    if (ipScheduleList != null && ipScheduleList.length > 0) {
                        DebugLog.debug(TAG, "==========1202 onResponse IpSchedule mScheduleIPs = " + ipScheduleList[0]);
                    }
                } else { //对方出错
                    DebugLog.debug(TAG, "==========1202 onResponse IpSchedule failed");
                }
            }
        }), "BaseKKPushRoom");
    }

    // 清理数据
    public void reset() {
        // Dropping the listener means responses still in flight update fields but notify nobody;
        // cdnType is kept.
        roomId = -1;
        listener = null;
        pushUrl = null;
        ipScheduleList = null;
    }
}
