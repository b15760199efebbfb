/*
 * Abstract base for tasks whose response goes into a plain ParseResult. getUrl returns null here,
 * so a subclass that needs an address overrides it, and results default to cacheable.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;

public abstract class BaseRequest extends HttpTask {

    @Override
    public BaseParser createResult() {
        return createParseResult();
    }

    @Override
    public String getUrl() {
        return null;
    }

    public ParseResult createParseResult() {
        return new ParseResult();
    }

    @Override
    public boolean isCacheable() {
        return true;
    }
}
