/*
 * Foreground request whose three ints fill SnsUrlBuilder2.getActivityDetailUrl in constructor
 * order, with EpisodeListParser reading the reply. It has the same argument shape as
 * ThreeIntSnsListRequest, but a different builder method, parser and id.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.EpisodeListParser;

public class ThreeIntSnsRequest extends ForegroundHttpTask {
    @Override
    public BaseParser createResult() {
        // A new EpisodeListParser per call via createParser, which callers can also use directly
        // for the typed parser.
        return createParser();
    }

    public ThreeIntSnsRequest(Context context, int firstValue, int secondValue, int thirdValue, ResultCallback<EpisodeListParser> callback) {
        super(context, callback);
        this.first = firstValue;
        this.second = secondValue;
        this.third = thirdValue;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getActivityDetailUrl(first, second, third);
    }

    public EpisodeListParser createParser() {
        return new EpisodeListParser();
    }

    @Override
    public int getId() {
        return 50002004;
    }

    @Override
    public boolean isForeground() {
        return true;
    }

    /**
     * These fields are not final, but nothing in this class writes them after the constructor.
     */
    private int first;
    private int second;
    private int third;
}
