/*
 * Runs a segmented short-video recorder: a camera preview on a GLSurfaceView, optional background
 * music from a bound MusicService, a countdown before recording, and a split progress bar that
 * marks each segment. Buttons on VideoEditControlPanel and RecordTopControls call listener objects
 * built here. These call startRecording, pauseRecording and stopRecording, which forward to
 * ShortVideoPushController. The recorder's VideoEditListener callbacks then move recordState,
 * drive MicLiveTimer and the music, and refresh both panels. On the next step, recording is
 * stopped and VideoViewActivity opens with the local file once the stop callback arrives. Exiting
 * mid-recording asks for confirmation, then stops and resets the recorder.
 */
package com.galmeto.meshow.main.videoedit;

import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.AnimationsListDownloadInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.kkcommon.util.DownloadManager2;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.meshow.dynamic.VideoPickHandler;
import com.galmeto.meshow.room.UI.vert.mgr.LiveCountdownView;
import com.galmeto.meshow.util.widget.PublishDialog;

public class ShortVideoActivity extends BaseActivity {

    private static final String logTag = ShortVideoActivity.class.getSimpleName();
    private GLSurfaceView surfaceView;
    /**
     * Wraps the root view; its anchor view's root is where the music popup is shown in
     * showMusicPop.
     */
    private RoomPopper rootHolder;
    private VideoEditControlPanel bottomBar;
    private SplitProgressBar splitProgress;
    private RecordTopControls overlay;
    /**
     * Built by initCameraCallback before the recorder is constructed, because the recorder
     * receives it in its constructor.
     */
    private VideoEditListener recorderListener;
    private VideoEditControlPanel.PanelListener beautyListener;
    private LiveCountdownView timerAnim;
    private LiveCountdownView.OnCountdownFinishListener timerAnimListener;
    private MicLiveTimer.TimerCallback recordTimerListener;
    private RecordTopControls.TopControlListener overlayListener;
    private MicLiveTimer recordTimer;
    private ShortVideoPushController recorder;
    private Dialog dialog;
    private ProgressBar progressBar;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected, so calls made
     * before the bind completes must check it.
     */
    private MusicService musicService;
    /**
     * Set by onMusicChosen and passed to recorder.startRecord; when empty, onToggleVisible leaves
     * the music alone on pause and resume.
     */
    private String musicLocalPath;
    /**
     * The URL the service plays when the recorder reports recording has begun (onReset).
     */
    private String musicUrl;
    /**
     * Set by onNextStep so that onStop opens the preview after recording has actually stopped,
     * then cleared there.
     */
    boolean pendingPreview = false;
    /**
     * Reset work deferred by onExitRequested until onStop; run once and cleared there.
     */
    private DelayedTask pendingAction;
    /**
     * Created on first use by showMusicPop and reused afterwards.
     */
    private MusicSelectPopup musicSelectPop;

    // short video record states
    private static final int RECORD_NONE = 0;
    private static final int RECORD_CONTINUE = 1;
    private static final int RECORD_PAUSE = 2;
    private static final int RECORD_STOP = 3;
    /**
     * Moves from NONE to CONTINUE in onReset, between CONTINUE and PAUSE in onToggleVisible, and
     * to STOP in onStop; only resetRecorder puts it back to NONE. It is passed to both panels
     * through updateUiState.
     */
    private int recordState = RECORD_NONE;

    /**
     * Counts preview restarts in onSpeedChanged; once it reaches 3, the permission dialog is shown
     * instead of another retry.
     */
    private int cameraRetryCount = 0;

    /**
     * Runs the delayed camera retry and sticker re-apply; onDestroy clears all its pending
     * callbacks.
     */
    private Handler handler = new Handler();
    private MusicSelectPopup.MusicSelectListener musicSelectListener;
    /**
     * Casts the binder to MusicService.MusicBinder to reach the service, then registers
     * musicCallback so cache-complete events reach the music popup.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            musicService = ((MusicService.MusicBinder) iBinder).getService();
            musicService.setCallback(musicCallback);
        }

        @Override public void onServiceDisconnected(ComponentName componentName) {
            musicService = null;
        }
    };

    /**
     * Views and the recorder are set up first and the preview starts at once; the service binds
     * afterwards, so musicService is null until the connection callback runs.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_meshow_short_video_activity_layout);
        initViews();
        bindMusicService();
    }

    @Override protected BaseActivityCallback initCallback() {
        return new VideoPickHandler(this);
    }

    /**
     * BIND_AUTO_CREATE starts the service for this binding if needed; the binding is released by
     * unbindService in onDestroy.
     */
    private void bindMusicService() {
        Intent serviceIntent = new Intent(this, MusicService.class);
        bindService(serviceIntent, serviceConnection, Service.BIND_AUTO_CREATE);
    }

