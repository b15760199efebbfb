/*
 * Shows a performer's payout dashboard: the withdrawable balance plus bank-card, ID-verification,
 * agreement and skill-application status, and routes taps to the matching screens. Each onResume
 * asks the presenter to reload bank-card, skill, withdraw and verify data. The replies come back
 * through the IamActorView methods, which update the labels and cache the results in withdrawInfo,
 * verifyInfo and bankCardInfo. The bind, sign, ID and withdraw handlers read those cached fields,
 * so a tap before the matching load has succeeded shows a generic error dialog instead of
 * navigating. Withdrawal runs an ordered chain of checks over all three cached objects before the
 * cash screen opens.
 */
package com.galmeto.meshow.payee.iamactor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.parser.CheckCountParser;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.mvp.MvpBinding;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.main.PostersListActivity;
import com.galmeto.meshow.main.one2one.SkillCertificationActivity;
import com.galmeto.meshow.main.one2one.SkillDetailActivity;
import com.galmeto.meshow.payee.bindBankCard.BindBankCardActivity;
import com.galmeto.meshow.payee.cash.WithdrawCashActivity;
import com.galmeto.meshow.payee.payeeRecord.PayeeRecordActivity;
import com.galmeto.meshow.payee.signAgreement.SignGuideWebView;
import com.galmeto.meshow.payee.verifyIdCard.VerifyIdCardResultActivity;
import com.galmeto.meshow.room.wish.MyWishActivity;
import com.galmeto.meshow.struct.ActorWithdrawInfo;
import com.galmeto.meshow.struct.UserBindBankCardInfo;
import com.galmeto.meshow.struct.UserVerifyInfo;

import java.math.RoundingMode;
import java.text.DecimalFormat;

