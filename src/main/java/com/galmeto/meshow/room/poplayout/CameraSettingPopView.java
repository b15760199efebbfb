/*
 * Supplies a camera-setting popup's view, size, animation and background, with a status row and a
 * switch row whose clicks go to a CameraSettingListener. createView inflates the layout once and
 * reuses it. updateState then restyles both rows and enables or disables the switch row. release
 * only reports the close through onClose.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.Global;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.meshow.room.R;

public class CameraSettingPopView implements PopupContent {

    private Context context;
    private LayoutInflater inflater;
    private View rootView;


    private CameraSettingPopView.CameraSettingListener listener;

    private View statusLayout;

    private View switchLayout;

    private ImageView statusIcon;
    private ImageView switchIcon;
    private TextView statusLabel;
    private TextView switchLabel;

    /**
     * Chooses which margins getWidth and getHeight subtract.
     */
    private boolean landscape;

    public CameraSettingPopView(Context context, boolean landscape, CameraSettingListener listener) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.landscape = landscape;
        this.listener = listener;
    }

    @Override
    public View createView() {

        // The layout is inflated once; later calls reuse it and keep the click listeners and
        // whatever state updateState last set.
        if (null == rootView) {

            rootView = inflater.inflate(R.layout.kk_1v1_camera_setting_pop, null);

            statusLayout = rootView.findViewById(R.id.one2one_camera_setting_status_layout);
            statusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onStatusClick();
                    }
                }
            });

            switchLayout = rootView.findViewById(R.id.one2one_camera_setting_switch_layout);
            switchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSwitchClick();
                    }
                }
            });

            statusIcon = (ImageView) rootView.findViewById(R.id.one2one_camera_setting_status_icon);
            switchIcon = (ImageView) rootView.findViewById(R.id.one2one_camera_setting_switch_icon);
            statusLabel = (TextView) rootView.findViewById(R.id.one2one_camera_setting_status_label);
            switchLabel = (TextView) rootView.findViewById(R.id.one2one_camera_setting_switch_label);
        }

        // With video push disabled, the disabled look is forced on every createView; otherwise the
        // current look is left as it is.
        if (!PushSettings.getInstance().isVideoEnabled()) {
            updateState(false);
        }

        return rootView;
    }

    /**
     * true selects the _off status drawable and string, the enable switch drawable and a white
     * label, and enables the switch row; false selects the _on status resources, the disable
     * switch drawable and a grey label, and disables the row.
     */
    public void updateState(boolean cameraEnable) {

        if (statusIcon != null) {
            statusIcon.setImageResource(cameraEnable? R.drawable.one2one_camera_setting_staus_off : R.drawable.one2one_camera_setting_staus_on);
        }

        if (statusLabel != null) {
            statusLabel.setText(cameraEnable? R.string.one2one_camera_setting_status_off_str : R.string.one2one_camera_setting_status_on_str);
        }

        if (switchIcon != null) {
            switchIcon.setImageResource(cameraEnable? R.drawable.one2one_camera_setting_switch_enable : R.drawable.one2one_camera_setting_switch_disable);
        }

        if (switchLabel != null && context != null) {
            switchLabel.setTextColor(cameraEnable? context.getResources().getColor(R.color.kk_text_white) : context.getResources().getColor(R.color.kk_666666));
        }

        // Unlike the views above this is not null-checked, so createView must have run before any
        // call here.
        switchLayout.setEnabled(cameraEnable);
    }

    @Override
    public void release() {
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public int getWidth() {
        // This is the screen width left after the 150 dp default width and a margin of 129 dp in
        // landscape or 12 dp in portrait.
        return landscape ? Global.screenWidth - getDefaultWidth() - CommonUtil.dp2px(129f)
                : Global.screenWidth - getDefaultWidth() - CommonUtil.dp2px(12f);
    }

    @Override
    public int getHeight() {
        // Height follows the same scheme and also takes off the status bar, with a margin of 64 dp
        // in landscape or 118 dp in portrait.
        return landscape ? Global.screenHeight - getDefaultHeight() - CommonUtil.dp2px(64f) - Global.statusBarHeight
                : Global.screenHeight - getDefaultHeight() - CommonUtil.dp2px(118f) - Global.statusBarHeight;
    }

    @Override
    public int getDefaultWidth() {
        return CommonUtil.dp2px(150f);
    }

    @Override
    public int getDefaultHeight() {
        return CommonUtil.dp2px(108f);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        // Transparent, so only the inflated layout's own drawing shows.
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    /**
     * Receives the two row clicks and the close notice sent from release.
     */
    public interface CameraSettingListener {
        void onStatusClick();
        void onSwitchClick();
        void onClose();
    }
}
