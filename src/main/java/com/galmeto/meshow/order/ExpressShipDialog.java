/*
 * A themed dialog, built and driven by the nested builder, where a tracking number and an express
 * company are entered and then reported as the shipment of one order. The builder inflates the
 * form once in createDialog and reuses those same views on later show calls, so the dismiss
 * listener must clear both fields and disable the confirm button for each showing to start blank.
 * A tracking number, either typed and left by moving focus or passed to setTrackingNumber,
 * triggers a lookup that may prefill the company field. That lookup first downloads a code map
 * into ConfigMap if it has not been saved yet. The confirm button is enabled only while both
 * fields hold text, and a successful ReportRequest is passed on through ShipSuccessListener.
 */
package com.galmeto.meshow.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.ChatKeys;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cache.ConfigMap;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ScanUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.httpparser.CodeNameListParser;
import com.galmeto.meshow.room.sns.request.DeliveryMapRequest;
import com.galmeto.meshow.room.sns.request.ExpressCompanyRequest;
import com.galmeto.meshow.room.sns.request.ReportRequest;
import com.galmeto.meshow.room.struct.ExpressCompanyAutoBean;
import com.galmeto.meshow.room.struct.ExpressCompanyBean;
import com.galmeto.meshow.room.struct.NamedUrl;

import java.util.ArrayList;

/**
 * @brief 发货的dialog
 */
public class ExpressShipDialog extends Dialog {

    /**
     * Always uses the Theme_KKDialog style, so callers only supply the context.
     */
    public ExpressShipDialog(Context context) {
        super(context, R.style.Theme_KKDialog);
    }

    public static class ExpressShipDialogBuilder {

        /**
         * Null until createDialog runs; show, isDialogShowing and setCancelableOnTouchOutside all
         * check this before using it.
         */
        private ExpressShipDialog dialog;
        private Context context;
        private EditText trackingNumberEdit;
        private EditText expressCompanyEdit;
        private TextView sureButton;
        /**
         * Order the shipment is reported for; the confirm button sends nothing while it is empty,
         * so it must be set before the user confirms.
         */
        private String orderNo;
        private ShipSuccessListener listener;

        public ExpressShipDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * The first call builds the dialog; later calls reuse it. The views and listeners
         * therefore stay the same across showings.
         */
        public ExpressShipDialogBuilder show() {
            if (dialog != null) {
                dialog.show();
            } else {
                createDialog();
                dialog.show();
            }
            return this;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public void setListener(ShipSuccessListener listener) {
            this.listener = listener;
        }

        /**
         * Also reached from the focus listener in createDialog and from
         * OrderListAdapter.fillTrackingNumber. If the form has not been built yet, the text is
         * skipped but the company lookup still runs.
         */
        public void setTrackingNumber(final String trackingNumber) {
            if (trackingNumberEdit != null) {
                trackingNumberEdit.setText(trackingNumber);
            }
            //运单号相关功能
            if (ConfigMap.getInstance().getValue(ChatKeys.DownloadKeys.DOWNLOAD_DELIVERY) != null) {
                queryExpressCompany(trackingNumber);
            } else {
                TaskRegistry.getInstance().submit(new DeliveryMapRequest(new ResultCallback<CodeNameListParser>() {
                    @Override
                    public void onResult(CodeNameListParser result) throws Exception {
                        ArrayList<NamedUrl> list = result.codeNameList;
                        if (list != null && list.size() > 0) {
                            for (NamedUrl item : list) {
                                if (item != null) {
                                    // Each item is stored with its name as the key and its url as
                                    // the value. queryExpressCompany later reads these keys by
                                    // company code.
                                    ConfigMap.getInstance().saveValue(item.name, item.url);
                                }
                            }
                            ConfigMap.getInstance().saveValue(ChatKeys.DownloadKeys.DOWNLOAD_DELIVERY, "success");
                            // The lookup runs only after the map is stored, because it reads its
                            // result from those saved keys.
                            queryExpressCompany(trackingNumber);
                        }
                    }
                }));
            }
        }

        /**
         * Only the first candidate in auto is used. Its comCode is looked up in ConfigMap, and the
         * company field is filled only when a non-empty value is found. If the code is unknown,
         * the field keeps whatever the user typed.
         */
        private void queryExpressCompany(String trackingNumber) {
            TaskRegistry.getInstance().submit(new ExpressCompanyRequest(trackingNumber, new ResultCallback<GenericParser<ExpressCompanyBean>>() {
                @Override
                public void onResult(GenericParser<ExpressCompanyBean> result) throws Exception {
                    if (result.getData() != null) {
                        ArrayList<ExpressCompanyAutoBean> beanList = result.getData().auto;
                        if (beanList != null && beanList.size() > 0) {
                            String code = beanList.get(0).comCode;
                            if (!TextUtils.isEmpty(code)) {
                                String value = ConfigMap.getInstance().getValue(code);
                                if (!TextUtils.isEmpty(value) && expressCompanyEdit != null) {
                                    expressCompanyEdit.setText(value);
                                }
                            }
                        }
                    }
                }
            }));
        }

        public boolean isDialogShowing() {
            return dialog != null && dialog.isShowing();
        }

        /**
         * Has no effect before createDialog. This is why OrderListAdapter calls createDialog
         * before this method.
         */
        public void setCancelableOnTouchOutside(boolean prevent) {
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(prevent);
            }
        }

