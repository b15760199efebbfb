/*
 * Builds and drives the on-screen mic panel. It is a lazily inflated layout holding a SurfaceView
 * for the camera preview, a placeholder image, a tip line and two control bars: a vertical one for
 * the small waiting layout and a horizontal one for the full-width live layout. setLiveMode swaps
 * between the two, sizing surface, placeholder, preview rect and guide from the screen width.
 * updateVideoState then sets icons and visibility on whichever bar is shown. Clicks, surface
 * lifecycle and end-mic dialog results go out through one OnMicViewListener. show or setLiveMode
 * must run before updateVideoState or getSurfaceHolder have anything to act on. release detaches
 * every added view, so the next show inflates afresh.
 */
package com.galmeto.meshow.room.onmic;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.RoomCommonUtils;

/**
 * 连麦界面处理类
 *
 */
class OnMicView {

    private Context context;
    private RelativeLayout container;
    private OnMicViewListener listener;
    /**
     * Top margin of the panel. The large guide and the end-mic icon add guideOffset on top of it.
     */
    private int baseTopMargin;
    /**
     * Read only when setLiveMode(true) or setEndMicIconVisible(true) runs, so a change takes
     * effect at the next such call.
     */
    private int guideOffset;

    // 主视图
    private RelativeLayout layoutRoot;
    private ImageView noCameraBg;
    private RelativeLayout previewRect;
    private SurfaceView surfaceView;
    private TextView tipText;
    private int previewHeight;

    // 控制栏
    private View switchCameraV;
    private View flashBtnV;
    private ImageView cameraV;
    private ImageView endV;
    private View switchCameraH;
    private View flashBtnH;
    private ImageView cameraH;
    private View endH;

    private View controlBarV;
    private View controlBarH;

    // 布局引导Layout
    private RelativeLayout smallGuide;
    private RelativeLayout largeGuide;

    private ImageView endMicIcon;

    // Handler
    private Handler handler = new Handler();

    /**
     * Marks whether the first surfaceChanged has been handled. Only release sets it back to false;
     * surfaceDestroyed does not.
     */
    private boolean surfaceReady = false;

    public interface OnMicViewListener {
        void onCameraClick();
        void onSwitchCamera();
        void onFlashToggle();
        void onEndMicConfirm();
        void onSurfaceReady();
        void onSurfaceDestroyed();
        void onSurfaceRestored();
        void onEndMicIconClick();
        void onEndMicWithSort(int sortIndex);
    }

    /**
     * Only stores arguments. No view exists until show or setLiveMode runs.
     */
    public OnMicView(RelativeLayout container, Context context, int baseTopMargin) {
        this.container = container;
        this.context = context;
        this.baseTopMargin = baseTopMargin;
    }

    public void setListener(OnMicViewListener listener) {
        this.listener = listener;
    }

    public void setGuideOffset(int offset) {
        guideOffset = offset;
    }

    public void onAttach() {
    }

