/*
 * Keeps one process-wide instance that reads two values from the private "setting" preferences
 * file: a boolean that defaults to true and an integer keyboard height that defaults to 0. Callers
 * must call init with a non-null context before getInstance. Each init builds a new instance, so a
 * second call replaces the first one and reads the preferences again.
 */
package com.galmeto.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmeto.kkcommon.UserProfileProxy;
import com.galmeto.kkcommon.exception.PrerequisiteException;

public class GameManager extends UserProfileProxy {
	private static GameManager instance = null;
	private static Context appContext;

	private final String prefsName = "setting";
	private final String giftFirstKey = "chat_room_gift_first";
	private boolean giftFirst = true;
	private int keyboardHeight = 0;
	private final String keyboardHeightKey = "keyboard_height_h";
	
	private byte[] charTable = "01239a48bcd567ef".getBytes();

	private SharedPreferences prefs;

	/**
	 * A null context throws PrerequisiteException, and any instance made earlier stays in place.
	 */
	public static void init(Context activityCxt) {
		if (activityCxt != null) {
			// Stores the application context instead of the activity that was passed in, so the
			// static field does not hold a reference to the activity.
			appContext = activityCxt.getApplicationContext();

			instance = new GameManager(activityCxt);
		} else
			throw new PrerequisiteException("init()", GameManager.class);
	}

	private GameManager(Context context) {
		super();

		// The preferences are opened before loadSettings runs, because loadSettings reads from
		// this field.
		prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		prefs.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

			}
		});

		loadSettings(context);

	}


	/**
	 * Missing keys fall back to true and 0. The context argument is not read here.
	 */
	private void loadSettings(Context context) {
		giftFirst = prefs.getBoolean(giftFirstKey, true);
		keyboardHeight = prefs.getInt(keyboardHeightKey, 0);
	}

	/**
	 * Throws until init has succeeded once, so callers never receive null.
	 */
	public static GameManager getInstance() {
		if (instance != null)
			return instance;
		else
			throw new IllegalStateException("call init() first.");
	}
	
	/**
	 * Only delegates to the parent. The private fields loaded by this class keep their values.
	 */
	@Override
	public void reset() {
		super.reset();
	}

}