        /**
         * Every call replaces the dialog and all view fields. Callers keep one builder and call
         * this once, as OrderListAdapter and show() do.
         */
        public ExpressShipDialogBuilder createDialog() {
            dialog = new ExpressShipDialog(context);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the fields also fires textWatcher. The explicit disabled styling
                    // that follows leaves the button in the same state either way.
                    trackingNumberEdit.setText("");
                    expressCompanyEdit.setText("");
                    sureButton.setTextColor(ContextCompat.getColor(context, R.color.kk_999999));
                    sureButton.setBackgroundResource(R.drawable.kk_button_circle_solid_30_disable);
                    sureButton.setEnabled(false);
                }
            });
            View view = LayoutInflater.from(context).inflate(R.layout.kk_order_ship_dialog, null);
            ImageView closeBtn = (ImageView) view.findViewById(R.id.close_btn);
            trackingNumberEdit = (EditText) view.findViewById(R.id.add_tracking_number_et);
            trackingNumberEdit.addTextChangedListener(textWatcher);
            // Leaving the tracking field with non-empty trimmed text runs the same company lookup
            // as setTrackingNumber. Typing alone does not trigger it.
            trackingNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        String trackingNumber = trackingNumberEdit.getText().toString().trim();
                        if (!TextUtils.isEmpty(trackingNumber)) {
                            setTrackingNumber(trackingNumber);
                        }
                    }
                }
            });
            ImageView scanCodeIV = (ImageView) view.findViewById(R.id.scan_code_iv);
            expressCompanyEdit = (EditText) view.findViewById(R.id.add_express_company_et);
            expressCompanyEdit.addTextChangedListener(textWatcher);
            TextView cancelButton = (TextView) view.findViewById(R.id.cancel_btn);
            sureButton = (TextView) view.findViewById(R.id.sure_btn);
            sureButton.setEnabled(false);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            /* 扫描二维码 */
            scanCodeIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be an Activity, or this cast throws.
                    ScanUtil.startScan((Activity) context);
                }
            });
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checks run in this order: network first, then login, then input. Each
                    // failed check shows a toast or silently does nothing, and the dialog stays
                    // open.
                    if (!CommonUtil.isNetworkConnected()) {
                        CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.kk_home_error_no_network));
                        return;
                    }
                    if (CommonSettings.getInstance().isLoginRequired()) {
                        CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.login_dialog_hint));
                    } else {
                        /* 发送请求，并更新数据 */
                        if (isInputValid() && !TextUtils.isEmpty(orderNo)) {
                            // The tracking number is sent untrimmed, while isInputValid only
                            // checked its trimmed form. The company field text is passed as the
                            // code argument.
                            String trackingNumber = trackingNumberEdit.getText().toString();
                            String code = expressCompanyEdit.getText().toString();
                            TaskRegistry.getInstance().submit(new ReportRequest(context, orderNo, trackingNumber, code, new ResultCallback<SimpleParser>() {
                                @Override
                                public void onResult(SimpleParser result) throws Exception {
                                    if (result.isSuccess()) {
                                        // When a listener is set, it is notified and the dialog is
                                        // dismissed. Failed results change nothing.
                                        if (listener != null) {
                                            listener.onShipped();
                                            dialog.dismiss();
                                        }
                                    }
                                }
                            }));
                        }
                    }
                }
            });
            dialog.setTitle(null);
            dialog.setContentView(view);
            return this;
        }

        /**
         * 检测输入是否合法
         */
        private boolean isInputValid() {
            // Both fields must hold non-whitespace text. For example, "  " in either field keeps
            // the result false.
            return trackingNumberEdit != null && expressCompanyEdit != null
                    && !TextUtils.isEmpty(trackingNumberEdit.getText().toString().trim())
                    && !TextUtils.isEmpty(expressCompanyEdit.getText().toString().trim());
        }

        /**
         * This is a field initializer, so the watcher already exists when createDialog attaches it
         * to both fields. Each edit recomputes the button's enabled state and styling from
         * isInputValid.
         */
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isInputValid()) {
                    sureButton.setTextColor(ContextCompat.getColor(context, R.color.kk_333333));
                    sureButton.setBackgroundResource(R.drawable.kk_button_circle_solid_30);
                    sureButton.setEnabled(true);
                } else {
                    sureButton.setTextColor(ContextCompat.getColor(context, R.color.kk_999999));
                    sureButton.setBackgroundResource(R.drawable.kk_button_circle_solid_30_disable);
                    sureButton.setEnabled(false);
                }
            }
        };

        /**
         * Called only after the server reports success for the shipment.
         */
        public interface ShipSuccessListener {

            void onShipped();
        }
    }

}
