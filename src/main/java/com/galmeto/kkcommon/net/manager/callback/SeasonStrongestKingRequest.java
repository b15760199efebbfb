/*
 * Fetches ApiUrls.getNoticeUrl and parses the reply into SeasonStrongestKingInfos. It then turns
 * each listed portrait into a full path by prepending the pathPrefix from the same response.
 * LadderChartRequest does the same rewrite for a different type.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.struct.SeasonStrongestKingInfo;
import com.galmeto.kkcommon.struct.SeasonStrongestKingInfos;

import java.util.ArrayList;

public class SeasonStrongestKingRequest extends ForegroundHttpTask {
    @Override
    public String getUrl() {
        return ApiUrls.getNoticeUrl();
    }

    @Override
    public int getId() {
        return 51060405;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public GenericParser<SeasonStrongestKingInfos> createParser() {
        return new GenericParser<SeasonStrongestKingInfos>() {
            // Mutates the entries of the object it receives rather than building a new one, so
            // whoever later reads that object sees the prefixed portraits.
            @Override
            protected void onParsed(SeasonStrongestKingInfos infos) {
                if (infos != null) {
                    String pathPrefix = infos.pathPrefix;
                    ArrayList<SeasonStrongestKingInfo> ladderChartList = infos.ladderChart;
                    if (ladderChartList != null && ladderChartList.size() > 0) {
                        for (SeasonStrongestKingInfo userRankMatch : ladderChartList) {
                            // Null entries, empty portraits and the literal text null are skipped;
                            // with pathPrefix /s/ and portrait k.png, the portrait becomes
                            // /s/k.png.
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
     * Takes a raw ResultCallback, so the delivered parser type is not checked by the compiler.
     */
    public SeasonStrongestKingRequest(Context context, ResultCallback callback) {
        super(context, callback);
    }
    @Override
    public boolean isCacheable() {
        return true;
    }
}
