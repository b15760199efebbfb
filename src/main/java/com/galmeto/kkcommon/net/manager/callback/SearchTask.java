/*
 * Requests the config value stored under a keyword given by the caller and parses the reply with a
 * new BannerParser, whatever the keyword is. It shares its URL builder and getId value with
 * ConfigTask. The keyword joins equals and hashCode, so two tasks match only when their keywords
 * are equal.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.parser.BannerParser;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class SearchTask extends ForegroundHttpTask {
    /**
     * The initial value is always replaced in the constructor by the key argument as passed.
     */
    private String keyword = "";

    public SearchTask(Context context, String key, ResultCallback callback) {
        super(context, callback);
        this.keyword = key;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getConfigValueUrl(keyword);
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public BannerParser createParser() {
        return new BannerParser();
    }

    @Override
    public int getId() {
        return 50001101;
    }

    @Override
    public boolean reset() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        SearchTask that = (SearchTask) o;

        // Compares with keyword.equals, so the receiver's keyword is dereferenced directly.
        return keyword.equals(that.keyword);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: with base hash 2 and a keyword hash of 5, the result is 31*2+5 = 67.
        result = 31 * result + keyword.hashCode();
        return result;
    }

}
