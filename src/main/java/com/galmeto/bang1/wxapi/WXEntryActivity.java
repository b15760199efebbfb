/*
 * Runs one WeChat request per launch, chosen by the "loginType" intent extra: either an
 * authorization login, or a share of a web page, image or music link built from the serialized
 * ShareContent under "share". onCreate registers the API and calls the matching builder, which
 * sends the request. WeChat's reply comes back through onNewIntent, which hands the intent to the
 * API so that onResp is called. onResp turns the result into MessageCenter broadcasts, statistics
 * records and a toast, then closes the activity. The builders write shareInfo, shareScene and
 * thumbnail, and onResp reads them again, so a share reply is handled only after a builder has
 * stored shareInfo.
 */
package com.galmeto.bang1.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.struct.ShareContent;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.BitmapBlur;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;

/**
 * WeChat Login/Share
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /** Weixin Open API **/
    private IWXAPI api;

    private String tag = WXEntryActivity.class.getSimpleName();

    /**
     * Authorization scope sent with every login request.
     */
    private final String scope = "snsapi_userinfo";
    /**
     * Shared by the three share builders. It is decoded from the file at shareInfo.content, or
     * else taken from the kk_share_pic_tumb drawable.
     */
    private Bitmap thumbnail; //WeChat share picture
    private final int thumbSize = 320; //WeChat share picture

    /**
     * Read again in onResp to pick the statistics remark for image shares.
     */
    private String loginType; //wechat_login, wechat_share, wechat_imgshare or wechat_music_share
    /**
     * Set only by the share builders. onResp ignores share replies while it is null, and onDestroy
     * clears it.
     */
    private ShareContent shareInfo;

    /**
     * Holds "circle" (timeline) or "weixin" (chat), taken from the isToCircle extra. onResp uses
     * it to choose between message ids 10084 and 10083.
     */
    private String shareScene;

    /**
     * Lets the first onResume, which follows onCreate, pass. Any later resume means the user came
     * back, and the activity closes.
     */
    private boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creating and registering use the same app id, and both happen before any builder calls
        // sendReq.
        api = WXAPIFactory.createWXAPI(this, getAppId(), false);
        api.registerApp(getAppId());

        loginType = getIntent().getStringExtra("loginType");
        DebugLog.info(tag, "WXEntryActivity loginType = " + loginType);

        // A missing extra closes the activity at once. An unknown value sends nothing and leaves
        // the activity open until a later resume.
        if(loginType == null){
            onBackPressed();
        } else if(loginType.equals("wechat_login")) {
            weChatLogin();
        } else if(loginType.equals("wechat_share")) {
            shareWebpage();
        } else if(loginType.equals("wechat_imgshare")) {
            shareImage();
        } else if(loginType.equals("wechat_music_share")) {
            shareMusic();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.info(tag, "onResume");
        if(firstResume){
            firstResume = false;
        }else{
            onBackPressed();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DebugLog.info(tag, "onNewIntent");
        // Registers again before handling. setIntent keeps getIntent in step with the reply, and
        // handleIntent parses it and calls onReq or onResp on this activity.
        api.registerApp(getAppId());
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Login
     */
    private void weChatLogin(){
        DebugLog.info(tag, "weChatLogin");

        // The state string is "kk" followed by a random double from SecureRandom.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = scope;
        req.state = "kk"+ new SecureRandom().nextDouble();
        api.sendReq(req);
        // Also passes the launching intent to the API, so if that intent carries a WeChat reply,
        // onResp runs now.
        api.handleIntent(getIntent(), this);

    }



    /**
     * Share web page
     */
    private void shareWebpage(){
        DebugLog.info(tag, "weChatShare");
        // When no ShareContent was passed, the method only closes the activity.
        shareInfo = (ShareContent)getIntent().getSerializableExtra("share");
        if(shareInfo == null){
            DebugLog.info(tag, "weChatShare share is null");
            onBackPressed();
        }else{
            WXWebpageObject webpage = new WXWebpageObject();
            // The link comes from ShareContent.buildNewsUrl, and the message wraps it as a web
            // page object.
            webpage.webpageUrl = ShareContent.buildNewsUrl(shareInfo);
            DebugLog.info("TAG", "url = " + webpage.webpageUrl);

            WXMediaMessage msg = new WXMediaMessage(webpage);
            try{
                String url = shareInfo.content;

                // shareInfo.content is treated as a local image path. A null or missing path, a
                // failed decode or an OutOfMemoryError leaves thumbnail null, so the bundled
                // drawable is used.
                if(url != null && new File(url).exists()) {
                    try {
                        thumbnail = BitmapFactory.decodeFile(url);
                    }
                    catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }

                if (thumbnail == null) {
                    thumbnail = ((BitmapDrawable) ResUtil.getDrawable2("kk_share_pic_tumb")).getBitmap();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(thumbnail != null && !thumbnail.isRecycled()) {
                // Re-encoded as JPEG at falling quality until it is under 32 × 1024 bytes; see
                // compressToLimit.
                msg.thumbData = compressToLimit(thumbnail, 32); //32K
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is the current time in milliseconds as text.
            req.transaction = "" + System.currentTimeMillis();
            req.message = msg;
            //share scene default weixin friend
            if(getIntent().getBooleanExtra("isToCircle", false)){
                shareScene = "circle";
            }else{
                shareScene = "weixin";
            }
            // isToCircle defaults to false, so a chat share is the default. For the timeline the
            // share text becomes the title. For a chat it becomes the description, and the title
            // is audioHost, or the app name when audioHost is empty.
            if(getIntent().getBooleanExtra("isToCircle", false)){
                msg.title = ShareContent.buildShareText(this, shareInfo);
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }else{
                msg.description = ShareContent.buildShareText(this, shareInfo);
                if(TextUtils.isEmpty(shareInfo.audioHost)){
                    msg.title = ResUtil.getAppName();
                }else{
                    msg.title = shareInfo.audioHost;
                }
                //弹幕房且是主播
                if(shareInfo.shareType == 4 && CommonUtil.isCurrentUser(shareInfo.roomId)){
                    msg.title = ResUtil.getString2("kk_share_bang_host_title");
                }

                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            // The sendReq result is only logged. The activity stays open until the reply arrives
            // or a later resume closes it.
            boolean result = api.sendReq(req);
            DebugLog.info(tag, "WeChat share send ret = " + result);
        }
    }

    /**
     * Share image
     */
    private void shareImage(){
        DebugLog.info(tag, "weChatShare");
        shareInfo = (ShareContent)getIntent().getSerializableExtra("share");
        if(shareInfo == null){
            DebugLog.info(tag, "weChatShare share is null");
            onBackPressed();
        }else{
            // The message starts as a web page. Its media object is replaced by an image object
            // below only when a thumbnail exists.
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = ShareContent.buildNewsUrl(shareInfo);
            DebugLog.info("TAG", "url = " + webpage.webpageUrl);

            WXMediaMessage msg = new WXMediaMessage(webpage);
            boolean isFromFile = false;
            try{
                String url = shareInfo.content;

                // content is not checked for null here. A NullPointerException from File lands in
                // the catch below before the drawable fallback runs, which leaves thumbnail null.
                if(new File(url).exists()) {
                    try {
                        thumbnail = BitmapFactory.decodeFile(url);
                        // isFromFile is set only when the path decoded, so the image object can
                        // refer to the file instead of holding pixels.
                        if(thumbnail != null){
                            isFromFile = true;
                        }
                    }
                    catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }

                if (thumbnail == null) {
                    thumbnail = ((BitmapDrawable) ResUtil.getDrawable2("kk_share_pic_tumb")).getBitmap();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(thumbnail != null && !thumbnail.isRecycled()) {
                // The preview is first scaled down when its full-quality JPEG exceeds 32767 bytes,
                // and setThumbImage then fills thumbData from it.
                Bitmap thumb = compressThumb(thumbnail);

                msg.setThumbImage(thumb);
                DebugLog.info("TAG", "imgObj bmp length = " + (msg.thumbData != null ? msg.thumbData.length : null));

                WXImageObject imgObj = null;
                // A file image is sent by its path. The drawable fallback is wrapped directly as a
                // bitmap.
                if(isFromFile){
                    imgObj = new WXImageObject();
                }else{
                    imgObj = new WXImageObject(thumbnail);
                }
                //获取图片路径
                if(isFromFile){
                    imgObj.setImagePath(shareInfo.content);
                    DebugLog.info("TAG", "imgObj file length = " + (new File(shareInfo.content).length()));
                }
                DebugLog.info("TAG", "imgObj bmp length = " + (imgObj.imageData != null ? imgObj.imageData.length : null));
                msg.mediaObject = imgObj;

            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "" + System.currentTimeMillis();
            req.message = msg;
            //share scene default weixin friend
            if(getIntent().getBooleanExtra("isToCircle", false)){
                shareScene = "circle";
            }else{
                shareScene = "weixin";
            }
            // Image shares set no title or description; only the scene differs.
            if(getIntent().getBooleanExtra("isToCircle", false)){
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }else{
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            boolean result = api.sendReq(req);
            DebugLog.info(tag, "WeChat share send ret = " + result);
        }
    }

    /**
     * Share music
     */
    private void shareMusic(){
        DebugLog.info(tag, "weChatMusicShare");
        shareInfo = (ShareContent)getIntent().getSerializableExtra("share");
        if(shareInfo == null){
            DebugLog.info(tag, "weChatShare share is null");
            onBackPressed();
        }else{
            WXMusicObject musicObj = new WXMusicObject();
            // musicUrl is the page link built from shareInfo, and musicDataUrl is the audio
            // address taken from shareInfo.extra.
            musicObj.musicUrl = ShareContent.buildNewsUrl(shareInfo);
            //audiopath
            musicObj.musicDataUrl = shareInfo.extra;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = musicObj;
            // The title is audioHost as given, with no app-name fallback as in the web page share.
            msg.title = shareInfo.audioHost;
            msg.description = ShareContent.buildShareText(this, shareInfo);

            //处理头像
            try{
                String url = shareInfo.content;

                // Same thumbnail lookup as the image share, and a null content path again ends in
                // the catch.
                if(new File(url).exists()) {
                    try {
                        thumbnail = BitmapFactory.decodeFile(url);
                    }
                    catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }

                if (thumbnail == null) {
                    thumbnail = ((BitmapDrawable) ResUtil.getDrawable2("kk_share_pic_tumb")).getBitmap();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(thumbnail != null && !thumbnail.isRecycled()) {
                Bitmap thumb = compressThumb(thumbnail);
                msg.setThumbImage(thumb);
                if(thumb != null) {
                    // The thumbData set by setThumbImage is replaced by PNG bytes of the blurred
                    // preview, so the thumbnail sent is the blurred one.
                    msg.thumbData = CommonUtil.bitmapToPngBytes(BitmapBlur.blur(thumb), true);
                }
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Gives "music" followed by the current milliseconds.
            req.transaction = buildTransaction("music");
            req.message = msg;
            //share scene default weixin friend
            if(getIntent().getBooleanExtra("isToCircle", false)){
                shareScene = "circle";
            }else{
                shareScene = "weixin";
            }
            if(getIntent().getBooleanExtra("isToCircle", false)){
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }else{
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            boolean result = api.sendReq(req);
            DebugLog.info(tag, "WeChat share send ret = " + result);
        }
    }

    /**
     * Appends the current time in milliseconds to type. A null type gives the bare number.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Requests that WeChat starts are only logged.
     */
    @Override
    public void onReq(BaseReq req) {
        DebugLog.info(tag, "onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        DebugLog.info(tag, "onResp");
        // Login replies are handled whatever the error code. The whole response is broadcast as
        // message 2110 for the receiver to inspect, and then the activity closes.
        if(resp != null && resp instanceof SendAuth.Resp){
            final SendAuth.Resp sendResp = (SendAuth.Resp)resp;
            DebugLog.info(tag, "onResp instanceof SendAuth");
            // Only success is logged. Denied and cancelled fall through to default, which does
            // nothing.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    DebugLog.info(tag, "onResp ok");
                    break;

                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_USER_CANCEL:

                default:
                    break;
            }

            MessageCenter.getInstance().dispatch(new AppMessage(2110, 0L, 0, null, null, resp));
            onBackPressed();
        }
        if(resp != null && resp instanceof SendMessageToWX.Resp){
            final SendMessageToWX.Resp sendResp = (SendMessageToWX.Resp)resp;
            DebugLog.info(tag, "onResp instanceof SendMessageToWX");
            // Share replies are acted on only while shareInfo is set; otherwise nothing is sent
            // and the activity stays open here.
            if(shareInfo != null){
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        // The toast joins two resource strings and is posted on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.showMessage((Context) WXEntryActivity.this, ResUtil.getString2("kk_room_share_weixin") + ResUtil.getString2("kk_room_share_success"));
                            }
                        });

                        // Page 84/8402 is recorded only when the current statistics page is 84.
                        if("84".equals(StatRemark.getPageName(null))){
                            StatRemark.insertPage(this, "84", "8402");
                        }

                        if(TextUtils.equals(shareScene, "circle")) {
                            int shareWeixinRedpacket = 0;
                            try {
                                // The red-packet bonus attribute is parsed as an int. A missing
                                // attribute or a parse failure gives 0, so "5" gives 5 and "abc"
                                // gives 0.
                                shareWeixinRedpacket = KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet") != null ? Integer.parseInt(KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet").toString()) : 0;
                            }catch (Exception e){}
                            //分享可获得红包
                            if(shareWeixinRedpacket > 0){
                                // A positive bonus records remark 2111 with the attribute's raw
                                // text. Otherwise the remark depends on shareType 16 or 17, and
                                // then on whether this was an image share.
                                StatRemark.insertRemarkArgs("21", "2111", new String[]{"remark", String.valueOf(KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet"))});
                            }else{
                                //分享弹幕房截屏到朋友圈
                                if(shareInfo.shareType == 16){
                                    StatRemark.insertRemarkArgs("21", "2111", new String[]{"remark", "11"});
                                }else if(shareInfo.shareType == 17){
                                    //分享弹幕房送出礼物截屏到朋友圈
                                    StatRemark.insertRemarkArgs("21", "2111", new String[]{"remark", "12"});
                                }else{
                                    // loginType is non-null here, because shareInfo is set only by
                                    // the share builders, and those run only for a matched
                                    // loginType.
                                    if(loginType.equals("wechat_imgshare")) {
                                        StatRemark.insertRemarkArgs("21", "2111", new String[]{"remark", "9"});
                                    }else{
                                        StatRemark.insertPage(this, "21", "2111");
                                    }
                                }
                            }

                            // Timeline success is broadcast as 10084 with shareType and the
                            // ShareContent. Chat success below uses 10083 instead.
                            MessageCenter.getInstance().dispatch(new AppMessage(10084, 0L, shareInfo.shareType, null, null, shareInfo));
                        }else{
                            int shareWeixinRedpacket = 0;
                            try {
                                shareWeixinRedpacket = KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet") != null ? Integer.parseInt(KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet").toString()) : 0;
                            }catch (Exception e){}
                            //分享可获得红包
                            if(shareWeixinRedpacket > 0){
                                StatRemark.insertRemarkArgs("21", "2111", new String[]{"remark", String.valueOf(KKCommonApplication.getInstance().getAttribute("key_bonus_red_packet"))});
                            }else{
                                if(loginType.equals("wechat_imgshare")) {
                                    StatRemark.insertRemarkArgs("21", "2111", new String[]{"remark", "9"});
                                }else{
                                    // Chat shares record 2110 where the timeline branch records
                                    // 2111.
                                    StatRemark.insertPage(this, "21", "2110");
                                }
                            }

                            MessageCenter.getInstance().dispatch(new AppMessage(10083, 0L, shareInfo.shareType, null, null, shareInfo));
                        }
                        DebugLog.info(tag, "onResp ok");
                        onBackPressed();

                        break;

                    // Denied, failed and communication errors broadcast the same message id as
                    // success, but with -1 in the long field and no payload.
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    case BaseResp.ErrCode.ERR_SENT_FAILED:
                    case BaseResp.ErrCode.ERR_COMM:
                        DebugLog.info(tag, "onResp denied");
                        if(TextUtils.equals(shareScene, "circle")){
                            MessageCenter.getInstance().dispatch(new AppMessage(10084, -1L, shareInfo.shareType, null, null, null));
                        }else{
                            MessageCenter.getInstance().dispatch(new AppMessage(10083, -1L, shareInfo.shareType, null, null, null));
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.showMessage((Context) WXEntryActivity.this, ResUtil.getString2("kk_room_share_weixin") + ResUtil.getString2("kk_room_share_failed"));
                            }
                        });
                        onBackPressed();
                        break;

                    // Cancel broadcasts exactly as a failure does; only the toast text differs.
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        DebugLog.info(tag, "onResp cancel");
                        if(TextUtils.equals(shareScene, "circle")){
                            MessageCenter.getInstance().dispatch(new AppMessage(10084, -1L, shareInfo.shareType, null, null, null));
                        }else{
                            MessageCenter.getInstance().dispatch(new AppMessage(10083, -1L, shareInfo.shareType, null, null, null));
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.showMessage((Context) WXEntryActivity.this, ResUtil.getString2("kk_room_share_weixin") + ResUtil.getString2("kk_room_share_cancel"));
                            }
                        });
                        onBackPressed();
                        break;

                    // Any other code closes the activity with no broadcast or toast.
                    default:
                        onBackPressed();
                        break;
                }
            }
        }
    }

    @Override
    protected  void onDestroy() {
        super.onDestroy();
        // Unregisters and drops the API. Clearing shareInfo makes any reply that arrives
        // afterwards skip the share branch.
        if(api != null){
            api.unregisterApp();
            api = null;
        }
        shareInfo = null;
    }

    /**
     * Scales the picture down when its full-quality JPEG is larger than 32767 bytes.
     * @param image picture to shrink
     * @return the scaled picture, or the original one when it is small enough
     */
    private Bitmap compressThumb(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();

        // Dividing both sides by ceil(sqrt(times)) cuts the area by at least the factor times. For
        // example, a 100000-byte JPEG gives times ≈ 3.05 and scale ≈ 1.75, which rounds up to 2,
        // so a 640×480 picture becomes 320×240.
        if (b.length > 32767) {

            double times = b.length / 32767.0;
            double scale = Math.sqrt(times);
            double width = image.getWidth();
            double height = image.getHeight();
            double newWidth = width / Math.ceil(scale);
            double newHeight = height / Math.ceil(scale);
            image = scaleBitmap(image, newWidth, newHeight);

        }
        return image;
    }

    /**
     * Scales the whole bitmap to the given size through a matrix, with filtering on. The factors
     * are newWidth/width and newHeight/height, for example 320/640 = 0.5. A new bitmap is returned
     * and the source is not recycled.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap,
                                     double newWidth, double newHeight) {
        float width = (float) bitmap.getWidth();
        float height = (float) bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / width,
                (float) newHeight / height);
        return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height,
                matrix, true);
    }

    /**
     * Supplies the app id for createWXAPI and both registerApp calls.
     */
    private String getAppId() {
        return "YOUR_WECHAT_APP_ID";
    }

    /**
     * Every place that ends this activity calls this method rather than finish, so changing it
     * here reaches all of them.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Compress picture as JPEG, lowering the quality until it is below the limit
     * @param bmp picture to compress
     * @param maxkb size limit in KB
     * @return the JPEG bytes, or null on failure
     */
    public static byte[] compressToLimit(Bitmap bmp, float maxkb){
        // Stays null when compress throws, so callers get null in that case.
        byte[] data = null;
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // Whole kilobytes are compared, so 33000 bytes (32 KB) keeps looping while 32767 bytes
            // (31 KB) stops. Quality runs 100, 100, 90, …, 10, then 1, after which the loop ends
            // even if the data is still too large.
            while (baos.toByteArray().length / 1024 >= maxkb) {
                // Clear the stream
                baos.reset();
                bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
                // Stop once the lowest quality has been tried
                if (options == 1)
                    break;
                options -= 10;
                if (options <= 0)
                    options = 1;
            }

            // Read into byte array
            data = baos.toByteArray();
            DebugLog.info("DMC = ", bmp.getByteCount()+"");

        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

}
