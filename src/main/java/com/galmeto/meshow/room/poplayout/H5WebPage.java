/*
 * Hosts a web page inside a popup and builds its view once, reusing it on later calls. createView
 * inflates a layout and creates a WebView with JavaScript enabled, sized by the subclass through
 * getWebWidth and getWebHeight. The WebView exposes JsBridge to page scripts as "gameAPIJava", so
 * a script can close the popup, open payment or another page, push property values back, and read
 * a JSON snapshot of user values from CommonSettings. That snapshot lives in the shared params
 * map, which fillParams rebuilds before each reload and resume. A bridge call that opens another
 * screen sets resumePending, and the next resume() then calls the page's onResume function if the
 * page defines one.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply only the web view size; url and title must be set before the first createView,
 * since the title is applied and the url loaded there.
 */
public abstract class H5WebPage implements PopupContent {
    private static final String TAG = H5WebPage.class.getSimpleName();
    private String url;
    private View rootView;
    private Context context;
    protected View titleView;
    private CloseListener listener;
    protected TextView titleText;
    private RelativeLayout webContainer;
    private WebView webView;
    private ImageView backButton;
    private String title;
    /**
     * Set by bridge calls that open another screen; resume() reads and clears it, so only the
     * first resume after such a call notifies the page.
     */
    private boolean resumePending;
    /**
     * Key/value pairs handed to the page as JSON by getNativeInfo; fillParams clears and refills
     * it, so an entry left out on one fill does not linger from an earlier one.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Created on the constructing thread; bridge methods run on the WebView's own bridge thread,
     * so closePage posts through this handler to reach the listener.
     */
    private Handler handler;
    /**
     * Passed to the payment screen by startPaymentPage; the userId sent to the page comes from
     * CommonSettings instead.
     */
    private long userId;

    public interface CloseListener {
        void onClose();
    }

