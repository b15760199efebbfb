/*
 * Builds a level-up congratulation line from five parts: a white lead-in string, the user's name
 * as a clickable highlight, a white level-up string, the user's rank icon drawn over a placeholder
 * word, and a white closing string. pos tracks where each part starts as it is appended, so each
 * span covers exactly its own part. Tapping the name reports userId to the listener set by attach,
 * and onBind shows the text next to a fixed avatar.
 */
package com.galmeto.meshow.room.chat;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.room.chat.BitmapEmoSpan;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.room.flyway.HighlightSpan;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.RoomCommonUtils;

public class CongratsMessage implements ChatCallback<ChatItemViewHolder>, ChatCallback.ListenableItem {

    public static final int GREEN_COLOR = Color.parseColor("#7CB945");

    // 用来存储即将会填充到View中的消息
    private SpannableStringBuilder text = new SpannableStringBuilder();
    private SpannableStringBuilder pendingText = new SpannableStringBuilder();
    private long userId;
    private String userName;
    private Context context;
    private int userLevel;
    private int userType;
    private ItemListener clickListener;

    public CongratsMessage(Context c, long userId, String userName, int userLevel, int userType) {
        this.context = c.getApplicationContext();

        this.userId = userId;
        this.userName = userName;
        this.userLevel = userLevel;
        this.userType = userType;

        buildText();
    }

    private void buildText() {
        text.append(context.getString(R.string.kk_congratulations));
        text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // pos marks where the next appended part begins, starting at the end of the lead-in text.
        int pos = text.length() + 0;

        if (userName != null) {
            text.append(userName);
            // The span reads clickListener at tap time rather than at build time, so a listener
            // attached after construction is still reached.
            HighlightSpan span = new HighlightSpan() {
                @Override
                public void onClick(View widget) {
                    super.onClick(widget);
                    if (clickListener != null) {
                        clickListener.onIdEvent(userId);
                    }
                }
            };

            // A user whose type equals 100004 gets the kk_ff0084 name colour; every other type
            // gets the normal name colour.
            if (100004 == userType) {
                span.setColor(context.getResources().getColor(R.color.kk_ff0084));
            } else {
                span.setColor(context.getResources().getColor(R.color.kk_message_normal_name));
            }
            // Example: a 3-character lead-in and the name "abc" give a span over 3–6 and leave pos
            // at 6. With a null name no span is set and pos does not move, so the level-up string
            // follows the lead-in directly.
            text.setSpan(span, pos, pos + userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pos += userName.length();
        }

        text.append(context.getString(R.string.kk_level_up));
        text.setSpan(new ForegroundColorSpan(Color.WHITE), pos,
                pos + context.getString(R.string.kk_level_up).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        pos += context.getString(R.string.kk_level_up).length();

        // placeholder text that the level icon span replaces
        text.append("level");
        int imageid = RoomCommonUtils.getRankIcon(userLevel);
        int width = RoomCommonUtils.getRankIconWidth(userLevel);
        BitmapDrawable mbitmap = (BitmapDrawable) context.getResources().getDrawable(imageid);
        mbitmap.setGravity(Gravity.CENTER);
        // The icon gets the rank's width and a fixed 14 dp height, converted with
        // AppConfig.density; at density 2 that height is 28 px.
        mbitmap.setBounds(0, 0, width, (int) (14 * AppConfig.density));

        // The span covers pos to pos + 5, which is exactly the five characters of "level", so the
        // placeholder and this length must change together.
        text.setSpan(new BitmapEmoSpan(mbitmap), pos, pos + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append(context.getString(R.string.kk_user_level_up));
        // The closing string starts right after the placeholder, at pos + 5, and runs to the end
        // of the text.
        text.setSpan(new ForegroundColorSpan(Color.WHITE), pos + 5 , text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onBind(ChatItemViewHolder holder) {
        if (holder != null) {
            Glide.with(context.getApplicationContext()).load(R.drawable.kk_room_bottom_info).asBitmap().into(holder.avatar);

            holder.chatItemView.setClickable(false);
            holder.chatItemView.setHighlightColor(Color.TRANSPARENT);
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
    public void attach(ItemListener clickListener) {
        this.clickListener = clickListener;
    }

}
