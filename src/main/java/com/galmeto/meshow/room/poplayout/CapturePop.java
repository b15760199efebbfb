/*
 * Shows a popup that previews a room screenshot or a recorded video and offers a grid of share
 * targets (WeChat chat, WeChat timeline, QQ, Qzone, Weibo, an optional save-to-album item and an
 * optional post to the user's own feed). init or showDefault must run before setThumbnail or
 * setRecordedVideo, because it looks up the preview views and the pager those methods use.
 * shareInfo is built by fillShareInfo or given through setShareInfo, and each click listener
 * stamps a platform number on it and then either shares directly or, when the uploaded flag is
 * set, first calls uploadVideo. On a finished upload, dispatchShare runs the same platform action
 * again, now carrying the server key. The popup registers with TaskManager in showAtBottom, so
 * feed-post results come back through onResult until it unregisters.
 */
package com.galmeto.meshow.room.poplayout;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.service.ServiceRegistry;
import com.galmeto.kkcommon.share.SinaShareAcitivty;
import com.galmeto.kkcommon.struct.AccountInfo;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.ShareContent;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.util.AlbumUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.QrCodeUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.screencapture.TextureVideoPlayer;
import com.galmeto.upload.UploadCallback;
import com.galmeto.upload.UploadManager2;
import com.galmeto.upload.UploadTask;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements ResultCallback so that, while registered with TaskManager, the popup receives the
 * server answer to a feed post in onResult.
 */
public class CapturePop extends BasePopupWindow implements ResultCallback {

    Context context;
    private final View contentView;

    ImageView captureView;
    TextureVideoPlayer recordView;
    private ShareContent shareInfo;
    /**
     * When true, a share click goes through uploadVideo before sharing. setRecordedVideo, a
     * cancelled upload and a failed upload set it to true; setThumbnail and the start of each
     * upload clear it.
     */
    private boolean uploaded;
    /**
     * Copied from the needSave argument of init; dismiss consults it before deleting the recorded
     * file.
     */
    private boolean keepVideoFile;
    private CustomProgressDialog progressDialog;
    private UploadTask uploadTask;
    /**
     * Set by the progress dialog's cancel listener so that upload callbacks arriving afterwards
     * are ignored; showAtBottom and uploadVideo reset it.
     */
    private boolean uploadCancelled;
    private Handler handler;
    /**
     * Null or empty means an image is being shared; most branches below choose between image and
     * video behaviour by testing this path.
     */
    private String videoPath;
    /**
     * Image attached to shares: the raw screenshot, the QR-composited copy from
     * generateShareImage, or the video thumbnail.
     */
    private String thumbPath;
    private IWXAPI wxApi;

    /**
     * Key returned by TaskManager in showAtBottom; dismiss and onResult use it to unregister.
     */
    private String popRegistrationKey;

    /**
     * 分享页面的viewpage
     */
    private ViewPager pager;
    /**
     * Exactly two pages are built, each a LinearLayout that holds four share slots.
     */
    private List<View> pages;
    /**
     * viewpage的指示器
     */
    private ImageView indicatorFirst;
    /**
     * viewpage的指示器
     */
    private ImageView indicatorSecond;
    private SharePagerAdapter pagerAdapter;