    public H5WebPage(Context context, long userId, CloseListener listener) {
        this.context = context;
        this.userId = userId;
        handler = new Handler();
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public View createView() {
        // A second call reuses the built view: it refreshes params and reloads url without
        // inflating again or touching the WebView settings.
        if (rootView != null) {
            if (webView != null) {
                fillParams();
                // On the reuse path an empty url leaves the current page showing.
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                }
            }
            return rootView;
        }
        // Without a context nothing can be inflated, so the popup gets no view and rootView stays
        // null, letting a later call try again.
        if (context == null) {
            return null;
        }
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_room_h5_web_view, null);
        rootView.setFocusable(true);
        titleView = rootView.findViewById(R.id.h5_web_title);
        backButton = (ImageView) rootView.findViewById(R.id.left_bt);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        titleText = (TextView) rootView.findViewById(R.id.kk_title_text);
        if(!TextUtils.isEmpty(title)){
            titleText.setText(title);
        }
        // The title bar starts hidden; a subclass can override hideTitleBar to keep it visible.
        hideTitleBar();
        webContainer = (RelativeLayout) rootView.findViewById(R.id.web_rl);
        // The WebView is built on the application context and added to web_rl in code, replacing
        // whatever the layout placed in that container.
        webView = new WebView(KKCommonApplication.getInstance());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        webView.setBackgroundResource(R.color.transparent);
        webContainer.removeAllViews();
        webContainer.addView(webView);
        // addView above gave the WebView default params from its RelativeLayout parent, which is
        // why this cast to RelativeLayout.LayoutParams holds.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        layoutParams.width = getWebWidth();
        layoutParams.height = getWebHeight();
        // Bottom alignment keeps a web view shorter than its container against the container's
        // lower edge.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        webView.setLayoutParams(layoutParams);
        fillParams();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Blocks http resources inside an https page; the setting exists from Lollipop on,
            // hence the version check.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setClickable(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.setWebViewClient(new WebClient());
        webView.setWebChromeClient(new ChromeClient());
        // Page scripts reach JsBridge as window.gameAPIJava; only its methods marked with
        // JavascriptInterface are callable from JavaScript.
        webView.addJavascriptInterface(new JsBridge(), "gameAPIJava");

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true); //开启缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // This replaces the software layer set before the WebView was added, leaving it with
            // no layer.
            webView.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        webView.loadUrl(url);
        return rootView;
    }

    protected void hideTitleBar() {
        titleView.setVisibility(View.GONE);
    }

    /**
     * Copies each params entry into a flat JSON object whose values are all strings; a
     * JSONException skips just that entry. Example: with a user id of 42 the object holds
     * "userId":"42" beside the keys fillParams adds on every call.
     */
    private String buildUserInfoJson() {
        JSONObject object = new JSONObject();
        Iterator iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
            try {
                object.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only key names are logged, never the values.
        DebugLog.info(TAG,"json info keys=" + params.keySet());
        return object.toString();
    }
    /**
     * Reads CommonSettings and GlobalConfig at call time, so values changed on another screen
     * reach the page after a reload or resume. userId goes in only when positive and the text
     * fields only when non-empty; sex, currentMoney, richLv, vipType, isActor and appId go in on
     * every call.
     */
    private void fillParams() {
        params.clear();
        if (CommonSettings.getInstance().getUserId() > 0) {
            params.put("userId", String.valueOf(CommonSettings.getInstance().getUserId()));
        }
        // In compat mode the token is stored even when it is empty.
        if (GlobalConfig.isCompat || !TextUtils.isEmpty(CommonSettings.getInstance().getToken())) {
            params.put("token", CommonSettings.getInstance().getToken());
        }
        params.put("sex", String.valueOf(CommonSettings.getInstance().getProfileSubLevel()));
        if (!TextUtils.isEmpty(CommonSettings.getInstance().getProfileName())) {
            params.put("avatarUrl", CommonSettings.getInstance().getProfileName());
        }
        params.put("currentMoney", String.valueOf(CommonSettings.getInstance().getProfileTime()));
        if (!TextUtils.isEmpty(CommonSettings.getInstance().getProfileBio())) {
            params.put("nickName", CommonSettings.getInstance().getProfileBio());
        }
        if (!TextUtils.isEmpty(CommonSettings.getInstance().getPhoneNum())) {
            params.put("phoneNumber", CommonSettings.getInstance().getPhoneNum());
        }

        params.put("richLv", String.valueOf(CommonSettings.getInstance().getProfileValue()));
        params.put("vipType", String.valueOf(CommonSettings.getInstance().getProfileLevel()));
        params.put("isActor", String.valueOf(CommonSettings.getInstance().getActorFlag()));
        params.put("appId", String.valueOf(GlobalConfig.versionCode));
    }

    @Override
    public void release() {
        // Locks on the class object, so releases of all H5WebPage instances run one at a time.
        // Clearing rootView makes the next createView inflate and configure everything again.
        synchronized (H5WebPage.class) {
            if (webView != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.clearCache(true);
                destroyWebView(webView);
                webView = null;
            }
            rootView = null;
        }
    }

    /**
     * Stops loading and clears state before destroy(); an exception at any step is printed and the
     * remaining steps are skipped.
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
     * These return 0; the size chosen by the subclass is reported through getDefaultWidth and
     * getDefaultHeight.
     */
    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getDefaultWidth() {
        return getWebWidth();
    }

    @Override
    public int getDefaultHeight() {
        return getWebHeight();
    }

    @Override
    public int getAnimationStyle() {
        return 0;
    }

    @Override
    public Drawable getBackground() {
        // Transparent, matching the background given to the WebView in createView.
        return context.getResources().getDrawable(R.color.transparent);
    }

    public void onPause() {
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    protected abstract int getWebWidth();

    protected abstract int getWebHeight();

    /**
     * Acts only after a bridge call has opened payment or another page: it refreshes params so a
     * following getNativeInfo sees new values, then calls window.onResume if the page defines it.
     * resumePending is cleared either way, including when the WebView has been released.
     */
    public void resume() {
        if (webView != null && resumePending) {
            fillParams();
            String js = "javascript:window.hasOwnProperty(\"onResume\") ? onResume() : void(0)";
            webView.loadUrl(js);
            DebugLog.info(TAG, "load js=" + js);
        }
        resumePending = false;
    }

    /**
     * Every method here runs on the WebView's bridge thread, not the main thread, which is why
     * closePage goes through handler.
     */
    private class JsBridge {
        @JavascriptInterface
        public int getVersionCode() {
            return CommonUtil.getVersionCode();
        }

        @JavascriptInterface
        public void closePage() {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void startPaymentPage() {
            CommonUtil.startPaymentMethodsForRoom(context, userId);
            // Set after launching payment so the next resume() tells the page to refresh once the
            // user returns.
            resumePending = true;
        }

        @JavascriptInterface
        public void startActivityPage(final String title, final String url) {
            DebugLog.info(TAG, "startActivityPage title==" + title + ",url==" + url);
            // An empty url opens nothing and leaves resumePending unchanged.
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(context, ActionWebview.class);
                intent.putExtra("ActionWebview.title", title);
                intent.putExtra("ActionWebview.url", url);
                context.startActivity(intent);
                resumePending = true;
            }
        }

        /**
         * Only currentMoney and currentDiamond are acted on; any other property is ignored, and a
         * value that Long.valueOf cannot parse is logged and dropped.
         */
        @JavascriptInterface
        public void setProperty(String property, final String value) {
            if ("currentMoney".equals(property)) {
                try {
                    // The parse happens before the dispatch, so a bad value neither updates
                    // AppSettings nor sends AppMessage 10091.
                    AppSettings.getInstance().setCurrentMoney(Long.valueOf(value));
                    AppMessage message = new AppMessage(10091, 0L, 0, null, null, null);
                    MessageCenter.getInstance().dispatch(message);
                } catch (Exception e) {
                    DebugLog.info(TAG, "js return value error:" + value);
                }
            } else if (property.equals("currentDiamond")) {
                try {
                    // Wraps the value in a ParseResult time field and hands it to TaskManager as a
                    // request with the fixed id -65421; createResult returns that same
                    // ParseResult.
                    TaskManager.getInstance().dispatchEvent(new BaseRequest() {
                        @Override
                        public BaseParser createResult() {
                            return createParseResult();
                        }

                        @Override
                        public int getId() {
                            return -65421;
                        }

                        @Override
                        public ParseResult createParseResult() {
                            ParseResult result = new ParseResult();
                            result.setTime(Long.valueOf(value));
                            return result;
                        }
                    });
                } catch (Exception e) {
                    DebugLog.info(TAG, "js return value error:" + value);
                }
            }
        }

        @JavascriptInterface
        public void setH5Height(final float height) {

        }

        /**
         * Returns null to the page when CommonSettings says login is required, otherwise the JSON
         * built from params. params is not refreshed here, so the values date from the last
         * createView or resume.
         */
        @JavascriptInterface
        public String getNativeInfo() {
            String userInfo = null;
            if (!CommonSettings.getInstance().isLoginRequired()) {
                userInfo = buildUserInfoJson();
            }
            DebugLog.info(TAG, "userInfo loaded=" + (userInfo != null));
            return userInfo;
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    private class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from following the link itself; CommonUtil receives
            // both the page's starting url and the requested one and handles the navigation.
            CommonUtil.loadSameSiteOrOpenOutside(context, view, H5WebPage.this.url, url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if("about:blank".equals(url)) {

            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load rather than proceeding.
            handler.cancel();
        }
    }
}
