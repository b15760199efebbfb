/*
 * Base for system-style chat lines whose text comes from a subclass. The constructor keeps the
 * application context, applies the COLOR_MINT span, and then calls buildContent to fill the shared
 * builder. onBind later puts that builder into the row's TextView next to a fixed avatar, and
 * onClear empties it.
 */
package com.galmeto.meshow.room.chat;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;

import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.meshow.room.R;

public abstract class AbstractChatMessage implements ChatCallback<ChatItemViewHolder> {

    // 用来存储即将会填充到View中的消息
    private SpannableStringBuilder text = new SpannableStringBuilder();
    private Context context2;

    public AbstractChatMessage(Context c, OnEmoSelectListener emoListener) {
        this.context2 = c.getApplicationContext();

        applyTextColor(c);

        // buildContent runs inside this constructor, before any subclass field initializers have
        // run, so an override must work only from its arguments.
        buildContent(c, emoListener, text);
    }

    public void applyTextColor(Context context) {
        text.setSpan(new ForegroundColorSpan(COLOR_MINT), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    protected abstract void buildContent(Context c, OnEmoSelectListener emoListener, SpannableStringBuilder text);

    @Override
    public void onBind(ChatItemViewHolder holder) {
        if (holder != null) {
            Glide.with(context2.getApplicationContext()).load(R.drawable.kk_room_bottom_info).asBitmap().into(holder.avatar);

            holder.chatItemView.setClickable(false);
            holder.chatItemView.setHighlightColor(Color.TRANSPARENT);
            // The link movement method lets clickable spans in the text receive taps, and the
            // transparent highlight hides the tint a tap would otherwise leave.
            holder.chatItemView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.chatItemView.setText(text);
        }
    }

    @Override
    public void onClear() {
        text.clear();
    }

}
