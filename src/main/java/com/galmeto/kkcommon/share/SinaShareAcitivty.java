/*
 * Sends a one-shot Weibo share with no editing screen. onCreate finishes with a toast if the Weibo
 * app is missing. Otherwise it reads the ShareContent extra and either shares at once when the
 * session is valid, or runs SSO authorisation first and then shares. shareToSina shows a loading
 * dialog, builds the text and image objects from the content, and hands the message to a share API
 * it creates. The overridden a, c and d methods close the dialog and finish; a also toasts success
 * and records stats, while c and d broadcast AppMessage 10082 with rc -2 and -1.
 */
package com.galmeto.kkcommon.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.struct.ShareContent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.auth.e;
import com.sina.weibo.sdk.auth.f;

import java.io.File;

public class SinaShareAcitivty extends BaseMvpActivity implements com.sina.weibo.sdk.share.a_2 {

    private ShareContent shareInfo;
    private CustomProgressDialog loadingDialog;
    private com.sina.weibo.sdk.auth.a.a_2 ssoHandler;
    private Bitmap shareBitmap;
    private com.sina.weibo.sdk.share.b_2 weiboShareApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!CommonUtil.isWeiboInstalled(this)) {
            CommonUtil.showShortToast(this, getString(R.string.kk_sina_share_uninstalled_weibo_tip));
            finish();
            return;
        }

        shareInfo = (ShareContent) getIntent().getSerializableExtra("share");
        // shareInfo is read before the session check, so the share that follows authorisation uses
        // the same content.
        if (!CommonSettings.getInstance().isWeiboSessionValid()) {
            startSsoAuth();
        } else {
            shareToSina();
        }
    }

    /**
     * Creates the dialog on first use and then shows it.
     */
    public void showLoading(String msg) {
        updateLoadingMessage(msg);
        loadingDialog.show();
    }

    public void dismissLoading() {
        // Returns quietly when there is no dialog or it is not showing, so every exit path can
        // call it.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            return;
        }

        loadingDialog.dismiss();
    }

    /**
     * The dialog and its message are set only once. A later call with a different message keeps
     * the first one, because the message is applied only at creation.
     */
    public void updateLoadingMessage(String message) {
        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(this);
            loadingDialog.setMessage(message);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * On the UI thread it closes the dialog, toasts success, dispatches 10082 with rc 0 and the
     * content, records stats, then finishes. Only types 10, 12 and 14 get a remark; every other
     * type, including 16 and 17, records page 2114.
     */
    @Override
    public void a() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissLoading();

                CommonUtil.showShortToast(SinaShareAcitivty.this, getString(R.string.kk_room_share_weibo) +
                        getString(R.string.kk_room_share_success));
                MessageCenter.getInstance().dispatch(new AppMessage(10082, 0, shareInfo.shareType, null, null, shareInfo));
                if ("84".equals(StatRemark.getPageName(null))) {
                    StatRemark.insertPage(SinaShareAcitivty.this, "84", "8402");
                }
                switch (shareInfo.shareType) {
                    case 10:
                        StatRemark.insertRemarkArgs("21", "2114", new String[]{
                                "remark", "9"});
                        break;
                    case 12:
                        StatRemark.insertRemarkArgs("21", "2114", new String[]{
                                "remark", "10"});
                        break;
                    case 14:
                        StatRemark.insertRemarkArgs("21", "2114", new String[]{
                                "remark", String.valueOf(KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet"))});
                        break;
                    default:
                        StatRemark.insertPage(SinaShareAcitivty.this, "21", "2114");
                        break;
                }
                finish();

            }
        });
    }

    /**
     * Broadcasts rc -2 with share type 0 and no content, then closes the dialog and finishes.
     */
    @Override
    public void c() {
        MessageCenter.getInstance().dispatch(new AppMessage(10082, -2L, 0, null, null, null));
        dismissLoading();
        finish();
    }

    /**
     * Same as c but with rc -1, so listeners can tell the two outcomes apart.
     */
    @Override
    public void d() {
        MessageCenter.getInstance().dispatch(new AppMessage(10082, -1L, 0, null, null, null));
        dismissLoading();
        finish();
    }

    /**
     * The loading dialog shown here is closed by each of the three listener methods. Cancel, error
     * or an invalid result all finish the activity.
     */
    private void startSsoAuth() {
        showLoading(getString(R.string.kk_loading));
        ssoHandler = new com.sina.weibo.sdk.auth.a.a_2(this);
        ssoHandler.a(new e() {
            @Override
            public void a(com.sina.weibo.sdk.auth.c values) {
                dismissLoading();

                if (values != null && values.a()) {
                    shareToSina();

                    String token = values.c();
                    int expires_in = (int) (values.e() / 1000L);
                    String uid = values.b();

                    try {
                        CommonSettings.getInstance().saveWeiboLogin(uid, token, expires_in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    CommonUtil.showShortToast(SinaShareAcitivty.this, getString(R.string.kk_error_weibo_server));
                    finish();
                }
            }


            @Override
            public void a() {
                dismissLoading();
                finish();
            }

            @Override
            public void a(f e) {
                dismissLoading();
                // Toasts the error's own text rather than a fixed string.
                CommonUtil.showShortToast(SinaShareAcitivty.this, e.a());
                finish();
            }
        });

    }

    /**
     * Each call creates a new share API, and onNewIntent uses the latest one. shareText is null if
     * no share content was passed.
     */
    private void shareToSina() {
        showLoading(getString(R.string.kk_loading));
        String shareText = buildShareContent();
        weiboShareApi = new com.sina.weibo.sdk.share.b_2(this);
        weiboShareApi.a();
        com.sina.weibo.sdk.api.a_2 weiboMessage = new com.sina.weibo.sdk.api.a_2();
        TextObject textObject = buildTextObject(shareText);
        weiboMessage.a = textObject;
        ImageObject imageObject = buildImageObject();

        weiboMessage.b = imageObject;
        weiboShareApi.a(weiboMessage, true);
    }

    /**
     * Puts the share text and the link from ShareContent.buildNewsUrl into one text object.
     */
    private TextObject buildTextObject(String shareText) {
        TextObject textObject = new TextObject();
        textObject.g = shareText;
        textObject.d_3 = "demoapp";
        textObject.a = ShareContent.buildNewsUrl(shareInfo);
        return textObject;
    }

    /**
     * Chooses the image. With no content, the bundled placeholder is used. Types 8, 10 and 12
     * through 19 read the path in content, and every other type reads url; type 13, for example,
     * uses content. An empty path falls back to the placeholder, but a missing file or an
     * out-of-memory decode leaves shareBitmap null.
     */
    private ImageObject buildImageObject() {
        ImageObject imageObject;
        if (shareInfo == null) {
            imageObject = new ImageObject();
            imageObject.a(BitmapFactory.decodeResource(getResources(), R.drawable.kk_new_share_pic));
        } else {
            String realPath;
            switch (shareInfo.shareType) {
                case 8:
                case 10:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                    realPath = shareInfo.content;
                    break;
                default:
                    realPath = shareInfo.url;
                    break;
            }

            if (!TextUtils.isEmpty(realPath)) {
                if (new File(realPath).exists()) {
                    try {
                        shareBitmap = BitmapFactory.decodeFile(realPath);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            } else {
                shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kk_new_share_pic);
            }
            imageObject = new ImageObject();
            imageObject.a(shareBitmap);
        }
        return imageObject;
    }

    private String buildShareContent() {
        return shareInfo == null ? null : ShareContent.buildShareText(this, shareInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ssoHandler != null) {
            ssoHandler = null;
        }
        // Recycled and cleared here, since this is the bitmap that buildImageObject handed to the
        // image object.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
        if (weiboShareApi != null) {
            weiboShareApi = null;
        }

        if (shareInfo != null)
            shareInfo = null;
    }

    /**
     * The new intent goes to the share API created in shareToSina, together with this activity.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        weiboShareApi.a(intent, SinaShareAcitivty.this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * ssoHandler is set only by startSsoAuth, so results are forwarded only once authorisation has
     * begun.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (ssoHandler != null)
            ssoHandler.a(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