    /**
     * Resumes the camera preview and forwards the lifecycle to the music popup if it exists;
     * onPause does the reverse.
     */
    @Override protected void onResume() {
        super.onResume();

        if (recorder != null) {
            recorder.resumePreview();
        }

        if (musicSelectPop != null) {
            musicSelectPop.onActivityResume();
        }
    }

    @Override protected void onPause() {
        super.onPause();

        if (recorder != null) {
            recorder.pausePreview();
        }

        if (musicSelectPop != null) {
            musicSelectPop.onActivityPause();
        }
    }

    /**
     * With nothing recorded, default back handling runs and onExitRequested then stops, deletes
     * the file and finishes; otherwise only the confirmation dialog from onExitRequested appears.
     */
    @Override public void onBackPressed() {
        if (recordState == RECORD_NONE) {
            super.onBackPressed();
        }
        onExitRequested();
    }

    /**
     * onDestroy checks musicService for null, so the activity may be destroyed before the service
     * connects or after it disconnects.
     */
    @Override protected void onDestroy() {
        // Teardown order: pending handler tasks are dropped first so a queued camera retry or
        // sticker re-apply cannot reach the recorder after it is released. Then the dialog goes,
        // music stops and its players are freed, and the recorder, countdown and timer are
        // released. Last, the service callback is detached, the service unbound and the popup
        // released.
        super.onDestroy();

        handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (musicService != null) {
            if (musicService.isPlaying()) {
                musicService.stop();
            }
            musicService.removePreparedListeners();
            musicService.releaseMediaPlayers();
        }

        if (pendingAction != null) {
            pendingAction = null;
        }

        if (recorder != null) {
            recorder.release();
        }
        if (recorderListener != null) {
            recorderListener = null;
        }
        if (timerAnim != null) {
            timerAnim.release();
        }
        if (recordTimer != null) {
            recordTimer.clear();
        }
        if (musicService != null) {
            musicService.setCallback(null);
        }
        musicCallback = null;
        // Pairs with the bindService call made in onCreate.
        unbindService(serviceConnection);

        if (musicSelectPop != null) {
            musicSelectPop.release();
        }
        if (musicSelectListener != null) {
            musicSelectListener = null;
        }
    }

