/*
 * UserInfo2 subclass holding gift bundle display data, where clone, copy and copy4 all return one
 * copy produced by UserInfo2.copy and cast to GiftBundle. The cast succeeds only when that copy's
 * runtime class is GiftBundle; type starts at -1 rather than 0.
 */
package com.galmeto.kkcommon.struct;

import com.galmeto.kkcommon.room.gift.Gift;

import java.util.ArrayList;

public class GiftBundle extends UserInfo2 implements Cloneable
{

	private static final long serialVersionUID = 5707193782742671533L;

	public String url;
	public String title3;
	public int count;
	public ArrayList<Gift> gifts;
	public String content;
	public String avatarUrl;
	public String nickname;
	public long userId2;
	public int type = -1;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy4();
	}

	@Override
	public UserInfo2 copy() {
		return this.copy4();
	}

	public GiftBundle copy4(){
		return (GiftBundle)super.copy();
	}
}
