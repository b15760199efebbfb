/*
 * Requests SnsUrlBuilder2.getSeatUrl from text, a sex value, a count and a StreamSource seat, and
 * reads the reply with a NearbyParser built with that same count. It extends HttpTask and takes no
 * Context. Its fixed id is the one IntPairRequest and SeatTypeRequest also return.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.NearbyParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.struct.StreamInfo;

public class SeatRequest extends HttpTask {

	String text;
	private int sex;
	private int count;
	private StreamInfo.StreamSource seat;

	@Override
	public BaseParser createResult() {
		return createParser();
	}


	@Override
	public int getId() {
		return 20010302;
	}

    /**
     * Arguments arrive as text, seat, sex, count but go to the URL builder as text, sex, count,
     * seat.
     */
    public SeatRequest(ResultCallback<NearbyParser> callback, String text, StreamInfo.StreamSource seat, int sex, int count) {
        super(callback);
		this.seat = seat;
		this.sex = sex;
		this.count = count;
		this.text = text;
    }

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getSeatUrl(text, sex, count, seat);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	public NearbyParser createParser() {
		// count feeds both the URL and the parser, so one request uses the same value in both.
		return new NearbyParser(count);
	}


	/**
	 * text is compared, so requests that differ only in text are not equal, though they share a hash.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		SeatRequest that = (SeatRequest) o;

		if (sex != that.sex) return false;
		if (count != that.count) return false;
		if (text != null ? !text.equals(that.text) : that.text != null) return false;
		// seat is compared by reference, not with equals.
		return seat == that.seat;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + sex;
		result = 31 * result + count;
		result = 31 * result + (seat != null ? seat.hashCode() : 0);
		return result;
	}
}
