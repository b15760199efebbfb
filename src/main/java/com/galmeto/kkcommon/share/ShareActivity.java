/*
 * Lets the user pick Sina Weibo as a share target, type a note and send the ShareContent passed in
 * the intent extra "share". onCreate registers with MessageCenter and builds the views. initViews
 * picks the preview image: it either decodes a local file at once, or downloads the cover on an
 * AsyncTask kept in the image view's tag, and it sets picLoaded when the preview is settled. The
 * share button runs startShare, which checks network, channel and picLoaded before shareToSina
 * builds a text and image message for the share API. The overridden a, c and d methods close the
 * loading dialog, and a also records stats and leaves once pendingShareCount reaches 0; onDestroy
 * unregisters, cancels the download and recycles shareBitmap.
 */
package com.galmeto.kkcommon.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.struct.ShareContent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.net.e;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MessageCenter.MessageListener, so onMsg receives app messages from registration in
 * onCreate until onDestroy unregisters; the other two interfaces come from the Weibo SDK and are
 * implemented by the overridden a, c and d methods.
 */
public class ShareActivity extends BaseMvpActivity implements MessageCenter.MessageListener, e,
        com.sina.weibo.sdk.share.a_2 {

    private final String logTag = ShareActivity.class.getSimpleName();

    private ImageView sinaIcon;
    private EditText shareEditText;

    /**
     * True when Sina is selected; startShare refuses to send without it. It becomes true only when
     * isWeiboSessionValid holds or when onMsg gets a type 10097 message with rc 0.
     */
    private boolean sinaChecked;
    /**
     * Id returned by registerListener; onDestroy needs it to unregister.
     */
    private String msgListenerId;

    private CustomProgressDialog loadingDialog;
    private AuthInfo authInfo;
    /**
     * ShareHandler acts only when this is 2, the value choiceSina sets just before posting message
     * 1.
     */
    private int pendingAction;    // the binding action that ShareHandler performs
    private ShareContent shareInfo;
    private boolean sinaBound;
    private com.sina.weibo.sdk.auth.a.a_2 ssoHandler;

    /**
     * Count of share requests started and not yet succeeded. startShare resets it to 0 and adds
     * one for Sina, and a() decrements it and closes the screen at 0.
     */
    private int pendingShareCount = 0;

    private ImageView sharePic;
    private ProgressBar picProgress;
    /**
     * startShare waits for this flag. It is set at once for local files, no network or an empty
     * cover, and otherwise only when showPic runs after the download.
     */
    private boolean picLoaded;//图片加载完成标志
    /**
     * Preview and share image, from one of three sources: decoded in initViews from a local file,
     * set by showPic after a download, or decoded in shareToSina. The activity owns it and
     * recycles it in onDestroy.
     */
    private Bitmap shareBitmap;
    private com.sina.weibo.sdk.share.b_2 weiboShareApi;
    /**
     * Created at field initialisation so choiceSina can post to it at any time after construction.
     */
    private ShareHandler handler = new ShareHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_meshow_share_layout);

        // onDestroy passes this id back to unregister; while registered, onMsg may change the Sina
        // icon and sinaChecked.
        msgListenerId = MessageCenter.getInstance().registerListener(this);
        DebugLog.info(logTag, "Share onCreate");
        // initViews reads shareInfo without a null check, so the launching intent must carry a
        // ShareContent under "share".
        shareInfo = (ShareContent) getIntent().getSerializableExtra("share");
        initViews();
    }

    private void initViews() {
        // The share API is created here, before any share, because shareToSina and onNewIntent
        // both use this instance.
        weiboShareApi = new com.sina.weibo.sdk.share.b_2(this);
        weiboShareApi.a();

        ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_room_share_to_friend);
        ImageView btnBack = (ImageView) findViewById(R.id.left_bt);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CommonUtil.hideKeyboard(ShareActivity.this, shareEditText);
                onBackPressed();
            }
        });
        TextView shareView = (TextView) findViewById(R.id.right_bt_text);
        shareView.setVisibility(View.VISIBLE);
        shareView.setText(getString(R.string.kk_room_share));
        shareView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                startShare();
                JSONObject jObj = new JSONObject();
                try {
                    jObj.put("shareTypeValue", shareInfo.shareType);
                    jObj.put("shareType", shareInfo.contentType);
                    jObj.put("roomId", shareInfo.roomId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        sinaIcon = (ImageView) findViewById(R.id.share_sina);
        shareEditText = (EditText) findViewById(R.id.share_edit_text);
        DebugLog.info(logTag, "roomName=" + shareInfo.nickname);
        sharePic = (ImageView) findViewById(R.id.share_pic);
        picProgress = (ProgressBar) findViewById(R.id.pic_progress);
        // Share types 8, 10 and 12 carry a local file path in content, so no download happens and
        // picLoaded is true at once. If the file is missing, or decoding runs out of memory, the
        // placeholder image stays.
        if (shareInfo.shareType == 8 || shareInfo.shareType == 10
                || shareInfo.shareType == 12) {
            sharePic.setImageResource(R.drawable.kk_new_share_pic);
            picLoaded = true;
            if (!TextUtils.isEmpty(shareInfo.content) && new File(shareInfo.content).exists()) {
                try {
                    shareBitmap = BitmapFactory.decodeFile(shareInfo.content);
                    sharePic.setImageBitmap(shareBitmap);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        } else {
            sharePic.setImageResource(R.drawable.kk_new_share_pic);

            // With no network (type 0) the download is skipped and the placeholder counts as
            // loaded; startShare still stops on its own network check.
            if (CommonUtil.getNetworkType(ShareActivity.this) == 0) {
                picLoaded = true;
            } else {
                if (TextUtils.isEmpty(shareInfo.cover)) {
                    sharePic.setImageResource(R.drawable.kk_new_share_pic);
                    picLoaded = true;
                } else {
                    // The spinner stays visible until showPic hides it, whatever the outcome.
                    picProgress.setVisibility(View.VISIBLE);
                    // Downloads the cover into a local file and decodes it off the UI thread;
                    // onPostExecute passes the result, possibly null, to showPic on the UI thread.
                    AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {

                        @Override
                        protected Bitmap doInBackground(String... params) {
                            return loadPic(params);
                        }

                        @Override
                        protected void onPostExecute(Bitmap bm) {
                            showPic(bm);
                        }

                        @Override
                        protected void onCancelled(Bitmap bm) {
                            // A cancelled task may still have decoded a bitmap; showPic never runs
                            // for it, so it is recycled here.
                            if (bm != null && !bm.isRecycled()) {
                                bm.recycle();
                            }
                        }

                        protected Bitmap loadPic(String... params) {
                            String urlStr = params[0];
                            // shareInfo.url is used as the local cache path. If a file is already
                            // there, the download is skipped and that file is decoded.
                            String filePath = shareInfo.url;
                            long errorCode = 0;
                            Bitmap loaded = null;
                            File file = new File(filePath);
                            if (!file.exists()) {
                                // A non-zero return is taken as failure and no decode happens. The
                                // method then returns null.
                                errorCode = CommonUtil.downloadFile(urlStr, filePath);
                            }
                            // errorCode stays 0 when the file already existed, so the decode also
                            // runs in that case.
                            if (errorCode == 0) {
                                try {
                                    loaded = BitmapFactory.decodeFile(filePath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    DebugLog.error(logTag, e.getMessage() + "");
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                }
                            }
                            // showPic stores it in the field on the UI thread. shareToSina later
                            // reuses that bitmap for the Weibo image.
                            return loaded;
                        }

                        protected void showPic(Bitmap bitmap) {
                            // picLoaded is set even for a null bitmap, so a failed download leaves
                            // the placeholder and does not block startShare.
                            picLoaded = true;
                            picProgress.setVisibility(View.GONE);
                            if (bitmap != null) {
                                shareBitmap = bitmap;
                                // Fades from transparent to the new image over 200 ms.
                                TransitionDrawable tDraw = new TransitionDrawable(new Drawable[]{ResUtil.getDrawableById(android.R.color.transparent), new BitmapDrawable(getResources(), bitmap)});
                                sharePic.setImageDrawable(tDraw);
                                tDraw.startTransition(200);
                            } else {
                                sharePic.setImageResource(R.drawable.kk_new_share_pic);
                            }
                        }
                    };
                    // The task is kept in the view's tag so that onDestroy can find and cancel it.
                    sharePic.setTag(task);
                    task.execute(new String[]{shareInfo.cover});
                }
                if (shareInfo.shareType == 9) {//新闻分享需限制字数
                    // Caps the note so that the text plus the link stays within 135 characters.
                    // For example, a URL plus newsId of 50 characters and a 15-character
                    // dynamicHost leave 135 - 50 - 15 = 70 characters. This runs only when a
                    // network was found, so offline the field has no limit.
                    int limitCount = 135 - (ServerUrlEnv.KK_DYNAMIC_SHARE_URL.getUrl() + shareInfo.newsId).length() - shareInfo.dynamicHost.length();
                    shareEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limitCount)});
                }
            }
        }
        // Only contentType 2 sets the Sina icon. It starts checked when a session is already
        // valid; otherwise it stays unchecked and startShare refuses until the user picks Sina.
        switch (shareInfo.contentType) {
            case 2:
                sinaIcon.setImageResource(R.drawable.kk_share_sina_none);
                if (CommonSettings.getInstance().isWeiboSessionValid()) {
                    sinaChecked = true;
                    sinaIcon.setImageResource(R.drawable.kk_share_sina_bind);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Checks run in this order: offline stops first, then no channel chosen, then a cover still
     * loading. Only after all pass
     * does the loading dialog appear.
     */
    private void startShare() {
        if (CommonUtil.getNetworkType(this) == 0) {
            CommonUtil.showShortToastById(getApplicationContext(), R.string.kk_error_no_network);
            return;
        }
        if (!sinaChecked) {
            CommonUtil.showShortToastById(getApplicationContext(), R.string.kk_room_share_none_choice);
            return;
        }
        if (!picLoaded) {
            CommonUtil.showShortToastById(getApplicationContext(), R.string.kk_loading);
            return;
        }

        // Created on the first send and reused on later taps.
        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.kk_loading));
        }

        loadingDialog.show();

        // Reset on each send, so a count left over from a failed or cancelled attempt does not
        // carry over.
        pendingShareCount = 0;

        // sinaChecked is always true here after the check above, so exactly one request is
        // counted.
        if (sinaChecked) {
            pendingShareCount++;
            shareToSina();
        }
    }

    private void shareToSina() {
        String shareText = buildShareContent();
        // content is the default thumbnail path. Types 4 and 9 use url instead, the same path the
        // cover download writes to.
        String thumbPath = this.shareInfo.content;
        if (this.shareInfo.shareType == 4 || this.shareInfo.shareType == 9) {
            thumbPath = this.shareInfo.url;
        }
        //保证即使是图片或视频分享时，无法获取到该资源也可以使用系统默认logo
        if(TextUtils.isEmpty(thumbPath)){
            thumbPath = AppConfig.sharePicPathAlias;
        }
        // Decodes only when no preview bitmap exists yet, so the bitmap from initViews or showPic
        // is used first. If the file is missing, shareBitmap stays null and the image object
        // receives null.
        if (shareBitmap == null && !TextUtils.isEmpty(thumbPath)) {
            File thumbFile = new File(thumbPath);
            if (thumbFile.exists()) {
                shareBitmap = BitmapFactory.decodeFile(thumbPath);
            }
        }
        DebugLog.info("TAG", "SHARE shareToSina thumbPath = " + thumbPath);
        DebugLog.info("TAG", "SHARE shareToSina content = " + shareText);
        if (shareBitmap == null) {
            DebugLog.info("TAG", "SHARE shareToSina mShareBitmap = null");
        }
        com.sina.weibo.sdk.api.a_2 weiboMessage = new com.sina.weibo.sdk.api.a_2();
        TextObject textObject = buildTextObject(shareText);
        weiboMessage.a = textObject;
        ImageObject imageObject = buildImageObject();
        weiboMessage.b = imageObject;
        weiboShareApi.a(weiboMessage, true);
    }

    private ImageObject buildImageObject() {
        ImageObject imageObject = new ImageObject();
        imageObject.a(shareBitmap);
        return imageObject;
    }

    /**
     * Puts the share text and the link from ShareContent.buildNewsUrl into one text object.
     */
    private TextObject buildTextObject(String shareText) {
        TextObject textObject = new TextObject();
        textObject.g = shareText;
        textObject.d_3 = "xxxx";
        textObject.a = ShareContent.buildNewsUrl(shareInfo);
        return textObject;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent is passed to the share API together with this activity, which implements
        // the SDK share interface.
        weiboShareApi.a(intent, this);
    }

    /**
     * Copies the typed note into shareInfo.shareReason before building, so buildShareText sees it.
     * Returns null when there is no share content.
     */
    private String buildShareContent() {
        if (shareInfo == null) {
            return null;
        }

        shareInfo.shareReason = shareEditText.getText().toString();
        return ShareContent.buildShareText(ShareActivity.this, shareInfo);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ssoHandler exists only after ShareHandler has started authorisation; results that arrive
        // earlier are not forwarded.
        if (ssoHandler != null) {
            ssoHandler.a(requestCode, resultCode, data);
        }

    }

    /**
     * Toggles Sina. Unchecking always works. Checking needs a valid session; without one it sets
     * pendingAction to 2 and posts message 1, so ShareHandler starts authorisation, and
     * sinaChecked is left for onMsg to set.
     */
    public void choiceSina(View view) {
        if (sinaChecked) {
            sinaChecked = false;
            sinaIcon.setImageResource(R.drawable.kk_share_sina_none);
        } else {
            if (CommonSettings.getInstance().isWeiboSessionValid()) {
                sinaChecked = true;
                sinaIcon.setImageResource(R.drawable.kk_share_sina_bind);
            } else {
                pendingAction = 2;
                Message message = handler.obtainMessage(1);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Only closes the dialog if it is showing; response is not read.
     */
    @Override
    public void a(String response) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void a(com.sina.weibo.sdk.b.a_2 e) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        CommonUtil.showShortToastById(getApplicationContext(), R.string.kk_init_failed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The dialog is dismissed before the reference is dropped, so its window is not left
        // attached to a finished activity.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        loadingDialog = null;

        MessageCenter.getInstance().unregisterListener(msgListenerId);
        msgListenerId = null;

        sinaIcon = null;
        shareEditText = null;

        // Cancels a cover download that is still running; its onCancelled recycles any bitmap it
        // produced.
        if (sharePic != null && sharePic.getTag() instanceof AsyncTask) {
            ((AsyncTask<?, ?, ?>) sharePic.getTag()).cancel(true);
        }

        // shareBitmap is recycled here, so nothing may draw or share it after destroy.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
        }
    }

    /**
     * Static, with only a weak reference to the activity, so a queued message does not keep a
     * destroyed activity alive. A cleared reference makes dispatchMessage return without doing
     * anything.
     */
    private static class ShareHandler extends Handler {
        private WeakReference<ShareActivity> activityRef;

        public ShareHandler(ShareActivity activity) {
            this.activityRef = new WeakReference<ShareActivity>(activity);
        }


        /**
         * Overrides dispatchMessage itself, so only the what and pendingAction checks below decide
         * the work. Only what 1 with pendingAction 2 builds AuthInfo and a new SSO handler; its
         * listener, on success, shares a WeiboShare with the room nickname and the room id as a
         * string.
         */
        @Override
        public void dispatchMessage(Message msg) {
            ShareActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    switch (activity.pendingAction) {
                        case 2:
                            activity.authInfo = new AuthInfo(activity, CommonUtil.getWeiboAppKey(),
                                    "http://api.weibo.com/oauth2/default.html",
                                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
                            activity.ssoHandler = new com.sina.weibo.sdk.auth.a.a_2(activity);
                            activity.ssoHandler.a(new ShareAuthListener(activity,
                                    new WeiboShare(true, activity.shareInfo.nickname, String.valueOf(activity.shareInfo.roomId))));
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onMsg(AppMessage msg) {

        // For type 10001015, rc 0 and rc 1150103 both count as success: the code from getHParam is
        // stored when non-empty, and the logged-in flag is set.
        if (msg.getMessageType() == 10001015) {
            if (msg.getRc() == 0 || msg.getRc() == 1150103) {
                if (!TextUtils.isEmpty(msg.getHParam())) {
                    CommonSettings.getInstance().setWeiboAuthCode(msg.getHParam());
                }
                CommonSettings.getInstance().setWeiboLoggedIn(true);
                sinaBound = false;
                CommonUtil.showShortToastById(this, R.string.more_count_bind_success_weibo);
            }
        } else if (msg.getMessageType() == 10097) {
            // For type 10097, rc 0 checks Sina; any other rc shows a server error and leaves the
            // choice unchanged.
            if (msg.getRc() == 0) {
                sinaIcon.setImageResource(R.drawable.kk_share_sina_bind);
                sinaChecked = true;
                sinaBound = true;
            } else {
                CommonUtil.showShortToastById(this, R.string.kk_error_weibo_server);
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * Runs on the UI thread and does the following in order: toast, close the dialog, hide the
     * keyboard, dispatch AppMessage 10082 with rc 0 and the share content, then record stats.
     */
    @Override
    public void a() {
        DebugLog.info(logTag, "share onComplete...");

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CommonUtil.showShortToast(ShareActivity.this, getString(R.string.kk_room_share_weibo) +
                        getString(R.string.kk_room_share_success));
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                CommonUtil.hideKeyboard(ShareActivity.this, shareEditText);
                MessageCenter.getInstance().dispatch(new AppMessage(10082, 0, shareInfo.shareType, null, null, shareInfo));
                // The 8402 page record is added only when the current page name is "84", on top of
                // the per-type record below.
                if ("84".equals(StatRemark.getPageName(null))) {
                    StatRemark.insertPage(ShareActivity.this, "84", "8402");
                }
                // Share type picks the remark: 10 gives "9", 12 gives "10", 14 gives the stored
                // red-packet attribute, 16 gives "11", 17 gives "12", and any other type records
                // page 2114 instead.
                if (shareInfo.shareType == 10) {
                    StatRemark.insertRemarkArgs("21", "2114", new String[]{
                            "remark", "9"});
                } else if (shareInfo.shareType == 12) {
                    StatRemark.insertRemarkArgs("21", "2114", new String[]{
                            "remark", "10"});
                } else if (shareInfo.shareType == 14) {
                    StatRemark.insertRemarkArgs("21", "2114", new String[]{
                            "remark", String.valueOf(KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet"))});
                } else if (shareInfo.shareType == 16) {
                    StatRemark.insertRemarkArgs("21", "2114", new String[]{
                            "remark", "11"});
                } else if (shareInfo.shareType == 17) {
                    StatRemark.insertRemarkArgs("21", "2114", new String[]{
                            "remark", "12"});
                } else {
                    StatRemark.insertPage(ShareActivity.this, "21", "2114");
                }
                // With the single Sina request from startShare, 1 - 1 = 0, so one success closes
                // the screen.
                pendingShareCount--;
                if (pendingShareCount == 0) {
                    onBackPressed();
                }
            }

        });
    }

    /**
     * Only closes the dialog on the UI thread; there is no toast and the screen stays open.
     */
    @Override
    public void c() {
        DebugLog.info(logTag, "SHARE shareToSina share cancel...");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows the failure toast and closes the dialog. pendingShareCount is not decremented here,
     * but the next startShare resets it.
     */
    @Override
    public void d() {
        DebugLog.info(logTag, "SHARE shareToSina share WeiboException...");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CommonUtil.showShortToastById(ShareActivity.this, R.string.kk_room_share_failed);
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }
}
