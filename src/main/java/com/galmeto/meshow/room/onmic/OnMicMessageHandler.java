/*
 * Turns incoming mic actions, each a numeric action id with a JSON body, into calls on one
 * OnMicListener, and sends mic requests through a RoomView. Known server ids are decoded with a
 * parser per kind and reported as consumed. Any other id falls to handleLocalMessage, which may
 * clear mic state and show an error tip. Mode messages store the mode in status, and isConnected
 * reads it back to gate sendMicOn and sendMicOff. Those two send only after a mode-2 message or an
 * updateMode(2, …) call. Without a listener, messages are still parsed, logged and stored, but no
 * callbacks fire.
 */
package com.galmeto.meshow.room.onmic;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.date.DateDirectionParser;
import com.galmeto.meshow.room.sns.date.MediaAddressParser;
import com.galmeto.meshow.room.sns.date.UserListParser;
import com.galmeto.meshow.room.sns.date.UserStateParser;
import com.galmeto.meshow.room.sns.listener.SnsMessages;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连麦消息处理类
 */
class OnMicMessageHandler {

    private static final String TAG = OnMicMessageHandler.class.getSimpleName();

    // 连麦状态
    private int status;

    private RoomView messageSender;
    private OnMicListener listener;

    /**
     * Receives every decoded event. Where a clear is combined with another event, onMicCleared
     * always comes first, before onSessionStarted or onErrorTip, so state can be reset before the
     * follow-up.
     */
    public interface OnMicListener {
        void onModeUpdated(int mode, int leftSeats);
        void onUserConnected(RoomMember member);
        void onMicListReceived(List<RoomMember> users);
        void onSortInfoReceived(int direction, int fromIndex, int toIndex);
        void onUserLeftSeat(int sortIndex);
        void onUserRemoved(int sortIndex);
        void onUserStateChanged(int sortIndex);
        void onUserLive(int sortIndex);
        void onUserBackToSeat(int sortIndex);
        void onEngineChanged(String audioAddress);
        void onAddressReceived(String mediaAddress);
        void onMicCleared();
        void onSessionStarted();
        void onErrorTip(int msgResId);
    }

    public OnMicMessageHandler(RoomView messageSender) {
        this.messageSender = messageSender;
    }

