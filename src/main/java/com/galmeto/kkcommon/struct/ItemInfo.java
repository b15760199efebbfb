package com.galmeto.kkcommon.struct;

import java.io.Serializable;

/**
 * One award item of a box or a lottery: its name, icon, amount and unit.
 */
public class ItemInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String icon;
	private String content;
	private String unit;
	private int rank;
	private int score;
	private int count;
	private int amount;
	private int value;
	private int priority;
	private int awardId;
	private int awardType;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getIcon() { return icon; }
	public void setIcon(String icon) { this.icon = icon; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public void setUnit(String unit) { this.unit = unit; }
	public String getUnit() { return unit; }
	public int getRank() { return rank; }
	public void setRank(int rank) { this.rank = rank; }
	public int getScore() { return score; }
	public void setScore(int score) { this.score = score; }
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
	public int getAmount() { return amount; }
	public void setAmount(int amount) { this.amount = amount; }
	public int getValue() { return value; }
	public void setValue(int value) { this.value = value; }
	public int getPriority() { return priority; }
	public void setPriority(int priority) { this.priority = priority; }
	public int getAwardId() { return awardId; }
	public void setAwardId(int awardId) { this.awardId = awardId; }
	public int getAwardType() { return awardType; }
	public void setAwardType(int awardType) { this.awardType = awardType; }
}
