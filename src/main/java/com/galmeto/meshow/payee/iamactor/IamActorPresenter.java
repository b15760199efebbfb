/*
 * Issues the dashboard requests and the skill-certification check through TaskRegistry and hands
 * each parsed reply to the attached IamActorView. Each method submits one request whose callback
 * checks isSuccess and forwards the payload to the matching show method. All methods except
 * loadSkillStatus report failures through showRequestError. The calls share no state and can
 * complete in any order.
 */
package com.galmeto.meshow.payee.iamactor;

import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.kkcommon.parser.CheckCountParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.http.GetBindBankCardReq;
import com.galmeto.meshow.http.GetVerifyInfoReq;
import com.galmeto.meshow.http.GetWithdrawInfoReq;
import com.galmeto.meshow.room.sns.request.SettingsRequest2;
import com.galmeto.meshow.room.sns.request.SnsConfigRequest;
import com.galmeto.meshow.room.sns.httpparser.PostersParser;
import com.galmeto.meshow.room.struct.PosterItem;
import com.galmeto.meshow.struct.ActorWithdrawInfo;
import com.galmeto.meshow.struct.UserBindBankCardInfo;
import com.galmeto.meshow.struct.UserVerifyInfo;

public class IamActorPresenter extends BasePresenter<IamActorView>{

    /**
     * Failure is reported with showTip true, like the bank-card and verify loads.
     */
    public void loadWithdrawInfo() {
        TaskRegistry.getInstance().submit(new GetWithdrawInfoReq(getContext(), new ResultCallback<GenericParser<ActorWithdrawInfo>>() {
            @Override
            public void onResult(GenericParser<ActorWithdrawInfo> result) throws Exception {
                if (result.isSuccess()) {
                    getView().showWithdrawInfo(result.getData());
                } else {
                    getView().showRequestError(result.getCode(), true);
                }
            }
        }));
    }

    public void loadBankCardInfo() {
        TaskRegistry.getInstance().submit(new GetBindBankCardReq(getContext(), new ResultCallback<GenericParser<UserBindBankCardInfo>>() {
            @Override
            public void onResult(GenericParser<UserBindBankCardInfo> result) throws Exception {
                if (result.isSuccess()) {
                    getView().showBankCardInfo(result.getData());
                } else {
                    getView().showRequestError(result.getCode(), true);
                }
            }
        }));
    }

    /**
     * Unlike the other loads, a failed reply is dropped without calling showRequestError.
     */
    public void loadSkillStatus() {
        TaskRegistry.getInstance().submit(
                new SettingsRequest2(getContext(), new ResultCallback<PostersParser>() {
                    @Override
                    public void onResult(PostersParser result) throws Exception {
                        if (result.isSuccess()) {
                            boolean failed = false;
                            // Any poster with state 3 (rejected) marks the apply as failed; an empty list
                            // counts as not failed.
                            for (PosterItem posterItem : result.posters) {
                                if (posterItem.state == 3) {
                                    failed = true;
                                    break;
                                }
                            }
                            // The failure notice appears only while the ready2 flag in AppSettings
                            // is set; otherwise it is forced hidden even when a rejected poster
                            // exists.
                            if (AppSettings.getInstance().isReady2()) {
                                getView().showPostApplyFail(failed);
                            }else{
                                getView().showPostApplyFail(false);
                            }
                        }
                    }
                }));
    }


    public void loadVerifyInfo() {
        TaskRegistry.getInstance().submit(new GetVerifyInfoReq(getContext(), new ResultCallback<GenericParser<UserVerifyInfo>>() {
            @Override
            public void onResult(GenericParser<UserVerifyInfo> result) throws Exception {
                if (result.isSuccess()) {
                    getView().showVerifyInfo(result.getData());
                } else {
                    getView().showRequestError(result.getCode(), true);
                }
            }
        }));
    }

    /**
     * jump passes unchanged to showSkillStatus; errors here are reported with showTip false, the
     * only load that does so.
     */
    public void checkSkillCertification(final boolean jump) {
        TaskRegistry.getInstance().submit(
                new SnsConfigRequest(getContext(), new ResultCallback<CheckCountParser>() {
                    @Override
                    public void onResult(CheckCountParser result) throws Exception {
                        if (result.isSuccess()) {
                            getView().showSkillStatus(result, jump);
                        } else {
                            getView().showRequestError(result.getCode(), false);
                        }
                    }
                }));
    }
}
