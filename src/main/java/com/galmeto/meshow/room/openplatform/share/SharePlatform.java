/*
 * Describes a share target's web login: the page to open, the redirect URL, and how the redirect
 * is handled.
 */
package com.galmeto.meshow.room.openplatform.share;

import android.content.Context;

/**
 * 分享的目标平台定义
 * 
 */
public interface SharePlatform {
	
	/** 回调URL */
	String getRedirectUrl();
	
	/** 构造第三方认证页面 */
	String getLoginUrl(Context context);
		
	boolean handleRedirect(Context context, String url) ;
	
}
