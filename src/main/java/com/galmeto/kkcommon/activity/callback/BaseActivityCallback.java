/*
 * The default per-activity lifecycle helper. It adds the activity to the application's stack on
 * create and removes it on destroy. It tears down the activity's CallbackContextWrapper on back,
 * finish and destroy. It records page stats through a static page name that is shared by all
 * instances. On each resume it may log the user in again after a long background stay, showing a
 * blocking dialog until the request answers.
 */
package com.galmeto.kkcommon.activity.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppInitializer;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.activity.ActivityCallback;
import com.galmeto.kkcommon.activity.CallbackContextWrapper;
import com.galmeto.kkcommon.activity.StatusBarColorProvider;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.net.manager.callback.SignedFieldsRequest;
import com.galmeto.kkcommon.net.manager.callback.UserIdRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.parser.RawJsonParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomProgressDialog;

import java.util.concurrent.atomic.AtomicBoolean;

public class BaseActivityCallback implements ActivityCallback{

    protected Activity activity;

    private CustomProgressDialog loadingDialog = null;

    /**
     * This field is static, so one value is shared by every activity. onPause clears it, so it
     * must be set again after each pause for resume and leave stats to be recorded.
     */
    public static String pageName;

    /**
     * reportPageLeave consumes this flag: one set value yields exactly one "98" record.
     */
    public AtomicBoolean justLoggedIn = new AtomicBoolean(false);

    public BaseActivityCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResume() {
        // The re-login check runs before the resume stat on every resume.
        checkAutoLogin();

        if (pageName != null)
            StatRemark.insertPage(activity, pageName, "99");
    }

    @Override
    public void onPause() {
        pageName = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (KKCommonApplication.getInstance() != null) {
            KKCommonApplication.getInstance().pushActivity(activity);
        }

        try {
            // An activity that does not implement StatusBarColorProvider throws a
            // ClassCastException here, which the catch swallows.
            int statusColor = ((StatusBarColorProvider) activity).getStatusBarColor();
            if (statusColor != 0) {
                setStatusBarColor(activity, statusColor);
            }
        } catch (Exception e) {
            // the activity does not provide a status bar color
        }
    }

    private void setStatusBarColor(Activity activity, int statusColor) {
    }

    @Override
    public void onDestroy() {
        // Only a dialog that is still showing is dismissed and dropped.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        // Back press and finish may already have destroyed the wrapper; calling destroy again
        // notifies no listener twice.
        if (activity.getBaseContext() instanceof CallbackContextWrapper) {
            ((CallbackContextWrapper) activity.getBaseContext()).destroy();
        }

        // Glide's memory cache is cleared on every activity destroy, not only the last one.
        Glide.get(activity).clearMemory();

        KKCommonApplication.getInstance().popActivity(activity);
    }

    @Override
    public void onBackPressed() {
        // The leave stat is recorded before the wrapper is torn down.
        reportPageLeave();
        if (activity.getBaseContext() instanceof CallbackContextWrapper) {
            ((CallbackContextWrapper) activity.getBaseContext()).destroy();
        }
    }

