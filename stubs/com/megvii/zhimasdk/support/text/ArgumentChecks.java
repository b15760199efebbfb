// Stand-in for the identity-check SDK's ArgumentChecks: argument checks, done through the SDK's own Preconditions.
package com.megvii.zhimasdk.support.text;

public class ArgumentChecks {
	/** Refuses a negative value, naming it in the message. */
	public static void check(int value, String name) {
		Preconditions.checkArgument(value >= 0, name + " must not be negative: " + value);
	}
}
