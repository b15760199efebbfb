/*
 * Local system tip whose summary is a spannable built from a string resource, with two clickable
 * ranges that forward to a SettingListener. The user info for the given IM id is requested from
 * UserInfoCache with this object as the callback, and it is replaced when the load completes.
 */
package com.galmeto.bangim.frame.model;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.bangim.app.common.UserInfoCache;
import com.galmeto.kkcommon.room.flyway.HighlightSpan;
import com.galmeto.kkcommon.util.ResUtil;
import com.tencent.TIMMessage;

/**
 * 功能描述 设置提示消息
 */

public class SettingTipMessage extends Message2 implements UserInfoCache.UserInfoCallback {
    public UserInfo2 userInfo;
    private SettingListener listener;
    @Override
    public void onUserInfoLoaded(UserInfo2 info) {
        userInfo=info;
    }

    public SettingTipMessage(String imId,SettingListener listener){
        system=true;
        userInfo=UserInfoCache.getInstance().getUserInfo(imId,this);
        timMessage=new TIMMessage();
        this.listener=listener;
    }

    @Override
    public CharSequence getSummary() {
        SpannableStringBuilder ssb=new SpannableStringBuilder();
        ssb.append(ResUtil.getStringById(R.string.kk_im_setting_tip));
        // Overriding updateDrawState without calling super leaves out the default link styling, so
        // only the colour set here applies.
        ClickableSpan cs0=new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // With a null listener, clicks on either range do nothing.
                if(listener!=null)
                    listener.onSettingClick();
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ResUtil.getColor2(R.color.kk_message_sys_setting));
            }
        };
        HighlightSpan cs1=new HighlightSpan() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onLinkClick();
                }
            }
        };
        cs1.setColor(ResUtil.getColor2(R.color.kk_message_sys_setting));
        // The ranges are fixed positions in the resource text: characters 8 and 9, and the last
        // four characters. Changing that string means changing these offsets too.
        ssb.setSpan(cs0,8,10,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(cs1,ssb.length()-4,ssb.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    public interface SettingListener
    {
        void onSettingClick();
        void onLinkClick();
    }
}
