/*
 * Shows the outcome of a real-name certification for either a personal or a family applicant,
 * fetching it from the server unless the launching intent already reports a failure. onCreate
 * reads the "state" extra, binds the views and shows the loading overlay. loadCertState then picks
 * personal or family mode from the stored family id, and either acts on the extra or submits a
 * ZmCertSimpleRequest. Each request callback hides the overlay and routes to showVerifySuccess or
 * showVerifyFailed, which fill the image, texts and action button. The stored apply type (0, 1 or
 * 2) chooses button behaviour, and isFinalState, cleared by non-final views, tells onBackPressed
 * to set ApplyLiveHelper.loaded.
 */
package com.galmeto.meshow.zmcert;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.apply.ApplyLiveHelper;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.retrievepw.ResetPassWordActivity;
import com.galmeto.meshow.push.apply.PreApplyLiveActivity;
import com.galmeto.meshow.push.apply.request.AuthRequest;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.zmcert.request.ZmCertSimpleRequest;
import com.galmeto.meshow.zmcert.result.ZmCertStatusResult;

/**
 * 芝麻认证状态页面
 */
public class ZMCertStateActivity extends BaseActivity {
    private final static String TAG = ZMCertStateActivity.class.getSimpleName();
    private ImageView stateImage;
    //认证状态
    private TextView stateText, errorText, errorResetText;
    private Button actionButton;
    //家族认证通过提示、认证重置提示
    private SpannableString familyPassSpannable, resetSpannable;
    //认证的类型
    private boolean isFamily;
    /**
     * Code shown on failure; it is read from the "errorCode" intent extra only when a state extra
     * was supplied.
     */
    private int errorCode;
    /**
     * Value of the "state" extra: "isPassed" still triggers a server query, "unPassed" shows the
     * failure at once, and null or empty means a query with no hint.
     */
    private String state;
    private String familyName;
    /**
     * Server-supplied failure text, which showVerifyFailed uses only when no state extra was
     * given.
     */
    private String errorMessage;
    /**
     * Starts true and is set false by the failed view, the family-wait view and the apply-type-0
     * pass view; onBackPressed reads it.
     */
    private boolean isFinalState = true;
    //loading动画
    private AnimProgressBar loadingProgress;
    private RelativeLayout loadingLayout;
    /**
     * Verification type from the last successful query; it stays -1 until a result reports a value
     * other than -1.
     */
    private int certId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_zmcert_state);
        // Must be read before loadCertState, which branches on it.
        state = getIntent().getStringExtra("state");
        initViews();
        // The overlay stays up until a request callback or showVerifyFailed hides it.
        showLoading();
        loadCertState();
    }

    private void initViews() {
        findViewById(R.id.title_bar).setBackgroundColor(getResources().getColor(R.color.kk_ffffff));
        findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadingProgress = (AnimProgressBar) findViewById(R.id.kk_zmcert_state_loading_progress);
        loadingLayout = (RelativeLayout) findViewById(R.id.kk_zmcert_state_loading_layout);
        stateImage = (ImageView) findViewById(R.id.kk_zmcert_state_image);
        stateText = (TextView) findViewById(R.id.kk_zmcert_state_tv);
        errorText = (TextView) findViewById(R.id.kk_zmcert_error_tv);
        actionButton = (Button) findViewById(R.id.kk_zmcert_state_btn);
        errorResetText = (TextView) findViewById(R.id.kk_zmcert_error_reset_tv);
    }

    /**
     * 显示认证通过状态（个人）
     */
    private void showPassState() {
        title(getString(R.string.kk_zmcert_apply_pass));
        // Each apply-type branch sets its own button action. A value other than 1, 0 or 2 leaves
        // the texts and button as the layout defines them, with no click listener set here.
        if (CommonSetting.getInstance().getApplyType() == 1) {
            stateText.setText(getString(R.string.kk_payee_apply_persoanl_success));
            errorText.setVisibility(View.GONE);
            actionButton.setText(getString(R.string.kk_finish));
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Avoids calling finish again if the button is tapped while the activity is
                    // already closing.
                    if (!isFinishing())
                        finish();
                }
            });
        } else if (CommonSetting.getInstance().getApplyType() == 0) {
            // Storing type 1 means a later visit to this page takes the type-1 branch.
            CommonSetting.getInstance().setUserVerifyType(1);
            // Marks this view as non-final, so leaving it through onBackPressed sets
            // ApplyLiveHelper.loaded.
            isFinalState = false;
            stateText.setText(R.string.kk_zmcert_personal_pass);
            errorText.setText(R.string.kk_zmcert_personal_pass_tip);
            actionButton.setText(R.string.kk_zmcert_live_now);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the poster dialog first, then records a stat event, then goes back
                    // through the overridden onBackPressed so its bookkeeping also runs.
                    RoomCommonUtils.showPosterDialog(ZMCertStateActivity.this);
                    StatRemark.insertPage(ZMCertStateActivity.this, "622", "62201");
                    ZMCertStateActivity.this.onBackPressed();
                }
            });
        } else if (CommonSetting.getInstance().getApplyType() == 2) {
            stateText.setText(getString(R.string.kk_payee_apply_persoanl_success));
            errorText.setVisibility(View.GONE);
            actionButton.setText(getString(R.string.kk_finish));
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Apply type 2 continues into password reset, passing the stored user id, and
                    // removes this page from the back stack.
                    Intent intent = new Intent(ZMCertStateActivity.this, ResetPassWordActivity.class);
                    intent.putExtra("userId", CommonSetting.getInstance().getUserId());
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    /**
     * 显示家族认证的通过等待状态
     */
    private void showFamilyWaitState() {
        // Family approval still needs a further step, so this view is not final.
        isFinalState = false;
        title(getString(R.string.kk_zmcert_family_wait_title));
        stateText.setText(R.string.kk_zmcert_family_pass);
        // Without a family name the tip text is left unset rather than being formatted with an
        // empty name.
        if (!TextUtils.isEmpty(familyName)) {
            String familyPass = getString(R.string.kk_zmcert_family_pass_tip, familyName);
            familyPassSpannable = new SpannableString(familyPass);
            // Colours the name on the assumption that it begins at character 13 of the formatted
            // tip. For example, a 4-character name colours indexes 13 to 16 (end 17 exclusive).
            // The tip must be at least 13 plus the name length long, or setSpan throws.
            familyPassSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.kk_style_color)), 13, 13 + familyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            errorText.setText(familyPassSpannable);
        }
        actionButton.setText(R.string.kk_zmcert_canceled);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling asks for confirmation before any request is sent.
                showCancelConfirm(ZMCertStateActivity.this, R.string.kk_zmcert_state_dialog_msg, R.string.kk_ok, R.string.kk_cancel);
            }
        });
    }

    /**
     * Shows a two-button dialog. Confirming dismisses it and submits an AuthRequest, while the
     * other button only dismisses it.
     */
    private void showCancelConfirm(Context context, int msgResId, int confirmResId, int cancleResId) {
        CommonUtil.createDialog(context,
                null,
                getString(msgResId),
                getString(confirmResId),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TaskRegistry.getInstance().submit(new AuthRequest(ZMCertStateActivity.this, new ResultCallback<SimpleParser>() {
                            @Override
                            public void onResult(SimpleParser result) throws Exception {
                                // Only a successful response resets ApplyLiveHelper.applyState to
                                // -100 and leaves the page. A failed response leaves the page as
                                // it was, with the dialog already closed.
                                if (result.isSuccess()) {
                                    ApplyLiveHelper.getInstance().applyState = -100;
                                    ZMCertStateActivity.this.onBackPressed();
                                }
                            }
                        }));
                    }
                },
                getString(cancleResId),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                false);
    }

    /**
     * 显示认证成功状态
     */
    private void showVerifySuccess() {
        // There is no hideLoading here because both callers, the query callbacks, have already
        // hidden the overlay.
        errorResetText.setVisibility(View.GONE);
        stateImage.setBackgroundResource(R.drawable.verify_id_card_success);
        if (isFamily) {
            showFamilyWaitState();
        } else {
            showPassState();
        }
    }

    /**
     * 显示认证失败状态
     */
    private void showVerifyFailed() {
        // Hides the loading overlay itself because the "unPassed" path reaches this method without
        // any request callback.
        isFinalState = false;
        hideLoading();
        title(getString(R.string.kk_zmcert_apply_failed));
        stateImage.setBackgroundResource(R.drawable.verify_id_card_fail);
        stateText.setText(R.string.kk_zmcert_state_failed);
        errorResetText.setVisibility(View.GONE);
        //state取值则以intent传入的为准
        if (!TextUtils.isEmpty(state)) {
            // The intent's code takes precedence over server text. A missing "errorCode" extra
            // defaults to 0, which describeError treats as unknown and renders as the generic text
            // plus "0".
            errorCode = getIntent().getIntExtra("errorCode", 0);
            errorText.setText(ZMCertErrorMessages.describeError(errorCode));
        } else {
            // errorMessage may still be null here, for example after a failed family request,
            // which does not set it.
            errorText.setText(errorMessage);
        }

        String reset = getString(R.string.kk_zmcert_apply_failed_reset);
        resetSpannable = new SpannableString(reset);
        // Only the characters from index 5 to the end are tappable and coloured; for a 9-character
        // string that means indexes 5 to 8. The string must be at least 5 characters long.
        resetSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(ZMCertStateActivity.this, PreApplyLiveActivity.class));
                if (isFamily) {
                    StatRemark.insertPage(ZMCertStateActivity.this, "623", "62303");
                } else {
                    StatRemark.insertPage(ZMCertStateActivity.this, "622", "62203");
                }
                finish();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the default link underline so that only the colour marks the tappable
                // part.
                ds.setUnderlineText(false);
            }
        }, 5, reset.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        resetSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.kk_style_color)), 5, reset.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        errorResetText.setText(resetSpannable);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        errorResetText.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the background flash when the link is tapped.
        errorResetText.setHighlightColor(getResources().getColor(R.color.transparent));
        actionButton.setText(R.string.kk_zmcert_reset);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重置
                if (!isFamily) {
                    // Personal reset reopens ApplyPersonalActivity with the current apply type as
                    // the "Type" extra. Apply types other than 0, 1 or 2 start nothing, but the
                    // page still finishes below.
                    Intent intent = new Intent(ZMCertStateActivity.this, ApplyPersonalActivity.class);
                    if (CommonSetting.getInstance().getApplyType() == 2) {
                        intent.putExtra("Type", 2);
                        startActivity(intent);
                        // Type 2 leaves through onBackPressed instead of the finish below, so it
                        // shows the quit dialog rather than closing straight away.
                        onBackPressed();
                        return;
                    }
                    if (CommonSetting.getInstance().getApplyType() == 1) {
                        intent.putExtra("Type", 1);
                        startActivity(intent);
                    }
                    if (CommonSetting.getInstance().getApplyType() == 0) {
                        intent.putExtra("Type", 0);
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(ZMCertStateActivity.this, ApplyFamilyActivity.class));
                }

                finish();
            }
        });
    }

    /**
     * 查询认证结果
     */
    private void queryCertResult() {
        // The personal and family queries differ in whether the family id is sent and whether
        // familyName is taken from the result.
        if (!isFamily) {
            queryPersonalResult();
        } else {
            queryFamilyResult();
        }
    }

    /**
     * 根据传入的状态处理页面
     */
    private void handleStateExtra() {
        // A state other than these two values starts no request and shows no result view.
        if (TextUtils.equals(state, "isPassed")) {
            if (!isFamily) {
                queryPersonalResult();
            } else {
                queryFamilyResult();
            }
        } else if (TextUtils.equals(state, "unPassed")) {
            showVerifyFailed();
        }
    }

    /**
     * 查询个人实名认证结果
     */
    private void queryPersonalResult() {
        TaskRegistry.getInstance().submit(new ZmCertSimpleRequest(new ResultCallback<ZmCertStatusResult>() {
            @Override
            public void onResult(ZmCertStatusResult result) throws Exception {
                hideLoading();
                if (result.isSuccess()) {
                    if (result.verified) {
                        // A value of -1 means no type was returned, so certId keeps its earlier
                        // value.
                        if (result.userVerifyType != -1) {
                            certId = result.userVerifyType;
                        }
                        showVerifySuccess();
                    } else {
                        // With a state extra, showVerifyFailed takes its text from the intent's
                        // error code, so the server message is not stored.
                        if (TextUtils.isEmpty(state)) {
                            errorMessage = result.errorMessage;
                        }
                        showVerifyFailed();
                    }
                } else {
                    // On request failure, the error code's message is stored for the failure view
                    // and is also shown as a toast.
                    errorMessage = ErrorMessages.getErrorMessage(result.getErrorCode());
                    showVerifyFailed();
                    CommonUtil.showShortToast(ZMCertStateActivity.this, ErrorMessages.getErrorMessage(result.getErrorCode()));
                }
            }
        }, CommonSetting.getInstance().getCertRealName(), CommonSetting.getInstance().getCertIdCard(), CommonSetting.getInstance().getApplyType()));
    }

    /**
     * 查询家族成员实名认证结果
     */
    private void queryFamilyResult() {
        TaskRegistry.getInstance().submit(new ZmCertSimpleRequest(new ResultCallback<ZmCertStatusResult>() {
            @Override
            public void onResult(ZmCertStatusResult result) throws Exception {
                hideLoading();
                if (result.isSuccess()) {
                    if (result.verified) {
                        // Stored before showVerifySuccess runs, because showFamilyWaitState builds
                        // its tip from it.
                        familyName = result.familyName;
                        if (result.userVerifyType != -1) {
                            certId = result.userVerifyType;
                        }
                        showVerifySuccess();
                    } else {
                        if (TextUtils.isEmpty(state)) {
                            errorMessage = result.errorMessage;
                        }
                        showVerifyFailed();
                    }
                } else {
                    // Unlike the personal query, this path does not update errorMessage, so the
                    // failure view shows whatever value it already held.
                    showVerifyFailed();
                    CommonUtil.showShortToast(ZMCertStateActivity.this, ErrorMessages.getErrorMessage(result.getErrorCode()));
                }
            }
        }, CommonSetting.getInstance().getCertRealName(), CommonSetting.getInstance().getCertIdCard(), CommonSetting.getInstance().getFamilyId(), CommonSetting.getInstance().getApplyType()));
    }

    private void loadCertState() {
        // A family id of 0 means personal certification; any other value means family.
        if (CommonSetting.getInstance().getFamilyId() == 0) {
            isFamily = false;
        } else {
            isFamily = true;
        }
        // isFamily must be set before either branch, because both read it.
        if (!TextUtils.isEmpty(state))
            handleStateExtra();
        else
            queryCertResult();
    }

    public void showLoading() {
        // Does nothing if either loading view was not found in the layout.
        if (loadingProgress != null && loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingProgress.showLoading();
        }
    }

    public void hideLoading() {
        if (loadingProgress != null && loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
            loadingProgress.hideAll();
        }
    }

    @Override
    public void onBackPressed() {
        // Non-final views set ApplyLiveHelper.loaded before leaving.
        if (!isFinalState) {
            ApplyLiveHelper.getInstance().loaded = true;
        }
        // Records a stat event for the back action in both modes, even when the type-2 dialog then
        // keeps the page open.
        if (isFamily)
            StatRemark.insertPage(this, "623", "62302");
        else
            StatRemark.insertPage(this, "622", "62202");

        // Apply type 2 asks for confirmation: Quit sets RESULT_OK and finishes, and Cancel only
        // dismisses. While the activity is finishing, no dialog opens and default back handling
        // runs instead.
        if (CommonSetting.getInstance().getApplyType() == 2 && !isFinishing()) {
            CommonUtil.createCenteredDialog(this, null, getString(R.string.kk_find_pwd_back_tip),
                    getString(R.string.kk_quit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, getString(R.string.kk_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, false);
        } else {
            super.onBackPressed();
        }
    }
}
