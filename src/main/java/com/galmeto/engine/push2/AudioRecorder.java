/*
 * Captures mixed audio on its own thread. run() sets up the Oriole mixer and then loops: it reads
 * PCM blocks into a direct buffer, copies each block into a byte array, and hands it with a
 * millisecond timestamp to the Encoder while updating a 0–100 volume level. One instance is kept
 * in a static field that getInstance returns. run() clears that field, along with the mixer,
 * buffer and listener, when the loop ends. A Thread cannot be started twice, so the next
 * getInstance after that builds a new recorder.
 */
package com.galmeto.engine.push2;

import android.content.Context;
import android.media.AudioFormat;
import android.util.Log;

import java.nio.ByteBuffer;

import com.galmeto.audioengine.Oriole;
import com.galmeto.audioengine.OrioleConstant;
import com.galmeto.audio.Encoder;

public class AudioRecorder extends Thread {
    private static String TAG = "MAudioRecord";
    private int sampleRate = 44100;

    //定义采样通道 双通道
    private int channelConfig = 12;
    //定义采样精度 16bit
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int pollIntervalMs = 10;
    /**
     * Each read asks the mixer for up to 8 KiB, and both the byte array and the direct buffer are
     * this size.
     */
    private int bufferSize = 8 * 1024;
    public ByteBuffer byteBuffer;
    protected byte[] buffer;
    private Oriole audioMixer = null;
    private Encoder pushListener = null;

    /**
     * Volatile so that stopRecording, called from another thread, is seen by the loop, which then
     * exits after the current block.
     */
    private volatile boolean running = false;
    private boolean paused = false;

    private int volume = 0;
    public interface VolumeListener {
        void onVolumeChanged(int volume);
    }
    private VolumeListener volumeListener = null;
    private Context context = null;
    private boolean stopped = false;

    /**定义音频通道*/
    public enum AudioChannel {
        /**音乐通道*/
        MusicChannal,
        /**语音通道*/
        SpeechChannal
    }

    /**
     * running is set before start(), so the loop runs as soon as the thread starts. The new object
     * registers itself as the shared instance and takes the Oriole singleton as its mixer.
     */
    public AudioRecorder(Encoder pushListener, Context context) {
        this.context = context;
        running = true;

        buffer = new byte[bufferSize];
        byteBuffer = ByteBuffer.allocateDirect(bufferSize);
        this.pushListener = pushListener;
        instance = this;
		/* 初始化audio Mixer */
        audioMixer = null;
        if (null == audioMixer) {
            audioMixer = Oriole.getInstance();
        }
    }

    public void setPushListener(Encoder pushListener) {
        this.pushListener = pushListener;
    }

    /**
     * interrupt() ends any wait in the pause loop with an InterruptedException, which the catch
     * absorbs before the finally tears the mixer down. Otherwise the loop exits at its next check
     * of running.
     */
    public void stopRecording() {
        paused = false;
        interrupt();
        running = false;

    }

    /**
     * Restarts the mixer and wakes the pause wait under the object's monitor. PushEngine2 calls
     * this when the thread is no longer NEW.
     */
    public void resumeRecording() {
        synchronized (this) {
            if (null != audioMixer) {
                audioMixer.start();
            }
            paused = false;
            notify();
        }

    }

    /**
     * Lock for the check-and-create in getInstance.
     */
    static private Object instanceLock = new Object();
    static private AudioRecorder instance = null;

    /*
     * 开启录音线程
     */
    @Override
    public void run() {
        // Mixer inputs are indexed by AudioChannel ordinal: music is 0 and speech is 1.
        if (null != audioMixer) {
            audioMixer.create(Oriole.getMobilInfo(context));
            audioMixer.enableMixerInput(AudioChannel.MusicChannal.ordinal(), true);
            audioMixer.enableMixerInput(AudioChannel.SpeechChannal.ordinal(), true);
            // 设置音量
            audioMixer.setMixerInputGain(AudioChannel.MusicChannal.ordinal(), 100);
            audioMixer.setMixerInputGain(AudioChannel.SpeechChannal.ordinal(), 100);
            audioMixer.setMixerOutputGain(0, 100);
            audioMixer.changedMode(OrioleConstant.PREVIEW);
        }
        try {
            if (audioMixer != null) {
                audioMixer.start();                           //audioMixer开启音频输入
            }
            Log.i(TAG, "----------------------------AudioRecord is start------------------------------------");
            while (running) {
                synchronized (this) {
                    while (paused) {
                        wait();
                    }
                }
                // With no listener set, nothing is read and the loop goes round again at once.
                if (pushListener != null) {
                    int bufferReadResult = 0;
                    bufferReadResult = audioMixer.orioleDataBlockRead(byteBuffer, 0, bufferSize);
                    // The whole array is copied even when fewer bytes were read; only the first
                    // bufferReadResult bytes are encoded and measured. clear() resets the direct
                    // buffer for the next read.
                    byteBuffer.get(buffer, 0, buffer.length);
                    byteBuffer.clear();
                    if (bufferReadResult > 0) {
                        if (pushListener != null) {
                            pushListener.encodeFrame(buffer, bufferReadResult, System.currentTimeMillis());
                            updateVolume(buffer, bufferReadResult);
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Runs both on normal exit and after any exception, so the mixer is stopped and
            // destroyed and the shared instance is cleared in both cases.
            if (audioMixer != null) {
                audioMixer.stop();
                audioMixer.destroy();
                audioMixer = null;
            }


            buffer = null;
            pushListener = null;
            context = null;
            instance = null;
            Log.i(TAG, "----------------------------AudioRecord is stop------------------------------------");
        }



    }

    // 每隔 4 个采样取 16 位样本的最大绝对值，折算为 0~100 并与上次音量取平均
    private void updateVolume(byte[] pcm, int size) {
        // Samples are little-endian, low byte first. A sample of -32768 stays negative after
        // negation as a short, so it never raises the peak. Example: a peak of 16384 gives
        // 16384*100>>15 = 50, and averaging with a previous 30 gives (50+30)>>1 = 40.
        int sampleCount = size >> 1;
        short v = 0;
        for (int i = 0; i < sampleCount; i += 4) {
            short value = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            if (value < 0) {
                value = (short) -value;
            }
            if (v < value) {
                v = value;
            }
        }
        volume = (((v * 100) >> 15) + volume) >> 1;
        volume = Math.max(0, volume);
        volume = Math.min(100, volume);


        if (volumeListener != null) {
            volumeListener.onVolumeChanged(volume);
        }
    }

    public void setVolumeListener(VolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    /**
     * Builds the recorder with no encoder; PushEngine2 sets one with setPushListener before it
     * starts the thread.
     */
    public static AudioRecorder getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new AudioRecorder(null, context);
            }
            return instance;
        }
    }

}