    /**
     * Does all view work only once, while layoutRoot is null. Later calls only remove the end-mic
     * icon.
     */
    public void show() {
        // Removes any end-mic icon left from an earlier call before the panel is built.
        setEndMicIconVisible(false);
        if (null == layoutRoot) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated against the container without attaching, so it gets RelativeLayout params.
            // Those are replaced by the params set below before the panel is added.
            layoutRoot = (RelativeLayout) inflater.inflate(R.layout.kk_room_onmic_new_layout, container, false);
            controlBarV = layoutRoot.findViewById(R.id.control_bar_v);
            controlBarH = layoutRoot.findViewById(R.id.control_bar_h);
            controlBarH.setVisibility(View.GONE);

            // For example, a 720 px wide screen gives 308 × 0.58333335 ≈ 179.67, truncated to 179.
            previewHeight = (int) (AppConfig.screenWidth * 308 / 720f * 0.58333335f);
            noCameraBg = (ImageView) layoutRoot.findViewById(R.id.no_camera_bg);
            previewRect = (RelativeLayout) layoutRoot.findViewById(R.id.onmic_preview_rect);
            surfaceView = (SurfaceView) layoutRoot.findViewById(R.id.onmic_surface);

            // Keeps the screen on while this surface is shown.
            surfaceView.getHolder().setKeepScreenOn(true);
            surfaceView.getHolder().addCallback(createSurfaceCallback());
            surfaceView.setZOrderOnTop(false);
            // A media-overlay surface is layered above other SurfaceViews in the window but still
            // below the window's normal views.
            surfaceView.setZOrderMediaOverlay(true);

            tipText = (TextView) layoutRoot.findViewById(R.id.onmic_tip);
            switchCameraV = controlBarV.findViewById(R.id.v_switch_camera_btn);
            flashBtnV = controlBarV.findViewById(R.id.v_flash_closed_btn);
            // Only the vertical flash button starts invisible. After that, updateVideoState
            // controls both.
            flashBtnV.setVisibility(View.INVISIBLE);
            cameraV = (ImageView) controlBarV.findViewById(R.id.v_camera);
            endV = (ImageView) controlBarV.findViewById(R.id.v_end);
            smallGuide = (RelativeLayout) layoutRoot.findViewById(R.id.on_mic_small_guide);

            switchCameraV.setOnClickListener(clickListener);
            flashBtnV.setOnClickListener(clickListener);
            cameraV.setOnClickListener(clickListener);
            endV.setOnClickListener(clickListener);

            switchCameraH = controlBarH.findViewById(R.id.h_switch_camera_btn);
            flashBtnH = controlBarH.findViewById(R.id.h_flash_closed_btn);
            cameraH = (ImageView) controlBarH.findViewById(R.id.h_camera);
            endH = controlBarH.findViewById(R.id.h_end_mic_btn);

            switchCameraH.setOnClickListener(clickListener);
            flashBtnH.setOnClickListener(clickListener);
            cameraH.setOnClickListener(clickListener);
            endH.setOnClickListener(clickListener);

            // 只有一个摄像头时隐藏切换按钮
            if (RoomCommonUtils.getCameraCount(layoutRoot.getContext()) <= 1) {
                switchCameraV.setVisibility(View.GONE);
                switchCameraH.setVisibility(View.GONE);
            }

            RelativeLayout.LayoutParams lp= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Pins the panel to the right edge at baseTopMargin.
            lp.topMargin = baseTopMargin;
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            layoutRoot.setLayoutParams(lp);

            largeGuide = (RelativeLayout) inflater.inflate(R.layout.kk_onmic_large_guide_layout, container, false);

            // layoutRoot is already non-null here, so setLiveMode does not re-enter show. The
            // waiting layout is applied before anything is attached.
            setLiveMode(false);
            // largeGuide goes last and draws above existing children. layoutRoot goes in at index
            // 0 and draws beneath them all.
            container.addView(largeGuide);
            container.addView(layoutRoot, 0);
        }
    }

    public void setLiveMode(boolean isLiveMode) {
        // A first call here builds the panel through show, which applies the waiting layout, and
        // then applies the mode that was asked for.
        if (layoutRoot == null) {
            show();
        }

        if (isLiveMode) {
            tipText.setText(R.string.onlive_liveing_tip);
            tipText.setBackgroundColor(ResUtil.getColor2(R.color.kk_onlive_tip_bg_1));

            controlBarH.setVisibility(View.VISIBLE);
            controlBarV.setVisibility(View.GONE);

            largeGuide.setVisibility(View.VISIBLE);
            smallGuide.setVisibility(View.GONE);

            // 设置预览布局参数
            int previewWidth = AppConfig.screenWidth;
            // With a 720 px screen, the surface is 720×960, the control bar and preview rect are
            // 540 high, and the large guide fills the remaining 960 − 540 = 420.
            int previewHeight = (int) (previewWidth * 4 / 3f);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            surfaceView.setLayoutParams(lp);

            // 设置控制按钮布局参数
            RelativeLayout.LayoutParams controlLp = (RelativeLayout.LayoutParams) controlBarH.getLayoutParams();
            controlLp.height = (int) (previewWidth * 3 / 4f);
            controlBarH.setLayoutParams(controlLp);

            RelativeLayout.LayoutParams previewLp = (RelativeLayout.LayoutParams) previewRect.getLayoutParams();
            previewLp.width = previewWidth;
            previewLp.height = controlLp.height;
            previewRect.setLayoutParams(previewLp);

            RelativeLayout.LayoutParams guideLp = (RelativeLayout.LayoutParams) largeGuide.getLayoutParams();
            guideLp.width = previewWidth;
            guideLp.height = previewHeight - previewLp.height;
            guideLp.topMargin = baseTopMargin + guideOffset;
            largeGuide.setLayoutParams(guideLp);

            // Hides the large guide 3000 ms later. Every live-mode call posts another runnable,
            // and release cancels all pending ones.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    largeGuide.setVisibility(View.GONE);
                }
            }, 3000);

        } else {
            tipText.setText(R.string.onlive_wait_tip);
            tipText.setBackgroundColor(ResUtil.getColor2(R.color.kk_onlive_tip_bg_0));

            controlBarH.setVisibility(View.GONE);
            controlBarV.setVisibility(View.VISIBLE);

            largeGuide.setVisibility(View.GONE);
            smallGuide.setVisibility(View.VISIBLE);

            // 设置预览布局参数
            int previewWidth = (int) (AppConfig.screenWidth * 308 / 720f);
            int previewHeight = (int) (previewWidth * 4 / 3f);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
            lp.addRule(RelativeLayout.LEFT_OF, controlBarV.getId());
            surfaceView.setLayoutParams(lp);

            // 设置控制按钮布局参数
            RelativeLayout.LayoutParams controlLp = (RelativeLayout.LayoutParams) controlBarV.getLayoutParams();
            controlLp.height = previewHeight;
            controlBarV.setLayoutParams(controlLp);

            RelativeLayout.LayoutParams previewLp = (RelativeLayout.LayoutParams) previewRect.getLayoutParams();
            previewLp.width = previewWidth;
            previewLp.height = (int) (previewWidth * 3 / 4f);
            previewRect.setLayoutParams(previewLp);

            RelativeLayout.LayoutParams guideLp = (RelativeLayout.LayoutParams) smallGuide.getLayoutParams();
            guideLp.width = previewWidth;
            guideLp.height = previewHeight - previewLp.height;
            smallGuide.setLayoutParams(guideLp);
        }
        // Keeps the placeholder the same size and place as the surface just set.
        updateBackground(isLiveMode);
    }

    /**
     * Uses the same sizing and anchoring as setLiveMode, with the big drawable for live mode and
     * the small one otherwise.
     */
    private void updateBackground(boolean isLiveMode) {
        if (isLiveMode) {
            int previewWidth = AppConfig.screenWidth;
            int previewHeight = (int) (previewWidth * 4 / 3f);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            noCameraBg.setLayoutParams(lp);
            noCameraBg.setImageResource(R.drawable.kk_room_onlive_big_bg);
        } else {
            int previewWidth = (int) (AppConfig.screenWidth * 308 / 720f);
            int previewHeight = (int) (previewWidth * 4 / 3f);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
            lp.addRule(RelativeLayout.LEFT_OF, controlBarV.getId());
            noCameraBg.setLayoutParams(lp);
            noCameraBg.setImageResource(R.drawable.kk_room_onlive_small_bg);
        }

    }

    /**
     * surfaceCreated only logs. Readiness is taken from the first surfaceChanged, and each destroy
     * is passed straight to the listener.
     */
    private SurfaceHolder.Callback createSurfaceCallback() {
        return new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                DebugLog.info("TAG", "surfaceDestroyed holder = " + holder);
                if (listener != null) {
                    listener.onSurfaceDestroyed();
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                DebugLog.info("TAG", "surfaceCreated holder = " + holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (holder != null) {
                    DebugLog.info("TAG", "surfaceChanged holder = " + holder);
                    // The first change is reported from a new thread. The flag is set before the
                    // thread starts, so a later surfaceChanged counts as a restore.
                    if (!surfaceReady) {
                        surfaceReady = true;
                        // onSurfaceReady therefore runs on a new background thread, not the main
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onSurfaceReady();
                                }
                            }
                        }).start();

                    } else {
                        // A restore is reported only while the placeholder is GONE, which
                        // updateVideoState sets when the preview is on.
                        if (listener != null && noCameraBg.getVisibility() == View.GONE) {
                            listener.onSurfaceRestored();
                        }
                    }
                }
            }
        };
    }

    /**
     * Returns null only before the first show. release does not clear surfaceView.
     */
    public SurfaceHolder getSurfaceHolder() {
        return surfaceView != null ? surfaceView.getHolder() : null;
    }

    public void onSortChanged(int pos) {

    }

    /**
     * Acts only on a bar that isShown, meaning visible and attached with all ancestors visible.
     * Only one bar is visible at a time after setLiveMode, so normally one block runs.
     */
    public void updateVideoState(boolean bShowPreview, boolean bFlashModeSupport, boolean torchOn) {
        if (controlBarV != null && controlBarV.isShown()) {
            if (bShowPreview) {
                switchCameraV.setVisibility(View.VISIBLE);
                cameraV.setImageResource(R.drawable.kk_room_onlive_small_video_open);

                // With flash support, the button follows torchOn. Without it, torchOn true still
                // shows the button, while torchOn false leaves its current visibility unchanged.
                if (bFlashModeSupport) {
                    if (torchOn) {
                        flashBtnV.setVisibility(View.VISIBLE);
                    } else {
                        flashBtnV.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (torchOn) {
                        flashBtnV.setVisibility(View.VISIBLE);
                    }
                }

                noCameraBg.setVisibility(View.GONE);
            } else {
                // INVISIBLE keeps the buttons' space, so the bar layout does not shift when the
                // preview is off.
                switchCameraV.setVisibility(View.INVISIBLE);
                flashBtnV.setVisibility(View.INVISIBLE);
                cameraV.setImageResource(R.drawable.kk_room_onlive_small_video_close);

                // Resizes the placeholder for the small layout before showing it over the surface.
                updateBackground(false);
                noCameraBg.setVisibility(View.VISIBLE);
            }
        }

        if (controlBarH != null && controlBarH.isShown()) {
            if (bShowPreview) {
                switchCameraH.setVisibility(View.VISIBLE);
                cameraH.setImageResource(R.drawable.kk_room_onlive_big_video_open);

                if (bFlashModeSupport) {
                    if (torchOn) {
                        flashBtnH.setVisibility(View.VISIBLE);
                    } else {
                        flashBtnH.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (torchOn) {
                        flashBtnH.setVisibility(View.VISIBLE);
                    }
                }

                noCameraBg.setVisibility(View.GONE);
            } else {
                switchCameraH.setVisibility(View.INVISIBLE);
                flashBtnH.setVisibility(View.INVISIBLE);
                cameraH.setImageResource(R.drawable.kk_room_onlive_big_video_close);

                // Same as the vertical case, but sized for the full-width live layout.
                updateBackground(true);
                noCameraBg.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each true call creates and adds a new ImageView. A false call removes the last one created.
     */
    public void setEndMicIconVisible(boolean visible) {
        if (visible) {
            endMicIcon = new ImageView(context);
            endMicIcon.setImageResource(R.drawable.kk_end_mic_icon_selector);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.rightMargin = CommonUtil.dpToPxCtx(context, 11);
            // Places the icon 51 dp above the guide line at baseTopMargin + guideOffset, 11 dp
            // from the right edge.
            lp.topMargin = baseTopMargin + guideOffset - CommonUtil.dpToPxCtx(context, 51);

            endMicIcon.setLayoutParams(lp);
            container.addView(endMicIcon, 0);

            endMicIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEndMicIconClick();
                    }
                }
            });
        } else {
            if (endMicIcon != null) {
                container.removeView(endMicIcon);
                endMicIcon = null;
            }
        }
    }

    /**
     * isActive picks both the message and the positive-button text. The dialog's message is fixed
     * at build time.
     */
    public void showEndMicDialog(boolean isActive) {
        CustomDialog.AlertDialogBuilder ab = new CustomDialog.AlertDialogBuilder(context);
        int resId;
        if (isActive) {
            ab.setMessage(R.string.onlive_stop_connect_active_tips);
            resId = R.string.onlive_end_connect;
        } else {
            ab.setMessage(R.string.onlive_end_connect_tips);
            resId = R.string.kk_live_go_on;
        }

        // Confirming reports onEndMicConfirm first and then, when an index is pending,
        // onEndMicWithSort.
        ab.setPositiveButton(resId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    if (listener != null) {
                        listener.onEndMicConfirm();
                        // The sort-specific callback runs only for a positive index. The default
                        // -1 and 0 are skipped. The index is cleared after confirming.
                        if (pendingSortIndex > 0) {
                            listener.onEndMicWithSort(pendingSortIndex);
                        }
                        pendingSortIndex = -1;
                    }
                    dialog.dismiss();
                }
            }
        });

        // Cancel only dismisses, so pendingSortIndex stays set until a confirm or release.
        ab.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        // The dialog cannot be dismissed with back or an outside tap, so only one of the two
        // buttons closes it.
        ab.setCancelable(false);
        ab.create().show();

    }

    /**
     * Row index carried from showEndMicDialogForSort into the positive-button handler. -1 means
     * none.
     */
    private int pendingSortIndex = -1;
    /**
     * Stores the index before building the dialog, so the positive handler, which reads the field
     * when clicked, sees it.
     */
    public void showEndMicDialogForSort(boolean isActive, int sortIndex) {
        pendingSortIndex = sortIndex;
        showEndMicDialog(isActive);
    }
    public void showRemoveTip() {
        CustomDialog.AlertDialogBuilder ab = new CustomDialog.AlertDialogBuilder(context);
        // A single acknowledgement button with no callback.
        ab.setMessage(context.getString(R.string.onlive_remove_tips)).setPositiveButton(R.string.kk_know, null);
        ab.create().show();
    }

    public void release() {
        // Cancels the pending large-guide hide so it cannot run after the views are removed.
        handler.removeCallbacksAndMessages(null);

        if (layoutRoot != null) {
            container.removeView(layoutRoot);
            layoutRoot = null;
        }

        if (largeGuide != null) {
            container.removeView(largeGuide);
            largeGuide = null;
        }

        if (endMicIcon != null) {
            container.removeView(endMicIcon);
            endMicIcon = null;
        }

        // Resetting makes the first surfaceChanged after the next show report onSurfaceReady
        // again, not a restore.
        surfaceReady = false;
        pendingSortIndex = -1;
    }

    /**
     * Shared by all eight control buttons of both bars and dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // With no listener, every click is ignored, including the end buttons that would open
            // the dialog.
            if (listener == null) {
                return;
            }
            if (id == R.id.v_switch_camera_btn || id == R.id.h_switch_camera_btn) {
                listener.onSwitchCamera();
            } else if (id == R.id.v_flash_closed_btn || id == R.id.h_flash_closed_btn) {
                // Keeps both flash buttons in the same selected state. If neither is selected both
                // become selected; otherwise both are cleared.
                if (!flashBtnV.isSelected() && !flashBtnH.isSelected()) {
                    flashBtnV.setSelected(true);
                    flashBtnH.setSelected(true);
                } else {
                    flashBtnV.setSelected(false);
                    flashBtnH.setSelected(false);
                }
                listener.onFlashToggle();
            } else if (id == R.id.v_camera || id == R.id.h_camera) {
                listener.onCameraClick();
            } else if (id == R.id.h_end_mic_btn || id == R.id.v_end) {
                // Both end buttons always open the active-variant dialog. A pendingSortIndex left
                // from a cancelled sort dialog still applies on confirm.
                showEndMicDialog(true);
            }
        }
    };

}
