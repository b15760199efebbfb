package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * Data of TaskInfo.
 */
public class TaskInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String minLevel;
	public String target;
	public String title;
	public int type;
}
