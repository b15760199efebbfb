/*
 * Shows the page after an apply has passed, in a state chosen by the "apply_status" extra: 5 sets
 * statusType to 2, 2 sets it to 1, and anything else leaves it at 0. updateStatusView redraws the
 * page from statusType. The two button handlers submit requests through TaskRegistry, and on
 * success they switch statusType and redraw. Every network callback first dismisses the shared
 * loading dialog. handler only serves a delayed back press and is cleared on destroy.
 */
package com.galmeto.meshow.push.apply;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.apply.request.CancelRequest;
import com.galmeto.meshow.push.apply.request.FamilyQueryRequest;
import com.galmeto.meshow.push.apply.request.ReportRequest;
import com.galmeto.meshow.push.apply.response.FamilyInfoResponse;

public class ApplyPassActivity extends BaseActivity {

    private CustomProgressDialog loadingDialog;

    private Handler handler;
    //app回传的认证状态码
    private int applyStatus = 1;
    //根据不同状态跳转不同的页面
    private int statusType = 0; // 0 表示前往认证，1表示申请家族页， 2表示取消申请

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_apply_pass);
        applyStatus = getIntent().getIntExtra("apply_status", 1);
        if (applyStatus == 5) {
            statusType = 2;
        } else if (applyStatus == 2) {
            statusType = 1;
        }
        // Created before any request can be sent, because the callback for code 10070001 posts
        // through it.
        handler = new Handler();
        updateStatusView();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops any pending delayed back press so it cannot run after the activity is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * 申请家族或取消申请视图
     */
    private void updateStatusView() {
        if (statusType == 2 || statusType == 1) { //已申请到家族但还未审核  或者申请家族中
            // States 1 and 2 share the family layout: the free button becomes a cancel button, and
            // the family button and its tip are hidden. The two states differ only in which tips
            // are shown.
            initTitleBar(ResUtil.getStringById(R.string.kk_request_join_family));
            ((ImageView) findViewById(R.id.status_img)).setImageResource(R.drawable.kk_apply_family_actor);
            ((TextView) findViewById(R.id.free_btn)).setText(R.string.kk_appling_family_cancel);
            findViewById(R.id.family_btn).setVisibility(View.GONE);
            findViewById(R.id.tip_family).setVisibility(View.GONE);

            if (statusType == 2) {//已申请到家族但还未审核
                ((TextView) findViewById(R.id.main_tip_1)).setText(R.string.kk_appling_family_applying);
                TextView tip1 = (TextView) findViewById(R.id.main_tip_3);
                tip1.setText(R.string.kk_appling_family_tip1);
                tip1.setVisibility(View.VISIBLE);
            } else { //未申请到家族但还未审核
                findViewById(R.id.main_tip_1).setVisibility(View.GONE);
                TextView tip2 = (TextView) findViewById(R.id.main_tip_2);
                // The string resource is parsed as HTML so that its markup renders.
                tip2.setText(Html.fromHtml(getString(R.string.kk_appling_family_tip2)));
                tip2.setVisibility(View.VISIBLE);
            }

        } else {
            // State 0 restores every view that the other branch hid or changed, so returning to it
            // after a cancel redraws the page fully.
            initTitleBar(ResUtil.getStringById(R.string.main_apply_live_title));
            ((ImageView) findViewById(R.id.status_img)).setImageResource(R.drawable.kk_apply_pass_icon);
            ((TextView) findViewById(R.id.free_btn)).setText(R.string.kk_apply_become_free_actor);
            findViewById(R.id.family_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.tip_family).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.main_tip_1)).setText(R.string.main_apply_pass);
            findViewById(R.id.main_tip_2).setVisibility(View.GONE);
            findViewById(R.id.main_tip_3).setVisibility(View.GONE);
        }
        // Applied on every redraw, after initTitleBar has run.
        findViewById(R.id.title_bar).setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onBackPressed() {
        // Delegates to BaseActivity unchanged; the delayed runnable below calls the same method
        // directly.
        super.onBackPressed();
    }

    /**
     * Handles the free button in both states. In states 1 and 2 it submits a ReportRequest, and in
     * state 0 a FamilyQueryRequest. The loading dialog opens first, and each callback closes it.
     */
    public void startLive(View v) {
        showLoading(0);
        if (statusType == 2 || statusType == 1) {
            // 取消申请加入家族
            TaskRegistry.getInstance().submit(new ReportRequest(this, new ResultCallback<SimpleParser>() {

                @Override
                public void onResult(SimpleParser result) {
                    dismissLoading();
                    // On success the page drops back to state 0 and redraws in place rather than
                    // closing.
                    if (result.isSuccess()) {
                        CommonUtil.showShortToastById(ApplyPassActivity.this, R.string.kk_appling_family_cancel_done);
                        ApplyPassActivity.this.statusType = 0;
                        ApplyPassActivity.this.updateStatusView();
                    } else if (result.getCode() == 10070001L) {
                        CommonUtil.showShortToastById(ApplyPassActivity.this, R.string.kk_appling_family_already_done);
                        if (handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Calls BaseActivity's back handling directly from the
                                    // anonymous Runnable.
                                    ApplyPassActivity.super.onBackPressed();
                                }
                            }, 2000);
                        }
                    }
                }
            }) {
                @Override
                public long[] getIgnoredCodes() {
                    long codes[] = {0, 10070001};
                    return codes;
                }
            });
        } else {
            // 11222 is passed to FamilyQueryRequest as given.
            TaskRegistry.getInstance().submit(new FamilyQueryRequest(this, 11222
                    , new ResultCallback<FamilyInfoResponse>() {
                @Override
                public void onResult(final FamilyInfoResponse result) {
                    dismissLoading();
                    if (result.isSuccess()) {
                        // The event carries a BaseRequest whose getId returns -65527.
                        // setProfileH(1) runs only when a receiver calls getId, not at the moment
                        // the event is delivered here.
                        TaskManager.getInstance().deliverEvent("-65527", new BaseRequest() {
                            @Override
                            public int getId() {
                                CommonSettings.getInstance().setProfileH(1);
                                return -65527;
                            }
                        });
                        // Finishes only on success. On failure the user stays on the page with the
                        // dialog closed.
                        finish();
                    }
                }
            }));
        }
    }

    /**
     * Submits a CancelRequest. On success the page moves to state 1 and is redrawn with the cancel
     * button.
     */
    public void applyFamilyActorTag(View v) {
        showLoading(0);
        // 申请家族主播
        TaskRegistry.getInstance().submit(new CancelRequest(this, new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser result) {
                dismissLoading();
                if (result.isSuccess()) {
                    ApplyPassActivity.this.statusType = 1;
                    ApplyPassActivity.this.updateStatusView();
                }
            }
        }));

    }

    private void showLoading(int loadingMessageResId) {
        // The dialog is built once, so the first call fixes its message and later ids are ignored.
        if (loadingDialog == null) {
            // An id of 0 or less falls back to the default sending message.
            if (loadingMessageResId <= 0) {
                loadingMessageResId = R.string.kk_main_apply_sending;
            }
            loadingDialog = new CustomProgressDialog(this);
            loadingDialog.setMessage(getString(loadingMessageResId));
            loadingDialog.setCanceledOnTouchOutside(false);
            // Back can cancel the dialog, but a touch outside it cannot. Cancelling the dialog
            // does not stop the request.
            loadingDialog.setCancelable(true);
        }
        // Guarded so that a repeated call while the dialog is visible does nothing.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
