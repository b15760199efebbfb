/*
 * Sets up the app's process-wide services at start and tears them down again on exit.
 * attachBaseContext configures a DaemonManager in every process, while onCreate runs the full
 * start-up only when the process name equals the package name. onStartup is guarded by the
 * initialized flag, does most set-up on the calling thread and hands asset copying, settings
 * resets and ABI detection to BackgroundExecutor. quit() undoes the start-up when the flag is set
 * and clears it, so onStartup can run again later; finishAllActivities and onTerminate both lead
 * to quit(). A video proxy cache is built lazily on first request.
 */
package com.galmeto.meshow;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.bumptech.glide.Glide;
import com.danikula.videocache.HttpProxyCacheServer;
import com.iflytek.cloud.SpeechUtility;
import com.galmeto.bangim.ImConfig;
import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.app.common.DbHolder;
import com.galmeto.bangim.app.common.ServerEndpoint;
import com.galmeto.bangim.app.common.UserInfoCache;
import com.galmeto.bangim.app.config.ImServerInfo;
import com.galmeto.bangim.app.unread.UnreadCounter;
import com.galmeto.daemon.DaemonConfig;
import com.galmeto.daemon.DaemonManager;
import com.galmeto.game.GameManager;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.AppInitializer;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.event.SystemDialogWatcher;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.room.audio.AudioFocusManager;
import com.galmeto.kkcommon.room.chat.APNGDrawableCacheManager;
import com.galmeto.kkcommon.room.chat.MessageAdapter;
import com.galmeto.kkcommon.room.chat.EmoManager;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.service.ServiceRegistry;
import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DownloadManager2;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.meshow.discovery.DynamicPublishManager;
import com.galmeto.meshow.im.ImNotifyHelper;
import com.galmeto.meshow.main.TransReceiver;
import com.galmeto.meshow.main.homeFrag.HomeConfig;
import com.galmeto.meshow.main.one2one.SkillUploadManager;
import com.galmeto.meshow.module.ModuleLoader;
import com.galmeto.meshow.pushserver.PushAssistReceiver;
import com.galmeto.meshow.pushserver.PushAssistService;
import com.galmeto.meshow.pushserver.PushReceiver;
import com.galmeto.meshow.pushserver.PushService;
import com.galmeto.meshow.room.collection.RoomDataCollection;
import com.galmeto.meshow.room.one.PomeloManager;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.SnsEmptyChecker;
import com.galmeto.meshow.room.util.X86RomChecker;
import com.galmeto.meshow.util.AppStatusBroadcastReceiver;
import com.galmeto.meshow.util.AppStatusService;
import com.galmeto.nativegame.GameHelper;
import com.galmeto.statistics.StatService;
import com.unicom.dcLoader.Utils;

import java.io.File;

import org.cocos2dx.lib.GiftPlayCenter;
import org.lasque.tusdk.core.TuSdk;

public class MeshowApp extends KKCommonApplication {
    /**
     * Set only when onCreate runs in the main process, so getApp() returns null in other processes
     * and before that point.
     */
    private static MeshowApp instance2;
    private TransReceiver transReceiver;
    private AppStatusBroadcastReceiver statusReceiver;
    /**
     * Set early in onStartup, just after GameHelper.init(), and cleared by quit(); guards both
     * against running twice, and shouldShowSplash() reports it.
     */
    public boolean initialized = false;

    private DaemonManager daemonManager;
    /**
     * Built on the first getCache() call and kept afterwards; quit() does not touch it.
     */
    private HttpProxyCacheServer cache;

