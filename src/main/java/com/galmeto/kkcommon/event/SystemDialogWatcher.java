/*
 * Single shared watcher for the close-system-dialogs broadcast that turns the broadcast's reason
 * extra into events. The home-key and recent-apps reasons each dispatch a request with its own
 * fixed id through TaskManager, then call the listener if one is set. init must run before
 * register, because register uses the stored context and filter. The receiver object is created
 * once and reused, so unregister and any later register act on the same instance.
 */
package com.galmeto.kkcommon.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;

public class SystemDialogWatcher { 

	private CloseDialogReceiver receiver; 
	private Context context; 
	private IntentFilter filter; 

	private SystemDialogListener listener; 


	private static SystemDialogWatcher instance;

	/**
	 * Created on the first call; every later call returns that same instance.
	 */
	public static SystemDialogWatcher getInstance() {
		if (instance == null) {
			instance = new SystemDialogWatcher();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}
	public void register() { 
		if (receiver == null) {
			receiver = new CloseDialogReceiver(); 
		}
		context.registerReceiver(receiver, filter); 
	} 

	public void unregister() { 
		if (receiver != null) {
			context.unregisterReceiver(receiver); 
		}
	} 

	class CloseDialogReceiver extends BroadcastReceiver { 
		final String reasonKey = "reason"; 
		final String globalActionsKey = "globalactions"; 
		final String recentAppsKey = "recentapps"; 
		final String homeKey = "homekey"; 

		@Override 
		public void onReceive(Context context, Intent intent) { 
			String action = intent.getAction(); 
			// A missing reason extra and any other reason, the global-actions one included, are
			// ignored.
			if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){ 
				String reason = intent.getStringExtra(reasonKey); 
				if(reason != null){ 
					if(reason.equals(homeKey)) { 
						// The anonymous request carries nothing but the id returned by getId.
						TaskManager.getInstance().dispatchEvent(new BaseRequest(){

							@Override
							public int getId() {
								return -65485;               
							}
						});
                        if(listener != null) {
                        	listener.onHomePressed();
                        }
					} 
					else if(reason.equals(recentAppsKey)) { 
						TaskManager.getInstance().dispatchEvent(new BaseRequest(){

							@Override
							public int getId() {
								return -65484;               
							}
						});
						
						if(listener != null) {
							listener.onRecentAppsPressed();
						}
					} 
				} 
			} 
		} 
	} 

	public static interface SystemDialogListener { 
		public void onRecentAppsPressed(); 

		public void onHomePressed(); 
	} 
}
