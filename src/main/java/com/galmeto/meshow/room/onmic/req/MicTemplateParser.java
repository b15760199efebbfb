/*
 * Parses mic template JSON with Gson into tempBean. Empty text or a Gson failure returns -1, and a
 * successful parse returns 0.
 */
package com.galmeto.meshow.room.onmic.req;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.onmic.MicTemplateManager;

import java.util.List;

public class MicTemplateParser extends BaseParser {

    /**
     * Null until the first successful parse. A failed parse leaves the earlier value in place.
     */
    public TempBean tempBean;
    @Override
    public long parse(String result) {
        ImLogger.debug("jqd","template json ="+result);
        if (TextUtils.isEmpty(result)) {
            return -1L;
        }
        try {
            Gson gs = new Gson();
            tempBean = gs.fromJson(result,TempBean.class);
            return 0L;
        } catch (Exception e) {
            return -1L;
        }
    }


    @Override
    public boolean isSuccess() {
        return getCode() == 0L;
    }


    @Keep
    public static class TempBean{
        public List<MicTemplateManager.Template> templates;
    }
}
