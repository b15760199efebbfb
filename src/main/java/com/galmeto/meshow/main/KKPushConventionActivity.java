/*
 * Shows a convention page in a WebView and makes the user tick an agreement checkbox, with Next's
 * enabled state following the tick. The checkbox starts disabled and is enabled only when the page
 * reports full progress without an earlier load error. Each tick or untick is stored through
 * CommonSettings.setPendingFlag. Next acts on the push_video_type extra and then closes: 0 opens a
 * poster dialog, 1 starts skill certification, and any other value just closes. Closing or
 * pressing back clears the pending flag before finishing.
 */
package com.galmeto.meshow.main;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.util.RoomCommonUtils;

public class KKPushConventionActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = KKPushConventionActivity.class.getSimpleName();
    private Button nextButton;
    private CheckBox conventionCheck;
    private WebView conventionWebView;
    private boolean loadFailed;

    /**
     * Stays -1 when the extra or the whole bundle is absent; onClick only acts on 0 and 1.
     */
    private int pushVideoType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this call has to come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kk_push_convention_activity);
        super.onCreate(savedInstanceState);
        readExtras(getIntent().getExtras());
        initViews();
    }

    private void initViews() {
        findViewById(R.id.close_btn).setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
        initWebView();
        conventionCheck = (CheckBox) findViewById(R.id.convention_check);
        conventionCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored flag mirrors the checkbox, so unticking clears it again as well as
                // disabling Next.
                CommonSettings.getInstance().setPendingFlag(isChecked);
                nextButton.setEnabled(isChecked);
            }
        });
        // Locked until ConventionChromeClient sees progress 100 with no load error, so the user
        // cannot agree before the text has loaded.
        conventionCheck.setEnabled(false);
    }

    private void initWebView() {
        conventionWebView = (WebView) findViewById(R.id.convention_content);
        conventionWebView.getSettings().setJavaScriptEnabled(true);
        conventionWebView.getSettings().setUseWideViewPort(true);
        conventionWebView.getSettings().setLoadWithOverviewMode(true);
        conventionWebView.getSettings().setBuiltInZoomControls(false);
        conventionWebView.getSettings().setSupportZoom(true);
        conventionWebView.setWebViewClient(new ConventionWebClient());
        conventionWebView.setWebChromeClient(new ConventionChromeClient());
        // Both clients are attached before loadUrl so that the first progress and error callbacks
        // of this load reach them.
        conventionWebView.loadUrl("https://www.liveshow.example/activity_/help/convention");
    }

    private class ConventionWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            DebugLog.info(TAG, "onPageStarted...");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DebugLog.info(TAG, "shouldOverrideUrlLoading... url = " + url);
            // Returning false lets the WebView load every navigated link itself instead of handing
            // it to another app.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            DebugLog.info(TAG, "onReceivedError... errorCode = " + errorCode);
            // loadFailed is never reset, so once set, later progress callbacks stop revealing the
            // page and never enable the checkbox.
            loadFailed = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            DebugLog.info(TAG, "onReceivedSslError...");
            // On an SSL error the page is hidden and the load cancelled, which leaves the checkbox
            // locked.
            loadFailed = true;
            view.setVisibility(View.GONE);
            handler.cancel();
        }
    }

    private class ConventionChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            DebugLog.info(TAG, "onProgressChanged... newProgress = " + newProgress);
            // After a failure only the base callback runs, leaving the visibility and the checkbox
            // untouched.
            if (loadFailed) {
                super.onProgressChanged(view, newProgress);
                return;
            }
            // Below 74 the view is INVISIBLE, which keeps its layout space; from 74 up it is
            // shown. For example, progress 60 hides the page and 80 shows it.
            if(newProgress >= 74) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }

            // Only exactly 100 enables the checkbox.
            if(newProgress == 100){
                conventionCheck.setEnabled(true);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    private void readExtras(Bundle extras) {
        if(extras != null) {
            pushVideoType = extras.getInt("push_video_type", -1);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close_btn) {
            // Clears the pending flag so that leaving without continuing does not keep an earlier
            // tick.
            CommonSettings.getInstance().setPendingFlag(false);
            finish();
        } else if (id == R.id.next_btn) {
            // Any other value finishes without opening anything.
            if(pushVideoType == 0) {
                RoomCommonUtils.showPosterDialog(this);
            } else if(pushVideoType == 1) {
                CommonUtil.startSkillCertification(this);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: the flag is cleared and the screen finishes.
        CommonSettings.getInstance().setPendingFlag(false);
        finish();
    }
}
