/*
 * Requests one page of ladder entries by index and size and parses them into UserRankMatchs. It
 * then rewrites each entry's portrait from a relative path into a prefixed one, using the
 * pathPrefix that the same response carries.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.struct.UserRankMatchs;

import java.util.ArrayList;

public class LadderChartRequest extends ForegroundHttpTask {

    private int pageIndex;
    private int pageSize;

    @Override
    public String getUrl() {
        return ApiUrls.getPagedListUrl(pageIndex, pageSize);
    }

    @Override
    public int getId() {
        return 51060404;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public GenericParser<UserRankMatchs> createParser() {
        return new GenericParser<UserRankMatchs>() {
            // Edits the entries of the object it receives in place rather than returning a new
            // one, so later readers of that object see the prefixed portraits.
            @Override
            protected void onParsed(UserRankMatchs userRankMatchList) {
                // A null result, or a null or empty list, is left untouched.
                if (userRankMatchList != null) {
                    String pathPrefix = userRankMatchList.pathPrefix;
                    ArrayList<UserRankMatchInfo> ladderChartList = userRankMatchList.ladderChart;
                    if (ladderChartList != null && ladderChartList.size() > 0) {
                        for (UserRankMatchInfo userRankMatch : ladderChartList) {
                            // Entries that are null, have an empty portrait, or hold the literal
                            // text null are skipped; with pathPrefix /img/ and portrait a.png the
                            // result is /img/a.png.
                            if (userRankMatch != null && !TextUtils.isEmpty(userRankMatch.portrait) && !"null".equals(userRankMatch.portrait)) {
                                userRankMatch.portrait = pathPrefix + userRankMatch.portrait;
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * pageIndex and pageSize are not checked; both go into the URL as given.
     */
    public LadderChartRequest(Context context, int pageIndex, int pageSize,ResultCallback<GenericParser<UserRankMatchs>> callback) {
        super(context, callback);
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }
    @Override
    public boolean isCacheable() {
        return true;
    }
}
