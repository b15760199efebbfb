/*
 * Fetches one page for a room and a kind through SnsUrlBuilder2.getPeriodCountUrl, needs a login,
 * and parses replies with ShowTimeMoneyParser.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.ShowTimeMoneyParser;

/**
 * No equals or hashCode override, so request identity is left to the base class.
 */
public class RoomTypeRequest extends ForegroundHttpTask {
    /**
     * All three ints are stored as given and not range-checked here, so any kind or page value
     * reaches the URL builder unchanged.
     */
    private int roomId;
    private int kind;
    private int page;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public RoomTypeRequest(Context context, int roomId, int kind, int page, ResultCallback<ShowTimeMoneyParser> callback) {
        super(context, callback);
        this.roomId = roomId;
        this.kind = kind;
        this.page = page;
    }

    @Override
    public boolean needLogin() {
        return true;
    }

    @Override
    public int getId() {
        return 10005041;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getPeriodCountUrl(roomId, kind, page);
    }

    public ShowTimeMoneyParser createParser() {
        return new ShowTimeMoneyParser();
    }
}
