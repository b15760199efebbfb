/*
 * Sends four ints to SnsUrlBuilder2.getIntPairUrl and reads the reply with a NewRoomParser. The
 * constructor stores time in third and orderType in fourth, and getUrl passes those two first, so
 * the builder sees time, orderType, first, second. Equality and hashing cover all four ints plus
 * the base task's.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.NewRoomParser;

public class IntPairRequest extends ForegroundHttpTask {

	/**
	 * third holds time and fourth holds orderType. Unlike first and second, they are
	 * package-private.
	 */
	int third, fourth;
	private int first, second;

	@Override
	public BaseParser createResult() {
		return createParser();
	}


	@Override
	public int getId() {
		return 20010302;
	}

    /**
     * time and orderType arrive after first and second in the parameter list but land in third and
     * fourth.
     */
    public IntPairRequest(Context context, ResultCallback<NewRoomParser> callback, int time, int orderType, int first, int second) {
        super(context, callback);
		this.first = first;
		this.second = second;
		this.third = time;
		this.fourth = orderType;
    }

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getIntPairUrl(third, fourth, first, second);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	public NewRoomParser createParser() {
		return new NewRoomParser();
	}

	/**
	 * All four values are compared and hashed, so requests differing only in orderType are not equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		IntPairRequest that = (IntPairRequest) o;

		if (first != that.first) return false;
		if (second != that.second) return false;
		if (third != that.third) return false;
		return fourth == that.fourth;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Chains 31 * result + field four times. With base hash 0 and first=1, second=2, third=3,
		// fourth=4, the steps give 1, 33, 1026, then 31810.
		result = 31 * result + first;
		result = 31 * result + second;
		result = 31 * result + third;
		result = 31 * result + fourth;
		return result;
	}
}
