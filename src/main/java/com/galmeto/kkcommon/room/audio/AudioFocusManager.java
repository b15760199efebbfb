/*
 * Keeps one lazily created AudioManager focus listener for the process and turns focus events into
 * app events posted through TaskManager. init must run before requestFocus, which asks for
 * permanent music-stream focus with that listener. Permanent loss posts an event to "BaseKKRoom".
 * abandonFocus releases focus and drops both the listener and the manager, so init has to run
 * again before the next request. The two video-live methods post fixed-id events to "VideoLive".
 */
package com.galmeto.kkcommon.room.audio;

import android.content.Context;
import android.media.AudioManager;

import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.util.DebugLog;

/**
 * Single process-wide holder of one focus listener; hasFocus is set only when a request is granted
 * and cleared on permanent loss or when focus is abandoned.
 */
public class AudioFocusManager {
    private static AudioFocusManager instance;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private AudioManager audioManager;
    private boolean hasFocus = false;
    private static final String TAG = AudioFocusManager.class.getSimpleName();


    /**
     * Created on the first call; every later call returns the same object.
     */
    public static AudioFocusManager getInstance() {
        if (instance == null)
            instance = new AudioFocusManager();
        return instance;
    }

    public void init(Context context) {
        // While focus is held, a repeated init keeps the current listener, so abandonFocus
        // releases the same listener the granted request registered.
        if (!hasFocus) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    DebugLog.debug(TAG, "onAudioFocusChange==" + focusChange);
                    switch (focusChange) {
                        // Only permanent loss is acted on; transient losses and gains leave
                        // hasFocus unchanged.
                        case AudioManager.AUDIOFOCUS_LOSS:
                            hasFocus = false;
                            notifyFocusLoss();
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    public void notifyFocusLoss() {
        TaskManager.getInstance().deliverEvent("BaseKKRoom", new BaseRequest() {
            @Override
            public int getId() {
                return -65511;
            }
        });
    }

    public void abandonFocus() {
        // Does nothing unless init has run since the last abandon; clearing both fields means
        // requestFocus is skipped until init runs again.
        if (audioManager != null && focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
            hasFocus = false;
            focusListener = null;
            audioManager = null;
        }
    }

    //audiofocus//request
    public void requestFocus() {
        // A denied request leaves hasFocus as it was.
        if (audioManager != null) {
            int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            DebugLog.debug(TAG, "onAudioFocusChange listener==" + result);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasFocus = true;
            }
        }
    }

    public void notifyVideoLivePaused() {
        TaskManager.getInstance().deliverEvent("VideoLive", new BaseRequest() {
            @Override
            public int getId() {
                return -65513;
            }
        });
    }

    public void notifyVideoLiveResumed() {
        TaskManager.getInstance().deliverEvent("VideoLive", new BaseRequest() {
            @Override
            public int getId() {
                return -65512;
            }
        });
    }
}
