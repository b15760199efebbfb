/*
 * Receives the parsed result; TaskManager logs whatever onResult throws.
 */
package com.galmeto.kkcommon.net.manager;

import com.galmeto.kkcommon.parser.BaseParser;

public interface ResultCallback<T extends BaseParser> {

    void onResult(T result) throws Exception;
}
