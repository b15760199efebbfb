/*
 * Requests the room setting URL for one id and parses the reply with a new FanFeedbackParser. The
 * id is the only state, and equals is not overridden, so the id plays no part in equality.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.FanFeedbackParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class UserLevelTask extends ForegroundHttpTask {

    private long id;

    /**
     * Unlike most tasks here, the callback comes first and the id second, and no Context is
     * passed.
     */
    public UserLevelTask(ResultCallback<FanFeedbackParser> statesFanFeedbackBeanResultCallback, long id) {
        super(statesFanFeedbackBeanResultCallback);
        this.id = id;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getRoomSettingUrl(id);
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public FanFeedbackParser createParser() {
        return new FanFeedbackParser();
    }

    @Override
    public int getId() {
        return 50001031;
    }

    @Override
    public boolean reset() {
        return true;
    }
}
