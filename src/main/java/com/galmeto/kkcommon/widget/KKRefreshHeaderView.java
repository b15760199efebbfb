/*
 * Header view for a pull-to-refresh list that changes its title text as refresh callbacks arrive.
 * onStart records the header height, and onMove compares the pull position against it to choose
 * between the pull and release prompts. onRefresh shows the refreshing prompt. Release, complete
 * and reset leave the text unchanged.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.RefreshTrigger;
import com.galmeto.kkcommon.R;

public class KKRefreshHeaderView extends RelativeLayout implements RefreshTrigger{

    private TextView titleView;

    private int pullDistance;

    public KKRefreshHeaderView(Context context) {
        this(context, null);
    }

    public KKRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout and starts both frame animations right away. The second image is set to
     * GONE but its animation is still started. Each cast throws ClassCastException if the layout
     * gives that ImageView a drawable that is not an AnimationDrawable.
     */
    public KKRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.kk_room_refresh_bar, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        ImageView fragment = (ImageView) findViewById(R.id.loading_image);
        AnimationDrawable animationDrawable = (AnimationDrawable) fragment.getDrawable();
        animationDrawable.start();
        ImageView loadWifi = (ImageView) findViewById(R.id.right_content);
        loadWifi.setVisibility(GONE);
        AnimationDrawable drawableWifi = (AnimationDrawable) loadWifi.getDrawable();
        drawableWifi.start();
    }


    @Override
    public void onStart(boolean isRefreshing, int headerHeight, int finalHeight) {
        // This becomes the threshold onMove compares against. It stays 0 until the first onStart.
        pullDistance = headerHeight;
    }

    @Override
    public void onMove(boolean isRefreshing, boolean isPulling, int currentPos) {
        if (!isRefreshing) {
            // For example, with headerHeight 120, a currentPos of 100 shows the pull prompt and
            // 130 shows the release prompt. While isRefreshing is true the text is left as it is.
            if(currentPos <= pullDistance){
                titleView.setText(R.string.pull_to_refresh);
            }else{
                titleView.setText(R.string.release_to_refresh);
            }
        }
    }

    @Override
    public void onRefresh() {
        titleView.setText(R.string.kk_refreshing);
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onReset() {

    }
}
