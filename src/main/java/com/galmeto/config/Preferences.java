/*
 * Holds process-wide static settings: an enabled flag with a getter and setter, a read-only debug
 * flag, a mask and an empty callback-type slot.
 */
package com.galmeto.config;

@SuppressWarnings("all")
public class Preferences
{
	private static boolean enabled = true;
	private static int mask = 0xffff;
	private static Callback2 counters = null;
	private static boolean debug=true;
	
	public static void setEnabled(final boolean _enabled)
	{
		enabled=_enabled;
	}

	public static boolean isEnabled()
	{
		return enabled;
	}

	public static boolean isDebug()
	{
		return debug;
	}
	
	public interface Callback2
	{
	}
}
