/*
 * Shows one IM conversation, identified by the identify extra of the launching intent or by a
 * userId query parameter on its data URI. onCreate reads that id, requests the peer's info with
 * SubscribeRequest and builds an ImPopup presenter that supplies the content view; onNewIntent
 * repeats the last two steps for a different id. Launch options live in static fields set by start
 * or startWithCallbacks, so all instances share them and the latest launch overwrites them. The
 * right-hand button opens an ImDetailSettingPopup whose actions go back to the presenter or open
 * other screens.
 */
package com.galmeto.meshow.im;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.bangim.app.common.ChatUtils;
import com.galmeto.bangim.app.common.view.BaseCallback;
import com.galmeto.bangim.app.common.view.BaseIMSettingPanel;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.poplayout.PopupController;
import com.galmeto.meshow.room.sns.httpparser.LoginResultHolder;
import com.galmeto.meshow.room.sns.request.SubscribeRequest;

/**
 * IM Detail Activity
 */
public class MeshowIMDetailActivity extends BaseActivity implements BaseCallback {

    private final String tag = MeshowIMDetailActivity.class.getSimpleName();

    private String identify;

    private PhotoAlbum peerInfo;

    /**
     * These statics are shared by every instance and overwritten by each launch; initPresenter
     * reads sSource, and the settings popup reads sMenuListener.
     */
    private static BaseImDetailView.DetailMode sSource = BaseImDetailView.DetailMode.DEFAULT;

    private static BaseCallback sListener;

    private static BaseIMSettingPanel.SettingListener sMenuListener;

    private ImPopup presenter;

