/*
 * Contract for an open-platform login flow that is handed between activities as a Serializable
 * extra: fetch the user's profile, start registration, report a platform type code, and release
 * held data.
 */
package com.galmeto.meshow.account.openplatform;

import android.content.Context;

import java.io.Serializable;

public interface OpenPlatformLoginer  extends Serializable
{
	public void fetchUserInfo(Context activity);
	public void startRegister(Context activity);
	public int getPlatformType();
	public void clear();
}
