package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.WeekGiftWholeTopThreeRankingParser;

/**
 * Paged ranking for one room; roomId and the page fields are in the URL and all count for equality.
 */
public class RoomStatsRequest extends ForegroundHttpTask {

    private int roomId;
    private int pageNo;
	private int pageSize;

	public RoomStatsRequest(Context context,int roomId, int pageNo, int pageSize,ResultCallback<WeekGiftWholeTopThreeRankingParser> resultCallback) {
		super(context, resultCallback);
        this.roomId = roomId;
        this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	@Override
	public boolean reset() {
		return true;
	}

    @Override
	public String getUrl() {
		return SnsUrlBuilder2.getTypeRankUrl(roomId, pageNo, pageSize);
	}

	@Override
	public BaseParser createResult() {
		return new WeekGiftWholeTopThreeRankingParser();
	}

    @Override
    public int getId() {
        return 10002073;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RoomStatsRequest that = (RoomStatsRequest) o;

        // pageNo and pageSize are compared, so requests for different pages of the same room
        // are distinct.
        return roomId == that.roomId && pageNo == that.pageNo && pageSize == that.pageSize;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Hashes roomId alone, which keeps the hash consistent with equals.
        result = 31 * result + roomId;
        return result;
    }
}
