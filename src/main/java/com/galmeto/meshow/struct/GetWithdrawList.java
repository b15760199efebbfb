/*
 * Withdraw history holding a count plus a list of entries. Each entry gives the status, amount,
 * id, account, apply time and withdraw type.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class GetWithdrawList {


    public int count;
    public ArrayList<WithdrawListBean> withdrawList;
    
    @Keep
    public static class WithdrawListBean implements Serializable{
        public int withdrawStatus;
        public long withdrawAmount;
        public long withdrawId;
        public String withdrawAccount;
        public long applyTime;
        public String withdrawType;

    }
}
