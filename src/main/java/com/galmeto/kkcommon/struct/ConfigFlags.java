package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Flags of an audio member (mute state, share, hint).
 */
public class ConfigFlags implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean allowShare;
	public boolean autoPlay;
	public boolean forceUpdate;
	public RoomMember settings;
	public boolean showHint;
}
