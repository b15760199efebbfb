/*
 * Records engine output to a file on its own thread. run truncates or creates pushData.pcm, then
 * loops: it asks Oriole.orioleDataBlockRead to fill a direct buffer, copies that into a byte
 * array, and writes only full blocks. A caller on another thread calls stop, which sets a volatile
 * flag. The loop sees the flag at its next check, then the file is closed. PcmPlayer later reads
 * this same path.
 */
package com.galmeto.audioengine;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Pulls mixed PCM from the engine in 8 KB blocks and appends them to pushData.pcm until stop() is
 * called or a write fails.
 */
public class PcmCapture implements Runnable {
    private static final int DATA_LEN = 8*1024; //数据读取长度
    private static final String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String pcmFilePath = sdPath + File.separator + "pushData.pcm";
    private byte byteArray[] = new byte[DATA_LEN];
    /**
     * Handed to the native read on every pass, and the same 8 KB size as byteArray, so one get
     * empties it.
     */
    private ByteBuffer outData = ByteBuffer.allocateDirect(DATA_LEN);

    private Oriole oriole; //引擎
    /**
     * volatile so the write made by stop on another thread is seen by the loop in run.
     */
    private volatile boolean stopFlag = false; //是否停止

    public PcmCapture(Oriole oriole) {
        this.oriole = oriole;
    }

    public void stop() {
        this.stopFlag = true;
    }

    @Override
    public void run() {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pcmFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return; //创建文件异常返回
        }

        while (!stopFlag) {
            int read = oriole.orioleDataBlockRead(outData, 0, DATA_LEN);
            // The native read doesn't move the buffer position, so get always copies all 8192
            // bytes from position 0. clear then resets the position to 0; without it, the next get
            // would throw BufferUnderflowException.
            outData.get(byteArray, 0, byteArray.length);
            outData.clear();
            // Any shorter result, for example 0 or 4096, is treated as no data yet: nothing is
            // written and the thread waits 10 ms before asking again.
            if (DATA_LEN == read) {
                try {
                    fos.write(byteArray); //将数据写入本地文件
                } catch (Exception e) {
                    e.printStackTrace();
                    break; //写入失败则停止采集
                }
            } else {
                try {
                    Thread.sleep(10L); //集合没有数据间隔10毫秒
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
