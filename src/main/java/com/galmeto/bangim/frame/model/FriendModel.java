/*
 * Wraps one friend's TIMUserProfile so FriendshipCache can list friends per group.
 */
package com.galmeto.bangim.frame.model;

import com.tencent.TIMUserProfile;

/**
 * 功能描述 好友资料封装
 */

public class FriendModel {
    private TIMUserProfile profile;
    public FriendModel(TIMUserProfile profile){
        this.profile=profile;
    }

}
