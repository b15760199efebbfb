/*
 * Shows a one-line record of items bought or sold with a formatted coin amount; the line stays
 * hidden until showRecord gets acceptable numbers.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.RoomCommonUtils;

public class BuySellRecordView {
    private TextView recordText;
    private Context context;

    public BuySellRecordView(Context context, View rootView) {
        this.context = context;
        recordText = (TextView) rootView.findViewById(R.id.kk_meshow_live_buy_sell_record);
        recordText.setVisibility(View.GONE);
    }

    @SuppressLint("StringFormatMatches")
    public void showRecord(int nbrItms, int amount) {
        // A non-positive item count or a negative amount returns early and leaves the text and
        // visibility unchanged; an amount of zero is still shown.
        if (recordText == null || context == null || nbrItms <= 0 || amount < 0) {
            return;
        }
        recordText.setText(context.getResources().getString(R.string.kk_meshow_live_buy_sell_record, nbrItms, RoomCommonUtils.formatCoins(context, amount)));
        recordText.setVisibility(View.VISIBLE);
    }
}
