/*
 * Process-wide holder of the current MeshowConfig. init builds one from the cache file, and load
 * starts a ConfigLoader thread that hands the refreshed config back through onConfigLoaded when it
 * succeeds.
 */
package com.galmeto.kkcommon.cfg;

import android.content.Context;

import com.galmeto.kkcommon.KKCommonApplication;

public class ConfigHolder implements ConfigLoader.ConfigListener {
	static ConfigHolder instance = null;
	public MeshowConfig config;

	public static ConfigHolder getInstance() {
		if (instance == null) {
			synchronized (ConfigHolder.class) {
				if (instance == null) {
					instance = new ConfigHolder();
				}
			}
		}
		return instance;
	}

	public static void init(Context context) {
		getInstance().config = new MeshowConfig(context);
	}

	@Override
	public void onConfigLoaded(MeshowConfig config) {
		this.config = config;
	}

	public MeshowConfig getConfig() {
		return config;
	}

	/** Loads the config again (from its cache file and the server); the result comes back here. */
	public void load() {
		Context context = KKCommonApplication.getInstance();
		if (context != null) {
			// setListener starts the thread, so nothing runs when the application context is null.
			new ConfigLoader(context).setListener(this);
		}
	}
}
