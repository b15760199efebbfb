package com.galmeto.meshow.tab;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * The tab host of the main screen (android:id/tabhost in its layout). It holds one fragment per
 * tab; NavigationTabManager fills it and switches it from the bottom NavigationTabBar, so its own
 * tab widget stays hidden.
 */
public class KKFragmentTabHost extends FragmentTabHost {

    public KKFragmentTabHost(Context context) {
        super(context);
    }

    public KKFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
