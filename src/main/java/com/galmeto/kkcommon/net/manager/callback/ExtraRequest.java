/*
 * Sends a foreground request that takes two user ids, a type and an optional extra string, with
 * all four handed to ApiUrls.getFamilyCheckUrl. The reply is read by a SimpleParser. The two
 * constructors differ only in whether extra is set.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class ExtraRequest extends ForegroundHttpTask {

    private long userId;
    private long targetId;
    private int type;
    private String extra;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    /**
     * Leaves extra null; that null is passed unchanged into getFamilyCheckUrl.
     */
    public ExtraRequest(Context context, ResultCallback<SimpleParser> callback, long userId, long targetId, int type) {
        super(context, callback);
        this.userId = userId;
        this.targetId = targetId;
        this.type = type;
    }

    /**
     * Same as the shorter constructor but also stores extra for the URL.
     */
    public ExtraRequest(Context context, ResultCallback<SimpleParser> callback, long userId, long targetId, int type, String extra) {
        super(context, callback);
        this.userId = userId;
        this.targetId = targetId;
        this.type = type;
        this.extra = extra;
    }

    public SimpleParser createParser() {
        return new SimpleParser();
    }

    @Override
    public String getUrl() {
        // Every field feeds the URL, so the request target depends on all four values, including a
        // null extra.
        return ApiUrls.getFamilyCheckUrl(userId, targetId, type, extra);
    }

    @Override
    public int getId() {
        return 51040102;
    }

    @Override
    public boolean reset() {
        return true;
    }
}
