/*
 * Describes one HTTP request for the base HttpTask rather than ForegroundHttpTask: getUrl builds
 * the room info URL from the room id given at construction, and createResult hands back a new
 * ActorShareCoffersParser.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.parser.ActorShareCoffersParser;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class ArticleTask extends HttpTask {
    /**
     * Package-private and set only by the constructor; getUrl reads it on every call, so changing
     * it changes the URL of later calls.
     */
    long id;
    public ArticleTask(Context context, long roomId, ResultCallback<ActorShareCoffersParser> callback) {
        super(context, callback);
        this.id = roomId;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getRoomInfoUrl(id);
    }

    @Override
    public BaseParser createResult() {
        // A new parser is built for every result, with no createParser() hook to override.
        return new ActorShareCoffersParser();
    }

    @Override
    public int getId() {
        return 20010022;
    }

    @Override
    public boolean reset() {
        return true;
    }
}
