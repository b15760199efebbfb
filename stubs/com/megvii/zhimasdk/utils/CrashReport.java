// Stand-in for the identity-check SDK's CrashReport: one collected crash; its text is what CrashDatabase stores.
package com.megvii.zhimasdk.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReport {
	private final String text;

	public CrashReport(Throwable crash) {
		StringWriter writer = new StringWriter();
		crash.printStackTrace(new PrintWriter(writer));
		this.text = writer.toString();
	}

	/** The crash's stack trace. */
	@Override
	public String toString() {
		return text;
	}
}
