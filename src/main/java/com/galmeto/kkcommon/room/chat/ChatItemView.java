/*
 * A TextView that emoticon spans redraw through. refresh and refreshDelayed post one shared
 * Runnable that invalidates only while the view is shown. Every constructor passes the application
 * context to the TextView. setCallback cancels pending redraws and sends onBind(null) to the
 * previous callback before storing the new one.
 */
package com.galmeto.kkcommon.room.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ChatItemView extends TextView {
	private final static String TAG = ChatItemView.class.getSimpleName();
	private ChatCallback callback;
	private long timestamp = -1;
	public ChatItemView(Context context) {
		super(context.getApplicationContext());
	}
	
	public ChatItemView(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(),attrs);
	}
	
	public ChatItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context.getApplicationContext(),attrs, defStyle);
	}
	
	public void refresh(){
		refreshDelayed(0);
	}
	
	public void refreshDelayed(int delay){
		// Even a delay of 0 goes through the view's message queue, so the invalidate happens after
		// the current draw.
		postDelayed(invalidateTask, delay);
	}
	
	private final Runnable invalidateTask = new Runnable() {  
	    @Override
	    public void run() {
	    	if(ChatItemView.this.isShown()){
	    		ChatItemView.this.invalidate(); 
	    	}
	    }  
	}; 
	
	public void setCallback(ChatCallback callback) {
		// Drops redraws queued for the previous binding.
		removeCallbacks(invalidateTask);
		
		if(this.callback!=null){
			this.callback.onBind(null);
		}
		this.callback = callback;
	}
}
