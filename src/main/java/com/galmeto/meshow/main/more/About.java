/*
 * Shows the about page: the app version placed a little below mid-screen, an optional
 * service-phone line and a hidden channel-id line. Touches that reach the activity itself feed two
 * tap detectors. A quick double tap shows or hides the channel id. A burst of taps flips the
 * global debug flag and then re-initialises the IM, statistics and HTTP layers so they pick up the
 * new setting.
 */
package com.galmeto.meshow.main.more;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.app.common.ImLoginManager;
import com.galmeto.bangim.app.common.ServerEndpoint;
import com.galmeto.bangim.app.config.ImServerInfo;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.cfg.DebugConfig;
import com.galmeto.kkcommon.net.ServerUrl;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.MeshowApp;
import com.galmeto.meshow.main.homeFrag.HomeConfig;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.statistics.StatService;

public class About extends BaseActivity{
    private TextView versionText;
    private TextView workerText;
    /**
     * Time of the first tap of a possible double tap; it is reset to 0 after a double tap, so a
     * third quick tap starts a new pair.
     */
    private long lastTapTime;
    /**
     * Time of the first tap of the current debug burst; later taps in the burst do not update it,
     * so the whole burst must fit within one second of that first tap.
     */
    private long lastDebugTapTime;
    private TextView channelIdText;
    private final String websiteUrl = "http://www.live-portal.example/";
    private boolean channelIdVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_more_about);
        workerText = (TextView) findViewById(R.id.worker_txt);
        versionText = (TextView) findViewById(R.id.version_txt);
        channelIdText = (TextView) findViewById(R.id.tv_channel_id);
        channelIdText.setVisibility(View.GONE);
        versionText.setText(getString(R.string.about_str, CommonUtil.getVersionName(this)));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) versionText.getLayoutParams();
        // Puts the version text half the screen height plus 20dp from the top, e.g. 960px plus
        // 20dp on a screen 1920px high.
        lp.topMargin = KKCommonApplication.screenHeight / 2 + CommonUtil.dpToPxCtx(this, 20f);
        versionText.setLayoutParams(lp);
        if (RoomCommonUtils.isShowWorkerInfo()) {
            workerText.setVisibility(View.VISIBLE);
            // 54 times the screen density is 54dp in pixels; this top padding is added to the
            // version text only when the worker line is shown.
            versionText.setPadding(0, (int) (54 * KKCommonApplication.density), 0, 0);
            workerText.setText(getString(R.string.more_setting_about_worker, KKCommonApplication.servicePhone));
        } else {
            workerText.setVisibility(View.GONE);
        }
        String channelId = getResources().getString(R.string.more_setting_channel_id);
        String id = AppSettings.getInstance().getChannelId();
        channelIdText.setText(channelId + ": " + id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatRemark.insertPage(this, "165", "99");
    }

    public void onBack(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        StatRemark.insertPage(this, "165", "97");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Both detectors see every ACTION_DOWN, so a double tap also counts toward the
                // debug burst.
                toggleChannelIdOnDoubleTap();
                countDebugTap();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The first tap of a burst sets the count to 0 and each later tap within the window adds 1, so
     * the toggle fires on the sixth tap. E.g. taps at 0, 150, 300, 450, 600 and 750 ms fire it,
     * while a tap 1200 ms after the first starts over. Once the count passes 5, further taps in
     * the window do nothing.
     */
    private void countDebugTap() {
        final long strangeDebugTapTime = System.currentTimeMillis();
        if (strangeDebugTapTime - lastDebugTapTime > 1000) {//超过时间，重新计数
            lastDebugTapTime = strangeDebugTapTime;
            debugTapCount = 0;
        } else debugTapCount++;
        if (debugTapCount == 5) {
            DebugConfig.isDebug = !DebugConfig.isDebug;
            // The IM session is logged out before the SDK is reconfigured and re-initialised with
            // the host and the port parsed from the endpoint value; a non-numeric value makes
            // parseInt throw here.
            ImLoginManager.getInstance().logout();
            ImSdk.configure(ImServerInfo.host, Integer.parseInt(ServerEndpoint.IM_SERVER.getValue()));
            ImSdk.init(MeshowApp.getApp()); // 修改配置
            // The new flag is pushed to the shared settings, then the statistics upload URLs are
            // re-read and set.
            CommonSetting.getInstance().setDebug(DebugConfig.isDebug);
            StatService.getInstance().setServerUrls(ServerUrl.KK_STATISTICS_IS_UPLOAD_URL.getUrl(), ServerUrl.KK_STATISTICS_UPLOAD_DATA_URL.getUrl());
            CommonUtil.showShortToast(this, "DEBUG =" + DebugConfig.isDebug);
            // Home config is reloaded only if an instance exists, and the HTTP manager is released
            // last.
            if (HomeConfig.getInstance() != null) {
                HomeConfig.getInstance().loadConfig();
            }
            HttpManager.getInstance().release();
        }
    }

    /**
     * Package-private counter used only by the burst detector; it starts at 0.
     */
    int debugTapCount;

    private void toggleChannelIdOnDoubleTap() {
        final long clickTime = System.currentTimeMillis();
        // A tap more than 200ms after the last recorded one only records its time; a tap within
        // 200ms toggles the channel id line.
        if (clickTime - lastTapTime > 200) lastTapTime = clickTime;
        else {
            lastTapTime = 0;
            if (channelIdVisible) {//如果显示着,隐藏
                channelIdVisible = false;
                channelIdText.setVisibility(View.GONE);
            } else {//如果隐藏着,显示
                channelIdVisible = true;
                channelIdText.setVisibility(View.VISIBLE);
            }
        }
    }
}
