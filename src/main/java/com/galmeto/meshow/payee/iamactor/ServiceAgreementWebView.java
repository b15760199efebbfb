/*
 * Shows the withdrawal service agreement page and, once the user confirms, records the signature
 * with the server and moves on to withdrawal or ID verification. It receives the withdraw, verify
 * and bank-card objects from IamActorActivity under their simple class names. The confirm button
 * stays hidden and disabled until the page reaches 100% progress with no load or SSL error
 * reported. Confirming submits GetSignCompanyReq, and only when signResult is true does goNextStep
 * open the next screen and finish this one.
 */
package com.galmeto.meshow.payee.iamactor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.http.GetSignCompanyReq;
import com.galmeto.meshow.payee.cash.WithdrawCashActivity;
import com.galmeto.meshow.payee.verifyIdCard.VerifyIdCardResultActivity;
import com.galmeto.meshow.struct.ActorWithdrawInfo;
import com.galmeto.meshow.struct.SignServiceCompany;
import com.galmeto.meshow.struct.UserBindBankCardInfo;
import com.galmeto.meshow.struct.UserVerifyInfo;

public class ServiceAgreementWebView extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ServiceAgreementWebView.class.getSimpleName();

    private TextView companyNameText;
    private WebView agreementWebView;
    private Button confirmButton;

    /**
     * Read from the intent in onCreate; each is null if the caller did not put it.
     */
    private ActorWithdrawInfo withdrawInfo;
    private UserVerifyInfo verifyInfo;
    private UserBindBankCardInfo bankCardInfo;
    private AnimProgressBar progressBar;
    /**
     * Set by either error callback and never cleared, so a failed load keeps the page hidden and
     * the button disabled for the rest of this activity's life.
     */
    private boolean loadFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_service_agreement_webview);
        withdrawInfo = (ActorWithdrawInfo) getIntent().getSerializableExtra(ActorWithdrawInfo.class.getSimpleName());
        verifyInfo = (UserVerifyInfo) getIntent().getSerializableExtra(UserVerifyInfo.class.getSimpleName());
        bankCardInfo = (UserBindBankCardInfo) getIntent().getSerializableExtra(UserBindBankCardInfo.class.getSimpleName());
        initViews();
    }

    private void initViews() {
        findViewById(R.id.close_btn).setOnClickListener(this);

        progressBar = (AnimProgressBar) findViewById(R.id.kk_service_agreement_loading_progress);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.showLoading();

        companyNameText = (TextView) findViewById(R.id.kk_service_company_name_text);
        agreementWebView = (WebView) findViewById(R.id.kk_sg_webview);
        confirmButton = (Button) findViewById(R.id.kk_sg_btn);
        // Stays hidden and disabled until ProgressChromeClient sees an error-free load reach 100.
        confirmButton.setVisibility(View.GONE);
        confirmButton.setEnabled(false);

        // Without withdrawal info the page is never loaded and the confirm listener is never set,
        // so the loading view stays up until the user closes the screen.
        if (withdrawInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(withdrawInfo.serviceCompanyName)) {
            companyNameText.setText(getString(R.string.kk_service_agreement_webview_tip, withdrawInfo.serviceCompanyName));
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            //5.0 上混合加载开启
            agreementWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //设置自适应屏幕，两者合用
        agreementWebView.getSettings().setUseWideViewPort(true);
        agreementWebView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        agreementWebView.getSettings().setBuiltInZoomControls(false);
        // 设置可以支持缩放
        agreementWebView.getSettings().setSupportZoom(true);
        agreementWebView.setWebViewClient(new AgreementWebViewClient());
        agreementWebView.setWebChromeClient(new ProgressChromeClient());
        // Loading starts only after both clients are attached, so their progress and error
        // callbacks apply from the first request.
        agreementWebView.loadUrl(ServerUrlEnv.SERVICE_AGREEMENT.getUrl());
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.kk_sg_btn) {
            // Uses the service company id from the withdraw info; a failed request or a false
            // signResult leaves the user on this page with no message.
            TaskRegistry.getInstance().submit(new GetSignCompanyReq(this, withdrawInfo.serviceCompanyId, new ResultCallback<GenericParser<SignServiceCompany>>() {
                @Override
                public void onResult(GenericParser<SignServiceCompany> result) throws Exception {
                    if (result.isSuccess() && result.getData().signResult) {
                        goNextStep();
                    }
                }
            }));
        } else if (v.getId() == R.id.close_btn) {
            finish();
        }
    }

    /**
     * Status 2 goes straight to cash withdrawal with the same extras IamActorActivity sends; any
     * other status opens ID verification. Both paths finish this activity, so going back does not
     * return to the agreement.
     */
    private void goNextStep() {
        if (verifyInfo == null || withdrawInfo == null) {
            return;
        }
        switch (verifyInfo.idPicStatus) {
            case 2:
                // 已经实名制认证
                Intent intent = new Intent(this, WithdrawCashActivity.class);
                intent.putExtra("cardinfo", bankCardInfo);
                intent.putExtra("totalcash", withdrawInfo.kBeans);
                intent.putExtra(UserVerifyInfo.class.getSimpleName(), verifyInfo);
                startActivity(intent);
                finish();
                break;
            default:
                Intent verifyIntent = new Intent(this, VerifyIdCardResultActivity.class);
                verifyIntent.putExtra("status", verifyInfo.idPicStatus);
                startActivity(verifyIntent);
                finish();
                break;
        }
    }

    /**
     * Example of an error-free load: progress 50 keeps the page invisible, 80 makes it visible
     * with the button still hidden, and 100 removes the loader and enables the button.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            DebugLog.info(TAG, "onProgressChanged... newProgress = " + newProgress);
            if (loadFailed) {
                // The page stays hidden and the button disabled; only the loading view goes.
                if (newProgress == 100) {
                    progressBar.hideAll();
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
                return;
            }
            if (newProgress >= 74) {
                // 当加载进度达到74时，显示webview
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
            if (newProgress == 100) {
                progressBar.hideAll();
                progressBar.setVisibility(View.GONE);
                agreementWebView.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setEnabled(true);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Only the two error callbacks change state; the other overrides just log.
     */
    private class AgreementWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            DebugLog.info(TAG, "onPageStarted...");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DebugLog.info(TAG, "shouldOverrideUrlLoading... url = " + url);
            // Returning false lets the WebView load every navigation itself inside this page.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            DebugLog.info(TAG, "onReceivedError... errorCode = " + errorCode);
            // Progress callbacks that arrive after this point skip the reveal branch and only
            // remove the loader at 100.
            loadFailed = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            DebugLog.info(TAG, "onReceivedSslError...");
            // Cancelling the SSL error hides the page. The button is then never enabled.
            loadFailed = true;
            view.setVisibility(View.GONE);
            handler.cancel();
        }
    }
}
