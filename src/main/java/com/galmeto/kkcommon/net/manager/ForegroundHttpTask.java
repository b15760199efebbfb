/*
 * Request base with task type 1, so unmatched parse errors go to CommonUtil.showShortToast; the
 * context-only constructor leaves mode unset, so TaskManager hands results to every registered
 * callback.
 */
package com.galmeto.kkcommon.net.manager;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;

public abstract class ForegroundHttpTask<T extends BaseParser> extends HttpTask<T> {


    public ForegroundHttpTask(ResultCallback<T> callback) {
        super(callback);
    }

    public ForegroundHttpTask(Context context,ResultCallback<T> callback){
        super(context,callback);
    }

    public ForegroundHttpTask(Context context){
        super(context);
    }

    // bit flags evaluated by HttpTask.ErrorFlags
    @Override
    public int getTaskType() {
        return 1;

    }
}
