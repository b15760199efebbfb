/*
 * Drives the answer preview's chat input: a filtered text field, a send button, an emoticon panel
 * and a placeholder layout sized to the soft keyboard. Keyboard open and close callbacks for
 * position 0 switch between a collapsed hint bar and the expanded input row, and the resulting
 * visibility is reported with the remembered keyboard height to AnswerManager. Two flags
 * coordinate this: emoPanelShown marks the emoticon panel standing in for the keyboard, and
 * keyboardPending marks that the next keyboard close should collapse the row. Sending, expanding
 * and the write-code button are delegated to a ChatInputListener.
 */
package com.galmeto.meshow.room.answer.preview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.room.chat.EmoManager;
import com.galmeto.kkcommon.struct.UserCard;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.KKChatEditText;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.answer.AnswerLengthFilter;

public class ChatInputController extends AnswerListenerAdapter {

    private Context context;
    private View rootView;
    private KKChatEditText inputEdit;
    private TextView sendBtn;
    private EmoticonPanel emoPanel;
    private View emotionBtn;
    private ChatInputListener listener;
    private View keyboardLayout;
    /**
     * True while the emoticon panel fills the keyboard area instead of the soft keyboard;
     * keyboard-close events are ignored while it is set.
     */
    private boolean emoPanelShown;
    private View inputHint;
    private View inputLayout;
    private View bottomLine;
    private View writeCodeBtn;
    /**
     * Remembers whether the write-code button should come back after the keyboard closes, because
     * onKeyboardOpened hides the button without clearing this flag.
     */
    private boolean writeCodeVisible;
    /**
     * Starts from the value saved in AppSettings; 0 or below means no height is known yet, and no
     * visibility changes are reported until one is.
     */
    private int keyboardHeight;
    /**
     * Set when the input row is expanded for typing; it is cleared whenever the panel is collapsed
     * or handed over to emoticons.
     */
    private boolean keyboardPending;
    private AnswerLengthFilter inputFilter;

    public void setListener(ChatInputListener listener) {
        this.listener = listener;
    }

    /**
     * Receiver for user actions; sendText gets the JSON-wrapped message, not the raw text.
     */
    public interface ChatInputListener {

        void expand();
        boolean canExpand();
        void onWriteCodeClicked();
        void sendText(String text);

    }

    public ChatInputController(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        initViews();
        emoPanel = new EmoticonPanel(context, (LinearLayout) rootView.findViewById(R.id.muc_emo_layout));
        // Emoticon taps are routed to insertEmoticon; dismissal needs no handling here.
        emoPanel.setEmoClickListener(new RoomCallbacks.EmoClickCallback() {

            @Override
            public void onEmoSelected(int emoType, String emoValue, UserCard userCard) {
                insertEmoticon(emoType, emoValue, userCard);
            }

            @Override
            public void onEmoDismissed() {

            }
        });
    }

