/*
 * Foreground room-list request for one int, which is passed to SnsUrlBuilder2.getPageListUrl, with
 * RoomListParser reading the reply. It takes no Context, and equals and hashCode add the int to
 * the base checks, so two requests with the same value and base state compare equal.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class ValueSnsRequest extends ForegroundHttpTask {
    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public ValueSnsRequest(int value, ResultCallback<RoomListParser> callback) {
        super(callback);
        this.value = value;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getPageListUrl(value);
    }

    public RoomListParser createParser() {
        return new RoomListParser();
    }

    @Override
    public int getId() {
        return 10003012;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        ValueSnsRequest that = (ValueSnsRequest) o;

        return value == that.value;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Base hash h and value 3 give 31*h + 3, in step with equals.
        result = 31 * result + value;
        return result;
    }

    /**
     * This is the only field that joins equals and hashCode, and nothing in this class reassigns
     * it after the constructor.
     */
    private int value;
}
