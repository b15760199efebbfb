/*
 * Pairs a token string with a user id string; it has no behaviour of its own.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

@Keep
public class EncryptAccount {
	
	public String token;
	public String userId;

}
