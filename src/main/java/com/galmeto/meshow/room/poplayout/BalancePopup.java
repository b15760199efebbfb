/*
 * Chooses how the receiver list is built from the shared GiftState gift info. With no gift info,
 * or when birthday and timeout are both zero or below, it calls changeSendToList(true, 0, 0);
 * otherwise it passes false with those two values.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.gift.GiftState;

public class BalancePopup extends HoriRoomGiftPopup {
    public BalancePopup(Context context, View views) {
        super(context, views);
    }

    @Override
    public void refreshReceiver() {
        long countryId = GiftState.getInstance().giftInfo != null ? GiftState.getInstance().giftInfo
                .getBirthday() : 0;
        long cityId = GiftState.getInstance().giftInfo != null ? GiftState.getInstance().giftInfo.timeout
                : 0;

        // Only both values being zero or below selects the default path; for example, birthday 0
        // with timeout 12 still calls changeSendToList(false, 0, 12).
        if (countryId <= 0 && cityId <= 0) {
            changeSendToList(true, 0, 0);
        } else {
            changeSendToList(false, countryId, cityId);
        }
    }
}
