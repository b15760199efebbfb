/*
 * Builds one plain chat line from an optional nickname and a message, each coloured by its own
 * span, and binds it to a chat row. On bind it also hands the row's TextView to any
 * AnimatedEmoSpan in the text before setting that text.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.galmeto.kkcommon.room.chat.AnimatedEmoSpan;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;

public class ChatTextMessage implements ChatCallback<ChatItemViewHolder>, ChatCallback.ListenableItem {

    private static final String TAG = ChatTextMessage.class.getSimpleName();
    public static final int GREY_COLOR = Color.parseColor("#474747");

    public static final int ORANGE_COLOR = Color.parseColor("#D3870B");

    // 用来存储即将会填充到View中的消息
    private SpannableStringBuilder text = new SpannableStringBuilder();
    private ItemListener clickListener;
    private Context context;
    private ChatItemViewHolder viewHolder;

    /**
     * With isEmo the nickname is followed by a space, otherwise by ": ". Example: nickname "abc",
     * message "hi", not emo gives "abc: hi", with orange over 0–5 and white over 5–7. An empty or
     * null nickname adds nothing, so the message span then starts at 0.
     */
    public ChatTextMessage(Context c, String nickName, CharSequence msg, boolean isEmo) {
        this.context = c.getApplicationContext();
        if (!TextUtils.isEmpty(nickName)) {
            String nickNameSpan;
            if (isEmo) {
                nickNameSpan = nickName + " ";
            } else {
                nickNameSpan = nickName + ": ";
            }
            this.text.append(nickNameSpan);
            this.text.setSpan(new ForegroundColorSpan(ORANGE_COLOR), 0, nickNameSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (msg != null) {
            int start = this.text.length();
            this.text.append(msg);
            // 这里我把text显示成白色
            this.text.setSpan(new ForegroundColorSpan(Color.WHITE), start, this.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void onBind(ChatItemViewHolder holder) {
        if (holder != null) {
            viewHolder = holder;
            updateSpanTargets(holder);
            holder.chatItemView.setText(text);
        }
    }

    /**
     * Each AnimatedEmoSpan found in the text receives the row's TextView through attachView, and
     * onBind does this before setText. The null branch would pass null instead, but onBind only
     * calls this with a non-null holder.
     */
    private void updateSpanTargets(ChatItemViewHolder holder) {
        AnimatedEmoSpan[] spans = text.getSpans(0, text.length(), AnimatedEmoSpan.class);
        if (spans == null) {
            return;
        }
        for (AnimatedEmoSpan span : spans) {
            if (holder != null) {
                span.attachView(holder.chatItemView);
            } else {
                span.attachView(null);
            }
        }
    }

    @Override
    public void onClear() {
        text.clear();
    }

    @Override
    public void attach(ItemListener clickListener) {
        this.clickListener = clickListener;
    }

}
