package com.galmeto.kkcommon.room.flyway;

public interface RunwayListener {

	/**
	 * Called as an item scrolls, with the horizontal distance it moved.
	 */
	public void onScroll(MarqueeItem item, float xDistance);
}
