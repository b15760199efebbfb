/*
 * A share panel of five tappable targets: Weibo, WeChat circle, WeChat friend, QQ friend and QQ
 * Zone. All five share one ShareContent payload, which is built once at construction from the
 * user's profile settings and app config. Each tap toggles its icon's selected state, and only a
 * tap that leaves the icon selected starts a share. Failed WeChat and Weibo paths call
 * deselectShareItem so the icon goes back to unselected. WeChat shares start the host app's
 * WXEntryActivity, found by reflection, and QQ shares go through CommonUtil. Weibo goes through
 * ShareHandler messages, which either log in first or start SinaShareAcitivty once the stored
 * session is valid. The Weibo login result reaches the SDK object only through this view's
 * onActivityResult.
 */
package com.galmeto.meshow.push.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.share.SinaShareAcitivty;
import com.galmeto.kkcommon.struct.ShareContent;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.meshow.push.R;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.c;
import com.sina.weibo.sdk.auth.e;
import com.sina.weibo.sdk.auth.f;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 分享面板
 */
public class KKPluginShareView extends LinearLayout {

    /**
     * Used for inflation, intents, toasts and the WeChat API. loginWeibo casts it to Activity, so
     * Weibo login needs the panel to be built with an Activity.
     */
    private Context context;
    /**
     * One payload reused by every target. Each share method overwrites contentType (and the WeChat
     * ones hasReason) before sending it, so the last tap decides those fields.
     */
    private ShareContent shareParams;

    /**
     * Public and also returned by getShareWeiboBtn, so outside code can read or change the Weibo
     * toggle state directly.
     */
    public ImageView weiboIcon;
    private ImageView wechatFriendIcon;
    private ImageView qqFriendIcon;
    private ImageView wechatCircleIcon;
    private ImageView qqZoneIcon;

    /**
     * Created only inside loginWeibo. Until then onActivityResult has nothing to forward to.
     */
    private com.sina.weibo.sdk.auth.a.a_2 weiboShareApi;
    private int currentShareType = -1;
    private AuthInfo weiboAuthInfo;
    /**
     * Replaced with a freshly created instance on every WeChat share call rather than reused.
     */
    private IWXAPI wxApi;
    /**
     * Carries the Weibo login and share steps as messages 1 and 2. It is created with the panel,
     * so it runs on the looper of the thread that built the view.
     */
    private ShareHandler handler = new ShareHandler(this);

    public KKPluginShareView(Context context) {
        super(context);
        this.context = context;
        initViews();
        initShareParams();
    }


