/*
 * Plays the pushData.pcm file that PcmCapture writes, streaming it to an AudioTrack at 44100 Hz on
 * the thread that runs run. The file is read in chunks and each chunk is written to the track
 * until end of file or until stop sets the volatile flag. After normal completion the optional
 * finish listener is called once and then dropped.
 */
package com.galmeto.audioengine;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;

import com.galmeto.Logger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class PcmPlayer implements Runnable {
    private static final int SAMPLE_RATE = 44100; //采样率
    /**
     * Passed as the AudioTrack encoding argument, where 2 is AudioFormat.ENCODING_PCM_16BIT.
     */
    private static final int SAMPLE_BITS = 2; //采样位数
    private static final int CHANNELS = AudioFormat.CHANNEL_IN_STEREO;//双通道
    private static final String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String pcmFilePath = sdPath + File.separator + "pushData.pcm";

    private volatile boolean stopFlag = false;
    private BufferedInputStream bis;
    private FileInputStream fis;
    private DataInputStream dis;
    private OnFinishListener finishListener;

    public void setOnFinishListener(OnFinishListener listener){
        this.finishListener = listener;
    }

    @Override
    public void run() {
        try {
            fis = new FileInputStream(pcmFilePath);
            bis = new BufferedInputStream(fis); //读入缓冲流
            dis = new DataInputStream(bis);

            int audioBufSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, CHANNELS, SAMPLE_BITS); //得到播放缓冲区的最小大小
            AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, CHANNELS, SAMPLE_BITS, audioBufSize, AudioTrack.MODE_STREAM);
            // Chunks are a quarter of the minimum track buffer; a minimum of 8192 bytes gives
            // 2048-byte reads.
            byte[] tempBuffer = new byte[audioBufSize / 4];
            audioTrack.play(); //开始播放

            // Plays every chunk read, including a final partial chunk.
            int len;
            while ((len = dis.read(tempBuffer, 0, tempBuffer.length)) > 0) { //当有数据的时候就播放
                // The flag is checked only after a read, so the chunk just read when stop arrives
                // is dropped, and playback ends within one chunk.
                if(stopFlag) break;
                audioTrack.write(tempBuffer, 0, len); //播放音频
            }

            //播放完成释放资源
            audioTrack.stop();
            audioTrack.release();
            // Reached only when the loop ends without an exception, so a failed open or read never
            // calls onFinish. Nulling the field means a listener fires at most once per
            // setOnFinishListener.
            if (finishListener != null){
                finishListener.onFinish();
                finishListener = null;
            }
            Logger.log("play pcm over!!!");
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            try {
                dis.close();
                bis.close();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stop(){
        this.stopFlag = true;
    }

    public interface OnFinishListener {
        void onFinish();
    }

}
