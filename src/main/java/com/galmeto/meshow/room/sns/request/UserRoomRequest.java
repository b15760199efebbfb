/*
 * Requests by user id and room id via SnsUrlBuilder2.getCatchRecordUrl and parses the reply with
 * the CatchResultParser that createParser returns.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.CatchResultParser;

public class UserRoomRequest extends ForegroundHttpTask{

    private long userId;
    private long roomId;

    /**
     * Both ids are long and are passed in the same userId, roomId order to the URL builder.
     */
    public UserRoomRequest(Context context, long userId, long roomId,ResultCallback<CatchResultParser> resultCallBack) {
        super(context,resultCallBack);
        this.userId = userId;
        this.roomId = roomId;
    }

    @Override
    public int getId(){
        return 51060214;
    }

    @Override
    public String getUrl(){
        return SnsUrlBuilder2.getCatchRecordUrl(userId, roomId);
    }

    /**
     * Returns createParser's new parser, so overriding createParser changes the parser used.
     */
    @Override
    public BaseParser createResult(){
        return createParser();
    }

    @Override
    public boolean reset() {
        return true;
    }

    public CatchResultParser createParser(){
        return new CatchResultParser();
    }

}
