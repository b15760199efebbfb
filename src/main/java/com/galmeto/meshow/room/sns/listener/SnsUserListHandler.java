/*
 * Dispatches two user-list socket messages by tag after the base listener declines them. One is a
 * user-state list, parsed into separate id and state lists; the other is a game-mode change
 * carrying a gameId. It returns true for both tags, even when parsing failed, and false otherwise.
 */
package com.galmeto.meshow.room.sns.listener;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.net.message.ForwardingMessageListener;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SnsUserListHandler extends ForwardingMessageListener {
    public SnsUserListHandler(SocketListener2 listener)
    {
        super(listener);
    }

    @Override
    public boolean onJsonWithCode(int tag, JSONObject json)
    {
        boolean ret;
        ret = super.onJsonWithCode(tag, json);

        if (!ret) {
            ret = true;
            switch (tag) {
                case 10010365:
                    ArrayList<Long> userIds = new ArrayList<Long>();
                    ArrayList<Integer> statuses = new ArrayList<Integer>();
                    try {
                        // A missing userIds or states key leaves that list empty instead of
                        // failing, so {} calls onUserStatesChanged with two empty lists.
                        if (json.has("userIds")) {
                            JSONArray userIdArray = json.getJSONArray("userIds");

                            for (int i = 0; i < userIdArray.length(); ++i) {
                                // A non-numeric element throws JSONException, which skips the
                                // callback entirely, not just that element.
                                userIds.add(userIdArray.getLong(i));
                            }
                        }
                        if (json.has("states")) {
                            JSONArray statusArray = json.getJSONArray("states");

                            for (int i = 0; i < statusArray.length(); ++i) {
                                statuses.add(statusArray.getInt(i));
                            }
                        }

                        // The lists are passed as parsed; their lengths are not compared here.
                        onUserStatesChanged(userIds, statuses);
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    break;

                case 10010421:
                    // A missing gameId reads as 0 and is still passed on.
                    long gameId = json.optLong("gameId");
                    DebugLog.debug("8609", "bug 8609 get ROOM_GAME_MODE_CHANGE gameId=" +gameId);
                    onGameModeChanged(gameId);
                    break;
                default:
                    ret = false;
                    break;
            }
        }

        return ret;
    }

    public abstract void onUserStatesChanged(ArrayList<Long> userIds, ArrayList<Integer> states);
    public abstract void onGameModeChanged(long gameId);
}
