/*
 * Records uncaught crashes to report files and later uploads a few of them. init installs this
 * object as the process-wide handler and remembers the previous one. Release builds collect
 * package and device details into the shared crashInfo properties, write them with the stack trace
 * to a timestamped file, and then pass to the previous handler or end the process. Debug builds go
 * straight to the previous handler. A later sendCrashReports call queues the small report files
 * for upload on a background executor and deletes the rest.
 */
package com.galmeto.meshow;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.download.DownloadRequest;
import com.galmeto.kkcommon.download.UploadManager2;
import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
 * Only one instance is meant to exist; init must run before a crash for context and defaultHandler
 * to be set.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    private Context context;
    /**
     * The handler that was installed before init, or null; crashes are forwarded to it when
     * present.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Shared across crashes, so keys written by an earlier collection stay until overwritten.
     */
    private Properties crashInfo = new Properties();

    // use for singleton
    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // The old handler is read before replacing it, so it can still be forwarded to.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex != null) {
            ex.printStackTrace();
        }

        // In non-release builds nothing is written to disk and the crash is handed to the previous
        // handler.
        if (!GlobalConfig.isRelease) {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            } else {
                ex.printStackTrace();
            }
        } else if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The 3-second pause gives the file write and log output time to finish before the
                // process is killed.
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                DebugLog.error("CrashHandler", "Error : " + e.getMessage());
            }

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    /**
     * Collects device details first so they are stored with the stack trace in the same file.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            DebugLog.error("CrashHandler", "handleException --- ex==null");
            return false;
        }

        collectDeviceInfo(context);
        saveCrashInfoToFile(ex);
        return false;
    }

    public void sendCrashReports() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                uploadCrashReports();
            }
        });
    }

    private void uploadCrashReports() {
        DebugLog.info("CrashHandler", "sendCrashReportsToServer");
        // Lists names only; full paths are rebuilt below by appending each name to logDir, as
        // saveCrashInfoToFile does.
        String[] crFiles = new File(AppConfig.logDir).list();
        if (null != crFiles && crFiles.length > 0) {
            int count = 0;
            for (String fileName : crFiles) {
                File cr = new File(AppConfig.logDir + fileName);
                if (cr.exists()) {
                    // At most three files under 4096 bytes are posted per call, in listing order;
                    // every other existing file is deleted. With five 1000-byte files, the first
                    // three are posted and the last two removed; a 5000-byte file is always
                    // removed.
                    if (count < 3 && cr.length() < 4096) {
                        postReport(cr);
                        count += 1;
                    } else {
                        cr.delete();
                    }
                }
            }
            DebugLog.info("CrashHandler", String.valueOf(count) + " crash reports are sending to server");
        } else {
            DebugLog.info("CrashHandler", "no crash reports");
        }
    }

    private void postReport(File cr) {
        DebugLog.verbose("CrashHandler", "postReport->" + cr.getPath());
        // The upload goes through the shared UploadManager2 queue, so this call returns before the
        // upload ends.
        DownloadRequest uploadRequest = new DownloadRequest(cr.getPath(), 4);
        UploadManager2.getInstance().addTask(uploadRequest);
    }

    /**
     * Returns the path written, or null when writing fails; a crash with an empty message is
     * recorded under its exception class name.
     */
    private String saveCrashInfoToFile(Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // The top trace is printed first, then each cause in the chain is printed after it in turn
        // until getCause returns null.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String stacktrace = writer.toString();
        printWriter.close();

        // With an empty or null message, toString gives the class name (plus any message), so the
        // Exception key is never left blank.
        if (TextUtils.isEmpty(ex.getLocalizedMessage())) {
            crashInfo.put("Exception", ex.toString());
        } else {
            crashInfo.put("Exception", ex.getLocalizedMessage());
        }
        crashInfo.put("StackTrack", stacktrace);

        try {
            Date nowTime = new Date(System.currentTimeMillis());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
            // The name has one-second resolution, so two crashes in the same second write to the
            // same file, and the second one replaces the first.
            String fileName = AppConfig.logDir + sdf.format(nowTime) + ".ex";

            File dir = new File(fileName);
            // Creates logDir if it is missing; the FileOutputStream below would fail without it.
            dir.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(fileName);
            crashInfo.put("CrashTime", String.valueOf(nowTime.getTime()));
            crashInfo.put("Appid", String.valueOf(GlobalConfig.versionCode));
            // Writes every entry gathered so far, including device fields from collectDeviceInfo,
            // in Properties text format.
            crashInfo.store(fos, "");
            fos.flush();
            fos.close();
            return fileName;
        } catch (Exception e) {
            DebugLog.error("CrashHandler", "an error occured while writing report file..." + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    public void collectDeviceInfo(Context context) {

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A null versionName is stored as "not set" because Properties rejects null
                // values.
                String versionName = pi.versionName == null ? "not set" : pi.versionName;
                String versionCode = String.valueOf(pi.versionCode);
                crashInfo.put("VersionName", versionName);
                crashInfo.put("VersionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.error("CrashHandler", "Error while collect package info" + e.getMessage());
            e.printStackTrace();
        }

        // Reads every static field declared on Build by reflection; the "" + value form turns a
        // null field into the text "null".
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                crashInfo.put(field.getName(), "" + field.get(null));
                DebugLog.debug("CrashHandler", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                DebugLog.error("CrashHandler", "Error while collect crash info" + e.getMessage());
                e.printStackTrace();
            }
        }

        crashInfo.put("AndroidVersion", Build.VERSION.RELEASE);
        crashInfo.put("AndroidSdkInt", String.valueOf(Build.VERSION.SDK_INT));

    }
}
