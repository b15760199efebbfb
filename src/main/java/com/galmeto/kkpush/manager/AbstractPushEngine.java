package com.galmeto.kkpush.manager;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.engine.kklivepush.KKLiveEngine_Ex;
import com.galmeto.engine.kklivepush.KKPushConfig;
import com.galmeto.engine.live.BeautyFlag;
import com.galmeto.engine.push.BaseEngine;
import com.galmeto.engine.render.KKImageRenderer;
import com.galmeto.engine.render.KkGLSurfaceView;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cache.ConfigMap;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.SerialTaskQueue;
import com.galmeto.kkcommon.util.StreamEventReporter;
import com.galmeto.kkpush.PushSettings;

public abstract class AbstractPushEngine extends PushController implements BaseEngine.OnPushMessageListener {

    private static final String TAG = AbstractPushEngine.class.getSimpleName();
    protected String pushUrl;
    protected KKLiveEngine_Ex engine = null;
    protected KKPushConfig pushConfig = null;
    /**
     * connected is reset on every successful start and set when the engine reports the link is up.
     * The reconnect handlers use it to tell a first connection attempt from a drop after
     * connecting.
     */
    protected boolean isPushing = false, connected; //是否正在推流
    protected final Object pushLock = new Object(); //推流锁对象
    protected boolean engineCreated = false; //推流引擎是否已创建
    private boolean muted = false;
    protected SerialTaskQueue workQueue;
    private boolean rateHalfChecked;
    RateMonitor rateMonitor;

    protected Context context;
    protected PushStatusListener listener;

    public AbstractPushEngine(Context context, PushStatusListener listener) {
        // The native library is loaded once per process, and the shared flag stops later instances
        // from loading it again.
        if (!CommonSettings.getInstance().isPushLibLoaded()) {
            loadNativeLibrary();
            CommonSettings.getInstance().setPushLibLoaded(true);
        }
        this.context = context;
        this.listener = listener;
        // All start, stop and destroy work runs on this serial queue, so those steps never overlap
        // each other.
        workQueue = new SerialTaskQueue(10);
    }

    private static void loadNativeLibrary() {
        System.loadLibrary("pushengine");
    }

    protected void initialize() {
        createEngine();//实例化推流引擎
    }

    protected void createEngine() {
        // Runs only once per instance. A second call keeps the existing engine and config.
        if (engine == null) {
            engine = new KKLiveEngine_Ex(createSurfaceView(), context, KKLiveEngine_Ex.Engine_Type.kkengine.ordinal(), BeautyFlag.ARCSOFT_ENGINE040117, true);
            engine.init(context, KKLiveEngine_Ex.Engine_Type.kkengine.ordinal());
            pushConfig = createPushConfig();
        }
    }

    /**
     * Binds listeners early, before the engine is configured. After configureAndCreateEngine it
     * does nothing, because that method binds them itself.
     */
    public void bindMessageListener() {
        if (engine != null && !engineCreated) {
            engine.setOnMessageListener(createPreviewListener(), this, null, createMixTextureListener());
        }
    }

    /**
     * Configures and creates the native engine only on the first push. engineCreated keeps later
     * pushes on the same instance from creating it again.
     */
    protected void configureAndCreateEngine() {
        if (engine != null && !engineCreated) {
            if(pushConfig == null){
                pushConfig = createPushConfig();
            }
            engine.configEngine(pushConfig);
            engine.createEngine();
            engine.setOnMessageListener(createPreviewListener(), this, null, createMixTextureListener());
            engine.setIsAdaptiveBitrate(true);
            engineCreated = true;
        }
    }

    @Override
    public void startPush2(final String pushUrl) {
        DebugLog.info(TAG, "startPush ---- pushUrl = " + pushUrl + " ** mIsPushing = " + isPushing + " ** mEngine = " + engine);
        // Checked again inside startPushInternal, because isPushing or the network may change
        // before the queued task runs.
        if (!TextUtils.isEmpty(pushUrl) && engine != null && !isPushing) {
            this.pushUrl = pushUrl;
            workQueue.post(new SerialTaskQueue.QueueTask() {
                @Override
                public void execute() {
                    startPushInternal();
                }
            });
        }
    }

    @Override
    public void stopPush2() {
        DebugLog.info(TAG, "stopPush ---- ");
        workQueue.post(new SerialTaskQueue.QueueTask() {
            @Override
            public void execute() {
                stopPushInternal();
            }
        });
    }

