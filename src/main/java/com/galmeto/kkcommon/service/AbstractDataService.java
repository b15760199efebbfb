/*
 * Base for the data service: it files itself under FamilyMgrHolder.DATA and leaves event
 * reporting, count and string loading, value storage, clearing and release to subclasses.
 */
package com.galmeto.kkcommon.service;

import android.content.Context;

import com.galmeto.kkcommon.ResultCallback;
import com.galmeto.kkcommon.struct.FeedInfo;

import java.util.HashMap;

public abstract class AbstractDataService extends BaseManager {

	/**
	 * ServiceRegistry.getDataService reads the slot keyed by this value and casts it to this
	 * class.
	 */
	@Override
	public int getServiceType() {
		return FamilyMgrHolder.DATA;
	}

	public abstract void reportEvent(int id, long rid, String label, String action,
									 int value, String pageId, String source, String device, String did);

	public abstract void loadCounts(Context c, ResultCallback<HashMap<String, Integer>> callback);

	public abstract void saveValues(Context c, HashMap<String, String> values);

	public abstract void loadStrings(ResultCallback<HashMap<String, String>> callback);

	public abstract void handleResult(FeedInfo f, Context c);

	public abstract void setValue(String key, int value);

	public abstract void clear();

	public abstract void release();
}
