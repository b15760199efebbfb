/*
 * Records the screen to an MP4 file by mirroring a display onto a video encoder's surface, while
 * PCM audio buffers pushed by the caller are queued for an audio encoder writing to the same
 * muxer. Calls must come in order: create validates the audio settings, forces hardware encoding,
 * rounds the video size and calls native_create; startRecord starts the native push, builds the
 * muxer and both encoders, then creates the virtual display; stopRecord tears these down; destory
 * releases the native engine. Inherited state — engineHandle, pushStatus, startPushTime,
 * audioQueue and the two encoder references — gates each step and is shared with pushAudioData.
 */
package com.galmeto.engine.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.galmeto.engine.push.lib.KkMediaMuxer;
import com.galmeto.engine.util.AndroidUtils;
import com.galmeto.engine.util.Shell;

/**
 * Lint's API-level warnings are silenced here; the Build.VERSION.SDK_INT checks in startRecord and
 * stopRecord choose which display calls actually run.
 */
@SuppressLint("NewApi")
public class ScreenRecord extends BaseEngine {
    private static String	TAG = "ScreenRecorder";

    /**
     * Used only for the API 19–20 virtual display path; API 21 and above go through
     * mediaProjection instead.
     */
    private DisplayManager 		mDisplayManager;
    private VirtualDisplay 		mVirtualDisplay;
    private MediaProjection mediaProjection;

    private KkMediaMuxer		mMuxer;

    private int 				deviceWidth;
    private int 				deviceHeight;
    private Point				resolution = new Point();

    /**
     * Created in create, so getTransmitSize must not be called before a successful create.
     */
    private AndroidUtils androidUtils = null;
    /**
     * Fixed output file for the muxer; there is no setter, so every recording writes to this path.
     */
    private String mDstPath = "/sdcard/WLAN 直连/record-Test.mp4";


    /**
     * Leaves mediaProjection null, so on API 21 and above startRecord returns -1 unless
     * setMediaProjection is called first; a null context leaves every field unset.
     */
    public ScreenRecord(Context context){
        if(context != null) {
            mDisplayManager = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            Display mDisplay = manager.getDefaultDisplay();
            mDisplay.getMetrics(metrics);
            deviceWidth = metrics.widthPixels;
            deviceHeight = metrics.heightPixels;

            mDisplay.getRealSize(resolution);
            Log.e("","deviceWidth = "+deviceWidth +"  deviceHeight = "+deviceHeight
                    +"  resolution.x = "+resolution.x+"  resolution.y = "+resolution.y);


        }
    }

    /**
     * Both arguments must be non-null; if either is null nothing is stored, not even the
     * projection.
     */
    public ScreenRecord(Context context, MediaProjection mediaProjection){
        if(context != null && mediaProjection != null) {
            this.mediaProjection = mediaProjection;
            mDisplayManager = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            Display mDisplay = manager.getDefaultDisplay();
            mDisplay.getMetrics(metrics);
            deviceWidth = metrics.widthPixels;
            deviceHeight = metrics.heightPixels;

            mDisplay.getRealSize(resolution);
            Log.e("","deviceWidth = "+deviceWidth +"  deviceHeight = "+deviceHeight
                    +"  resolution.x = "+resolution.x+"  resolution.y = "+resolution.y);


        }
    }

    /**
     * Returns -1 on a null or unsupported parameter, otherwise native_create's result. The
     * caller's PushParam is changed in place (encode type and rounded size) and kept as
     * this.pushParam whatever native_create returns.
     */
    public int create(PushParam pushParam){
        int result = -1;

        if(pushParam == null) {
            Log.e(TAG, "[Record] push param is null, please input param value!");
        }else if(!PushParam.checkSupportType(pushParam.getAudioChannel(), PushParam.SUPPORT_AUDIO_CHANNEL)) {
            Log.e(TAG, "[Record] push param audio channel is not support, please input param value again!");
        }else if(!PushParam.checkSupportType(pushParam.getAudioSampleRate(), PushParam.SUPPORT_AUDIO_SAMPLERATE)) {
            Log.e(TAG, "[Record] push param audio sample rate is not support, please input param value again!");
        }else {
            pushParam.setEncodeType(PushParam.PUSH_DATA_HARD_ENCODE);
            mediacodeSize(pushParam);
            // Resets to 0 so pushAudioData rejects buffers until startRecord succeeds.
            pushStatus = 0;
            int ret = native_create(pushParam);
            Log.e(TAG,"create recorder ret = "+ret);
            this.pushParam = pushParam;

            androidUtils = new AndroidUtils();
            result = ret;
        }
        return result;
    }

    /**
     * An engineHandle of 0 is treated as not created; it is zeroed even when native_destory fails,
     * so a second call only logs.
     */
    public void destory(){


        if (engineHandle  == 0) {
            Log.e(TAG, "The engine is not create, please create first!!");
        }else {
            pushStatus = 0;
            int success = native_destory();
            if(success != 0)
                Log.e(TAG, "destoryEngine ERROR ret = " + success);
            engineHandle = 0;
        }
    }

