package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The wish goods of an actor.
 */
public class WishGoodsBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public long actorId;
	public ArrayList<WishGoodsDetailsBean> cwishGoodsList;
	public int maxWishGoodsCount;
	public String nickname;

	public long getActorId() { return actorId; }
	public ArrayList<WishGoodsDetailsBean> getCwishGoodsList() { return cwishGoodsList; }
	public int getMaxWishGoodsCount() { return maxWishGoodsCount; }
	public String getNickname() { return nickname; }
}
