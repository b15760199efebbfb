/*
 * Hosts an H5 game in a WebView that startGame creates, configures and loads for a non-empty url;
 * any previous WebView is removed and destroyed first. Page script reaches native code through a
 * bridge registered as gameAPIJava. The bridge can show a reward popup via the handler, start an
 * activity with typed extras, ask the listener for a task, or open the payment page. The
 * StateListener callbacks drive its life: onBegin hides a shown layout and reports content shown,
 * onCancel shows it again and reloads once after a bridge-started activity, and onEnd tears the
 * WebView and handler down.
 */
package com.galmeto.kkcommon.room;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.popup.RewardPopup;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RoomH5ActionGameLayout extends RelativeLayout implements StateListener {
    private static final String TAG = RoomH5ActionGameLayout.class.getSimpleName();
    /**
     * Set by initWebView and cleared by onEnd; onCancel needs it non-empty, and link handling
     * compares against it.
     */
    private String url;
    private WebView webView;
    private RoomCallback showContentListener;
    /**
     * Created in every constructor, and again in initWebView if onEnd dropped it; onEnd removes
     * all its queued work before nulling it.
     */
    private Handler handler;
    private Context context;

    private class GameJsBridge {

        /**
         * Bridge methods run on a WebView background thread, so the popup work is posted to the
         * handler. It reads rootView, listener and giftIds as they are when the runnable runs.
         */
        @JavascriptInterface
        public void showRewardPop(final String sourceName, final String sourceCover, final int price) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    RewardPopup win = new RewardPopup(context, listener);
                    win.showFish(sourceName, sourceCover, price);
                    win.bindGifts(giftIds);
                    win.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                }
            });
        }

        @JavascriptInterface
        public void startCustomActivity(String clsName, String[] keys, String[] values) {
            Intent it;
            try {
                it = new Intent(context, Class.forName(clsName));
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                return;
            }
            if (keys != null && keys.length > 0 && values != null) {
                for (int i = 0; i < keys.length; i++) {
                    if (i < values.length && !TextUtils.isEmpty(keys[i]) && !TextUtils.isEmpty(values[i])) {
                        String v = values[i];
                        try {
                            if (v.endsWith("i")) {
                                String j = v.substring(0, v.length() - 1);
                                it.putExtra(keys[i], Integer.valueOf(j));
                            } else if (v.endsWith("l")) {
                                String j = v.substring(0, v.length() - 1);
                                it.putExtra(keys[i], Long.valueOf(j));
                            } else {
                                it.putExtra(keys[i], Long.valueOf(values[i]));
                            }
                        } catch (Exception e) {
                            it.putExtra(keys[i], values[i]);
                        }
                    }
                }
            }
            context.startActivity(it);
            // Marks the page for a reload, which the next onCancel performs once.
            pendingReload = true;
        }

        @JavascriptInterface
        public void showGoldTask() {
            // Ignored while no listener is set.
            if (listener != null)
                listener.onTaskRequested();
        }

        @JavascriptInterface
        public void startPaymentPage() {
            CommonUtil.openBuyDiamond(context);
        }

        @JavascriptInterface
        public void setPlayState(int playStatus) {
        }

    }

    private Long gameId;
    private long currentGameId;
    private List<Long> giftIds = new ArrayList<Long>();

    public void getGameGiftData() {

    }


    public RoomH5ActionGameLayout(Context context) {
        super(context);
        this.context = context;
        handler = new GameHandler(this);
    }

    public RoomH5ActionGameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        handler = new GameHandler(this);
    }

    public RoomH5ActionGameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        handler = new GameHandler(this);
    }

    private View rootView;

    public void setRootView(View view) {
        rootView = view;
    }

    public void setGameId(long gameId) {
        this.currentGameId = gameId;
    }

    private GameListener listener;

    public void setListener(GameListener listener) {
        this.listener = listener;
    }

    private ReLayoutListener reLayoutListener;

    public void setOnReLayoutListener(ReLayoutListener reLayoutListener) {
        this.reLayoutListener = reLayoutListener;
    }

    private VisibilityListener layoutVisibilityListener;

    public void setLayoutVisibilityListener(VisibilityListener visibilityListener) {
        this.layoutVisibilityListener = visibilityListener;
    }

    public void setShowContentListener(RoomCallback showContentListener) {
        this.showContentListener = showContentListener;
    }

    public void startGame(String url, Long gameId) {
        if (!TextUtils.isEmpty(url)) {
            this.gameId = gameId;
            initWebView(url);
        }
    }

    private void initWebView(String url) {
        if (webView != null) {
            removeView(webView);
            destroyWebView(webView);
        }
        webView = new WebView(KKCommonApplication.getInstance());
        webView.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams wlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(wlp);
        // onEnd nulls the handler, so a layout reused through startGame gets a new one here.
        if (handler == null) {
            handler = new GameHandler(this);
        }
        // Back key events that reach the WebView are consumed, so they never move through page
        // history.
        webView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // never handle back key by webview.
                    return true;
                }
                return false;
            }
        });
        try {
            // The user agent is the WebView's default string followed by a fixed tag and the app's
            // version name; if the package lookup fails, the default is kept.
            String ua = String.format("%sKKTV Native/%s", webView.getSettings().getUserAgentString(), context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            DebugLog.info(TAG, "set useragent = " + ua);
            webView.getSettings().setUserAgentString(ua);
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Clears every child, not only the old WebView, so the layout holds just the new game
        // view.
        removeAllViews();
        addView(webView);
        this.url = url;
        configureWebView();
    }

    /**
     * Every change, including those from onBegin, onCancel and the handler, is reported to the
     * visibility listener after the view updates.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (layoutVisibilityListener != null) {
            layoutVisibilityListener.onVisibilityChanged(visibility);
        }
    }

    private void configureWebView() {
        webView.setVerticalScrollBarEnabled(false);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.setBackgroundResource(R.color.transparent);
        webView.setBackgroundColor(0x00000000);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.setWebViewClient(new GameWebViewClient());
        webView.setWebChromeClient(new GameChromeClient());
        webView.addJavascriptInterface(new GameJsBridge(), "gameAPIJava");
        // From Lollipop on, http content inside an https page is blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.loadUrl("");
        webView.loadUrl(url);
        setVisibility(VISIBLE);
    }

    private void notifyContentShown() {
        if (showContentListener != null) {
            showContentListener.onCompleted();
        }
    }

    /**
     * Shows the layout again only while a WebView and url exist; the reload happens only if an
     * activity was started from the page since the last reload.
     */
    @Override
    public void onCancel() {
        if (webView != null && !TextUtils.isEmpty(url)) {
            setVisibility(VISIBLE);
            if (pendingReload) {
                webView.loadUrl(url);
                pendingReload = false;
            }
        }
    }

    private boolean pendingReload;

    @Override
    public void onBegin() {
        // Acts only while the layout is actually on screen; it then hides the layout and calls the
        // content listener's onCompleted.
        if (webView != null && isShown()) {
            setVisibility(GONE);
            notifyContentShown();
        }
    }

    @Override
    public void onEnd() {
        if (webView != null) {
            try {
                webView.getSettings().setJavaScriptEnabled(false);
                removeView(webView);
                destroyWebView(webView);
                webView = null;
            } catch (Exception e) {
            }
        }
        removeAllViews();
        url = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Stops loading and clears state before destroy; an exception is logged, not rethrown, so
     * teardown goes on.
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
            ThrowableExtension.printStackTrace(e);
        }
    }

    private class GameChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
        }
    }

    private class GameWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            CommonUtil.loadSameSiteOrOpenOutside(context, view, RoomH5ActionGameLayout.this.url, url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            DebugLog.info(TAG, "onReceivedSslError...");
            handler.cancel();
        }
    }

    private static class GameHandler extends Handler {
        private static WeakReference<RoomH5ActionGameLayout> layoutRef;

        public GameHandler(RoomH5ActionGameLayout layout) {
            layoutRef = new WeakReference<RoomH5ActionGameLayout>(layout);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 hides the layout and reports content shown, as onBegin does. Message 2
            // must carry a Float in obj, which goes to the relayout listener if one is set. Other
            // codes are ignored.
            switch (msg.what) {
                case 1:
                    layoutRef.get().setVisibility(GONE);
                    layoutRef.get().notifyContentShown();
                    break;
                case 2:
                    float scale = (Float) msg.obj;
                    if (layoutRef.get().reLayoutListener != null) {
                        layoutRef.get().reLayoutListener.onLayoutScaled(scale);
                    }
                    break;
            }
        }
    }

    public interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    public interface ReLayoutListener {
        void onLayoutScaled(float scale);
    }

    /**
     * onTaskRequested is called from the bridge's showGoldTask, and the same listener is handed to
     * each reward popup.
     */
    public interface GameListener {
        void onGiftSelected(Gift gift, int count);

        void onTaskRequested();
    }
}
