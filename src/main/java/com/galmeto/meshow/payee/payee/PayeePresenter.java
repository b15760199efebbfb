/*
 * Loads what the payee screen needs as a two-step chain. The verification request runs first, and
 * its data is kept in a field; only on success is the bank card request submitted. When that also
 * succeeds, both results go to showInfo together. A failure at either step ends the chain with
 * showError.
 */
package com.galmeto.meshow.payee.payee;

import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.http.GetBindBankCardReq;
import com.galmeto.meshow.http.GetVerifyInfoReq;
import com.galmeto.meshow.struct.UserBindBankCardInfo;
import com.galmeto.meshow.struct.UserVerifyInfo;

public class PayeePresenter extends BasePresenter<PayeeView> {
    /**
     * Holds the first request's data until the second returns; each new load overwrites it.
     */
    private UserVerifyInfo verifyInfo;

    void loadVerifyInfo() {
        TaskRegistry.getInstance().submit(new GetVerifyInfoReq(CommonUtil.getAppContext(), new ResultCallback<GenericParser<UserVerifyInfo>>() {
            @Override
            public void onResult(GenericParser<UserVerifyInfo> result) throws Exception {
                if (result.isSuccess()) {
                    verifyInfo = result.getData();
                    // Chained here so the bank card request starts only after verification info
                    // has arrived.
                    loadBankCardInfo();
                } else {
                    getView().showError();
                }
            }
        }));
    }

    private void loadBankCardInfo() {
        TaskRegistry.getInstance().submit(new GetBindBankCardReq(CommonUtil.getAppContext(), new ResultCallback<GenericParser<UserBindBankCardInfo>>() {
            @Override
            public void onResult(GenericParser<UserBindBankCardInfo> result) throws Exception {
                if (result.isSuccess()) {
                    getView().showInfo(verifyInfo, result.getData());
                } else {
                    getView().showError();
                }
            }
        }));
    }
}
