/*
 * Tab page whose task page is a GoldPopHolder built on the given parent view; activity results are
 * ignored.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class GoldTabPage extends GoldTabBase {
    public GoldTabPage(Context context) {
        super(context);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public GoldTaskView newTaskPage(View parent) {
        return new GoldPopHolder(context, parent);
    }
}
