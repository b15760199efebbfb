/*
 * Requests SnsUrlBuilder2.getSeatTypeUrl for a roomId, two ints and a StreamSource seat, always
 * passing true as the last argument, and reads the reply with a RoomListParser. The two
 * constructors differ only in whether a Context reaches the base task. Equality and hashing cover
 * every field plus the base task's.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.struct.StreamInfo;

public class SeatTypeRequest extends ForegroundHttpTask {

	/**
	 * first and second go to the builder right after roomId, though the constructors take seat
	 * before them.
	 */
	private int first;
	private int second;
	private int roomId;
	private StreamInfo.StreamSource seat;

	@Override
	public BaseParser createResult() {
		return createParser();
	}

    public SeatTypeRequest(ResultCallback<RoomListParser> callback, int roomId, StreamInfo.StreamSource seat, int first, int second) {
        super(callback);
		this.roomId = roomId;
		this.seat = seat;
		this.first = first;
		this.second = second;
    }

    /**
     * Same as the callback-only constructor, except that it also hands a Context to the base task.
     */
    public SeatTypeRequest(Context context,
                           ResultCallback<RoomListParser> callback, int roomId, StreamInfo.StreamSource seat, int first, int second) {
        super(context, callback);
        this.roomId = roomId;
        this.seat = seat;
        this.first = first;
        this.second = second;
    }

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getSeatTypeUrl(roomId, first, second, seat, true);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	public RoomListParser createParser() {
		return new RoomListParser();
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		SeatTypeRequest that = (SeatTypeRequest) o;

		if (first != that.first) return false;
		if (second != that.second) return false;
		if (roomId != that.roomId) return false;
		// seat is compared by reference, and a null seat adds 0 to the hash.
		return seat == that.seat;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// With base hash 0, first=1, second=2, roomId=3 and a null seat, the result is 1, 33,
		// 1026, then 31806.
		result = 31 * result + first;
		result = 31 * result + second;
		result = 31 * result + roomId;
		result = 31 * result + (seat != null ? seat.hashCode() : 0);
		return result;
	}

	@Override
	public int getId() {
		// IntPairRequest and SeatRequest return this same id.
		return 20010302;
	}
}
