/*
 * Room-list request keyed by three ints that go, in order, to ApiUrls.getFamilyMembersUrl, with
 * RoomListParser reading the reply. All three are final and all take part in equals and hashCode,
 * so requests with the same three values and base state compare equal and hash alike.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;

public class ThreeIntKeyedRequest extends HttpTask {
    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public ThreeIntKeyedRequest(int firstValue, int secondValue, int thirdValue, ResultCallback<RoomListParser> callback) {
        super(callback);
        this.first = firstValue;
        this.second = secondValue;
        this.third = thirdValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        ThreeIntKeyedRequest that = (ThreeIntKeyedRequest) o;

        return first == that.first
                && second == that.second
                && third == that.third;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + first;
        result = 31 * result + second;
        // Order matters: with base hash 0, the values 1, 2, 3 give (1*31 + 2)*31 + 3 = 1026, while
        // 3, 2, 1 give (3*31 + 2)*31 + 1 = 2946, so swapped keys land on different hashes.
        result = 31 * result + third;
        return result;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getFamilyMembersUrl(first, second, third);
    }

    public RoomListParser createParser() {
        return new RoomListParser();
    }

    @Override
    public int getId() {
        return 10008004;
    }

    private final int first;
    private final int second;
    private final int third;
}
