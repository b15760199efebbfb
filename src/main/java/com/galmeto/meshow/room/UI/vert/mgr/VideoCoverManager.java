/*
 * Sizes the video cover views. The constructor uses a height of three quarters of the screen width
 * plus a top margin, and setCoverSize gives both cover views the same layout params and reports
 * them to the listener.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public class VideoCoverManager extends BaseRoomPresenter {
    public LayoutParamsListener layoutListener;
    public View coverCleanable;
    public View coverLayer;

    public VideoCoverManager(View root, int coverTop, LayoutParamsListener listener) {
        layoutListener = listener;
        coverCleanable = root.findViewById(R.id.video_cover_layer_cleanable);
        coverLayer = root.findViewById(R.id.video_cover_layer);

        // A coverTop of 0 falls back to 83 dp; on a 1080 px wide screen the height is 810 px.
        if (coverTop == 0)
            setCoverSize(0, (int)(AppConfig.screenWidth * 3f / 4f), CommonUtil.dpToPx(83f));
        else
            setCoverSize(0, (int)(AppConfig.screenWidth * 3f / 4f), coverTop);
    }


    @Override
    public void onNewRoom(GiftBundle GiftBundle) {

    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        // With the listener gone, later setCoverSize calls still resize the views but report
        // nothing.
        layoutListener = null;
    }

    public void setCoverSize(int left, int height, int coverTop) {
        // A zero top margin or a missing cleanable view leaves the views unchanged and the
        // listener uncalled.
        if (0 == coverTop || null == coverCleanable)
            return;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverCleanable.getLayoutParams();
        params.height = height;
        params.topMargin = coverTop;
        coverCleanable.setLayoutParams(params);
        // The same params object goes to both views, so they share height and top margin.
        if (coverLayer != null)
            coverLayer.setLayoutParams(params);
        coverCleanable.setVisibility(View.VISIBLE);
        if (layoutListener != null)
            layoutListener.onLayoutParamsChanged(params);
    }

    public interface LayoutParamsListener {
        void onLayoutParamsChanged(RelativeLayout.LayoutParams params);
    }
}
