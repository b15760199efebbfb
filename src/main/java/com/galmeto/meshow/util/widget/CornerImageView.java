/*
 * Stacks two full-size ImageViews in a RelativeLayout: a picture layer with a default background
 * drawable, and a shade layer added after it so that it draws on top. Callers load content through
 * getPictureView, set the shade drawable through setShadeBackground, and can apply one scale type
 * to both layers.
 */
package com.galmeto.meshow.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.bang1.R;

public class CornerImageView extends RelativeLayout {

    private ImageView shadeView, pictureView;
    private Context context;

    /**
     * Each constructor chains to the three-argument one, so initViews runs once per instance.
     */
    public CornerImageView(Context context) {
        this(context, null);
    }

    public CornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        pictureView = new ImageView(context);
        pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pictureView.setBackgroundResource(R.drawable.kk_live_room_bg_4);
        shadeView = new ImageView(context);
        shadeView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // The same params object is used for both children, so each one fills the parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(pictureView, params);
        addView(shadeView, params);
    }

    /**
     * The shade is set as a background, which stretches over the view bounds whatever scale type
     * is set.
     */
    public void setShadeBackground(int resId) {
        if (shadeView != null) {
            shadeView.setBackgroundResource(resId);
        }
    }

    public ImageView getPictureView() {
        return pictureView;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (shadeView != null && pictureView != null) {
            shadeView.setScaleType(scaleType);
            pictureView.setScaleType(scaleType);
        }
    }

}
