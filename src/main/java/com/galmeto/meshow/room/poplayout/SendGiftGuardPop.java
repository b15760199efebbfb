/*
 * Reuses VertRoomGiftPop2's gift popup, making its tab layout visible and refusing to send while
 * no recipient user id is set.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.gift.GiftState;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public class SendGiftGuardPop extends VertRoomGiftPop2
{


    public SendGiftGuardPop(Context context, View rootView)
    {
        super(context, rootView);
    }

    @Override
    public View createView()
    {
        View rootView = super.createView();
        if (null != giftTabLayout)
        {
            giftTabLayout.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    protected boolean isSendRestricted()
    {
        boolean r = super.isSendRestricted();
        // A user id of 0 or below counts as no recipient: a toast is shown and sending is blocked
        // even when the parent check allowed it.
        if (GiftState.getInstance().giftInfo.getUserId() <= 0L)
        {
            CommonUtil.showShortToastById(context, R.string.kk_date_send_to_who);
            r = true;
        }
        return r;
    }
}
