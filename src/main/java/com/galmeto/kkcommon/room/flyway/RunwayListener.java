package com.galmeto.kkcommon.room.flyway;

public interface RunwayListener {

	/**
	 * Called when an item was drawn again and its width changed, with the new width.
	 */
	public void onUpdate(MarqueeItem item, float width);
}
