/*
 * Shows a vip chat message as mint-coloured text and puts a vip badge in place of a placeholder
 * token. The constructor appends the first message, and appendMessage can add more to the same
 * builder. onBind then shows the accumulated text with a fixed avatar image, and onClear empties
 * it.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.room.chat.BitmapEmoSpan;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.meshow.room.R;

/**
 * Chat item that including vip messages.
 */
public class VipChatItemBinder implements ChatCallback<ChatItemViewHolder> {
    private Context appContext;
    private SpannableStringBuilder emptyText = new SpannableStringBuilder();
    private SpannableStringBuilder textBuilder = new SpannableStringBuilder();

    /**
     * @param context source of the application context and of the vip icon resources.
     */
    public VipChatItemBinder(Context context, CharSequence formatMessage) {
        this.appContext = context.getApplicationContext();
        appendMessage(context, formatMessage);
    }

    /**
     * Only the first of the two placeholders that is found is handled, and {100001} wins when both
     * appear. Only the first occurrence of that placeholder is replaced with the badge.
     */
    public void appendMessage(Context context, CharSequence formatMessage) {
        String msg = formatMessage.toString();
        // The placeholder index in msg is relative to this message, so it is offset by the length
        // already in the builder. For example, with 20 characters already present and the token at
        // index 5, the span starts at 25.
        int start = textBuilder.length();

        if (msg.contains("{100001}")) {
            //{100001}=drawable.kk_nomal_vip_icon,0,0,13,14
            BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources()
                    .getDrawable(R.drawable.kk_nomal_vip_icon);
            bitmapDrawable.setGravity(Gravity.CENTER);
            // The badge is sized as 13 by 14 density units. At a density of 2.0 this gives 26 by
            // 28 pixels.
            bitmapDrawable.setBounds(0, 0, (int) (13 * AppConfig.density),
                    (int) (14 * AppConfig.density));

            textBuilder.append(formatMessage);
            // The colour span runs from 0 to the new end, so the whole accumulated text is
            // recoloured on every append.
            textBuilder.setSpan(new ForegroundColorSpan(COLOR_MINT), 0, textBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int startIndex = msg.indexOf("{100001}") + start;
            textBuilder.setSpan(new BitmapEmoSpan(bitmapDrawable), startIndex
                    , startIndex + "{100001}".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (msg.contains("{100004}")) {
            //{100004}=drawable.kk_super_vip_icon,0,0,13,14
            BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources()
                    .getDrawable(R.drawable.kk_super_vip_icon);
            bitmapDrawable.setGravity(Gravity.CENTER);
            bitmapDrawable.setBounds(0, 0, (int) (13 * AppConfig.density),
                    (int) (14 * AppConfig.density));

            textBuilder.append(formatMessage);

            textBuilder.setSpan(new ForegroundColorSpan(COLOR_MINT), 0, textBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int startIndex = msg.indexOf("{100004}") + start;
            textBuilder.setSpan(new BitmapEmoSpan(bitmapDrawable), startIndex
                    , startIndex + "{100004}".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            textBuilder.append(formatMessage);
            textBuilder.setSpan(new ForegroundColorSpan(COLOR_MINT), 0, textBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }



    @Override
    public void onBind(ChatItemViewHolder viewHolder) {
        if (viewHolder == null) {
            return;
        }
        // The avatar slot always shows the fixed bottom-info drawable instead of a user picture.
        Glide.with(appContext.getApplicationContext()).load(Integer.valueOf(R.drawable.kk_room_bottom_info)).asBitmap().into(viewHolder.avatar);
        viewHolder.chatItemView.setClickable(false);
        viewHolder.chatItemView.setText(textBuilder);
    }

    @Override
    public void onClear() {
        emptyText.clear();
        textBuilder.clear();
    }

}
