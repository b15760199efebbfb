/*
 * Dispatches microphone-seat socket messages by tag, turning each JSON payload into a call on an
 * abstract callback. Every message is logged in full and then offered to the base listener, and
 * the switch runs only if that listener declines. The method returns true for every tag it lists,
 * even when the payload was empty or partly unreadable. It returns false for any other tag.
 */
package com.galmeto.meshow.room.sns.listener;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.net.message.ForwardingMessageListener;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener;
import com.galmeto.meshow.room.sns.date.UserStateParser;
import com.galmeto.meshow.room.sns.date.UserTypeData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**上下麦消息监听*/
public abstract class RoomMicMessageHandler extends ForwardingMessageListener implements RoomEventListener.MicListener
{
    public RoomMicMessageHandler(SocketListener2 listener)
    {
        super(listener);
    }

    @Override
    public boolean onJsonWithCode(int tag, JSONObject json)
    {
        boolean ret;
        // Logs the whole payload before any dispatch, so messages that the base class handles are
        // recorded too.
        ImLogger.info("hsw", "mic msg json = " + json.toString());
        ret = super.onJsonWithCode(tag, json);
        if (ret)
        {
            return ret;
        }

        ret = true;
        switch (tag)
        {

            case 61100012://用户角色变更通知
                UserTypeData data = new UserTypeData(json);
                data.parse();
                onUserTypeChanged(data.getUserId(), data.getAudioState());
                break;

            case 61000004: // 在麦列表查询
                // A missing liveList ends the case with no callback but still reports the tag as
                // handled.
                JSONArray list = json.optJSONArray("liveList");
                if (list == null) {
                    break;
                }
                // Each entry gets its own onMicUserAdded call. A failing entry, such as a
                // non-object element whose lookup yields null, is printed and skipped, and the
                // loop goes on to the next entry.
                for (int i = 0; i < list.length(); i++) {
                    try {
                        JSONObject userJson = list.optJSONObject(i);
                        long uid = userJson.optLong("userId");
                        String nickName = userJson.optString("nickName");
                        int state = userJson.optInt("state");
                        // audioState falls back to 1 when absent, whereas state and userId fall
                        // back to 0.
                        int audioState = userJson.optInt("audioState", 1);
                        RoomMember user = new RoomMember(uid, nickName);
                        user.state = state;
                        user.audioState = audioState;
                        onMicUserAdded(user);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                break;

            case 20020102:
                onSessionEnded();
                break;

            case 61000000:
                onMicReset();
                break;

            case 38: {
                onMicTextReceived(json.optString("channelId"));
                break;
            }
            case 35: {
                onMicClosed();
                break;
            }

            // Both tags share one path: the nested liveUser object is parsed and reported like a
            // single entry of the list query.
            case 61000010:
            case 61000012:

                UserStateParser parser = new UserStateParser(json.optJSONObject("liveUser"));
                parser.parse();
                onMicUserAdded(parser.getUserInfo());
                break;

            case 61000013:
                onMicStateChanged(json.optLong("userId"), json.optInt("reason"));
                break;

            case 61000011:
                // markResumed runs after the role callback, so the subclass sees the role change
                // first.
                onMicRoleChanged(json.optInt("reason"));
                KKCommonApplication.getInstance().markResumed();
                break;

            case 61000003:
                int liveMode = json.optInt("roomLiveMode", 0);
                // Only roomLiveMode 2 yields true; a missing field defaults to 0, so {} gives
                // onMicToggled(false).
                onMicToggled((liveMode == 2));
                break;

            case 61000007:
                onMicMessage(json.optString("channelId"));
                break;

            case 61000015:
                onMicIndexChanged(json.optInt("templateId", 0));
                break;
            // buildClientStatusMsg sends this same tag, and the keys read here match those that
            // buildLayoutMsg writes.
            case 61000018: {
                // 解析JSON
                JSONArray positionsJson = json.optJSONArray("positions");
                JSONArray hideJson = json.optJSONArray("hide");
                // fullScreen defaults to 0, the same value buildLayoutMsg leaves out, so an absent
                // key and a zero id are treated alike.
                long fullScreenId = json.optLong("fullScreen", 0);

                ArrayList<Long> positions = new ArrayList<Long>();
                ArrayList<Long> hide = new ArrayList<Long>();

                if (positionsJson != null) {
                    try {
                        // A non-numeric element makes getLong throw, which the catch swallows,
                        // ending the loop with the earlier ids kept. For example, [5, "x", 7]
                        // yields [5]. The hide list is read the same way, and a missing array
                        // leaves an empty list rather than null.
                        for (int i = 0; i < positionsJson.length(); i++) {
                            positions.add(positionsJson.getLong(i));
                        }
                    } catch (Exception e) {
                    }
                }
                if (hideJson != null) {
                    try {
                        for (int i = 0; i < hideJson.length(); i++) {
                            hide.add(hideJson.getLong(i));
                        }
                    } catch (Exception e) {
                    }
                }

                onMicListUpdated(fullScreenId, positions, hide);
                break;
            }

            case 61000021:
                // Reads the same userId and type keys that buildUserTypeMsg writes under this tag.
                onMicSeatChanged(json.optLong("userId"), json.optInt("type"));
                break;

            default:
                ret = false;
                break;
        }

        return ret;
    }

    public abstract void onMicUserAdded(RoomMember user);
    protected abstract void onSessionEnded();
    public abstract void onUserTypeChanged(long userId, int type);

}