    private void initViews() {
        keyboardLayout = rootView.findViewById(R.id.keyboard_layout);
        keyboardHeight = AppSettings.getInstance().getKeyboardHeight();
        // A height saved earlier sizes the placeholder straight away, so the emoticon area matches
        // the keyboard before the keyboard has opened on this screen.
        if (keyboardHeight > 0) {
            applyKeyboardHeight(keyboardHeight);
        }
        inputEdit = (KKChatEditText) rootView.findViewById(R.id.chat_edit);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Null or empty text shows the grey send colour; any character switches to the
                // active colour.
                if (s != null && s.length() > 0) {
                    sendBtn.setTextColor(CommonUtil.getColorRes(R.color.kk_new_room_sendbtn_txt_color));
                } else {
                    sendBtn.setTextColor(CommonUtil.getColorRes(R.color.kk_666666));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputFilter = new AnswerLengthFilter(context, 50);
        // setFilters replaces any filters the field already had, so this length filter is the only
        // one.
        inputEdit.setFilters(new InputFilter[]{inputFilter});
        emotionBtn = rootView.findViewById(R.id.emotion_btn);
        emotionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The emotion button toggles between the emoticon panel and the keyboard-driven
                // input.
                if (emoPanelShown) {
                    hideEmoPanel();
                } else {
                    showEmoPanel();
                }
            }
        });
        sendBtn = (TextView) rootView.findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
        inputHint = rootView.findViewById(R.id.input_hint);
        inputHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the hint expands only if the listener exists and allows it.
                if (listener != null && listener.canExpand()) {
                    listener.expand();
                }
            }
        });
        inputLayout = rootView.findViewById(R.id.input_layout);
        bottomLine = rootView.findViewById(R.id.bottom_line);
        writeCodeBtn = rootView.findViewById(R.id.write_code);
        writeCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWriteCodeClicked();
                }
            }
        });
    }

    public void hideWriteCode() {
        writeCodeBtn.setVisibility(View.GONE);
        writeCodeVisible = false;
    }

    public void showWriteCode() {
        writeCodeVisible = true;
        writeCodeBtn.setVisibility(View.VISIBLE);
    }

    public boolean isEmoShown() {
        return emoPanelShown;
    }

    /**
     * Does nothing unless the panel is showing. Setting keyboardPending lets the next keyboard
     * close collapse the row. INVISIBLE rather than GONE keeps the placeholder's space reserved
     * while the listener expands the input.
     */
    private void hideEmoPanel() {
        if (emoPanelShown) {
            emoPanelShown = false;
            keyboardPending = true;
            emotionBtn.setSelected(false);
            keyboardLayout.setVisibility(View.INVISIBLE);
            if (listener != null) {
                listener.expand();
            }
        }
    }

    /**
     * The placeholder becomes visible before the keyboard is hidden, so the panel takes the
     * keyboard's space. keyboardPending is cleared and emoPanelShown set, so the resulting
     * keyboard-close event leaves the input expanded.
     */
    public void showEmoPanel() {
        emoPanelShown = true;
        keyboardPending = false;
        emotionBtn.setSelected(true);
        keyboardLayout.setVisibility(View.VISIBLE);
        CommonUtil.hideKeyboard(context, inputEdit);
    }

    /**
     * Fully collapses the input: GONE frees the placeholder's space and both flags are cleared.
     * Hidden visibility is reported only once a keyboard height is known.
     */
    public void hideInputPanel() {
        emoPanelShown = false;
        keyboardPending = false;
        keyboardLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.INVISIBLE);
        if (keyboardHeight > 0) {
            AnswerManager.getInstance().onVisibilityChanged(false, keyboardHeight);
        }
        inputHint.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.VISIBLE);
    }

    @Override
    public void onKeyboardOpened(int position, int keyboardHeight) {
        // Only position 0 is handled; events for any other position are ignored.
        if (position == 0) {
            writeCodeBtn.setVisibility(View.GONE);
            // Example: stored 0 and an open at 700 stores 700; with 700 stored, an open at 650
            // keeps 700 and an open at 800 raises it to 800.
            if (this.keyboardHeight <= 0) {
                this.keyboardHeight = keyboardHeight;
                applyKeyboardHeight(keyboardHeight);
            } else if (keyboardHeight > this.keyboardHeight) {
                // only ever grow the stored keyboard height
                this.keyboardHeight = keyboardHeight;
                applyKeyboardHeight(keyboardHeight);
            }
            // INVISIBLE hides the emoticon content but keeps the placeholder's space reserved
            // beneath the keyboard.
            keyboardLayout.setVisibility(View.INVISIBLE);
            inputHint.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
            // Reports the stored height, which can be larger than the height passed to this call.
            AnswerManager.getInstance().onVisibilityChanged(true, this.keyboardHeight);
            inputEdit.requestFocus();
            keyboardPending = true;
            emoPanelShown = false;
            if (keyboardLayout.isShown()) {
                emotionBtn.setSelected(true);
            } else {
                emotionBtn.setSelected(false);
            }
        }
    }

    @Override
    public void onKeyboardClosed(int position) {
        // Skipped while the emoticon panel replaced the keyboard, so switching to emoticons does
        // not collapse the input.
        if (position == 0 && !emoPanelShown) {
            if (writeCodeVisible) {
                writeCodeBtn.setVisibility(View.VISIBLE);
            }

            // The row collapses only if an expansion is pending; onKeyboardOpened and hideEmoPanel
            // set the flag, while showEmoPanel and hideInputPanel clear it.
            if (!emoPanelShown && keyboardPending) {
                inputLayout.setVisibility(View.INVISIBLE);
                inputHint.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.VISIBLE);
                keyboardLayout.setVisibility(View.GONE);
                keyboardPending = false;
                emoPanelShown = false;
            }

            if (keyboardLayout.isShown()) {
                emotionBtn.setSelected(true);
            } else {
                emotionBtn.setSelected(false);
            }

            // The final visibility comes from inputLayout.isShown(), and nothing is reported until
            // a height is known.
            if (keyboardHeight > 0) {
                if (inputLayout.isShown()) {
                    AnswerManager.getInstance().onVisibilityChanged(true, keyboardHeight);
                } else {
                    AnswerManager.getInstance().onVisibilityChanged(false, keyboardHeight);
                }
            }
        }
    }

    @Override
    public boolean consumeBackPress() {
        // A back press is consumed only while the emoticon panel is showing, and it collapses the
        // whole input instead of returning to the keyboard.
        boolean consumed = false;
        if (emoPanelShown) {
            hideInputPanel();
            consumed = true;
        }
        return consumed;
    }

    /**
     * The layout height comes from the field while the argument is saved to AppSettings; each
     * caller assigns the field first, so both values match.
     */
    private void applyKeyboardHeight(int keyboardHeight) {
        ViewGroup.LayoutParams lp = keyboardLayout.getLayoutParams();
        lp.height = this.keyboardHeight;
        keyboardLayout.setLayoutParams(lp);
        AppSettings.getInstance().setKeyboardHeight(keyboardHeight);
    }

    /**
     * Only hides the soft keyboard for the edit field.
     */
    public void requestInputFocus() {
        CommonUtil.hideKeyboard(context, inputEdit);
    }

    /**
     * Empty or null text is ignored. Otherwise the text is wrapped by
     * MessageJson.requestContentMessage and passed to the listener, which must already be set, and
     * the field is then cleared.
     */
    private void sendMessage() {
        String text = inputEdit.getResultString();
        if (text == null || text.equals("")) {
            return;
        }
        String jsonMessage = MessageJson.requestContentMessage(text);
        listener.sendText(jsonMessage);
        inputEdit.setText("");
    }

    private void insertEmoticon(int type, String emoticonText, UserCard usercard) {
        // Only emoticons whose type is 0 or below are inserted; all others are dropped.
        if (type > 0) {
            return;
        }

        try {
            // The delete entry sends a synthetic DEL key-down to the field instead of inserting
            // text.
            if (TextUtils.equals("emo_delete", emoticonText)) {
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                inputEdit.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
            } else {
                // The tag is spliced in at the cursor. Example: text "ab" with the cursor at 1 and
                // tag T becomes "aTb", and the cursor then moves to the end of the rebuilt text.
                String editStr = inputEdit.getText().toString();
                int locate = inputEdit.getSelectionStart();
                String start = editStr.substring(0, locate);
                String end = editStr.substring(locate, editStr.length());
                EmoManager emoManager = EmoManager.getStatic(context);
                String emo = emoManager.toEmoTag(emoticonText);
                int emoLen = emo.toString().length();
                // The insertion is dropped if the current length plus the tag length would go over
                // 256 characters.
                if (editStr.length() + emoLen > 256) {
                    return;
                }
                // EmoManager rebuilds the whole text using the field's height.
                inputEdit.setText(emoManager.buildEditText(inputEdit.getHeight(), start + emo + end));
                inputEdit.setSelection(inputEdit.getText().toString().length());
            }

        } catch (Exception e) {
            // Any failure is printed and swallowed, so a bad tap leaves the text unchanged.
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onDestroy() {
        if (emoPanel != null) {
            emoPanel.reloadEmo();
        }
    }
}
