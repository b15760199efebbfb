/*
 * Keeps one cached splash-screen ad description, an OpenPageBean, in memory and mirrored as JSON
 * in OpenPage.txt under AppConfig.dataDir. The first getInstance call builds the manager, and its
 * constructor reads any saved JSON, so a bean from an earlier run is available before any network
 * call. fetchOpenPage submits a request to TaskRegistry. On success its callback replaces the bean
 * and rewrites the file. getCurrentOpenPage hands the bean out only while the current time lies
 * inside the bean's start and end times.
 */
package com.galmeto.kkcommon;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.OpenPageRequest;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.struct.OpenPageBean;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.GsonUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @Description:开屏广告manager
 */

public class OpenPageManager {
    private static OpenPageManager instance;
    /**
     * Last bean read from the file or received from the server; null until one of those succeeds.
     */
    private OpenPageBean openPageBean;
    private String openPageFilePath;

    private OpenPageManager() {
        // The path must be set before loadOpenPageFromFile runs, because that method opens this
        // same file.
        openPageFilePath = AppConfig.dataDir + File.separator + "OpenPage.txt";
        loadOpenPageFromFile();
    }

    public static OpenPageManager getInstance() {
        // The unlocked check skips locking once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each building a manager.
        if (instance == null) {
            synchronized (OpenPageManager.class) {
                if (instance == null)
                    instance = new OpenPageManager();
            }
        }
        return instance;
    }

    public void fetchOpenPage(Context context) {
        OpenPageRequest openPageRequest = new OpenPageRequest(context, new ResultCallback<GenericParser<OpenPageBean>>() {
            @Override
            public void onResult(GenericParser<OpenPageBean> result) throws Exception {
                // On a failed result the previous bean and file are kept as they were.
                if (result.isSuccess()) {
                    openPageBean = result.getData();
                    //保存本地
                    saveOpenPageJson(GsonUtil.toJson(openPageBean));
                }
            }
        });
        TaskRegistry.getInstance().submit(openPageRequest);
    }

    private void saveOpenPageJson(String json) {
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // FileOutputStream truncates an existing file, so each save replaces the previous JSON
            // instead of appending to it.
            fileOutputStream = new FileOutputStream(openPageFilePath);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bufferedOutputStream.write(json.getBytes());
            DebugLog.info("OpenRoomManager", "save json = " + json);

        } catch (IOException e) {
            // A failed write is only logged; the in-memory bean was already replaced, so the file
            // can lag behind it until the next successful save.
            e.printStackTrace();
        } finally {
            try {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                }
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadOpenPageFromFile() {
        File file = new File(openPageFilePath);
        StringBuffer buff = new StringBuffer();

        // With no saved file the bean stays null, and getCurrentOpenPage returns null until a
        // fetch succeeds.
        if (file.exists()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                byte[] bytes = new byte[1024];
                int readLen = 0;
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                while ((readLen = in.read(bytes)) != -1) {
                    // Chunks are collected as raw bytes and decoded once at the end, so a
                    // multi-byte character split across two chunks stays intact.
                    byteOut.write(bytes, 0, readLen);
                }
                buff.append(new String(byteOut.toByteArray()));
                DebugLog.info("OpenRoomManager", "json = " + buff.toString());

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {

                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Parsing runs after the stream is closed, on whatever text was collected, even if
            // reading stopped early.
            openPageBean = GsonUtil.fromJson(buff.toString(), OpenPageBean.class);
        }
    }


    /**
     * 有符合条件的返回bean，否则返回null
     */
    public OpenPageBean getCurrentOpenPage() {
        long currentTimeMillis = System.currentTimeMillis();
        if (openPageBean != null) {
            long startTime = openPageBean.getStartTime();
            long endTime = openPageBean.getEndTime();
            // Both bounds are inclusive and compared with System.currentTimeMillis, so they are
            // read as epoch milliseconds; with start 1000 and end 2000 the bean is returned at
            // 1000 and at 2000 but not at 2001.
            if (currentTimeMillis >= startTime && currentTimeMillis <= endTime)
                return openPageBean;
        }
        return null;


    }
}
