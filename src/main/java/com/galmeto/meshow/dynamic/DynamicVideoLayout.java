/*
 * FrameLayout that holds a DynamicVideoController reference for subclasses; dispatchEvent and
 * reset have no effect at this level.
 */
package com.galmeto.meshow.dynamic;

import android.content.Context;
import android.widget.FrameLayout;

public class DynamicVideoLayout extends FrameLayout {

	protected DynamicVideoController dynamicVideoPlayer;

	private Context context;
	/**
	 * constructor
	 */
	public DynamicVideoLayout(Context context) {
		super(context);
		this.context = context;
	}

	public void setDynamicVideoPlayer(DynamicVideoController dynamicVideoPlayer) {
		this.dynamicVideoPlayer = dynamicVideoPlayer;
	}
    //播放器事件分发
	public void dispatchEvent(int what, int extra) {
		switch (what) {
		default:
			switch (extra) {
			default:
				break;
			}
		}
	}
	
	public void reset(){
		
	}
   
}
