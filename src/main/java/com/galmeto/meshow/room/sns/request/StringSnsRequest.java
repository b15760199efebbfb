/*
 * Foreground request keyed by a String, which is placed into SnsUrlBuilder2.getTicketUseUrl, with
 * GiftParser reading the reply. equals and hashCode add the key to the base checks.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.GiftParser;

public class StringSnsRequest extends ForegroundHttpTask {
    public StringSnsRequest(Context context, String key, ResultCallback<GiftParser> callback) {
        super(context, callback);
        this.key = key;
    }

    @Override
    public boolean isForeground() {
        return true;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getTicketUseUrl(key);
    }

    @Override
    public BaseParser createResult() {
        return new GiftParser();
    }

    @Override
    public int getId() {
        return 10006060;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass())
            return false;

        if (!super.equals(o))
            return false;

        StringSnsRequest that = (StringSnsRequest) o;

        // A null key equals only another null key, and a non-null key is compared with
        // String.equals, so the content decides, not the object identity.
        return key != null ? key.equals(that.key) : that.key == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null key adds 0 here, which matches equals, where two null keys count as equal.
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }

    private String key;
}
