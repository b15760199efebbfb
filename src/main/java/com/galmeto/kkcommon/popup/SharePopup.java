/*
 * Builds a share panel for a room, a feed post, a user profile or a captured image, and sends the
 * filled ShareContent to WeChat friends or moments, QQ, Qzone, the SinaShareAcitivty screen or the
 * clipboard. Each constructor fills shareData from its source object, derives cache paths from the
 * image URLs' hash codes and starts their downloads. createView inflates the layout once, wires
 * every channel button, picks the top tip text and requests the share-chest amount, whose reply
 * re-runs refreshSharechest. refreshSharechest may chain a reward-state request and then
 * loadCoffers, and these callbacks write into contentView. Channel handlers record a channel code
 * in shareData.contentType, close the popup through closeListener and then hand off; release nulls
 * the view so that later replies are dropped.
 */
package com.galmeto.kkcommon.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.ArticleTask;
import com.galmeto.kkcommon.net.manager.callback.RoomInfoRequest;
import com.galmeto.kkcommon.net.manager.callback.UserLevelTask;
import com.galmeto.kkcommon.parser.ActorShareCoffersParser;
import com.galmeto.kkcommon.parser.FanFeedbackParser;
import com.galmeto.kkcommon.parser.FanFeedBackParser;
import com.galmeto.kkcommon.share.SinaShareAcitivty;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.LinkInfo;
import com.galmeto.kkcommon.struct.ShareContent;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class SharePopup implements PopupContent {

    private final String logTag = SharePopup.class.getSimpleName();

    protected Context context;

    /**
     * Inflated panel, built on the first createView and returned by later calls. release sets it
     * to null, and the network callbacks test it before touching the panel.
     */
    protected View contentView;

    /**
     * Host-supplied dismiss action. Every channel handler calls it directly before handing off, so
     * it must be set before any share button can be pressed.
     */
    protected View.OnClickListener closeListener;

    private View.OnClickListener backListener;

    /**
     * Attached to the screen-record button only when createView runs, so it has to be set before
     * the view is created.
     */
    private View.OnClickListener screenListener;

    /**
     * Share scene code. Scenes 9 and 11 suppress the reward texts, 13 and 14 mark image sharing in
     * the image constructor, and 14 adds the red-packet remark to click statistics.
     */
    protected int scene;

    /**
     * Payload passed to every channel. The constructors fill it, and the listeners then adjust
     * contentType, audioHost and, for audio, the body and image fields.
     */
    protected ShareContent shareData;

    private UserInfo2 shareSource;

    /**
     * Created anew by each WeChat listener. shareToWechatCircle reads it, so that method must only
     * run after wechatCircleListener has assigned it.
     */
    private IWXAPI wxApi;

    /**
     * Last reward flag from the room request; the value 1 triggers loadCoffers.
     */
    private int rewardState;

    /**
     * True only for scenes 13 and 14 from the image constructor. It selects the local-image calls
     * for QQ and Qzone and the image-share login type for WeChat.
     */
    protected boolean shotMode = false;

    /**
     * Share-chest amount. Any negative value hides the counter line; it starts at -1 unless a
     * GiftBundle supplies a value, and a successful chest reply overwrites it.
     */
    public int sharechest = -1;

    public int sharechestLimit;

    /**
     * Count and total from the fan feedback reply; loadCoffers formats both into
     * share_coffers_text.
     */
    private int coffersTotal;

    private int coffersCount;

    /**
     * Still-image URL from the feed detail, kept so the WeChat friend listener can restore
     * dancePath when it turns an audio share into a plain share.
     */
    private String imageUrl;

    /**
     * Feed body saved before the audio branch replaces dynamicHost. The image constructor's
     * parameter of the same name shadows this field, so it is not set there.
     */
    private String shareText;

    /**
     * Code of the last pressed channel, copied into shareData.contentType: Qzone 1,
     * SinaShareAcitivty 2, WeChat friend 3, QQ 4, WeChat moments 5, link copy 4103.
     */
    private int shareChannel;

    /**
     * Set for audio feeds so that WeChat receives the music-share type. The friend listener clears
     * it, so any later press in the same popup takes the plain path.
     */
    private boolean musicShare;

    /**
     * Builds a room share from a gift bundle. The bundle's chest values seed the counter before
     * any network reply arrives, and for room mode 0 the title is the bare nickname; any other
     * mode puts the nickname into the configured title format.
     */
    public SharePopup(Context context, GiftBundle giftBundleInfo, int shareScene) {
        this.context = context;
        this.scene = shareScene;
        this.shareSource = giftBundleInfo;
        this.sharechest = giftBundleInfo.sharechest;
        this.sharechestLimit = giftBundleInfo.sharechestLimit;
        shareData = new ShareContent();
        shareData.userId = CommonSettings.getInstance().getUserId();
        shareData.shareType = scene;
        shareData.roomId = giftBundleInfo.getRoomId();
        shareData.nickname = giftBundleInfo.getNickName();
        shareData.flag = giftBundleInfo.getRoomSource();
        shareData.title = giftBundleInfo.getTitle();
        if (giftBundleInfo.getRoomMode() == 0) {
            shareData.audioHost = giftBundleInfo.getNickName();
        } else {
            shareData.audioHost = String.format(ConfigHolder.getInstance().getConfig().getShareTitleFormat(), giftBundleInfo.getNickName());
        }
        shareData.dancePath = giftBundleInfo.shareImage;
        shareData.cover = giftBundleInfo.shareCover;
        // A non-negative chest ties mediaId to the room id, the same rule the chest reply in
        // createView applies later. There, a negative amount resets mediaId to 0.
        if (sharechest >= 0) {
            shareData.mediaId = shareData.roomId;
        }
        // The cache path is pictureCacheDir followed by the URL's hashCode. For example, a URL
        // hashing to 12345 maps to pictureCacheDir + "12345", and a negative hash keeps its minus
        // sign. An empty URL leaves its path unset.
        if (!TextUtils.isEmpty(shareData.dancePath))
            shareData.content = AppConfig.pictureCacheDir + shareData.dancePath.hashCode();
        if (!TextUtils.isEmpty(shareData.cover))
            shareData.url = AppConfig.pictureCacheDir + shareData.cover.hashCode();

        CommonUtil.downloadIfAbsent(shareData.dancePath, shareData.content);
        CommonUtil.downloadIfAbsent(shareData.cover, shareData.url);
    }

    /**
     * Builds a feed share. feedType 3 forces scene 11, which selects the title and body below and
     * later hides the reward text; the owner id serves as roomId, and nickname is taken from
     * feedInfo.url.
     */
    public SharePopup(Context context, FeedInfo feedInfo, int shareScene) {
        this.context = context;
        this.scene = shareScene;
        if (feedInfo.feedType == 3) {
            scene = 11;
        }
        shareData = new ShareContent();
        shareData.userId = CommonSettings.getInstance().getUserId();
        shareData.shareType = scene;
        shareData.roomId = feedInfo.ownerId;
        shareData.nickname = feedInfo.url;
        shareData.flag = feedInfo.count;
        shareData.newsId = feedInfo.timestamp;
        shareData.shareTarget = feedInfo.shareTarget;
        // Scene 11 uses the feed text as the title; every other scene formats the dynamic-title
        // resource around the nickname.
        if (shareData.shareType == 11) {
            shareData.audioHost = feedInfo.content;
        } else {
            shareData.audioHost = context.getString(R.string.kk_share_dynamic_title, shareData.nickname);
        }

        // When the feed has a media file, its formatted size is prefixed to the text.
        if (!TextUtils.isEmpty(feedInfo.mediaPath)) {
            String fileSize = CommonUtil.formatSize(CommonUtil.getFileSize(feedInfo.mediaPath));
            shareData.dynamicHost = fileSize + feedInfo.content;
        } else
            shareData.dynamicHost = feedInfo.content;

        // For scene 11 the formatted title becomes the body, the reverse of the title choice
        // above.
        if (shareData.shareType == 11) {
            shareData.dynamicHost = context.getString(R.string.kk_share_dynamic_title, shareData.nickname);
        }
        // An empty feed text replaces every body chosen above with a default: feedType 1 gets the
        // image default, and any other type gets the video default.
        if (TextUtils.isEmpty(feedInfo.content)) {
            shareData.dynamicHost = feedInfo.feedType == 1 ? context.getString(R.string.kk_share_dynamic_default_image) : context.getString(R.string.kk_share_dynamic_default_video);
        }
        shareText = shareData.dynamicHost;
        // feedType 1 takes the first image item for both image and thumbnail. Other types read the
        // detail block, and its image URL is also kept in imageUrl for a later audio downgrade.
        if (feedInfo.feedType == 1) {
            if (feedInfo.imageItems != null && feedInfo.imageItems.size() > 0) {
                LinkInfo linkInfo = feedInfo.imageItems.get(0);
                shareData.dancePath = linkInfo.imageUrl;
                shareData.cover = linkInfo.thumbUrl;
            }
        } else {
            if (feedInfo.detail != null) {
                shareData.dancePath = feedInfo.detail.imageUrl;
                shareData.cover = feedInfo.detail.coverUrl;
                imageUrl = shareData.dancePath;
            }
        }
        if (feedInfo.isAudio()) { //音频
            shareData.audioHost = feedInfo.audioTitle;
            shareData.dynamicHost = feedInfo.url;
            if (feedInfo.detail != null) {
                shareData.extra = feedInfo.detail.mediaUrl;
                shareData.dancePath = feedInfo.detail.posterUrl;
            }
            shareData.isAudio = true;
            musicShare = true;
        }
        if (!TextUtils.isEmpty(shareData.dancePath))
            shareData.content = AppConfig.pictureCacheDir + shareData.dancePath.hashCode();
        if (!TextUtils.isEmpty(shareData.cover))
            shareData.url = AppConfig.pictureCacheDir + shareData.cover.hashCode();

        CommonUtil.downloadIfAbsent(shareData.dancePath, shareData.content);
        CommonUtil.downloadIfAbsent(shareData.cover, shareData.url);
    }

    /**
     * Builds a user-profile share with the portrait as main image, the cover as thumbnail, plus
     * title and subtitle. No chest values are set, so sharechest stays -1 until the chest reply.
     */
    public SharePopup(Context context, UserInfo2 userInfo, int shareScene) {
        this.context = context;
        this.scene = shareScene;
        this.shareSource = userInfo;
        shareData = new ShareContent();
        shareData.userId = CommonSettings.getInstance().getUserId();
        shareData.shareType = scene;
        shareData.roomId = userInfo.getRoomId();
        shareData.nickname = userInfo.getNickName();
        shareData.flag = userInfo.getRoomSource();
        shareData.title = userInfo.getTitle();
        shareData.subTitle = userInfo.getSubTitle();
        shareData.dancePath = userInfo.getPortraitUrl();
        shareData.cover = userInfo.getCoverUrl();

        if (!TextUtils.isEmpty(shareData.dancePath))
            shareData.content = AppConfig.pictureCacheDir + shareData.dancePath.hashCode();
        if (!TextUtils.isEmpty(shareData.cover))
            shareData.url = AppConfig.pictureCacheDir + shareData.cover.hashCode();

        CommonUtil.downloadIfAbsent(shareData.dancePath, shareData.content);
        CommonUtil.downloadIfAbsent(shareData.cover, shareData.url);
    }

    /**
     * 分享图片
     *
     * @param shotPath ： 分享标题，为空时使用应用名
     * @param type     ： 13、14 为截图分享
     */
    public SharePopup(Context context, String shotPath, String shareText, String triggerId, String imageUrl, int type) {
        // Unlike the other constructors, this one does not assign shareData.userId. The shareText
        // argument goes into the static ShareContent.shareTitle and triggerId into the static
        // ShareContent.shareText, so both values outlive this popup.
        this.context = context;
        this.scene = type;
        shareData = new ShareContent();
        shareData.shareType = scene;
        // The title falls back to the app name when shotPath is empty.
        shareData.audioHost = TextUtils.isEmpty(shotPath) ? ResUtil.getAppName() : shotPath;
        ShareContent.shareTitle = shareText;
        DebugLog.debug(logTag, "=====0419 ShareTypePop shareUrl = " + triggerId);
        ShareContent.shareText = triggerId;
        DebugLog.debug(logTag, "=====0419 ShareTypePop mShare.shareUrl = " + ShareContent.buildNewsUrl(shareData));
        if (type == 13 || type == 14) {
            shotMode = true;
        }
        shareData.dancePath = imageUrl;
        shareData.cover = imageUrl;
        // For scenes 13 and 14 the image URL is used as the content path itself and nothing is
        // downloaded. Other types cache and download both images the same way the other
        // constructors do.
        if (type == 13 || type == 14) {
            shareData.content = shareData.dancePath;
        } else {
            if (!TextUtils.isEmpty(shareData.dancePath))
                shareData.content = AppConfig.pictureCacheDir + shareData.dancePath.hashCode();
            CommonUtil.downloadIfAbsent(shareData.dancePath, shareData.content);

            if (!TextUtils.isEmpty(shareData.cover))
                shareData.url = AppConfig.pictureCacheDir + shareData.cover.hashCode();
            CommonUtil.downloadIfAbsent(shareData.cover, shareData.url);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        // Returning the cached view keeps a second call from rewiring listeners or resending
        // requests.
        if (contentView != null) {
            return contentView;
        }

        if (KKCommonApplication.getInstance().isNetworkEnabled())
            contentView = LayoutInflater.from(context).inflate(R.layout.kk_room_h_pop_share_layout, null);
        else contentView = LayoutInflater.from(context).inflate(R.layout.kk_common_room_pop_share_layout, null);
        contentView.setFocusable(true);

        // Each listener field is read at this moment, so a subclass that replaces one must do so
        // before createView runs.
        contentView.findViewById(R.id.weixin_share_friend).setOnClickListener(wechatFriendListener);
        contentView.findViewById(R.id.weixin_share_circle).setOnClickListener(wechatCircleListener);
        contentView.findViewById(R.id.qq_share).setOnClickListener(qqListener);
        contentView.findViewById(R.id.qqZone_share).setOnClickListener(qqZoneListener);
        contentView.findViewById(R.id.weibo_share).setOnClickListener(weiboClickListener);
        contentView.findViewById(R.id.url_copy).setOnClickListener(urlCopyListener);
        // The backdrop and the cancel button both close through closeListener with a null guard;
        // only cancel logs a statistic.
        contentView.findViewById(R.id.dismiss_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != closeListener) {
                    closeListener.onClick(v);
                }
            }
        });

        contentView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRemark.insertPage(context, "21", "2115");
                if (null != closeListener) {
                    closeListener.onClick(v);
                }
            }
        });

        TextView topTextView = (TextView) contentView.findViewById(R.id.sharetext_top);
        // The reward tip needs room source flag 9, 1, 2 or 11, no login requirement and share
        // reward enabled, and it never applies to scenes 9 or 11. For example, flag 2 with reward
        // open and scene 4 shows the reward tip, while the same values with scene 9 show the plain
        // tip.
        boolean hasCoffers = (shareData.flag == 9 || shareData.flag == 1
                || shareData.flag == 2 || shareData.flag == 11);
        if (hasCoffers && (!CommonSettings.getInstance().isLoginRequired() && CommonSettings.getInstance().isShareRewardOpen())) {
            hasCoffers = true;
        } else {
            hasCoffers = false;
        }
        if (scene == 9 || scene == 11)
            hasCoffers = false;

        if (null != topTextView) {
            if (hasCoffers)
                topTextView.setText(R.string.kk_share_app_title_top_reward);
            else topTextView.setText(R.string.kk_share_app_title_top);
        }

        // The screen-record button stays visible only when shareType is 4, the SDK level is at
        // least 21 and the viewer's user id differs from the room id.
        View recordShareScreen = contentView.findViewById(R.id.pop_share_view_screen);
        if (recordShareScreen != null) {
            recordShareScreen.setOnClickListener(screenListener);
            if (shareData.shareType != 4 ||
                    CommonUtil.getSdkVersion() < 21 || CommonSettings.getInstance().getUserId() == shareData.roomId) {
                recordShareScreen.setVisibility(View.INVISIBLE);
            }
        }

        // Within this class, the static ShareContent.shareText is assigned only by the image
        // constructor. For other share kinds it holds whatever value was last stored.
        if (TextUtils.isEmpty(ShareContent.shareText)) {
            contentView.findViewById(R.id.pop_share_view6).setVisibility(View.INVISIBLE);
        }

        LinearLayout titleLayout = (LinearLayout) contentView.findViewById(R.id.sharetitlelayout);
        // The title is measured unconstrained so that getHeight can subtract its natural height
        // before the popup is laid out.
        titleLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        titleHeight = titleLayout.getMeasuredHeight();
        // Draws the counter from the constructor's chest values at once; the reply below redraws
        // it with server values.
        refreshSharechest();
        // Flag 16 skips the chest request and keeps the constructor's values.
        if (shareData.flag != 16) {
            TaskRegistry.getInstance().submit(new ArticleTask(context, shareData.roomId, new ResultCallback<ActorShareCoffersParser>() {
                @Override
                public void onResult(ActorShareCoffersParser actorShareCoffersParser) throws Exception {
                    // A null contentView means release has run, so the reply is dropped. Only
                    // error code 0 updates the chest; refreshSharechest then runs again, and it
                    // also resubmits the reward-state request.
                    if (contentView != null && actorShareCoffersParser.getErrorCode() == 0) {
                        sharechest = actorShareCoffersParser.amount;
                        sharechestLimit = actorShareCoffersParser.limit;
                        if (sharechest >= 0)
                            shareData.mediaId = shareData.roomId;
                        else shareData.mediaId = 0;
                        refreshSharechest();
                    }
                }
            }));
        }
        StatRemark.insertPage(context, "21", "99");
        return contentView;
    }

    /**
     * Runs only after refreshSharechest gets reward state 1. It writes into contentView from the
     * callback, and skips that once the view has been released.
     */
    private void loadCoffers(long roomId) {
        TaskRegistry.getInstance().submit(new UserLevelTask(new ResultCallback<FanFeedbackParser>() {
            @Override
            public void onResult(FanFeedbackParser fanFeedbackParser) throws Exception {
                if (contentView == null) return;
                if (fanFeedbackParser.isSuccess()) {
                    // On success the top text depends on whether login is required. The coffers
                    // line gets the formatted count and the raw total; for example, count 1200 and
                    // total 50 pass formatNumber(1200) and "50" into the string.
                    coffersTotal = fanFeedbackParser.total;
                    coffersCount = fanFeedbackParser.count;
                    // 标题文字
                    if (!CommonSettings.getInstance().isLoginRequired()) {
                        ((TextView) contentView.findViewById(R.id.sharetext_top))
                                .setText(R.string.kk_share_pop_feed_back_top);
                    } else {
                        ((TextView) contentView.findViewById(R.id.sharetext_top))
                                .setText(R.string.kk_share_app_title_top);
                    }
                    ((TextView) contentView.findViewById(R.id.share_coffers_text))
                            .setText(context.getString(R.string.kk_share_pop_feed_back_coffer, CommonUtil.formatNumber(coffersCount), coffersTotal + ""));
                } else {
                    // A failed reply shows the mapped error message as a toast and leaves the
                    // panel text as it was.
                    CommonUtil.showShortToast(context, ErrorMessages.getErrorMessage(fanFeedbackParser.getErrorCode()));
                }
            }
        }, roomId));
    }


    /**
     * Redraws the chest line and top tip from sharechest and sharechestLimit, and for a positive
     * roomId asks for the room's reward state, which can lead to loadCoffers overwriting the same
     * two views. It reads contentView directly, so it must only run while the view exists.
     */
    private void refreshSharechest() {
        if (shareData.roomId > 0) {
            TaskRegistry.getInstance().submit(new RoomInfoRequest(context, new ResultCallback<FanFeedBackParser>() {
                @Override
                public void onResult(FanFeedBackParser rewardStateParser) throws Exception {
                    // Only a successful reply is stored; a reward state other than 1 leaves the
                    // chest display as drawn.
                    if (rewardStateParser.isSuccess()) {
                        rewardState = rewardStateParser.fanFeedBack;
                        if (rewardState == 1) {  //加载打赏信息
                            loadCoffers(shareData.roomId);
                        }
                    }
                }
            }, shareData.roomId));
        }

        // Scenes 9 and 11 always show the plain tip and hide the coffers line, whatever the chest
        // values are.
        if (scene == 9 || scene == 11) {
            ((TextView) contentView.findViewById(R.id.sharetext_top)).setText(R.string.kk_share_app_title_top);
            ((TextView) contentView.findViewById(R.id.share_coffers_text)).setVisibility(View.GONE);
        } else {
            TextView sharechestView = (TextView) contentView.findViewById(R.id.share_coffers_text);
            if (sharechestView != null) {
                // For example, amount 30 and limit 100 show both numbers through formatNumber,
                // while an amount of -1 hides the line.
                if (sharechest >= 0) {
                    sharechestView.setVisibility(View.VISIBLE);
                    sharechestView.setText(context.getString(R.string.kk_meshow_sharechest_title,
                            CommonUtil.formatNumber(sharechest), CommonUtil.formatNumber(sharechestLimit)));
                } else {
                    sharechestView.setVisibility(View.GONE);
                }
            }
            TextView tipView = (TextView) contentView.findViewById(R.id.sharetext_top);
            // The tip changes only when a chest exists; otherwise the text chosen in createView
            // remains.
            if (tipView != null && sharechest >= 0) {
                if (!CommonSettings.getInstance().isLoginRequired()) {
                    tipView.setText(R.string.kk_share_app_title_top_sharechest);
                } else {
                    tipView.setText(R.string.kk_share_app_title_top);
                }
            }
        }
    }

    // 分享到微信朋友圈
    protected void shareToWechatCircle(View v) {
        // Moments sharing needs a WeChat supported API level of at least 0x21020001. A lower level
        // shows the kk_room_share_weixin_none toast, and the popup stays open.
        if (wxApi.getWXAppSupportAPI() >= 0x21020001) {
            closeListener.onClick(v);
            // hasReason is set to true before openWechatEntry builds its intent, so the moments
            // flag travels with shareData.
            setToCircle(true);
            openWechatEntry(true);
            // Scene 14 logs the red-packet attribute as a remark. Other scenes remove that
            // attribute and log a plain page statistic, the same split the other channels use.
            if (scene == 14) {
                StatRemark.onClickRemark("21", "2104", new String[]{"remark", String.valueOf(KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet"))});
            } else {
                KKCommonApplication.getInstance().removeAttribute("key_bonus_red_packet");
                StatRemark.insertPage(context, "21", "2104");
            }
        } else {
            CommonUtil.showShortToastById(context, R.string.kk_room_share_weixin_none);
        }
    }

    /**
     * Closes the popup, then opens SinaShareAcitivty with shareData. Subclasses can override it to
     * change the handoff.
     */
    protected void notifyShareClicked(View v) {
        closeListener.onClick(v);
        openSinaShare();
    }

    private void openSinaShare() {
        Intent intent = new Intent(context, SinaShareAcitivty.class);
        intent.putExtra("share", shareData);
        context.startActivity(intent);
    }

    /**
     * Share text for QQ, Qzone and the clipboard, built by ShareContent.buildShareText; it is null
     * only when shareData is null.
     */
    private String getShareContent() {
        return null == shareData ? null : ShareContent.buildShareText(context, shareData);
    }

    private void shareToWechatFriend(View v) {
        if (shareData.shareType == 8 && !TextUtils.isEmpty(shareData.dancePath)) {
        }
        // Closes the popup, marks a friend share with hasReason set to false, then launches the
        // WeChat entry screen.
        closeListener.onClick(v);
        setToCircle(false);
        openWechatEntry(false);
    }

    private void setToCircle(boolean toCircle) {
        shareData.hasReason = toCircle;
    }

    /**
     * The entry screen is found by reflection as the app's own package plus
     * ".wxapi.WXEntryActivity". If that class is absent, the exception is printed and nothing
     * opens.
     */
    private void openWechatEntry(boolean isToCircle) {
        try {
            Intent intent = new Intent(context, Class.forName(context.getPackageName() + ".wxapi.WXEntryActivity"));
            // loginType priority is image share in shot mode, then music share for audio, then
            // plain share.
            if (shotMode) {
                intent.putExtra("loginType", "wechat_imgshare");
            } else if (musicShare) {
                intent.putExtra("loginType", "wechat_music_share");
            } else {
                intent.putExtra("loginType", "wechat_share");
            }
            intent.putExtra("share", shareData);
            intent.putExtra("isToCircle", isToCircle);
            intent.putExtra("isShot", shotMode);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeListener = listener;
    }

    public void setBackListener(View.OnClickListener listener) {
        backListener = listener;
    }

    @Override
    public void release() {
        contentView = null;
        closeListener = null;
        weiboClickListener = null;
        wechatFriendListener = null;
        qqListener = null;
        urlCopyListener = null;
        wxApi = null;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        // Height is fallbackWidth minus 265 density-scaled pixels and the title height. For
        // example, fallbackWidth 1080, density 3 and title 120 give 1080 - (795 + 120) = 165;
        // titleHeight is 0 until createView measures it.
        return (int) (AppConfig.fallbackWidth - (265 * AppConfig.density + titleHeight));
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupShareAnimation;
    }

    @Override
    public Drawable getBackground() {
        return null;
    }

    protected int titleHeight;

    @Override
    public int getDefaultWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDefaultHeight() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    /**
     * The same id is used to create the WeChat API object and to register it, so both calls always
     * agree.
     */
    private String getWechatAppId() {
        return "YOUR_WECHAT_APP_ID";
    }

    public void setScreenListener(View.OnClickListener listener) {
        screenListener = listener;
    }

    protected View.OnClickListener weiboClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                v.setTag(false);
            }
            // Records the channel code, then notifyShareClicked closes the popup and opens the
            // share screen before the click is logged.
            shareChannel = 2;
            shareData.contentType = shareChannel;
            notifyShareClicked(v);
            if (scene == 14) {
                StatRemark.onClickRemark("21", "2107", new String[]{"remark", String.valueOf(KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet"))});
            } else {
                KKCommonApplication.getInstance().removeAttribute("key_bonus_red_packet");
                StatRemark.insertPage(context, "21", "2107");
            }
        }
    };

    // 分享到微信朋友圈
    protected View.OnClickListener wechatCircleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                v.setTag(false);
            }
            shareChannel = 5;
            shareData.contentType = shareChannel;
            // A new API object is created on every press and stored for shareToWechatCircle.
            // Sharing continues only if WeChat is installed and supported and registration
            // succeeds; a failed registration shows nothing.
            wxApi = WXAPIFactory.createWXAPI(context, getWechatAppId());
            if (wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()) {
                if (wxApi.registerApp(getWechatAppId())) {
                    shareToWechatCircle(v);
                }
            } else {
                CommonUtil.showShortToastById(context, R.string.kk_room_share_weixin_none);
            }
        }
    };

    protected View.OnClickListener wechatFriendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                v.setTag(false);
            }
            shareChannel = 3;
            shareData.contentType = shareChannel;
            // An empty title falls back to the room-title resource built around the nickname.
            if (TextUtils.isEmpty(shareData.audioHost)) {
                shareData.audioHost = context.getString(R.string.kk_share_room_title, shareData.nickname);
            }

            // An audio share is turned into a plain share here: the body comes back from
            // shareText, extra is cleared and the image is reset to imageUrl. Clearing musicShare
            // also keeps a later moments press from using the music type.
            if (musicShare) {//音频分享设置
                shareData.dynamicHost = shareText;
                shareData.extra = "";
                shareData.dancePath = imageUrl;
                musicShare = false;
            }
            wxApi = WXAPIFactory.createWXAPI(context, getWechatAppId());
            if (wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()) {
                if (wxApi.registerApp(getWechatAppId())) {
                    shareToWechatFriend(v);
                    if (scene == 14) {
                        StatRemark.onClickRemark("21", "2103", new String[]{"remark", String.valueOf(KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet"))});
                    } else {
                        KKCommonApplication.getInstance().removeAttribute("key_bonus_red_packet");
                        StatRemark.insertPage(context, "21", "2103");
                    }
                }
            } else {
                CommonUtil.showShortToastById(context, R.string.kk_room_share_weixin_none);
            }
        }
    };

    protected View.OnClickListener qqListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                v.setTag(false);
            }
            shareChannel = 4;
            shareData.contentType = shareChannel;
            if (TextUtils.isEmpty(shareData.audioHost)) {
                shareData.audioHost = context.getString(R.string.kk_share_room_title, shareData.nickname);
            }
            // dancePath serves as the share image, with a fixed default image URL when it is
            // empty.
            String coverUrl = shareData.dancePath;

            if (TextUtils.isEmpty(coverUrl)) coverUrl = "https://cdn.example/share/image/mala.png";
            closeListener.onClick(v);
            // Shot mode goes through shareLocalImageToQQ and other shares through shareToQQ; both
            // receive the title, share text, news URL, image, scene and shareData.
            if (shotMode)
                CommonUtil.shareLocalImageToQQ(context, shareData.audioHost, getShareContent(), ShareContent.buildNewsUrl(shareData), coverUrl, scene, shareData);
            else
                CommonUtil.shareToQQ(context, shareData.audioHost, getShareContent(), ShareContent.buildNewsUrl(shareData), coverUrl, scene, shareData);
            if (scene == 14) {
                StatRemark.onClickRemark("21", "2105", new String[]{"remark", String.valueOf(KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet"))});
            } else {
                KKCommonApplication.getInstance().removeAttribute("key_bonus_red_packet");
                StatRemark.insertPage(context, "21", "2105");
            }
        }
    };

    protected View.OnClickListener qqZoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                v.setTag(false);
            }
            shareChannel = 1;
            shareData.contentType = shareChannel;
            // Unlike the QQ listener, this one does not replace an empty title.
            String coverUrl = shareData.dancePath;
            if (TextUtils.isEmpty(coverUrl)) coverUrl = "https://cdn.example/share/image/mala.png";
            closeListener.onClick(v);
            // Shot mode uses publishToQzone and other shares use shareToQzone, with the same
            // arguments as the QQ path.
            if (shotMode)
                CommonUtil.publishToQzone(context, shareData.audioHost, getShareContent(), ShareContent.buildNewsUrl(shareData), coverUrl, scene, shareData);
            else
                CommonUtil.shareToQzone(context, shareData.audioHost, getShareContent(), ShareContent.buildNewsUrl(shareData), coverUrl, scene, shareData);
            if (scene == 14) {
                StatRemark.onClickRemark("21", "2106", new String[]{"remark", String.valueOf(KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet"))});
            } else {
                KKCommonApplication.getInstance().removeAttribute("key_bonus_red_packet");
                StatRemark.insertPage(context, "21", "2106");
            }
        }
    };

    protected View.OnClickListener urlCopyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KKCommonApplication.getInstance().removeAttribute("key_bonus_red_packet");
            // When page 84 is current, the copy is logged under that page's own ids; any other
            // page logs under page 21.
            if ("84".equals(StatRemark.getPageName(null))) {
                StatRemark.insertPage(context, "84", "8402");
            } else {
                StatRemark.insertPage(context, "21", "2108");
            }
            // Records the copy channel code, closes the popup, puts getShareContent's text on the
            // clipboard and then shows the success toast.
            shareChannel = 4103;
            shareData.contentType = shareChannel;
            if (v != null) {
                v.setTag(false);
            }
            closeListener.onClick(v);
            CommonUtil.copyToClipboard(getShareContent());
            CommonUtil.showShortToastById(context, R.string.kk_room_share_quick_link_copy_success);
        }
    };

}
