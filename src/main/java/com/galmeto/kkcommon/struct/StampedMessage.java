package com.galmeto.kkcommon.struct;

/**
 * A message that records when it was last updated.
 */
public class StampedMessage extends BaseItem {

	public long lastUpdated;
}
