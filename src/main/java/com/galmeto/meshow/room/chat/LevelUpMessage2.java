/*
 * Builds a level-up guide line. It starts with an optional clickable name, then a white phrase,
 * the rank icon for the target level drawn over a placeholder word, the remaining amount and a
 * closing phrase; everything except the name is white. The text is built once in the constructor
 * and shown by onBind. Tapping the name sends userId to the listener given through attach, which
 * is read at click time.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.room.chat.BitmapEmoSpan;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.room.flyway.HighlightSpan;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.RoomCommonUtils;

public class LevelUpMessage2 implements ChatCallback<ChatItemViewHolder>,
        ChatCallback.ListenableItem {
    public static final int GREEN = Color.parseColor("#7CB945");
    private SpannableStringBuilder headerText = new SpannableStringBuilder();
    private SpannableStringBuilder tempText = new SpannableStringBuilder();
    private SpannableStringBuilder text = new SpannableStringBuilder();
    private long userId;
    private String nickname;
    private int level;
    private long money;
    private UserInfo2 userInfo;

    private ChatCallback.ItemListener listener;
    private Context context;
    private int type;

    public LevelUpMessage2(Context context, long userId, String name, int targetLevel, long amtLeft, int levelType) {
        this.context = context.getApplicationContext();
        this.userId = userId;
        this.nickname = name;
        this.level = targetLevel;
        this.money = amtLeft;
        this.type = levelType;

        this.userInfo = new UserInfo2();
        userInfo.setBirthday(userId);
        userInfo.setCountry(name);
        userInfo.setVerified(false);

        buildText();
    }

    private void buildText() {
        // start holds the offset where the next segment begins. Each block appends a segment,
        // spans [start, start + length) and then advances start, so it must stay equal to
        // text.length() for the spans to line up.
        int start = 0;
        // A null nickname skips the name and its span; start stays 0, so the first phrase begins
        // the line.
        if (nickname != null) {
            text.append(nickname);
            HighlightSpan hs = new HighlightSpan() {

                @Override
                public void onClick(View widget) {
                    super.onClick(widget);
                    if (listener != null) {
                        listener.onIdEvent(userId);
                    }
                }
            };
            // A levelType equal to 100004 colours the name kk_ff0084; any other value uses
            // kk_message_normal_name.
            if (100004 == type) {
                hs.setColor(context.getResources().getColor(R.color.kk_ff0084));
            } else {
                hs.setColor(context.getResources().getColor(R.color.kk_message_normal_name));
            }
            text.setSpan(hs, start, start + nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = start + nickname.length();
        }
        text.append(context.getString(R.string.kk_be_level_up));
        // The string is fetched again only for its length; the same resource returns the same
        // text, so the span matches what was appended.
        text.setSpan(new ForegroundColorSpan(Color.WHITE), start, start + context.getString(R.string.kk_be_level_up).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start += context.getString(R.string.kk_be_level_up).length();
        //等级图标
        text.append("level");
        int levelRes = RoomCommonUtils.getRankIcon(level);
        int w = RoomCommonUtils.getRankIconWidth(level);
        // Icon height is 14dp converted with the stored density and truncated to int, e.g. 14 *
        // 1.5 = 21px. The width comes from RoomCommonUtils for this level.
        int h = (int) (14 * AppConfig.density);
        // levelRes must resolve to a bitmap drawable, otherwise this cast throws
        // ClassCastException.
        BitmapDrawable bmpDrawable = (BitmapDrawable) context.getResources().getDrawable(levelRes);
        bmpDrawable.setGravity(Gravity.CENTER);
        bmpDrawable.setBounds(0, 0, w, h);
        BitmapEmoSpan bitmapSpan = new BitmapEmoSpan(bmpDrawable);
        text.setSpan(bitmapSpan, start, start + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start += 5;

        text.append(context.getString(R.string.kk_only));
        text.setSpan(new ForegroundColorSpan(Color.WHITE), start, start + context.getString(R.string.kk_only).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start += context.getString(R.string.kk_only).length();

        // formatNumber is called three times with the same money, so the appended text, the span
        // end and the new start all agree.
        text.append(CommonUtil.formatNumber(money));
        text.setSpan(new ForegroundColorSpan(Color.WHITE), start, start + CommonUtil.formatNumber(money).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start += CommonUtil.formatNumber(money).length();

        text.append(context.getString(R.string.kk_guide_level_up));
        // The closing phrase is spanned up to text.length(), so no length bookkeeping is needed
        // for the last segment.
        text.setSpan(new ForegroundColorSpan(Color.WHITE), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onBind(ChatItemViewHolder holder) {
        if (holder != null) {
            Glide.with(context.getApplicationContext()).load(Integer.valueOf(R.drawable.kk_room_bottom_info)).asBitmap().into(holder.avatar);
            holder.chatItemView.setClickable(false);
            holder.chatItemView.setHighlightColor(0);
            // Lets the HighlightSpan on the name receive taps.
            holder.chatItemView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.chatItemView.setText(text);
        }
    }

    @Override
    public void onClear() {
        // Empties all three builders, so a later onBind shows a blank line.
        headerText.clear();
        tempText.clear();
        text.clear();
    }

    @Override
    public void attach(ItemListener listener) {
        this.listener = listener;
    }
}
