/*
 * GoldSignInPage that builds a GoldTaskDarkPage over the root view it is given and ignores
 * activity results.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class GoldTaskDarkPageFactory extends GoldSignInPage {

    public GoldTaskDarkPageFactory(Context context) {
        super(context);
    }

    @Override
    public GoldTaskPageBase createSignInView(View rootView) {
        return new GoldTaskDarkPage(context, rootView);
    }

    /**
     * No request codes are handled by this factory.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
