/*
 * Lets the user enter a bank card number for the real name taken from the UserVerifyInfo argument,
 * spaces it into groups of four while typing, and enables the bind button only at 23 characters or
 * more. Tapping bind opens a confirmation dialog with the name and number; confirming shows a
 * loading dialog and submits GetPhoneBindingReq with the spaces removed, then toasts success or
 * failure and goes back through the activity. The root view is kept across onCreateView calls, so
 * views are looked up and wired only once. The host must be a BindBankCardActivity, which is cast
 * to set the title.
 */
package com.galmeto.meshow.payee.bindBankCard;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.kkcommon.widget.PayeeDialog;
import com.galmeto.meshow.http.GetPhoneBindingReq;
import com.galmeto.meshow.struct.UserVerifyInfo;

/**
 * Description： 输入银行卡 Fragment
 */

public class BindCardInputFragment extends Fragment implements View.OnClickListener {

    /**
     * Used by BindBankCardActivity as both the fragment tag and the back-stack entry name.
     */
    public final static String TAG = BindCardInputFragment.class.getSimpleName();

    private View rootView;
    private TextView nameText;
    /**
     * Shown in the name field and again in the confirmation dialog.
     */
    private String certName; // 真实姓名
    private EditText cardNumberEdit;
    private Button bindButton;
    private CustomProgressDialog loadingDialog;

    public BindCardInputFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning from the back stack reuses this view, keeping the typed number and listeners
        // instead of rebuilding them.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.kk_frag_payee_bind_card, container, false);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        if (getArguments() == null) {
            throw new RuntimeException("bind card bundle null");
        }

        // The arguments must hold a UserVerifyInfo under its simple class name; if that entry is
        // missing the cast gives null and reading certName throws.
        certName = ((UserVerifyInfo) getArguments().getSerializable(UserVerifyInfo.class.getSimpleName())).certName;
        nameText = (TextView) rootView.findViewById(R.id.bank_card_name_content);
        cardNumberEdit = (EditText) rootView.findViewById(R.id.bank_bind_edit);
        cardNumberEdit.addTextChangedListener(cardNumberWatcher);
        bindButton = (Button) rootView.findViewById(R.id.bind_card_btn);
        // Starts disabled with the grey background; afterTextChanged switches both once the number
        // is long enough.
        bindButton.setEnabled(false);
        bindButton.setBackground(getResources().getDrawable(R.drawable.kk_btn_circle_cccccc_3_solid_bg));;
        loadingDialog = new CustomProgressDialog(getContext());
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.setCanceledOnTouchOutside(false);
        nameText.setText(certName);
        bindButton.setOnClickListener(this);
        // Root taps reach onClick, which hides the keyboard when the tapped view's id is
        // bind_card_root.
        rootView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast fails with ClassCastException if another activity hosts this fragment.
        BindBankCardActivity activity = (BindBankCardActivity) getActivity();
        activity.setTitle(getString(R.string.kk_payee_bind_card_title));
    }

    private TextWatcher cardNumberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s == null || s.length() == 0) return;
            // Keeps every non-space character and any character at input positions 4, 9, 14 or 19;
            // after each append, a length that is a multiple of 5 ending in a non-space gets a
            // space inserted before that last character. Example: "12345" builds "1234" and then
            // "12345", and the space insert gives "1234 5".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                // 非分隔位置上的空格被丢弃
                if (i == 4 || i == 9 || i == 14 || i == 19 || s.charAt(i) != ' ') {
                    sb.append(s.charAt(i));
                    if (sb.length() % 5 == 0 && sb.charAt(sb.length() - 1) != ' ') {
                        sb.insert(sb.length() - 1, ' ');
                    }
                }
            }
            // Text already in its formatted form returns here, which stops the watcher call that
            // setText below triggers.
            if (!sb.toString().equals(s.toString())) {
                // Cursor placement: typing "5" after "1234" gives start 4, and sb has a space at 4
                // with before 0, so index becomes 6, just after the "5"; deleting one non-space
                // character moves the cursor back one.
                int index = start + 1;
                if (start < sb.length() && sb.charAt(start) == ' ') {
                    if (before == 0) {
                        index++;
                    } else {
                        cardNumberEdit.setText(sb.subSequence(0, sb.length() - 1));
                        index--;
                    }
                } else {
                    if (before == 1) {
                        index--;
                    }
                }
                cardNumberEdit.setText(sb.toString());
                // Clamped to the new text length, since index can point past the end.
                cardNumberEdit.setSelection(Math.min(index, cardNumberEdit.getText().length()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the EditText rather than s, so it sees the text after any reformat.
            Editable editable = cardNumberEdit.getText();
            int len = editable.length();

            // 23 characters is, e.g., 19 digits with their four separating spaces.
            if(len >= 23)
            {
                bindButton.setEnabled(true);
                bindButton.setBackground(getResources().getDrawable(R.drawable.kk_sign_in_recycler_foot_take_bg));;
            }else{
                bindButton.setEnabled(false);
                bindButton.setBackground(getResources().getDrawable(R.drawable.kk_btn_circle_cccccc_3_solid_bg));
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bind_card_btn) {
            showConfirmDialog();
        } else if (v.getId() == R.id.bind_card_root){
            CommonUtil.hideKeyboardFromActivity(getContext());
        }
    }

    private void showConfirmDialog() {
        PayeeDialog.PayeeDialogBuilder builder = new PayeeDialog.PayeeDialogBuilder(getContext());
        builder.setTitle(getString(R.string.kk_payee_bank_dialog_title));
        builder.setPositiveButton(R.string.kk_payee_bank_card_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitBind();
            }
        });
        builder.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // The formatted name line, a blank line, then the number as typed, spaces included.
        builder.setMessage(String.format(getString(R.string.kk_payee_bank_icbc_format), certName + " ")
                + "\n\n" + cardNumberEdit.getText().toString());
        builder.setSubMessage(getContext().getString(R.string.kk_payee_bank_card_confirm_tip));
        builder.create().show();
    }

    private void submitBind() {
        loadingDialog.show();
        // The number is sent with its spaces removed, leaving only the typed digits.
        TaskRegistry.getInstance().submit(new GetPhoneBindingReq(getContext(),
                cardNumberEdit.getText().toString().replace(" ", ""),
                new ResultCallback<SimpleParser>() {
                    @Override
                    public void onResult(SimpleParser parser) throws Exception {
                        // Dismissed on both outcomes; after either toast the activity's back
                        // handling pops this fragment off the stack.
                        loadingDialog.dismiss();
                        if (parser.isSuccess()) {
                            CommonUtil.showToastSafely(getString(R.string.kk_payee_bank_card_success));
                        } else {
                            CommonUtil.showToastSafely(getString(R.string.kk_payee_bank_card_failed));
                        }
                        getActivity().onBackPressed();
                    }
                }));
    }
}
