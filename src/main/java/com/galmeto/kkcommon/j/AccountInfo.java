/*
 * Serializable holder of a user's public profile fields, with no behaviour; every field is public
 * and mutable.
 */
package com.galmeto.kkcommon.j;

import java.io.Serializable;

public class AccountInfo implements Serializable {

    private static final long serialVersionUID = -2500321087867948246L;

    public String nickname;

    public String avatarUrl;

    public int sex; // 性别

    public boolean vip; // 是否贵族

    public int richLevel;// 财富等级

    public int userLevel;
}
