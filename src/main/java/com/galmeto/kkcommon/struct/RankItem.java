package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of RankItem.
 */
public class RankItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String avatarUrl;
	public int giftCount;
	public String giftUrl;
	public String name;
	public long roomId;
	public int roomMode;
	public int roomSource;
	public int streamType;
}
