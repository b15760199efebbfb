/*
 * Callback for taps on a user's name, in a full form and an id-only form. NameClickDispatcher
 * unpacks a UserInfo2 into the full form and does nothing when no listener is set.
 */
package com.galmeto.kkcommon.room.flyway;

import com.galmeto.kkcommon.struct.UserInfo2;

public interface NameClickListener
{
	void onNameClick(String nickName, long userId, boolean isVerified, UserInfo2 userInfo);

	void onNameClick(long userId);

	class NameClickDispatcher{
		NameClickListener listener;

		public NameClickDispatcher(NameClickListener listener)
		{
			this.listener = listener;
		}

		/**
		 * userInfo must not be null whenever a listener is set.
		 */
		public void onNameClick(UserInfo2 userInfo)
		{
			if(listener != null)
			{
				listener.onNameClick(userInfo.getNickname(),userInfo.getUserId(),userInfo.isVerified(),userInfo);
			}
		}
	}



}
