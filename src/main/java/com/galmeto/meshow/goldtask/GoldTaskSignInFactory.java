/*
 * GoldTabBase whose newTaskPage builds a GoldTaskSignInPage over the given root view; activity
 * results are ignored.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class GoldTaskSignInFactory extends GoldTabBase {
    public GoldTaskSignInFactory(Context context) {
        super(context);
    }

    @Override
    public GoldTaskView newTaskPage(View rootView) {
        return new GoldTaskSignInPage(context, rootView);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
