/*
 * Lets the user confirm a shipping address for a wish and then link that address to the wish.
 * onCreate reads the wish id, then loadAddress fetches any saved address and fillAddress copies it
 * into the three fields. Typing in any field runs afterTextChanged, which enables submit only
 * while all three fields are non-empty. Submitting is a two-request chain: the phone is checked,
 * the address is saved with AddressRequest2, and the address id from that response is sent with
 * the wish id in PairIdRequest. Only after the second request succeeds does the screen return
 * RESULT_OK with an "ok" extra and close.
 */
package com.galmeto.meshow.room.wish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.callback.AddressRequest;
import com.galmeto.kkcommon.net.manager.callback.AddressRequest2;
import com.galmeto.kkcommon.net.manager.callback.PairIdRequest;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.struct.AddressBean;
import com.galmeto.kkcommon.struct.AddressInfoBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

/**
 * 心愿单确认地址界面
 *
 */

public class ConfirmAddressActivity extends BaseActivity implements TextWatcher {

    private EditText nameEdit, phoneEdit, addressEdit;
    private TextView titleView, submitView;
    /**
     * Starts as an empty bean, so a submit still works when no saved address was loaded.
     * fillAddress replaces it only with a bean whose address id is non-zero, and submitAddress
     * writes the edited fields into it before saving.
     */
    private AddressInfoBean addressInfo = new AddressInfoBean();
    /**
     * Read from the "wish_id" extra and 0 when the extra is absent; it is used only in the final
     * PairIdRequest.
     */
    private long wishId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_confirm_addr_activity);
        initViews();
        bindListeners();
        wishId = getIntent().getLongExtra("wish_id", 0);
        loadAddress();
    }

    private void loadAddress() {
        // The callback acts only on success; a failed load leaves the fields empty and the title
        // and submit text as the layout has them.
        TaskRegistry.getInstance().submit(new AddressRequest(this, new ResultCallback<GenericParser<AddressInfoBean>>() {
            @Override
            public void onResult(GenericParser<AddressInfoBean> result) throws Exception {
                if (result.isSuccess()) {
                    ConfirmAddressActivity.this.fillAddress(result.getData());
                }
            }
        }));
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.kk_title_text);
        submitView = (TextView) findViewById(R.id.right_bt_text);
        nameEdit = (EditText) findViewById(R.id.et_send_name);
        phoneEdit = (EditText) findViewById(R.id.et_send_phone);
        addressEdit = (EditText) findViewById(R.id.et_send_complete_address);

        // Submit starts disabled and grey; afterTextChanged is the only place that enables it.
        submitView.setEnabled(false);
        submitView.setTextColor(getResources().getColor(R.color.kk_999999));
    }

    private void bindListeners() {
        findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAddress();
            }
        });

        nameEdit.addTextChangedListener(this);
        phoneEdit.addTextChangedListener(this);
        addressEdit.addTextChangedListener(this);
    }

    /**
     * Each setText below fires afterTextChanged, so a complete saved address enables submit
     * without any typing. Empty values are skipped, so they never clear text already in a field.
     */
    private void fillAddress(AddressInfoBean info) {
        ImLogger.info("ConfirmAddressActivity","initInfo = " + info);
        if (info != null) {
            titleView.setText(R.string.kk_wish_confirm_address);
            submitView.setText(R.string.kk_submit);

            // Only a bean with a non-zero address id replaces the working bean; otherwise its text
            // is still copied into the fields, but the fresh bean is kept.
            if (info.getAddressId() != 0) {
                addressInfo = info;
            }
            if (!TextUtils.isEmpty(info.getConsigneeName())) {
                nameEdit.setText(info.getConsigneeName());
            }
            if (!TextUtils.isEmpty(info.getConsigneeMobile())) {
                phoneEdit.setText(info.getConsigneeMobile());
            }
            if (!TextUtils.isEmpty(info.getDetailAddress())) {
                addressEdit.setText(info.getDetailAddress());
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Tests the trimmed phone with CommonUtil.isValidPhone and shows an error toast when it fails.
     * Name and address get no check here beyond the non-empty test that enables submit.
     */
    private boolean validatePhone() {
        boolean valid = true;
        if (!CommonUtil.isValidPhone(phoneEdit.getText().toString().trim())) {
            valid = false;
            CommonUtil.showToastSafely(getApplicationContext().getString(R.string.kk_wish_input_phone_error));
        }
        return valid;
    }

    private void submitAddress() {

        if (validatePhone()) {
            // Values are trimmed before saving, while afterTextChanged tests the untrimmed text,
            // so a field of only spaces enables submit but is saved as empty.
            addressInfo.setConsigneeName(nameEdit.getText().toString().trim());
            addressInfo.setConsigneeMobile(phoneEdit.getText().toString().trim());
            addressInfo.setDetailAddress(addressEdit.getText().toString().trim());
            TaskRegistry.getInstance().submit(new AddressRequest2(this, addressInfo, new ResultCallback<GenericParser<AddressBean>>() {
                @Override
                public void onResult(GenericParser<AddressBean> result) throws Exception {
                    if (result.isSuccess()) {
                        // The id is taken from the save response rather than from addressInfo, so
                        // it is present even when addressInfo started with no id.
                        submitWishOrder(result.getData().getAddressId());

                    }
                }
            }));
        }

    }

    /**
     * Final step of the chain. A failure shows nothing and leaves the screen open, and pressing
     * submit again repeats both requests.
     */
    private void submitWishOrder(long addressId) {
        ImLogger.info("ConfirmAddressActivity","wishOrderId = " + wishId);
        TaskRegistry.getInstance().submit(new PairIdRequest(this, wishId, addressId, new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser result) throws Exception {
                if (result.isSuccess()) {
                    CommonUtil.showToastSafely(ConfirmAddressActivity.this.getApplicationContext().getString(R.string.kk_wish_send_success));
                    Intent intent = new Intent();
                    // The caller gets RESULT_OK with "ok" set to true; this class sets no result
                    // on any failure path.
                    intent.putExtra("ok", true);
                    ConfirmAddressActivity.this.setResult(Activity.RESULT_OK, intent);
                    ConfirmAddressActivity.this.finish();
                }
            }
        }));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // The same watcher is attached to all three fields, so any edit rechecks all of them and
        // not only the field that changed.
        if (!TextUtils.isEmpty(nameEdit.getText().toString()) && !TextUtils.isEmpty(phoneEdit.getText().toString())
                && !TextUtils.isEmpty(addressEdit.getText().toString())) {
            submitView.setEnabled(true);
            submitView.setTextColor(getResources().getColor(R.color.kk_style_color));
        } else {
            submitView.setEnabled(false);
            submitView.setTextColor(getResources().getColor(R.color.kk_999999));
        }
    }
}