    protected void startPushInternal() {
        // 网络类型为 0 表示无网络
        DebugLog.info(TAG, "onStartPush ---- "
                + "mPushUrl = " + pushUrl + " ** mEngine = " + engine
                + " ** mIsPushing = " + isPushing + " ** network none =" + (CommonUtil.getNetworkType(context) == 0));
        // Network type 0 means no network. The push is skipped and nothing is reported to the
        // listener.
        if (!TextUtils.isEmpty(pushUrl) && engine != null && !isPushing && CommonUtil.getNetworkType(context) != 0) {
            synchronized (pushLock) {
                // 配置推流引擎并创建
                configureAndCreateEngine();
                // 开始推流
                int ret = engine.startPush(pushUrl, true);
                // On a nonzero start result, stopPushInternal does nothing because isPushing is
                // still false, and the listener is told the push ended.
                if (ret != 0) {
                    stopPushInternal();
                    if (listener != null) {
                        listener.onPushEnded();
                    }
                } else {
                    connected = false;
                    isPushing = true;
                    muted = false;
                    // Re-applies the unmuted state so the engine and listener agree at the start
                    // of every push. muted is cleared first so the state stays consistent even if
                    // the call is skipped.
                    setMuted(false);
                    DebugLog.debug(TAG, "918918=======onStartPush ret = " + ret + ", pushUrl = " + pushUrl);
                }
            }
        }
    }

    protected void stopPushInternal() {
        DebugLog.info(TAG, "onStopPush ----  ** mIsPushing = " + isPushing);
        // Runs only while a push is active, so repeated stop requests are harmless.
        if (isPushing && engine != null) {
            synchronized (pushLock) {
                //停止推流
                int ret = engine.stopPush();
                DebugLog.info(TAG, "onStopPush ---- ret = " + ret);
                isPushing = false;
            }
        }
    }

    @Override
    public boolean isPushing() {
        return isPushing;
    }

    @Override
    public void toggleMute() {
        setMuted(!muted);
    }

    /**
     * Ignored unless a push is active. The listener is not null-checked here, so this must not run
     * after releaseEngine has cleared it.
     */
    private void setMuted(boolean muted) {
        if (engine != null && isPushing) {
            engine.mutedLocalStream(0, 1, muted);
            this.muted = muted;
            if (muted)
                listener.onMuted();
            else
                listener.onUnmuted();
        }
    }

    @Override
    public int startAudioMixing(String path, boolean isLoop, boolean publish, int cycle) {
        // Returns -1 when the engine is gone or the file does not exist; otherwise the engine's
        // own result is passed back.
        if (engine != null && !TextUtils.isEmpty(path) && CommonUtil.fileExists(path)) {
            return engine.startAudioMixing(path, isLoop, publish, cycle);
        } else
            return -1;
    }

    @Override
    public int stopAudioMixing() {
        return engine == null ? -1 : engine.stopAudioMixing();
    }

    @Override
    public void playSoundSnap(String filePath) {
        if (engine != null && !TextUtils.isEmpty(filePath)) {
            // Plays once at pitch 1, centered pan and gain 100, using effect id 0.
            int ret = playEffect(0, filePath, false, 1, 0, 100);
            DebugLog.info(TAG, "playSoundSnap ret = " + ret + " **  filePath = " + filePath);
        }
    }

    @Override
    public void stopSoundSnap() {
        if (engine != null) {
            int ret = stopAllEffects();
            DebugLog.info(TAG, "stopSoundSnap ret = " + ret);
        }
    }

    @Override
    public int playEffect(int effectId, String effectPath, boolean isloop, double pitch, double pan, double gain) {
        return engine != null && !TextUtils.isEmpty(effectPath) ? engine.playEffect(
                effectId, effectPath, isloop, pitch, pan, gain) : -1;
    }

    @Override
    public int stopAllEffects() {
        return engine == null ? -1 : engine.stopAllEffects();
    }

