/*
 * One recharge record holding currency amounts, state, payment mode and its description, order id,
 * platform result code, and recharge and confirm times.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

/**
 * 充值历史记录
 */
@Keep
public class ChargeHistory
{


    public long miMoney;

    public double amount;

    public int state;

    public int paymentMode;

    public String modeDesc;

    /** 交易单号 **/
    public String orderId;
    /**支付平台返回结果**/
    public String errcode;
    /**充值时间**/
    public long rechargeTime;
    /**确认充值时间**/
    public long affirmTime;


}
