package com.galmeto.meshow.room.UI.vert.mgr.date;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galmeto.meshow.room.R;

/**
 * Names the guest on the special (tyrant) seat of the date area.
 */
public class DateBanner {

    private TextView nameText;

    public DateBanner(Context context, View rootView) {
        View seatRoot = rootView.findViewById(R.id.tyrant_seat_root);
        if (seatRoot != null) {
            nameText = (TextView) seatRoot.findViewById(R.id.name);
        }
    }

    public void setNickname(String nickname) {
        if (nameText != null) {
            nameText.setText(nickname);
        }
    }

    public void release() {
        if (nameText != null) {
            nameText.setText("");
        }
    }
}
