package com.galmeto.meshow.room.dollive;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galmeto.kkcommon.CommonRoom;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.meshow.room.R;

/**
 * Chat input of the doll room: the input bar rides on top of the soft keyboard and its send
 * button posts the text to the room.
 */
public class DollController implements View.OnClickListener {
    private RoomView roomView;
    private View inputLayout;
    private EditText inputText;
    /** User id of the sender of the latest chat message in the room. */
    private long lastSenderId;

    public DollController(CommonRoom room, View rootView, RoomView roomView) {
        this.roomView = roomView;
        inputLayout = rootView.findViewById(R.id.input_layout);
        inputText = (EditText) rootView.findViewById(R.id.edt_input);
        View sendButton = rootView.findViewById(R.id.send_btn);
        if (sendButton != null) {
            sendButton.setOnClickListener(this);
        }
    }

    public void onKeyboardShown(int keyboardHeight) {
        if (inputLayout != null) {
            inputLayout.setVisibility(View.VISIBLE);
            inputLayout.setTranslationY(-keyboardHeight);
        }
    }

    public void onKeyboardHidden() {
        if (inputLayout != null) {
            inputLayout.setTranslationY(0);
            inputLayout.setVisibility(View.GONE);
        }
    }

    public void setBirthday(long userId) {
        lastSenderId = userId;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_btn && inputText != null) {
            String text = inputText.getText().toString().trim();
            if (!TextUtils.isEmpty(text) && roomView != null) {
                roomView.sendMessage(MessageJson.sendChatMessage(0, 0, text, 0, 0));
                inputText.setText("");
            }
        }
    }
}
