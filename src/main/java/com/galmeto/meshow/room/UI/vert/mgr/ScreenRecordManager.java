/*
 * Handles screenshots and screen recording in the room. requestScreenCapture asks the system for
 * screen-capture permission with request code 100, and onActivityResult2 turns a granted result
 * into a MediaProjection and opens ScreenRecordPopup. A single ScreenRecordListener, given to the
 * popup and to both recorders, links them: onRecordRequested takes a screenshot through
 * ScreenShotManager, onRecordToggle starts or stops video through the screencapture package's
 * ScreenRecordManager, and finished files open CapturePop. The page, visibility and room-change
 * hooks stop any recording in progress, and onBeforeShow and onDestroy2 also stop and drop the
 * projection.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.CapturePop;
import com.galmeto.meshow.room.poplayout.ScreenRecordPopup;
import com.galmeto.meshow.room.screencapture.ScreenShotManager;

/**
 * 直播间截屏录屏管理类
 */
public class ScreenRecordManager
        extends BaseRoomPresenter
        implements
        RoomEventListener.VisibilityListener,
        RoomEventListener.PageListener {

    /**
     * Both popups are built on first use and then kept.
     */
    ScreenRecordPopup recordPopup;
    CapturePop capturePopup;

    Context context;
    private final View rootView;
    private final Handler handler;
    private RoomCallbacks.RecordCallback callback;
    private GiftBundle roomInfo;
    /**
     * Screenshot taker, built on the first screenshot request.
     */
    private ScreenShotManager recorder;
    /**
     * Video recorder, built on the first start toggle and reused for later recordings.
     */
    private com.galmeto.meshow.room.screencapture.ScreenRecordManager capturer;
    private ScreenRecordListener listener;
    /**
     * Set in onActivityResult2 and used by both recorders; each new grant stops the old one, and
     * onBeforeShow and onDestroy2 stop it and set it to null.
     */
    private MediaProjection projection;

    /**
     * 创建直播间截屏录屏类
     *
     * @param context
     * @param rootView
     * @param recordCallback
     */
    public ScreenRecordManager(Context context, View rootView,
                               RoomCallbacks.RecordCallback recordCallback) {
        this.context = context;
        this.rootView = rootView;
        // Main-looper handler, used for the delayed screenshot and for opening CapturePop after a
        // result.
        handler = new Handler(this.context.getMainLooper());
        this.callback = recordCallback;

        // This listener is handed to each recorder and to the record popup when they are built.
        listener = new ScreenRecordListener() {
            @Override
            public void onRecordToggle(boolean start, int size) {
                if (start) {
                    if (capturer == null) {
                        capturer = new com.galmeto.meshow.room.screencapture.ScreenRecordManager(
                                listener);
                    }
                    capturer.startRecording(context, projection);
                } else {
                    if (capturer != null) {
                        capturer.stopRecording(false, size);
                    }
                }
            }

            @Override
            public void onCancel() {
                if (recordPopup != null) {
                    recordPopup.resumeTimer();
                }
            }

            @Override
            public void onRecordFinished(String path, int error, final int duration, final int size) {
                // A null path means failure: errors 1, 2 and 3 show the messages named folder,
                // space and min, any other value shows a generic error, and the popup goes back to
                // its stopped state. A real path dismisses the record popup and opens CapturePop
                // with the file through the handler.
                if (path == null) {
                    switch (error) {
                        case 1:
                            CommonUtil.showShortToastById(context,
                                    R.string.kk_screen_record_error_folder);
                            break;
                        case 2:
                            CommonUtil.showShortToastById(context, R.string.kk_screen_record_error_space);
                            break;
                        case 3:
                            CommonUtil.showShortToastById(context, R.string.kk_screen_record_error_min);
                            break;
                        default:
                            CommonUtil.showShortToastById(context, R.string.kk_screen_record_error);
                            break;
                    }

                    if (recordPopup != null) {
                        recordPopup.stopRecording();
                    }
                } else {
                    if (recordPopup != null) {
                        recordPopup.dismiss();
                    }

                    final String mediaPath = path;
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            showCapturePopup(mediaPath, duration, size);
                        }

                    });
                }
            }

            @Override
            public void onRecordStart() {
                // The popup's progress timer runs from the moment the recorder really starts.
                if (recordPopup != null) {
                    recordPopup.resumeTimer();
                }
            }

            @Override
            public void onRecordRequested() {
                // The popup content is hidden at once, while the screenshot starts 500 ms later;
                // onCaptureFinished makes the content visible again before dismissing the popup.
                if (handler != null) {
                    if (recorder == null) {
                        recorder = new ScreenShotManager(listener, handler);
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recorder.startCapture(context, projection);
                        }
                    }, 500);

                    if (recordPopup != null) {
                        recordPopup.setContentVisible(false);
                    }
                }
            }

            @Override
            public void onCaptureFinished(String path) {
                if (handler != null) {
                    if (recordPopup != null) {
                        recordPopup.setContentVisible(true);
                        recordPopup.dismiss();
                    }

                    // A null path only shows an error toast; otherwise CapturePop opens with the
                    // image, with duration and size both 0.
                    if (path == null) {
                        CommonUtil.showShortToastById(context,
                                R.string.kk_screen_capture_error);
                    } else {
                        final String finalPath = path;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showCapturePopup(finalPath, 0, 0);
                            }

                        });
                    }
                }
            }

            @Override
            public void onProjectionStopped() {
                if (callback != null) {
                    callback.onStopped();
                }
            }
        };
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onPageEnter() {
        // The page, visibility and room-change hooks stop with (true, 0), while the user's stop
        // through onRecordToggle passes false and a size.
        if (capturer != null) {
            capturer.stopRecording(true, 0);

        }

        if (recordPopup != null) {
            recordPopup.stopRecording();
        }

        // Clears the requesting flag that requestScreenCapture sets.
        if (callback != null) {
            callback.setRequesting(false);
        }
    }

    @Override
    public void onHide() {
        if (capturer != null) {
            capturer.stopRecording(true, 0);

        }

        if (recordPopup != null) {
            recordPopup.stopRecording();
        }
    }

    @Override
    public void onPageShown() {
    }

    @Override
    public void onBeforeShow() {
        if (capturer != null) {
            capturer.stopRecording(true, 0);
        }

        if (recordPopup != null) {
            recordPopup.stopRecording();
        }

        if (callback != null) {
            callback.setRequesting(false);
        }

        // Unlike the other hooks, this one also stops the projection and sets it to null, so a new
        // grant from requestScreenCapture is needed to get one again.
        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }

    @Override
    public void onPageChanged(int newRoomMode) {
    }

    @Override
    public void onPageHidden() {
        if (capturer != null) {
            capturer.stopRecording(true, 0);
        }

        if (recordPopup != null) {
            recordPopup.stopRecording();
        }
    }

    @Override
    public void onBeforeNewRoom() {
        if (capturer != null) {
            capturer.stopRecording(true, 0);
        }

        if (recordPopup != null) {
            recordPopup.stopRecording();
        }
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }

    @Override
    public void onNewRoom(GiftBundle info) {
        // Kept for share info; a CapturePop that already exists is refilled now, and one built
        // later is filled when it is created.
        this.roomInfo = info;
        if (capturePopup != null) {
            capturePopup.fillShareInfo(roomInfo);
        }
    }


    private void showCapturePopup(String path, int duration, int size) {
        // A null or empty path does nothing. Paths ending in .mp4 are shown as recorded video with
        // duration and size, and any other path is shown as a thumbnail image.
        if (!TextUtils.isEmpty(path)) {
            if (capturePopup == null) {
                DebugLog.info("uploadVideo", "RoomCapturePop start");
                capturePopup = new CapturePop(context, handler);
                capturePopup.showDefault();
                capturePopup.fillShareInfo(roomInfo);
            }

            capturePopup.showAtBottom(rootView);
            if (path.endsWith(".mp4")) {
                capturePopup.setRecordedVideo(path, duration, size);
            } else {
                capturePopup.setThumbnail(path);
            }

        }
    }

    private void showRecordPopup() {
        if (recordPopup == null) {
            recordPopup = new ScreenRecordPopup(context, handler,
                    listener);
        }

        // Shows the popup, tells the callback that recording has started, then asks for
        // RECORD_AUDIO; context must be an Activity or the cast throws.
        recordPopup.showAtBottom(rootView);
        if (callback != null) {
            callback.onRecordStart();
        }
        CommonUtil.requestPermission((Activity) context, Manifest.permission.RECORD_AUDIO);
    }

    public void requestScreenCapture(Fragment fragment) {
        // Does nothing if the fragment has no activity or its activity is finishing, and nothing
        // below API 21.
        if (fragment == null
                || fragment.getActivity() == null
                || fragment.getActivity().isFinishing()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= 21) {
            if (callback != null) {
                callback.setRequesting(true);
            }

            try {
                MediaProjectionManager projectionManager = (MediaProjectionManager) fragment
                        .getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                Intent intent = projectionManager.createScreenCaptureIntent();
                // The answer comes back to onActivityResult2, which checks for the same code 100;
                // if no activity can handle the intent, the requesting flag is cleared again.
                fragment.startActivityForResult(intent, 100);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.setRequesting(false);
                }
            }
        }
    }

    @Override
    public void onActivityResult2(long requestCode, int resultCode, Intent data) {
        super.onActivityResult2(requestCode, resultCode, data);

        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (Build.VERSION.SDK_INT
                        >= Build.VERSION_CODES.LOLLIPOP) {
                    // context must be an Activity for this cast to succeed.
                    MediaProjectionManager projectionManager = (MediaProjectionManager) ((Activity) context)
                            .getApplicationContext().getSystemService(
                                    Context.MEDIA_PROJECTION_SERVICE);
                    // Any earlier projection is stopped before the new grant replaces it.
                    if (projection != null) {
                        projection.stop();
                        projection = null;
                    }

                    projection = projectionManager.getMediaProjection(
                            Activity.RESULT_OK, data);
                    showRecordPopup();
                }
            }

            // The requesting flag is cleared for every result with code 100, whether or not
            // permission was granted.
            if (callback != null) {
                callback.setRequesting(false);
            }
        }
    }

    /**
     * Implemented by the listener that the constructor builds; the popup and both recorders report
     * through it.
     */
    public interface ScreenRecordListener {
        void onRecordToggle(boolean start, int type);

        void onCancel();

        void onRecordFinished(String path, int error, int duration, int size);

        void onRecordRequested();

        void onRecordStart();

        void onCaptureFinished(String path);

        void onProjectionStopped();
    }
}
