/*
 * Builds a fixed mint-coloured notice that a guard has expired, with a short clickable range that
 * sends a purchase target to the listener. A guardType of 0 picks the bronze text and target; any
 * other value picks silver. The text is built once in the constructor. onBind shows it with a link
 * movement method so the click span gets taps. getCount and getLabel return constant values.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.meshow.room.R;

public class GuardExpireMessage implements ChatCallback<ChatItemViewHolder>, ChatCallback.LabelledItem {

    private SpannableStringBuilder pendingText = new SpannableStringBuilder();
    private SpannableStringBuilder text = new SpannableStringBuilder();

    private Context context;

    public GuardExpireMessage(Context context, final OnEmoSelectListener listener, int guardType) {
        this.context = context.getApplicationContext();
        buildMessage(context, listener, guardType);
    }

    /**
     * Appends to text without clearing it, so calling it again after construction adds a second
     * notice.
     */
    public void buildMessage(Context context, final OnEmoSelectListener listener, int guardType) {
        if (guardType == 0) {
            text.append(context.getString(R.string.kk_room_guard_bronze_expire_msg));
            text.setSpan(new ForegroundColorSpan(COLOR_MINT),
                    0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The clickable range is fixed at characters 22 to 24 of the bronze string. That
            // resource must be at least 24 characters long, or setSpan throws
            // IndexOutOfBoundsException.
            text.setSpan(new ColorLinkSpan(){
                             @Override
                             public void onClick(View view) {
                                 super.onClick(view);
                                 // The listener may be null; the tap then only runs the span's own
                                 // onClick.
                                 if(listener != null) {
                                     listener.onSelected("http://www.videoroom.example/buyGuardBronzeFromRoom",1);
                                 }
                             }
                         }, 22, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        } else {
            text.append(context.getString(R.string.kk_room_guard_silver_expire_msg));
            text.setSpan(new ForegroundColorSpan(COLOR_MINT),
                    0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Same rule for the silver string with range 39 to 41: the resource must be at least
            // 41 characters long.
            text.setSpan(new ColorLinkSpan(){
                             @Override
                             public void onClick(View view) {
                                 super.onClick(view);
                                 if(listener != null) {
                                     listener.onSelected("http://www.videoroom.example/buyGuardSilverFromRoom",1);
                                 }
                             }
                         }, 39, 41, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
    }

    @Override
    public void onBind(ChatItemViewHolder holder) {
        if (holder != null) {
            Glide.with(context.getApplicationContext()).load(Integer.valueOf(R.drawable.kk_room_bottom_info)).asBitmap().into(holder.avatar);
            holder.chatItemView.setClickable(false);
            // A transparent highlight colour stops the tapped link from being painted with a
            // selection background.
            holder.chatItemView.setHighlightColor(0);
            // Click spans receive taps only when the TextView has a LinkMovementMethod.
            holder.chatItemView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.chatItemView.setText(text);
        }
    }

    @Override
    public void onClear() {
        pendingText.clear();
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public String getLabel() {
        // Returns the silver target whatever guardType was given.
        return "http://www.videoroom.example/buyGuardSilverFromRoom";
    }

}
