package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Keep keeps field names for JSON mapping; type values follow the codes in the comment.
 */
@Keep
public class AoundAccounts implements Serializable {

    public int type; //类别 1：手机三方支付 3：提现银行卡 11：订单号， 12：交易号


    public String nickname; //用户昵称

}
