/*
 * Requests the room sign URL for a room id and a type value and parses the reply with a new
 * ChannelIdParser. Both values take part in equals and are hashed in hashCode, together with the
 * base class state.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ChannelIdParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class TimedTask extends ForegroundHttpTask {

    private long id;
    private int type;

    /**
     * fansGuard is stored as type and passed as the second argument to getRoomSignUrl.
     */
    public TimedTask(long roomId, int fansGuard, ResultCallback<ChannelIdParser> callback) {
        super(callback);
        this.id = roomId;
        this.type = fansGuard;

    }


    @Override
    public String getUrl() {
        return ApiUrls.getRoomSignUrl(id,type);
    }


    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public ChannelIdParser createParser() {
        return new ChannelIdParser();
    }

    @Override
    public boolean reset() {
        return true;
    }
    @Override
    public int getId() {
        return 50001109;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        TimedTask timedTask = (TimedTask) o;

        // Both fields must match; two tasks with the same room and a different type are not equal.
        return id == timedTask.id && type == timedTask.type;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) (id ^ (id >>> 32));
        // Example: with base hash 1, id 2 and type 3, the result is 31*(31*1+2)+3 = 1026.
        result = 31 * result + type;
        return result;
    }
}
