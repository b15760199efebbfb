/*
 * Shows a payee's identity verification, ID card upload, bank card binding and electronic contract
 * status, and sends each row's tap to the matching screen. Every onResume shows the loading dialog
 * and calls presenter.loadVerifyInfo. The presenter answers with showInfo, which caches both
 * results and redraws the row tips through updateStatus, or with showError. The click handlers
 * read the cached verifyInfo, so before the first successful load the rows that check it for null
 * do nothing. The ID card and bank card rows also require verifyStatus 2; otherwise they offer a
 * dialog that leads to the verification page.
 */
package com.galmeto.meshow.payee.payee;

import com.galmeto.meshow.room.util.RoomCommonUtils;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.mvp.MvpBinding;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.payee.bindBankCard.BindBankCardActivity;
import com.galmeto.meshow.payee.signAgreement.SignGuideWebView;
import com.galmeto.meshow.payee.verifyIdCard.VerifyIdCardResultActivity;
import com.galmeto.meshow.struct.UserBindBankCardInfo;
import com.galmeto.meshow.struct.UserVerifyInfo;
import com.galmeto.meshow.zmcert.ApplyPersonalActivity;
import com.galmeto.meshow.zmcert.DisplayPersonalActivity;

/**
 * 实人认证
 */
@MvpBinding
public class PayeeActivity extends BaseMvpActivity<PayeeView, PayeePresenter> implements View.OnClickListener, PayeeView {
    /**
     * Hidden in initViews and made visible by the first hideLoadingDialog, whether the load
     * succeeded or failed, so the rows only appear once a load has finished.
     */
    private View rootView;
    private CustomProgressDialog loadingDialog;
    private ImageView backButton;
    private TextView titleText;
    /**
     * Both hold the data from the last showInfo and stay null until the first successful load;
     * onClick checks verifyInfo for null before using it.
     */
    private UserVerifyInfo verifyInfo;
    private UserBindBankCardInfo bankCardInfo;

