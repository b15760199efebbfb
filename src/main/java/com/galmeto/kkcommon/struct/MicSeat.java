package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of MicSeat.
 */
public class MicSeat implements Serializable {
	private static final long serialVersionUID = 1L;

	public int type;
	public long userId;
}
