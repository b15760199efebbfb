/*
 * Builds a chat line about an operator acting on a target: the operator's name, a "by" phrase, the
 * target's name, then an action phrase chosen by operation. Each name has a HighlightSpan that,
 * when tapped, sends that member's user id to the listener set through attach. The listener is
 * read at click time, so attach may come after construction. onBind installs a link movement
 * method so the name spans receive taps.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.room.flyway.HighlightSpan;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.meshow.room.R;

public class KickOutMessage implements ChatCallback<ChatItemViewHolder>, ChatCallback.ListenableItem {
    private SpannableStringBuilder pendingText = new SpannableStringBuilder();
    private SpannableStringBuilder text = new SpannableStringBuilder();
    private Context context;

    public KickOutMessage(Context context, final RoomMember target, final RoomMember operator, CharSequence msgType, int period, int operation) {
        this.context = context.getApplicationContext();
        buildMessage(context, target, operator, msgType, period, operation);
    }

    /**
     * Null until attach is called; taps on names before then do nothing beyond the span's own
     * onClick.
     */
    private ItemListener listener;

    private static final String TAG = ChatMessageItem.class.getSimpleName();

    private void buildMessage(Context context, final RoomMember target, final RoomMember operator, CharSequence msgType, int period, int operation) {
        long actorId = operator.getUserId();
        int start = text.length();
        String actorName = operator.getNickname();
        text.append(actorName);
        HighlightSpan hs = new HighlightSpan() {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
                if(listener != null) {
                    listener.onIdEvent(operator.getUserId());
                }
            }
        };

        // An operator whose user type equals 100004 gets colour kk_ff0084; any other type gets
        // mint.
        if (operator.getUserType() == 100004) {
            hs.setColor(context.getResources().getColor(R.color.kk_ff0084));
        } else {
            hs.setColor(COLOR_MINT);
        }
        text.setSpan(hs, start, start + actorName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.append(context.getString(R.string.kk_by));
        // The white span runs from the end of the operator's name to the current end, so it covers
        // only the "by" phrase.
        text.setSpan(new ForegroundColorSpan(Color.WHITE), start + actorName.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int start2 = text.length();
        long userId = target.getUserId();
        String nickname = target.getNickname();
        text.append(nickname);
        HighlightSpan mainlandHs = new HighlightSpan() {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
                if(listener != null) {
                    listener.onIdEvent(target.getUserId());
                }
            }
        };

        // Same colour rule as for the operator, applied to the target.
        if (target.getUserType() == 100004) {
            mainlandHs.setColor(context.getResources().getColor(R.color.kk_ff0084));
        } else {
            mainlandHs.setColor(COLOR_MINT);
        }
        text.setSpan(mainlandHs, start2, start2 + nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // start is reused to mark where the action phrase begins.
        start = text.length();
        // Any operation other than these two values appends nothing, so the line ends at the
        // target's name.
        if (operation == 10010223) {
            text.append(context.getString(R.string.kk_chat_kick_out));
        } else if (operation == 10010224) {
            text.append(context.getString(R.string.kk_chat_shut_out));
        }
        text.setSpan(new ForegroundColorSpan(Color.WHITE), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onBind(ChatItemViewHolder holder) {
        if (holder != null) {
            Glide.with(context.getApplicationContext()).load(Integer.valueOf(R.drawable.kk_room_bottom_info)).asBitmap().into(holder.avatar);
            holder.chatItemView.setClickable(true);
            holder.chatItemView.setHighlightColor(0);
            // Needed so the two HighlightSpans receive taps.
            holder.chatItemView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.chatItemView.setText(text);
        }
    }

    @Override
    public void onClear() {
        pendingText.clear();
        text.clear();
    }

    @Override
    public void attach(ItemListener listener) {
        // Replaces any earlier listener. Both spans read this field when clicked, so the latest
        // listener is the one called.
        this.listener = listener;
    }
}
