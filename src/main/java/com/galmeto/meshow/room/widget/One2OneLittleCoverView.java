/*
 * Inflates a fixed layout into this RelativeLayout and exposes one switch that shows or hides an
 * ImageView cover inside it. The cover starts hidden.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.meshow.room.R;

public class One2OneLittleCoverView extends RelativeLayout {


    private ImageView cameraCloseCover;

    private Context context;


    public One2OneLittleCoverView(Context context) {
        this(context, null);
    }

    public One2OneLittleCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public One2OneLittleCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflating with this view as root attaches the layout's views directly, so findViewById
        // can reach the cover on the next line.
        LayoutInflater.from(context).inflate(R.layout.kk_one_2_one_preview_edge_layout, this);
        cameraCloseCover = (ImageView) findViewById(R.id.one2one_preivew_camera_colose_cover);
        cameraCloseCover.setVisibility(View.GONE);

    }

    public void setCameraCloseCoverVisibel(boolean isVisibel){
        // true shows the cover; false uses GONE rather than INVISIBLE, so the hidden cover also
        // gives up its space.
        cameraCloseCover.setVisibility(isVisibel ? VISIBLE : GONE);
    }


}
