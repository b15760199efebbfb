/*
 * Shows the rule page in a WebView built each time loadRulePage runs. The new WebView goes into
 * the web_rl container, is configured, and loads its URL 100 ms later through the handler. The
 * chrome client keeps it invisible until progress reaches 74. The web client hides it on a load
 * error, blocks navigation from inside the page and cancels on SSL errors. onInit detaches and
 * destroys the WebView and drops pending handler callbacks, so a queued load or visibility update
 * never reaches a released view.
 */
package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.meshow.goldtask.GoldTaskViewBase;
import com.galmeto.meshow.room.R;

/**
 * PK排位赛规则
 */
public class PkRankRuleView extends GoldTaskViewBase {
    private Context context;

    private RelativeLayout webContainer;

    private WebView webView;

    private Object lock = new Object();

    /**
     * The no-argument Handler is bound to the constructing thread's Looper. The delayed loadUrl
     * and all progress-driven visibility changes run through it.
     */
    private Handler handler = new Handler();
    public PkRankRuleView(Context context, View view) {
        super(context, view);
        this.context = context;
    }

    public void loadRulePage(){
        webContainer = (RelativeLayout) findViewById(R.id.web_rl);

        // Built on the application instance rather than the stored context.
        webView = new WebView(KKCommonApplication.getInstance());
        webView.setBackgroundResource(R.color.transparent);
        // Starts invisible; only the progress callback makes it visible.
        webView.setVisibility(View.INVISIBLE);

        // Clearing the container first means repeated calls leave only the newest WebView in it.
        webContainer.removeAllViews();
        webContainer.addView(webView);

        webView.setBackgroundColor(Color.TRANSPARENT);

        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setClickable(true);
        // From API 24 the page starts at 100% scale without a wide viewport; older versions use
        // the wide viewport. Both then use overview mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            webView.setInitialScale(100);
            webView.getSettings().setUseWideViewPort(false);
        } else {
            //缩放
            webView.getSettings().setUseWideViewPort(true);
        }
        webView.getSettings().setLoadWithOverviewMode(true);

        // Zoom stays supported, but the on-screen zoom controls are turned off.
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);

        // 开启DOM storage API功能
        webView.getSettings().setDomStorageEnabled(true);

        //允许访问文件
        webView.getSettings().setAllowFileAccess(true);

        // 开启应用程序缓存功能
        webView.getSettings().setAppCacheEnabled(true);

        //默认缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebViewClient(new RuleWebViewClient());
        webView.setWebChromeClient(new RuleChromeClient());

        // setLayerType needs API 11; LAYER_TYPE_NONE leaves the view without an offscreen layer.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        // The URL is loaded 100 ms after setup. If onInit runs first, removeCallbacksAndMessages
        // cancels this runnable, so loadUrl never runs on a destroyed WebView.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(ServerUrlEnv.PK_RANK_INTEGRAL_RULE.getUrl());
            }
        },100);
    }

    private class RuleChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, final int progress) {

            // The visibility change is posted to the handler and checks webView again, because
            // onInit may have set it to null in the meantime. For example, progress 50 sets
            // INVISIBLE and progress 80 sets VISIBLE.
            synchronized (lock) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            if (progress >= 74) {
                                webView.setVisibility(View.VISIBLE);
                            } else {
                                webView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                });

                super.onProgressChanged(view, progress);

            }

        }

        /**
         * The empty body means no custom view is ever shown.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

        }

    }

    private class RuleWebViewClient extends WebViewClient {

        /**
         * Returning true means the WebView does not load the new URL and nothing here loads it
         * either, so links inside the page lead nowhere.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Acts on the webView field, not on the view parameter.
            webView.setVisibility(View.GONE);

            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        /**
         * Cancelling the SslErrorHandler stops loading the request that failed the certificate
         * check. This parameter shadows the handler field.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            handler.cancel();
        }
    }

    /**
     * Stops loading first, then clears state, then destroys. Any exception is printed and
     * swallowed, so onInit still goes on to set the field to null.
     */
    private void destroyWebView(WebView webView) {

        try {

            webView.stopLoading();

            webView.clearFormData();
            webView.clearAnimation();
            webView.clearDisappearingChildren();
            webView.clearView();
            webView.clearHistory();

            webView.destroyDrawingCache();
            webView.freeMemory();

            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holds the class-wide lock while the WebView is torn down and the queued load and visibility
     * runnables are removed.
     */
    @Override
    protected void onInit() {
        super.onInit();

        synchronized (PkRankRuleView.class) {

            if (webView != null) {
                // The WebView must still be attached: getParent() would return null otherwise and
                // removeView would throw. It is detached before destroy() is called.
                ViewGroup current = (ViewGroup) webView.getParent();
                current.removeView(webView);
                webView.clearCache(true);
                destroyWebView(webView);
                webView = null;
            }

            handler.removeCallbacksAndMessages(null);
        }


    }
}
