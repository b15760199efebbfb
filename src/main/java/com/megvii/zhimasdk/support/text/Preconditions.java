/*
 * Throws IllegalStateException with the given message when the expression is false.
 */
package com.megvii.zhimasdk.support.text;

/**
 * 条件检查
 */

public class Preconditions {

	/** 检查变量是否满足条件，不满足时抛出 IllegalStateException */
	public static void checkArgument(boolean expression, String errorMessage) {
		if (!expression) {
			throw new IllegalStateException(errorMessage);
		}
	}
}
