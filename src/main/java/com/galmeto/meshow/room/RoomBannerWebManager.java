/*
 * Drives a room's banner carousel and the web panel that slides over it. loadBanners fetches the
 * activity list, builds one ImageView per entry that has an image URL, and hands the views to
 * setupBanners, which wires a looping pager and an indicator; every page switch selects the
 * matching GiftInfo, and loadBannerUrl loads its page into the WebView. The banner click handler
 * reads hasUrl, hidden and animating to call showBanner or hideBanner; showing stops auto-play,
 * and finishHide restarts it. BannerInterface gives page scripts user and room data, plus ways to
 * open screens, share and play video, while release tears the WebView down.
 */
package com.galmeto.meshow.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomIndicator;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.httpparser.ActivityListParser;
import com.galmeto.meshow.room.sns.request.SnsTimedRequest;
import com.galmeto.meshow.room.struct.GiftInfo;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.room.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomBannerWebManager {

    private static final String TAG = RoomBannerWebManager.class.getSimpleName();

    private boolean clickable;
    private int currentIndex;

    /**
     * Index-aligned with banners: an activity either gets an entry in both lists or in neither.
     */
    private List<View> bannerViews;
    private BannerPagerAdapter adapter;
    private CustomIndicator indicator;
    private RoomPopper shareData;
    Context context;
    private View bannerContainer;
    private CustomViewPager viewPager;

    private WebView webView;
    /** 标记页面如有跳转地址 */
    boolean hasUrl;
    /** 标记页面是否隐藏 */
    boolean hidden = true;
    /** 页面动画过程是否还没执行完 */
    boolean animating;
    private long roomId;
    private long familyId;
    private RelativeLayout webLayout;
    /** 滚动广播视图布局 */
    private RelativeLayout bannerLayout;
    /**
     * Whether the web panel is open once its animations have ended; syncBannerState pushes this
     * value to CommonSetting.
     */
    private boolean bannerShown;

    private JSONObject userInfo;
    private JSONObject roomInfo;

    /**
     * The GiftInfo behind each pager view, looked up by loadBannerUrl with the wrapped page index.
     */
    private ArrayList<GiftInfo> banners;
    /**
     * Amplitude of the bounce played after the panel has slid in.
     */
    private float bounceDistance;
    /**
     * translationY at which the panel rests when hidden; showBanner slides from this value to 0,
     * and hideBanner slides back to it.
     */
    private float startTranslation;
    private int bannerCount;
    /**
     * Set through setAutoPlayPaused; while it is true, startAutoPlay does nothing, including when
     * finishHide calls it.
     */
    private boolean autoPlayPaused;

    /**
     * 启动广播自动切换
     */
    public void startAutoPlay() {
        // Auto-switching needs at least two banner views; with a single banner, nothing is
        // started.
        if (!autoPlayPaused && viewPager != null && bannerViews != null && bannerViews.size() > 1) {
            viewPager.startSwitch();
            viewPager.setPageEnabled(true);
        }
    }

    /**
     * 停止广播自动切换
     */
    public void stopAutoPlay() {
        if (viewPager != null) {
            viewPager.stopSwitch();
            viewPager.setPageEnabled(false);
        }
    }

    /**
     * 设置banner是否可以被点击
     *
     * @param canClick 是否可点击
     */
    public void setClickable(boolean canClick) {
        clickable = canClick;
    }

    // open a video url in an external player
    public void playVideo(String mUrl) {
        Intent i = new Intent("android.intent.action.VIEW");

        // set the media type
        String type = "";
        // The extension is matched case-insensitively, so clip.MP4 is sent as video/mp4; any other
        // extension leaves the subtype empty.
        if (mUrl.toLowerCase(Locale.getDefault()).endsWith(".mp4")) {
            type = "mp4";
        } else if (mUrl.toLowerCase(Locale.getDefault()).endsWith(".3gp")) {
            type = "3gp";
        } else if (mUrl.toLowerCase(Locale.getDefault()).endsWith(".mov")) {
            type = "mov";
        } else if (mUrl.toLowerCase(Locale.getDefault()).endsWith(".wmv")) {
            type = "wmv";
        } else if (mUrl.toLowerCase(Locale.getDefault()).endsWith(".m3u8")) {
            type = "m3u8";
        }

        i.setDataAndType(Uri.parse(mUrl), "video/" + type);

        // If no app accepts the intent or starting it throws, a toast is shown instead of
        // crashing.
        try {
            context.startActivity(i);
        } catch (Exception ex) {
            CommonUtil.showShortToastById(context, R.string.kk_room_audio_play_failed);
        }
    }

    /**
     * Gates native screens opened from banners: when false, goToActivityWeb, startCustomActivity
     * and count-1 banner taps do nothing.
     */
    boolean actionEnabled;
    /**
     * Receives the description of count-2 banner taps; release sets it to null, after which those
     * taps do nothing.
     */
    StringCallback actionHandler;

    private boolean isTokenRequired() {
        return true;
    }

    /**
     * Its methods are annotated for script access from a WebView and run on a WebView thread
     * rather than the UI thread, which is why openHardware posts its work back to the view.
     */
    private class BannerInterface{
        /**
         * 给第三方活动 JS 提供用户id和token值
         */
        @JavascriptInterface
        public String getUserInfo(){

            // Visitors get an empty string instead of JSON, so no user fields are returned to
            // them.
            if (CommonSetting.getInstance().isVisitor()) {
                return "";
            }

            userInfo = new JSONObject();
            try {
                if (AppSettings.getInstance().getUserId() > 0 ) {
                    userInfo.put("userId", CommonSetting.getInstance().getUserId());
                }
                // The token is added in debug builds, or whenever one is stored, because
                // isTokenRequired returns true.
                if (GlobalConfig.DEBUG || (!TextUtils.isEmpty(AppSettings.getInstance().getToken()) && isTokenRequired())) {
                    userInfo.put("token", AppSettings.getInstance().getToken());
                }
                // The values from here on are written as strings, while userId stays a number.
                userInfo.put("sex", String.valueOf(AppSettings.getInstance().getSex()));

                if (!TextUtils.isEmpty(AppSettings.getInstance().getAvatarUrl())) {
                    userInfo.put("avatarUrl", AppSettings.getInstance().getAvatarUrl());
                }
                userInfo.put("currentMoney", String.valueOf(AppSettings.getInstance().getMoney()));
                if (!TextUtils.isEmpty(AppSettings.getInstance().getNickName())) {
                    userInfo.put("nickName", AppSettings.getInstance().getNickName());
                }
                if (!TextUtils.isEmpty(AppSettings.getInstance().getPhoneNumber())) {
                    userInfo.put("phoneNumber", AppSettings.getInstance().getPhoneNumber());
                }
                userInfo.put("richLv", String.valueOf(AppSettings.getInstance().getRichLevel()));
                userInfo.put("vipType", String.valueOf(AppSettings.getInstance().getVipType()));
                userInfo.put("isActor", String.valueOf(AppSettings.getInstance().isActor()));
                userInfo.put("appId", String.valueOf(GlobalConfig.versionCode));
                userInfo.put("isStealth", String.valueOf(CommonSetting.getInstance().isStealth()));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return userInfo.toString();
        }

        @JavascriptInterface
        public String getRoomInfo() {
            // Reports the ids stored by the most recent loadBanners call; both are 0 before any
            // load.
            roomInfo = new JSONObject();
            try {
                roomInfo.put("roomId", roomId);
                roomInfo.put("familyId", familyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return roomInfo.toString();
        }


        @JavascriptInterface
        public void goToActivityWeb(String title,String url){
            // When no title is given, the page opens under the default activity notice title.
            if(!TextUtils.isEmpty(url) && actionEnabled) {
                Intent i = new Intent(context, ActionWebview.class);
                i.putExtra("ActionWebview.url", url);

                if(TextUtils.isEmpty(title)) {
                    i.putExtra("ActionWebview.title", context.getString(R.string.activity_notify));
                }else {
                    i.putExtra("ActionWebview.title", title);
                }

                context.startActivity(i);
            }
        }

        @JavascriptInterface
        @SuppressLint("DefaultLocale")
        public void startVideo(String url) {

            if( url == null ) return;

            playVideo(url);
        }

        @JavascriptInterface
        public void openHardware() {
            // The layer change is posted to the view, and webView is checked again inside the
            // Runnable because release may set it to null before the Runnable runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
                        }
                    }
                });
            }

        }


        /**
         * 直接启动原生页面
         */
        @JavascriptInterface
        public void startCustomActivity(String className , String[] keys , String[] params){
            // All native launches are refused while actions are disabled.
            if (!actionEnabled) {
                return;
            }

            Intent intent ;

            // Any failure to find or use the class abandons the launch, with only a stack trace
            // printed.
            try {
                intent = new Intent(context , Class.forName(className));

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                return;
            }

            // Each key pairs with the param at the same index, and pairs with a missing or empty
            // side are skipped. Numeric params go in as Long extras and others as Strings, e.g.
            // keys {roomId, tab} with params {123, hot} give a long 123 and the string hot.
            if(keys != null && keys.length > 0 && params != null){
                for (int i = 0; i < keys.length; i++) {
                    if(i >= params.length || TextUtils.isEmpty(keys[i])
                            || TextUtils.isEmpty(params[i])) {
                        continue;
                    }
                    try {

                        Long value = Long.valueOf(params[i]);
                        intent.putExtra(keys[i], value);
                    } catch (Exception e) {
                        intent.putExtra(keys[i], params[i]);
                    }
                }
            }
            context.startActivity(intent);
        }


        /**
         * 分享活动页面
         */
        @JavascriptInterface
        public void sharePage(String para1, String shareText, String shareUrl, String imageUrl) {
            // No share popup appears without share text; the other arguments may be empty.
            if (!TextUtils.isEmpty(shareText)) {
                RoomCommonUtils.showSharePopup(context, shareData, para1, shareText, imageUrl, shareUrl);
            }

        }


        /**
         * 购票以后
         */
        @JavascriptInterface
        public void onTicketPurchased(int votes) {
            // Negative counts are stored as 0, e.g. -3 becomes 0.
            AppSettings.getInstance().setTicketCount((long) Math.max(votes, 0));
        }

        /**
         * 复制到剪贴板
         */
        @JavascriptInterface
        public void inviteFriendRegister(String shareUrl) {
            CommonUtil.copyToClipboard(shareUrl);
        }

        @JavascriptInterface
        public void showNativeToast(String msg) {
            CommonUtil.showLongToast(context, msg);
        }

    }

    /**
     * 从服务器获取Banner信息
     *
     * @param rid  房间ID
     * @param familyID    家族ID
     */
    public void loadBanners(final long rid, final long familyID){
        // Stored before the request is sent, so reload and getRoomInfo use these ids.
        this.roomId = rid;
        this.familyId = familyID;
        TaskRegistry.getInstance().submit(new SnsTimedRequest(context, roomId, familyId, new ResultCallback<ActivityListParser>() {
            @SuppressWarnings("deprecation")
            @Override
            public void onResult(ActivityListParser parser) {

                // An error or an empty list leaves the current banners and views untouched.
                if (parser.getErrorCode() == 0 && parser.activityList != null && parser.activityList.size() > 0) {

                    // Both lists are reused and cleared, so a reload replaces all earlier banners
                    // rather than adding to them.
                    if (bannerViews == null) {
                        bannerViews = new ArrayList<>();
                    } else {
                        bannerViews.clear();
                    }

                    if (banners == null) {
                        banners = new ArrayList<>();
                    } else {
                        banners.clear();
                    }

                    ImageView imgView;
                    String imgUrl ;
                    for (int i = 0; i < parser.activityList.size(); i++) {
                        imgView = new ImageView(context);
                        imgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imgView.setBackgroundColor(context.getResources().getColor(R.color.transparent));

                        imgUrl = parser.activityList.get(i).name;
                        // Entries with no image URL in name are skipped in both lists, which keeps
                        // the lists index-aligned; if every entry is skipped, setupBanners does
                        // nothing.
                        if (!TextUtils.isEmpty(imgUrl)) {
                            Glide.with(context.getApplicationContext()).load(imgUrl).asBitmap().into(imgView);
                            // The click handler reads this GiftInfo tag to choose its action.
                            imgView.setTag(parser.activityList.get(i));
                            imgView.setOnClickListener(itemClickListener);
                            banners.add(parser.activityList.get(i));
                            bannerViews.add(imgView);
                        }
                    }

                    setupBanners();
                }
            }
        }));

    }

    private View.OnClickListener itemClickListener;

    /**
     * Loads the banners of the current room again.
     */
    public void reload() {
        loadBanners(roomId, familyId);
    }

    private void loadBannerUrl(int i) {
        // Out-of-range indexes and an empty list are ignored, and hasUrl keeps its previous value.
        if (banners != null && banners.size() > 0 && i >= 0 && i < banners.size()) {
            final GiftInfo g = banners.get(i);
            if (g != null) {
                if (!TextUtils.isEmpty(g.iconUrl)) {
                    // hasUrl follows the current banner's iconUrl and decides whether a tap can
                    // toggle the panel, but only count-0 entries actually load their page into the
                    // WebView.
                    hasUrl = true;
                    if (webView != null && !TextUtils.isEmpty(g.iconUrl) && g.count == 0) {
                        webView.loadUrl("");
                        webView.loadUrl(g.iconUrl);
                    }
                } else {
                    hasUrl = false;
                }
            }
        }
    }

    /**
     * 加载广播消息
     */
    private void setupBanners() {
        if (bannerViews != null && bannerViews.size() > 0) {
            bannerCount = bannerViews.size();
            // The adapter is created once and reused across loads.
            if (adapter == null) {
                adapter = new BannerPagerAdapter();
            }

            adapter.setCount(bannerCount);
            adapter.setViews(bannerViews);

            if (indicator != null) {
                indicator.setCount(bannerCount);
            }

            if (viewPager != null) {
                viewPager.setDuration(5000);
                viewPager.setAdapter(adapter);
                // The indicator is stored in the pager's tag so that the switch listener can read
                // the banner count from it.
                viewPager.setTag(indicator);

                viewPager.setCustomPageChangeListener(new CustomViewPager.PageSwitchListener() {
                    @Override
                    public void onPageSwitched(CustomViewPager v, int i) {
                        if (v.getTag() != null && ((CustomIndicator)v.getTag()).getCount() != 0) {
                            // Wraps the pager's large item index to a banner index, e.g. with 3
                            // banners item 301 gives 1, then updates the indicator and the web
                            // page for that banner.
                            currentIndex = i % ((CustomIndicator)v.getTag()).getCount();
                            ((CustomIndicator) v.getTag()).setCurrentPosition(currentIndex);
                            loadBannerUrl(currentIndex);
                        }
                    }
                });

                //设置默认加载最大索引值，构造无线循环效果
                viewPager.setCurrentItem(bannerCount * 100);
                // The start item above is a multiple of the count, so the first view shown is
                // banner 0 with many items to swipe back through; e.g. 3 banners start at item
                // 300, and 300 % 3 = 0.
                viewPager.setViewCount(bannerCount);

                // A single banner never switches pages, so its URL is loaded here instead of by
                // the switch listener.
                if (bannerCount > 1) {
                    indicator.setVisibility(View.VISIBLE);
                    startAutoPlay();
                } else {
                    indicator.setVisibility(View.GONE);
                    loadBannerUrl(0);
                }
            }

            if (bannerLayout != null) {
                bannerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Serves a looping strip by reusing the same few views: every position maps to
     * views.get(position % count).
     */
    private class BannerPagerAdapter extends PagerAdapter {

        private int count;
        private List<View> views;

        public void setCount(int count) {
            this.count = count;
        }

        public void setViews(List<View> views) {
            this.views = views;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            if(count == 0) return null;

            int index = 0;
            if(count > 0) index = position % count;

            if(views == null) return null;

            try {
                // A View can have only one parent, and one view backs many positions, so the view
                // is detached before it is added again.
                container.removeView(views.get(index));
                container.addView((ImageView) views.get(index), 0);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            return views.get(index);
        }

        public int getCount() {
            // One banner yields a single page; any other count is effectively endless, so swiping
            // can go on in either direction.
            return count == 1 ? 1 : Integer.MAX_VALUE;
        }

        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself, so an identity comparison matches it.
            return view == object;
        }

        /**
         * Nothing is removed here, because instantiateItem detaches and reattaches the shared
         * views itself.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

    }

    /**
     * 重置界面
     */
    public void reset() {
        // Clears the banners and returns the panel to its hidden, idle state, but keeps the
        // WebView alive for reuse, unlike release.
        if (bannerLayout != null) {
            bannerLayout.setVisibility(View.GONE);
        }
        if (bannerViews != null) {
            bannerViews.clear();
            bannerViews = null;
        }
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        if(webView != null){
            webView.setVisibility(View.GONE);
            webView.loadUrl("");
        }
        if (webLayout != null) {
            webLayout.setVisibility(View.GONE);
        }
        banners = null;
        hasUrl = false;
        hidden = true;
        animating = false;
        currentIndex = 0;
        stopAutoPlay();
    }

    public void syncBannerState() {

        // Publishes whether the web panel is open to CommonSetting.
        CommonSetting.getInstance().setRoomBannerShown(bannerShown);
    }

    /**
     * 滑出第三方页面
     */
    final void showBanner() {
        // animating stays true until the whole animation set ends, so the click handler ignores
        // taps during both the slide and the bounce.
        animating = true;
        if(webView != null){
            webView.setVisibility(View.VISIBLE);
        }

        if(webLayout != null){
            webLayout.setVisibility(View.VISIBLE);
        }
        ObjectAnimator animator0 = ObjectAnimator.ofFloat(webView, "translationY", startTranslation, 0);
        animator0.setDuration(300);

        // Bounce keyframes for b = bounceDistance are -b, 0, b/2, 0, -b/3, 0; e.g. b = 30 gives
        // -30, 0, 15, 0, -10, 0, played after the 300 ms slide-in.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(webView, "translationY",
                -bounceDistance, 0,bounceDistance/2, 0, -bounceDistance/3, 0);
        animator1.setDuration(600);

        AnimatorSet animators = new AnimatorSet();
        animators.play(animator0).before(animator1);
        animators.start();
        animators.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                bannerShown = true;
                syncBannerState();
                hidden = false;
                animating = false;
            }
        });

        //添加广播播放自动播放暂停
        stopAutoPlay();
    }

    /**
     * 隐藏第三方页面
     */
    public void hideBanner() {
        animating = true;
        // Slides back to the hidden offset; flags and visibility change only in finishHide, once
        // the animation ends.
        ObjectAnimator animator = ObjectAnimator.ofFloat(webView, "translationY", 0, startTranslation);
        animator.setDuration(300);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishHide();
            }
        });
    }

    /**
     *
     *  隐藏第三方页面
     */
    public void finishHide() {

        // Resets every panel flag, publishes the closed state, hides the views and lets auto-play
        // resume unless it is paused.
        hidden = true;
        animating = false;
        bannerShown = false;
        syncBannerState();
        if(webView != null){
            webView.setVisibility(View.GONE);
        }

        if(webLayout != null){
            webLayout.setVisibility(View.GONE);
        }
        //添加广播播放自动播放开启
        startAutoPlay();
    }

    /**
     * 设置banner状态是否可被暂停
     * @param i 状态 0_暂停 1_开启
     */
    public void setAutoPlayPaused(int i) {
        // 0 pauses; any other value resumes, though startAutoPlay still requires more than one
        // banner.
        if (i == 0) {
            autoPlayPaused = true;
            stopAutoPlay();
        } else {
            autoPlayPaused = false;
            startAutoPlay();
        }
    }

    /**
     * 清除广播
     */
    public void release() {

        if(banners != null ){
            banners = null;
        }
        stopAutoPlay();
        // The WebView is detached from its parent before it is destroyed, and the field is set to
        // null, which the null checks in openHardware depend on.
        synchronized(RoomBannerWebManager.class){
            if(webView != null){
                ((ViewGroup) webView.getParent()).removeView(webView);
                webView.clearCache(true);
                destroyWebView(webView);
                webView = null;
            }
        }
        actionHandler = null;

    }

    /**
     *
     * 释放webview
     */
    @SuppressLint("NewApi")
    private void destroyWebView(WebView webView) {
        // All teardown steps share one try block, so an exception skips the steps after it,
        // including destroy.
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
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * 隐藏广播
     */
    public void hideContainer() {
        // Only switches between VISIBLE and GONE; both methods leave an INVISIBLE container as it
        // is.
        if (bannerContainer != null && bannerContainer.getVisibility() == View.VISIBLE) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 显示广播
     */
    public void showContainer() {
        if (bannerContainer != null && bannerContainer.getVisibility() == View.GONE) {
            bannerContainer.setVisibility(View.VISIBLE);
        }
    }


}
