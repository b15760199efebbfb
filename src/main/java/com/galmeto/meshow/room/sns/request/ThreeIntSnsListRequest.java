/*
 * Foreground request whose three ints, set once in the constructor, go in the same order to
 * SnsUrlBuilder2.getActivityListUrl, with EpisodeSortParser reading the reply. Unlike the keyed
 * requests, it does not override equals or hashCode, so two instances with the same values compare
 * only as the base class decides.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.EpisodeSortParser;

public class ThreeIntSnsListRequest extends ForegroundHttpTask {
    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public ThreeIntSnsListRequest(Context context, int first, int second, int third, ResultCallback<EpisodeSortParser> callback) {
        super(context, callback);
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getActivityListUrl(first, second, third);
    }

    public EpisodeSortParser createParser() {
        return new EpisodeSortParser();
    }

    @Override
    public int getId() {
        return 50002003;
    }

    @Override
    public boolean isForeground() {
        return true;
    }

    private int first;
    private int second;
    private int third;
}