    private View verifyIdView;
    private View uploadIdCardView;
    private View bindBankCardView;
    private View signContractView;
    private View signTipView;
    private TextView uploadCardTip;
    private TextView verifyIdTip;
    private TextView bindBankCardTip;
    private TextView signContractTip;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_payee);
        initViews();
    }

    /**
     * Loads on every resume, so returning from a screen opened here, such as verification or bank
     * card binding, refetches and redraws the statuses.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showLoadingDialog();
        presenter.loadVerifyInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        handler= null;
    }

    /**
     * Stores the pair first so the click handlers act on the same data that updateStatus draws.
     */
    @Override
    public void showInfo(UserVerifyInfo verifyInfo, UserBindBankCardInfo getBindBankCard) {
        this.verifyInfo = verifyInfo;
        this.bankCardInfo = getBindBankCard;
        hideLoadingDialog();
        updateStatus(verifyInfo);
    }

    /**
     * Cached data from any earlier successful load is kept, so after a failed reload the rows
     * still show and act on it.
     */
    @Override
    public void showError() {
        hideLoadingDialog();
        CommonUtil.showSingleButtonDialog(this, getString(R.string.kk_payee_dialog_error_tip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The contract row and its tip appear only for electronicContractStatus 1 or 2. Any other
     * value hides both, which also removes the row's click target.
     */
    private void updateStatus(UserVerifyInfo verifyInfo) {
        if (verifyInfo.electronicContractStatus == 2) {
            signContractView.setVisibility(View.VISIBLE);
            signTipView.setVisibility(View.VISIBLE);
            signContractTip.setText(getString(R.string.kk_un_sign));
        } else if(verifyInfo.electronicContractStatus == 1){
            signContractView.setVisibility(View.VISIBLE);
            signTipView.setVisibility(View.VISIBLE);
            signContractTip.setText(getString(R.string.kk_already_sign));
        } else {
            signContractView.setVisibility(View.GONE);
            signTipView.setVisibility(View.GONE);
        }
        // Status 0 and 3 both show the verify-now prompt, 2 shows the passed text, and every other
        // value shows the not-verified text.
        switch (verifyInfo.verifyStatus) {
            case 0:
            case 3:

                verifyIdTip.setText(getString(R.string.kk_payee_verify_now));
                break;
            case 2:

                verifyIdTip.setText(getString(R.string.kk_payee_verify_pass));
                break;
            default:

                verifyIdTip.setText(getString(R.string.kk_payee_un_verify));
                break;
        }
        // Only -1, 1, 2 and 3 are handled; for any other idPicStatus the tip keeps the background,
        // color and text it had from the last update or the layout. Statuses 1 and 3 use the red
        // background with white text, while -1 and 2 clear the background and use the grey color.
        switch (verifyInfo.idPicStatus) {
            case -1:
                uploadCardTip.setBackground(null);
                uploadCardTip.setTextColor(getResources().getColor(R.color.kk_acacac));
                uploadCardTip.setText(getString(R.string.kk_upload_now));
                break;
            case 1:
                uploadCardTip.setBackground(getResources().getDrawable(R.drawable.kk_sunshine_red_ten_bg));
                uploadCardTip.setTextColor(getResources().getColor(R.color.kk_white));
                uploadCardTip.setText(getString(R.string.kk_verify_ing));
                break;
            case 2:
                uploadCardTip.setBackground(null);
                uploadCardTip.setTextColor(getResources().getColor(R.color.kk_acacac));
                uploadCardTip.setText(getString(R.string.kk_verify_pass));
                break;
            case 3:
                uploadCardTip.setBackground(getResources().getDrawable(R.drawable.kk_sunshine_red_ten_bg));
                uploadCardTip.setTextColor(getResources().getColor(R.color.kk_white));
                uploadCardTip.setText(getString(R.string.kk_verify_failed));
                break;
        }
        // Only bindBankCard 1 counts as bound; every other value, 0 included, shows the unbound
        // text.
        if (bankCardInfo.bindBankCard == 1) {
            bindBankCardTip.setText(getString(R.string.kk_bind));
        } else {
            bindBankCardTip.setText(getString(R.string.kk_un_bind));
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.kk_payee_root);
        rootView.setVisibility(View.GONE);
        // Touching outside doesn't dismiss the dialog; it closes only through hideLoadingDialog.
        loadingDialog = new CustomProgressDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        backButton = (ImageView) findViewById(R.id.left_bt);
        titleText = (TextView) findViewById(R.id.kk_title_text);
        titleText.setText(R.string.more_user_verify);
        titleText.setTextColor(getResources().getColor(R.color.kk_white));
        backButton = (ImageView) findViewById(R.id.left_bt);
        backButton.setOnClickListener(this);

        verifyIdView = findViewById(R.id.payee_verify_id);
        uploadIdCardView = findViewById(R.id.payee_upload_id_card);
        bindBankCardView = findViewById(R.id.bind_bank_card);
        signContractView = findViewById(R.id.sign_contract_view);
        signTipView = findViewById(R.id.sign_tip);
        verifyIdView.setOnClickListener(this);
        uploadIdCardView.setOnClickListener(this);
        bindBankCardView.setOnClickListener(this);
        signContractView.setOnClickListener(this);
        signContractTip = (TextView)findViewById(R.id.sign_contract_tip);
        uploadCardTip = (TextView) findViewById(R.id.payee_upload_card_tip);
        verifyIdTip = (TextView) findViewById(R.id.payee_verify_id_tip);
        bindBankCardTip = (TextView) findViewById(R.id.bind_bank_card_tip);
    }

    private void showLoadingDialog() {
        loadingDialog.setMessage(getString(R.string.kk_loading_long));
        loadingDialog.show();
    }

    private void hideLoadingDialog() {
        loadingDialog.dismiss();
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The message depends on which row was tapped, and an id other than the ID card or bank card
     * row leaves the message blank. Confirming calls openVerifyPage. The cancel button has no
     * listener, so it only closes the dialog.
     */
    private void showVerifyFirstDialog(int id) {
        String content = "";
        if (id == R.id.payee_upload_id_card) {
            content = getString(R.string.kk_payee_un_verify_case_idcard_msg);
        } else if(id == R.id.bind_bank_card) {
            content = getString(R.string.kk_payee_un_verify_case_bankcard_msg);
        }
        RoomCommonUtils.showConfirmDialog(this, null, content, getString(R.string.kk_payee_verify_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openVerifyPage();
            }
        }, getString(R.string.kk_cancel), null, false);
    }

    /**
     * Users with verifyStatus 2 see their certificate in DisplayPersonalActivity, which gets the
     * whole verifyInfo under its simple class name. Everyone else starts the application flow with
     * the Type extra set to 1.
     */
    private void openVerifyPage() {
        if (verifyInfo.verifyStatus == 2) {
            Intent displayCert = new Intent(this, DisplayPersonalActivity.class);
            displayCert.putExtra(UserVerifyInfo.class.getSimpleName(), verifyInfo);
            startActivity(displayCert);
        } else {
            Intent intent = new Intent(this, ApplyPersonalActivity.class);
            intent.putExtra("Type", 1);
            startActivity(intent);
        }
    }

    /**
     * The back button only calls onBackPressed. Every other row first stops with a tip when
     * CommonUtil.needsPhoneCheck() is true. None of the branches below match left_bt, so back does
     * nothing more.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_bt) {
            onBackPressed();
        }else {
            if (CommonUtil.needsPhoneCheck()) {
                CommonUtil.showTip(this, R.string.kk_ask_check_phone);
                return;
            }
        }

        // The verification row opens the page for any status, unlike the ID card and bank card
        // rows.
        if (v.getId() == R.id.payee_verify_id) {
            if (verifyInfo != null) {
                openVerifyPage();
            }
        } else if (v.getId() == R.id.payee_upload_id_card) {
            // verifyInfo is checked for null before promptIfNotVerified reads it.
            if (verifyInfo != null && !promptIfNotVerified(v.getId())) {
                // The result screen gets the raw idPicStatus. The fail reason and cert name are
                // added only when non-empty, so the receiver finds them absent rather than empty.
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
        } else if (v.getId() == R.id.bind_bank_card) {
            if (verifyInfo != null && !promptIfNotVerified(v.getId())) {
                // Both cached objects go into one Bundle, each keyed by its class's simple name.
                Intent intent = new Intent(this, BindBankCardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(UserBindBankCardInfo.class.getSimpleName(), bankCardInfo);
                bundle.putSerializable(UserVerifyInfo.class.getSimpleName(), verifyInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if(v.getId() == R.id.sign_contract_view) {
            // verifyInfo is checked for null here before it is read.
            if (verifyInfo != null && verifyInfo.electronicContractStatus == 1) {
                Intent intent = new Intent(this, VerifyIdCardResultActivity.class);
                intent.putExtra("status", 302); //该状态表示的是已经签署过合同
                startActivity(intent);
            } else {
                if (verifyInfo != null) {
                    // Opens the signing web view with two URLs: the contract URL from verifyInfo
                    // under sign_url, and the agreement page URL from ServerUrlEnv as the web
                    // view's own URL.
                    Intent intent = new Intent(this, SignGuideWebView.class);

                    intent.putExtra("sign_url", verifyInfo.electronicContractUrl);
                    intent.putExtra("ActionWebview.url", ServerUrlEnv.SIGN_AGREEMENT.getUrl());

                    intent.putExtra("ActionWebview.title", getString(R.string.kk_payee_sign_agreement_title));
                    startActivity(intent);
                }
            }
        }
    }

    // Shows the "verify first" dialog and returns true when the user is not verified yet
    private boolean promptIfNotVerified(int id){
        boolean verify = false;
        // verifyStatus 2 is the same value that openVerifyPage and updateStatus treat as passed;
        // callers must ensure verifyInfo is non-null.
        if (verifyInfo.verifyStatus != 2) {
            verify = true;
            showVerifyFirstDialog(id);
        }
        return verify;
    }
}
