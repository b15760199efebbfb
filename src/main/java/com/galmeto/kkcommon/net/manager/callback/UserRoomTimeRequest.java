/*
 * Sends a user id, room id and timestamp to ApiUrls.getFamilyPageUrl as a foreground task and
 * parses the reply with an ActorListParser; reset always answers true.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.parser.ActorListParser;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class UserRoomTimeRequest extends ForegroundHttpTask {

    /**
     * All three are long, and all three feed the URL, so changing any of them changes the target.
     */
    private long userId, roomId, timestamp;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    /**
     * Callback precedes the ids in this constructor, unlike most others in the package.
     */
    public UserRoomTimeRequest(Context context, ResultCallback<ActorListParser> callback, long userId, long roomId, long timestamp) {
        super(context, callback);
        this.userId = userId;
        this.roomId = roomId;
        this.timestamp = timestamp;
    }

    @Override
    public String getUrl() {
        // Order is userId, roomId, timestamp, matching the constructor.
        return ApiUrls.getFamilyPageUrl(userId, roomId, timestamp);
    }

    public ActorListParser createParser() {
        return new ActorListParser();
    }

    @Override
    public boolean reset() {
        return true;
    }

    @Override
    public int getId() {
        return 51040101;
    }
}