    /**
     * Each init*Callback call comes before the constructor that takes its listener; reversing them
     * would hand null listeners to the panels, countdown and timer. The recorder is created first,
     * so the preview starts before any control exists.
     */
    private void initViews() {
        initRecorder();
        rootHolder = new RoomPopper(findViewById(R.id.root_view));
        initBeautyCallback();
        bottomBar = new VideoEditControlPanel(this, findViewById(R.id.bottom_root), rootHolder,
            beautyListener);
        initOverlayCallback();
        overlay = new RecordTopControls(this, findViewById(R.id.root_view), overlayListener);
        initTimerAnimCallback();
        timerAnim = new LiveCountdownView(this, findViewById(R.id.timer_anim_view),
            (ImageView) findViewById(R.id.timer_anim_view), timerAnimListener, 3);
        initMusicCallback();
        initRecordTimerCallback();
        recordTimer = new MicLiveTimer(recordTimerListener, 30);
        splitProgress = (SplitProgressBar) findViewById(R.id.split_progress);
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    /**
     * Changes visibility only when needed; onNextStep shows the spinner and onStop hides it.
     */
    private void showProgress() {
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Also called by resetRecorder after it has cleared the surface layout and nulled surfaceView,
     * which makes createSurface build a fresh view. The preview opens the camera id stored in
     * PushSettings.
     */
    private void initRecorder() {
        createSurface();
        initCameraCallback();
        recorder = new ShortVideoPushController(this, surfaceView, recorderListener);
        recorder.startPreview(PushSettings.getInstance().getShortVideoCameraId());
    }

    /**
     * Adds the GLSurfaceView at child index 0, so it sits under every other child of the layout.
     * It is added only when it is missing from the layout, so repeated calls do not add it twice.
     * The pause-frame cover gets the same layout params so it lines up exactly with the preview.
     */
    private void createSurface() {

            RelativeLayout surfaceLayout = (RelativeLayout) findViewById(R.id.short_video_surface_layout);
            if (surfaceLayout == null) {
                return;
            }

            if (surfaceView == null || surfaceLayout.indexOfChild(surfaceView) < 0) {
                if (surfaceView == null) {
                    surfaceView = new GLSurfaceView(this);
                }

                RelativeLayout.LayoutParams surfaceLayoutParams = computeSurfaceParams();
                DebugLog.error(logTag, "createAndResetSurfaceLayout --> surface  width = "
                    + surfaceLayoutParams.width + " height = " + surfaceLayoutParams.height);
                surfaceView.setLayoutParams(surfaceLayoutParams);
                surfaceLayout.addView(surfaceView, 0);
                findViewById(R.id.short_video_pause_frame_cover).setLayoutParams(surfaceLayoutParams);
            }
        }


    /**
     * Sizes the preview at 9:16 from the screen width. Example: screenWidth 1080 gives height
     * 1080*16/9 = 1920. If fallbackWidth minus the status bar is less, say 1800-60 = 1740, the
     * view is centred with top and bottom margins of (1740-1920)/2 = -90 each. It therefore
     * overflows equally above and below. Returns null only when surfaceView is null, which
     * createSurface rules out before calling.
     */
    private RelativeLayout.LayoutParams computeSurfaceParams() {
        RelativeLayout.LayoutParams surfaceLayoutParams;

        if (surfaceView == null) {
            surfaceLayoutParams = null;
        } else {
            // Integer arithmetic, so the height is truncated toward zero.
            int height = AppConfig.screenWidth * 16 / 9;
            surfaceLayoutParams = new RelativeLayout.LayoutParams(AppConfig.screenWidth, height);
            if (height > AppConfig.fallbackWidth - CommonUtil.getStatusBarHeight(this)) {
                surfaceLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                surfaceLayoutParams.bottomMargin =
                    (AppConfig.fallbackWidth - CommonUtil.getStatusBarHeight(this) - height) / 2;
                surfaceLayoutParams.topMargin =
                    (AppConfig.fallbackWidth - CommonUtil.getStatusBarHeight(this) - height) / 2;
            }
        }
        return surfaceLayoutParams;
    }

    private void initCameraCallback() {
        if (recorderListener == null) {
            recorderListener = new VideoEditListener() {
                // Takes a camera id. While fewer than three retries have been made and a recorder
                // exists, it restarts the preview after 500 ms. Otherwise it shows the
                // camera-permission message, and dismissing it finishes the activity.
                @Override public void onSpeedChanged(int cameraId) {
                    DebugLog.info(logTag, "onOpenCameraFailed ** cameraId = " + cameraId);
                    if (cameraRetryCount >= 3 || recorder == null) {
                        CommonUtil.showMessageWithListener(ShortVideoActivity.this,
                            R.string.kk_permission_camera,
                            new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                    } else {
                        // retry reopening the camera a few times before giving up
                        cameraRetryCount += 1;
                        // Stops the preview before starting it again with the stored camera id, so
                        // each retry opens the camera afresh.
                        handler.postDelayed(new Runnable() {
                            @Override public void run() {
                                recorder.stopPreview();
                                recorder.startPreview(PushSettings.getInstance().getShortVideoCameraId());
                            }
                        }, 500);
                    }
                }

                // Sets the overlay's flash button to on; onUndo below sets it to off.
                @Override public void onCancel() {
                    DebugLog.info(logTag, "onCameraFlashOn ** ");
                    if (overlay != null) {
                        overlay.setFlashOn();
                    }
                }

                @Override public void onUndo() {
                    DebugLog.info(logTag, "onCameraFlashOff ** ");
                    if (overlay != null) {
                        overlay.setFlashOff();
                    }
                }

                // These level callbacks only log; nothing in the UI changes.
                @Override public void onTimeChanged(int level) {
                    DebugLog.info(logTag, "onBeautyWhiteLv ** lv = " + level);
                }

                @Override public void onFilterChanged(int level) {
                    DebugLog.info(logTag, "onBeautySoftenLv ** lv = " + level);
                }

                @Override public void onSelectedChanged(int level) {
                    DebugLog.info(logTag, "onBeautRuddyLv ** lv = " + level);
                }

                @Override public void onBeautyChanged(int level) {
                    DebugLog.info(logTag, "onBeautyCheekThinningLv ** lv = " + level);
                }

                @Override public void onVolumeChanged(int level) {
                    DebugLog.info(logTag, "onBeautyEyeEnlargingLv ** lv = " + level);
                }

                // Marks recording as begun: state goes to CONTINUE, the timer starts, the chosen
                // music plays from musicUrl, and deleting a segment becomes possible.
                @Override public void onReset() {
                    DebugLog.info(logTag, "onStartRecord ** ");
                    recordState = RECORD_CONTINUE;
                    recordTimer.start();
                    updateUiState();
                    if (musicService != null) {
                        musicService.play(musicUrl);
                    }
                    if (bottomBar != null) {
                        bottomBar.setDeleteEnabled(true);
                    }
                }

                // The stop point where deferred work runs. pendingAction (an exit reset) runs
                // before pendingPreview is checked. The spinner that onNextStep showed is hidden
                // here before the preview opens.
                @Override public void onStop() {
                    DebugLog.info(logTag, "onStopRecord ** ");
                    recordState = RECORD_STOP;
                    recordTimer.stop();
                    updateUiState();
                    if (musicService != null) {
                        musicService.pause();
                    }
                    if (pendingAction != null) {
                        pendingAction.run();
                        pendingAction = null;
                    }
                    hideProgress();
                    if (pendingPreview) {
                        pendingPreview = false;
                        openPreview();
                    }
                }

                // The bitmap is handed to the overlay through runOnUiThread, because views may
                // only be changed on the UI thread and this callback does not assume it runs
                // there.
                @Override public void onThumbnailReady(final Bitmap bitmap) {
                    DebugLog.info(logTag, "onCaptureScreen *** bmp = " + bitmap);
                    ShortVideoActivity.this.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (overlay != null) {
                                overlay.setPauseFrame(bitmap);
                            }
                        }
                    });
                }

                // Acts only while paused. It rolls the split progress back, commits the timer's
                // segment, and disables delete so only one segment is removed per pause.
                @Override public void onPause() {
                    if (recordState == RECORD_PAUSE && splitProgress != null) {
                        splitProgress.revertProgress();
                        recordTimer.commitSegment();
                        if (bottomBar != null) {
                            bottomBar.setDeleteEnabled(false);
                        }
                    }
                }

                // Shows the record-failed toast and resets the timer and panels; recordState is
                // left as it was.
                @Override public void onStart() {
                    DebugLog.info(logTag, "onRecordFailed ** ");
                    CommonUtil.showShortToastById(getApplicationContext(),
                        R.string.kk_meshow_short_video_record_failed_tip);
                    resetUi();
                }

                // Locks the flash button and enables the beauty panel; onRelease reverses both.
                @Override public void onComplete() {
                    DebugLog.info(logTag, "onSwitchCameraFront ** ");
                    if (overlay != null) {
                        overlay.setFlashLocked(true);
                    }
                    if (bottomBar != null) {
                        bottomBar.setBeautyEnabled(true);
                    }
                }

                @Override public void onRelease() {
                    DebugLog.info(logTag, "onSwitchCameraBack ** ");
                    if (overlay != null) {
                        overlay.setFlashLocked(false);
                    }
                    if (bottomBar != null) {
                        bottomBar.setBeautyEnabled(false);
                    }
                }

                // visible=true means paused. The timer pause flag follows it, and a segment mark
                // is added from the accumulated time. Delete is re-enabled on resume. Music pauses
                // or replays only when a local music file was chosen.
                @Override public void onToggleVisible(boolean visible) {
                    DebugLog.info(logTag, "onPauseStateChange ** isPaused = " + visible);
                    recordState = visible ? RECORD_PAUSE : RECORD_CONTINUE;
                    recordTimer.setPaused(visible);
                    updateUiState();
                    updateSplitProgress(recordTimer.getAccumulatedTime());
                    if (recordState == RECORD_CONTINUE) {
                        bottomBar.setDeleteEnabled(true);
                    }
                    if (musicService != null && !TextUtils.isEmpty(musicLocalPath)) {
                        if (visible) {
                            musicService.pause();
                        } else {
                            musicService.replay();
                        }
                    }
                }
            };
        }
    }

