/*
 * Sends a request keyed by an int roomId, built by SnsUrlBuilder2.getNewUserTaskUrl, and parses
 * the reply with the GiftListParser that createParser returns.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.GiftListParser;

public class RoomCountRequest extends ForegroundHttpTask {

    /**
     * Held as an int, while RoomGiftRequest and RoomNameRequest hold their room ids as long.
     */
    private int roomId;

    public RoomCountRequest(Context context, int roomId ,ResultCallback<GiftListParser> resultCallback) {
        super(context, resultCallback);
        this.roomId = roomId;
    }

    @Override
    public int getId() {
        return 52050302;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getNewUserTaskUrl(roomId);
    }

    /**
     * Delegates to createParser, so overriding that method swaps the parser.
     */
    @Override
    public BaseParser createResult() {
        return createParser();
    }

    @Override
    public boolean reset() {
        return true;
    }

    public GiftListParser createParser() {
        return new GiftListParser();
    }
}
