/*
 * Builds the content of a popup with two tabs, beauty sliders and a dynamic sticker list, and
 * relays every change to a BeautyPopListener supplied by the caller. createView inflates the
 * layout once and caches it, and wires the slider and sticker listeners. On every call it then
 * decides whether the tab bar is shown and which tab starts selected. Switching tabs always goes
 * through onClick, which both createView (via performClick) and the user's taps reach, so the tab
 * highlight and the visible panel come from the same code. Configuration setters must run before
 * createView to take effect on that call.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.struct.AnimationsListDownloadInfo;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.widget.RoomBeautyChangeLayout;
import com.galmeto.meshow.room.widget.RoomDynamicEmotionLayout;

public class BeautyPop implements View.OnClickListener, PopupContent {

    public static final String TAG = BeautyPop.class.getSimpleName();

    /**
     * Inflated lazily by the first createView and reused afterwards, so the child view fields
     * below stay null until then.
     */
    private View contentView;
    private Context context;

    private View navLayout;
    private TextView beautyNavText;
    private TextView pasterNavText;
    private RoomBeautyChangeLayout beautyLayout;
    private RoomDynamicEmotionLayout emotionLayout;

    private BeautyPopListener listener;


    /**
     * Read on every createView; together with navEnabled and the SDK check, any one of them
     * failing hides the tab bar.
     */
    private boolean navVisible = true;
    private boolean darkBackground = false;
    /**
     * Chooses the tab that createView selects when the tab bar is shown; it is ignored while the
     * bar is hidden.
     */
    private boolean beautyTabSelected = true;

    /**
     * Copied into the sticker layout only while the view is first inflated, so changing it after
     * the first createView has no effect.
     */
    private boolean saveSelectedIndex = false;

    private boolean navEnabled = true;

    public BeautyPop(Context context, BeautyPopListener listener, boolean beautyTabSelected, boolean darkBackground) {
        this.context = context;
        this.listener = listener;
        this.beautyTabSelected = beautyTabSelected;
        this.darkBackground = darkBackground;
    }

    public void setNavEnabled(boolean enabled) {
        navEnabled = enabled;
    }

    public void setNavVisible(boolean visible) {
        this.navVisible = visible;
    }

    public void setSaveSelectedIndex(boolean saveSelectedIndex) {
        this.saveSelectedIndex = saveSelectedIndex;
    }

    @Override
    public View createView() {
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_mic_room_beauty_pop_layout, null);
            // darker background when requested
            if (darkBackground) {
                contentView.setBackgroundColor(context.getResources().getColor(R.color.kk_black_93));
            }

            // set callbacks
            beautyLayout = (RoomBeautyChangeLayout) contentView.findViewById(R.id.mic_room_beauty_layout);
            beautyLayout.setListener(beautyChangeListener);
            emotionLayout = (RoomDynamicEmotionLayout) contentView.findViewById(R.id.mic_room_emotion_layout);
            emotionLayout.setIsNeedSaveSelectedIndex(saveSelectedIndex);
            emotionLayout.setListener(emotionListener);

            navLayout = contentView.findViewById(R.id.nav_layout);
            beautyNavText = (TextView) contentView.findViewById(R.id.beauty_nav_text);
            pasterNavText = (TextView) contentView.findViewById(R.id.beauty_paster_nav_text);
            beautyNavText.setOnClickListener(this);
            pasterNavText.setOnClickListener(this);
        }

        // The tab bar and sticker panel are offered only above KitKat (API 19), and only while
        // navVisible and navEnabled are both true. The early return skips the beautyTabSelected
        // choice, so an API 19 device with beautyTabSelected false still opens on the beauty
        // sliders.
        if (!navVisible
                || !(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                || !navEnabled) {
            // hide the nav and the sticker tab, show only the beauty settings
            navLayout.setVisibility(View.GONE);
            emotionLayout.setVisibility(View.GONE);
            // performClick routes through onClick, which shows the beauty panel and styles the
            // beauty label as selected.
            beautyNavText.performClick();
            return contentView;
        } else {
            // Restores both views, because an earlier createView on the cached view may have
            // hidden them.
            navLayout.setVisibility(View.VISIBLE);
            emotionLayout.setVisibility(View.VISIBLE);
        }

        if (beautyTabSelected) {
            beautyNavText.performClick();
        } else {
            pasterNavText.performClick();
        }

        return contentView;
    }

    @Override
    public void onClick(View v) {
        // The selected tab gets the button drawable and the style color, and the other tab gets
        // the dark background and white text; exactly one panel is visible afterwards.
        if (v.getId() == R.id.beauty_nav_text) {
            beautyNavText.setBackgroundResource(R.drawable.kk_meshow_push_room_beauty_btn);
            pasterNavText.setBackgroundResource(R.color.kk_black_85);
            beautyNavText.setTextColor(context.getResources().getColor(R.color.kk_style_color));
            pasterNavText.setTextColor(context.getResources().getColor(R.color.kk_background_white));
            beautyLayout.setVisibility(View.VISIBLE);
            emotionLayout.setVisibility(View.GONE);
        }
        if (v.getId() == R.id.beauty_paster_nav_text) {
            beautyNavText.setBackgroundResource(R.color.kk_black_85);
            pasterNavText.setBackgroundResource(R.drawable.kk_meshow_push_room_beauty_btn);
            beautyNavText.setTextColor(context.getResources().getColor(R.color.kk_background_white));
            pasterNavText.setTextColor(context.getResources().getColor(R.color.kk_style_color));
            beautyLayout.setVisibility(View.GONE);
            emotionLayout.setVisibility(View.VISIBLE);
            // Sticker data is loaded lazily the first time the sticker tab opens, and it is not
            // loaded again while getEmotionData returns non-null.
            if (emotionLayout.getEmotionData() == null) {
                emotionLayout.loadEmotionData();
            }
        }
    }

    @Override
    public void release() {

    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getDefaultWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getDefaultHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.transparent);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    /**
     * Each slider passes its progress value unchanged to one listener method: white to
     * onBeautyAdjusted, soften to onBeautyReset, face lift to onBeautyFiltered, big eye to
     * onBeautyMoistened and ruddy to onBeautyEdited. A null listener drops the change.
     */
    private RoomBeautyChangeLayout.BeautyChangeListener beautyChangeListener = new RoomBeautyChangeLayout.BeautyChangeListener() {
        @Override
        public void onWhiteChanged(int progress) {
            if (listener != null) {
                listener.onBeautyAdjusted(progress);
            }
        }

        @Override
        public void onSoftenChanged(int progress) {

            if (listener != null) {
                listener.onBeautyReset(progress);
            }
        }

        @Override
        public void onFaceLiftChanged(int progress) {

            if (listener != null) {
                listener.onBeautyFiltered(progress);
            }
        }

        @Override
        public void onBigEyeChanged(int progress) {

            if (listener != null) {
                listener.onBeautyMoistened(progress);
            }
        }

        @Override
        public void onRuddyChanged(int progress) {

            if (listener != null) {
                listener.onBeautyEdited(progress);
            }
        }
    };

    /**
     * Passes the chosen sticker's download info straight through to the popup listener, or drops
     * it when no listener is set.
     */
    private RoomDynamicEmotionLayout.EmotionSelectListener emotionListener = new RoomDynamicEmotionLayout.EmotionSelectListener() {
        @Override
        public void onEmotionSelected(AnimationsListDownloadInfo info) {
            if (listener != null) {
                listener.onEmotionSelected(info);
            }
        }
    };

    /**
     * Implemented by the caller to receive the slider values and sticker selections; each method
     * is fed by one slider callback or by the sticker callback.
     */
    public interface BeautyPopListener {

        void onBeautyAdjusted(int progress);

        void onBeautyReset(int progress);

        void onBeautyFiltered(int progress);

        void onBeautyMoistened(int progress);

        void onBeautyEdited(int progress);

        void onEmotionSelected(AnimationsListDownloadInfo info);
    }
}
