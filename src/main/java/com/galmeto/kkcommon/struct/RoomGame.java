package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of RoomGame.
 */
public class RoomGame implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
}
