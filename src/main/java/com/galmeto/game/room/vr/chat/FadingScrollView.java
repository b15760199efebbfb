/*
 * A ScrollView that ignores touch, shows no bottom fading edge and is scrolled only by code
 * through its own Scroller. scrollWithListener starts an animated scroll and stores a one-shot end
 * callback. computeScroll advances the scroller on each draw and fires the callback once the
 * scroll finishes.
 */
package com.galmeto.game.room.vr.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.Scroller;

public class FadingScrollView extends ScrollView
{
	public FadingScrollView(Context context)
	{
		super(context);
		scroller = new Scroller(context);
	}

	public FadingScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public FadingScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
	}
	
	
    @Override
	protected float getBottomFadingEdgeStrength() {
		return 0f;
	}
 
	private Scroller scroller;
	
    /**
     * The scroll starts from the current position. A new call replaces any listener that has not
     * fired yet, so that listener never runs.
     */
    public void scrollWithListener(int dx,int dy, int duration, ScrollEndListener _listener){
    	scroller.startScroll(getScrollX(),getScrollY(),dx,dy,duration);
        this.setOnScrollListener(_listener);
    	invalidate();
    }

    @Override
    public void computeScroll(){
        // While the scroll runs, postInvalidate asks for another frame so computeScroll runs
        // again. Once it is done, the listener fires and is cleared so it runs only once.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        else{
            if(onScrollListener != null){
                onScrollListener.onScrollEnd();
                onScrollListener = null;
            }
        }
        super.computeScroll();
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    	super.onScrollChanged(l, t, oldl, oldt);
    }
    
    public interface ScrollEndListener{
        public void onScrollEnd();
    }
    
    private ScrollEndListener onScrollListener;
    
    public ScrollEndListener getOnScrollListener() {
		return onScrollListener;
	}
    
    public void setOnScrollListener(ScrollEndListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}
    
	/**
	 * Returning false consumes no touch events, so the user cannot drag the feed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}


}
