/*
 * Adds a record button and an emoji button to a bottom bar; both start hidden, and each tap is
 * forwarded to the BottomBarCallback. Showing or hiding the record button also calls
 * setGameButtonFlag with the bit 1 << 1, false when shown and true when hidden. onSelfSeated shows
 * both buttons, and resetButtons hides both and deselects the record button.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.galmeto.meshow.room.R;

public class RecordEmojiBar extends BottomBarController {

    private ImageView openRecordButton;
    private ImageView emojiButton;

    public RecordEmojiBar(Context context, View bar, final RoomCallbacks.BottomBarCallback callback) {
        super(context, bar, callback);
        openRecordButton = (ImageView) bar.findViewById(R.id.open_record);
        emojiButton =  (ImageView) bar.findViewById(R.id.emoji_btn);
        openRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onRecordClick();
                // The callback runs before the toggle, so it sees the selected state from before
                // this tap.
                if (v.isSelected()) {
                    v.setSelected(false);
                } else {
                    v.setSelected(true);
                }
            }

        });

        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onEmojiClick();
            }
        });
        openRecordButton.setVisibility(View.GONE);
        emojiButton.setVisibility(View.GONE);
    }

    /**
     * Only makes the emoji button visible.
     */
    public void startShakeAnimation() {
        emojiButton.setVisibility(View.VISIBLE);
    }

    public void requestMoreReceiveState() {
        emojiButton.setVisibility(View.GONE);
    }

    public void showGameGuide() {
        openRecordButton.setSelected(false);
    }

    public void showRecordButton() {
        openRecordButton.setVisibility(View.VISIBLE);
        // 1 << 1 is 2; hideRecordButton sets the same bit to true.
        setGameButtonFlag(false, (1 << 1));
    }

    /** The local user took a seat: the record and emoji buttons appear. */
    public void onSelfSeated() {
        showRecordButton();
        startShakeAnimation();
    }

    /** The mic was opened: the record button shows as selected. */
    public void onMicOpened() {
        openRecordButton.setSelected(true);
    }

    public void hideRecordButton() {
        openRecordButton.setVisibility(View.GONE);
        setGameButtonFlag(true, 1 << 1);
    }

    public void resetButtons() {
        requestMoreReceiveState();
        showGameGuide();
        hideRecordButton();
    }
}
