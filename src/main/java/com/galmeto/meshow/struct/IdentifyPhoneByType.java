/*
 * Wraps a list of account entries, each giving a user id and nickname.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class IdentifyPhoneByType {

    public ArrayList<AccountList> accountList;

    @Keep
    public class AccountList {
        public long userId;
        public String nickname;

    }
}