    /**
     * The message ids are engine event codes; the meaning of each is given next to its case.
     */
    @Override
    public void onPushMessage(int msg, Object arg1, Object arg2) {
        DebugLog.info(TAG, "onPushMessage *** msg_id = " + msg);
        switch (msg) {
            case 268435456: // 推流已连接
                connected = true;
                if (listener != null)
                    listener.onPushConnected();

                if (pushUrl != null) {
                    StreamEventReporter.reportBegin(context, pushUrl, 1, 0);
                }
                break;
            case 268435461: // 重连中
                if (listener != null) {
                    listener.onReconnecting();
                }
                if (!connected) {
                    if (pushUrl != null) {
                        StreamEventReporter.reportBegin(context, pushUrl, 0, 2);
                    } else
                        StreamEventReporter.reportBegin(context, "", 0, 2);
                }
                break;
            case 268435462: // 重连成功
                if (listener != null) {
                    listener.onReconnected();
                }
                if (!connected) {
                    if (pushUrl != null) {
                        StreamEventReporter.reportBegin(context, pushUrl, 0, 1);
                    } else
                        StreamEventReporter.reportBegin(context, "", 0, 1);
                }
                break;
            case 268435463: // 推流断开
                // A disconnect queues a stop and then tells the listener and the reporter at once,
                // before that queued stop has run.
                stopPush2();
                if (listener != null)
                    listener.onPushEnded();

                if (pushUrl != null) {
                    StreamEventReporter.reportBegin(context, pushUrl, 0, 3);
                } else
                    StreamEventReporter.reportBegin(context, "", 0, 3);
                break;
            case 268435464: // 上行网络慢
                if (listener != null) {
                    listener.onNetworkSlow();
                }
                if (pushUrl != null) {
                    StreamEventReporter.reportPushNetworkBlock(context, pushUrl, 0L, 1);
                }
                break;
            case 268435468: // 当前上行码率
                DebugLog.debug("hsw", "push speed " + arg1);
                // Bitrate samples are collected only until the monitor has decided once for this
                // engine instance.
                if(!rateHalfChecked) {
                    if (rateMonitor == null) {
                        rateMonitor = new RateMonitor();
                    }
                    // The cast assumes arg1 is an Integer for this message.
                    rateHalfChecked = rateMonitor.checkBitrate((Integer) arg1);
                    if (pushUrl != null) {
                    }
                }
                break;
            case 268435478: // 自适应码率上调
                if(pushUrl != null){
                    StreamEventReporter.reportAdaptBitrate(context, pushUrl, 0L, 1, true);
                }
                break;
            case 268435479: // 自适应码率下调
                if(pushUrl != null){
                    StreamEventReporter.reportAdaptBitrate(context, pushUrl, 0L, 1, false);
                }
                break;
        }
    }

    @Override
    public void destroy() {
        // Teardown is queued behind any pending start or stop. Stop runs first, then the subclass
        // cleanup, then the engine release, and finally the queue shuts itself down.
        workQueue.post(new SerialTaskQueue.QueueTask() {
            @Override
            public void execute() {
                stopPushInternal();
                onCleanup();
                releaseEngine();
                if (workQueue != null) {
                    workQueue.quit();
                    workQueue = null;
                }
            }
        });
    }

    private void releaseEngine() {
        if (engine != null) {
            // Listeners are detached before the engine is destroyed, so no engine callbacks reach
            // this object during teardown.
            engine.setOnMessageListener(null, null, null, null);
            engine.destroyEngine();
            engine.uinit();
            engine = null;
        }
        if (context != null) {
            context = null;
        }
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * Decides once, and saves the result in ConfigMap, whether the target bitrate should be halved
     * on this device.
     */
    static class RateMonitor{

        int sampleCount = 0;
        int bitrateSum = 0;
        /**
         * Read at construction. If push_rate_half is already "true", this is already half of the
         * resolution bitrate.
         */
        private final int targetBitrate = PushSettings.getInstance().getResolution().getBitrate();

        public RateMonitor() {
        }

        public boolean checkBitrate(int bitrate){
            // Once push_rate_half has been stored, this returns true at once and no more samples
            // are taken.
            if(ConfigMap.getInstance().getValue("push_rate_half") == null){
                // Sums the first 100 samples and returns false until it has all of them.
                if(sampleCount < 100){
                    bitrateSum += bitrate;
                    sampleCount++;
                    return false;
                }else{
                    // Compares the average sample times 8 with 85% of twice the target in
                    // thousands. Example, P480 at 800000: the threshold is 800000*2/1000*0.85 =
                    // 1360, so an average above 170 stores "true". The integer divisions truncate
                    // before the comparison.
                    if(bitrateSum / 100 * 8 > targetBitrate * 2 / 1000 * 0.85){
                        ConfigMap.getInstance().saveValue("push_rate_half", "true");
                    } else{
                        ConfigMap.getInstance().saveValue("push_rate_half", "false");
                    }
                }
            }
            return true;
        }
    }

    protected abstract KkGLSurfaceView createSurfaceView();

    protected abstract KKPushConfig createPushConfig();

    protected abstract KKImageRenderer.OnPreviewMessageListener createPreviewListener();

    protected abstract KKImageRenderer.OnGetMixTextureListener createMixTextureListener();

    protected abstract void onCleanup();
}
