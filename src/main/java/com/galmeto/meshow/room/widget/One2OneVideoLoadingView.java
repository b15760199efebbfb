/*
 * Shows in one ImageView either an image that Glide fetches from a URL or a fixed cover drawable.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galmeto.meshow.room.R;

public class One2OneVideoLoadingView extends ImageView {


    private Context context;

    public One2OneVideoLoadingView(Context context) {
        this(context, null, 0);
    }

    public One2OneVideoLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public One2OneVideoLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setDrawingCacheEnabled(true);
    }

    public void setLoadingUrl(String url) {
        // A null or empty URL is ignored and the current image stays; otherwise Glide loads into
        // this view with DiskCacheStrategy.ALL, keeping disk copies for reuse.
        if(!TextUtils.isEmpty(url)){
            Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(this);
        }
    }

    public void showCloseCover(){
        // Sets the cover drawable directly on the view, without going through Glide.
        setImageResource(R.drawable.kk_one2one_camera_close_cover_bg);

    }
}