    /**
     * The layout is inflated without a parent, and the base class's content view is cached so
     * later lookups do not have to fetch it again.
     */
    public CapturePop(Context context, Handler handler) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_room_capture_pop, null));
        this.context = context;
        this.handler = handler;
        contentView = getContentView();
    }

    /**
     * Unregisters first, so that no result reaches a popup that is closing, and releases the video
     * player before the file is touched.
     */
    @Override
    public void dismiss() {
        TaskManager.getInstance().unregister(popRegistrationKey);
        ((TextureVideoPlayer) contentView.findViewById(R.id.record_view)).release();
        if (!TextUtils.isEmpty(videoPath)) {
            File file = new File(videoPath);
            // The file is deleted only when init was called with needSave true and the app-wide
            // save flag is false. uploadVideo and the save-to-album item set that flag to true so
            // the file survives.
            if (keepVideoFile) {
                boolean isSaveAlbum = (Boolean) KKCommonApplication.getInstance().getData(RoomConstants.ExtraKeys.DANCE_SAVE_VIDEO);
                if (file.exists() && !isSaveAlbum) {
                    file.delete();
                }
            }
        }
        videoPath = null;
        // Cancelling here stops an upload that is still running from sharing after the popup has
        // closed.
        if (uploadTask != null)
            uploadTask.cancel();
        super.dismiss();
    }

    /**
     * All three flags are false, so the page has no save item and no feed item and holds only the
     * five platform items and three placeholders.
     */
    public void showDefault() {
        init(false, false, false);
    }

    @Override
    public void showAtBottom(View anchor) {
        uploadCancelled = false;
        // Registration happens on every show, because onResult and dismiss both unregister.
        popRegistrationKey = TaskManager.getInstance().registerWithAlias(this, "roomSharePop");
        super.showAtBottom(anchor);
    }

    /**
     * isRoom is passed on as the flag that adds the save-to-album item, and needSave only sets
     * keepVideoFile.
     */
    public void init(boolean isRoom, boolean needSave, boolean isDance) {
        Button btnClose = (Button) contentView.findViewById(R.id.btn_close);
        keepVideoFile = needSave;
        if (btnClose != null) {
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button records a different stat page depending on whether a video
                    // or an image is shown.
                    if (TextUtils.isEmpty(videoPath)) {
                        StatRemark.insertPage(context, "94", "9406");
                    } else {
                        StatRemark.insertPage(context, "99", "9902");
                    }
                    dismiss();
                }
            });
        }
        captureView = (ImageView) contentView.findViewById(R.id.capture_view);
        recordView = (TextureVideoPlayer) contentView.findViewById(R.id.record_view);

        // This must follow the view lookups above and come before any call that moves the pager.
        initSharePages(isRoom, isDance); //分享的页面的初始化

    }

    /***
     * 分享页的初始化
     *
     * @param needSave 是否显示保存到本地
     * @param isDance 是否显示分享到动态
     */
    private void initSharePages(boolean needSave, boolean isDance) {
        // Counts filled slots across both pages. Slot 4 is the first slot on the second page, and
        // the total is padded to 8.
        int i = 1;
        pager = (ViewPager) contentView.findViewById(R.id.viewpage);
        indicatorFirst = (ImageView) contentView.findViewById(R.id.indicator_1);
        indicatorSecond = (ImageView) contentView.findViewById(R.id.indicator_2);

        pages = new ArrayList<>();
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View temp;
        // The same empty layout is inflated twice, giving two independent page containers.
        temp = inflater.inflate(R.layout.kk_room_capture_pop_share_page_none, null);
        pages.add(temp);
        temp = inflater.inflate(R.layout.kk_room_capture_pop_share_page_none, null);
        pages.add(temp);

        LinearLayout pageFirst, pageSecond;
        pageFirst = (LinearLayout) pages.get(0);
        pageSecond = (LinearLayout) pages.get(1);

        int[] itemsViewLayout = {R.layout.kk_share_item_wechat,
                R.layout.kk_share_item_wechat_friend, R.layout.kk_share_item_qq,
                R.layout.kk_share_item_qq_zone, R.layout.kk_share_item_weibo};
        int[] itemsViewId = {R.id.pop_share_wechat,
                R.id.pop_share_wechat_friend, R.id.pop_share_qq,
                R.id.pop_share_qq_zone, R.id.pop_share_weibo};
        View.OnClickListener[] itemOnClickListener = {shareWechatListener,
                shareWechatFriendListener, shareQqListener,
                shareQzoneListener, shareWeiboListener};

        // With the save item, slot 0 is taken. The five platform items then fill slots 1 to 5:
        // wechat, wechat_friend and qq finish page one, and qzone and weibo start page two.
        if (needSave) {
            addShareItem(R.layout.kk_share_item_save, R.id.pop_save_local, saveAlbumListener, pageFirst);
        } else {// 不显示保存项时从0开始计数
            i = 0;
        }
        // The target page switches when i reaches 4. Without the save item that happens at j = 4,
        // so only weibo lands on page two and page one holds the first four platforms.
        for (int j = 0; j < itemsViewLayout.length; j++, i++) {
            // After this reassignment pageFirst refers to the second page, so every item added
            // later, including the feed item and the placeholders, goes there.
            if (i == 4)
                pageFirst = pageSecond;
            addShareItem(itemsViewLayout[j], itemsViewId[j], itemOnClickListener[j], pageFirst);
        }
        // The feed item takes the next free slot on page two. For example, with save and feed, i
        // goes 6 to 7 and one placeholder is added.
        if (isDance) {//判断艳舞分享是否需要展示
            addShareItem(R.layout.kk_share_item_dynamic, R.id.pop_share_dynamic, shareDynamicListener, pageFirst);
            i++;
        }
        //一共8个item，page1填充4个，page2剩余
        for (; i < 8; i++) {
            // Placeholder items have no id and no listener; they only keep the grid at four cells
            // per page. With no save and no feed, i is 5 here, so three are added.
            addShareItem(R.layout.kk_share_item_position, 0, null, pageFirst);
        }

        // The adapter holds the same View instances, so the items added above are the ones
        // displayed.
        pagerAdapter = new SharePagerAdapter(pages);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Only positions 0 and 1 exist. The indicator for the selected page gets the _p
            // drawable and the other one the _n drawable.
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        indicatorFirst
                                .setImageResource(R.drawable.kk_room_pop_screen_capture_share_idx_p);
                        indicatorSecond
                                .setImageResource(R.drawable.kk_room_pop_screen_capture_share_idx_n);
                        break;
                    case 1:
                        indicatorFirst
                                .setImageResource(R.drawable.kk_room_pop_screen_capture_share_idx_n);
                        indicatorSecond
                                .setImageResource(R.drawable.kk_room_pop_screen_capture_share_idx_p);
                        break;
                    default:
                        break;
                }
            }

        });
    }

    /***
     * 填入分享的item，如果，onCLick为null那就是一个空的item，为了占位的
     */
    private void addShareItem(int res, int id, View.OnClickListener onClick, LinearLayout page) {
        // The item is inflated straight into the page. Its id is then looked up within the whole
        // page, so each real item needs an id that no other item on that page uses.
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(res, page, true);
        // Placeholders pass a null listener, so no lookup is done with their id of 0.
        if (null != onClick)
            page.findViewById(id).setOnClickListener(onClick);
    }

    /**
     * Switches the preview to image mode. Callers need init first, for captureView and pager, and
     * need shareInfo set if the QR composite is produced.
     */
    public void setThumbnail(String fileName) {
        thumbPath = fileName;
        // Share type 17 is kept as it is; any other type becomes 10, the same value used for image
        // shares elsewhere.
        if (shareInfo != null && shareInfo.shareType != 17) {
            shareInfo.shareType = 10;
        }
        try {
            Bitmap temp = BitmapFactory.decodeFile(fileName);
            captureView.setImageBitmap(temp);
            // When the QR step succeeds, thumbPath is replaced by the composited file. On
            // OutOfMemoryError, thumbPath stays as the raw screenshot path.
            generateShareImage(temp);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        captureView.setVisibility(View.VISIBLE);
        recordView.setVisibility(View.GONE);
        // Image shares go straight to the platform without an upload.
        uploaded = false;
        pager.setCurrentItem(0);
    }

    /**
     * Switches the preview to a looping video and prepares the share for a video, which is
     * uploaded on the first share click.
     */
    public void setRecordedVideo(final String videoPath, int videoWidth, int videoHeight) {
        this.videoPath = videoPath;
        DebugLog.info("uploadVideo", "saveVideoThumbByVideoPath start=" + videoPath);
        // With a handler, the thumbnail is written later on that handler's thread, so thumbPath in
        // the log below may still hold its earlier value. Without one, it is written synchronously
        // here.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    thumbPath = CommonUtil.saveVideoThumbnail(videoPath, AppConfig.SCREEN_RECORD_DIR + "screenrecordthumb.jpg");
                }
            });
        } else {
            thumbPath = CommonUtil.saveVideoThumbnail(videoPath, AppConfig.SCREEN_RECORD_DIR + "screenrecordthumb.jpg");
        }
        // Type 16 keeps its type and title and only gets the size. Any other existing shareInfo
        // becomes type 12 with the screen-record title.
        if (shareInfo != null && shareInfo.shareType == 16) {
            shareInfo.videoWidth = videoWidth;
            shareInfo.videoHeight = videoHeight;
        } else if (shareInfo != null) {
            shareInfo.shareType = 12;
            shareInfo.videoWidth = videoWidth;
            shareInfo.videoHeight = videoHeight;
            shareInfo.title = context.getString(R.string.kk_share_room_screen_record, shareInfo.nickname);
        }

        DebugLog.info("uploadVideo", "saveVideoThumbByVideoPath end=" + thumbPath);
        captureView.setVisibility(View.GONE);
        recordView.setVisibility(View.VISIBLE);
        recordView.setDataSource(videoPath, null);
        recordView.setAutoReplay(true);
        recordView.play();
        // Makes the next share click call uploadVideo first.
        uploaded = true;

        pager.setCurrentItem(0);
        DebugLog.info("uploadVideo", "init end=");
    }

    /**
     * 分享到微信
     */
    private void shareWechatFriend(View view) {
        // Marks the share as a chat share rather than a timeline share, then hands off to the
        // WeChat entry activity.
        shareInfo.toTimeline = false;
        launchWechatEntry(false);
    }

    /**
     * 调用WXEntryActivity进行分享的转发
     */
    private void launchWechatEntry(boolean isToCircle) {
        try {
            shareInfo.imagePath = thumbPath;
            getShareUrl();
            // The entry activity class is found by name under the app's package. If it is missing,
            // the exception is only printed and nothing is shared.
            Intent wxEntryIntent = new Intent(context, Class.forName(context.getPackageName() + ".wxapi.WXEntryActivity"));
            // The login type tells the entry activity whether to share a picture or a video link.
            wxEntryIntent.putExtra("loginType", TextUtils.isEmpty(videoPath) ?
                    "wechat_imgshare" : "wechat_share");
            wxEntryIntent.putExtra("share", shareInfo);
            wxEntryIntent.putExtra("isToCircle", isToCircle);
            context.startActivity(wxEntryIntent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享到朋友圈
     */
    protected void shareWechatTimeline(View view) {
        // Timeline sharing needs the installed WeChat to report at least this API level; otherwise
        // only a toast is shown.
        if (wxApi.getWXAppSupportAPI() >= 0x21020001) {
            shareInfo.toTimeline = true;
            launchWechatEntry(true);
        } else {
            CommonUtil.showShortToastById(context, R.string.kk_room_share_weixin_none);
        }
    }

    /**
     * Builds a new ShareContent from the room data, replacing any earlier one. The type and title
     * depend on whether videoPath is already set: 10 with the configured title format for images,
     * 12 with the screen-record string for videos.
     */
    public void fillShareInfo(GiftBundle roomInfo) {
        shareInfo = new ShareContent();

        shareInfo.userId = CommonSettings.getInstance().getProfileC();
        // If this runs before setRecordedVideo, the type starts at 10 and setRecordedVideo later
        // changes it to 12.
        shareInfo.shareType = TextUtils.isEmpty(videoPath) ? 10 : 12;
        shareInfo.roomId = roomInfo.getRoomId();
        shareInfo.nickname = roomInfo.getNickname();
        shareInfo.roomSource = roomInfo.getRoomSource();
        shareInfo.streamType = roomInfo.getStreamType();
        shareInfo.title = TextUtils.isEmpty(videoPath) ? String.format(ConfigHolder.getInstance().getConfig().getShareTitleFormat(),
                roomInfo.getNickname()) : context.getString(R.string.kk_share_room_screen_record, roomInfo.getNickname());
        shareInfo.roomMode = roomInfo.roomMode;
        shareInfo.roomTag = roomInfo.roomTag;
    }

    public void setShareInfo(ShareContent shareInfo) {
        this.shareInfo = shareInfo;
    }

    /**
     * Platform 7 is the user's own feed. The post itself is sent only when shareInfo has a video
     * key, so for a video it takes effect through dispatchShare after upload.
     */
    protected View.OnClickListener shareDynamicListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shareInfo.platform = 7;
            // Without an upload pending, sendShareMessage runs at once, and it posts only if an
            // earlier upload already stored a video key.
            if (uploaded) {
                uploadVideo(videoPath);
            } else {
                if (TextUtils.isEmpty(videoPath)) {
                    StatRemark.insertRemarkArgs("21", "2152", new String[]{"remark", "11"});
                }
                sendShareMessage();
            }
        }
    };

    /**
     * Saves the recorded video to the device album; if there is no recorded file, it shows a
     * failure toast and closes the popup.
     */
    protected View.OnClickListener saveAlbumListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            File videoFile = TextUtils.isEmpty(videoPath) ? null : new File(videoPath);
            if (videoFile == null || !videoFile.exists()) {
                CommonUtil.showToastSafely(ResUtil.getStringById(R.string.kk_video_save_to_album_fail));
                dismiss();
                return;
            }
            if (TextUtils.isEmpty(videoPath)) {
                StatRemark.insertRemarkArgs("21", "2151", new String[]{"remark", "11"});
            }
            // Sets the app-wide flag that makes dismiss keep the file.
            KKCommonApplication.getInstance().putData(RoomConstants.ExtraKeys.DANCE_SAVE_VIDEO, true);//保存视频到相册，后退不删除
            AlbumUtil.saveVideoToAlbum(context, videoPath);

            CommonUtil.showToastSafely(ResUtil.getStringById(R.string.kk_video_save_to_album));
            if (TextUtils.isEmpty(videoPath)) {
                StatRemark.insertRemarkArgs("21", "2171", new String[]{"remark", "11"});
            }

        }
    };

    /**
     * The "wechat" item sends to a WeChat chat through shareWechatFriend. Every platform listener
     * records a stat whose remark depends on video versus image and on share types 16 and 17.
     */
    protected View.OnClickListener shareWechatListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(videoPath)) {
                if (shareInfo.shareType == 16) {
                    StatRemark.insertRemarkArgs("21", "2103", new String[]{"remark", "11"});
                } else {
                    StatRemark.insertRemarkArgs("21", "2103", new String[]{"remark", "10"});
                }
            } else {
                if (shareInfo.shareType == 17) {
                    StatRemark.insertRemarkArgs("21", "2103", new String[]{"remark", "12"});
                } else {
                    StatRemark.insertRemarkArgs("21", "2103", new String[]{"remark", "9"});
                }
            }
            // Each platform listener sets the tag of the clicked view to false; when dispatchShare
            // re-runs a share after upload it passes a null view, hence the check.
            if (null != v)
                v.setTag(false);
            shareInfo.platform = 3;
            if (TextUtils.isEmpty(shareInfo.title)) {
                shareInfo.title = context.getString(TextUtils.isEmpty(videoPath) ? R.string.kk_share_room_title :
                        R.string.kk_share_room_screen_record, shareInfo.nickname);
            }
            // For a video with no upload done yet, the upload runs first, and dispatchShare later
            // repeats the WeChat check for platform 3.
            if (uploaded) {
                uploadVideo(videoPath);
            } else {
                // A new API object is created and registered on each click. The share goes ahead
                // only if WeChat is installed, supports the API and registration succeeds;
                // otherwise a toast is shown.
                wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                if (wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()) {
                    if (wxApi.registerApp("YOUR_WECHAT_APP_ID")) {
                        shareWechatFriend(v);
                    }
                } else {
                    CommonUtil.showShortToastById(context, R.string.kk_room_share_weixin_none);
                }
            }
        }
    };

    /**
     * The "wechat_friend" item posts to the WeChat timeline through shareWechatTimeline, which
     * adds its own API-level check.
     */
    protected View.OnClickListener shareWechatFriendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(videoPath)) {
                if (shareInfo.shareType == 16) {
                    StatRemark.insertRemarkArgs("21", "2104", new String[]{"remark", "11"});
                } else {
                    StatRemark.insertRemarkArgs("21", "2104", new String[]{"remark", "10"});
                }
            } else {
                if (shareInfo.shareType == 17) {
                    StatRemark.insertRemarkArgs("21", "2104", new String[]{"remark", "12"});
                } else {
                    StatRemark.insertRemarkArgs("21", "2104", new String[]{"remark", "9"});
                }
            }
            if (null != v)
                v.setTag(false);
            shareInfo.platform = 5;
            if (uploaded) {
                uploadVideo(videoPath);
            } else {
                wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                if (wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()) {
                    if (wxApi.registerApp("YOUR_WECHAT_APP_ID")) {
                        shareWechatTimeline(v);
                    }
                } else {
                    CommonUtil.showShortToastById(context, R.string.kk_room_share_weixin_none);
                }
            }
        }
    };

    /**
     * Platform 4 is QQ. Unlike the WeChat timeline listener, this one fills in a missing title
     * before sharing.
     */
    protected View.OnClickListener shareQqListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(videoPath)) {
                if (shareInfo.shareType == 16) {
                    StatRemark.insertRemarkArgs("21", "2105", new String[]{"remark", "11"});
                } else {
                    StatRemark.insertRemarkArgs("21", "2105", new String[]{"remark", "10"});
                }
            } else {
                if (shareInfo.shareType == 17) {
                    StatRemark.insertRemarkArgs("21", "2105", new String[]{"remark", "12"});
                } else {
                    StatRemark.insertRemarkArgs("21", "2105", new String[]{"remark", "9"});
                }
            }
            if (null != v)
                v.setTag(false);
            shareInfo.platform = 4;
            if (TextUtils.isEmpty(shareInfo.title)) {
                shareInfo.title = context.getString(TextUtils.isEmpty(videoPath) ? R.string.kk_share_room_title :
                        R.string.kk_share_room_screen_record, shareInfo.nickname);
            }
            if (uploaded) {
                uploadVideo(videoPath);
            } else {
                // When there is no local image, a fixed default image address is passed instead.
                String imageUrl = thumbPath;
                if (TextUtils.isEmpty(imageUrl))
                    imageUrl = "https://static.example/share/image/default.png";
                // Images go through the local-image QQ call; videos that skip upload go through
                // the link-style call.
                if (TextUtils.isEmpty(videoPath)) {
                    CommonUtil.shareLocalImageToQQ(context, shareInfo.title, getShareUrl(),
                            ShareContent.getShareDescription(shareInfo), imageUrl, shareInfo.shareType, shareInfo);
                } else {
                    CommonUtil.shareToQQ(context, shareInfo.title, getShareUrl(),
                            ShareContent.getShareDescription(shareInfo), imageUrl, shareInfo.shareType, shareInfo);
                }
            }
        }
    };

    /**
     * Platform 1 is Qzone; it keeps whatever title shareInfo already has.
     */
    protected View.OnClickListener shareQzoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(videoPath)) {
                if (shareInfo.shareType == 16) {
                    StatRemark.insertRemarkArgs("21", "2106", new String[]{"remark", "11"});
                } else {
                    StatRemark.insertRemarkArgs("21", "2106", new String[]{"remark", "10"});
                }
            } else {
                if (shareInfo.shareType == 17) {
                    StatRemark.insertRemarkArgs("21", "2106", new String[]{"remark", "12"});
                } else {
                    StatRemark.insertRemarkArgs("21", "2106", new String[]{"remark", "9"});
                }
            }
            if (null != v)
                v.setTag(false);
            shareInfo.platform = 1;
            if (uploaded) {
                uploadVideo(videoPath);
            } else {
                String imageUrl = thumbPath;
                if (TextUtils.isEmpty(imageUrl))
                    imageUrl = "https://static.example/share/image/default.png";
                // Images are published to Qzone, and videos are shared as a link.
                if (TextUtils.isEmpty(videoPath)) {
                    CommonUtil.publishToQzone(context, shareInfo.title, getShareUrl(),
                            ShareContent.getShareDescription(shareInfo), imageUrl, shareInfo.shareType, shareInfo);
                } else {
                    CommonUtil.shareToQzone(context, shareInfo.title, getShareUrl(),
                            ShareContent.getShareDescription(shareInfo), imageUrl, shareInfo.shareType, shareInfo);
                }
            }
        }
    };

    /**
     * Platform 2 is Weibo; the share opens the Weibo share activity with shareInfo as an extra.
     */
    protected View.OnClickListener shareWeiboListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(videoPath)) {
                if (shareInfo.shareType == 16) {
                    StatRemark.insertRemarkArgs("21", "2107", new String[]{"remark", "11"});
                } else {
                    StatRemark.insertRemarkArgs("21", "2107", new String[]{"remark", "10"});
                }
            } else {
                if (shareInfo.shareType == 17) {
                    StatRemark.insertRemarkArgs("21", "2107", new String[]{"remark", "12"});
                } else {
                    StatRemark.insertRemarkArgs("21", "2107", new String[]{"remark", "9"});
                }
            }
            if (null != v)
                v.setTag(false);
            // Types 16 and 17 are kept; anything else is reset to 10 for images or 12 for videos
            // before sharing.
            if (shareInfo.shareType != 17 && shareInfo.shareType != 16)
                shareInfo.shareType = TextUtils.isEmpty(videoPath) ? 10 : 12;
            shareInfo.imagePath = thumbPath;//微博分享带一张图
            shareInfo.platform = 2;
            if (uploaded) {
                uploadVideo(videoPath);
            } else {
                Intent intent = new Intent(context, SinaShareAcitivty.class);
                intent.putExtra("share", shareInfo);
                context.startActivity(intent);
            }
        }
    };

    /**
     * A fixed list of prebuilt page views; instantiateItem adds a view and returns that same view
     * as its key.
     */
    public class SharePagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        public SharePagerAdapter(List<View> page) {
            this.pageViews = page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same instance that instantiateItem added, so the view can be added again
            // when the page comes back.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because the key returned for each page is the view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

    }

    /**
     * Returns null when shareInfo is not set.
     */
    private String getShareUrl() {
        String shareUrl = null;
        if (shareInfo == null) {
            return null;
        }
        // For type 16 the link is read from shareInfo.shareUrl after buildShareLink; for other
        // types the value returned by buildShareLink is used.
        if (shareInfo.shareType == 16) {
            ShareContent.buildShareLink(context, shareInfo);
            shareUrl = shareInfo.shareUrl;
        } else {
            shareUrl = ShareContent.buildShareLink(context, shareInfo);
        }
        return shareUrl;
    }

    /**
     * 生成带二维码的分享图片
     */

    public void generateShareImage(Bitmap temp) {

        // 取得二维码
        String qrCachePath = AppConfig.SHARE_IMAGE_DIR + "/capsharecode.jpg";
        // This millisecond timestamp names the output file, so each call writes a new image, while
        // the QR cache file is overwritten each time.
        long t2 = System.currentTimeMillis();

        // The QR code for the share link is drawn with the app's QR logo into the cache file. If
        // that step fails, thumbPath is left unchanged.
        if (QrCodeUtil.saveQrCode(ShareContent.buildQrCodeUrl(shareInfo), ((BitmapDrawable) context.getResources()
                .getDrawable(R.drawable.kk_qr)).getBitmap(), qrCachePath)) {

            Bitmap bm1 = BitmapFactory.decodeFile(qrCachePath);

            // thumbPath now points at the composited image that the share paths attach.
            thumbPath = AppConfig.SHARE_IMAGE_DIR + "KK_Share_" + t2 + ".jpg";
            // Type 17 places the QR code in the centre of the picture, and other types place it at
            // the bottom right.
            if (shareInfo.shareType == 17) {
                QrCodeUtil.drawWatermarkCentered(temp, bm1, thumbPath);
            } else {
                QrCodeUtil.drawWatermarkBottomRight(temp, bm1, thumbPath);// 拼接图片
            }
        }

    }

    /**
     * 显示上传进度框
     */
    public void showUploadProgress() {
        // Any dialog already showing is closed first, so repeated uploads do not stack dialogs.
        dismissProgress();
        progressDialog = new CustomProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.kk_record_video_uploading));
        progressDialog.setCanceledOnTouchOutside(false);
        // Cancelling sets both flags: uploadCancelled makes late callbacks ignored, and uploaded
        // set to true makes the next share click start a new upload.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                uploadCancelled = true;
                uploaded = true;
                if (null != uploadTask)
                    uploadTask.cancel();
                DebugLog.debug("CapturePop", "progress cancel");
            }
        });
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DebugLog.debug("CapturePop", "progress dismiss");
            }
        });
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 调用分享跳转
     */
    private void dispatchShare() {
        // Repeats the platform action after a successful upload, using the platform number stamped
        // by the listener. Numbers with no case here do nothing.
        switch (shareInfo.platform) {
            case 1: // fall through
            case 4:
                String imageUrl = thumbPath;
                if (TextUtils.isEmpty(imageUrl))
                    imageUrl = "https://static.example/share/image/default.png";
                // After an upload, QQ and Qzone always use the link-style video calls, never the
                // image calls.
                if (shareInfo.platform == 4) {
                    CommonUtil.shareToQQ(context, shareInfo.title, getShareUrl(),
                            ShareContent.getShareDescription(shareInfo), imageUrl, shareInfo.shareType, shareInfo);
                } else {
                    CommonUtil.shareToQzone(context, shareInfo.title, getShareUrl(),
                            ShareContent.getShareDescription(shareInfo), imageUrl, shareInfo.shareType, shareInfo);
                }
                break;
            case 2:
                Intent intent = new Intent(context, SinaShareAcitivty.class);
                intent.putExtra("share", shareInfo);
                context.startActivity(intent);
                break;
            case 3: // fall through
            // The same install, support and registration checks as the WeChat listeners, with a
            // null view. 3 goes to a chat share and 5 to the timeline.
            case 5:
                wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
                if (wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI()) {
                    if (wxApi.registerApp("YOUR_WECHAT_APP_ID")) {
                        if (shareInfo.platform == 3) {
                            shareWechatFriend(null);
                        } else {
                            shareWechatTimeline(null);
                        }
                    }
                } else {
                    CommonUtil.showShortToastById(context, R.string.kk_room_share_weixin_none);
                }
                break;
            // Platform 7 posts to the user's feed; the result arrives in onResult.
            case 7:
                sendShareMessage();
                break;
        }
    }

    /**
     * 发送分享到我的动态
     */
    private void sendShareMessage() {
        // Builds a video feed entry whose body is the share text and whose attachment path is the
        // local video.
        FeedInfo feedInfo = new FeedInfo();
        feedInfo.feedType = FeedInfo.TYPE_VIDEO;
        feedInfo.ownerId = CommonSettings.getInstance().getProfileC();
        feedInfo.title = ResUtil.getStringById(R.string.kk_meshow_dance_title);
        feedInfo.content = shareInfo.shareText;
        if (feedInfo.attachment == null) {
            feedInfo.attachment = new AccountInfo();
        }
        // Nothing is sent until an upload has stored a video key in shareInfo.
        if (!TextUtils.isEmpty(shareInfo.videoKey)) {
            feedInfo.attachment.path = videoPath;
            ServiceRegistry.getInstance().getDataService().handleResult(feedInfo, context);
        }
    }

    /**
     * Only results with this code are handled, and only when they are ParseResult instances. On
     * success it shows a toast, records a stat and broadcasts message 10088 with the share type
     * and shareInfo; otherwise it shows a failure toast.
     */
    @Override
    public void onResult(BaseParser result) throws Exception {
        if (-65437 == result.getResultCode()) {
            if (result instanceof ParseResult) {
                if (((ParseResult) result).isSuccess()) {
                    CommonUtil.showToastSafely(ResUtil.getStringById(R.string.kk_share_to_dynamic_success));
                    StatRemark.insertRemarkArgs("21", "2172", new String[]{"remark", "11"});
                    MessageCenter.getInstance().dispatch(new AppMessage(10088, 0L,
                            shareInfo.shareType, null, null, shareInfo));
                } else {
                    CommonUtil.showToastSafely(ResUtil.getStringById(R.string.kk_share_to_dynamic_fail));
                }
            }
        }
        // Unregisters after any result, so a second feed post from the same showing gets no
        // callback here unless showAtBottom runs again.
        TaskManager.getInstance().unregister(popRegistrationKey);
    }

    /**
     * 上传视频后再分享
     */
    private void uploadVideo(String videoPath) {

        // The upload marks the file to be kept, so dismiss will not delete it afterwards.
        KKCommonApplication.getInstance().putData(RoomConstants.ExtraKeys.DANCE_SAVE_VIDEO, true); //保存视频到相册，后退不删除
        showUploadProgress();
        // Cleared at the start, so that after a successful upload the next click shares directly
        // instead of uploading again.
        uploaded = false;
        uploadCancelled = false;

        DebugLog.info("uploadVideo", "start=" + videoPath);
        UploadCallback callback = new UploadCallback() {
            @Override
            public void onProgress(int pos, int totalTime, JSONObject obj) {
                DebugLog.info("uploadVideo", "pos=" + pos);
            }

            @Override
            public void onSuccess(JSONObject obj) {
                // Callbacks that arrive after the user cancels the dialog are dropped.
                if (!uploadCancelled) {
                    DebugLog.info("uploadVideo", "obj=" + obj);
                    if (shareInfo != null) {
                        shareInfo.videoKey = obj.optString("key");
                    }
                    // The share runs before the dialog closes; shareInfo must still be set,
                    // because dispatchShare reads its platform.
                    dispatchShare();
                    dismissProgress();
                }
            }

            @Override
            public void onFailure(Throwable error, JSONObject res) {
                if (!uploadCancelled) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        dismissProgress();
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.showShortToastById(context, R.string.kk_record_video_upload_fail);
                                }
                            });
                        }
                    }
                    // After a failure the flag is set again, so the next share click retries the
                    // upload.
                    uploaded = true;
                }

            }
        };
        // Type 16 uploads with file id 4097 and all other types with 9.
        int fileId = (shareInfo.shareType == 16 ? 4097 : 9);
        uploadTask = new UploadTask(context, fileId, videoPath, callback);
        // The task is kept in uploadTask so that dismiss or cancelling the dialog can stop it.
        UploadManager2.getInstance().upload(uploadTask);
    }
}
