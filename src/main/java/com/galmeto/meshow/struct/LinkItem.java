package com.galmeto.meshow.struct;

/**
 * One row of the saved-login history (LoginDatabase's user_login_log): the account, its avatar
 * and the token saved for signing in again.
 */
public class LinkItem {
    public String account;
    public String avatar;
    public String token;
}
