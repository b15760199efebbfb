/*
 * Pages through a room catalog: mode, count, offset and a StreamSource are stored at construction
 * and handed to SnsUrlBuilder2.getCatalogUrl, and RoomListParser reads the reply. The two
 * constructors differ only in whether a Context reaches ForegroundHttpTask. Unlike the keyed
 * requests, it does not override equals or hashCode.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.struct.StreamInfo.StreamSource;

public class SnsPlaceRequest extends ForegroundHttpTask {
    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public SnsPlaceRequest(Context context, ResultCallback<RoomListParser> callback, int mode, StreamSource place, int count, int offset) {
        super(context, callback);
        this.mode = mode;
        this.count = count;
        this.offset = offset;
        this.place = place;
    }

    @Override
    public String getUrl() {
        // The constructor takes place second, but getCatalogUrl takes it last, after count and
        // offset.
        return SnsUrlBuilder2.getCatalogUrl(mode, count, offset, place);
    }

    public RoomListParser createParser() {
        return new RoomListParser();
    }

    @Override
    public int getId() {
        return 55000003;
    }

    @Override
    public boolean isForeground() {
        return true;
    }

    public SnsPlaceRequest(ResultCallback<RoomListParser> callback, int mode, StreamSource place, int count, int offset) {
        super(callback);
        this.mode = mode;
        this.count = count;
        this.offset = offset;
        this.place = place;
    }

    private int mode;
    private int count;
    private int offset;
    private StreamSource place;
}
