package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data of GroupInfo.
 */
public class GroupInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String describe;
	public String key;
	public ArrayList<Object> resourceList;
	public String value;
	public long version;
}
