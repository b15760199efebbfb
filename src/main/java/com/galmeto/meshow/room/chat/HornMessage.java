/*
 * Turns a MediaItem carrying a horn broadcast into a one-line mint chat entry. The constructor
 * copies MediaItem fields into its own: title as nickname, url as content, createTime as user id,
 * and others. It sets isSelf when that id equals AppSettings' getBindingMarket() value, then
 * builds the text once. Items of type 2 use the red-packet title and show the content alone; other
 * types put the nickname before the content. getPair repackages the same MediaItem fields into two
 * UserInfo2 objects.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.struct.MediaItem;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

public class HornMessage implements ChatCallback<ChatItemViewHolder>, ChatCallback.PairItem {
    private SpannableStringBuilder pendingText = new SpannableStringBuilder();
    private SpannableStringBuilder text = new SpannableStringBuilder();
    private String nickname;
    private String content;
    private long userId;
    private long time;
    private String extra;
    private int level;
    private boolean showOnlookers;
    private boolean isSelf = false;
    private int type;
    private Context context;
    MediaItem info;


    public HornMessage(Context context, MediaItem info, boolean showOnlookers) {
        this(context, info, showOnlookers, false);
    }

    public HornMessage(Context context, MediaItem info, boolean showOnlookers,
                       boolean isRookie) {
        this.context = context.getApplicationContext();
        this.showOnlookers = showOnlookers;
        this.nickname = info.title;
        this.content = info.url;
        this.userId = info.createTime;
        this.extra = info.cover;
        this.level = info.width;
        this.type = info.height;
        this.time = info.size;
        this.info = info;

        if (userId == AppSettings.getInstance().getBindingMarket()) {
            isSelf = true;
        }

        buildText();
    }

    private void buildText() {

        text.append(context.getString(info.type == 2 ? R.string.kk_redpacket_horn_title: R.string.kk_horn_title));
        // With null or empty content only the title is appended, and no colour span is set.
        if (!TextUtils.isEmpty(content)) {
            // Line breaks become spaces so the broadcast stays on one line, e.g. "hi\r\nall"
            // becomes "hi  all".
            content = content.replace("\n", " ");
            content = content.replace("\r", " ");
            if(info.type == 2){
                text.append(content);
            } else {
                // Nickname and content are separated by two spaces.
                text.append(nickname + "  " + content);
            }
            // The onlookers suffix follows three spaces and ends with ">>".
            if (showOnlookers) {
                text.append("   ");
                text.append(context.getString(R.string.kk_room_onlookers)).append(">>");
            }
            text.setSpan(new ForegroundColorSpan(COLOR_MINT),
                    0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public void onBind(ChatItemViewHolder holder) {
        if (holder != null) {
            holder.chatItemView.setClickable(false);
            // A null movement method means taps on the text are not routed to any span.
            holder.chatItemView.setMovementMethod(null);
            holder.chatItemView.setText(text);
        }
    }

    public int getType() {
        // Returns info.type, or 1 when info is null.
        return info != null ? info.type : 1;
    }


    @Override
    public void onClear() {
        pendingText.clear();
        text.clear();
    }

    @Override
    public UserPair getPair() {
        // Builds new objects on each call and uses setters to carry values. The first holds the
        // createTime the constructor treats as the user id, plus the title. The second holds
        // count, size and order.
        UserPair pair = new UserPair();
        UserInfo2 first = new UserInfo2();
        first.setBirthday(info.createTime);
        first.setCountry(info.title);
        pair.first = first;
        UserInfo2 second = new UserInfo2();
        second.setPageNo(info.count);
        second.setBirthday(info.size);
        second.setStatus(info.order);
        pair.second = second;
        return pair;
    }


}
