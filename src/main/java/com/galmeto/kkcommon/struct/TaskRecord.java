/*
 * Serializable task with an id, a name, and start and end times.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class TaskRecord implements Serializable {
	public static final long serialVersionUID = -821544757673946531L;

	public long taskId;
	public String taskName;
	public long startTime;
	public long endTime;
}
