/*
 * Builds one system chat line from the payment message in the app configuration, coloured with
 * COLOR_MINT over its whole length, and labels it with a fixed payment page address. It passes no
 * emoticon listener to the base class.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

public class PaymentLinkMessage extends AbstractChatMessage implements ChatCallback.LabelledItem {

    public PaymentLinkMessage(Context c) {
        super(c, null);
    }

    @Override
    protected void buildContent(Context c, OnEmoSelectListener emoListener, SpannableStringBuilder text) {
        text.append(AppSettings.getInstance().getAppConfig().getPaymentMessage());

        c.getString(R.string.kk_room_user_in_msg_payment_link);
        text.setSpan(new ForegroundColorSpan(COLOR_MINT), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public String getLabel() {
        return "http://www.liveroom.example/payFromRoom";
    }
}
