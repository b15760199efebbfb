/*
 * Reads the integer "code" field of the wrapped JSON through the base helper, after logging the
 * JSON; code holds 0 until parse() runs.
 */
package com.galmeto.kkcommon.room.parser;

import com.galmeto.kkcommon.util.DebugLog;

import org.json.JSONObject;

public class CodeParser extends JsonBean {

    private static final String tag = CodeParser.class.getSimpleName();

    public int code;

    public CodeParser(JSONObject jo) {
        super(jo);
    }

    public void parse() {
        DebugLog.info(tag, "jo : " + json);
        code = getIntField("code");
    }
}
