/*
 * Handles entering someone else's invite code. Nothing is inflated until the keyboard opens with
 * type 1; the panel is then placed above the keyboard and hidden again when that keyboard closes.
 * Confirm sends the code through TextKeyRequest unless it matches the user's own code from
 * setSelfCode. A successful send runs onSent and hides the keyboard, while a failure shows a toast
 * chosen by the server's result code.
 */
package com.galmeto.meshow.room.answer;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.answer.preview.AnswerListenerAdapter;
import com.galmeto.meshow.room.sns.request.TextKeyRequest;

public class InviteInput extends AnswerListenerAdapter {
    /**
     * Set from the room's answer id; an empty or null value disables the own-code check.
     */
    private String selfCode;
    private ViewStub inputStub;
    private View inputRoot;
    private View inputArea;
    private EditText editText;
    private View confirmButton;
    private View bgView;
    private Context context;

    public Runnable onSent;

    public InviteInput(Context context, View rootView) {
        this.context = context;
        inputStub = (ViewStub) rootView.findViewById(R.id.invite_input_stub);
    }

    /**
     * Inflates the stub and wires the views once; every later call does nothing.
     */
    private void ensureInflated(){
        if(inputRoot == null){
            inputRoot = inputStub.inflate();
            inputArea = inputRoot.findViewById(R.id.input_area);
            editText = (EditText) inputRoot.findViewById(R.id.edit);
            // The watcher refers to confirmButton, which is assigned just below; it only fires on
            // later edits, by which time the field is set.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Confirm is enabled only while the field holds text, so an empty code cannot
                    // be submitted from the button.
                    if(editable.length() > 0){
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setEnabled(false);
                    }
                }
            });
            confirmButton = inputRoot.findViewById(R.id.confirm);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String queryCode = editText.getText().toString();
                    // Entering one's own code clears the field and shows a toast instead of
                    // sending.
                    if(!TextUtils.isEmpty(selfCode) && selfCode.equals(queryCode)) {
                        CommonUtil.showToastSafely(context.getString(R.string.kk_cant_write_self_code));
                        editText.setText("");
                    } else{
                        sendCode(queryCode);
                    }
                }
            });
            bgView = inputRoot.findViewById(R.id.invite_bg);
            bgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the background only hides the keyboard; the panel then disappears
                    // through onKeyboardClosed.
                    hideKeyboard();
                }
            });
        }
    }

    private void hideKeyboard() {
        CommonUtil.hideKeyboard(context, editText);
    }

    public void hideIfShown() {
        // Only hides the keyboard; the view itself is hidden in onKeyboardClosed.
        if(inputRoot != null && inputRoot.isShown()){
            hideKeyboard();
        }
    }

    @Override
    public void onKeyboardOpened(int type, int bottomMargin) {
        // Type 1 is the invite-code keyboard; other types leave this panel alone.
        if(type == 1) {
            ensureInflated();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputArea.getLayoutParams();
            // The input area sits exactly bottomMargin above the bottom, keeping it clear of the
            // keyboard.
            layoutParams.bottomMargin = bottomMargin;
            inputArea.setLayoutParams(layoutParams);
            inputRoot.setVisibility(View.VISIBLE);
            editText.requestFocus();
        }
    }

    @Override
    public void onKeyboardClosed(int type) {
        super.onKeyboardClosed(type);
        if(type == 1){
            // A close can come before anything was inflated, so the root may still be null here.
            if(inputRoot != null) {
                inputRoot.setVisibility(View.GONE);
            }
        }
    }

    private void sendCode(String textKey){
        // Empty codes are dropped without a request.
        if(!TextUtils.isEmpty(textKey)){
            TaskRegistry.getInstance().submit(new TextKeyRequest(context, textKey, new ResultCallback<SimpleParser>() {
                @Override
                public void onResult(SimpleParser simpleParser) throws Exception {
                    // The field is cleared on every result, success or not.
                    editText.setText("");
                    if(simpleParser.isSuccess()){
                        if(onSent != null){
                            onSent.run();
                        }
                        // Hiding the keyboard after onSent also hides the panel through
                        // onKeyboardClosed.
                        hideKeyboard();
                    } else {
                        long code = simpleParser.getCode();
                        // Two codes share the invite-code error message, one has its own message,
                        // and any other failure gets the generic one.
                        if (code == 5105041804L) {
                            CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.kk_has_get_resurge));
                        } else if (code == 5105041805L || code == 5105041806L) {
                            CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.kk_invite_code_error));
                        } else {
                            CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.kk_gold_task_receive_fail_1));
                        }
                    }
                }
            }));
        }
    }

    public void setSelfCode(String code) {
        this.selfCode = code;
    }

    public void setOnSent(Runnable callback) {
        this.onSent = callback;
    }
}