    /**
     * Timer events drive the UI. Each tick updates the time on both panels and the progress bar
     * and makes the bar visible again after resetUi hid it. A timeout stops recording, and
     * onPaused shows the too-short tip.
     */
    private void initRecordTimerCallback() {
        if (recordTimerListener == null) {
            recordTimerListener = new MicLiveTimer.TimerCallback() {
                @Override public void onTick(long accTime) {
                    if (bottomBar != null) {
                        bottomBar.updateRecordTime(accTime);
                    }
                    if (overlay != null) {
                        overlay.setRecordedTime(accTime);
                    }
                    setRecordProgress(accTime);
                    splitProgress.setVisibility(View.VISIBLE);
                }

                @Override public void onTimeout() {
                    stopRecording();
                }

                @Override public void onPaused() {
                    if (overlay != null) {
                        overlay.showFloatTip(
                            getResources().getString(R.string.kk_meshow_short_video_too_short_tip), false);
                    }
                }
            };
        }
    }

    /**
     * The countdown always resets first so it can run again. In NONE it begins recording; in PAUSE
     * it calls pauseRecording, the same call togglePlayPause makes to leave a pause. In any other
     * state it does nothing.
     */
    private void initTimerAnimCallback() {
        timerAnimListener = new LiveCountdownView.OnCountdownFinishListener() {
            @Override public void onCountdownFinished() {
                if (timerAnim != null) {
                    timerAnim.resetCountdown();
                }
                if (recordState == RECORD_NONE) {
                    startRecording();
                } else if (recordState == RECORD_PAUSE) {
                    pauseRecording();
                }
            }
        };
    }

