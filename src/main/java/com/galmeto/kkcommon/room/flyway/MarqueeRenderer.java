/*
 * GL surface renderer contract for the marquee: start and stop, listener registration, and adding
 * and listing items.
 */
package com.galmeto.kkcommon.room.flyway;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;

public interface MarqueeRenderer extends GLSurfaceView.Renderer
{
	void start();
	void stop();
	void addListener(MarqueeView.MarqueeListener marqueeListener);
	void addItem(MarqueeItem item);
	ArrayList<MarqueeItem> getItems();
}
