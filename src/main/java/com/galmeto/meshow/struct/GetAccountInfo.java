/*
 * Account lookup result with the retrieve type, verify status, user id, phone number and the list
 * of bound accounts.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class GetAccountInfo implements Serializable {

    public int retrieveType;
    public int verifyStatus;
    public long userId;  // 用户id

    public String phoneNum;  // 手机号码
    public ArrayList<AoundAccounts> boundAccounts;
}