    /**
     * Returns 0 once the display is mirrored, else -1. The url goes only to the native push; the
     * MP4 is written to mDstPath.
     */
    public int startRecord(String url){

        // Cleared so the first audio buffer after this start sets a new time base.
        startPushTime = 0;

        int result = -1;

        // Checked before anything starts, so a missing projection leaves nothing to release.
        if(Build.VERSION.SDK_INT >= 21 && mediaProjection == null){
            Log.e(TAG,"mediaProjection is null!");
            return result;
        }
        int ret = native_startPush(url);
        // Failure here returns -1 before any Java-side object is created.
        if(ret != 0){
            Log.e(TAG, "startPush ERROR ret = " + ret);
        }else {
            try {
                // References are cleared first so that, if a constructor throws,
                // releaseFailedStart stops only objects made in this attempt.
                mMuxer = null;
                encodeAudio = null;
                encodeRecord = null;
                // One muxer is shared by the audio and video encoders.
                mMuxer = new KkMediaMuxer(mDstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                encodeAudio = new EncodeAudio(this, pushParam, mMuxer, false);
                encodeAudio.start();

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    encodeRecord = new EncodeRecord(this, pushParam, mMuxer, false);
                    encodeRecord.start();
                }

            } catch (Exception e) {
                Log.e(TAG,"create mediacodec is error!");
                releaseFailedStart();
                return result;
            }
            // The display uses the rounded video size and density 50 and renders into the
            // encoder's input surface; API 21+ mirrors through the projection, API 19–20 use
            // DisplayManager with public and secure flags.
            if(Build.VERSION.SDK_INT >= 21){
                mVirtualDisplay = mediaProjection.createVirtualDisplay("Remote Droid",
                        pushParam.getVideoWidth(), pushParam.getVideoHeight(), 50,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, encodeRecord.getSurface(), null, null);
            }else if(Build.VERSION.SDK_INT >= 19){
                mVirtualDisplay = mDisplayManager.createVirtualDisplay("Remote Droid",
                        pushParam.getVideoWidth(), pushParam.getVideoHeight(), 50,
                        encodeRecord.getSurface(),
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_SECURE);
            }

            // Set last so pushAudioData accepts buffers only after every step above has succeeded.
            pushStatus = PushParam.KKPUSH_STATUS_START;
            result = 0;
        }

        return result;
    }

    /**
     * Stops in order: muxer, virtual display and projection, video encoder, audio queue and
     * thread, then the native push; status becomes STOP even if native_stopPush fails.
     */
    public void stopRecord(){
        if (engineHandle  == 0) {
            Log.e(TAG, "The engine is not create, please create first!!");
        }else {
            if(mMuxer != null){
                mMuxer.stopMuxer();
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){

                if(mVirtualDisplay != null) {
                    mVirtualDisplay.release();
                }

                if(mediaProjection!=null)
                    mediaProjection.stop();

                if(encodeRecord != null)
                encodeRecord.stopEncode();
            }
            if(encodeAudio != null){
                // Pending buffers are dropped before the audio thread is stopped.
                audioQueue.clear();
                encodeAudio.stopThread();
            }


            startPushTime = 0;
            int ret = native_stopPush();
            if(ret != 0)
                Log.e(TAG, "stopPush ERROR ret = " + ret);

            pushStatus = PushParam.KKPUSH_STATUS_STOP;
        }
    }

    public long getTransmitSize() {
        return androidUtils.getTotalBytes();
    }


    @Override
    public int pushAudioData(byte[] data, int bufLen, long timestamp){

        int result = 0;

        if (engineHandle  == 0) {
            Log.e(TAG, "The engine is not create, please create first!!");
            result = -1;
        }else if(pushStatus != PushParam.KKPUSH_STATUS_START) {
            Log.e(TAG, "The engine is not start push, please wait!!");
            result = -3;
        }else {
            // A buffer whose timestamp is 0 leaves the base unset, so the following buffer becomes
            // the base.
            if(startPushTime == 0){
                startPushTime = timestamp;
            }
            audioData = new SendData(data, bufLen, 0, 0, timestamp - startPushTime);
            audioQueue.offer(audioData);
        }

        return result;
    }

    /**
     * True when Shell.SU reports superuser access is available.
     */
    public boolean superUser(){
        return Shell.SU.available();
    }

    public void suShellRun(String command){
        Shell.SU.run(command);
    }

    // Releases what startRecord created before it returned -1
    private void releaseFailedStart(){
        // The virtual display is not yet created when this runs, so it is not released, and
        // pushStatus is left unchanged.
        if(mMuxer != null)
            mMuxer.stopMuxer();
        if(encodeRecord != null)
            encodeRecord.stopEncode();
        if(encodeAudio != null){
            audioQueue.clear();
            encodeAudio.stopThread();
        }
        int ret = native_stopPush();
        if(ret != 0)
            Log.e(TAG, "stopPush ERROR ret = " + ret);
    }

    // Rounds the video size up to multiples the hardware encoder accepts
    private void mediacodeSize(PushParam pushParam){
        // Width rounds up to a multiple of 32 and height to a multiple of 8: 720x1284 becomes
        // 736x1288, since 720 % 32 = 16 adds 16 and 1284 % 8 = 4 adds 4; exact multiples are left
        // alone.
        int width = pushParam.getVideoWidth();
        int widthOffset = width % 32;
        if(widthOffset != 0){
            width += (32 - widthOffset);
            pushParam.setVideoWidth(width);
        }

        int height = pushParam.getVideoHeight();
        int heightOffset = height % 8;
        if(heightOffset != 0){
            height += (8- heightOffset);
            pushParam.setVideoHeight(height);
        }
    }

    /**
     * Supplies the projection after construction, which the single-argument constructor needs
     * before startRecord on API 21+.
     */
    public void setMediaProjection(MediaProjection mediaProjection){
        this.mediaProjection = mediaProjection;
    }
}
