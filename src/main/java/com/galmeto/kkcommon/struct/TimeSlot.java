package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * A time slot.
 */
public class TimeSlot implements Serializable {
	private static final long serialVersionUID = 1L;

	public long endTime;
	public int slot;
	public long startTime;

	/** Whether time slots are in use; off while the user sits on a seat. */
	private static boolean enabled = true;

	public static void setEnabled(boolean on) { enabled = on; }

	public static boolean isEnabled() { return enabled; }

	/** Back to the start state of a room. */
	public static void reset() { enabled = true; }
}
