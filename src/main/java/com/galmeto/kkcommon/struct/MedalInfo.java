package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * A user's level: the level, its value and range, and the consume, earn, live and watch values.
 */
public class MedalInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int level;
	private int levelValue;
	private int minValue;
	private int maxValue;
	private int consume;
	private int earn;
	private int live;
	private int watch;

	public int getLevel() { return level; }
	public void setLevel(int level) { this.level = level; }
	public int getLevelValue() { return levelValue; }
	public void setLevelValue(int levelValue) { this.levelValue = levelValue; }
	public int getMinValue() { return minValue; }
	public void setMinValue(int minValue) { this.minValue = minValue; }
	public int getMaxValue() { return maxValue; }
	public void setMaxValue(int maxValue) { this.maxValue = maxValue; }
	public int getConsume() { return consume; }
	public void setConsume(int consume) { this.consume = consume; }
	public int getEarn() { return earn; }
	public void setEarn(int earn) { this.earn = earn; }
	public int getLive() { return live; }
	public void setLive(int live) { this.live = live; }
	public int getWatch() { return watch; }
	public void setWatch(int watch) { this.watch = watch; }
}
