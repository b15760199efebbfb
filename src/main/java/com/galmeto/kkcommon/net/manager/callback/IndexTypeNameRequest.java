/*
 * Posts a type, index and name to ApiUrls.getPictureUpdateUrl as a foreground task created without
 * a Context, and keeps the raw JSON reply in a RawJsonParser.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.RawJsonParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class IndexTypeNameRequest extends ForegroundHttpTask {

    /**
     * The -1 default never survives construction, because the only constructor always overwrites
     * index.
     */
    private int index = -1;
    private String name;
    private int type;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public IndexTypeNameRequest(int type, int index, String name, ResultCallback<RawJsonParser> callback) {
        // Calls the callback-only superclass constructor, so no Context is attached to this task.
        super(callback);
        this.index = index;
        this.name = name;
        this.type = type;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getPictureUpdateUrl(type, index, name);
    }

    public RawJsonParser createParser() {
        return new RawJsonParser();
    }

    @Override
    public int getId() {
        return 10004022;
    }
}
