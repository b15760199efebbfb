/*
 * Runs a capture-and-record session on top of inherited Encoder state: createEngine checks and
 * stores a PushParam2, then, in record mode 2, startRecordSV attaches the camera and starts an mp4
 * Muxer with video plus an optional audio track. encodeFrame feeds audio, and stopRecordSV tears
 * the parts down and, in record mode 2, runs a trim thread and then a push thread. Calls must come
 * in that order, closed by destroyEngine. Two inherited fields carry the state: status is 0 until
 * createEngine succeeds and again after destroyEngine, and frameTotal is 1 only between a
 * successful startRecordSV and stopRecordSV.
 */
package com.galmeto.audio;

import com.galmeto.engine.push.MRect;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.galmeto.config.Counters;
import com.galmeto.config.Preferences;
import com.galmeto.engine.push2.CameraCapture2;
import com.galmeto.engine.push2.CameraMode;
import com.galmeto.engine.push2.CameraPreviewer;
import com.galmeto.engine.push2.Geometry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PushEngine2
  extends Encoder
{
  /**
   * Read once when the class loads; it gates only the verbose Log.i calls.
   */
  private static final boolean debugEnabled = Preferences.isEnabled();
  private static String logTag = "SVEngine";
  /**
   * Volatile because Heartbeat polls it from its own thread while setBackgroundMode and
   * stopRecordSV change it; turning it false ends that loop.
   */
  private volatile boolean runInBackground = false;
  private Counters recordStatus = null;
  private AudioCodec audioCodec;
  private FfmpegHandler ffmpegHandler = null;
  private AacTranscoder aacTransmitter;
  private Muxer mp4Recorder;
  private int cameraId;
  private boolean mirror;
  private int cameraMode;
  /**
   * Audio source of the current recording: 0 none, 1 AAC transcoded from a file, 2 live frames; it
   * also goes to Muxer.stopRecording and VideoMusicTrimmer.
   */
  private int recordSvMode = 1;
  /**
   * Filled from the muxer in startRecording; getOutputPath reads index 1, so it needs a recording
   * to have been started.
   */
  private File[] segmentFiles = null;
  private CameraCapture2 cameraSource;
  /**
   * These timing, key-flag and speed lists are the same objects handed to the track encoders in
   * startRecording and then to VideoMusicTrimmer in finishRecording; startRecording empties them
   * so each recording starts fresh.
   */
  private List<Long> videoPtsList = new ArrayList<>();
  private List<Long> audioPtsList = new ArrayList<>();
  private List<Long> aacPtsList = new ArrayList<>();
  private List<Long> aacTimeList = new ArrayList<>();
  private List<Long> videoTimeList = new ArrayList<>();
  private List<Long> audioTimeList = new ArrayList<>();
  /**
   * Captured when recording stops and passed to VideoMusicTrimmer.
   */
  private long videoDuration = 0L;
  private long videoStartTime = 0L;
  private long aacDuration = 0L;
  private long mp4Duration = 0L;
  private List<Boolean> videoKeyFlags = new ArrayList<>();
  private List<Boolean> audioKeyFlags = new ArrayList<>();
  private CameraPreviewer cameraPreviewer = null;
  private float playbackSpeed = 1.0F;
  /**
   * At each start the video and live-audio lists get the current playbackSpeed as their first
   * entry; the AAC list starts empty.
   */
  private List<Float> videoSpeeds = new ArrayList<>();
  private List<Float> aacSpeeds = new ArrayList<>();
  private List<Float> audioSpeeds = new ArrayList<>();
  /**
   * No-op callbacks required by the MediaAudioEncoder constructor.
   */
  private final FrameQueue.FrameListener frameListener = new FrameQueue.FrameListener()
  {
    @Override
    public void onStopped(FrameQueue encoder) {}
    
    @Override
    public void onStarted(FrameQueue encoder) {}
  };
  
  /**
   * Returns -1 when the param is null, a value fails isParamSupported (kind 1 channels, 2 sample
   * rate, 3 video format) or push mode 2 runs below SDK 18; otherwise the result of configure.
   * Only the success path stores config and marks the engine created.
   */
  public int createEngine(PushParam2 pushParam)
  {
    int i = -1;
    Log.i(logTag, "PushEngine createEngine");
    System.out.println("PushEngine createEngine");
    if (pushParam == null)
    {
      Log.e(logTag, "[PUSH] push param is null, please input param value!");
    }
    else if (!PushParam2.isParamSupported(pushParam.getAudioChannels(), 1))
    {
      Log.e(logTag, "[PUSH] push param audio channel is not support, please input param value again!");
    }
    else if (!PushParam2.isParamSupported(pushParam.getAudioSampleRate(), 2))
    {
      Log.e(logTag, "[PUSH] push param audio sample rate is not support, please input param value again!");
    }
    else if (!PushParam2.isParamSupported(pushParam.getVideoFormat(), 3))
    {
      Log.e(logTag, "[PUSH] push param video format is not support, it support NV21, please input param value again!");
    }
    else
    {
      // Fixed default; initHardEncoder replaces it with the encoder's colour format when it finds
      // one.
      pushParam.setEncodeBufferSize(1342179345);
      // Push mode 2 forces the hardware record mode, so it needs SDK 18 or later.
      if (pushParam.getPushMode() == 2)
      {
        if (Build.VERSION.SDK_INT < 18)
        {
          Log.e(logTag, "[PUSH] push param push mode smooth is not support, the android sdk is too less!");
          return i;
        }
        pushParam.setRecordMode(2);
      }
      // initHardEncoder can drop the record mode back to 1, and every later getRecordMode() == 2
      // check sees that outcome.
      if (pushParam.getRecordMode() == 2) {
        initHardEncoder(pushParam);
      }
      // Zero means created but not started; encodeFrame rejects frames until startRecordSV sets 1.
      frameTotal = 0;
      i = configure(pushParam);
      // Any non-zero status counts as created; the other methods only test for 0.
      status = -1;
      config = pushParam;
      recordStatus = new Counters();
      Log.i(logTag, "PushEngine createEngine ret = " + i + "       engineHandle = " + status);
    }
    return i;
  }
  
  /**
   * Flushes only a created engine and returns flush's result, or 0 if nothing was created; status
   * returns to 0 even when flush fails, so a second call does nothing.
   */
  public int destroyEngine()
  {
    int i = 0;
    Log.i(logTag, "PushEngine destoryEngine");
    System.out.println("PushEngine destoryEngine");
    if (status != 0)
    {
      frameTotal = 0;
      i = flush();
      if (i != 0)
      {
        Log.e(logTag, "PushEngine destoryEngine ERROR ret = " + i);
        System.out.println("PushEngine destoryEngine ERROR ret = " + i);
      }
      status = 0;
    }
    return i;
  }
  
  /**
   * Index 1 of the muxer's output files; segmentFiles is null until startRecording has run.
   */
  public String getOutputPath()
  {
    return segmentFiles[1].toString();
  }
  
  /**
   * Forwards the pause flag to each component that exists and skips absent ones; unlike
   * setBackgroundMode it does not call the inherited setPaused.
   */
  public void setPaused2(boolean paused)
  {
    if (debugEnabled) {
      Log.i(logTag, "PushEngine changePauseState: isPause=" + paused);
    }
    if (videoEncoder != null) {
      videoEncoder.changePauseState(paused);
    }
    if (ffmpegHandler != null) {
      ffmpegHandler.setPaused(paused);
    }
    if (aacTransmitter != null) {
      aacTransmitter.setPaused(paused);
    }
    if (sink != null) {
      sink.changePauseState(paused);
    }
  }
  
  /**
   * Kept so the next startRecording seeds the speed lists and the AAC transcoder with it;
   * finishRecording also scales aacDuration by it.
   */
  public void setSpeed(float speed)
  {
    playbackSpeed = speed;
    if (videoEncoder != null) {
      videoEncoder.setPlaybackSpeed(speed);
    }
    if (aacTransmitter != null) {
      aacTransmitter.setPlaybackRate(speed);
    }
    if (sink != null) {
      sink.setSpeed(speed);
    }
  }
  
  /**
   * Returns null when no video encoder exists, as before startRecording or after stopRecordSV in
   * push mode 2.
   */
  public Bitmap captureScreenBitmap()
  {
    if (debugEnabled) {
      Log.i(logTag, "PushEngine getCatureScreenBmp");
    }
    if (videoEncoder != null) {
      return videoEncoder.getScreenshot();
    }
    return null;
  }
  
  /**
   * Stops the video recording, releases the live-audio sink and drops the transcoder's last
   * segment, each only if present; the references stay set.
   */
  public void releaseRecordResources()
  {
    if (videoEncoder != null) {
      videoEncoder.stopRecording2();
    }
    if (sink != null) {
      sink.release();
    }
    if (aacTransmitter != null) {
      aacTransmitter.removeLastSegment();
    }
  }
  
  /**
   * The record mode picks the audio source: 0 is video only, 1 transcodes the file given in
   * audioPath to AAC, and 2 encodes live audio frames. Any other value records video only and
   * logs the skip.
   */
  public void startRecording(Context context, int recordMode, String audioPath, String outputDir)
  {
    recordSvMode = recordMode;
    if (debugEnabled) {
      Log.i(logTag, "PushEngine startRecording: mRecordSvMode=" + recordSvMode);
    }
    try
    {
      // A fresh Muxer per recording; it is told to expect two encoders for every mode other than
      // 0, and one for video only.
      mp4Recorder = new Muxer(".mp4", outputDir);
      segmentFiles = mp4Recorder.getOutputFiles();
      mp4Recorder.setEncoderCount(recordSvMode != 0 ? 2 : 1);
      videoPtsList.clear();
      audioPtsList.clear();
      aacPtsList.clear();
      videoTimeList.clear();
      videoKeyFlags.clear();
      audioTimeList.clear();
      audioKeyFlags.clear();
      aacTimeList.clear();
      videoSpeeds.clear();
      aacSpeeds.clear();
      audioSpeeds.clear();
      videoSpeeds.add(Float.valueOf(playbackSpeed));
      // The video encoder gets both the video and audio PTS lists alongside its own time, key-flag
      // and speed lists.
      videoEncoder = new BitrateSetter(mp4Recorder, videoPtsList, audioPtsList, videoTimeList, videoKeyFlags, videoSpeeds);
      // Base directory for the transcoder's intermediate AAC file.
      String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
      switch (recordSvMode)
      {
      case 0: 
        break;
      case 1: 
      {
        String model = Build.MODEL.toLowerCase();
        // MX4 devices need the camera released while the AAC transcoder starts
        if (model.indexOf("mx4") != -1) {
          releaseCamera();
        }
        aacTransmitter = new AacTranscoder(context, audioPath, storagePath + "/dawang.aac", mp4Recorder, aacPtsList, aacTimeList, aacSpeeds);
        aacTransmitter.setPlaybackRate(playbackSpeed);
        // Reopens the camera with the saved index and mirror flag once the transcoder exists,
        // passing 1 as snapshotHeight.
        if (model.indexOf("mx4") != -1) {
          startPreview(cameraId, 1, mirror);
        }
        // Started only after the preview is back, so on the matched model the camera stays
        // released only while the transcoder is constructed.
        aacTransmitter.start2();
        break;
      }
      case 2: 
      {
        if (debugEnabled) {
          Log.i(logTag, "PushEngine startRecording: new MediaAudioEncoder");
        }
        // Seeds the live-audio speed list before the encoder is built on it.
        audioSpeeds.add(Float.valueOf(playbackSpeed));
        sink = new MediaAudioEncoder(mp4Recorder, frameListener, audioTimeList, audioKeyFlags, audioSpeeds);
        break;
      }
      default: 
      {
        Log.e("", "Skipping unsupported record " + recordSvMode);
        break;
      }
      }
      // The muxer is prepared and started only after every track source is attached. An
      // IOException anywhere above is logged and leaves mp4Recorder null.
      mp4Recorder.prepare();
      mp4Recorder.startRecording();
    }
    catch (IOException e)
    {
      // startRecordSV treats this null as failure and returns -2.
      mp4Recorder = null;
      Log.e(logTag, "startCapture:", e);
    }
  }
  
  public void releaseCamera()
  {
    // Does nothing when startRecordSV has not supplied a camera source.
    if (cameraSource != null) {
      cameraSource.release();
    }
  }
  
  /**
   * False when startRecordSV has not yet supplied a camera source; otherwise the source's open
   * result.
   */
  public boolean openCamera(int cameraIndex)
  {
    if (cameraSource == null) {
      return false;
    }
    return cameraSource.open(cameraIndex);
  }
  
  /**
   * Returns false when no previewer has been set or the camera fails to open, true otherwise.
   * Index and mirror are saved before opening so a later restart reuses them. Camera mode 1 skips
   * configuration; otherwise encode mode is 1 only for an unmirrored back camera and 3 in every
   * other case, e.g. an unmirrored front camera gets FLIP_NORMAL with true and mode 3.
   */
  public boolean startPreview(int cameraIndex, int snapshotHeight, boolean mirrored)
  {
    Log.i(logTag, "startPreview");
    if (cameraPreviewer == null)
    {
      Log.e("jdoe", "jdoe mPushEngine is null");
      return false;
    }
    Log.i(logTag, "startPreview bef openCam");
    mirror = mirrored;
    cameraId = cameraIndex;
    if (!openCamera(cameraId))
    {
      Log.e(logTag, "opencam failed");
      return false;
    }
    Camera camera = cameraSource.getCamera();
    Log.i(logTag, "startPreview bef setCamera");
    if (cameraMode != 1)
    {
      Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
      Camera.getCameraInfo(cameraId, cameraInfo);
      int encodeMode;
      if (!mirror)
      {
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
          cameraPreviewer.configureCamera(camera, cameraId, CameraPreviewer.FLIP_NORMAL, true, snapshotHeight);
          encodeMode = 3;
        }
        else
        {
          cameraPreviewer.configureCamera(camera, cameraId, CameraPreviewer.FLIP_NORMAL, true, snapshotHeight);
          encodeMode = 1;
        }
      }
      else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
      {
        cameraPreviewer.configureCamera(camera, cameraId, CameraPreviewer.FLIP_MIRROR, false, snapshotHeight);
        encodeMode = 3;
      }
      else
      {
        cameraPreviewer.configureCamera(camera, cameraId, CameraPreviewer.FLIP_MIRROR, false, snapshotHeight);
        encodeMode = 3;
      }
      setEncodeMode(encodeMode);
    }
    return true;
  }
  
  /**
   * Returns -1 if the engine is not created or url is null or empty, -2 if record mode 2 fails to
   * start the mp4 recording, else setCodecName's result. Camera, index, mirror, previewer and mode
   * are stored before startRecording because its model-specific path restarts the preview from
   * these fields.
   */
  public int startRecordSV(Context context, String url, int recordMode, String audioPath, CameraCapture2 camera, int cameraIndex, boolean mirrored, CameraPreviewer previewer, int cameraMode, String outputDir)
  {
    int i = -1;
    if (debugEnabled) {
      Log.i(logTag, "PushEngine startRecordSV");
    }
    if (status == 0)
    {
      Log.e(logTag, "PushEngine[ startRecordSV ] The engine is not create, please create first!!");
      return i;
    }
    // equalsIgnoreCase("") matches only the empty string.
    if ((url == null) || ("".equalsIgnoreCase(url)))
    {
      Log.e(logTag, "PushEngine[PUSH] push url can not null!");
      return i;
    }
    if (config.getRecordMode() == 2) {
      try
      {
        cameraSource = camera;
        cameraId = cameraIndex;
        mirror = mirrored;
        cameraPreviewer = previewer;
        this.cameraMode = cameraMode;
        startRecording(context, recordMode, audioPath, outputDir);
        if (mp4Recorder == null) {
          return -2;
        }
      }
      catch (Exception e)
      {
        Log.e(logTag, "PushEngine startRecordSV startRecording is error!");
        return -2;
      }
    }
    // Zero makes encodeFrame take the next frame's timestamp as the new origin.
    startTimeMs = 0L;
    Log.i(logTag, "before PushEngine native_startPush");
    i = setCodecName(url);
    Log.i(logTag, "after PushEngine native_startPush");
    if (i != 0) {
      Log.e(logTag, "PushEngine startPush ERROR ret = " + i);
    } else {
      // encodeFrame accepts frames only while frameTotal is 1.
      frameTotal = 1;
    }
    return i;
  }
  
  /**
   * Stops the muxer first and keeps its sample time, then stops and drops whichever audio parts
   * exist, then runs VideoMusicTrimmer over the segments and waits for it and for the push task.
   * The calling thread blocks until both threads end.
   */
  private void finishRecording()
  {
    if (mp4Recorder != null)
    {
      mp4Recorder.stopRecording(recordSvMode);
      mp4Duration = mp4Recorder.getSampleTime();
      mp4Recorder = null;
    }
    if (audioCodec != null)
    {
      if (debugEnabled) {
        Log.i(logTag, "pushEngine stopRecording audioCodec");
      }
      audioCodec.stopThread();
      audioCodec.release();
      audioCodec = null;
    }
    if (aacTransmitter != null)
    {
      aacDuration = aacTransmitter.getAverageFrameDuration();
      aacTransmitter.stop();
      aacTransmitter = null;
      if (debugEnabled) {
        Log.i(logTag, "pushEngine stopRecording mTransAacHandlerPure " + aacTransmitter);
      }
    }
    if (ffmpegHandler != null)
    {
      ffmpegHandler.stop();
      ffmpegHandler = null;
    }
    if (debugEnabled) {
      Log.i(logTag, "pushEngine bef decodeVideoDelVAMusic ");
    }
    // Fixed base scaled by speed, replacing the transcoder's value read above: speed 2.0 gives
    // 52244, speed 0.5 gives 13061.
    this.aacDuration = ((long)(26122.0F * playbackSpeed));
    VideoMusicTrimmer video = new VideoMusicTrimmer(this.segmentFiles, this.videoStartTime, this.aacDuration, this.mp4Duration, this.videoTimeList, this.videoKeyFlags, this.audioTimeList, this.audioKeyFlags, this.recordSvMode, this.videoSpeeds, this.aacSpeeds, this.audioSpeeds);
    // The trimmer runs on its own thread, but this loop polls isAlive once a second, so the wait
    // can last up to a second past its end.
    Thread vdTh = new Thread(video);
    vdTh.start();
    for (;;)
    {
      if (!vdTh.isAlive())
      {
        if (debugEnabled) {
          Log.i(logTag, "vdTh end ");
        }
        awaitPushThread("", "");
        return;
      }
      try
      {
        Thread.sleep(1000L);
      }
      catch (InterruptedException e)
      {
        // An interrupt is only printed; the wait continues.
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Runs a PushUrlTask built from segPathArg on a new thread and returns once that thread has
   * ended, polling each second like finishRecording.
   */
  public void awaitPushThread(String segPathArg, String mp4PathArg)
  {
    PushUrlTask task = new PushUrlTask(segPathArg);
    Thread pPTh = new Thread(task);
    pPTh.start();
    for (;;)
    {
      if (!pPTh.isAlive())
      {
        if (debugEnabled) {
          Log.i(logTag, "pPTh end ");
        }
        return;
      }
      try
      {
        Thread.sleep(1000L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Returns -1 when the engine is not created, otherwise the inherited finish result.
   */
  public int stopRecordSV()
  {
    int i;
    if (debugEnabled) {
      Log.i(logTag, "PushEngine stopRecordSV");
    }
    if (status == 0)
    {
      Log.e(logTag, "PushEngine[ stopPush ] The engine is not create, please create first!!");
      i = -1;
    }
    else
    {
      // Set before teardown so frames arriving during shutdown get -3 from encodeFrame instead of
      // reaching encoders being stopped.
      frameTotal = 2;
      if (config.getRecordMode() == 2)
      {
        // Duration and first sample time are read before stopRecording2 and before the reference
        // is cleared, because finishRecording passes them on to the trimmer.
        if ((config.getPushMode() == 2) && (videoEncoder != null))
        {
          videoDuration = videoEncoder.getSampleTime();
          videoStartTime = videoEncoder.getFirstSampleTime();
          videoEncoder.stopRecording2();
          videoEncoder = null;
        }
        else if (encoderThread != null)
        {
          // Queued input is dropped before the encoder thread is released.
          inputQueue.clear();
          encoderThread.release();
        }
        finishRecording();
      }
      // Ends any running Heartbeat loop.
      this.runInBackground = false;
      this.startTimeMs = 0L;
      i = finish();
      if (i != 0)
      {
        Log.e(logTag, "PushEngine stopPush ERROR ret = " + i);
        System.out.println("PushEngine stopPush ERROR ret = " + i);
      }
      else
      {
        frameTotal = 2;
      }
      Log.i(logTag, "leave stopPush, textureEncoder=" + videoEncoder);
      System.out.println("leave stopPush, textureEncoder=" + videoEncoder);
    }
    return i;
  }
  
  /**
   * Returns -1 if not created, -3 if not started, else 0 or encodeBuffer's error. In record mode 2
   * with an audio thread the frame goes into an AudioFrame whose timestamp counts from the first
   * frame: first at 5000 gives 0, next at 5023 gives 23.
   */
  @Override
  public int encodeFrame(byte[] data, int size, long timestamp)
  {
    int i = 0;
    if (status == 0)
    {
      Log.e(logTag, "pushAudioData: The engine is not create, please create first!!");
      i = -1;
    }
    else if (frameTotal != 1)
    {
      Log.e(logTag, "pushAudioData: The engine is not start push, please wait!!");
      i = -3;
    }
    else
    {
      byte[] frameData;
      if (isMuted())
      {
        // A muted frame keeps its length but carries only zero bytes.
        frameData = new byte[size];
        Arrays.fill(frameData, (byte)0);
      }
      else
      {
        frameData = data;
      }
      if ((config.getRecordMode() == 2) && (audioThread != null))
      {
        if (startTimeMs == 0L) {
          startTimeMs = timestamp;
        }
        // The AudioFrame constructor copies the bytes, so the caller may reuse data once this
        // returns.
        lastFrame = new AudioFrame(frameData, size, 0, 0, timestamp - startTimeMs);
        outputQueue.offer(lastFrame);
      }
      else
      {
        i = encodeBuffer(frameData, size, timestamp);
        if (i != 0) {
          Log.e(logTag, "pushAudioData ERROR ret = " + i);
        }
      }
    }
    return i;
  }
  
  /**
   * Passes the flag to the inherited setEnabled and logs any non-zero result.
   */
  public int changeBitRate(boolean enabled)
  {
    int i = setEnabled(enabled);
    if (i != 0) {
      Log.e(logTag, "setChangeBitRate ERROR ret = " + i);
    }
    return i;
  }
  
  /**
   * Needs config, which only a successful createEngine sets.
   */
  public boolean isMuted()
  {
    return config.isMuteAudio();
  }
  
  /**
   * startPreview passes 1 or 3 here.
   */
  public int setEncodeMode(int mode)
  {
    return setBitrate(mode);
  }
  
  /**
   * Acts only while started and when the flag changes, so repeating the current value returns 0
   * with no effect. Entering background in record mode 2 starts a Heartbeat thread that lives
   * until the flag is cleared. Returns the inherited setPaused result.
   */
  public int setBackgroundMode(boolean background)
  {
    int i = 0;
    Log.i(logTag, "enter setRunBackGround, isBackGround = " + background);
    System.out.println("enter setRunBackGround, isBackGround = " + background);
    if ((frameTotal == 1) && (runInBackground != background))
    {
      runInBackground = background;
      if ((runInBackground) && (config.getRecordMode() == 2))
      {
        PushEngine2.Heartbeat heartbeat = new PushEngine2.Heartbeat();
        new Thread(heartbeat).start();
      }
      if (videoEncoder != null) {
        videoEncoder.setBackground(this.runInBackground);
      }
      i = setPaused(background);
    }
    return i;
  }
  
  /**
   * Every named camera mode overrides the requested rate: still gives 1 and video, preview or live
   * give 15. Any other mode keeps frameRate.
   */
  public void setZoom(int frameRate, Geometry geometry, int mode)
  {
    int i = frameRate;
    if (mode == CameraMode.MODE_STILL) {
      i = 1;
    } else if (mode == CameraMode.MODE_VIDEO) {
      i = 15;
    } else if (mode == CameraMode.MODE_PREVIEW) {
      i = 15;
    } else if (mode == CameraMode.MODE_LIVE) {
      i = 15;
    }
    // The filter config gets the adjusted rate, e.g. MODE_STILL with 30 requested passes 1, and is
    // skipped when either the video encoder or config is missing.
    setFrameRate(i);
    if ((videoEncoder != null) && (config != null)) {
      videoEncoder.setFilterConfig(i, config.getWidth(), config.getHeight(), geometry);
    }
  }
  
  /**
   * Sets record mode back to 1 when the SDK is below 19, MediaCodec is missing, the controller
   * cannot be built or it reports colour format 0. Otherwise it aligns the frame size and, outside
   * push mode 2, creates the encoder thread.
   */
  private void initHardEncoder(PushParam2 pushParam)
  {
    Log.i(logTag, "hardEncodeInit");
    System.out.println("hardEncodeInit");
    if (Build.VERSION.SDK_INT < 19)
    {
      Log.i(logTag, "Phone does not support the MediaCodec API, SDK need > JELLY_BEAN_MR2");
      System.out.println("Phone does not support the MediaCodec API, SDK need > JELLY_BEAN_MR2");
      pushParam.setRecordMode(1);
      return;
    }
    try
    {
      Class.forName("android.media.MediaCodec");
      Log.i(logTag, "Phone supports the MediaCoded API");
    }
    catch (ClassNotFoundException e)
    {
      Log.i(logTag, "Phone does not support the MediaCodec API");
      pushParam.setRecordMode(1);
      return;
    }
    // the hardware encoder needs a width aligned to 32 and a height aligned to 16
    MRect cropRect = pushParam.getCropRect();
    int width;
    int height;
    if (cropRect != null)
    {
      // With a crop rect both sides round up and the rect grows at right and bottom: width 350 has
      // remainder 30, so right moves by 2 and width becomes 352.
      width = cropRect.right - cropRect.left;
      int widthRemainder = width % 32;
      if (widthRemainder != 0)
      {
        cropRect.right += 32 - widthRemainder;
        width += 32 - widthRemainder;
        pushParam.setWidth(width);
      }
      height = cropRect.bottom - cropRect.top;
      int heightRemainder = height % 16;
      if (heightRemainder != 0)
      {
        height = height + 16 - heightRemainder;
        cropRect.bottom += 16 - heightRemainder;
        pushParam.setHeight(height);
      }
    }
    else
    {
      // Without a crop rect width rounds down but height rounds up: 350 by 350 becomes 320 by 352.
      width = pushParam.getWidth();
      if (width % 32 != 0)
      {
        width -= width % 32;
        pushParam.setWidth(width);
      }
      height = pushParam.getHeight();
      if (height % 16 != 0)
      {
        height = height + 16 - height % 16;
        pushParam.setHeight(height);
      }
    }
    // In push mode 2 no BitrateController is built here.
    if (pushParam.getPushMode() != 2)
    {
      try
      {
        encoderThread = new BitrateController(this, pushParam);
      }
      catch (Exception e)
      {
        pushParam.setRecordMode(1);
        return;
      }
      // Width times height times 1.5: 640 by 480 gives 460800.
      frameIndex = (height * width * 3 / 2);
      int colorFormat = encoderThread.getColorFormat();
      // Zero means no usable colour format, so the soft path is used.
      if (colorFormat != 0)
      {
        pushParam.setEncodeBufferSize(colorFormat);
      }
      else
      {
        Log.e(logTag, "hard encode video color is not support, using soft encode !");
        pushParam.setRecordMode(1);
      }
    }
  }
  
  /**
   * While background mode lasts, requests a frame from the video encoder every 60 ms in push mode
   * 2, numbering them from 1; the loop ends once runInBackground turns false.
   */
  protected class Heartbeat
    implements Runnable
  {
    private int interval = 60;
    private int frameCounter = 0;
    
    public Heartbeat()
    {
      this.frameCounter = 1;
    }
    
    @Override
    public void run()
    {
      while (PushEngine2.this.runInBackground)
      {
        if ((PushEngine2.this.config.getPushMode() == 2) && (PushEngine2.this.videoEncoder != null)) {
          // The counter advances only when a frame is scheduled.
          PushEngine2.this.videoEncoder.scheduleFrame(this.frameCounter++, this.interval);
        }
        try
        {
          Thread.sleep(this.interval);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
      }
    }
  }
}