@MvpBinding
public class IamActorActivity extends BaseMvpActivity<IamActorView, IamActorPresenter>
         implements View.OnClickListener, IamActorView{
    private static final String TAG = IamActorActivity.class.getSimpleName();
    // 中间的可提现金额值
    private TextView moneyValueText;
    // 银行卡绑定状态文本
    private TextView accountStateText;
    // 实名认证状态文本
    private TextView idStateText;
    /**
     * Holds the upload-now and passed states, while idStateText holds verifying and failed;
     * showVerifyInfo shows at most one of the two.
     */
    private TextView idArrowText;
    // 技能申请状态指示文本
    private TextView skillApplyText;
    // 申请失败提示
    private View postApplyFailView;
    /**
     * Cached from the last successful load and null until then; the click handlers that need them
     * fall back to showErrorTip while they are null.
     */
    private ActorWithdrawInfo withdrawInfo;
    private UserVerifyInfo verifyInfo;
    private UserBindBankCardInfo bankCardInfo;
    /**
     * Last checkState from the skill-certification check; it stays -1 until the first successful
     * result arrives.
     */
    private int posterStatus = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_me_is_actor);
        initViews();
    }

    /**
     * Every clickable row gets its listener once here; the data-dependent labels stay unset until
     * the show methods fill them.
     */
    private void initViews() {
        initTitleBar(getString(R.string.kk_me_is_actor));
        findViewById(R.id.right_bt_text).setOnClickListener(this);
        findViewById(R.id.right_bt_text).setVisibility(View.GONE);// 去掉帮助
        findViewById(R.id.left_bt).setOnClickListener(this);
        findViewById(R.id.poster_panel).setOnClickListener(this);
        findViewById(R.id.skill_panel).setOnClickListener(this);
        findViewById(R.id.kk_imactor_record).setOnClickListener(this);
        findViewById(R.id.kk_imactor_id).setOnClickListener(this);
        findViewById(R.id.kk_imactor_agreement).setOnClickListener(this);
        findViewById(R.id.kk_imactor_account_bind).setOnClickListener(this);
        findViewById(R.id.kk_imactor_take_money_btn).setOnClickListener(this);
        findViewById(R.id.rl_my_wish).setOnClickListener(this);

        postApplyFailView = findViewById(R.id.me_post_apply_fail);
        skillApplyText = (TextView) findViewById(R.id.me_skill_apply);
        moneyValueText = (TextView) findViewById(R.id.kk_imactor_money_value);
        accountStateText = (TextView) findViewById(R.id.kk_imactor_account_state_arrow);
        idStateText = (TextView) findViewById(R.id.kk_imactor_id_state);
        idArrowText = (TextView) findViewById(R.id.kk_imactor_id_arrow);
    }

    /**
     * Starts independent requests whose replies may arrive in any order; each reply touches only
     * its own views and cached field.
     */
    private void refreshData() {
        if (accountStateText != null) {
            presenter.loadBankCardInfo();
        }
        if (postApplyFailView != null) {
            presenter.loadSkillStatus();
        }
        if (moneyValueText != null) {
            presenter.loadWithdrawInfo();
        }
        presenter.loadVerifyInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     * Dispatches by view id; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.left_bt){
            onBackPressed();
        } else if( v.getId() == R.id.poster_panel){
            StatRemark.insertPage(this, "219", "21901");
            postApplyFailView.setVisibility(View.GONE);
            AppSettings.getInstance().setReady(false);
            startActivity(new Intent(this,PostersListActivity.class));
        } else if (v.getId() == R.id.kk_imactor_agreement) {
            gotoSignAgreement();
        } else if (v.getId() == R.id.skill_panel) {
            // Starts a fresh certification check rather than using cached state; the reply reaches
            // showSkillStatus with jump true, which picks the screen to open.
            presenter.checkSkillCertification(true);
        } else if (v.getId() == R.id.right_bt_text) {
            openWebPage(ServerUrlEnv.IAM_ACTOR_HELP.getUrl(), getString(R.string.kk_imactor_help));
        } else if (v.getId() == R.id.kk_imactor_record) {
            startActivity(new Intent(this, PayeeRecordActivity.class));
        } else if (v.getId() == R.id.kk_imactor_id) {
            gotoVerifyId();
        } else if (v.getId() == R.id.kk_imactor_account_bind) {
            gotoBindBankCard();
        } else if (v.getId() == R.id.kk_imactor_take_money_btn) {
            onWithdrawClick();
        } else if (v.getId() == R.id.rl_my_wish) {
            startActivity(new Intent(IamActorActivity.this, MyWishActivity.class));
        }
    }

    /**
     * Needs only the bank-card info to proceed; verifyInfo is put in the bundle even if it has not
     * loaded yet, in which case that extra is null.
     */
    private void gotoBindBankCard() {
        if (bankCardInfo == null) {
            showErrorTip();
            return;
        }
        // With payRoll 1 and no tail number on record, a tip replaces navigation; onWithdrawClick
        // applies the same test as its last gate.
        if (bankCardInfo.payRoll == 1 && TextUtils.isEmpty(bankCardInfo.clientTailNumber)) {
            CommonUtil.showMessageWithButton((Context) this, (CharSequence) getString(R.string.kk_imactor_bank_tailnum_null_tip),
                    (DialogInterface.OnClickListener) null);
            return;
        }
        Intent intent = new Intent(this, BindBankCardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserBindBankCardInfo.class.getSimpleName(), bankCardInfo);
        bundle.putSerializable(UserVerifyInfo.class.getSimpleName(), verifyInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Passes the contract URL from verifyInfo together with the sign-agreement page URL and title
     * under the web screen's own extra keys.
     */
    private void gotoSignAgreement() {
        if (verifyInfo == null) {
            showErrorTip();
            return;
        }
        Intent intent = new Intent(this, SignGuideWebView.class);
        intent.putExtra("sign_url", verifyInfo.electronicContractUrl);
        intent.putExtra("ActionWebview.url", ServerUrlEnv.SIGN_AGREEMENT.getUrl());
        intent.putExtra("ActionWebview.title", getString(R.string.kk_payee_sign_agreement_title));
        startActivity(intent);
    }

    /**
     * Reached only from onWithdrawClick; ServiceAgreementWebView reads all three objects back
     * under these same simple-class-name keys and uses them to continue to withdrawal or ID
     * verification.
     */
    private void gotoServiceAgreement() {
        if (withdrawInfo == null || verifyInfo == null || bankCardInfo == null) {
            showErrorTip();
            return;
        }
        Intent intent = new Intent(this, ServiceAgreementWebView.class);
        intent.putExtra(ActorWithdrawInfo.class.getSimpleName(), withdrawInfo);
        intent.putExtra(UserVerifyInfo.class.getSimpleName(), verifyInfo);
        intent.putExtra(UserBindBankCardInfo.class.getSimpleName(), bankCardInfo);
        startActivity(intent);
    }

    /**
     * Does nothing at all when either the URL or the title is empty.
     */
    private void openWebPage(String url, String title) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
            return;
        }
        Intent intent = new Intent(this, ActionWebview.class);
        intent.putExtra("ActionWebview.url", url);
        intent.putExtra("ActionWebview.title", title);
        startActivity(intent);
    }

    /**
     * status is always sent; the reason and certificate name are added only when non-empty, so the
     * receiving screen sees them as absent rather than empty.
     */
    private void gotoVerifyId() {
        if (verifyInfo == null) {
            showErrorTip();
            return;
        }
        Intent intent = new Intent(this, VerifyIdCardResultActivity.class);
        intent.putExtra("status", verifyInfo.idPicStatus);
        if (!TextUtils.isEmpty(verifyInfo.verifyFailReason)) {
            intent.putExtra("failReason", verifyInfo.verifyFailReason);
        }
        if (!TextUtils.isEmpty(verifyInfo.certName)) {
            intent.putExtra("certName", verifyInfo.certName);
        }
        startActivity(intent);
    }

    /**
     * The checks run in order and the first match wins: unsigned service agreement, contract
     * needing a signature (electronicContractStatus 2, or payRoll 0 with signStatus 2), payRoll 1
     * with clientSignStatus 2, ID not at status 2, then payRoll 1 with no card tail number. Only
     * when none match does the cash screen open. For example, signServiceCompany 0 leads to the
     * service agreement even with an unverified ID, and that screen then routes to verification
     * itself.
     */
    private void onWithdrawClick() {
        if (verifyInfo == null || withdrawInfo == null || bankCardInfo == null) {
            showErrorTip();
            return;
        }
        if (withdrawInfo.signServiceCompany == 0) {
            // 需要签署提现服务协议
            gotoServiceAgreement();
        } else if (verifyInfo.electronicContractStatus == 2) {
            // Only the sign-now button continues to the agreement page; the other button just
            // dismisses.
            CommonUtil.createCenteredDialog(this, null,
                    getString(R.string.kk_imactor_dialog_tip_0),
                    getString(R.string.kk_sign_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            gotoSignAgreement();
                        }
                    }, getString(R.string.kk_s_i_know), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, false);
        } else if (withdrawInfo.payRoll == 0 && withdrawInfo.signStatus == 2) {
            CommonUtil.createCenteredDialog(this, null,
                    getString(R.string.kk_imactor_dialog_tip_0),
                    getString(R.string.kk_sign_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            gotoSignAgreement();
                        }
                    }, getString(R.string.kk_s_i_know), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, false);
        } else if (withdrawInfo.payRoll == 1 && withdrawInfo.clientSignStatus == 2) {
            CommonUtil.showMessageWithButton((Context) this, (CharSequence) getString(R.string.kk_imactor_dialog_tip_1),
                    (DialogInterface.OnClickListener) null);
        } else if (verifyInfo.idPicStatus != 2) {
            gotoVerifyId();
        } else if (bankCardInfo.payRoll == 1 && TextUtils.isEmpty(bankCardInfo.clientTailNumber)) {
            CommonUtil.showMessageWithButton((Context) this, (CharSequence) getString(R.string.kk_imactor_bank_tailnum_null_tip),
                    (DialogInterface.OnClickListener) null);
        } else {
            // kBeans is sent raw here, not divided by 1000 as it is for this screen's balance
            // text.
            Intent intent = new Intent(this, WithdrawCashActivity.class);
            intent.putExtra("cardinfo", bankCardInfo);
            intent.putExtra("totalcash", withdrawInfo.kBeans);
            intent.putExtra(UserVerifyInfo.class.getSimpleName(), verifyInfo);
            startActivity(intent);
        }
    }

    @Override
    public void showBankCardInfo(UserBindBankCardInfo info) {
        // A null reply keeps the previous card and label. A bindBankCard value other than 0 or 1
        // makes the label visible but leaves its previous text.
        if (info != null) {
            bankCardInfo = info;
            accountStateText.setVisibility(View.VISIBLE);
            switch (info.bindBankCard) {
                case 0:
                    accountStateText.setText(getString(R.string.kk_un_bind));
                    break;
                case 1:
                    accountStateText.setText(getString(R.string.kk_bind));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void showWithdrawInfo(ActorWithdrawInfo info) {
        if (info != null) {
            withdrawInfo = info;
            // showWithdraw can only reveal the withdraw, tip and record sections; a later false
            // does not hide them again.
            if (info.showWithdraw) {
                right(getString(R.string.kk_imactor_help));
                findViewById(R.id.kk_imactor_withdraw_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.kk_imactor_tip_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.kk_imactor_record).setVisibility(View.VISIBLE);
            }

            // Zero is shown as a bare 0 without decimals. Any other amount is divided by 1000 and
            // formatted: kBeans 1234567 gives 1234.567, which becomes 1,234.56.
            if (info.kBeans == 0) {
                moneyValueText.setText("0");
            } else {
                moneyValueText.setText(formatMoney(info.kBeans / 1000.0));
            }
        }
    }

    /**
     * Groups thousands and always prints two decimals. FLOOR truncates toward negative infinity
     * instead of rounding, so 1234.567 yields 1,234.56 rather than 1,234.57.
     */
    public static String formatMoney(Double d){
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00"); //构造方法的字符格式这里如果小数不足2位,会以0补足.
        decimalFormat.setRoundingMode(RoundingMode.FLOOR);
        String p = decimalFormat.format(d);//format 返回的是字符串
        return p;
    }

    @Override
    public void showPostApplyFail(boolean failed) {
        postApplyFailView.setVisibility(failed ? View.VISIBLE : View.GONE);
    }

    /**
     * The agreement row is visible only for electronicContractStatus 2, the same value
     * onWithdrawClick treats as needing a signature.
     */
    @Override
    public void showVerifyInfo(UserVerifyInfo info) {
        if (info == null) {
            return;
        }
        switch (info.electronicContractStatus) {
            case 2:
                findViewById(R.id.kk_imactor_agreement).setVisibility(View.VISIBLE);
                break;
            default:
                findViewById(R.id.kk_imactor_agreement).setVisibility(View.GONE);
                break;
        }
        // Cached only after the null check, so a null reply keeps the earlier info. Both ID labels
        // are then hidden, and at most one is shown again for idPicStatus -1, 1, 2 or 3; any other
        // value leaves both hidden.
        verifyInfo = info;
        idStateText.setVisibility(View.GONE);
        idArrowText.setVisibility(View.GONE);
        switch (info.idPicStatus) {
            case -1:
                idArrowText.setVisibility(View.VISIBLE);
                idArrowText.setText(getString(R.string.kk_upload_now));
                break;
            case 1:
                idStateText.setVisibility(View.VISIBLE);
                idStateText.setText(getString(R.string.kk_verify_ing));
                break;
            case 2:
                idArrowText.setVisibility(View.VISIBLE);
                idArrowText.setText(getString(R.string.kk_verify_pass));
                break;
            case 3:
                idStateText.setVisibility(View.VISIBLE);
                idStateText.setText(getString(R.string.kk_verify_failed));
                break;
            default:
                break;
        }
    }

    /**
     * Only checkState 0 and 2 set a label, and the label is visible only while the sun flag in
     * AppSettings is on. With jump, the label is hidden and the flag is cleared, so later checks
     * keep it hidden; checkState then picks the destination: 1 opens skill details, 3 shows a
     * re-authentication dialog, and anything else opens the certification form.
     */
    @Override
    public void showSkillStatus(CheckCountParser result, boolean jump) {
        boolean poster_to_verify = false;
        posterStatus = result.checkState;
        if (result.checkState == 2) {
            skillApplyText.setText(R.string.kk_checked_not_pass);
            poster_to_verify = true;
        } else if (result.checkState == 0) {
            skillApplyText.setText(R.string.kk_poster_unchecked);
            poster_to_verify = true;
        }
        if (AppSettings.getInstance().isSunEnabled() && poster_to_verify) {
            skillApplyText.setVisibility(View.VISIBLE);
        } else {
            skillApplyText.setVisibility(View.GONE);
        }
        if (jump) {
            StatRemark.insertPage(this, "219", "21902");
            skillApplyText.setVisibility(View.GONE);
            AppSettings.getInstance().setSunEnabled(false);

            if (posterStatus == 1) {
                startActivity(new Intent(this, SkillDetailActivity.class));
            } else if (posterStatus == 3) {
                CommonUtil.showReAuthDialog(this);
            } else {
                startActivity(new Intent(this, SkillCertificationActivity.class));
            }
        }
    }

    private void showErrorTip() {
        CommonUtil.showMessageWithButton((Context) this, (CharSequence) getString(R.string.kk_payee_dialog_error_tip),
                (DialogInterface.OnClickListener) null);
    }

    /**
     * code and showTip are not used here; nothing is shown once the activity is finishing.
     */
    @Override
    public void showRequestError(long code, boolean showTip) {
        if (!isFinishing()) {
            CommonUtil.showMessageWithButton((Context) this, (CharSequence) getString(R.string.kk_payee_dialog_error_tip),
                    (DialogInterface.OnClickListener) null);
        }
    }
}