    public void setListener(OnMicListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true for every server id listed in the outer switch, whether or not a listener is
     * set. For other ids the result comes from handleLocalMessage, which is true only for local id
     * 13.
     */
    public boolean handleMessage(int actionId, JSONObject json) {
        boolean consumed = true;
        switch (actionId) {
            case 10010251: {
                // Falls back to 1 when the key is absent or its value is not an int, since the
                // JSONException is only printed. For example, {"count":3} yields updateMode(1, 3).
                int modeNumber = 1;
                if (json.has("modeNumber")) {
                    try {
                        modeNumber = json.getInt("modeNumber");
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                // Same fallback pattern, so {"modeNumber":2} yields updateMode(2, 0), and status
                // becomes 2.
                int leftSeats = 0;
                if (json.has("count")) {
                    try {
                        leftSeats = json.getInt("count");
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
                updateMode(modeNumber, leftSeats);
                break;
            }
            case 10010252: {
                UserStateParser parser = new UserStateParser(json);
                parser.parse();
                // The log reads the parsed user before the listener check, so it runs even with no
                // listener attached.
                DebugLog.info(TAG, actionId + ": 请求连麦返回 userId = " + parser.getUserInfo().getUserId());
                if (listener != null) {
                    listener.onUserConnected(parser.getUserInfo());
                }
                break;
            }
            case 10010253: {
                UserListParser parser = new UserListParser(json);
                parser.parse();
                DebugLog.info(TAG, actionId + ": 麦序列表返回  list= " + parser.getUsers());
                if (listener != null) {
                    listener.onMicListReceived(parser.getUsers());
                }
                break;
            }
            case 10010254: {
                DateDirectionParser parser = new DateDirectionParser(json);
                parser.parse();
                if (listener != null) {
                    listener.onSortInfoReceived(parser.getDirection(),
                            parser.getChangeItemIndex(),
                            parser.getChangeToItemIndex());
                }
                break;
            }
            case 10010257:
            case 10010258:
            case 10010259:
            case 10010260:
            case 10010262:
            case 10010293:
            case 10010294: {
                // One parser serves all seven ids. sortIndex is read up front even though 10010293
                // and 10010294 pass addresses instead.
                MediaAddressParser parser = new MediaAddressParser(json);
                parser.parse();
                int sortIndex = parser.getSortIndex();
                switch (actionId) {
                    case 10010257:
                    case 10010258:
                        DebugLog.info(TAG, actionId + ": 移出麦序 sortIndex = " + sortIndex);
                        if (listener != null) {
                            // 10010257 reports onUserLeftSeat and then onUserRemoved. 10010258
                            // reports only onUserRemoved.
                            if (actionId == 10010257) {
                                listener.onUserLeftSeat(sortIndex);
                            }
                            listener.onUserRemoved(sortIndex);
                        }
                        break;
                    case 10010259:
                        DebugLog.info(TAG, actionId + ": 让麦序中的用户连麦 改变状态 sortIndex = " + sortIndex);
                        if (listener != null) {
                            listener.onUserStateChanged(sortIndex);
                        }
                        break;
                    case 10010260:
                        DebugLog.info(TAG, actionId + ": 让连麦中的用户直播 改变状态 sortIndex = " + sortIndex);
                        if (listener != null) {
                            listener.onUserLive(sortIndex);
                        }
                        break;
                    case 10010262:
                        DebugLog.info(TAG, actionId + ": 让直播中的用户回到连麦状态 sortIndex = " + sortIndex);
                        if (listener != null) {
                            listener.onUserBackToSeat(sortIndex);
                        }
                        break;
                    case 10010293:
                        DebugLog.info(TAG, actionId + ": 让连麦中的用户直播 Engine sortIndex = " + sortIndex);
                        if (listener != null) {
                            // The log shows sortIndex, but the listener receives the parsed audio
                            // address.
                            listener.onEngineChanged(parser.getAudioAddress());
                        }
                        break;
                    case 10010294:
                        DebugLog.info(TAG, actionId + ": 麦序中的用户连麦 address = " + parser.getMediaAddress());
                        if (listener != null) {
                            listener.onAddressReceived(parser.getMediaAddress());
                        }
                        break;
                }
                break;
            }
            default:
                // Unknown ids take this path, and its return value becomes the result of
                // handleMessage.
                consumed = handleLocalMessage(actionId, json);
        }
        return consumed;
    }

    private boolean handleLocalMessage(int actionId, JSONObject json) {
        // -1 means no tip. Only a positive resource id reaches the tip block at the end.
        int tipResId = -1;
        switch (actionId) {
            case 12:
                tipResId = R.string.onlive_request_mac_tips;
                break;
            case 13:
                if (listener != null) {
                    // Returns true at once, skipping the tip block. This is the only local id
                    // reported as consumed.
                    listener.onMicCleared();
                    listener.onSessionStarted();
                }
                return true;
            case 16:
                tipResId = R.string.onlive_mode_player_tips;
                break;
            case 18:
                tipResId = R.string.onlive_haveed_user_tips;
                break;
            case 19:
                tipResId = R.string.onlive_max_user_tips;
                break;
            case 20:
                tipResId = R.string.onlive_other_room_tip;
                break;
            case 22:
                // Clears without a tip, and still returns false.
                if (listener != null) {
                    listener.onMicCleared();
                }
                break;
            default:
                break;
        }
        // For example, local id 19 sets the max-user string, then calls onMicCleared followed by
        // onErrorTip with that id, and returns false.
        if (tipResId > 0 && listener != null) {
            listener.onMicCleared();
            listener.onErrorTip(tipResId);
        }
        return false;
    }

    /**
     * 更新连麦状态
     * @param mode 连麦状态
     * @param leftSeats 消息中的 count 值
     */
    public void updateMode(int mode, int leftSeats) {
        // status is stored before notifying, and even with no listener, so isConnected reflects
        // every mode message.
        status = mode;
        if (listener != null) {
            listener.onModeUpdated(mode, leftSeats);
        }
    }

    /**
     * 是否正在连麦
     */
    public boolean isConnected() {
        // Only mode 2 counts. status starts at 0, so this is false until a mode message arrives.
        return status == 2;
    }

    /**
     * 发起连麦
     */
    public synchronized void requestMic() {
        // When blocked, only the blocked notice goes out and no request message is built.
        if (AppSettings.getInstance().isMicRequestBlocked()) {
            if (messageSender != null) {
                messageSender.onMicRequestBlocked();
            }
        } else {
            String msgString = SnsMessages.requestSystemNotice();
            if (messageSender != null) {
                messageSender.sendMessage(msgString);
            }
            // Logged whether or not a sender is present.
            DebugLog.info(TAG, "requestMic msgString = " + msgString);
        }

    }

    /**
     * 连麦中时发送连麦消息
     */
    public synchronized void sendMicOn() {
        // Nothing is sent unless the last mode was 2, and status stays unchanged here.
        if (!isConnected()) {
            return;
        }

        // 发送连麦请求
        if (messageSender != null) {
            String msgString = MessageJson.requestBannerList();
            messageSender.sendMessage(msgString);
        }
    }

    /**
     * 发送结束连麦消息
     */
    public synchronized void sendMicOff() {
        // Same gate as sendMicOn, so both stay silent until a mode-2 update.
        if (!isConnected()) {
            return;
        }

        // 停止连麦消息
        if (messageSender != null) {
            String msgString = MessageJson.requestRankList();
            messageSender.sendMessage(msgString);
        }
    }

}
