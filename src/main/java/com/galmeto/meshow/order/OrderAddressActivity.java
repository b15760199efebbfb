/*
 * Edits a consignee name, mobile number and detailed address for an order, then saves them on the
 * server. The form starts from an AddressInfoBean passed in the intent, or fetches the saved
 * address when none is passed. The submit button is enabled only while all three fields hold text
 * that is not blank after trimming. On submit the phone is checked and the fields are copied into
 * the bean, creating one if needed. The bean is then sent with AddressRequest2. On success the
 * returned address id goes into the bean, and the bean is returned as "address" with RESULT_OK.
 */
package com.galmeto.meshow.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.AddressRequest;
import com.galmeto.kkcommon.net.manager.callback.AddressRequest2;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.struct.AddressBean;
import com.galmeto.kkcommon.struct.AddressInfoBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public class OrderAddressActivity extends BaseActivity implements TextWatcher {

    private AddressInfoBean address;
    private EditText consigneeNameEt;
    private EditText consigneeMobileEt;
    private EditText consigneeAddressEt;
    private TextView submitButton;
    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_order_address_layout);
        Intent intent = getIntent();
        if (intent != null) {
            // The cast yields null when the extra is absent, and that null leads to the fetch
            // below.
            address = (AddressInfoBean)intent.getSerializableExtra("address");
            orderNo = intent.getStringExtra("orderNo");
        }
        // initViews must run first, because fillAddressFields writes into the EditTexts that it
        // finds.
        initViews();
        if (address == null) {
            loadAddress();
        }else {
            fillAddressFields();
        }
    }

    private void initViews() {
        ImageView backButton = (ImageView) findViewById(R.id.left_bt);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderAddressActivity.this.finish();
            }
        });
        TextView titleTv = (TextView)findViewById(R.id.kk_title_text);
        titleTv.setText(R.string.kk_wish_address);

        submitButton = (TextView)findViewById(R.id.right_bt_text);
        submitButton.setText(R.string.kk_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //验证手机合法性
                if (validatePhone()) {
                    // A new bean is needed when none was passed and the fetch has not filled one,
                    // for example when it failed or is still pending.
                    if(address == null){
                        address = new AddressInfoBean();
                    }
                    address.setConsigneeName(consigneeNameEt.getText().toString());
                    // Only the mobile number is trimmed; the name and address are saved as typed,
                    // including any outer spaces.
                    address.setConsigneeMobile(consigneeMobileEt.getText().toString().trim());
                    address.setDetailAddress(consigneeAddressEt.getText().toString());
                    TaskRegistry.getInstance().submit(new AddressRequest2(OrderAddressActivity.this, address,
                            new ResultCallback<GenericParser<AddressBean>>() {
                        @Override
                        public void onResult(GenericParser<AddressBean> parser) throws Exception {
                            // On failure or missing data nothing happens here: the screen stays
                            // open and no message is shown.
                            if (parser.isSuccess() && parser.getData() != null) {
                                int addressId = parser.getData().getAddressId();
                                // The server's id is copied into the bean so the caller receives
                                // an address that carries its id.
                                address.setAddressId(addressId);
                                Intent intent = new Intent();
                                intent.putExtra("address", address);
                                OrderAddressActivity.this.setResult(RESULT_OK, intent);
                                OrderAddressActivity.this.finish();
                            }
                        }
                    }));
                }
            }
        });
        consigneeNameEt = (EditText)findViewById(R.id.consignee_name_et);
        consigneeMobileEt = (EditText)findViewById(R.id.consignee_mobile_et);
        consigneeAddressEt = (EditText)findViewById(R.id.consignee_address_et);

        // These watchers also fire when fillAddressFields calls setText, so a loaded address
        // enables submit without any typing.
        consigneeNameEt.addTextChangedListener(this);
        consigneeMobileEt.addTextChangedListener(this);
        consigneeAddressEt.addTextChangedListener(this);
        // This sets the starting state; the fields are filled only after initViews, so the button
        // normally starts disabled.
        if (isFormFilled()) {
            submitButton.setEnabled(true);
            submitButton.setTextColor(getResources().getColor(R.color.kk_333333));
        } else {
            submitButton.setEnabled(false);
            submitButton.setTextColor(getResources().getColor(R.color.kk_999999));
        }
    }

    //获取收货地址
    private void loadAddress() {
        TaskRegistry.getInstance().submit(new AddressRequest(this, new ResultCallback<GenericParser<AddressInfoBean>>() {
            @Override
            public void onResult(GenericParser<AddressInfoBean> parser) throws Exception {
                if (parser.isSuccess()) {
                    // getData may be null even on success; fillAddressFields checks for that, and
                    // address then stays null until submit.
                    address = parser.getData();
                    fillAddressFields();
                }
            }
        }));
    }

    private void fillAddressFields() {
        if (address != null) {
            // Empty values are skipped, so a field keeps whatever text it already has.
            if (!TextUtils.isEmpty(address.getConsigneeName())) {
                consigneeNameEt.setText(address.getConsigneeName());
            }
            if (!TextUtils.isEmpty(address.getConsigneeMobile())) {
                consigneeMobileEt.setText(address.getConsigneeMobile());
            }
            if (!TextUtils.isEmpty(address.getDetailAddress())) {
                consigneeAddressEt.setText(address.getDetailAddress());
            }
        }
    }

    private boolean isFormFilled() {
        // The text is trimmed before the check, so a field holding only spaces, such as "  ",
        // counts as empty and keeps submit disabled.
        return consigneeNameEt != null && consigneeMobileEt != null && consigneeAddressEt != null
                && !TextUtils.isEmpty(consigneeNameEt.getText().toString().trim())
                && !TextUtils.isEmpty(consigneeMobileEt.getText().toString().trim())
                && !TextUtils.isEmpty(consigneeAddressEt.getText().toString().trim());
    }

    private boolean validatePhone() {
        boolean validMobile = true;
        // Checks the trimmed number, which is also what gets saved.
        if (!CommonUtil.isValidPhone(consigneeMobileEt.getText().toString().trim())) {
            // The toast is the only feedback, and the request is not sent.
            CommonUtil.showToastSafely(getApplicationContext().getString(R.string.kk_wish_input_phone_error));
            validMobile = false;
        }
        return validMobile;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // This runs after each edit in any of the three fields, so the button always follows the
        // current text.
        if (isFormFilled()) {
            submitButton.setEnabled(true);
            submitButton.setTextColor(getResources().getColor(R.color.kk_333333));
        } else {
            submitButton.setEnabled(false);
            submitButton.setTextColor(getResources().getColor(R.color.kk_999999));
        }
    }
}
