/*
 * Tracks whether the app is in the foreground from local broadcasts sent by AppStatusService. On
 * entering the foreground it starts a one-minute daemon Timer. Each tick dispatches a TaskManager
 * request and, while logged in with no saved background time, triggers HttpManager's logout
 * request and unread-notify calls. On going to the background it stops the timer, sends background
 * statistics and records the background time and ready flag in AppInitializer. The static
 * refreshAllowed flag lets other code skip one logout request through suppressRefresh. destroy
 * must be called to unregister the receiver and stop the timer.
 */
package com.galmeto.meshow.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.AppInitializer;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkpush.manager.FaceUploader;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.statistics.StatService;

import java.util.Timer;
import java.util.TimerTask;

public class AppStatusBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = AppStatusBroadcastReceiver.class.getSimpleName();
	/**
	 * Starts true, so the first foreground broadcast does not count as a return from the
	 * background.
	 */
	private boolean lastForeground = true;
    private Context appContext,foregroundContext;
    private Timer timer;
    private TimerTask timerTask;
    /** When false, the next timer tick skips the logout request once. */
	public static boolean refreshAllowed = true;
	
    public AppStatusBroadcastReceiver(Context context) {
        this.appContext = context;
        IntentFilter filter = new IntentFilter();
        // The action must match the one AppStatusService builds: the package name plus
        // "meshow.AppStatusBroadcastReceiver".
        filter.addAction(context.getPackageName() + "meshow.AppStatusBroadcastReceiver");
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
		foregroundContext = context;
		// A missing extra is read as foreground.
		boolean isForeground = intent.getBooleanExtra("isForeground", true);
		try {
			if(isForeground) {
				// A page statistic is recorded only on a real background-to-foreground change, not
				// on every periodic broadcast.
				if (!lastForeground) {
					StatRemark.insertPage(foregroundContext, StatRemark.getPageName("41"), "03");
				}
				
				// Calling this on every foreground broadcast is harmless, since startTimer creates
				// a timer only when none exists.
				startTimer();
			} else {
				stopTimers(true);
				// 进入后台时，保存时间
				if (lastForeground) {
					AppInitializer.setSavedTime(System.currentTimeMillis());
			    	// The ready flag is set to true only when the user is not logged out. It is
			    	// recorded once per change to the background, alongside the saved time.
			    	AppInitializer.setReady(!AppSettings.getInstance().isLoggedOut());
					DebugLog.debug("AppStatusBroadcastReceiver", "KKCommon.setBackgroundTime = " + AppInitializer.getSavedTime());
				}
				
				DebugLog.info("AppStatusBroadcastReceiver", "send TYPE_APP_TO_BACKGROUND recycleBySystem=" + KKCommonApplication.recycleBySystem);
				// Unlike the saved-time block, this request is dispatched on every background
				// broadcast, not just on the change.
				TaskManager.getInstance().dispatch(new BaseRequest() {
					
					@Override
					public int getId() {
						return -65483;
					}
				});
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		// Updated after the try block, so the state still advances when a step above throws.
		lastForeground = isForeground;
	}
	
	private void startTimer() {
		 if (timer == null) {
             DebugLog.debug("hsw", "TYPE_REFRESH_ONE_MINUTE start");
             timer = new Timer(true);
             // The daemon timer runs the first tick immediately, then every 60,000 ms.
             timer.schedule(createTimerTask(), 0, 60*1000);
         }
	}
	
	/** Skips the logout request on the next timer tick. */
	public static void suppressRefresh(){
		refreshAllowed = false;
	}
	
	/**
	 * Clears the unread dynamic count: a 10002046 message with rc 0 and a count of 0 hides the
	 * "dis" tab badge and the dynamic page's unread flag.
	 */
	public static void clearUnreadCount() {
		MessageCenter.getInstance().dispatch(new AppMessage(10002046, 0L, 0, null, null, null));
	}
	
	private TimerTask createTimerTask() {
		
		// Cancels any earlier task first, so at most one task created here stays scheduled.
		if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new TimerTask() {
			@Override
            public void run() {
			        DebugLog.debug("hsw", "TYPE_REFRESH_ONE_MINUTE");
			        
			        TaskManager.getInstance().dispatch(new BaseRequest() {
                        @Override
                        public int getId() {
                            return -65502;
                        }
                    });
			        
					// Entering the background stores the current time as the saved time, which is
					// positive, so these requests run only while getSavedTime() is zero or less.
					// When refreshAllowed is false, the tick that reaches this point skips the
					// logout request once and resets the flag.
					if (!AppSettings.getInstance().isLoggedOut() && AppInitializer.getSavedTime() <= 0) {
						
						if(refreshAllowed == true){
							HttpManager.getInstance().buildLogoutRequest();
						}else{
							refreshAllowed = true;
						}
						HttpManager.getInstance().requestUnreadNotify(true);
					}
                }
                
        };
        
        return timerTask;
	}

    private void stopTimers(boolean cancelLogin) {

        // Background statistics and the optional face upload run only when a timer was actually
        // running, so repeated background broadcasts send them once.
        if (timer != null) {
        	DebugLog.info(TAG, "cancel timer.");
            timer.cancel();
            timer = null;
            BackgroundExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					StatService.getInstance().sendBackgroundData(StatRemark.getPageName("41"), "02");
					StatService.getInstance().setStopped(false);
					DebugLog.info(TAG, "cancel timer backstageSendData");
				}
			});
            
            if (ConfigHolder.getInstance().getConfig().isUploadEnabled()
                    && !KKCommonApplication.getInstance().isLoaded()) {
    			FaceUploader.getInstance().startUpload();
    		}
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * 销毁广播接收器，释放资源
     */
    public void destroy() {
        // After this, appContext is null; the receiver is unregistered before the timer is
        // stopped.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(this);
        appContext = null;
        stopTimers(false);
    }
}
