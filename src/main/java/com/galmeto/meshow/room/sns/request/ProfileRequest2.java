/*
 * Builds a request from a FeedInfo object. SnsUrlBuilder2.getProfileUrl derives the URL from it,
 * and a new AddNewsParser reads the reply. Equality and hashing delegate to FeedInfo's own equals
 * and hashCode, on top of the base task's.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.AddNewsParser;

public class ProfileRequest2 extends ForegroundHttpTask {

    /**
     * Stores the reference as given. Later changes to that FeedInfo therefore show up in getUrl,
     * equals and hashCode.
     */
    private FeedInfo profile;

    public ProfileRequest2(Context context, FeedInfo profile, ResultCallback<AddNewsParser> callback) {
        super(context, callback);
        this.profile = profile;
    }


    @Override
    public int getId() {
        return 20006002;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getProfileUrl(profile);
    }

    @Override
    public BaseParser createResult() {
        return new AddNewsParser();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		ProfileRequest2 that = (ProfileRequest2) o;

		// A null profile equals only another null profile, and it adds 0 to the hash below.
		return profile != null ? profile.equals(that.profile) : that.profile == null;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (profile != null ? profile.hashCode() : 0);
		return result;
	}


}