    /**
     * The id travels in the intent but the mode goes through sSource, written after startActivity;
     * startInNewTask adds FLAG_ACTIVITY_NEW_TASK, which a context that is not an activity needs in
     * order to start one.
     */
    public static void start(Context c, String identify, BaseImDetailView.DetailMode source, boolean startInNewTask) {
        Intent intent = new Intent(c, MeshowIMDetailActivity.class);
        intent.putExtra("identify", identify);
        if (startInNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        c.startActivity(intent);
        sSource = source;
    }

    /**
     * All three statics are set before the start; onDestroy later calls the listener's onCancel
     * and drops both listeners.
     */
    public static void startWithCallbacks(Context c, String identify, BaseCallback listener,
                                          BaseIMSettingPanel.SettingListener menuListener, BaseImDetailView.DetailMode source) {
        sListener = listener;
        sMenuListener = menuListener;
        sSource = source;
        Intent intent = new Intent(c, MeshowIMDetailActivity.class);
        intent.putExtra("identify", identify);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Order matters: loadPeerInfo and initPresenter both read identify, which readIdentify
        // sets, and it stays null if there is neither an extra nor a positive userId.
        readIdentify();
        loadPeerInfo();
        initPresenter();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String newIdentify = intent.getStringExtra("identify");
        DebugLog.verbose(tag, "onNewIntent : " + newIdentify);
        // Only a different, non-null id rebuilds the screen: peer info is cleared so the settings
        // popup cannot show the previous peer, the old presenter is destroyed and a new one
        // replaces the content view; the same id changes nothing.
        if (newIdentify != null && !newIdentify.equals(identify)) {
            identify = newIdentify;
            peerInfo = null;
            presenter.destroy();
            loadPeerInfo();
            initPresenter();
        }
    }

    /**
     * Empty ids and the IM id 4 are skipped, and the right button is also hidden for id 4 in
     * initPresenter. A reply is kept only if identify still equals the id it was requested for, so
     * one arriving after onNewIntent switched conversations is dropped.
     */
    private void loadPeerInfo() {
        if (TextUtils.isEmpty(identify)) {
            return;
        }
        if (ChatUtils.parseImId(identify) == 4L) {
            return;
        }
        long userId = ChatUtils.parseImId(identify);
        final String requested = identify;
        TaskRegistry.getInstance().submit(new SubscribeRequest(this, Long.valueOf(userId), true, new ResultCallback<LoginResultHolder>() {
            @Override
            public void onResult(LoginResultHolder loginResultHolder) throws Exception {
                if (loginResultHolder.isSuccess() && requested.equals(identify)) {
                    peerInfo = loginResultHolder.userInfo;
                }
            }
        }));
    }

    /**
     * Builds a presenter for the current identify and registers this activity, whose onCancel
     * finishes it, as the content listener.
     */
    private void initPresenter() {
        presenter = new ImPopup(identify, this);
        presenter.setContentListener(this);
        presenter.setViewMode(sSource);
        if (ChatUtils.parseImId(identify) == 4L) {
            presenter.hideRightButton();
        }
        presenter.setRightButtonListener(new ImDetailView.RightButtonListener() {
            @Override
            public void onRightButtonClick() {
                // Each click builds a new controller and settings panel, passing the peer info
                // loaded so far, which can still be null before SubscribeRequest answers; the
                // panel is marked top whenever the mode is not DEFAULT.
                final PopupController controller = new PopupController(presenter.createView());
                controller.setStatInfo(null, "191", MeshowIMDetailActivity.this);

                ImDetailSettingPopup settingPopup = new ImDetailSettingPopup(MeshowIMDetailActivity.this, identify, peerInfo);
                settingPopup.setListener(sMenuListener);
                settingPopup.setTop(sSource != BaseImDetailView.DetailMode.DEFAULT);
                presenter.hideKeyboard();
                settingPopup.setActionListener(new BaseIMSettingPanel.ActionListener() {

                    @Override
                    public void onShieldChanged(boolean shield) {
                        presenter.setFocusable(shield);
                    }

                    @Override
                    public void onClearHistory() {
                        controller.dismiss();
                    }

                    @Override
                    public void onBack() {
                        presenter.pauseView();
                    }

                    @Override
                    public void onNameCardClick(Context context, PhotoAlbum userInfo) {
                        // In NAMECARD mode the activity only finishes; in any other mode the
                        // tapped user's card is opened.
                        if (sSource == BaseImDetailView.DetailMode.NAMECARD) {
                            finish();
                        } else {
                            CommonUtil.startUserCardFromInfo(context, userInfo, false, false);
                        }

                    }

                    @Override
                    public void onReport(PhotoAlbum info) {
                        try {
                            // The report screen is looked up by class name at run time; if the
                            // class is absent the exception is logged and nothing opens. The
                            // extras carry report tag 4 and the peer's id and name.
                            Intent report = new Intent(MeshowIMDetailActivity.this, Class.forName("com.galmeto.meshow.userreport.UserReport"));
                            report.putExtra("com.galmeto.meshow.room.UserReport.reportTag", 4);
                            report.putExtra("com.galmeto.meshow.room.UserReport.toUserId", info.getUserId());
                            report.putExtra("com.galmeto.meshow.room.UserReport.toUserName", info.getUserName());
                            MeshowIMDetailActivity.this.startActivity(report);
                        } catch (ClassNotFoundException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                });
                controller.setContent(settingPopup);
                controller.showWithGravity(Gravity.BOTTOM);
            }
        });
        // The content view is replaced with the presenter's view on each call, which is how
        // onNewIntent swaps the screen.
        setContentView(presenter.createView());
    }

    @Override
    protected void onResume() {
        // The page name is set on every resume, before super.onResume() runs.
        BaseActivityCallback.pageName = "190";
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.releaseView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter goes first; then the stored listener gets onCancel and both static
        // listeners are cleared, so a later launch without callbacks does not reach them.
        presenter.destroy();
        if (sListener != null) {
            sListener.onCancel();
            sListener = null;
        }
        if (sMenuListener != null) {
            sMenuListener = null;
        }
    }

    @Override
    public void onCancel() {
        finish();
    }

    private void readIdentify() {
        // The identify extra takes priority over the data URI. Otherwise the userId query
        // parameter is parsed; a missing or non-numeric value throws, is logged and becomes 0, and
        // only a positive id becomes an IM id, so for ?userId=abc identify stays unset.
        if (getIntent().hasExtra("identify")) {
            identify = getIntent().getStringExtra("identify");
        } else {
            Uri data = getIntent().getData();
            long userId = 0;
            if (data != null) {
                try {
                    userId = Long.parseLong(data.getQueryParameter("userId"));
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    userId = 0;
                }
            }
            if (userId > 0) {
                identify = ChatUtils.toImId(userId);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            // Results are passed to the presenter only once it exists.
            presenter.handleActivityResult(requestCode, resultCode, data);
        }
    }

}
