/*
 * Builds a request from a room id, a user id, a sort type and a timestamp via
 * SnsUrlBuilder2.getDistributeUrl, and parses the reply with a KeyedParser whose key is fixed to
 * orderNo. It also supplies a list of result codes through getIgnoredCodes.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.KeyedParser;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class OrderDetailRequest extends ForegroundHttpTask{
    private long roomId;
    private long userId;
    private int sortType ;
    private long timestamp;

    public OrderDetailRequest(Context context,long roomId, long userId, int sortType, long timestamp,ResultCallback<KeyedParser<String>> resultCallBack) {
        super(context,resultCallBack);
        this.roomId = roomId;
        this.userId = userId;
        this.sortType = sortType;
        this.timestamp = timestamp;
    }

    @Override
    public String getUrl(){
        return SnsUrlBuilder2.getDistributeUrl(roomId, userId, sortType, timestamp);
    }

    @Override
    public BaseParser createResult(){
        return createParser();
    }

    /**
     * Each call returns a new anonymous KeyedParser subclass; the only behaviour it adds is getKey
     * returning the literal key.
     */
    public KeyedParser<String> createParser(){
        return new KeyedParser<String>(){
            @Override
            public String getKey() {
                return "orderNo";
            }
        };
    }

    @Override
    public int getId() {
        return 51060513;
    }

    @Override
    public boolean reset() {
        return true;
    }

    /**
     * A new array is built per call, so a caller that changes the returned array does not affect
     * later calls.
     */
    @Override
    public long[] getIgnoredCodes(){
        return new long[] {0L, 5106051306L, 5106051307L, 5106051308L};
    }
}
