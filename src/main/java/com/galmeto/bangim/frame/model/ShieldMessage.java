/*
 * Local system tip saying that a user was shielded or unshielded. The summary names the user by
 * remark when one is set, otherwise by IM id, and fills that name into the shield or unshield
 * string.
 */
package com.galmeto.bangim.frame.model;

import android.text.TextUtils;

import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.R;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.bangim.app.common.UserInfoCache;
import com.tencent.TIMMessage;

/**
 * 功能描述 屏蔽状态提示消息
 */

public class ShieldMessage extends Message2 implements UserInfoCache.UserInfoCallback {
    public UserInfo2 userInfo;
    public int action;//0=屏蔽，1=解除
    private String imId;
    public ShieldMessage(String imId,boolean shield){
        this.imId=imId;
        // Passing this as the callback lets onUserInfoLoaded replace the returned info, so
        // summaries built after the load use the loaded remark.
        userInfo=UserInfoCache.getInstance().getUserInfo(imId,this);
        system=true;
        action=shield?0:1;
        timMessage=new TIMMessage();
    }
    @Override
    public CharSequence getSummary() {
        String name;
        // userInfo is never null: the cache gives a placeholder until it has loaded. Without a
        // remark the user id names the user.
        if(TextUtils.isEmpty(userInfo.getRemark())){
            name=imId;
        }else {
            name=userInfo.getRemark();
        }
        if(action==0) {
            return String.format(ImSdk.getContext().getString(R.string.kk_im_shield_account), name);
        } else {
            return String.format(ImSdk.getContext().getString(R.string.kk_im_un_shield_account),name);
        }
    }

    @Override
    public void onUserInfoLoaded(UserInfo2 info) {
        userInfo=info;
    }
}
