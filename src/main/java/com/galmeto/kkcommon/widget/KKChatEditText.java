package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The chat input. addMention puts "@nickname " at the cursor; getResultString gives the text to
 * send.
 */
public class KKChatEditText extends EditText {

    public KKChatEditText(Context context) {
        super(context);
    }

    public KKChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KKChatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Inserts "@nickname " at the cursor (at the end when there is none); the text carries no id. */
    public void addMention(String nickname, Long userId) {
        if (nickname == null) {
            return;
        }
        Editable text = getText();
        int at = getSelectionStart();
        if (at < 0 || at > text.length()) {
            at = text.length();
        }
        String mention = "@" + nickname + " ";
        text.insert(at, mention);
        setSelection(Math.min(text.length(), at + mention.length()));
    }

    /** The typed text as a plain string; "" when empty. */
    public String getResultString() {
        Editable text = getText();
        return text == null ? "" : text.toString();
    }
}
