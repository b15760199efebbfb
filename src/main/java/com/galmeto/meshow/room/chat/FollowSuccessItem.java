/*
 * Builds a follow notice when the item is constructed: the follower's nickname as a link that
 * reports their user id, followed by a white 'follow success' text. The listener comes in through
 * the constructor rather than attach, and getUser exposes the follower.
 */
package com.galmeto.meshow.room.chat;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.room.flyway.HighlightSpan;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.date.FollowActionParser;

public class FollowSuccessItem implements ChatCallback<ChatItemViewHolder>, ChatCallback.UserItem {

    public SpannableStringBuilder fullText = new SpannableStringBuilder();
    public SpannableStringBuilder followText = new SpannableStringBuilder();
    private final RoomMember user;

    private ItemListener listener;

    public FollowSuccessItem(FollowActionParser data, ItemListener listener) {
        this.listener = listener;
        this.user = data.getUserInfo();
        buildText();
    }

    private void buildText() {
        String follow = ResUtil.getStringById(R.string.kk_room_follow_success);
        HighlightSpan span = new HighlightSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onIdEvent(user.getUserId());
                }
            }
        };
        // Only userTypes 100001 and 100004 set a color; any other type keeps the span's default.
        if (user.getUserType() == 100001) {
            span.setColor(ResUtil.getColor2(R.color.kk_message_normal_name));
        } else if (user.getUserType() == 100004) {
            span.setColor(ResUtil.getColor2(R.color.kk_ff0084));
        }
        String userName = user.getNickname();
        fullText.append(userName);
        fullText.setSpan(span, fullText.length() - userName.length(), fullText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // followText is styled on its own and then appended, which copies its text and white span
        // into fullText.
        followText.append(follow);
        followText.setSpan(new ForegroundColorSpan(ResUtil.getColor2(R.color.kk_ffffff)), 0, follow.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        fullText.append(followText);
    }

    @Override
    public void onBind(ChatItemViewHolder holder) {
        if (holder != null) {
            // The avatar slot shows the fixed kk_room_bottom_info drawable, not the user's
            // picture.
            Glide.with(KKCommonApplication.getInstance()).load(R.drawable.kk_room_bottom_info).asBitmap().into(holder.avatar);
            holder.chatItemView.setText(fullText);
        }
    }

    /**
     * Clears both buffers. They are built only in the constructor, so a cleared item binds as
     * empty.
     */
    @Override
    public void onClear() {
        fullText.clear();
        followText.clear();
    }

    @Override
    public UserInfo2 getUser() {
        return user;
    }
}
