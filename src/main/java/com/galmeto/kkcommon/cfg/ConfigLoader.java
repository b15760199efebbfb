/*
 * Background thread that downloads the config JSON and applies it to the shared config.
 * Constructing a loader only computes the cache path; setListener with a non-null listener starts
 * the thread, and because a Thread may be started only once, each loader takes one listener. run
 * builds the URL, streams the body into a temporary file, renames it over the cache file, reads it
 * back as one string and feeds it to the MeshowConfig held by ConfigHolder, then notifies the
 * listener. MeshowConfig also uses readFile to read the cache at startup.
 */
package com.galmeto.kkcommon.cfg;

import android.content.Context;
import android.os.Process;

import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.service.ServiceRegistry;
import com.galmeto.kkcommon.util.DebugLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConfigLoader extends Thread {
    private static final String TAG = ConfigLoader.class.getSimpleName();

    private Context context;
    private String filePath;
    private final String locale = "zh_CN";
    private ConfigListener listener;

    public interface ConfigListener {
        void onConfigLoaded(MeshowConfig config);
    }

    public ConfigLoader(Context context) {
        this.context = context;
        // This is the same path MeshowConfig's constructor reads, so a completed download is what
        // the next startup loads.
        this.filePath = context.getCacheDir().getPath() + "/meshow_config.txt";
        DebugLog.verbose(TAG, "loadFilePath:" + filePath);
    }

    public void setListener(ConfigListener listener) {
        this.listener = listener;
        DebugLog.verbose(TAG, "listener ==" + listener);

        if (listener != null) {
            this.start();
        }

    }

    @Override
    public void run() {
        DebugLog.verbose(TAG, "=================run===");
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // we do our work here, we run in background mode.
        HttpURLConnection urlConnection = null;
        BufferedOutputStream output = null;
        try {
            // For example, with the test flag set the path ends in config_a_zh_CN_test.json, and
            // otherwise in config_a_zh_CN.json, appended to the web-share server address.
            StringBuilder builder = new StringBuilder(
                    ServerUrlEnv.HTTP_SERVER_WEB_SHARE.getUrl());
            builder.append("/share/mobile/config/config_a_");
            builder.append(locale);
            if (EnvConfig.isTest) {
                builder.append("_test");
            }
            builder.append(".json");

            URL downloadUrl = new URL(builder.toString());
            DebugLog.info(TAG, "get configurl=" + downloadUrl);
            urlConnection = (HttpURLConnection) downloadUrl
                    .openConnection();

            final InputStream input = new BufferedInputStream(
                    urlConnection.getInputStream(), 1024);
            // The download goes to a temporary file that replaces the cache file only once it is
            // complete, so a download that fails partway leaves the previous cache file in place.
            output = new BufferedOutputStream(new FileOutputStream(filePath + ".tmp"),
                    1024);

            int data;
            // Copies one byte at a time; the 1024-byte buffers on both streams keep this from
            // being a system call per byte.
            while ((data = input.read()) != -1) {
                output.write(data);
            }
            output.flush();

            // Closed before the rename so every byte is in the file; if the second close in
            // finally fails, the failure is only logged.
            output.close();
            if (!new File(filePath + ".tmp").renameTo(new File(filePath))) {
                throw new IOException("could not replace " + filePath);
            }
            DebugLog.verbose(TAG, builder.toString() + "download ok ");

            File f = new File(filePath);
            if (f.exists()) {
                String result = readFile(f);
                // Updates the existing config object in place rather than building a new one, so
                // every holder of that reference sees the new values; ConfigHolder.init must have
                // run first.
                final MeshowConfig config = ConfigHolder.getInstance().getConfig();
                config.loadFrom(context, result);
                // Once new values are applied, the data service is cleared if one is registered.
                if(ServiceRegistry.getInstance().getDataService() != null)
                ServiceRegistry.getInstance().getDataService().clear();

                if (listener != null) {
                    listener.onConfigLoaded(config);
                }
            } else {
                DebugLog.error(TAG, "download complete but file not exists");
            }
        } catch (final Exception e) {
            DebugLog.error(TAG, "Error in configFile - " + e);
        } finally {
            if (null != urlConnection) {
                urlConnection.disconnect();
            }
            if (output != null) {
                try {
                    output.close();
                } catch (final IOException e) {
                    DebugLog.error(TAG, "Error in downloadBitmap - " + e);
                }
            }
        }
    }

    /**
     * Reads the whole file as one string, joining lines with their line breaks dropped. A read
     * error returns whatever was read so far, possibly empty. Being static synchronized,
     * concurrent reads are serialized on the class.
     */
    public synchronized static String readFile(File file) {
        DebugLog.verbose(TAG, "parseLocalData:" + file.getAbsolutePath());

        StringBuffer buf = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String s;
            while ((s = reader.readLine()) != null) {
                buf.append(s);
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        DebugLog.info(TAG, "buffer = " + buf);
        return buf.toString();
    }
}