    private void initOverlayCallback() {
        if (overlayListener == null) {
            overlayListener = new RecordTopControls.TopControlListener() {
                @Override public void onClose() {
                    DebugLog.info(logTag, "onCloseBtnClick ");
                    onExitRequested();
                }

                @Override public void onNextStep() {
                    // Below 5000 total timer units only a tip is shown. Otherwise the spinner
                    // shows and pendingPreview is set before stopRecording, so onStop opens the
                    // preview.
                    if (recordTimer.getTotalTime() < 5000) {
                        overlay.showFloatTip(getResources()
                            .getString(R.string.kk_meshow_short_video_total_time_too_short_tip), false);
                    } else if (recorder != null) {
                        showProgress();
                        pendingPreview = true;
                        stopRecording();
                    }
                }

                @Override public void onSwitchCamera() {
                    DebugLog.info(logTag, "onSwitchCameraBtnClick ");
                    if (recorder != null) {
                        recorder.switchCamera();
                    }
                }

                @Override public void onSwitchFlash() {
                    DebugLog.info(logTag, "onSwitchFlashBtnClick ");
                    if (recorder != null) {
                        recorder.toggleMute();
                    }
                }

                @Override public void onChooseMusic() {
                    DebugLog.info(logTag, "onChooseMusicBtnClick ");
                    showMusicPop();
                }
            };
        }
    }

    /**
     * Passes the recorder's local file path as the "videoUrl" extra, stores camera id 1 in
     * PushSettings for the next session, and finishes.
     */
    private void openPreview() {
        StatRemark.insertPage(this, "635", "63502");
        Intent intent = new Intent(this, VideoViewActivity.class);
        intent.putExtra("videoUrl", recorder.getLocalRecordPath());
        startActivity(intent);

        PushSettings.getInstance().setShortVideoCameraId(1);
        finishActivity();
    }

