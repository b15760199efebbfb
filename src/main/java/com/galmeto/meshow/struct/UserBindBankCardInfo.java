/*
 * Bank card binding result with a user id, two tail number fields, a payroll code and a bind flag.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class UserBindBankCardInfo implements Serializable {

    public int userId;  //用户id
    public String clientTailNumber;  //未通过此参数无效 用户绑定的银行卡尾号
    public int payRoll;//未通过此参数为0
    public int bindBankCard;

    public String tailNumber;
}
