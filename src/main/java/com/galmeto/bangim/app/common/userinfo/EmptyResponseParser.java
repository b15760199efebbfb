/*
 * Ignores the response body and returns -1 from parse for every input.
 */
package com.galmeto.bangim.app.common.userinfo;

import com.galmeto.kkcommon.parser.BaseParser;

public class EmptyResponseParser extends BaseParser {
    @Override
    public long parse(String response) {
        return -1;
    }
}
