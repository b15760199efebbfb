/*
 * Holds a row's root view and its name and content text views.
 */
package com.galmeto.kkcommon.room.chat;

import android.view.View;
import android.widget.TextView;

public class ChatHolder {
	public View root;
	public TextView nameView;
	public TextView contentView;
}
