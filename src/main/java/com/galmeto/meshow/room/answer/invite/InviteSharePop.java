/*
 * Shows a share sheet for the user's invite code and, when a share target is tapped, renders an
 * offscreen card holding the nickname, the invite code and a download QR code into a JPEG that the
 * chosen share path then uses. createView inflates the sheet once, caches it, and wires each
 * button to a listener. Before handing off, each share listener calls prepareSharePic, so
 * sharePicPath holds a fresh image. One ShareContent object, shareInfo, is reused across all taps:
 * each handler overwrites contentType, and some also set content or hasReason, before passing it
 * on. Once a share has been handed off, the optional dismiss listener is told so the host can
 * close the popup.
 */
package com.galmeto.meshow.room.answer.invite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.share.SinaShareAcitivty;
import com.galmeto.kkcommon.struct.ShareContent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.QrCodeUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * Implements PopupContent so a host popup can ask it for the content view, sizes, animation,
 * background and focus setting; each instance caches one view and one ShareContent.
 */
public class InviteSharePop implements PopupContent {

    private Context context;

    /**
     * Created in the constructor and mutated by every share tap; fields a handler does not set
     * keep the value from an earlier tap, e.g. hasReason stays true after a timeline share until a
     * friend share resets it.
     */
    private ShareContent shareInfo;
    private View popView;
    private OnClickListener dismissListener;

    private String inviteCode;

    /**
     * Recreated on every WeChat tap; shareToTimeline reads it, so it is only valid after
     * circleShareClick has assigned it.
     */
    private IWXAPI wxApi;

    // 邀请码
    private TextView popInviteCodeText;
    private LinearLayout inviteCodeLayout;

    // 生成图片
    private View shareView;

    private TextView inviteNicknameText;
    private TextView shareInviteCodeText;
    private ImageView shareCodeImage;

    /**
     * Fixed file names in the shared picture cache: every render overwrites the same two files
     * rather than creating new ones.
     */
    private String codeImagePath = AppConfig.pictureCacheDir + "Answer_Invite_Pic_Code.jpg";
    private String sharePicPath = AppConfig.pictureCacheDir + "Answer_Invite_Pic.jpg";

    /**
     * The user id is read once here; shareType 18 is used for every target.
     */
    public InviteSharePop(Context context, String inviteCode) {
        this.context = context;
        this.inviteCode = inviteCode;

        shareInfo = new ShareContent();
        shareInfo.userId = CommonSettings.getInstance().getUserId();
        // Every share handler reads this value; none of them changes it.
        shareInfo.shareType = 18;
    }

    public void setDismissListener(OnClickListener clickListener) {
        dismissListener = clickListener;
    }

