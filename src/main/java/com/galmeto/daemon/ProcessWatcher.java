package com.galmeto.daemon;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Matches this process's /proc cmdline against the configured process names to decide which call
 * to make on the shared DaemonStrategy.
 */
public class ProcessWatcher {

    /**
     * If the key is missing, the process counts as permitted, because getBoolean defaults to true.
     */
    private final String prefsName = "d_permit", permittedKey = "permitted";

    private DaemonConfig config;
    private BufferedReader cmdlineReader;

    public ProcessWatcher(DaemonConfig config) {
        this.config = config;
    }

    public void start(Context context) {
        checkDaemon(context);
    }

    private void checkDaemon(Context context) {
        if (!isPermitted(context)) return;
        if (config == null) return;

        String cmdline = readCmdline();
        // readCmdline gives null when the process has no readable cmdline; no process then matches.
        if (cmdline == null) cmdline = "";
        String pkn = context.getPackageName();
        // The first prefix match wins. A configured name that begins with the package name must
        // therefore be checked before the bare package test.
        if (cmdline.startsWith(config.primary.processName)) {
            //for primary process
            DaemonStrategy.StrategyHolder.getStrategy().start(context, config);
        } else if (cmdline.startsWith(config.secondary.processName)) {
            DaemonStrategy.StrategyHolder.getStrategy().stop(context, config);
        } else if (cmdline.startsWith(pkn)) {
            // The returned value is discarded.
            DaemonStrategy.StrategyHolder.getStrategy().isSupported(context);
        }

        // Runs after every branch, including no match, and closes the reader that readCmdline left
        // open.
        closeReader();
    }

    /**
     * @return on error, return null.
     */
    private String readCmdline() {
        String result = null;
        try {
            int pid = android.os.Process.myPid();
            // For pid 1234 this path is "/proc/1234/cmdline".
            File cmdlineFile = new File("/proc/" + pid + "/cmdline");
            cmdlineReader = new BufferedReader(new FileReader(cmdlineFile));
            result = cmdlineReader.readLine();
        } catch (Exception fe) {
            fe.printStackTrace();
        }
        return result;
    }

    private void closeReader() {
        if (cmdlineReader != null) {
            try {
                cmdlineReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Set to null so that a second closeReader call does nothing.
            cmdlineReader = null;
        }
    }


    private boolean isPermitted(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getBoolean(permittedKey, true);
    }
}