    /**
     * Each slider value goes straight to the matching recorder setter when a recorder exists.
     */
    private void initBeautyCallback() {
        if (beautyListener == null) {
            beautyListener = new VideoEditControlPanel.PanelListener() {
                @Override public void onBeautyAdjusted(int value) {
                    DebugLog.info(logTag, "onBeautyWhiteChange lv = " + value);
                    if (recorder != null) {
                        recorder.setBeautyWhiteLevel(value);
                    }
                }

                @Override public void onBeautyReset(int value) {
                    DebugLog.info(logTag, "onBeautySoftenChange lv = " + value);
                    if (recorder != null) {
                        recorder.setBeautySoftenLevel(value);
                    }
                }

                @Override public void onBeautyFiltered(int value) {
                    DebugLog.info(logTag, "onBeautyFaceLiftChange lv = " + value);
                    if (recorder != null) {
                        recorder.setCheekThinningLevel(value);
                    }
                }

                @Override public void onBeautyMoistened(int value) {
                    DebugLog.info(logTag, "onBeautyBigEyeChange lv = " + value);
                    if (recorder != null) {
                        recorder.setEyeEnlargingLevel(value);
                    }
                }

                @Override public void onBeautyEdited(int value) {
                    DebugLog.info(logTag, "onBeautyRuddyChange lv = " + value);
                    if (recorder != null) {
                        recorder.setRuddyLevel(value);
                    }
                }

                // A null item clears the face sticker. Otherwise the path is the pre-zip directory
                // joined directly to the item's zip name, with no separator added here.
                @Override public void onEmotionSelected(AnimationsListDownloadInfo item) {
                    DebugLog.info(logTag, "onEmotionItemSelect item = " + item);
                    if (recorder != null) {
                        if (item == null) {
                            recorder.setBeautyFaceStick(null);
                        } else {
                            StringBuilder sb = new StringBuilder();
                            sb.append(DownloadManager2.getInstance().getPreZipDir())
                                .append(item.getAnimationPreZipName());
                            recorder.setBeautyFaceStick(sb.toString());
                        }
                    }
                }

                // Opens the publish dialog in first-step mode and finishes this activity only when
                // the result reports a video.
                @Override public void onPhotoesClick() {
                    DebugLog.info(logTag, "onPhotoesBtnClick ");
                    new PublishDialog(ShortVideoActivity.this).createDialog()
                        .setResultListener(new PublishDialog.PublishResultListener() {
                            @Override public void onResult(boolean isVideo) {
                                if (isVideo) {
                                    ShortVideoActivity.this.finishActivity();
                                }
                            }
                        }).setFirstStepMode().show();
                }

                @Override public void onDeleteClick() {
                    DebugLog.info(logTag, "onDeletePreviousBtnClick ");
                    deleteLastSegment();
                }

                @Override public void onPlayPauseClick() {
                    DebugLog.info(logTag, "onPlayPauseBtnClick ");
                    togglePlayPause();
                }
            };
        }
    }

    /**
     * Built lazily and handed to MusicSelectPopup in showMusicPop.
     */
    private  void initMusicCallback(){
        if(musicSelectListener == null) {
            musicSelectListener = new MusicSelectPopup.MusicSelectListener() {
                @Override
                public void onDismiss() {
                    DebugLog.info(logTag, "mMusicSelectPop dismiss");
                    if(musicService != null) {
                        musicService.removePreparedListeners();
                    }
                    if(musicSelectPop != null) {
                        musicSelectPop.dismiss();
                    }
                }

                @Override
                public void onMusicSelected(String musicUrl) {
                    DebugLog.info(logTag, "mMusicSelectPop play music **url=" + musicUrl);
                    if(musicService != null) {
                        musicService.play(musicUrl);
                    }
                }

                @Override
                public void onPlayStop() {
                    DebugLog.info("devuser", "mMusicSelectPop stop music ");
                    if(musicService != null) {
                        musicService.stop();
                    }
                }

                // Reports false whenever the service is not bound; isFullyCached is called once
                // for the log and once for the result.
                @Override
                public boolean isDownloaded(String url) {
                    boolean cachedState = false;
                    if(musicService != null) {
                        DebugLog.info(logTag,"mMusicSelectPop check cache url=" + url + " cachedState =" +musicService.isFullyCached(url));
                        cachedState = musicService.isFullyCached(url);
                    } else {
                        DebugLog.info(logTag,"mMusicService is null");
                    }
                    return cachedState;
                }

                // Reached from musicCallback when the service finishes caching a file; the local
                // path is forwarded to the popup.
                @Override
                public void onMusicRemoved(String localPath) {
                    if(musicSelectPop != null) {
                        musicSelectPop.onMusicDownloaded(localPath);
                    }
                }

                // Closes the popup through onDismiss first, then stores the URL and path for
                // recording. The overlay shows music as selected only when the path is non-empty.
                @Override
                public void onMusicChosen(String musicUrl, String localPath) {
                    DebugLog.info("devuser", "music local path = " + localPath);
                    onDismiss();
                    ShortVideoActivity.this.musicUrl =musicUrl;
                    ShortVideoActivity.this.musicLocalPath = localPath;
                    overlay.setMusicSelected(!TextUtils.isEmpty(localPath));
                }

                // Returns an empty string while the service is unbound; otherwise it returns the
                // service's proxy URL for the track.
                @Override
                public String getMusicPath(String url) {
                    return musicService == null ? "" : musicService.getProxyUrl(url);
                }
            };
        }
    }


