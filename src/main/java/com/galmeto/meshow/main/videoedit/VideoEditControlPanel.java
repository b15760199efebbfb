/*
 * Binds the record-screen controls inside rootView and forwards photo, delete and play/pause taps
 * to PanelListener, while a tap on the beauty entry opens a BeautyPop in popupHost. setState turns
 * a button state into the play/pause icon, photo and delete visibility, and whether the
 * photo-and-beauty area is slid out of view. The slide uses two reusable ValueAnimators on
 * translationY. isPanelShown, plus cancelling the opposite animator, keeps only one slide running
 * at a time.
 */
package com.galmeto.meshow.main.videoedit;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.popup.RoomPopper;
import android.animation.AnimatorListenerAdapter;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.meshow.room.poplayout.BeautyPop;

/**
 * 视频编辑页面控制面板
 * 管理录制/拍照相关的UI元素
 */
public class VideoEditControlPanel implements View.OnClickListener {

    private static final String logTag = VideoEditControlPanel.class.getSimpleName();

    // UI元素
    private View rootView;
    /**
     * Container moved by hidePanel and showPanel through translationY.
     */
    private View photoesAndBeautyLayout;
    private View photoesLayout;      // 照片入口
    private View deleteLayout;       // 删除按钮
    private ImageView playPauseButton;  // 播放/暂停按钮
    private TextView recordTimeView; // 录制时长
    private View beautyLayout;       // 美颜

    // 美颜面板
    private BeautyPop beautyPanel;
    private RoomPopper popupHost;

    // 动画
    private ValueAnimator hideAnimator;
    private ValueAnimator showAnimator;

    // 状态
    private int currentState = 0;    // 当前按钮状态
    /**
     * Flipped before the animation starts, so repeated hide or show requests during a slide return
     * early.
     */
    private boolean isPanelShown = true;  // 面板是否显示

    // 美颜状态
    private boolean beautyEnabled = true;

    // 回调监听器
    private PanelListener listener;

    private Context context;

    /**
     * Also serves as the BeautyPop listener, so one object handles both the taps here and the
     * beauty panel's changes.
     */
    public interface PanelListener extends BeautyPop.BeautyPopListener {
        void onPhotoesClick();        // 照片点击
        void onDeleteClick();         // 删除点击
        void onPlayPauseClick();      // 播放/暂停点击
    }

    /**
     * initViews runs first; beautyEnabled is then read from PushSettings.isFrontCamera, replacing
     * its default of true.
     */
    public VideoEditControlPanel(Context context, View rootView,
                                 RoomPopper popupHost,
                                 PanelListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.popupHost = popupHost;
        this.listener = listener;

        initViews();

        // 初始化美颜状态（根据前后摄像头）
        beautyEnabled = PushSettings.getInstance().isFrontCamera();
    }

