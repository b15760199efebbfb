/*
 * Request base with task type 3, bits 0x01 and 0x02, so unmatched parse errors reach
 * CommonUtil.showMessage instead of a dialog.
 */
package com.galmeto.kkcommon.net.manager;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;

abstract public class BackgroundHttpTask<T extends BaseParser> extends HttpTask<T> {


    public BackgroundHttpTask(Context context,ResultCallback<T> callback){
        super(context,callback);
    }

    // bit flags evaluated by HttpTask.ErrorFlags
    @Override
    public int getTaskType() {
        return 3;
    }
}
