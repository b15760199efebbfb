/*
 * Requests a range for a user, given start and count, from ApiUrls.getCdnUrl as a foreground task
 * without a Context, parsing the reply with a RoomRePushUrlParser. The task asks to be retried and
 * to be reset. Equality adds userId, start and count to the superclass's check.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.RoomRePushUrlParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class UserRangeRequest extends ForegroundHttpTask {

    private long userId;
    private int start, count;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public UserRangeRequest(long userId, int start, int count, ResultCallback<RoomRePushUrlParser> callback) {
        super(callback);
        this.userId = userId;
        this.start = start;
        this.count = count;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getCdnUrl(userId, start, count);
    }

    public RoomRePushUrlParser createParser() {
        return new RoomRePushUrlParser();
    }

    @Override
    public int getId() {
        return 60001004;
    }

    @Override
    public boolean shouldRetry() {
        // Always true, so the task machinery is told this request may be retried.
        return true;
    }

    @Override
    public boolean reset() {
        return true;
    }

    /**
     * Compares userId, start and count. No
     * hashCode override goes with it.
     */
    @Override
    public boolean equals(Object o) {
        // The casts run only after super.equals returned true, because && short-circuits; the
        // three fields are then compared in turn.
        return super.equals(o) && userId == ((UserRangeRequest) o).userId && start == ((UserRangeRequest) o).start
                && count == ((UserRangeRequest) o).count;
    }
}
