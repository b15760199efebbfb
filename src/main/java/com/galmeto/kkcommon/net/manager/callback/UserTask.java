/*
 * Requests task details for a room id and parses the reply with a new TaskInfoParser.
 * getIgnoredCodes gives the base class two response codes. A second constructor builds the task
 * without a callback.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.TaskInfoParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class UserTask extends ForegroundHttpTask {

    /**
     * Set by either constructor and read only by getUrl.
     */
    private long id;

    public UserTask(Context context, long roomId, ResultCallback<TaskInfoParser> callback) {
        super(context, callback);
        this.id = roomId;
    }

    public UserTask(Context context, long roomId) {
        super(context);
        this.id = roomId;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getTaskDetailUrl(id);
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public TaskInfoParser createParser() {
        return new TaskInfoParser();
    }

    @Override
    public int getId() {
        return 51010302;
    }

    @Override
    public boolean reset() {
        return true;
    }

    @Override
    public long[] getIgnoredCodes() {
        // Returns a new array on each call, holding zero and one other code.
        return new long[]{0, 5101030202L};
    }
}
