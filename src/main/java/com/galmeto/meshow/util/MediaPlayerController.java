/*
 * Wraps one MediaPlayer around a SurfaceHolder and tracks its own PlayState, which gates every
 * control method. The usual path is: setVideoPath, then the surface appears and surfaceCreated
 * creates the player, sets the source and starts prepareAsync. preparedListener then marks it
 * Prepared, and play() starts it. Player events are forwarded to an optional PlayerListener.
 * Surface destruction stops the player, and the next surfaceCreated builds and prepares a fresh
 * one.
 */
package com.galmeto.meshow.util;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.galmeto.kkcommon.util.DebugLog;

import java.io.IOException;

public class MediaPlayerController implements SurfaceHolder.Callback,PlayerEvents {

	private final String tag = MediaPlayerController.class.getSimpleName(); 
	SurfaceHolder holder;
	private MediaPlayer player;
	/**
	 * Starts as Idle and is changed only by this class. surfaceCreated reads it to decide whether
	 * to prepare.
	 */
	private PlayState state;
	/**
	 * Set by setVideoPath or by a non-empty setDataSource argument. surfaceCreated does nothing
	 * while it is empty.
	 */
	private String url;
	PlayerListener listener; 
	
	 /**
	  * The listener runs before the state becomes Completed, so getPlayState() inside its onCompletion
	  * still reports the previous state.
	  */
	 OnCompletionListener completionListener = new OnCompletionListener() {
	
		@Override
		public void onCompletion(MediaPlayer mp) {
			if(listener != null){
				listener.onCompletion();
			}
			state = PlayState.Completed;
		}
	};	
	
	OnErrorListener errorListener = new OnErrorListener() {
			
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			if(listener != null){
				String err = getErrorMessage(mp, what, extra);
				state = PlayState.Error;				
				player.stop();
				return listener.onError(err);
			}
			return false;
		}
	};
	
	OnInfoListener infoListener = new OnInfoListener() {
			
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if(listener != null){
				if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
					return listener.onBufferingStart();

				}else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END){
					return listener.onBufferingEnd();
				}
			}
			return false;
		}
	};
	
	OnPreparedListener preparedListener = new OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			state=PlayState.Prepared;
			if(listener!=null)
			{
				listener.onPrepared();
			}
		}
	};
	
	OnVideoSizeChangedListener sizeChangedListener = new OnVideoSizeChangedListener() {
		
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			if(listener != null){
				listener.onVideoSizeChanged(mp.getVideoWidth(), mp.getVideoHeight());
			}
		}
	};	
	
	private String getErrorMessage(MediaPlayer mp, int what, int extra){
		return "发生什么事情了？";
	}
	
	public MediaPlayerController()
	{
		this.state=PlayState.Idle;		
	}
	
	/**
	 * Returns false until a surface holder is known. Any earlier player is released first, so at
	 * most one is held. state is left alone, so the caller decides whether to prepare.
	 */
	public boolean createPlayer() {
		if (holder == null)
			return false;
		if (player != null)
			player.release();
		player = new MediaPlayer();
		if (player != null) {
			player.setOnCompletionListener(completionListener);
			player.setOnErrorListener(errorListener);
			player.setOnInfoListener(infoListener);
			player.setOnPreparedListener(preparedListener);
			player.setOnVideoSizeChangedListener(sizeChangedListener);
		}
		player.setDisplay(holder);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		return true;
	}

	public void setVideoPath(String url) {
		this.url = url;
	}

	/**
	 * A null or empty argument keeps the URL stored earlier by setVideoPath. Failures are only printed,
	 * so the caller cannot tell whether a source was set.
	 */
	public void setDataSource(String url) {
		// The URL from setVideoPath is used when the argument is null or empty, e.g.
		// setDataSource("") after setVideoPath("a.mp4") uses "a.mp4".
		if (player == null)
			return;
		if (url != null && url.length() > 0)
			this.url = url;
		if (this.url == null || this.url.length() == 0) {
			return;
		}
		try {
			player.setDataSource(this.url);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
    public PlayState getPlayState()
    {
    	return state;
    }
    /**
     * Starts only from Paused, Completed or Prepared. From Idle, Preparing, Stop, End or Error it
     * returns false, and the argument is not read.
     */
    public boolean play(String path)
    {
    	if (player != null
				&& (state == PlayState.Paused
						|| state == PlayState.Completed || state == PlayState.Prepared))
		{
    		 try {
      			player.start();
				state=PlayState.Playing;
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
    }
    
	public boolean stop()
    {
    	// Skipped while Preparing or after completion, returning false. From any other state it
    	// stops and marks Stop.
    	if(player!=null && state != PlayState.Preparing&&state!= PlayState.Completed)
    	{
    		try {
    			player.stop();
    			state=PlayState.Stop;
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
		return false;
    }
    
    public boolean pause()
    {
    	if(player!=null && state == PlayState.Playing)
    	{
    		try {
    			player.pause();
        		state=PlayState.Paused;
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return false;
    }

    public boolean seekTo(int msec)
    {
        if(state!=PlayState.Error&&player!=null)
        {
        	 try {
        		 player.seekTo(msec);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        return false;
    }
    
    
	public void reset()
    {
    	if(player!=null)
    	{
    		player.reset();
    	}
    }
    
	/**
	 * Calls stop() first, then always ends in End, even when no player exists.
	 */
	public void release() {
		stop();	
		if(player!=null)
		{
			player.release();
			player = null;
		}
		state=PlayState.End;
    }
    
    
	/**
	 * Releases the player and drops the listener; the controller is not used again afterwards.
	 */
	public void destroy() {
		release();
		listener = null;
	}

    public void setPlayerListener(PlayerListener playerListener)
    {
    	listener=playerListener;
    }
    
    
    /**
     * The state becomes Preparing only if prepareAsync did not throw. Prepared follows later
     * through preparedListener.
     */
    private boolean startPreparing() {
    	try {
	    	player.prepareAsync();
	    	state=PlayState.Preparing;
	    	DebugLog.info(tag, "prepare ok");
	    	return true;
		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.info(tag, "prepare failed");
		}
    	return false;
    }

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Without a URL the holder is not even stored, so setVideoPath must come before the
		// surface appears.
		if(TextUtils.isEmpty(url)){
			return;
		}
		this.holder=holder;
		createPlayer();
		setDataSource(url);
		// A fresh player is prepared when the earlier state was Idle, Stop or End. After
		// surfaceDestroyed the state is Stop, so reappearing surfaces prepare again. In other
		// states the new player gets its source but is not prepared.
		if(state==PlayState.Idle)
		{
			try {
				startPreparing();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (state==PlayState.Stop || state==PlayState.End){
			startPreparing();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// A playing player is only stopped. Otherwise it is also reset. Either way the state
		// becomes Stop.
		if(player!=null)
		{
			if(player.isPlaying())
				player.stop();
			else
			{
				player.stop();
				player.reset();
			}
			state=PlayState.Stop;
		}
	}

	public int getCurrentPosition() {
		// Returns 0 while preparing, after an error or with no player, rather than querying
		// MediaPlayer.
		if(state==PlayState.Error||state==PlayState.Preparing||player==null)
		{
			return 0;
		}
		return player.getCurrentPosition();
	}
	
	public int getDuration() {
		if(state==PlayState.Error||state==PlayState.Preparing||player==null)
		{
			return 0;
		}
		return player.getDuration();
	}
}
