/*
 * Fetches room data for a user from ApiUrls.getRoomUrl on a plain HttpTask, while a sequence
 * number travels only into the LiveStreamParser that reads the reply. The task asks to be retried
 * but not reset, and equality compares userId and seq.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.LiveStreamParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class UserSeqRequest extends HttpTask {

    private long userId;
    private int seq;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public UserSeqRequest(long userId, int seq, ResultCallback<LiveStreamParser> callback) {
        super(callback);
        this.userId = userId;
        this.seq = seq;
    }

    @Override
    public String getUrl() {
        // Only userId shapes the URL; seq does not.
        return ApiUrls.getRoomUrl(userId);
    }

    public LiveStreamParser createParser() {
        // seq reaches the parser here, which is the only place it is used besides equals.
        return new LiveStreamParser(seq);
    }

    @Override
    public int getId() {
        return 60001002;
    }

    @Override
    public boolean shouldRetry() {
        return true;
    }

    @Override
    public boolean reset() {
        // The only reset override in this package that returns false.
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Two requests for the same user but different seq are unequal even though their URLs
        // match; the casts run only after super.equals succeeds.
        return super.equals(o) && userId == ((UserSeqRequest) o).userId && seq == ((UserSeqRequest) o).seq;
    }
}
