/*
 * Requests the configuration stored under the fixed name held in boxName, logs that URL each time
 * getUrl runs, and parses the reply with a new BoxApngInfoParser.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.BoxApngInfoParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.util.DebugLog;

public class BoxTask extends ForegroundHttpTask {
    /**
     * Never reassigned and not settable through the constructor, so every instance asks for the
     * same config name.
     */
    private String boxName = "kkBox";
    private final String tag3 = BoxTask.class.getSimpleName();

    public BoxTask(Context context, ResultCallback callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        // The URL is built twice, once for the debug line and once for the return value.
        DebugLog.debug(tag3, "url:" + ApiUrls.getConfigUrl(boxName));
        return ApiUrls.getConfigUrl(boxName);
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public BoxApngInfoParser createParser() {
        return new BoxApngInfoParser();
    }

    @Override
    public int getId() {
        // Same id as ConfigTask and SearchTask, which also build their URLs from ApiUrls config
        // methods.
        return 50001101;
    }

    @Override
    public boolean reset() {
        return true;
    }

}
