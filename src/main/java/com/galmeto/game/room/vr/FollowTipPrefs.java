/*
 * Keeps small flags and per-room counters for the VR room in a private preferences file named
 * followTip, reached through one lazily created shared instance. Flags are written with markShown
 * and read with isShown; watch counts are stored per room id under keys built from that id.
 */
package com.galmeto.game.room.vr;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.util.DebugLog;

/**
 * Vr直播间公屏上关注推荐用户 取入的上一次点击偏好
 */

public class FollowTipPrefs {
    private static FollowTipPrefs instance;
    private static final String TAG=FollowTipPrefs.class.getSimpleName();

    private SharedPreferences prefs;

    private FollowTipPrefs() {
        prefs= KKCommonApplication.getInstance().getSharedPreferences("followTip", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                DebugLog.verbose(TAG,"onSharedPreferenceChanged==>"+key);
            }
        });
    }

    public static FollowTipPrefs getInstance() {
        if (instance == null) {
            instance = new FollowTipPrefs();
        }
        return instance;
    }

    public void markShown(String key){
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key,true);
        edit.commit();
    }

    /**
     * Tests only whether the key exists, so any stored value, even false, counts as shown.
     */
    public boolean isShown(String key){
      return   prefs.contains(key);
    }


    /**
     * Room 42 is stored under vr_watch_42; commit writes synchronously, and getWatchCount returns
     * 0 for a room never saved.
     */
    public void saveWatchCount(long roomId,int count) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("vr_watch_"+roomId,count);
        edit.commit();
    }

    public int getWatchCount(long roomId) {
        return prefs.getInt("vr_watch_" + roomId, 0);
    }
}
