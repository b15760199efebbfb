/*
 * Bound service that plays audio urls through the app's HttpProxyCacheServer, so remote tracks are
 * streamed and cached locally. It keeps one MediaPlayer per source url in a map, and currentUrl
 * picks which one the pause, replay and stop controls act on, so play must come first. Prepared
 * and completion listeners start or loop only the player for currentUrl. As a CacheListener it
 * forwards full-cache events to an optional OnCacheCompleteListener. onDestroy releases every
 * player and unregisters from the proxy.
 */
package com.galmeto.meshow.main.videoedit;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.meshow.MeshowApp;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class MusicService extends Service implements CacheListener {

    private static final String TAG = MusicService.class.getSimpleName();

    private MediaPlayer currentPlayer;
    private String currentUrl;
    /**
     * Keyed by the url passed to play, not the proxy url; a player is reused when the same url is
     * played again, and entries leave only through stop or releaseMediaPlayers.
     */
    private ConcurrentHashMap<String, MediaPlayer> mplayerMap = new ConcurrentHashMap<>();
    public void setCallback(OnCacheCompleteListener callback) {
        this.callback = callback;
    }
    private OnCacheCompleteListener callback;

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    public interface OnCacheCompleteListener{
        void onFullyCached(String url);
    }

    /**
     * Lock shared by the methods that change players or the map; isPlaying and the listeners do
     * not take it.
     */
    Object mKey = new Object();
    private MusicBinder mBinder = new MusicBinder();

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            ImLogger.info(TAG, "MusicService play ** onPrepared");
            if (!TextUtils.isEmpty(currentUrl)) {
                // A player whose async preparation finishes after another url was chosen is not
                // the map entry for currentUrl, so it stays silent.
                if (mplayerMap.containsKey(currentUrl) && mp.equals(mplayerMap.get(currentUrl))) {
                    mp.start();
                }
            }
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            ImLogger.info(TAG, "MusicService play ** onCompleted");
            if (!TextUtils.isEmpty(currentUrl)) {
                if (mplayerMap.containsKey(currentUrl) && mp.equals(mplayerMap.get(currentUrl))) {
                    // Rewinding and restarting makes the current track loop forever.
                    mp.seekTo(0);
                    mp.start();
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ImLogger.info(TAG, "MusicService onCreate");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        ImLogger.info(TAG, "MusicService onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        ImLogger.info(TAG, "MusicService onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImLogger.info(TAG, "MusicService onDestroy");
        releaseMediaPlayers();
        // Called after the players are released, so no cache events reach this service afterwards.
        MeshowApp.getProxy(getApplication()).unregisterCacheListener(this);
    }


    /**
     * Release player
     */
    public void releaseMediaPlayers() {
        ImLogger.info(TAG, "MusicService releaseMediaPlayer");

        synchronized (mKey) {
            // ConcurrentHashMap iterators tolerate the remove inside this loop without a
            // ConcurrentModificationException.
            for (ConcurrentHashMap.Entry<String, MediaPlayer> entry : mplayerMap.entrySet()) {
                MediaPlayer p = entry.getValue();
                if (p != null) {
                    p.reset();
                    p.release();
                    mplayerMap.remove(entry.getKey());
                }
            }
        }
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        ImLogger.info(TAG, "MusicService onCacheAvailable ** cacheFile = " + cacheFile + " ** url = " + url + " ** percentsAvailable = " + percentsAvailable);
        // Partial progress is only logged; the callback fires only at 100 percent.
        if (percentsAvailable == 100) {
            if (callback != null) {
                callback.onFullyCached(url);
            }
            if(!TextUtils.isEmpty(url)){
            }
        }
    }

    public boolean isFullyCached(String url) {
        boolean fullyCached = MeshowApp.getProxy(getApplication()).isCached(url);
        ImLogger.info(TAG, "MusicService *** fullyCached = " + fullyCached);
        return fullyCached;
    }

    /**
     * @param url 本地 or 远端
     */
    public void play(String url) {

        synchronized (mKey) {
            ImLogger.info(TAG, "MusicService play ** url = " + url);

            if (!TextUtils.isEmpty(url)) {
                // The previous player is stopped but kept; if its url is played again, reset in
                // the else branch makes it usable.
                if (!TextUtils.isEmpty(currentUrl) && mplayerMap.containsKey(currentUrl)) {

                    currentPlayer = mplayerMap.get(currentUrl);
                    if (currentPlayer != null && currentPlayer.isPlaying()) {
                        currentPlayer.stop();
                    }
                }
                try {
                    HttpProxyCacheServer proxy = MeshowApp.getProxy(getApplication());
                    String lurl = proxy.getProxyUrl(url);
                    // An empty proxy url skips playback entirely, leaving currentUrl unchanged.
                    if (!TextUtils.isEmpty(lurl)) {
                        if (!mplayerMap.containsKey(url)) {
                            currentPlayer = new MediaPlayer();
                            mplayerMap.put(url, currentPlayer);
                            // Registers for progress only while the file is not yet fully on disk.
                            if (!isFullyCached(url)) {
                                proxy.registerCacheListener(this, url);
                            }

                        } else {
                            currentPlayer = mplayerMap.get(url);
                            // reset returns a reused player to the idle state, where setDataSource
                            // is allowed again.
                            currentPlayer.reset();
                        }
                        currentUrl = url;
                        currentPlayer.setDataSource(lurl);
                        currentPlayer.prepareAsync();
                        currentPlayer.setOnPreparedListener(preparedListener);
                        currentPlayer.setOnCompletionListener(completionListener);
                        ImLogger.info(TAG, "Map size is " + mplayerMap.size());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ImLogger.info(TAG, "MusicService play ** Exception e = " + e.toString());
                }
            }
        }
    }

    /**
     * Acts only when the current player is playing; a paused or still-preparing player stays in
     * the map. Afterwards currentPlayer still refers to the released player, which isPlaying
     * handles by catching IllegalStateException.
     */
    public void stop() {

        synchronized (mKey) {
            ImLogger.info(TAG, "MusicService stop ");

            if (!TextUtils.isEmpty(currentUrl) && mplayerMap.containsKey(currentUrl)) {
                currentPlayer = mplayerMap.get(currentUrl);
                if (currentPlayer != null && currentPlayer.isPlaying()) {
                    mplayerMap.remove(currentUrl);
                    currentPlayer.stop();
                    currentPlayer.reset();
                    currentPlayer.release();
                }
            }
        }
    }

    /**
     * Pauses every player and detaches only the prepared listener, so players still preparing will
     * not start by themselves; completion listeners stay.
     */
    public void removePreparedListeners() {

        synchronized (mKey) {
            ImLogger.info(TAG, "MusicService removePrepareListener ");
            for (ConcurrentHashMap.Entry<String, MediaPlayer> entry : mplayerMap.entrySet()) {
                MediaPlayer p = entry.getValue();
                if (p != null) {
                    if (p.isPlaying()) {
                        p.pause();
                    }
                    p.setOnPreparedListener(null);
                }
            }
        }
    }

    /**
     * Touches only the player for currentUrl, not currentPlayer, and does nothing if it is not
     * playing.
     */
    public void pause() {

        synchronized (mKey) {
            ImLogger.info(TAG, "MusicService pause ");
            if (!TextUtils.isEmpty(currentUrl) && mplayerMap.containsKey(currentUrl)) {
                MediaPlayer p = mplayerMap.get(currentUrl);
                if (p != null && p.isPlaying()) {
                    p.pause();
                }
            }
        }
    }

    /**
     * Resumes the current url's player from where it paused; a player that is not prepared yet
     * would not be in a startable state.
     */
    public void replay() {

        synchronized (mKey) {
            ImLogger.info(TAG, "MusicService replay ");
            if (!TextUtils.isEmpty(currentUrl) && mplayerMap.containsKey(currentUrl)) {
                currentPlayer = mplayerMap.get(currentUrl);
                if (currentPlayer != null && !currentPlayer.isPlaying()) {
                    currentPlayer.start();
                }
            }
        }
    }

    /**
     * Reads currentPlayer without the lock; a player in an invalid state, such as after release,
     * counts as not playing.
     */
    public boolean isPlaying(){
        boolean isPlaying = false;
        try {
            if(currentPlayer!=null){
                isPlaying = currentPlayer.isPlaying();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return isPlaying;
    }

    /**
     * Gives callers the same proxy url that play hands to MediaPlayer.
     */
    public String getProxyUrl(String url) {
        return MeshowApp.getProxy(getApplication()).getProxyUrl(url);
    }

}