    /**
     * The app, set in onCreate of the main process.
     */
    public static MeshowApp getApp() {
        return instance2;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Runs the start-up for a process that was started without it (e.g. by a push).
     */
    public void initialize(Application app) {
        // Returns at once if start-up already ran, because onStartup checks initialized; app is
        // passed on as onStartup's context.
        onStartup(app);
    }

    /**
     * True only between an onStartup and the next quit(), so it is false in processes where
     * start-up never ran.
     */
    @Override
    public boolean shouldShowSplash() {
        return initialized;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs in every process before onCreate, unlike the main-process-only start-up, so the
        // daemon is attached even where onCreate skips start-up.
        super.attachBaseContext(base);
        setupDaemon(base);
    }

    @Override
    public void onCreate() {
        // Only the main process, whose name equals the package name, gets super.onCreate(), the
        // static instance and start-up; other processes do nothing further here.
        final String process = CommonUtil.getProcessName(this);
        DebugLog.error("MeshowApp", "123====process name = " + process);
        if (TextUtils.equals(process, getApplicationInfo().packageName)) {
            super.onCreate();
            // Set before onStartup, so getApp() already returns this app during start-up.
            instance2 = this;
            PomeloManager.initApplicationContext(this);

            DebugLog.error("MeshowApp", ">>>>>>>>>>>onCreate<<<<<<<<<<<<<");
            DebugLog.error("MeshowApp", "123====onCreate 1 this = " + this);
            onStartup(this);
            DebugLog.error("MeshowApp", "123====onCreate 2 this = " + this);
            try {
                // Loads and initialises AsyncTask's class on this thread; any failure is ignored.
                Class.forName("android.os.AsyncTask");
            } catch (Throwable ignore) {
            }

            // The payment SDK is initialised only when CommonUtil reports a Unicom SIM; its
            // listener only logs the result.
            if (CommonUtil.isUnicomSim(this)) {
                Utils.getInstances().initSDK(this, new Utils.UnipayPayResultListener() {
                    @Override
                    public void PayResult(String payCode, int flag, int flag2, String error) {
                        DebugLog.error("unipaysdk", "initSDK " + flag + " " + error);
                    }
                });
            }

            SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APP_ID");
        }
    }

    @Override
    public void onStartup(Context context) {
        DebugLog.error("MeshowApp", ">>123===MeshowApp init 0");

        // A repeated call returns here; since GameHelper.init() runs before the flag is set, an
        // exception from it leaves the flag false and a later call retries.
        if (initialized)
            return;
        GameHelper.init();
        initialized = true;
        DebugLog.error("MeshowApp", ">>123===MeshowApp init 1");
        // Server address settings are applied before AppInitializer.init and before the statistics
        // and IM endpoints below are read.
        AppSettings.applyServerAddress(this);
        AppInitializer.init(this, 15, false);

        GameHelper.getInstance().log(GlobalConfig.isCompat);

        DynamicPublishManager.init(context);

        GameManager.init(this);
        AppSettings.init(this);
        initModules();

        DebugLog.error("MeshowApp", ">>123====init 3");
        HomeConfig.init();
        // Queued on BackgroundExecutor, so it runs after or alongside the rest of onStartup;
        // nothing waits for it, and values it sets, such as AppConfig.isCompressed, may not be set
        // yet when onStartup returns.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // reset the flag when the version code or the apk source has changed
                final int versionCode = CommonUtil.getVersionCode();
                // Example: recorded code 120 and current 121 clear the version-checked flag; equal
                // codes leave it for the source comparison below.
                if (AppSettings.getInstance().getLastVersionCode() != versionCode) {
                    AppSettings.getInstance().setVersionChecked(false);
                }

                String apkSource = CommonUtil.parseApkSource(MeshowApp.this);
                String parseApkSource = AppSettings.getInstance().getLastApkSource();
                // A missing recorded source counts as a change, so null against any parsed source
                // also clears the flag.
                if (parseApkSource == null || !parseApkSource.equals(apkSource)) {
                    AppSettings.getInstance().setVersionChecked(false);
                }

                // 初始化 push
                PushSettings.init(MeshowApp.this);
                CrashHandler.getInstance().init(getApplicationContext());
                AudioFocusManager.getInstance().init(getApplicationContext());
                SystemDialogWatcher watcher = SystemDialogWatcher.getInstance();
                watcher.init(getApplicationContext());
                watcher.register();

                // core assets
                CommonUtil.copyAssetFile(AppConfig.soundCacheDir, "notification.aac", MeshowApp.this);
                // init runs before load; this runnable uses onStartup's context here but
                // MeshowApp.this for the sound copy above.
                EmoManager.init(context);
                EmoManager.load(context);
                CommonUtil.copyAssetFile(AppConfig.pictureCacheDir, "new_share_pic.jpg", context);
                DownloadManager2.getInstance().fetchZipInfos();
                DownloadManager2.getInstance().fetchAnimationList();
                DownloadManager2.getInstance().fetchPackageList();
                CommonUtil.loadGiftInfoAsync();
                AppSettings.getInstance().setAppStarted(true);
                AppSettings.getInstance().setRoomTitle(null);

                if (!CommonSettings.getInstance().hasCheckX86()) {
                    X86RomChecker.checkX86Rom();
                }

                // From API 21 each supported ABI is appended to the existing carrierName without a
                // separator, e.g. {"arm64-v8a", "armeabi-v7a"} adds "arm64-v8aarmeabi-v7a"; older
                // devices replace it with Build.CPU_ABI instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String[] supportedAbis = Build.SUPPORTED_ABIS;
                    for (int i = 0; i < supportedAbis.length; i++) {
                        AppConfig.carrierName = AppConfig.carrierName + supportedAbis[i];
                    }
                } else {
                    AppConfig.carrierName = Build.CPU_ABI;
                }
                // Any ABI containing "x86", such as "x86_64", sets isCompressed; nothing here sets
                // it back to false.
                if (AppConfig.carrierName.contains("x86")) {
                    AppConfig.isCompressed = true;
                }
            }
        });

        TuSdk.init(this, "YOUR_TUSDK_APP_KEY");

        StatService.getInstance().setServerUrls(
                ServerUrlEnv.KK_STATISTICS_IS_UPLOAD_URL.getUrl(),
                ServerUrlEnv.KK_STATISTICS_UPLOAD_DATA_URL.getUrl());

        // The statistics service gets its upload URLs first, then the user id, device id, login
        // status and version code current at start-up.
        StatService.getInstance().init(new SnsEmptyChecker(), AppSettings.getInstance().getUserId(), context, CommonUtil.getDeviceId3(context),
                CommonUtil.getLoginStatusCode(), CommonUtil.getTimeStamp(), "1", 15, CommonUtil.getVersionCode());

        HttpDnsService mService = HttpDns.getService(context.getApplicationContext(),
                "YOUR_HTTPDNS_ACCOUNT_ID");
        mService.setExpiredIPEnabled(false);
        mService.setPreResolveAfterNetworkChanged(true);

        // ImSdk.configure runs before ImSdk.init; the IM port comes from a string and must parse
        // as a decimal int, or Integer.parseInt throws NumberFormatException out of onStartup.
        ImConfig.enabled = true;
        ImSdk.configure(ImServerInfo.host, Integer.parseInt(ServerEndpoint.IM_SERVER.getValue()));
        ImSdk.init(this);
        UserInfoCache.getInstance().init(this);
        ImNotifyHelper.init();

        DbHolder.getDatabase();
        UnreadCounter.initInstance();
        // app status broadcast
        statusReceiver = new AppStatusBroadcastReceiver(getApplicationContext());
        transReceiver = new TransReceiver(getApplicationContext());
        // AppStatusService is started here and stopped again in quit().
        startService(new Intent(this, AppStatusService.class));
        initAnalytics();
        DebugLog.error("MeshowApp", ">>123====MeshowApp init 2");
    }

    private void setupDaemon(Context base) {
        // daemonManager is created before onCreate, in every process, from the config built below.
        daemonManager = new DaemonManager(createDaemonConfig());
        daemonManager.attach(base);
    }

    private DaemonConfig createDaemonConfig() {
        // Each ProcessConfig pairs a process name with a service and a receiver class given by
        // canonical name: PushService and PushReceiver for :pushservice, PushAssistService and
        // PushAssistReceiver for :assist.
        DaemonConfig.ProcessConfig config1 = new DaemonConfig.ProcessConfig(
                "com.galmeto.bang1:pushservice",
                PushService.class.getCanonicalName(),
                PushReceiver.class.getCanonicalName());

        DaemonConfig.ProcessConfig config2 = new DaemonConfig.ProcessConfig(
                "com.galmeto.bang1:assist",
                PushAssistService.class.getCanonicalName(),
                PushAssistReceiver.class.getCanonicalName());

        DaemonListener listener = new DaemonListener();

        return new DaemonConfig(config1, config2, listener);
    }

    class DaemonListener implements DaemonConfig.Listener {
        @Override
        public void onServiceStart(Context context) {

        }

        @Override
        public void onAssistStart(Context context) {

        }

        @Override
        public void onDaemonDead() {

        }
    }

    /**
     * ModuleLoader.init() runs before MeshowCallbacks and MeshowSessionService are installed.
     */
    private void initModules() {
        // package init
        ModuleLoader.init();
        // registry

        MeshowCallbacks.install();
        MeshowSessionService.install();
    }

    /**
     * Casts the application context to MeshowApp, so any context of this app works while one from
     * another Application class throws ClassCastException; the first call builds the cache and
     * later calls return that same instance.
     */
    public static HttpProxyCacheServer getCache(Context context) {
        MeshowApp meshowApp = ((MeshowApp) context.getApplicationContext());
        if (meshowApp.cache == null) {
            meshowApp.cache = meshowApp.buildCache();
        }
        return meshowApp.cache;
    }

    /**
     * Another name for getCache; both return the same lazily built instance.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        return getCache(context);
    }

    private HttpProxyCacheServer buildCache() {
        // 512 * 1024 * 1024 is 536,870,912 bytes (512 MiB), which still fits in an int; cached
        // files go to AppConfig.videoEditDir.
        return new HttpProxyCacheServer.Builder(this).maxCacheSize(512 * 1024 * 1024).cacheDirectory(new File(AppConfig.videoEditDir)).build();
    }

    @Override
    public void quit() {
        DebugLog.error("MeshowApp", ">>123====MeshowApp onAppExit<<");
        // Only a started app is torn down; initialized is cleared first, so a repeated quit() does
        // nothing and a later onStartup runs in full again.
        if (initialized) {
            initialized = false;
            GameHelper.destroy();
            releaseAnalytics();
            TaskRegistry.getInstance().cancelAll();
            stopService(new Intent(this, AppStatusService.class));
            // Receivers are nulled after release, so this block skips them if onStartup never
            // created them.
            if (statusReceiver != null) {
                statusReceiver.destroy();
                statusReceiver = null;
            }
            if (transReceiver != null) {
                transReceiver.release();
                transReceiver = null;
            }

            RoomDataCollection.release();
            ServiceRegistry.reset();

            AppInitializer.release();
            DynamicPublishManager.destroy();
            SkillUploadManager.destroyInstance();
            AudioFocusManager.getInstance().abandonFocus();
            SystemDialogWatcher.getInstance().unregister();
            GiftPlayCenter.endSound();
            HttpManager.getInstance().release();
            DbHolder.closeDatabase();
            UnreadCounter.destroy();
            APNGDrawableCacheManager.getInstance().clear();
            MessageAdapter.getInstance().release();
            // HomeConfig.getInstance() can be null here, so it is checked before release().
            if (HomeConfig.getInstance() != null) {
                HomeConfig.getInstance().release();
            }
            // Ends the statistics tracking for the page name looked up for "41" before Glide
            // memory and gifts are cleared.
            StatService.getInstance().destroyTracking(StatRemark.getPageName("41"), "00");
            Glide.get(this).clearMemory();
            GiftManager.getInstance().release();
        }
    }

    @Override
    public void finishAllActivities() {
        // Closes activities through the base class first, then tears the app down with quit().
        super.finishAllActivities();
        quit();
    }

    @Override
    public void onTerminate() {
        DebugLog.error("MeshowApp", ">>>>123====MeshowApp onTerminate<<<<");
        // Goes through finishAllActivities, and so quit(), before the platform's own onTerminate
        // runs.
        finishAllActivities();
        super.onTerminate();
    }
}
