package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.struct.SectionEntry;
import com.galmeto.meshow.room.R;

/**
 * Chat item describing the effect of a PK prop.
 */
public class PkChatItemBinder implements ChatCallback<ChatItemViewHolder> {
    private Context appContext;
    private SpannableStringBuilder textBuilder = new SpannableStringBuilder();


    /**
     * Builds the first PK prop line at once. Later props can be added with appendPkMessage.
     */
    public PkChatItemBinder(Context context, long ts, String mgrNickName , SectionEntry pkResult, boolean isMyLinkMicMsg
            , boolean isCompereMsg, boolean isRedSide) {
        appContext = context.getApplicationContext();
        appendPkMessage(ts, mgrNickName, pkResult, isMyLinkMicMsg, isCompereMsg, isRedSide);
    }

    /**
     * Appends one localized line describing a prop's effect, then re-tints all text mint. It
     * returns without appending anything if the prop, its name or the nickname is null.
     */
    public void appendPkMessage(long ts, String mgrNickName , SectionEntry pkResult, boolean isMyLinkMicMsg
            , boolean isCompereMsg, boolean isRedSide) {
        if (pkResult == null || pkResult.title == null || mgrNickName == null) {
            return;
        }

        // The host's version names the red or blue team. The participant's version names "our" or
        // "other" side relative to the viewer.
        if (isCompereMsg) {
            String teamSide = isRedSide
                    ? appContext.getString(R.string.kk_pk_red_side)
                    : appContext.getString(R.string.kk_pk_blue_side);
            // The type (width) 1 selects the gain wording, any other value the benefit wording. The effect
            // (height) is shown with a "%" suffix, for example 20 becomes "20%".
            String gainStatue = pkResult.width == 1
                    ? appContext.getString(R.string.kk_pk_gain, String.valueOf(pkResult.height) + "%")
                    : appContext.getString(R.string.kk_pk_benefit, String.valueOf(pkResult.height) + "%");

            // duration (size) is in milliseconds and is shown in whole seconds, truncated. For example,
            // 15500 becomes "15".
            textBuilder.append(appContext.getString(R.string.kk_pk_prop_compere_msg, mgrNickName , pkResult.title
                    , String.valueOf(pkResult.size / 1000L), teamSide, gainStatue));
        } else {
            String ourSide = isMyLinkMicMsg
                    ? appContext.getString(R.string.kk_pk_our_side)
                    : appContext.getString(R.string.kk_pk_other_side);

            String otherSide;
            // The affected side flips with the sender. For my own link-mic message, a gain
            // (type 1) lands on our side. For the other side's message, a gain lands on
            // theirs.
            if (isMyLinkMicMsg) {
                otherSide = pkResult.width == 1
                        ? appContext.getString(R.string.kk_pk_our_side)
                        : appContext.getString(R.string.kk_pk_other_side);
            } else {
                otherSide = pkResult.width == 1
                        ? appContext.getString(R.string.kk_pk_other_side)
                        : appContext.getString(R.string.kk_pk_our_side);
            }
            String gainStatue = pkResult.width == 1
                    ? appContext.getString(R.string.kk_pk_gain, String.valueOf(pkResult.height) + "%")
                    : appContext.getString(R.string.kk_pk_benefit, String.valueOf(pkResult.height) + "%");

            textBuilder.append(appContext.getString(R.string.kk_pk_prop_msg, ourSide, mgrNickName , pkResult.title
                    , String.valueOf(pkResult.size / 1000L), otherSide, gainStatue));
        }
        // The span starts at 0, so it spans every appended line, not just this one.
        textBuilder.setSpan(new ForegroundColorSpan(COLOR_MINT), 0, textBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }



    @Override
    public void onBind(ChatItemViewHolder viewHolder) {
        if (viewHolder == null) {
            return;
        }

        // Holders are recycled, so clickability is reset explicitly.
        viewHolder.chatItemView.setClickable(false);
        viewHolder.chatItemView.setText(textBuilder);
    }


    @Override
    public void onClear() {
        textBuilder.clear();
    }
}
