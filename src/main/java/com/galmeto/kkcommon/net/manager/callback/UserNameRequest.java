/*
 * Fetches ApiUrls.getTaskReceiveUrl for a user id and parses the reply with TaskListParser2. It is
 * built from a Context alone, with no callback, and allows caching.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.TaskListParser2;

public class UserNameRequest extends ForegroundHttpTask {
    private long userId;

    @Override
    public String getUrl() {
        return ApiUrls.getTaskReceiveUrl(userId);
    }

    @Override
    public int getId() {
        return 51010303;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public TaskListParser2 createParser() {
        return new TaskListParser2();
    }

    public UserNameRequest(Context context, long userId) {
        super(context);
        this.userId = userId;
    }
    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public long[] getIgnoredCodes() {
        // 5101030304 is above the int maximum of 2147483647, hence the long array and the L
        // suffix.
        return new long[]{0L, 5101030304L};
    }

}
