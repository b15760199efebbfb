package com.galmeto.meshow.main.more;

import android.os.Bundle;
import android.widget.CheckBox;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseActivity;

/**
 * Notification settings opened from the settings and from MessageNotification: pushes on or off,
 * their sound and vibration, and the quiet hours switch, stored in CommonSettings where the push
 * receiver reads them (AppSettings.isPushEnabled, isSoundEnabled, isVibrateEnabled,
 * isQuietHoursEnabled). The quiet hours and private-message choices stored before are kept.
 */
public class NotifySettingActivity extends BaseActivity {
    private CheckBox notifyBox;
    private CheckBox voiceBox;
    private CheckBox vibrateBox;
    private CheckBox timeBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_more_notify_setting);
        initTitleBar(R.string.more_setting_notify);
        CommonSettings settings = CommonSettings.getInstance();
        notifyBox = (CheckBox) findViewById(R.id.notify_switch);
        voiceBox = (CheckBox) findViewById(R.id.notify_voice);
        vibrateBox = (CheckBox) findViewById(R.id.notify_vibrate);
        timeBox = (CheckBox) findViewById(R.id.notify_time);
        notifyBox.setChecked(settings.isNotifyState());
        voiceBox.setChecked(settings.isVoiceState());
        vibrateBox.setChecked(settings.isVibrateState());
        timeBox.setChecked(settings.isNotifyTimeSwitch());
    }

    @Override
    protected void onPause() {
        super.onPause();
        CommonSettings s = CommonSettings.getInstance();
        s.saveNotifySettings(notifyBox.isChecked(), vibrateBox.isChecked(), voiceBox.isChecked(), s.getNotifyEndH(),
                s.getNotifyEndM(), s.getNotifyStartH(), s.getNotifyStartM(), s.isWhisperActor(), s.isWhisperFollow(),
                s.isWhisperAll());
        s.saveNotifyTimeSettings(timeBox.isChecked(), s.getNotifyEndH(), s.getNotifyEndM(), s.getNotifyStartH(),
                s.getNotifyStartM());
    }
}