    /**
     * NONE starts recording, through the countdown when the overlay's timer is on, and records a
     * stat. CONTINUE pauses. PAUSE leaves the pause, again through the countdown when the timer is
     * on. STOP does nothing.
     */
    private void togglePlayPause() {
        DebugLog.info(logTag, "changePlayPauseState mCurrentRecordState = " + recordState);
        switch (recordState) {
            case RECORD_NONE:
                if (overlay != null && overlay.isTimerOn()) {
                    startTimerRecord();
                } else {
                    startRecording();
                    StatRemark.insertPage(this, "635", "63501");
                }
                break;
            case RECORD_CONTINUE:
                pauseRecording();
                break;
            case RECORD_PAUSE:
                if (overlay != null && overlay.isTimerOn()) {
                    startTimerRecord();
                } else {
                    pauseRecording();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only while paused and previewing does it call recorder.resumeRecord. Segment bookkeeping
     * happens in the listener's onPause handler, which also acts only in PAUSE.
     */
    private void deleteLastSegment() {
        if (recordState == RECORD_PAUSE && recorder != null && recorder.isPreviewing()) {
            recorder.resumeRecord();
        }
    }

    /**
     * Pushes recordState to both panels so their buttons match the current state.
     */
    private void updateUiState() {
        if (overlay != null) {
            overlay.setState(recordState);
        }
        if (bottomBar != null) {
            bottomBar.setState(recordState);
        }
    }

    /**
     * Starts the countdown only; recording actually starts or resumes in onCountdownFinished.
     */
    private void startTimerRecord() {
        DebugLog.info(logTag, "startRecord  1 mCurrentRecordState = " + recordState);
        if (overlay != null) {
            overlay.hideFloatTip();
        }
        if (timerAnim != null) {
            timerAnim.startLive();
        }
    }

    /**
     * Does nothing without a previewing recorder, while one is already recording, or in CONTINUE.
     * Otherwise it starts with the chosen music file, which may be null. recordState changes
     * later, in onReset.
     */
    private void startRecording() {
        DebugLog.info(logTag, "startRecord  1 mCurrentRecordState = " + recordState);
        if (recorder == null
            || !recorder.isPreviewing()
            || recorder.isRecording()
            || recordState == RECORD_CONTINUE) {
            return;
        }

        DebugLog.info(logTag, "startRecord  2 ");
        recorder.startRecord(musicLocalPath);
    }

    /**
     * Requires a previewing recorder that is recording; the resulting state change arrives through
     * onToggleVisible.
     */
    private void pauseRecording() {
        DebugLog.info(logTag, "changePauseState 1");
        if (recorder == null || !recorder.isPreviewing() || !recorder.isRecording()) {
            return;
        }

        DebugLog.info(logTag, "changePauseState 2");
        recorder.pauseRecord();
    }

    /**
     * Does nothing unless the recorder is previewing and recording; recordState becomes STOP only
     * when onStop arrives.
     */
    private void stopRecording() {
        DebugLog.info(logTag, "stopRecord 1");
        if (recorder == null || !recorder.isPreviewing() || !recorder.isRecording()) {
            return;
        }

        DebugLog.info(logTag, "stopRecord 2");
        recorder.stopRecord();
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Removes the recorder's local output file; used on exit and on reset.
     */
    private void deleteVideoFile() {
        if (recorder != null) {
            CommonUtil.deleteFile(recorder.getLocalRecordPath());
        }
    }

    /**
     * A field initializer, so it exists before the service connects. It routes cache-complete
     * events through musicSelectListener to the popup, and onDestroy nulls it after detaching it
     * from the service.
     */
    private MusicService.OnCacheCompleteListener musicCallback = new MusicService.OnCacheCompleteListener() {
        @Override
        public void onFullyCached(String localPath) {
            if(musicSelectListener != null) {
                musicSelectListener.onMusicRemoved(localPath);
            }
        }
    };

    /**
     * Anchors the popup to the root of rootHolder's anchor view.
     */
    private void showMusicPop() {
        if(musicSelectPop == null) {
            musicSelectPop = new MusicSelectPopup(ShortVideoActivity.this, musicSelectListener);
        }
        musicSelectPop.showPopup(rootHolder.getAnchorView().getRootView());
    }

    private void setRecordProgress(long time) {
        splitProgress.setProgress(time);
    }

    /**
     * Marks are only added once at least 1000 timer units have accumulated; a pause at 800 adds no
     * mark.
     */
    private void updateSplitProgress(long accTime) {
        if (accTime >= 1000) {
            splitProgress.setProgressMark(accTime, true);
        }
    }

    /**
     * Once recording has begun, confirming stops recording. The reset runs at once if the state is
     * already STOP, or it is queued in pendingAction for onStop. The dialog is kept so onDestroy
     * can dismiss it. With nothing recorded, the file is deleted and the activity finishes at
     * once.
     */
    private void onExitRequested() {
        if (recordState != RECORD_NONE) {
            dialog = CommonUtil.createDialog(this, null,
                CommonUtil.getStringRes(R.string.kk_cancel_to_record),
                CommonUtil.getStringRes(R.string.kk_cancel_record),
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int which) {
                        stopRecording();
                        if (recordState == RECORD_STOP) {
                            resetRecorder();
                        } else {
                            // reset once the recorder reports that recording has stopped
                            pendingAction = new DelayedTask() {
                                @Override public void run() {
                                    resetRecorder();
                                }
                            };
                        }
                        dialogInterface.dismiss();
                    }
                }, CommonUtil.getStringRes(R.string.kk_cancel),
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }, false);
        } else {
            stopRecording();
            deleteVideoFile();
            finishActivity();
        }
    }

    /**
     * Rebuilds the recorder from scratch: clears the surface layout and nulls surfaceView so
     * createSurface makes a new view. The sticker path is read before release because release
     * discards the old recorder. Music stops, the UI is reset, the file is deleted and a new
     * preview starts.
     */
    private void resetRecorder() {
        RelativeLayout surfaceLayout =
            (RelativeLayout) findViewById(R.id.short_video_surface_layout);
        surfaceLayout.removeAllViews();
        surfaceView = null;
        String path = null;
        if (recorder != null) {
            path = recorder.getBeautyFaceStickPath();
            recorder.release();
            recorder = null;
        }
        musicService.stop();
        resetUi();
        deleteVideoFile();

        initRecorder();
        // Set after initRecorder; until now the state stayed STOP or PAUSE, which kept
        // togglePlayPause and the exit dialog treating the session as started.
        recordState = RECORD_NONE;

        if (!TextUtils.isEmpty(path)) {
            final String pendingStick = path;
            // Reapplies the previous sticker to the new recorder after 500 ms rather than
            // immediately; the task is dropped if onDestroy clears the handler first.
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    recorder.setBeautyFaceStick(pendingStick);
                }
            }, 500);
        }
    }

    /**
     * Hides the split progress with INVISIBLE, so it keeps its layout space; the next onTick makes
     * it visible again.
     */
    private void resetUi() {
        if (recordTimer != null) {
            recordTimer.reset();
        }
        if (overlay != null) {
            overlay.reset();
        }
        if (splitProgress != null) {
            splitProgress.reset();
            splitProgress.setVisibility(View.INVISIBLE);
        }
        if (bottomBar != null) {
            bottomBar.reset();
        }
    }
}
