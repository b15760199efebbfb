/*
 * Builds a request from a keyword and a language code via SnsUrlBuilder2.getSmsVerifyUrl and
 * parses the reply with SimpleParser. Equality covers the super state, keyword and lang.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class KeywordLangRequest extends ForegroundHttpTask {

    private String keyword;
    private String lang;

    public KeywordLangRequest(Context context, ResultCallback<SimpleParser> resultCallback, String keyword, String lang) {
        super(context, resultCallback);
        this.keyword = keyword;
        this.lang = lang;
    }

    @Override
    public int getId() {
        return 10001044;
    }

    /**
     * Arguments are passed as (lang, keyword), the reverse of the order the constructor takes them
     * in.
     */
    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getSmsVerifyUrl(lang, keyword);
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    @Override
    public boolean reset() {
        return true;
    }

    /**
     * Two null keywords count as equal; lang is compared with String.equals, so it must be
     * non-null when equals runs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        KeywordLangRequest that = (KeywordLangRequest) o;

        return (keyword == null ? that.keyword == null : keyword.equals(that.keyword)) && lang.equals(that.lang);

    }

    public SimpleParser createParser() {
        return new SimpleParser();
    }
}
