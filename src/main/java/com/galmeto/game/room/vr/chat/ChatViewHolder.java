/*
 * Holds the views of one chat bubble row as a left set and a right set, and recycle resets both
 * sets the same way.
 */
package com.galmeto.game.room.vr.chat;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.widget.CircleImageView;

public class ChatViewHolder {
	public CircleImageView leftHead;
	public TextView leftContent;
	public View leftContainer;

	public CircleImageView rightHead;
	public TextView rightContent;
	public View rightContainer;


	/**
	 * Clears the click listeners, avatar image and text, puts the given background on both
	 * containers and resets the text to grey #474747. ChatListManager calls this before onBind.
	 */
	public void recycle(int drawableRes) {
		leftHead.setOnClickListener(null);
		leftHead.setImageResource(0);
		leftContent.setText("");
		leftContent.setOnClickListener(null);
		leftContainer.setBackgroundResource(drawableRes);
		int color = Color.parseColor("#474747");
		leftContent.setTextColor(color);
		
		rightHead.setOnClickListener(null);
		rightHead.setImageResource(0);
		rightContent.setText("");
		rightContent.setOnClickListener(null);
		rightContainer.setBackgroundResource(drawableRes);
		rightContent.setTextColor(color);
	}
}
