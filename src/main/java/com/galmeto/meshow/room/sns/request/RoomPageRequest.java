/*
 * Requests one page of items of a given type between a start and an end time via
 * SnsUrlBuilder2.getNewsMessageUrl, and parses it with a MessageBoxParser built for that type.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.MessageBoxParser;

public class RoomPageRequest extends ForegroundHttpTask {

    int type;
    int pageNo;
    int pageSize;
    long startTime;
    long endTime;

    /**
     * Takes pageSize before pageNo and type, while getUrl passes type, pageNo, pageSize; all three
     * are ints, so callers must follow this constructor's order or the values land in the wrong
     * fields.
     */
    public RoomPageRequest(Context context, int pageSize, int pageNo, int type, long startTime, long endTime, ResultCallback<MessageBoxParser> resultCallback) {
        super(context, resultCallback);
        this.type = type;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public int getId() {
        return 50006104;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getNewsMessageUrl(type, pageNo, pageSize, startTime, endTime);
    }

    @Override
    public boolean reset() {
        return true;
    }

    @Override
    public BaseParser createResult() {
        // The parser reads the list of the message type asked for.
        return new MessageBoxParser(type);
    }

}
