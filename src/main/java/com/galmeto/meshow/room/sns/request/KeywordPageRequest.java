/*
 * Builds a paged query that needs a login from a keyword and a page size. Both go to
 * SnsUrlBuilder2.getSmsCodeUrl with a fixed third argument of 0, and a SimpleParser reads the
 * reply. The two constructors differ only in whether a Context reaches the base class. Equality
 * and hashing use the keyword and page size on top of the base-class state.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class KeywordPageRequest extends ForegroundHttpTask {
    /**
     * The empty default is replaced by the constructor argument in both constructors.
     */
    private String keyword = "";
    private int pageSize;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public KeywordPageRequest(Context context, ResultCallback<SimpleParser> callback, String keyword, int pageSize) {
        super(context, callback);
        this.keyword = keyword;
        this.pageSize = pageSize;
    }

    public KeywordPageRequest(ResultCallback<SimpleParser> callback, String keyword, int pageSize) {
        super(callback);
        this.pageSize = pageSize;
        this.keyword = keyword;
    }

    @Override
    public int getId() {
        return 10001022;
    }

    @Override
    public String getUrl() {
        // The trailing 0 never changes, so two of these URLs differ only by keyword and page size.
        return SnsUrlBuilder2.getSmsCodeUrl(keyword, pageSize, 0);
    }

    public SimpleParser createParser() {
        return new SimpleParser();
    }

    @Override
    public boolean needLogin() {
        return true;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final KeywordPageRequest that = (KeywordPageRequest) o;

        if (pageSize != that.pageSize) return false;
        // equals is called on this instance's keyword, so the keyword must be non-null. pageSize
        // is tested first as the cheaper check.
        return keyword.equals(that.keyword);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Hashes exactly the two fields that equals compares, so equal requests get equal hashes.
        result = 31 * result + pageSize;
        result = 31 * result + keyword.hashCode();
        return result;
    }
}
