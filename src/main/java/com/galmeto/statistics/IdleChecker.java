package com.galmeto.statistics;

/**
 * 空闲时间检测
 */
public interface IdleChecker{
	/**
	 * 检查空闲时间
	 */
	boolean isIdle();
}
