package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A config group: key, raw value, version and the items parsed from the value.
 */
public class BadgeGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<RoomBadge> badges;
	public String describe;
	public String key;
	public String value;
	public long version;
}
