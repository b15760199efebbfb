/*
 * Wraps a Runnable so it is posted to a Handler at most once, and tracks it in a shared map by ID
 * until it fires.
 */
package org.cocos2dx.lib;

import android.os.Handler;

import com.galmeto.kkcommon.util.DebugLog;

import java.util.HashMap;

public class CocosCallbackHelp{

	private Handler _hander;
	private int ID;
	private Runnable _runnable;
	HashMap<Integer, CocosCallbackHelp> mmap;

	public CocosCallbackHelp(Handler hander, Runnable run, HashMap<Integer,CocosCallbackHelp> map, int ID)
	{
		_hander = hander;
		_runnable = run;
		mmap = map;
		this.ID = ID;
		// An existing entry with the same ID is replaced in the shared map.
		mmap.put(ID, this);
	}

	public void callback() {
		DebugLog.verbose("CocosCallbackHelp", "call back");
		if(_hander != null) {
			DebugLog.verbose("CocosCallbackHelp", "post");
			mmap.remove(ID);
			_hander.post(_runnable);
			// Setting the handler to null makes any later callback() call do nothing. The map
			// entry has already been removed.
			_hander = null;
			_runnable = null;
		}
	}
}