    /**
     * Every click-bound id must exist in rootView, because setOnClickListener is called on each
     * findViewById result. photoesAndBeautyLayout and recordTimeView are looked up without a click
     * handler.
     */
    private void initViews() {
        photoesAndBeautyLayout = rootView.findViewById(R.id.photoes_and_beauty_layout);

        photoesLayout = rootView.findViewById(R.id.photoes_layout);
        photoesLayout.setOnClickListener(this);

        deleteLayout = rootView.findViewById(R.id.delete_layout);
        deleteLayout.setOnClickListener(this);

        playPauseButton = (ImageView) rootView.findViewById(R.id.play_pause_btn);
        playPauseButton.setOnClickListener(this);

        beautyLayout = rootView.findViewById(R.id.beauty_layout);
        beautyLayout.setOnClickListener(this);

        // SDK版本不高于19（Android 4.4 KitKat）时隐藏美颜图标
        if(Build.VERSION.SDK_INT <= 0x00000013) {
            beautyLayout.setVisibility(View.INVISIBLE);
        }
        recordTimeView = (TextView) rootView.findViewById(R.id.record_time);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.photoes_layout) {
            if (listener != null) {
                listener.onPhotoesClick();
            }
        } else if (id == R.id.delete_layout) {
            if (listener != null) {
                listener.onDeleteClick();
            }
        } else if (id == R.id.play_pause_btn) {
            if (listener != null) {
                listener.onPlayPauseClick();
            }
        } else if (id == R.id.beauty_layout) {
            // The beauty entry is handled inside the panel rather than forwarded to the listener.
            showBeautyPanel();
        }

    }

    /**
     * 设置删除按钮可用状态（可从外部调用）
     */
    public void setDeleteEnabled(boolean enabled) {
        if (deleteLayout != null) {
            deleteLayout.setEnabled(enabled);
        }
    }

    /**
     * Needs popupHost, context and listener, and dismisses whatever the host is showing first. The
     * BeautyPop is built once, and its nav visibility is refreshed from beautyEnabled on every
     * open, so setBeautyEnabled takes effect on the next open.
     */
    private void showBeautyPanel() {
        if (popupHost == null || context == null || listener == null) {
            return;
        }
        if (popupHost.isShowing()) {
            popupHost.dismiss();
        }
        if (beautyPanel == null) {
            beautyPanel = new BeautyPop(context, listener, false, false);
        }
        beautyPanel.setNavVisible(beautyEnabled);
        popupHost.setContent(beautyPanel);
        popupHost.showAlignedTop(Gravity.BOTTOM);
    }

    // ==================== 公开方法 ====================

    /**
     * 重置面板状态
     */
    public void reset() {
        // setState(0) alone would leave the button disabled after state 3, so it is re-enabled
        // here; the time text is also cleared and hidden.
        setState(0);
        recordTimeView.setText("");
        recordTimeView.setVisibility(View.GONE);
        playPauseButton.setEnabled(true);
    }

    /**
     * 切换按钮状态：0 初始，1 录制中，2 暂停，3 完成
     * @param state 新状态
     */
    public void setState(int state) {
        ImLogger.info(logTag,"refreshState ***  state = "+state +" ** mCurrentState  = "+ currentState);
        // Out-of-range values and the current state are ignored, so repeating a state replays no
        // animation.
        if (state < 0 || state > 3 || currentState == state) {
            return;
        }

        currentState = state;
        switch (currentState) {
            case 0:
                // 初始状态：显示播放按钮和照片入口，隐藏删除和时长
                playPauseButton.setImageResource(R.drawable.kk_meshow_short_video_play_btn);
                photoesLayout.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.INVISIBLE);
                recordTimeView.setVisibility(View.GONE);
                showPanel();
                break;

            // The time view is left as it is; updateRecordTime makes it visible when called.
            case 1:
                // 录制中：显示暂停按钮，隐藏照片入口和删除
                playPauseButton.setImageResource(R.drawable.kk_meshow_short_video_pause_btn);
                photoesLayout.setVisibility(View.INVISIBLE);
                deleteLayout.setVisibility(View.INVISIBLE);

                // 收起照片和美颜区域
                hidePanel();
                break;

            case 2:
                // 暂停：显示播放按钮和删除，隐藏照片入口
                playPauseButton.setImageResource(R.drawable.kk_meshow_short_video_play_btn);
                photoesLayout.setVisibility(View.INVISIBLE);
                deleteLayout.setVisibility(View.VISIBLE);
                recordTimeView.setVisibility(View.GONE);
                showPanel();
                break;

            case 3:
                // 完成：禁用播放按钮，隐藏照片入口和删除
                playPauseButton.setImageResource(R.drawable.kk_meshow_short_video_play_btn);
                // Only reset re-enables the button.
                playPauseButton.setEnabled(false);
                photoesLayout.setVisibility(View.INVISIBLE);
                deleteLayout.setVisibility(View.INVISIBLE);
                recordTimeView.setVisibility(View.GONE);
                showPanel();
                break;

            default:
                showPanel();
                break;
        }
    }

    /**
     * 更新录制时长
     */
    public void updateRecordTime(long durationMs) {
        // Shows the time view on its first update, so state 1 never has to; 12,345 ms reads as
        // 12".
        if(recordTimeView.getVisibility() != View.VISIBLE){
            recordTimeView.setVisibility(View.VISIBLE);
        }
        recordTimeView.setText(formatDuration(durationMs));
    }

    /**
     * 设置美颜状态
     */
    public void setBeautyEnabled(boolean enabled) {
        // Read only by showBeautyPanel, so a panel that is already open keeps its old nav state.
        this.beautyEnabled = enabled;
    }


    // ==================== 私有方法 ====================

    private String formatDuration(long durationMs) {
        // Gives whole seconds, truncated, followed by a double-quote mark: 59,999 ms gives 59",
        // and negative values give 0".
        if (durationMs < 0) {
            return "0\"";
        }
        int sec = (int) (durationMs / 1000);
        return sec + "\"";
    }

    private void hidePanel() {

        ImLogger.info(logTag,"hide ***  mIsCurrentShow = "+ isPanelShown+ " ** mHideAnim  = "+ hideAnimator);
        // 如果已经隐藏或正在隐藏，则返回
        if (!isPanelShown || (hideAnimator != null && hideAnimator.isRunning())) {
            return;
        }

        // Cancelling a running show fires its onAnimationCancel, which sets translationY to the
        // height that animator captured.
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        isPanelShown = false;
        // Read on every call, but used only when the animator is first built; a height of 0 before
        // layout gives a slide of 0.
        final int height = photoesAndBeautyLayout.getHeight();

        ImLogger.info(logTag,"hide ** height = " + height);

        if (hideAnimator == null) {
            hideAnimator = ValueAnimator.ofFloat(0, height);
            hideAnimator.setDuration(600);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    photoesAndBeautyLayout.setTranslationY(value);
                }
            });

            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) { }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // A cancelled hide snaps back to 0, the shown position, before showPanel
                    // starts its own animation.
                    photoesAndBeautyLayout.setTranslationY(0);
                }
            });
        }

        hideAnimator.start();
    }

    /**
     * Mirror of hidePanel: animates translationY over 600 ms from the height captured on first use
     * back to 0.
     */
    private void showPanel(){
        ImLogger.info(logTag,"show ***  mIsCurrentShow = "+ isPanelShown + " ** mShowAnim  = "+ showAnimator);
        if (isPanelShown || (showAnimator != null && showAnimator.isRunning())) {
            return;
        }

        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }

        isPanelShown = true;
        final int height = photoesAndBeautyLayout.getHeight();

        ImLogger.info(logTag,"show ** onAnimationUpdate height = " + height);

        if (showAnimator == null) {
            showAnimator = ValueAnimator.ofFloat(height, 0);
            showAnimator.setDuration(600);
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();
                    photoesAndBeautyLayout.setTranslationY(value);
                }
            });

            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) { }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // A cancelled show snaps to its starting height, the hidden position.
                    photoesAndBeautyLayout.setTranslationY(height);
                }
            });
        }

        showAnimator.start();
    }
}
