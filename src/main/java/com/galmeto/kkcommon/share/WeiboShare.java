/*
 * Opens the share screen for a room, then looks up the Weibo user's name. share() saves the
 * context and stops unless the constructor's showResultToast flag is true. Otherwise it starts
 * ShareActivity with a ShareContent of type 2 and calls showUser. showUser sends a GET request
 * using values from CommonSettings, and its callback stores the returned name in userName, passing
 * it on to notifyUser when no Weibo login is recorded. Errors either show a toast through the
 * context saved by share() or dispatch an AppMessage.
 */
package com.galmeto.kkcommon.share;

import android.content.Context;
import android.content.Intent;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.NicknameRequest;
import com.galmeto.kkcommon.struct.ShareContent;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.sina.weibo.sdk.net.e;
import com.sina.weibo.sdk.net.f;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博分享
 */
@SuppressWarnings("deprecation")
public class WeiboShare {
    private static final String TAG = WeiboShare.class.getSimpleName();

    /**
     * Saved by share() and used by the callback's toasts; it stays null until share() has run.
     */
    private Context context;
    private boolean showResultToast;
    private String shareTitle;
    private String shareId;
    /**
     * Written by the callback in showUser from the response's name field and read by notifyUser;
     * null until a response has been parsed.
     */
    private String userName;

    /**
     * @param showResultToast 是否显示分享结果
     */
    public WeiboShare(boolean showResultToast, String title, String id){
        this.showResultToast = showResultToast;
        this.shareTitle = title;
        this.shareId = id;
    }

    public void share(Context context, boolean showResultToast) {
        this.context = context;

        // The context is saved before this check, so it is kept even when nothing is launched.
        if(!this.showResultToast){ //只能显示分享结果的
            return;
        }

        Intent intent = new Intent(context, ShareActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ShareContent shareContent = new ShareContent();
        shareContent.shareType = 2;
        try{
            // A null or non-numeric shareId throws NumberFormatException, which is caught, leaving
            // roomId unset; "123" gives 123L.
            shareContent.roomId = Long.valueOf(shareId);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        shareContent.nickname = shareTitle;
        intent.putExtra("share", shareContent);
        context.startActivity(intent);

        // Reached only when showResultToast is true, so no user lookup happens otherwise.
        showUser(context);
    }

    /**
     * 提交获取到的微博用户名
     */
    public void notifyUser(Context context){
        // The context argument is not read, so the callback can pass null.
        NicknameRequest.requestWeiboName(userName);
    }

    public void showUser(final Context context){

        String url = "https://api.weibo.com/2/users/show.json";
        DebugLog.info(TAG, "Weibo.showUser().url " + url);

        f parameters = new f(CommonUtil.getWeiboAppId());
        parameters.a("source", CommonUtil.getWeiboAppId());
        parameters.a("access_token", CommonSettings.getInstance().getWeiboToken());
        parameters.a("uid", CommonSettings.getInstance().getWeiboUid());
        com.sina.weibo.sdk.net.a_2 weibo = new com.sina.weibo.sdk.net.a_2(context);
        weibo.a(url, parameters, "GET", new e() {

            @Override
            public void a(String arg0) {
                try{
                    DebugLog.info(TAG, "onComplete==>" + arg0);

                    // Dispatched before parsing, so listeners receive message 10097 even if the
                    // JSON then fails to parse.
                    MessageCenter.getInstance().dispatch(new AppMessage(10097, 0L, 0, null, null, null));

                    JSONObject jobject = new JSONObject(arg0);
                    // optString yields an empty string when name is missing, so userName is then
                    // empty rather than null.
                    userName = jobject.optString("name");

                    //是否使用微博登录
                    if (!CommonSettings.getInstance().isWeiboLoggedIn()) {
                        notifyUser(null);
                    }
                }catch (JSONException je){
                    je.printStackTrace();
                    // Parse failure: a toast when showResultToast is true, otherwise message
                    // 10001015 carrying the exception text.
                    if(showResultToast){
                        CommonUtil.showShortToastById(WeiboShare.this.context, R.string.kk_room_share_failed);
                    }else{
                        MessageCenter.getInstance().dispatch(new AppMessage(10001015, -1L, -1, je.getMessage(), null, null));
                    }
                }

            }

            @Override
            public void a(com.sina.weibo.sdk.b.a_2 e) {
                DebugLog.error(TAG, "WeiboException e=" + e.toString());
                if(showResultToast){
                    CommonUtil.showShortToastById(WeiboShare.this.context, R.string.kk_room_share_failed);
                }else{
                    // Same choice as a parse failure, but this branch sends message 10097 with -1
                    // values and the error's message.
                    MessageCenter.getInstance().dispatch(new AppMessage(10097, -1L, -1, e.getMessage(), null, null));
                }
            }

        });


    }

}
