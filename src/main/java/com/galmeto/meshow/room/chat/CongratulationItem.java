/*
 * Builds a fixed white notice when the item is constructed: a congratulations text, the user's
 * nickname as a link, a 'become' text, the room owner's nickname as a second link, a connecting
 * text and the guard name. Link colors follow the two prop values. Taps go to the listener set by
 * attach, which is read only at tap time.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.room.flyway.HighlightSpan;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.date.DateRoomInfoParser;

public class CongratulationItem implements ChatCallback<ChatItemViewHolder>, ChatCallback.ListenableItem {

    private SpannableStringBuilder text = new SpannableStringBuilder();
    private Context context;
    private DateRoomInfoParser noticeData;
    private ItemListener clickListener;

    public CongratulationItem(Context context,DateRoomInfoParser noticeData) {
        this.context = context.getApplicationContext();
        this.noticeData = noticeData;
        buildText();
    }

    /**
     * Each name span starts at the buffer length minus the name's length, right after the append;
     * for example, a 3-char lead string and the nickname 'Lin' give a span from 3 to 6.
     */
    private void buildText() {
        text.append(context.getString(R.string.kk_congratulations));
        text.append(noticeData.getNickname());
        HighlightSpan nicknameSpan = new HighlightSpan() {
            @Override
            public void onClick(View widget) {
                if ( null != clickListener){
                    clickListener.onIdEvent(noticeData.getUserId());
                }
            }
        };
        // Prop value 100004 picks the pink kk_ff0084 color and any other value the normal name
        // color; the owner link below follows the same rule.
        if (noticeData.getPropValue() == 100004){
            nicknameSpan.setColor(context.getResources().getColor(R.color.kk_ff0084));
        } else {
            nicknameSpan.setColor(context.getResources().getColor(R.color.kk_message_normal_name));
        }
        text.setSpan(nicknameSpan,text.length() - noticeData.getNickname().length(),text.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append(context.getString(R.string.kk_become));
        text.append(noticeData.getRoomOwnerNickname());
        // This link reports noticeData.getRoomId() rather than a user id.
        HighlightSpan nicknameSpan2 = new HighlightSpan() {
            @Override
            public void onClick(View widget) {
                if ( null != clickListener){
                    clickListener.onIdEvent(noticeData.getRoomId());
                }
            }
        };
        if (noticeData.getRoomOwnerPropValue() == 100004){
            nicknameSpan2.setColor(context.getResources().getColor(R.color.kk_ff0084));
        } else {
            nicknameSpan2.setColor(context.getResources().getColor(R.color.kk_message_normal_name));
        }
        text.setSpan(nicknameSpan2,text.length() - noticeData.getRoomOwnerNickname().length(),text.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append(context.getString(R.string.kk_de));
        text.append(noticeData.getGuardName());
    }


    /**
     * The view is made non-clickable and given LinkMovementMethod so that taps reach the
     * HighlightSpans; white sets the color of the text outside them.
     */
    @Override
    public void onBind(ChatItemViewHolder holder) {
        if (holder != null) {
            holder.chatItemView.setClickable(false);
            holder.chatItemView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.chatItemView.setText(text);
            holder.chatItemView.setTextColor(Color.WHITE);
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
