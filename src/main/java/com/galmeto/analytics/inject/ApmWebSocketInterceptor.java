/*
 * Measures one room's WebSocket session and reports it when the socket closes. onWebsocketOpen
 * records the connect duration, a start time and the phone's network details, and creates the
 * decode thread. Incoming messages then update the last received tag and the login time: text
 * frames when the connection is not pomelo, binary frames when it is. onWebsocketClose combines
 * these fields with the pull or push engine, WebSocketInterceptor and HttpInterceptor data into
 * either video and room events or a room error event. clear then resets this singleton and those
 * interceptors.
 */
package com.galmeto.analytics.inject;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galmeto.analytics.EventConst;
import com.galmeto.analytics.KKAgent;
import com.galmeto.analytics.bean.RoomError;
import com.galmeto.analytics.bean.RoomInfo;
import com.galmeto.analytics.bean.VideoInfo;
import com.galmeto.analytics.utils.Log;
import com.galmeto.analytics.utils.NetworkUtils;
import com.galmeto.analytics.utils.PhoneInfoUtils;
import com.galmeto.basic.pomelo.protocol.MessageProtocol;
import com.galmeto.basic.pomelo.protocol.PackageProtocol;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.UUID;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketListener;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.Handshakedata;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class ApmWebSocketInterceptor implements WebSocketListener {
    private static final String TAG = "Analytics" + ApmWebSocketInterceptor.class.getSimpleName();

    /**
     * One shared instance whose fields describe a single session at a time.
     */
    private static ApmWebSocketInterceptor s_instance;

    private Object mLock = new Object();
    /**
     * Tag of the latest received message; clear sets it to -1, and the close report sends it as
     * the fifth entry of its array.
     */
    private int mLastReceiveMsgTag;


    /**
     * Character count of the latest text message; binary pomelo messages store 0 here.
     */
    private int mLastReceiveMsgLength;
    /**
     * Milliseconds from WebSocketInterceptor's recorded connect time to onWebsocketOpen.
     */
    private long mConnectDuration;
    private long mLoginDuration;
    private String mRoomUrl;

    /**
     * Holds the open timestamp until close, which replaces it with the session length in
     * milliseconds.
     */
    private long mConnectTotalTime;

    /**
     * Static and created anew on each open; clear interrupts it and sets it to null, so both
     * message handlers depend on open having run.
     */
    private static JsonParseThread mDecodeThread;
    private boolean isPomelo;
    private String mLocalIp;
    private int mNetType;
    private String mNetProvider;


    private ApmWebSocketInterceptor() {
    }

    /**
     * Double-checked locking creates the instance on first use only.
     */
    public static ApmWebSocketInterceptor getInstance() {
        if (s_instance == null) {
            synchronized (ApmWebSocketInterceptor.class) {
                if (s_instance == null) {
                    s_instance = new ApmWebSocketInterceptor();
                }
            }
        }
        return s_instance;
    }

    @Override
    public void onWebsocketMessage(WebSocket webSocket, String message) {
        // Text frames are only examined for non-pomelo connections; pomelo traffic is handled in
        // the binary overload below.
        if (!isPomelo) {
            int tag = mDecodeThread.getMessageTag(message);
            mLastReceiveMsgTag = tag;
            mLastReceiveMsgLength = message.length();
            boolean isPush = false;
            // With isPush false the tag is tested as a non-push login reply; on a match, login
            // time is now minus WebSocketInterceptor's login time, e.g. 1800 − 1000 = 800 ms.
            if (MessageTagConfig.matchLogin(isPush, tag)) {
                mLoginDuration = System.currentTimeMillis() - WebSocketInterceptor.getInstance().getLoginTime();
                Log.d(TAG, "kk login time->" + mLoginDuration);
            }
        }
    }

    @Override
    public void onWebsocketMessage(WebSocket webSocket, ByteBuffer byteBuffer) {
        if (isPomelo) {
            // The buffer's backing array is decoded first as a package, then that package's body
            // as a message.
            byte[] data = byteBuffer.array();
            final PackageProtocol.Packet decodeRet = PackageProtocol.decode(data);
            final MessageProtocol.Message packet = MessageProtocol.decode(decodeRet.getBody());
            // Messages without a route are skipped, and the last received tag stays as it was.
            if (!TextUtils.isEmpty(packet.getRoute())) {
                // The decode thread turns the route and body into a string, and the tag is read
                // from that string.
                String msg = mDecodeThread.decode(packet.getRoute(), packet.getBody());
                int tag = mDecodeThread.getMessageTag(msg);
                mLastReceiveMsgTag = tag;
                // Pomelo messages record a length of 0; only text lengths are measured.
                mLastReceiveMsgLength = 0;
                boolean isPush = false;
                if (MessageTagConfig.matchLogin(isPush, tag)) {
                    mLoginDuration = System.currentTimeMillis() - WebSocketInterceptor.getInstance().getLoginTime();
                    Log.d(TAG, "login time->" + mLoginDuration);
                }
            }
        }
    }

    @Override
    public void onWebsocketPing(WebSocket webSocket, Framedata framedata) {
    }

    @Override
    public void onWebsocketPong(WebSocket webSocket, Framedata framedata) {
    }

    @Override
    public void onWebsocketOpen(WebSocket webSocket, Handshakedata handshakedata) {
        Log.i(TAG, "onWebsocketOpen->" + webSocket + "---" + System.currentTimeMillis());
        // The protocol is read once per connection, and it decides which message callback does the
        // work.
        isPomelo = WebSocketInterceptor.getInstance().isPomelo();
        mConnectDuration = System.currentTimeMillis() - WebSocketInterceptor.getInstance().getConnectTime();
        Log.d(TAG, "connect time->" + mConnectDuration);
        // Start of the session; close turns this into the total session length.
        mConnectTotalTime = System.currentTimeMillis();
        // A fresh decoder for each connection; clear interrupted the previous one on the last
        // close.
        mDecodeThread = new JsonParseThread();
        mLocalIp = NetworkUtils.getPhoneIp();
        mNetType = NetworkUtils.getNetWorkSubtype(KKAgent.getContext());
        mNetProvider = PhoneInfoUtils.getSimOperator(KKAgent.getContext());
        Log.d(TAG, "ip->" + mLocalIp + "---networktype->" + mNetType);
    }

    @Override
    public String getFlashPolicy(WebSocket webSocket) throws InvalidDataException {
        return null;
    }

    @Override
    public InetSocketAddress getLocalSocketAddress(WebSocket webSocket) {
        return null;
    }

    @Override
    public InetSocketAddress getRemoteSocketAddress(WebSocket webSocket) {
        return null;
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket webSocket, Draft draft, ClientHandshake clientHandshake) throws InvalidDataException {
        return null;
    }

    @Override
    public void onWebsocketHandshakeReceivedAsClient(WebSocket webSocket, ClientHandshake clientHandshake, ServerHandshake serverHandshake) throws InvalidDataException {
    }

    @Override
    public void onWebsocketHandshakeSentAsClient(WebSocket webSocket, ClientHandshake clientHandshake) throws InvalidDataException {
    }

    @Override
    public void onWebsocketClose(WebSocket webSocket, int code, String reason, boolean remote) {
        Log.i(TAG, "onWebsocketClose->" + code + reason + remote);
        // A zero start means open was never seen, so the total stays 0 instead of becoming the
        // current epoch time. Otherwise it becomes the elapsed time, e.g. opened at 1000000 and
        // closed at 1030000 gives 30000 ms.
        mConnectTotalTime = mConnectTotalTime == 0 ? 0 : System.currentTimeMillis() - mConnectTotalTime;
        Log.d(TAG, "connect total time ->" + mConnectTotalTime);
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(EventConst.SEQ, UUID.randomUUID());
            jsonObject.put(EventConst.TIME, System.currentTimeMillis());

            // These defaults stay in the event if neither a pull nor a push URL is set: the pull
            // event name, empty hosts, zero counters and null breaks.
            String cdnIp = "";
            String roomHost = "";
            String cdnHost = "";
            long firstView = 0;
            int lostFrame = 0;
            Integer[] breaks = null;
            String eventName = "videoPullInfo";
            long dns = 0;
            int connect = 0;

            //get host
            if (!TextUtils.isEmpty(mRoomUrl)) {
                Uri mRoomUri = Uri.parse(mRoomUrl);
                roomHost = mRoomUri.getHost();
            }

            boolean isPull = true;
            // Starts as the close time; the chosen branch turns it into the stream length by
            // subtracting that engine's start time.
            long duration = System.currentTimeMillis();

            //get pull or push
            String mPushUrl = PushEngineInterceptor.getInstance().getUrl();
            String mPullUrl = PullEngineInterceptor.getInstance().getUrl();
            String videoUrl = "";
            // A non-empty pull URL takes priority; the push branch runs only when there is no pull
            // URL.
            if (!TextUtils.isEmpty(mPullUrl)) {
                isPull = true;
                videoUrl = mPullUrl;
                eventName = "videoPullInfo";
                cdnIp = PullEngineInterceptor.getInstance().getCdnIp();
                firstView = PullEngineInterceptor.getInstance().getFirstView();
                Uri uri = Uri.parse(mPullUrl);
                cdnHost = uri.getHost();
                connect = PullEngineInterceptor.getInstance().getConnect();
                breaks = PullEngineInterceptor.getInstance().getBreaks();
                duration = duration - PullEngineInterceptor.getInstance().getStartTime();
                dns = PushEngineInterceptor.getInstance().getDns();
            } else if (!TextUtils.isEmpty(mPushUrl)) {
                isPull = false;
                videoUrl = mPushUrl;
                eventName = "videoPushInfo";
                cdnIp = PushEngineInterceptor.getInstance().getCdnIp();
                firstView = PushEngineInterceptor.getInstance().getFirstView();
                lostFrame = PushEngineInterceptor.getInstance().getLostFrame();
                connect = PushEngineInterceptor.getInstance().getConnect();
                Uri uri = Uri.parse(mPushUrl);
                cdnHost = uri.getHost();
                // A wsHost query parameter in the push URL replaces the URL's own host as the CDN
                // host.
                String cdnWsHost = uri.getQueryParameter("wsHost");
                if (!TextUtils.isEmpty(cdnWsHost)) {
                    cdnHost = cdnWsHost;
                }
                duration = duration - PushEngineInterceptor.getInstance().getStartTime();
                dns = PushEngineInterceptor.getInstance().getDns();
            }

            int lastSendMsgTag = WebSocketInterceptor.getInstance().getLastSendMsgTag();
            int lastSendMsgLength = WebSocketInterceptor.getInstance().getLastSendMsgLength();

            // 1000 is the normal WebSocket closure code and is sent as "0"; any other code is sent
            // as its number, e.g. 1006 stays "1006".
            String splitCloseCode = code == 1000 ? "0" : String.valueOf(code);

            // Order is fixed: close code, reason, last sent tag and length, then last received tag
            // and length.
            String[] arr = new String[]{splitCloseCode,
                    reason,
                    String.valueOf(lastSendMsgTag),
                    String.valueOf(lastSendMsgLength),
                    String.valueOf(mLastReceiveMsgTag),
                    String.valueOf(mLastReceiveMsgLength)
            };

            String mWsUrl = WebSocketInterceptor.getInstance().getWsUrl();

            // A normal close sends both a video event and a roomInfo event; any other code sends
            // only a roomError event.
            if (code == 1000) {
                // The same speed value goes into both the video event and the room event.
                int speed = getAvgSpeed(isPull, mConnectTotalTime);
                JSONObject jsonObjectPushInfo = new JSONObject();
                jsonObjectPushInfo.put(EventConst.SEQ, UUID.randomUUID());
                jsonObjectPushInfo.put(EventConst.TIME, System.currentTimeMillis());
                //video info
                VideoInfo videoInfo = new VideoInfo((int) (mConnectTotalTime),
                        videoUrl,
                        cdnHost,
                        mLocalIp,
                        cdnIp,
                        mNetType,
                        mNetProvider,
                        dns,
                        connect,
                        speed,
                        (int) firstView,
                        breaks,
                        lostFrame);
                Gson gson = new Gson();
                // The bean is serialized with Gson and parsed back into a JSONObject, so it nests
                // as an object rather than as a quoted string.
                String pushInfoJson = gson.toJson(videoInfo);

                jsonObjectPushInfo.put(EventConst.EVENT_TYPE, eventName);
                jsonObjectPushInfo.put(EventConst.DURATION, duration);
                jsonObjectPushInfo.put(EventConst.DATA, new JSONObject(pushInfoJson));

                KKAgent.onEvent(eventName, jsonObjectPushInfo);

                Log.d(TAG, eventName + "->" + pushInfoJson);

                //normal
                RoomInfo roomInfo = new RoomInfo((int) mConnectTotalTime,
                        mWsUrl,
                        roomHost,
                        mLocalIp,
                        cdnIp,
                        mNetType,
                        mNetProvider,
                        firstView,
                        (int) HttpInterceptor.getInstance().getGetRoomDuration(),
                        (int) mConnectDuration,
                        (int) mLoginDuration,
                        arr,
                        speed);

                Gson roomInfoGson = new Gson();
                String roomInfoJson = roomInfoGson.toJson(roomInfo);
                jsonObject.put(EventConst.EVENT_TYPE, "roomInfo");
                jsonObject.put(EventConst.DATA, new JSONObject(roomInfoJson));
                // roomInfo uses the whole session length as its duration, while the video event
                // uses the engine's stream duration.
                jsonObject.put(EventConst.DURATION, mConnectTotalTime);
                KKAgent.onEvent("roomInfo", jsonObject);

                Log.d(TAG, "roomInfo->" + roomInfoJson + "\n\n");

            } else {
                //error
                RoomError roomError = new RoomError((int) mConnectTotalTime,
                        mWsUrl,
                        roomHost,
                        mLocalIp,
                        cdnIp,
                        mNetType,
                        mNetProvider,
                        code);

                Gson roomErrorGson = new Gson();
                String errorJson = roomErrorGson.toJson(roomError);

                // Unlike the normal-close events, the error event has no sequence id, time or
                // duration, and it is sent through onEventInTime.
                JSONObject jsonObjectError = new JSONObject();
                jsonObjectError.put(EventConst.EVENT_TYPE, "roomError");
                jsonObjectError.put(EventConst.DATA, new JSONObject(errorJson));

                KKAgent.onEventInTime("roomError", jsonObjectError);

                Log.d(TAG, "roomError->" + errorJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            clear();
        }
        // Runs after the report, and also after a JSONException has been caught, so the next
        // session starts from reset state.
        clear();
    }

    /**
     * Speed is the engine's total size divided by session seconds, e.g. 500000 over 10000 ms gives
     * 500000 / 10.0 = 50000 per second.
     */
    private int getAvgSpeed(boolean isPull, long connectToatlTime) {
        int speed;
        long totalSize = 0;
        // get speed
        if (isPull) {
            totalSize = PullEngineInterceptor.getInstance().getTotalSize();
        } else {
            totalSize = PushEngineInterceptor.getInstance().getTotalSize();
        }

        Log.d(TAG, "mTotalSize->" + totalSize);
        Log.d(TAG, "mConnectTotalTime->" + connectToatlTime);

        // -1 marks a session with no recorded transfer, as opposed to a measured speed.
        if (totalSize == 0) {
            speed = -1;
        } else {
            speed = (int) (totalSize / (connectToatlTime / 1000f));
        }
        return speed;
    }

    /**
     * Resets this session's fields and those of the WebSocket, pull, push and HTTP interceptors,
     * so the next connection starts from zero.
     */
    private void clear() {
        mLastReceiveMsgTag = -1;
        mLastReceiveMsgLength = 0;
        mConnectDuration = 0;
        mLoginDuration = 0;
        mConnectTotalTime = 0;
        if (mDecodeThread != null) {
            // The decoder is interrupted before it is dropped, so that its thread can stop.
            mDecodeThread.interrupt();
            mDecodeThread = null;
        }
        mRoomUrl = null;
        isPomelo = false;

        mLocalIp = null;
        mNetType = 0;
        mNetProvider = null;

        WebSocketInterceptor.getInstance().clear();
        PullEngineInterceptor.getInstance().clear();
        PushEngineInterceptor.getInstance().clear();
        HttpInterceptor.getInstance().clear();
    }

    @Override
    public void onWebsocketError(WebSocket webSocket, Exception e) {
        Log.i(TAG, "onWebsocketError->" + e.getMessage());
    }

    @Override
    public void onWriteDemand(WebSocket webSocket) {
    }

    @Override
    public void onWebsocketCloseInitiated(WebSocket webSocket, int code, String reason) {
    }

    @Override
    public void onWebsocketClosing(WebSocket webSocket, int code, String reason, boolean remote) {
    }

    @Override
    public void onWebsocketMessageFragment(WebSocket webSocket, Framedata framedata) {
    }
}
