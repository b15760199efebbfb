/*
 * Records the screen and microphone into an MP4 in the cache through a MediaProjection.
 * startRecording checks storage, which also chooses the file path. It then sizes the video from
 * the display metrics, prepares a MediaRecorder, mirrors the screen into the recorder surface
 * through a virtual display, and reports through the listener. stopRecording acts only while the
 * recording flag is set, which happens only after a successful start. It stops the recorder,
 * releases the display and recorder, and either deletes the file or reports its path and size.
 */
package com.galmeto.meshow.room.screencapture;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.DisplayMetrics;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.storage.ExternalCacheDir;
import com.galmeto.meshow.room.UI.vert.mgr.ScreenRecordManager.ScreenRecordListener;

import java.io.File;
import java.io.IOException;

public class ScreenRecordManager {
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;

    private ScreenRecordListener listener;
    private String filePath;

    private int videoWidth;
    private int videoHeight;

    private boolean recording;

    public ScreenRecordManager(ScreenRecordListener listener) {
        this.listener = listener;
    }

    /**
     * duration is in milliseconds. Result codes sent to onRecordFinished are 0 for success with a
     * path and size, 3 for a clip too short, 1 or 2 from prepareStorage, and -1 for recorder
     * failures.
     */
    public void stopRecording(boolean cancel, int duration) {
        if (recording) {
            try {
                // Clearing the listeners first keeps the error listener, which itself calls
                // stopRecording, from firing during shutdown.
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                // MediaRecorder.stop throws when no valid data was recorded; the exception is
                // swallowed so that release and the file handling still run.
                mediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recording = false;
            release();
            // Clips under 5000 ms are deleted as well. A cancel deletes silently, while a short
            // clip reports code 3 with a null path.
            if (cancel || duration < 5000) {
                try {
                    File fileMp4 = new File(filePath);
                    if (fileMp4.exists())
                        fileMp4.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!cancel && listener != null) {
                    listener.onRecordFinished(null, 3, 0, 0);
                }
            } else {
                if (listener != null)
                    listener.onRecordFinished(filePath, 0, videoWidth, videoHeight);
            }
        }
    }

    public void startRecording(Context context, MediaProjection mediaProjection) {
        if (context == null || mediaProjection == null)
            return;

        // prepareStorage must run first because it sets filePath, which prepareRecorder hands to
        // the recorder.
        int error = prepareStorage();
        if (error != 0) {
            if (listener != null)
                listener.onRecordFinished(null, error, 0, 0);
            return;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        boolean reverse = false;
        // reverse becomes true when the chosen camcorder profile's frame orientation is opposite
        // to the display's, for example a landscape profile on a portrait screen.
        if (CamcorderProfile.hasProfile(4) || CamcorderProfile.hasProfile(0)) {
            CamcorderProfile camcorderProfile = CamcorderProfile.hasProfile(4)
                    ? CamcorderProfile.get(4)
                    : CamcorderProfile.get(0);
            if (camcorderProfile != null && camcorderProfile.videoFrameWidth > 0) {
                if (camcorderProfile.videoFrameWidth > camcorderProfile.videoFrameHeight &&
                        displayMetrics.widthPixels < displayMetrics.heightPixels ||
                        camcorderProfile.videoFrameWidth < camcorderProfile.videoFrameHeight &&
                                displayMetrics.widthPixels > displayMetrics.heightPixels) {
                    reverse = true;
                }
            }
        }
        // One side is fixed at 540 and the other follows the display aspect. For a 1080x2340
        // portrait display without reverse, the video is 540 wide and 2340*540/1080 = 1170,
        // rounded down to 1168, tall. With reverse, the else branch gives 1080*540/2340 = 249,
        // rounded down to 248, wide and 540 tall.
        int widthWanted;
        widthWanted = 540;
        if (reverse ? displayMetrics.widthPixels > displayMetrics.heightPixels :
                displayMetrics.widthPixels < displayMetrics.heightPixels) {
            videoWidth = widthWanted;
            videoHeight = displayMetrics.heightPixels * widthWanted / displayMetrics.widthPixels;
            videoHeight &= ~3; // round down to a multiple of 4
        } else {
            videoWidth = displayMetrics.widthPixels * widthWanted / displayMetrics.heightPixels;
            // Same rounding to a multiple of 4 as the height in the other branch.
            videoWidth &= ~3;
            videoHeight = widthWanted;
        }

        DebugLog.debug("mediaRecorder", "width=" + videoWidth + ", height=" + videoHeight);
        // Only a false return from prepare is handled here; other exceptions thrown while
        // configuring propagate out of startRecording.
        if (!prepareRecorder(videoWidth, videoHeight)) {
            release();
            if (listener != null)
                listener.onRecordFinished(null, -1, 0, 0);
            return;
        }
        try {
            // The virtual display uses the video size, so frames reach the recorder surface
            // without further scaling. MediaRecorder.getSurface is only valid after prepare, which
            // prepareRecorder has done.
            virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror",
                    videoWidth, videoHeight, displayMetrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mediaRecorder.getSurface(), null, null);
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            release();
            if (listener != null)
                listener.onRecordFinished(null, -1, 0, 0);
            return;
        }
        if (listener != null)
            listener.onRecordStart();
        // Set only after start succeeded, so stopRecording ignores failed or never-started
        // sessions.
        recording = true;
    }

    /**
     * The setter order follows the MediaRecorder state machine: sources, then output format, then
     * file, size and encoders, then prepare. Returns false only when prepare throws an
     * IOException.
     */
    private boolean prepareRecorder(int width, int height) {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        mediaRecorder.setOutputFile(filePath);

        mediaRecorder.setVideoSize(width, height);

        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            // Falls back to mono if the device rejects two audio channels.
            mediaRecorder.setAudioChannels(2);
        } catch (Exception e) {
            mediaRecorder.setAudioChannels(1);
        }
        mediaRecorder.setAudioEncodingBitRate(64000);
        mediaRecorder.setAudioSamplingRate(44100);

        mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
        mediaRecorder.setVideoFrameRate(30);

        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
                DebugLog.debug("mediaRecorder", "what=" + what);
            }
        });

        // On a recorder error, recording stops as cancelled, which deletes the file and calls no
        // listener, and -1 is reported here instead.
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mediaRecorder, int what, int extra) {
                DebugLog.debug("mediaRecorder", "what=" + what);
                stopRecording(true, 0);
                if (listener != null)
                    listener.onRecordFinished(null, -1, 0, 0);
            }
        });

        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Returns 1 if the ScreenRecord directory cannot be created, 2 if less than 100 MiB is free,
     * and 0 otherwise. filePath is a timestamped name set before the space check, so it is set
     * even when 2 is returned.
     */
    public int prepareStorage() {
        String tmpCacheDir = AppConfig.cacheDir + "ScreenRecord/";
        File file = new File(tmpCacheDir);
        if (!file.exists()) {
            if (!file.mkdirs())
                return 1;
        }

        filePath = tmpCacheDir + System.currentTimeMillis() + ".mp4";
        DebugLog.debug("ScreenRecordManager", "freespace=" + ExternalCacheDir.getAvailableSize(new File(tmpCacheDir)));
        if (ExternalCacheDir.getAvailableSize(new File(tmpCacheDir)) < 100 * 1024 * 1024)
            return 2;

        return 0;
    }

    /**
     * Releases the display before the recorder feeding its surface, and nulls both so repeated
     * calls do nothing; on API levels below Lollipop nothing is released.
     */
    public void release() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }
}