    public void reportPageLeave() {
        if (pageName != null) {
            // The first leave after a login records "98" and resets the flag; later leaves record
            // "97".
            if (justLoggedIn.compareAndSet(true, false)) {
                StatRemark.insertPage(activity, pageName, "98");
            } else {
                StatRemark.insertPage(activity, pageName, "97");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onFinish() {
        // Finishing tears down the wrapper the same way as back press and destroy.
        if (activity.getBaseContext() instanceof CallbackContextWrapper) {
            ((CallbackContextWrapper) activity.getBaseContext()).destroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    // logs in again when the app comes back after at least 30 minutes in the background
    private void checkAutoLogin() {
        // A positive saved time is a background timestamp; zero means there is nothing to check.
        if (AppInitializer.getSavedTime() > 0) {

            long time = System.currentTimeMillis() - AppInitializer.getSavedTime();
            // The threshold is 30*60*1000 = 1,800,000 ms. For example, a return after 10 minutes
            // (600,000 ms) only resets the timestamp.
            if (time < 30 * 60 * 1000) {
                AppInitializer.setSavedTime(0);
                return;
            }
            // When login is required, the only action is a UserIdRequest, sent when initialization
            // is not ready; no dialog is shown.
            if (CommonSettings.getInstance().isLoginRequired()) {
                if (!AppInitializer.isReady())
                    TaskRegistry.getInstance().submit(new UserIdRequest(CommonSettings.getInstance().getProfileC(), null));
                AppInitializer.setSavedTime(0);
                return;
            }
            // Every exit path resets the saved time to 0, so the next resume does not check again.
            if (!AppInitializer.isReady()) {
                AppInitializer.setSavedTime(0);
                return;
            }
            String upValue = null;
            String uuid = null;
            String password = null;
            int loginType = 0;

            // The stored login type is the default; a configured open platform (any value other
            // than -1) overrides it and supplies the uid.
            loginType = CommonSettings.getInstance().getLoginType();
            if (CommonSettings.getInstance().getOpenPlatform() != -1) {
                loginType = CommonSettings.getInstance().getOpenPlatform();
                uuid = CommonSettings.getInstance().getUid();

                // Type 20 additionally needs a stored password, and a missing one aborts the login
                // below.
                if (20 == loginType)
                    password = CommonSettings.getInstance().getOpenPlatformPassword();

                DebugLog.info("BaseActivityCallback", "0721======>openPlatformLogin");
                if (TextUtils.isEmpty(uuid)) {
                    AppInitializer.setSavedTime(0);
                    return;
                }

                if (20 == loginType && TextUtils.isEmpty(password)) {
                    AppInitializer.setSavedTime(0);
                    return;
                }

            } else {
                // Without an open platform, login uses the stored up value, and an empty value
                // aborts.
                upValue = CommonSettings.getInstance().getUpValue();
                DebugLog.info("BaseActivityCallback", "0721======>up login");

                if (TextUtils.isEmpty(upValue)) {
                    AppInitializer.setSavedTime(0);
                    return;
                }

            }


            // The dialog is reused across resumes. It cannot be cancelled, so it stays up until
            // the result callback dismisses it.
            if (null == loadingDialog) {
                loadingDialog = new CustomProgressDialog(activity);
            }
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(activity.getString(R.string.kk_logining));
            loadingDialog.show();


            // For a non-open-platform login, upValue is set and uuid and password stay null; for
            // an open-platform login, the reverse holds.
            TaskRegistry.getInstance().submit(new SignedFieldsRequest(loginType, upValue, uuid, password, new ResultCallback<RawJsonParser>() {
                @Override
                public void onResult(final RawJsonParser parser) {
                    DebugLog.info("BaseActivityCallback", "0721======>LoginReq onResponse");
                    // A null parser still dismisses the dialog and resets the timer; it only skips
                    // the event.
                    if (parser != null) {
						// The raw JSON is wrapped as the message of a ParseResult so that
						// listeners of the delivered event can read it.
						BaseRequest baseReq = new BaseRequest() {

							@Override
							public BaseParser createResult() {
								return createParseResult();
							}

							@Override
							public int getId() {
								// This evaluates to -65515, which is the id listeners receive for
								// this event.
								return -65530 + 15;
							}

							@Override
							public ParseResult createParseResult() {
								ParseResult result = new ParseResult();
								result.setMessage(parser.getRawJson());
								return result;
							}

						};
                        TaskManager.getInstance().deliverEvent("MeshowHttpManager", baseReq);
                    }
                    // Dismissal is posted to the UI thread because this result callback may run on
                    // another thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                    // The timer is reset whatever the outcome, so a failed login is not retried on
                    // the next resume.
                    AppInitializer.setSavedTime(0);
                }
            }));

        }
    }
}