    public KKPluginShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        initShareParams();
    }

    public KKPluginShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        initShareParams();
    }

    /**
     * Reads profile and config values only here, so later profile changes are not seen until a new
     * panel is built. userId and roomId both take getProfileC.
     */
    private void initShareParams() {
        shareParams = new ShareContent();
        shareParams.flag = 1;
        shareParams.hidden = true;
        shareParams.shareType = 4;
        shareParams.userId = CommonSettings.getInstance().getProfileC();
        shareParams.dancePath = CommonSettings.getInstance().getProfileName();
        shareParams.cover = CommonSettings.getInstance().getAvatarUrl1280();
        // The profile name and the cover URL each get a cache path of pictureCacheDir plus the
        // string's hashCode. For example "a" gives pictureCacheDir + "97", and a negative hash
        // gives a name starting with '-'. The download is started only for non-empty values, so
        // content and url stay unset otherwise.
        if (!TextUtils.isEmpty(shareParams.dancePath)) {
            shareParams.content = AppConfig.pictureCacheDir + shareParams.dancePath.hashCode();
            CommonUtil.downloadIfAbsent(shareParams.dancePath, shareParams.content);
        }
        if (!TextUtils.isEmpty(shareParams.cover)) {
            shareParams.url = AppConfig.pictureCacheDir + shareParams.cover.hashCode();
            CommonUtil.downloadIfAbsent(shareParams.cover, shareParams.url);
        }
        shareParams.nickname = PushSettings.getInstance().getNickname();
        shareParams.roomId = CommonSettings.getInstance().getProfileC();
        shareParams.title = ConfigHolder.getInstance().getConfig().getShareTitle();
        // audioHost is the configured share format with the profile bio substituted. The QQ share
        // calls later pass it as their first text argument.
        shareParams.audioHost = String.format(ConfigHolder.getInstance().getConfig().getShareFormat(),
                CommonSettings.getInstance().getProfileBio());
    }

    /**
     * Inflates with attachToRoot true, so the returned view is this panel and the lookups below
     * search its own children.
     */
    private void initViews() {
        View view = LayoutInflater.from(context).inflate(
                R.layout.kk_plugin_share_view,
                KKPluginShareView.this, true);
        weiboIcon = (ImageView) view.findViewById(R.id.share_weibo_icon);
        wechatCircleIcon = (ImageView) view.findViewById(R.id.share_wechat_circle_icon);
        wechatFriendIcon = (ImageView) view.findViewById(R.id.share_wechat_friend_icon);
        qqFriendIcon = (ImageView) view.findViewById(R.id.share_qq_friend_icon);
        qqZoneIcon = (ImageView) view.findViewById(R.id.share_qq_zone_icon);
        // Clicks go to the surrounding layouts, not the icons, and map to positions 0 Weibo, 1
        // WeChat circle, 2 WeChat friend, 3 QQ friend and 4 QQ Zone. deselectShareItem uses the
        // same numbering.
        view.findViewById(R.id.share_weibo_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareItemClicked(0);
            }
        });
        view.findViewById(R.id.share_wechat_circle_layout).setOnClickListener(new
                                                                                      OnClickListener() {
                                                                                          @Override
                                                                                          public void
                                                                                          onClick(View v) {
                                                                                              onShareItemClicked(1);
                                                                                          }
                                                                                      });
        view.findViewById(R.id.share_wechat_friend_layout).setOnClickListener(new
                                                                                      OnClickListener() {
                                                                                          @Override
                                                                                          public void
                                                                                          onClick(View v) {
                                                                                              onShareItemClicked(2);
                                                                                          }
                                                                                      });
        view.findViewById(R.id.share_qq_friend_layout).setOnClickListener(new
                                                                                  OnClickListener() {
                                                                                      @Override
                                                                                      public void
                                                                                      onClick(View v) {
                                                                                          onShareItemClicked(3);
                                                                                      }
                                                                                  });
        view.findViewById(R.id.share_qq_zone_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareItemClicked(4);
            }
        });
    }

    /**
     * A second tap on a selected item only deselects it, so nothing is shared or undone. Positions
     * outside 0 to 4 do nothing.
     */
    private void onShareItemClicked(int position) {
        switch (position) {
            case 0: {
                // The toggle happens first. Only a tap that selects acts: with a valid session it
                // shares, without a session it starts login.
                weiboIcon.setSelected(!weiboIcon.isSelected());
                if (weiboIcon.isSelected() && CommonSettings.getInstance().isWeiboSessionValid()) {
                    // 已授权，直接分享
                    Message msg = handler.obtainMessage(2);
                    // Sent through the handler rather than called directly, so the share runs on a
                    // later turn of the looper, after this click returns. Message 2 checks the
                    // session again there.
                    handler.sendMessage(msg);
                } else if (weiboIcon.isSelected()) {
                    // 未授权，先登录微博
                    Message msg = handler.obtainMessage(1);
                    // Message 1 runs loginWeibo. Its success callback then sends message 2 to
                    // finish the share.
                    handler.sendMessage(msg);
                }
            }
            break;
            case 1: {
                // The WeChat and QQ items call their share methods directly. The WeChat methods
                // clear the icon themselves on failure, the QQ ones do not.
                wechatCircleIcon.setSelected(!wechatCircleIcon.isSelected());
                if (wechatCircleIcon.isSelected()) {
                    shareToWechatCircle();
                }
            }
            break;
            case 2: {
                wechatFriendIcon.setSelected(!wechatFriendIcon.isSelected());
                if (wechatFriendIcon.isSelected()) {
                    shareToWechatFriend();
                }
            }
            break;
            case 3: {
                qqFriendIcon.setSelected(!qqFriendIcon.isSelected());
                if (qqFriendIcon.isSelected()) {
                    shareToQQ();
                }
            }
            break;
            case 4: {
                qqZoneIcon.setSelected(!qqZoneIcon.isSelected());
                if (qqZoneIcon.isSelected()) {
                    shareToQQZone();
                }
            }
            break;
        }
    }

    /**
     * Public, so outside code can clear a target, for example after a share result. The WeChat and
     * Weibo failure paths call it so the icon does not stay selected. Unknown types are ignored.
     */
    public void deselectShareItem(int type) {
        switch (type) {
            case 0: {
                weiboIcon.setSelected(false);
            }
            break;
            case 1: {
                wechatCircleIcon.setSelected(false);
            }
            break;
            case 2: {
                wechatFriendIcon.setSelected(false);
            }
            break;
            case 3: {
                qqFriendIcon.setSelected(false);
            }
            break;
            case 4: {
                qqZoneIcon.setSelected(false);
            }
            break;
        }
    }

    /**
     * 分享到微信朋友
     */
    private boolean shareToWechatFriend() {
        // contentType 3 and hasReason false are written before any check, so they stay on the
        // shared payload even if this share fails.
        shareParams.contentType = 3;
        shareParams.hasReason = false;
        // Installation, API support and registration must all pass. Otherwise a toast is shown,
        // icon 2 is cleared and false is returned.
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        boolean wxInstalled = wxApi.isWXAppInstalled();
        if (wxInstalled && wxApi.isWXAppSupportAPI()) {
            boolean isRegister = wxApi.registerApp("YOUR_WECHAT_APP_ID");
            if (isRegister) {
                // A friend share also requires the picture at sharePicPathAlias to exist already.
                // The circle share skips this check.
                String shareimage = AppConfig.sharePicPathAlias;
                File shareImageFile = new File(shareimage);
                if (!shareImageFile.exists()) {
                    DebugLog.error("TAG", "file not find....path=" + shareimage);
                    deselectShareItem(2);
                    return false;
                }
                try {
                    // The entry activity is looked up by name in the host app's package; for
                    // example package x.y gives x.y.wxapi.WXEntryActivity. If the class is absent,
                    // the exception is only printed.
                    Class clazz = Class.forName(context.getPackageName() + ".wxapi" + "" +
                                                        ".WXEntryActivity");
                    Intent intent = new Intent(context, clazz);
                    intent.putExtra("loginType", "wechat_share");
                    intent.putExtra("share", shareParams);
                    // isToCircle false and stat code 40005 are what set this apart from the circle
                    // share, which sends true and 40004 with the same extras otherwise.
                    intent.putExtra("isToCircle", false);
                    context.startActivity(intent);
                    StatRemark.insertPage("400", "40005");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                CommonUtil.showShortToastById(context, R.string.kk_room_share_weixin_none);
                deselectShareItem(2);
                return false;
            }
        } else {
            CommonUtil.showShortToastById(context, R.string.kk_room_share_weixin_none);
            deselectShareItem(2);
            return false;
        }
        return true;
    }

    /**
     * 分享到朋友圈
     */
    private boolean shareToWechatCircle() {
        // contentType 5 and hasReason true mark the circle share. They are set before the checks,
        // so they remain on the payload even on failure.
        shareParams.contentType = 5;
        shareParams.hasReason = true;
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        boolean wxInstalled = wxApi.isWXAppInstalled();
        if (wxInstalled && wxApi.isWXAppSupportAPI()) {
            boolean isRegister = wxApi.registerApp("YOUR_WECHAT_APP_ID");
            if (isRegister) {
                // Besides the checks the friend share makes, the installed app's supported API
                // level must reach the constant below. Lower levels get the same toast and a
                // cleared icon.
                int wxSdkVersion = wxApi.getWXAppSupportAPI();
                //判断微信版本，如果版本低于朋友圈版本，不发消息提示并返回
                if (wxSdkVersion < 0x21020001) {
                    CommonUtil.showShortToastById(context, R.string.kk_room_share_weixin_none);
                    deselectShareItem(1);
                    return false;
                }
                try {
                    Class clazz = Class.forName(context.getPackageName() + ".wxapi" + "" +
                                                        ".WXEntryActivity");
                    Intent intent = new Intent(context, clazz);
                    intent.putExtra("loginType", "wechat_share");
                    intent.putExtra("share", shareParams);
                    intent.putExtra("isToCircle", true);
                    context.startActivity(intent);
                    StatRemark.insertPage("400", "40004");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                CommonUtil.showShortToastById(context, R.string.kk_room_share_weixin_none);
                deselectShareItem(1);
                return false;
            }
        } else {
            CommonUtil.showShortToastById(context, R.string.kk_room_share_weixin_none);
            deselectShareItem(1);
            return false;
        }
        return true;
    }

    /**
     * 分享到新浪微博
     */
    private void shareToSinaWeibo() {
        // Reached only from ShareHandler message 2 after the session check. It sets contentType 2
        // and hands the whole payload to SinaShareAcitivty.
        if (null != shareParams) {
            shareParams.contentType = 2;
            Intent intent = new Intent(context, SinaShareAcitivty.class);
            intent.putExtra("share", shareParams);
            context.startActivity(intent);
        }
    }

    /**
     * 分享到QQ空间
     */
    private void shareToQQZone() {
        DebugLog.info("KKPluginShareView", "shareQQZone");
        shareParams.contentType = 1;
        // dancePath, which holds the profile name, is passed as the image argument. audioHost is
        // passed as the first text, getShareContent as the body, and a URL built from the payload.
        // Nothing here clears the icon, so it stays selected until it is tapped again or
        // deselectShareItem(4) is called.
        String shareImgUrl = shareParams.dancePath;
        CommonUtil.shareToQzone(context, shareParams.audioHost, getShareContent(), ShareContent
                .buildNewsUrl(shareParams), shareImgUrl, 4,
                                shareParams);
        StatRemark.insertPage("400", "40007");
    }

    /**
     * 分享到QQ好友
     */
    private void shareToQQ() {
        DebugLog.info("KKPluginShareView", "shareQQ");
        // Same arguments as the QQ Zone share. Only contentType 4, the CommonUtil call and stat
        // code 40006 differ.
        shareParams.contentType = 4;
        String shareImgUrl = shareParams.dancePath;
        CommonUtil.shareToQQ(context, shareParams.audioHost, getShareContent(), ShareContent
                     .buildNewsUrl(shareParams), shareImgUrl, 4,
                             shareParams);
        StatRemark.insertPage("400", "40006");
    }

    /**
     * Returns null only when no payload exists; every constructor sets one, so in practice the
     * text comes from ShareContent.buildShareText.
     */
    private String getShareContent() {
        if (shareParams == null) {
            return null;
        }
        return ShareContent.buildShareText(context, shareParams);
    }

    // 新浪微博授权回调
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards to the Weibo SDK object only once loginWeibo has created it. Results that
        // arrive earlier are dropped.
        if (weiboShareApi != null) {
            weiboShareApi.a(requestCode, resultCode, data);
        }
    }


    /**
     * 登录微博
     */
    private void loginWeibo() {
        // The requested permissions are joined into one comma-separated scope string for AuthInfo.
        String scope = "email," + "direct_messages_read," + "direct_messages_write," + "friendships_groups_read," +
                "friendships_groups_write," + "statuses_to_me_read," + "follow_app_official_microblog," + "invitation_write";
        weiboAuthInfo = new AuthInfo(context, CommonUtil.getWeiboAppId(),
                "http://api.weibo.com/oauth2/default.html", scope);
        // Casting context requires the panel to live in an Activity; any other Context throws
        // ClassCastException here.
        weiboShareApi = new com.sina.weibo.sdk.auth.a.a_2((Activity) context);

        weiboShareApi.a(new e() {

            @Override
            public void a(c value) {
                // Only a non-null result that passes its check is stored. Otherwise the icon is
                // cleared and a server-error toast is shown.
                if (value != null && value.a()) {
                    String token = value.c();
                    // The value is divided by 1000 and truncated to int; for example 7200000
                    // becomes 7200.
                    int expires_in = (int) (value.e() / 1000L);
                    String uid = value.b();
                    DebugLog.debug("KKPluginShareView", "======weibotest onComplete " +
                            "expires_in = " + expires_in + ", uid = " + uid);
                    // A save failure is only printed. Message 2 is still sent, but it shares only
                    // if the stored session then counts as valid.
                    try {
                        CommonSettings.getInstance().saveWeiboLogin(uid, token, expires_in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(2);
                } else {
                    deselectShareItem(0);
                    CommonUtil.showShortToast(context, context.getString(R.string.kk_error_weibo_server));
                }
            }

            @Override
            public void a() {
                // The no-argument callback only clears the Weibo selection and shows no toast.
                deselectShareItem(0);
            }

            @Override
            public void a(f e) {
                // The callback taking f clears the selection and shows the same server-error toast
                // as a rejected result.
                deselectShareItem(0);
                CommonUtil.showShortToast(context, context.getString(R.string.kk_error_weibo_server));
            }
        });
    }

    public ImageView getShareWeiboBtn() {
        return weiboIcon;
    }


    /**
     * Static and holding the panel through a WeakReference, so queued messages do not keep it
     * alive; once the view is collected, messages are dropped. Message codes other than 1 and 2
     * are ignored.
     */
    private static class ShareHandler extends Handler {

        private WeakReference<KKPluginShareView> viewRef;

        public ShareHandler(KKPluginShareView view) {
            this.viewRef = new WeakReference<KKPluginShareView>(view);
        }

        /**
         * Overrides dispatchMessage itself, so a posted Runnable or Handler.Callback is bypassed
         * and only msg.what decides the action.
         */
        @Override
        public void dispatchMessage(Message msg) {
            final KKPluginShareView view = viewRef.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    view.loginWeibo();
                }
                break;
                case 2: {
                    // Checked again because message 2 also comes from the login callback, which
                    // sends it even when saving the login failed.
                    if (CommonSettings.getInstance().isWeiboSessionValid()) {
                        view.shareToSinaWeibo();
                    }
                }
                break;
            }
        }
    }
}
