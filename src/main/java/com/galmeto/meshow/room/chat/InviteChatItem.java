package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.room.flyway.HighlightSpan;
import com.galmeto.kkcommon.room.parser.InviteInfo;
import com.galmeto.meshow.room.R;

/**
 * System line for an invite; tapping it sends the inviting user's id to onIdEvent.
 */
public class InviteChatItem implements ChatCallback<ChatItemViewHolder>, ChatCallback.ListenableItem {

    private SpannableStringBuilder text = new SpannableStringBuilder();
    private Context context;
    private InviteInfo inviteInfo;
    private ItemListener clickListener;

    public InviteChatItem(Context context, InviteInfo inviteInfo) {
        this.context = context.getApplicationContext();
        this.inviteInfo = inviteInfo;
        buildText();
    }

    private void buildText() {
        text.append(context.getString(R.string.kk_invite));
        HighlightSpan span = new HighlightSpan() {
            @Override
            public void onClick(View widget) {
                if (null != clickListener) {
                    clickListener.onIdEvent(inviteInfo.userId);
                }
            }
        };
        span.setColor(COLOR_MINT);
        text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onBind(ChatItemViewHolder holder) {
        if (holder != null) {
            Glide.with(context).load(R.drawable.kk_room_bottom_info).asBitmap().into(holder.avatar);
            holder.chatItemView.setClickable(false);
            holder.chatItemView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.chatItemView.setText(text);
        }
    }

    @Override
    public void onClear() {
        text.clear();
    }

    @Override
    public void attach(ItemListener l) {
        clickListener = l;
    }
}