    @Override
    public View createView() {
        // A second call returns the cached view, so the listeners and the page statistic below are
        // set up only once per instance.
        if (popView != null)
            return popView;

        LayoutInflater inflater = LayoutInflater.from(context);
        popView = inflater.inflate(R.layout.kk_answer_invite_share_pop, null);

        popView.setFocusable(true);
        // 微信 分享 控件
        View weixin0 = popView.findViewById(R.id.weixin_share_friend);
        View weixin1 = popView.findViewById(R.id.weixin_share_circle);
        // Q微分享
        View qq = popView.findViewById(R.id.qq_share);
        View qzone = popView.findViewById(R.id.weibo_share);

        View dismis = popView.findViewById(R.id.dismiss_view);
        View cancel = popView.findViewById(R.id.cancel_btn);

        // The friend and timeline buttons get separate listeners because they set different
        // contentType values and use different checks before sharing.
        weixin0.setOnClickListener(friendShareClick);
        weixin1.setOnClickListener(circleShareClick);

        qq.setOnClickListener(qqShareClick);
        qzone.setOnClickListener(weiboShareClick);

        dismis.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeDismissListener(v);
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the cancel button records a statistic before dismissing; the dismiss area
                // closes without one.
                StatRemark.insertPage(context, "21", "2115");
                invokeDismissListener(v);
            }
        });

        inviteCodeLayout = (LinearLayout) popView.findViewById(R.id.ll_invite_code);
        popInviteCodeText = (TextView) popView.findViewById(R.id.tv_invite_code);

        inviteCodeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null or empty code the tap does nothing, so nothing is copied and no
                // toast appears.
                if (!TextUtils.isEmpty(inviteCode)) {
                    CommonUtil.copyToClipboard(inviteCode);
                    CommonUtil.showToastSafely(context.getString(R.string.kk_copy_success));
                }
            }
        });

        // Must run after popInviteCodeText is looked up just above, or setText would hit a null
        // field.
        fillInviteCode();

        StatRemark.insertPage(context, "21", "99");

        return popView;
    }

    private void fillInviteCode() {
        // With no code, the text view keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(inviteCode)) {
            popInviteCodeText.setText(inviteCode);
        }
    }

    @Override
    public void release() {
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return AppConfig.fallbackWidth;
    }

    @Override
    public int getDefaultWidth() {
        // Both default sizes fill the parent, so the sheet covers the whole window.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDefaultHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKShowPopAnimation;
    }

    @Override
    public Drawable getBackground() {
        return null;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    /**
     * The friend share first checks that WeChat is installed and supports the API, then registers
     * the app id; the statistic and dismissal run only when registerApp returns true, otherwise
     * the sheet stays open with no message.
     */
    protected OnClickListener friendShareClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v != null)
                v.setTag(false);
            shareInfo.contentType = 3;
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
            if (!wxApi.isWXAppInstalled() || !wxApi.isWXAppSupportAPI()) {
                CommonUtil.showShortToastById(context, R.string.kk_room_share_weixin_none);
                return;
            }
            if (wxApi.registerApp("YOUR_WX_APP_ID")) {
                shareToFriend(v);

                StatRemark.insertPage("21", "2103");
                invokeDismissListener(v);
            }
        }
    };
    /**
     * Unlike the friend share, this leaves the statistic and dismissal to shareToTimeline, which
     * adds its own API-level check.
     */
    protected OnClickListener circleShareClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null)
                v.setTag(false);
            shareInfo.contentType = 5;
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
            if (!wxApi.isWXAppInstalled() || !wxApi.isWXAppSupportAPI()) {
                CommonUtil.showShortToastById(context, R.string.kk_room_share_weixin_none);
                return;
            }
            if (wxApi.registerApp("YOUR_WX_APP_ID")) {
                shareToTimeline(v);
            }

        }
    };

    /**
     * Renders the card first so sharePicPath points to a fresh file, then passes that local path
     * to the QQ share with contentType 4.
     */
    protected OnClickListener qqShareClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            prepareSharePic();

            if (v != null) {
                v.setTag(false);
            }

            shareInfo.contentType = 4;
            String picUrl = sharePicPath;
            if (TextUtils.isEmpty(picUrl)) {
                picUrl = "https://res.example/share/image/share.png";
            }
            CommonUtil.shareLocalImageToQQ(context, shareInfo.audioHost, ShareContent.buildShareText(context, shareInfo), ShareContent.buildNewsUrl(shareInfo), picUrl, shareInfo.shareType, shareInfo);

            StatRemark.insertPage("21", "2105");
            invokeDismissListener(v);

        }

    };

    protected OnClickListener qzoneShareClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            prepareSharePic();

            if (v != null) {
                v.setTag(false);
            }
            shareInfo.contentType = 1;

            String picUrl = sharePicPath;
            if (TextUtils.isEmpty(picUrl)) {
                picUrl = "https://res.example/share/image/share.png";
            }

            CommonUtil.publishToQzone(context, shareInfo.audioHost, ShareContent.buildShareText(context, shareInfo), ShareContent.buildNewsUrl(shareInfo), picUrl, shareInfo.shareType, shareInfo);
            StatRemark.insertPage("21", "2106"); // QQ空间

            invokeDismissListener(v);
        }

    };

    /**
     * Logs its page statistic before rendering, then stores the image path in shareInfo.content
     * and starts the Weibo share activity with shareInfo as the "share" extra.
     */
    protected OnClickListener weiboShareClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

            StatRemark.insertPage(context, "94", "9405");

            prepareSharePic();

            if (v != null)
                v.setTag(false);
            shareInfo.content = sharePicPath;
            shareInfo.contentType = 2;
            Intent intent = new Intent(context, SinaShareAcitivty.class);
            intent.putExtra("share", shareInfo);
            context.startActivity(intent);

            StatRemark.insertPage("21", "2107");
            invokeDismissListener(v);
        }

    };

    /**
     * Friend shares clear hasReason and timeline shares set it, so the WeChat entry screen gets
     * that flag along with isToCircle.
     */
    private void shareToFriend(View v) {
        shareInfo.hasReason = false;
        launchWxEntry(false);
    }

    /**
     * Renders the card, points shareInfo.content at it and starts the app's WXEntryActivity by
     * reflection. If that class is missing, the exception is printed and no share starts, but
     * callers still record the statistic and dismiss.
     */
    private void launchWxEntry(boolean isToCircle) {
        prepareSharePic();
        Intent intent = null;
        try {
            shareInfo.content = sharePicPath;

            // The class name is built from the running app's package, so the entry activity must
            // be at <package>.wxapi.WXEntryActivity.
            intent = new Intent(context, Class.forName(context.getPackageName() + ".wxapi.WXEntryActivity"));
            intent.putExtra("loginType", "wechat_imgshare");
            intent.putExtra("share", shareInfo);
            intent.putExtra("isToCircle", isToCircle);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void shareToTimeline(View v) {
        // Timeline sharing goes ahead only when the installed app reports an API level at or above
        // this fixed value; below it the user sees the "not available" toast and the sheet stays
        // open.
        if (wxApi.getWXAppSupportAPI() >= 553779201) {
            shareInfo.hasReason = true;
            launchWxEntry(true);

            StatRemark.insertPage("21", "2104");
            invokeDismissListener(v);
        } else {
            CommonUtil.showShortToastById(context, R.string.kk_room_share_weixin_none);
        }
    }

    /**
     * With no dismiss listener set, share and cancel actions leave the popup open.
     */
    private void invokeDismissListener(View v) {
        if (dismissListener != null) {
            dismissListener.onClick(v);
        }
    }

    /**
     * 生成图片
     */
    private void prepareSharePic() {
        // 加载布局
        clearOldShareFiles();
        // Order matters: the old image is deleted, a fresh layout is inflated so the view fields
        // point at it, the QR code is put into that layout, and only then is it measured, laid out
        // and saved.
        inflateShareLayout(context);
        // 二维码处理
        loadQrCode(shareCodeImage);
        // 计算view 大小
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // Both specs are UNSPECIFIED, so the detached card takes its own wrap-content size.
        // Without measure and layout it would have zero size and draw an empty bitmap.
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        shareView.measure(w, h);
        // 大小和绘制位置
        shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());

        if (shareView != null) {
            ImLogger.info("AnswerInviteSharePop", "filePath = " + sharePicPath);
            saveShareFile();
        }
    }

    /*
    * 绘制分享内容
	*/
    private void inflateShareLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        shareView = inflater.inflate(R.layout.kk_answer_invite_share_layout, null);

        inviteNicknameText = (TextView) shareView.findViewById(R.id.tv_invite_nickname);
        shareInviteCodeText = (TextView) shareView.findViewById(R.id.tv_invite_code);

        String nickname = CommonSettings.getInstance().getProfileName();
        // Names whose getStringWidth is above 10 go to the truncator with a limit of 9. Names of
        // width 10 or less, and empty or null names, are passed to the format string unchanged.
        if (!TextUtils.isEmpty(nickname) && CommonUtil.getStringWidth(nickname) > 10) {
            nickname = ChatCallback.TextTruncator.truncate(nickname, 9);
        }

        String inviteNicknameTxt = context.getString(R.string.kk_answer_share_invite_text, nickname);
        inviteNicknameText.setText(inviteNicknameTxt);

        if (!TextUtils.isEmpty(inviteCode)) {
            shareInviteCodeText.setText(inviteCode);
        }

        shareCodeImage = (ImageView) shareView.findViewById(R.id.iv_answer_code);
    }

    /**
     * 加载二维码
     */
    private void loadQrCode(final ImageView ivQrCode) {
        // The same fixed download address is encoded for every user; only the card text differs
        // per user.
        String url = "http://apk.example/share/download/app.apk";

        // Writes a 117 by 117 QR image to codeImagePath and decodes it back from disk; if saving
        // fails, the image view keeps its layout default.
        boolean isSuccess = QrCodeUtil.saveQrCodeScaled(url, null, codeImagePath, 117, 117);
        ImLogger.info("AnswerInviteSharePop", "initCodeView isSuccess" + isSuccess);
        if (isSuccess) {
            ivQrCode.setImageBitmap(BitmapFactory.decodeFile(codeImagePath));
        }
    }


    /**
     * 清除历史文件
     */
    private void clearOldShareFiles() {
        // The share picture is deleted on every call, so a failed save cannot leave an image from
        // an earlier render at sharePicPath.
        ImLogger.info("AnswerInviteSharePop", "checkShareFileExists");
        File picF = new File(sharePicPath);
        File qrcodeF = new File(codeImagePath);

        long userId = CommonSettings.getInstance().getUserId();

        if (picF.exists()) {
            picF.delete();
        }
        if (shareInfo != null && shareInfo.userId != userId) {
            if (picF.exists()) {
                qrcodeF.delete();
            }
        }
    }

    /**
     * 保存图片
     */
    private boolean saveShareFile() {
        ImLogger.info("AnswerInviteSharePop", "saveShareFile");

        // Draws the laid-out card into a bitmap and writes it as a JPEG at quality 60;
        // prepareSharePic ignores the returned result, which is only logged.
        Bitmap shareBitmap = CommonUtil.drawViewToBitmap(shareView);
        boolean saveResult = CommonUtil.saveBitmap(shareBitmap, sharePicPath, Bitmap.CompressFormat.JPEG, 60);
        ImLogger.info("AnswerInviteSharePop", "saveResult = " + saveResult);


        return saveResult;
    }
}
