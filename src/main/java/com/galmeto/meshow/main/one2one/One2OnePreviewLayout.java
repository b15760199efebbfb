/*
 * Hosts the local camera preview in a small container. setPreviewSurface places a given
 * SurfaceView in it at a 9:16 size, and clearPreview empties it. The switch-camera button forwards
 * to a PreviewSwitchListener and records a statistics event. The cover image starts hidden and is
 * then shown or hidden by the caller.
 */
package com.galmeto.meshow.main.one2one;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;

public class One2OnePreviewLayout extends RelativeLayout {

    private ImageView switchCameraView;

    private RelativeLayout surfaceContainer;
    private ImageView coverView;

    public interface PreviewSwitchListener {
        void onSwitchCamera();
    }

    private PreviewSwitchListener listener;

    /**
     * Only the constructors used for XML inflation are provided.
     */
    public One2OnePreviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public One2OnePreviewLayout(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.kk_1v1_preivew_layout, this);

        surfaceContainer = (RelativeLayout) findViewById(R.id.one2one_preivew_surface_container);
        coverView = (ImageView) findViewById(R.id.one2one_preview_cover);
        switchCameraView = (ImageView) findViewById(R.id.one2one_preivew_swtich_camera);
        switchCameraView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSwitchCamera();
                }
                StatRemark.insertPage(context, "501", "50108");
            }
        });

        coverView.setVisibility(GONE);
    }

    public void setListener(PreviewSwitchListener listener) {
        this.listener = listener;
    }

    public void setPreviewSurface(SurfaceView previewSurface) {
        if (previewSurface != null && surfaceContainer != null) {
            // Removing any earlier surface first keeps at most one preview in the container.
            clearPreview();
            int previewWidth = CommonUtil.dpToPx(112f);
            // A width of 112dp with a 16:9 height gives about 199dp, which is taller than the
            // 168dp container. Example: if dpToPx returns 224 and 336, the height is 398 and each
            // margin is (336-398)/2 = -31. The surface is then centred and cropped equally at top
            // and bottom.
            int previewHeight = (previewWidth * 16) / 9;
            int containerHeight = CommonUtil.dpToPx(168f);
            LayoutParams params = new LayoutParams(previewWidth, previewHeight);
            if (previewHeight > containerHeight) {
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                params.bottomMargin = (containerHeight - previewHeight) / 2;
                params.topMargin = (containerHeight - previewHeight) / 2;
            }
            previewSurface.setLayoutParams(params);
            // false keeps the surface in normal order rather than as a media overlay above other
            // surface views.
            previewSurface.setZOrderMediaOverlay(false);
            surfaceContainer.addView(previewSurface);
            surfaceContainer.requestLayout();
            surfaceContainer.invalidate();
        }
    }

    public void clearPreview() {
        // Skips the layout work when the container is already empty.
        if (surfaceContainer != null && surfaceContainer.getChildCount() != 0) {
            surfaceContainer.removeAllViews();
            surfaceContainer.requestLayout();
            surfaceContainer.invalidate();
        }
    }

    public void setCameraSwitchBtnVisible(boolean visible) {
        switchCameraView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setCoverVisible(boolean visible) {
        coverView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
