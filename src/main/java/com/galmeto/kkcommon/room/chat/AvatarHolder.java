/*
 * Holds the circular avatar view of one list row.
 */
package com.galmeto.kkcommon.room.chat;

import com.galmeto.kkcommon.widget.CircleImageView;

public class AvatarHolder {
	public CircleImageView avatar;
}
