/*
 * Shows a full-screen popup that cannot be cancelled, sizes its content box from the configured
 * aspect ratio, and hosts a WebView that loads the configured page with a JavaScript bridge named
 * gameAPIJava. The constructor builds all of this through setupContent, but only when a config is
 * given. It then creates the Handler that the bridge's closePage and the dismiss listener share.
 * Dismissal destroys the WebView, forwards to the caller's listener and drops queued handler work.
 * The page client keeps navigation on the config URL's site and aborts loading on SSL errors.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.struct.GroupKey;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomH5Dialog extends Dialog {

    private Context context;
    private GroupKey config;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Room id that getNativeInfo hands to the page and that payment launches receive.
     */
    private long roomId;
    private Handler handler;

    public RoomH5Dialog(@NonNull Context context, GroupKey config, long roomId,
                        OnDismissListener dismissListener) {
        super(context, R.style.Theme_KKFullScreenDialog);
        this.context = context;
        this.config = config;
        this.roomId = roomId;
        this.dismissListener = dismissListener;
        // With a null config no content view or dismiss hook is installed, so the caller's
        // dismissListener is never invoked.
        if (this.config != null) {
            setupContent();
        }
        // Bound to the looper of the constructing thread. It is created after setupContent, which
        // is fine because handler is only read from callbacks that run later, such as closePage
        // and dismissal.
        handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupContent() {

        // The back key and outside taps do not close the popup; the close view, the page's
        // closePage call or a programmatic dismiss do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        //计算contentView宽高

        int minHeight = CommonUtil.dpToPx(243.0F);
        int minWidth = AppConfig.screenWidth - CommonUtil.dpToPx(50.0F);

        int maxHeight = AppConfig.fallbackWidth - CommonUtil.dpToPx(90.0F);

        float radio = 0;

        // A zero config.height leaves radio at 0, and so does a zero config.width; both fall back
        // to minHeight below.
        if (config.height != 0) {
            radio = (config.width + 0f) / (config.height + 0f);
        }

        int width = minWidth;
        // Example: a content width of 930 px and a 750x1000 config give radio 0.75 and a height of
        // 1240 px, which is then clamped by the two bounds below.
        int height = radio == 0 ? minHeight : (int) (width / radio);

        if (height < minHeight) {
            height = minHeight;
        } else if (height > maxHeight) {
            height = maxHeight;
        }

        RelativeLayout dialogView = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.kk_room_h5_dialog, null);

        View close = dialogView.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View content = dialogView.findViewById(R.id.content);

        ViewGroup.LayoutParams lp = content.getLayoutParams();
        lp.height = height;
        lp.width = width;
        content.setLayoutParams(lp);

        RelativeLayout rlRelative = (RelativeLayout) dialogView.findViewById(R.id.rc_relative);

        final WebView webView = new WebView(KKCommonApplication.getInstance());
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lps);

        // Index 0 makes the WebView the bottom child of rc_relative, so any sibling there draws
        // over it.
        rlRelative.addView(webView, 0);

        // 禁用横向和纵向滚动条
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, an HTTPS page may not load HTTP subresources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // From Android N the page is laid out at 100% scale without a wide viewport; older
        // versions honour the page's viewport meta tag together with overview mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            webView.setInitialScale(100);
            webView.getSettings().setUseWideViewPort(false);
        } else {
            // 适配大屏
            webView.getSettings().setUseWideViewPort(true);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webView.getSettings().setDefaultFontSize(16);
        webView.setWebViewClient(new GameWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // Page script reaches the bridge as window.gameAPIJava, and only its @JavascriptInterface
        // methods are callable from there.
        webView.addJavascriptInterface(new GameJsBridge(), "gameAPIJava");

        try {
            // The app versionName is appended after "KKTV Native/" to the default agent; if the
            // package lookup fails, the default agent is kept.
            String originUA = webView.getSettings().getUserAgentString();
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                    .versionName;
            String customUA = originUA + "KKTV Native/" + version;

            webView.getSettings().setUserAgentString(customUA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // An empty or null url leaves the WebView blank and only logs an error; the dialog is
        // still shown.
        if (!TextUtils.isEmpty(config.url)) {
            webView.loadUrl(config.url);
        } else {
            DebugLog.error("RoomH5Dialog", "url is null !");
        }

        setContentView(dialogView);

        // Teardown order: the WebView is destroyed before the caller is notified, and pending
        // handler posts, such as a queued closePage, are dropped last.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                destroyWebView(webView);
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialogInterface);
                }
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    /**
     * Stops loading and clears cache, form data, history and drawing state before destroy(); any
     * exception is printed and swallowed so that dismissal carries on.
     */
    private void destroyWebView(WebView webView) {
        try {
            webView.clearCache(true);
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
     * Page script calls these methods on a WebView background thread, not the UI thread, so UI
     * work has to go through the handler, as closePage does.
     */
    private class GameJsBridge {
        /**
         * 获取 APP 请求 H5 所需的数据
         *
         * @return JSON 字符串, eg. {key:value, key:value}
         */
        @JavascriptInterface
        public String getNativeInfo() {
            // While login is required, the page receives an empty string instead of JSON.
            if (CommonSettings.getInstance().isLoginRequired()) {
                return "";
            }

            JSONObject jsonObject = new JSONObject();

            // A JSONException stops filling the object, and any keys already put are still
            // returned.
            try {
                jsonObject.put("userId", CommonSettings.getInstance().getProfileC());
                jsonObject.put("token", CommonSettings.getInstance().getToken());
                jsonObject.put("currentMoney", CommonSettings.getInstance().getProfileTime());
                jsonObject.put("nickName", CommonSettings.getInstance().getProfileBio());
                jsonObject.put("phoneNumber", CommonSettings.getInstance().getPhoneNum());
                jsonObject.put("isActor", CommonSettings.getInstance().getProfileH());
                jsonObject.put("roomId", roomId);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return jsonObject.toString();
        }

        /**
         * 获取 APP 的 versionCode
         *
         * @return versionCode
         */
        @JavascriptInterface
        public int getVersionCode() {
            return CommonUtil.getVersionCode();
        }

        /**
         * 关闭该 H5 页
         */
        @JavascriptInterface
        public void closePage() {

            // Posting moves dismiss() onto the handler's thread; the dismiss listener later clears
            // any other runnables still queued.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }

        /**
         * 跳转到付费界面
         */
        @JavascriptInterface
        public void startPaymentPage() {
            // Runs directly on the bridge thread and passes this dialog's room id to the payment
            // flow.
            CommonUtil.startPaymentMethodsForRoom(context, roomId);
        }

        /**
         * 跳转到活动界面
         */
        @JavascriptInterface
        public void startActivityPage(String title, String url) {
            // Null or empty urls are ignored; the title is passed as given and may be null.
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(context, ActionWebview.class);
                intent.putExtra("ActionWebview.title", title);
                intent.putExtra("ActionWebview.url", url);
                context.startActivity(intent);
            }
        }

        /**
         * 设置宿主 app 的属性值
         *
         * @param key   要设置的 key
         * @param value key 对应的新的值
         */
        @JavascriptInterface
        public void setProperty(String key, String value) {
            // Only the currentMoney key is handled; any other key is silently ignored.
            if ("currentMoney".equals(key)) {
                try {
                    // A non-numeric value throws here, is caught and logged, and leaves the stored
                    // money unchanged with no message dispatched. Example: "1500" stores 1500 and
                    // then dispatches message 10091.
                    long currentMoney = Long.valueOf(value);
                    AppSettings.getInstance().setCurrentMoney(currentMoney);
                    MessageCenter.getInstance()
                            .dispatch(new AppMessage(10091, 0L, 0, null, null, null));
                } catch (Exception e) {
                    DebugLog.info("RoomH5Dialog", "js return value error:" + value);
                }
            }
        }
    }

    private class GameWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only the popup's own site loads in this view, which holds the bridge; a move to https is kept.
            if (CommonUtil.isSameSite(config.url, url)) {
                view.loadUrl(url);
            }
            // Returning true for every URL means the WebView never navigates on its own; a URL
            // from another site is simply dropped.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if ("about:blank".equals(url)) {
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts the load on any certificate error instead of proceeding.
            handler.cancel();
        }
    }
}
