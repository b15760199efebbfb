/*
 * Shows a three-bar strength meter with a text label below or beside it. The constructor inflates
 * the bar layout into this frame and starts at -1, with every bar off and the label hidden.
 * setStrength lights one, two or three bars for 0, 1 and 2, passing the level to each lit bar, and
 * sets the matching low, middle or high label; low uses a different text color from middle and
 * high.
 */
package com.galmeto.meshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;

public class StrengthLayout extends FrameLayout {
    private StrengthView bar1;
    private StrengthView bar2;
    private StrengthView bar3;

    private TextView label;

    public StrengthLayout(Context context) {
        this(context, null);
    }

    public StrengthLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrengthLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated with attachToRoot true, so the children can be found right away in the
        // constructor.
        LayoutInflater.from(getContext()).inflate(R.layout.kk_strength_layout, this, true);
        label = (TextView) findViewById(R.id.strength_txt);
        bar1 = (StrengthView) findViewById(R.id.strength1);
        bar2 = (StrengthView) findViewById(R.id.strength2);
        bar3 = (StrengthView) findViewById(R.id.strength3);

        setStrength((byte) -1);
    }

    public void setStrength(byte strength) {
        switch (strength) {
            case -1:
                bar1.setStrength((byte) -1);
                bar2.setStrength((byte) -1);
                bar3.setStrength((byte) -1);
                label.setVisibility(GONE);
                break;
            case 0:
                bar1.setStrength(strength);
                bar2.setStrength((byte) -1);
                bar3.setStrength((byte) -1);
                label.setVisibility(VISIBLE);
                label.setText(R.string.kk_low);
                label.setTextColor(getResources().getColor(R.color.kk_ff2f2f));
                break;
            case 1:
                bar1.setStrength(strength);
                bar2.setStrength(strength);
                bar3.setStrength((byte) -1);
                label.setVisibility(VISIBLE);
                label.setText(R.string.kk_middle);
                label.setTextColor(getResources().getColor(R.color.kk_style_color));
                break;
            case 2:
                bar1.setStrength(strength);
                bar2.setStrength(strength);
                bar3.setStrength(strength);
                label.setVisibility(VISIBLE);
                label.setText(R.string.kk_high);
                label.setTextColor(getResources().getColor(R.color.kk_style_color));
                break;
            // Any value outside -1 to 2 leaves the bars and label as they were.
            default:
                break;
        }
    }
}
