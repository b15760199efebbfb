/*
 * Callbacks through which IamActorPresenter delivers parsed results and request errors to the
 * screen; IamActorActivity implements all of them.
 */
package com.galmeto.meshow.payee.iamactor;

import com.galmeto.kkcommon.parser.CheckCountParser;
import com.galmeto.kkcommon.mvp.MvpView;
import com.galmeto.meshow.struct.ActorWithdrawInfo;
import com.galmeto.meshow.struct.UserBindBankCardInfo;
import com.galmeto.meshow.struct.UserVerifyInfo;

public interface IamActorView extends MvpView{

    void showRequestError(long code, boolean showTip);

    void showSkillStatus(CheckCountParser result, boolean jump);

    void showWithdrawInfo(ActorWithdrawInfo info);

    void showBankCardInfo(UserBindBankCardInfo cardInfo);

    void showVerifyInfo(UserVerifyInfo verifyInfo);

    void showPostApplyFail(boolean show);
}
