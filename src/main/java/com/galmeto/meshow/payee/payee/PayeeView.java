/*
 * Callbacks the payee presenter uses to deliver loaded verification and bank card data, or a
 * failure.
 */
package com.galmeto.meshow.payee.payee;

import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.struct.UserBindBankCardInfo;
import com.galmeto.meshow.struct.UserVerifyInfo;

public interface PayeeView extends MvpView {
    void showInfo(UserVerifyInfo verifyInfo, UserBindBankCardInfo getBindBankCard);

    void showError();
}
