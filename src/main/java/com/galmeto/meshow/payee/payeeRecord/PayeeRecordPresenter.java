/*
 * Fetches one page of withdrawal records and hands the result to the view. On success, the list,
 * the server's total count and the caller's append flag go to showRecords; otherwise the result
 * code goes to showError.
 */
package com.galmeto.meshow.payee.payeeRecord;

import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.meshow.http.GetWithdrawListReq;
import com.galmeto.meshow.struct.GetWithdrawList;

public class PayeeRecordPresenter extends BasePresenter<PayeeRecordView>{
    public void loadRecords(final int page, final int pageSize, final boolean append) {
        TaskRegistry.getInstance().submit(new GetWithdrawListReq(getContext(), new ResultCallback<GenericParser<GetWithdrawList>>() {
            @Override
            public void onResult(GenericParser<GetWithdrawList> result) throws Exception {
                if (result.isSuccess()) {
                    // count is the total across all pages. The activity compares it with the rows
                    // it holds to decide whether load-more stays on.
                    getView().showRecords(result.getData().withdrawList, result.getData().count, append);
                } else {
                    getView().showError(result.getCode());
                }
            }
        }, page, pageSize));
    }
}
