/*
 * Returns a reused chat row to a blank default state. resetForBackground drops the click
 * listeners, image and text, hides the optional name, avatar, badge and icon views, shows the
 * bubble with the given background resource, and restores the default text color.
 */
package com.galmeto.kkcommon.room.chat;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ChatItemViewHolder extends AvatarHolder {
    public ImageView avatarView;
    public ChatItemView chatItemView;
    public View bubbleView;
    public View badgeView;
    public View iconView;
    public TextView nameView;

    public void resetForBackground(int chatBackground) {
        // avatar comes from AvatarHolder and differs from avatarView. The first is cleared here
        // and the second is hidden.
        avatar.setOnClickListener(null);
        avatar.setImageResource(0);
        chatItemView.setText("");
        chatItemView.setOnClickListener(null);
        bubbleView.setBackgroundResource(chatBackground);
        bubbleView.setVisibility(View.VISIBLE);
        nameView.setVisibility(View.GONE);
        // Removes drawables an earlier item may have attached next to the name.
        nameView.setCompoundDrawables(null, null, null, null);
        avatarView.setVisibility(View.GONE);
        badgeView.setVisibility(View.GONE);
        iconView.setVisibility(View.GONE);
        chatItemView.setTextColor(Color.parseColor("#474747"));
    }
}
