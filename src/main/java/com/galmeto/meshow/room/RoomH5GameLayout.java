/*
 * Hosts an H5 game page in a WebView added to this RelativeLayout and connects it to the app.
 * showGame() builds and loads the WebView. The page's script calls the gameAPIJava object to read
 * user and room data, close the page, resize the area, open payment or activity pages and update
 * the stored money. Calls that touch views go through a Handler that holds the layout weakly. As a
 * StateListener, the layout hides itself on onBegin() and destroys the WebView and the handler on
 * onEnd().
 */
package com.galmeto.meshow.room;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.AppSettings;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomH5GameLayout extends RelativeLayout implements StateListener{
    private final static String TAG = RoomH5GameLayout.class.getSimpleName();
    /**
     * getNativeInfo() rebuilds this object on every call made while no login is required; it holds
     * only the last result.
     */
    private JSONObject nativeInfo;
    private String pageUrl;
    /**
     * Gets messages from the JavaScript bridge: what 1 closes the page and what 2 carries a height
     * rate. It is built when the view is constructed, so it handles messages on that thread's
     * looper.
     */
    private Handler handler = new LayoutHandler(this);
    private OnReLayoutListener reLayoutListener;
    private OnVisibilityChangedListener layoutVisibilityListener;
    private RoomCallback showContentListener;
    OnGoldTaskListener listener;
    public RoomH5GameLayout(Context context) {
        super(context);
        // This context is used to start the payment and activity pages; the WebView itself is
        // created on the application instance.
        this.context=context;
    }

    public void setListener(OnGoldTaskListener listener){
        this.listener = listener;
    }

    public RoomH5GameLayout(Context context, AttributeSet attrs){
        super(context,attrs);
        this.context=context;
    }

    public RoomH5GameLayout(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        this.context=context;
    }

    public void setOnReLayoutListener(OnReLayoutListener listener){
        this.reLayoutListener = listener;
    }

    public void setLayoutVisibilityListener(OnVisibilityChangedListener listener){
        this.layoutVisibilityListener = listener;
    }


    public void setShowContentListener(RoomCallback listener){
        showContentListener = listener;
    }

    private WebView webView;
    private Long roomId;
    private Context context;

    /**
     * An empty url is ignored; otherwise the room id is kept for getNativeInfo() and the page is
     * loaded.
     */
    public void showGame(String url,Long roomId){
        if(!TextUtils.isEmpty(url)){
            this.roomId = roomId;
            loadGamePage(url);
        }
    }

    /**
     * Loading an empty url blanks the page but keeps the WebView, unlike onEnd(), which destroys
     * it.
     */
    private void clearWebPage(){
        if(webView != null){
            webView.loadUrl("");
        }
    }


    /**
     * Each call creates a new full-size WebView and adds it as a child. The handler is rebuilt
     * here because onEnd() nulls it. The pending tag is set before initWebView() starts the load.
     */
    private void loadGamePage(String url){
        webView = new WebView(KKCommonApplication.getInstance());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        if(handler == null) {
            handler = new LayoutHandler(this);
        }
        addView(webView);
        pageUrl = url;
        setRechargePage(pageUrl);
        initWebView();
    }

    /**
     * Only urls containing "diamond" or "h5-game" count. For them the pending tag becomes the
     * session time plus 9000 as text; for example, 50000 gives "59000". GameWebViewClient calls
     * this again for each in-page navigation.
     */
    private void setRechargePage(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("diamond") || url.contains("h5-game")) {
                long curTime = CommonSettings.getInstance().getSessionTime();
                long executeTime = curTime + 1000 * 9;
                CommonSettings.getInstance().setPendingTag(executeTime+"");
            }
        }
    }
    @Override
    public void setVisibility(int visibility){
        super.setVisibility(visibility);
        if(layoutVisibilityListener != null){
            layoutVisibilityListener.onVisibilityChanged(visibility);
        }
    }

    public interface OnReLayoutListener{
        void onHeightChanged(float rate);
    }

    public interface OnVisibilityChangedListener{
        void onVisibilityChanged(int visibility);
    }

    /**
     * JavaScript and DOM storage are enabled for the page, which calls back through the object
     * registered as gameAPIJava. From Lollipop on, mixed content is never allowed, so http
     * resources in an https page are not loaded.
     */
    private void initWebView(){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.setWebViewClient(new GameWebViewClient());
        webView.setWebChromeClient(new GameChromeClient());
        webView.addJavascriptInterface(new GameInterface(),"gameAPIJava");
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.loadUrl(pageUrl);
    }

    private void notifyShowContent() {
        if(showContentListener != null) {
            showContentListener.onCompleted();
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onBegin() {
        // Acts only when a page exists and the layout is on screen; it hides the layout and then
        // tells the content listener.
        if(webView != null && isShown()) {
            setVisibility(GONE);
            notifyShowContent();
        }
    }

    @Override
    public void onEnd() {
        // The page is stopped and blanked before destroy(). After this, webView, pageUrl and the
        // handler are null and pending messages are gone, so a page shows again only after a new
        // showGame().
        if(webView != null) {
            webView.stopLoading();
            webView.loadUrl("");
            webView.destroy();
            webView = null;
        }
        pageUrl = null;
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private static class LayoutHandler extends Handler {
        /**
         * A weak reference, so queued messages do not keep the layout alive; case 1 checks that it
         * has not been cleared.
         */
        private static WeakReference<RoomH5GameLayout> layoutRef;

        public LayoutHandler(RoomH5GameLayout layout){
            layoutRef = new WeakReference<>(layout);
        }
        @Override
        public void handleMessage(Message msg){
            // Case 1 blanks the page, hides the layout and notifies the content listener. Case 2
            // unboxes the Float that setH5Height() put in msg.obj and passes it on as the rate.
            switch (msg.what){
                case 1:
                    if(layoutRef.get() != null) {
                        layoutRef.get().clearWebPage();
                        layoutRef.get().setVisibility(GONE);
                        layoutRef.get().notifyShowContent();
                    }
                    break;
                case 2:
                    float rate = (float) msg.obj;
                    if(layoutRef.get().reLayoutListener != null) {
                        layoutRef.get().reLayoutListener.onHeightChanged(rate);
                    }
                    break;
            }
        }
    }

    private class GameInterface {
        @JavascriptInterface
        public String getNativeInfo(){
            // Returns an empty string while login is required, so the page then gets no user data.
            // A JSONException is only printed, and the object filled so far is still returned.
            String res = "";
            if(!CommonSettings.getInstance().isLoginRequired()) {
                nativeInfo = new JSONObject();
                try {
                    nativeInfo.put("userId", CommonSettings.getInstance().getUserId());
                    nativeInfo.put("token", CommonSettings.getInstance().getToken());
                    nativeInfo.put("currentMoney", CommonSettings.getInstance().getProfileTime());
                    nativeInfo.put("nickName", CommonSettings.getInstance().getProfileBio());
                    nativeInfo.put("phoneNumber", CommonSettings.getInstance().getPhoneNum());
                    nativeInfo.put("isActor", CommonSettings.getInstance().getActorFlag());
                    // If showGame() was never called, roomId is null, and org.json's put() with a
                    // null value leaves the key out.
                    nativeInfo.put("roomId",roomId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                res = nativeInfo.toString();
            }
            return res;
        }

        @JavascriptInterface
        public int getVersionCode() {
            return CommonUtil.getVersionCode();
        }


        @JavascriptInterface
        public void closePage(){
            // After onEnd() the handler is null, so the close request is dropped.
            if(handler != null){
                handler.sendEmptyMessage(1);
            }
        }

        @JavascriptInterface
        public void showGoldTask(){
            if(listener != null){
                listener.onShowGoldTask();
            }
        }

        @JavascriptInterface
        public void startPaymentPage(){
            // Opens the payment methods through CommonUtil with the activity context and the
            // current room id.
            CommonUtil.startPaymentMethodsForRoom(context,roomId);
        }

        @JavascriptInterface
        public void startActivityPage(String title, String url){
            DebugLog.info(TAG,"startActivityPage title=="+title+",url=="+url);
            if(!TextUtils.isEmpty(url)){
                Intent intent = new Intent(context,ActionWebview.class);
                intent.putExtra("ActionWebview.title",title);
                intent.putExtra("ActionWebview.url",url);
                context.startActivity(intent);
            }
        }

        @JavascriptInterface
        public void setProperty(String key,String value){
            // Only the currentMoney key is handled; any other key is ignored. The value must parse
            // as a long, such as "1200"; otherwise the error is logged and nothing is stored or
            // dispatched.
            if("currentMoney".equals(key)){
                try {
                    long money = Long.valueOf(value);
                    AppSettings.getInstance().setCurrentMoney(money);
                    MessageCenter.getInstance().dispatch(new AppMessage(10091, 0L, 0, null, null, null));
                }catch (Exception e){
                    DebugLog.info(TAG,"js return value error:"+value);
                }
            }
        }

        @JavascriptInterface
        public void setH5Height(float height){
            // The height is boxed into msg.obj and handled on the handler's thread as case 2.
            handler.obtainMessage(2,height).sendToTarget();
        }
    }

    public interface OnGoldTaskListener{
        void onShowGoldTask();
    }

    private class GameChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    private class GameWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the url itself; CommonUtil gets the
            // first page url and the new url and either loads it here or opens it elsewhere.
            setRechargePage(url);
            CommonUtil.loadSameSiteOrOpenOutside(context, view, pageUrl, url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            DebugLog.info(TAG,"onReceivedSslError...");
            // Cancelling refuses the certificate, so the load fails instead of going on.
            handler.cancel();
        }
    }
}
