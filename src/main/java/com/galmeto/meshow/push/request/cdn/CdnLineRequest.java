/*
 * Declares HTTP task 60001005, whose URL comes from PkUrlBuilder and whose response is parsed by
 * CdnLineParser.
 */
package com.galmeto.meshow.push.request.cdn;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.push.request.PkUrlBuilder;
import com.galmeto.meshow.push.request.parse.CdnLineParser;

public class CdnLineRequest extends HttpTask {
    public CdnLineRequest(ResultCallback resultCallback) {
        super(resultCallback);
    }

    @Override
    public int getId() {
        // Matches the FuncTag written into the URL by PkUrlBuilder.
        return 60001005;
    }

    @Override
    public String getUrl() {
        return PkUrlBuilder.buildRequestUrl();
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    /**
     * Returns a new parser on each call, so each result gets its own lines list.
     */
    public CdnLineParser createParser() {
        return new CdnLineParser();
    }
}
