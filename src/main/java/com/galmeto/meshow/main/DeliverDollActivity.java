/*
 * Lets the user enter a recipient name, phone number and detailed address for the record named by
 * the record_id extra, and sends them to the server. On start it fetches saved delivery details
 * and prefills the fields whose saved value is non-empty. Every edit to the three watched fields
 * re-checks whether the submit button may be enabled. Submitting opens a confirmation dialog, and
 * its OK button sends a ContactRequest built from the current field text. The screen closes once
 * that result arrives, whatever it is, and a toast appears only when the server reports success.
 */
package com.galmeto.meshow.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.struct.SortableItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.meshow.room.sns.httpparser.DeliveryInfoParser;
import com.galmeto.meshow.room.sns.httpparser.ResultFlagParser;
import com.galmeto.meshow.room.sns.request.ConfigRequest;
import com.galmeto.meshow.room.sns.request.ContactRequest;
import com.galmeto.meshow.room.struct.DeliveryInfoBean;

public class DeliverDollActivity extends BaseActivity implements TextWatcher {
    /**
     * Request code that onActivityResult compares against to recognise a city-picker result.
     */
    private final int cityRequestCode = 1;
    /**
     * 确定按钮
     */
    private TextView submitButton;
    /**
     * 姓名输入
     */
    private EditText nameEdit;
    /**
     * 联系电话
     */
    private EditText phoneEdit;
    /**
     * 所在城市
     */
    private EditText addressEdit;
    /**
     * 详细地址
     */
    private EditText fullAddressEdit;
    /**
     * 记录id
     */
    private long recordId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_send_doll_activity_layout);
        // Defaults to 0 when the extra is missing, and is passed unchanged into the ContactRequest
        // on confirmation.
        recordId = getIntent().getLongExtra("record_id", 0L);
        initViews();
        bindListeners();
        // Runs after the views are found and the listeners are bound, so the prefill's setText
        // calls reach the TextWatcher and can enable the submit button straight away.
        requestDeliveryInfo();
    }

    private void requestDeliveryInfo() {
        ConfigRequest deliveryInfoRequest = new ConfigRequest(this, new ResultCallback<DeliveryInfoParser>() {
            @Override
            public void onResult(DeliveryInfoParser result) throws Exception {
                // A failed response leaves the fields as they are, and no error is shown to the
                // user.
                if (result.isSuccess()) {
                    fillDeliveryInfo(result.getDeliveryInfo());
                }
            }
        });
        TaskRegistry.getInstance().submit(deliveryInfoRequest);
    }

    private void initViews() {
        submitButton = (TextView) findViewById(R.id.right_bt_text);
        nameEdit = (EditText) findViewById(R.id.et_send_name);
        phoneEdit = (EditText) findViewById(R.id.et_send_phone);
        addressEdit = (EditText) findViewById(R.id.et_send_address);
        fullAddressEdit = (EditText) findViewById(R.id.et_send_complete_address);
        // Starts disabled and greyed; afterTextChanged keeps the enabled state and the text colour
        // in step from then on.
        submitButton.setEnabled(false);
        submitButton.setTextColor(getResources().getColor(R.color.kk_999999));
    }

    private void bindListeners() {
        findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });
        // The city field gets no watcher, so its content never affects whether submit is enabled.
        nameEdit.addTextChangedListener(this);
        phoneEdit.addTextChangedListener(this);
        fullAddressEdit.addTextChangedListener(this);
    }

    /**
     * Only non-empty saved values overwrite a field, so a blank server value keeps whatever is
     * already there; each setText here triggers afterTextChanged.
     */
    private void fillDeliveryInfo(DeliveryInfoBean deliveryInfo) {
        ImLogger.info("DeliverDollActivity", "initInfo");
        if (!TextUtils.isEmpty(deliveryInfo.getConsignee())) {
            nameEdit.setText(deliveryInfo.getConsignee());
        }
        if (!TextUtils.isEmpty(deliveryInfo.getMobile())) {
            phoneEdit.setText(deliveryInfo.getMobile());
        }
        if (!TextUtils.isEmpty(deliveryInfo.getAddress())) {
            fullAddressEdit.setText(deliveryInfo.getAddress());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 显示提交物流信息确认弹窗
     */
    public void showConfirmDialog() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setMessage(R.string.kk_deliver_doll_content);
        builder.setPositiveButton(R.string.kk_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The field text is read when OK is tapped, not when the dialog was
                        // opened, so edits made up to that moment are what gets sent.
                        ContactRequest request = new ContactRequest(DeliverDollActivity.this,
                                recordId, nameEdit.getText().toString(), phoneEdit.getText().toString(),
                                fullAddressEdit.getText().toString(), new ResultCallback<ResultFlagParser>() {
                            @Override
                            public void onResult(ResultFlagParser result) throws Exception {
                                // The toast needs both the parser's success and the server's
                                // result flag; finish() runs in every case, including failure, so
                                // the user leaves the screen either way.
                                if (result.isSuccess() && result.getResultFlag()) {
                                    CommonUtil.showToastSafely(getApplicationContext().getString(R.string.kk_dialog_deliver_success));
                                }
                                finish();
                            }
                        });
                        TaskRegistry.getInstance().submit(request);
                    }
                });
        builder.setPositiveColor(R.color.kk_style_color);
        // The negative button only dismisses the dialog, so the fields and the submit state stay
        // as they were.
        builder.setNegativeButton(R.string.kk_deliver_doll_think, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // All three fields are checked, not just the Editable that changed, because one watcher
        // serves them all. For example, with name and phone filled and the address cleared, the
        // button becomes disabled and grey.
        if (!TextUtils.isEmpty(nameEdit.getText().toString())
                && !TextUtils.isEmpty(phoneEdit.getText().toString())
                && !TextUtils.isEmpty(fullAddressEdit.getText().toString())) {
            submitButton.setEnabled(true);
            submitButton.setTextColor(getResources().getColor(R.color.kk_333333));
        } else {
            submitButton.setEnabled(false);
            submitButton.setTextColor(getResources().getColor(R.color.kk_999999));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold; the returned item's rank is turned into a region name
        // for the city field.
        if (resultCode == RESULT_OK && requestCode == cityRequestCode && data != null) {
            SortableItem item = (SortableItem) data.getSerializableExtra("cityId");
            if (item != null) {
                addressEdit.setText(CommonUtil.getRegionName(this, item.rank, false));
            }
        }
    }
}
