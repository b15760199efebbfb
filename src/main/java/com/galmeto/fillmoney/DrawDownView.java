/*
 * An AutoCompleteTextView whose onTouchEvent returns false without calling the superclass, so the
 * field itself never handles touches and reports each touch as unconsumed.
 */
package com.galmeto.fillmoney;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

public class DrawDownView extends AutoCompleteTextView {

    public DrawDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean isPopupShowing() {
        return super.isPopupShowing();
    }
}
