/*
 * Fetches one configuration value by key and chooses the parser from that key: one listed key gets
 * a ResourceParser and every other key a ConfigInfoParser. The key also joins equals and hashCode,
 * so tasks of this class with equal base state match only when their keys match.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.net.ResourceParser;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ConfigInfoParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.util.DebugLog;

public class ConfigTask extends ForegroundHttpTask {

    private String key;

    public ConfigTask(String key, ResultCallback<BaseParser> callback) {
        super(callback);
        this.key = key;
    }

    public ConfigTask(Context context, String key, ResultCallback<BaseParser> callback) {
        super(context, callback);
        this.key = key;
    }

    @Override
    public String getUrl() {
        DebugLog.debug(tag, "url:" + ApiUrls.getConfigValueUrl(key));
        return ApiUrls.getConfigValueUrl(key);
    }

    @Override
    public boolean reset() {
        return true;
    }


    @Override
    public BaseParser createResult() {
        BaseParser baseParser;
        // The switch matches with String.equals, so a key that differs only in case falls to the
        // default parser.
        switch (key) {
            case "bountyNewUserCount":
                baseParser = new ResourceParser();
                break;
            default:
                baseParser = new ConfigInfoParser();
                break;
        }

        return baseParser;
    }

    @Override
    public int getId() {
        return 50001101;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        ConfigTask that = (ConfigTask) o;

        // Null-aware: two null keys are equal, and a null key never equals a non-null one.
        return key != null ? key.equals(that.key) : that.key == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: with super.hashCode() = 7 and a key hash of 3, the result is 31*7+3 = 220; a
        // null key adds 0.
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }
}
