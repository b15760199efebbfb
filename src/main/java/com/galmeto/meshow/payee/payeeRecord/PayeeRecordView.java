/*
 * Callbacks the withdrawal record presenter uses to deliver one page of records with the total
 * count, or an error code.
 */
package com.galmeto.meshow.payee.payeeRecord;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.struct.GetWithdrawList;

import java.util.ArrayList;

public interface PayeeRecordView extends MvpView{
    void showRecords(ArrayList<GetWithdrawList.WithdrawListBean> records, int count, boolean append);

    void showError(long errorCode);
}
