/*
 * Shows a captured image with two buttons, recapture and build order. The caller reports a
 * three-state capture status through setCaptureState or showCaptureFailed. The build button reads
 * that status: it shows a toast while capturing or after a failure, and calls the listener only on
 * success. onCaptureDone and hideLoading are empty hooks that subclasses may override.
 */
package com.galmeto.meshow.push.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.poplayout.BasePopupWindow;

public class BuildOrderPopup extends BasePopupWindow {
    private final static String logTag = BuildOrderPopup.class.getSimpleName();
    private ImageView captureImageView;
    private Button recaptureButton;
    private Button buildOrderButton;
    private BuildOrderListener listener;
    private Context context;
    private View contentView;
    public interface BuildOrderListener {
        void onRecapture();
        void onBuildOrder();
    }
    /**
     * Starts as CAPTURING, so build clicks only show a toast until the caller reports success.
     */
    private CaptureState captureState = CaptureState.CAPTURING;
    // 截屏状态
    public static enum CaptureState {
        /** 正在截屏 **/
        CAPTURING,
        /** 截屏成功 **/
        CAPTURE_SUCCESS,
        /** 截屏失败 **/
        CAPTURE_FAILED
    }

    public BuildOrderPopup(Context context, BuildOrderListener listener) {
        // The layout is inflated for the super constructor; context and listener are stored
        // afterwards, and initViews must run after getContentView() returns the inflated view.
        super(LayoutInflater.from(context).inflate(R.layout.kk_meshow_push_auction_build_order_pop, null));
        setAnimationStyle(getPopupAnimationStyle());
        setFocusable(false);
        this.context = context;
        this.listener = listener;
        contentView = getContentView();
        initViews();
    }

    private void initViews() {
        captureImageView = (ImageView)contentView.findViewById(R.id.build_order_campture);
        recaptureButton = (Button)contentView.findViewById(R.id.build_order_recampture_btn);
        recaptureButton.setOnClickListener(clickListener);
        buildOrderButton = (Button)contentView.findViewById(R.id.build_order_btn);
        buildOrderButton.setOnClickListener(clickListener);
    }

    @Override
    public void showAtBottom(View anchor) {
        // Skips the call when already showing, so repeated calls do not re-show the window.
        if (!isShowing()) {
            super.showAtBottom(anchor);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.build_order_recampture_btn) {
                    // 重新截屏
                if (listener != null) {
                    listener.onRecapture();
                }
            } else if (v.getId() == R.id.build_order_btn) {
                // Build clicks pass through CommonUtil.allowClick; recapture clicks do not.
                if (CommonUtil.allowClick()) {
                    performCaptureAction();
                }
            }
        }
    };

    private void performCaptureAction() {
        switch (captureState) {
        case CAPTURING:
            // 正在截屏中, 提示用户稍等
            CommonUtil.showToastByRes(R.string.kk_meshow_push_auctiong_capturing_tip);
            break;
        case CAPTURE_SUCCESS:
            // With no listener, a successful state does nothing, and onCaptureDone is not called
            // either.
            if (listener != null) {
                onCaptureDone();
                listener.onBuildOrder();
            }
            break;
        case CAPTURE_FAILED:
            // 显示截屏失败，请重新截屏
            CommonUtil.showToastByRes(R.string.kk_meshow_push_auctiong_capture_failed_tip);
            break;
        }
    }

    /**
     * Leaves the capture state unchanged, so after this failure the user can press build again
     * with the same capture.
     */
    public void showBuildOrderFailed() {
        hideLoading();
        CommonUtil.showToastByRes(R.string.kk_meshow_push_auctiong_build_order_failed_tip);
    }

    public void showCaptureFailed() {
        setCaptureState(CaptureState.CAPTURE_FAILED);
        hideLoading();
        CommonUtil.showToastByRes(R.string.kk_meshow_push_auctiong_capture_failed_tip);
    }

    public void setCaptureState(CaptureState state) {
        if (state != captureState) {
            captureState = state;
        }
    }

    public void setCapturedImage(Bitmap bitmap) {
        // Null or recycled bitmaps are ignored, because drawing a recycled bitmap throws.
        if (null != bitmap && !bitmap.isRecycled() && null != captureImageView) {
            captureImageView.setImageBitmap(bitmap);
            captureImageView.invalidate();
        }
    }

    public void onCaptureDone() {}

    public void hideLoading() {}

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public int getPopupAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    /**
     * Clearing the listener makes later recapture and build clicks do nothing; the capture state
     * is kept.
     */
    public void release() {
        listener = null;
        hideLoading();
    }
}
