// Stand-in for the iFlytek speech SDK's SpeechRecognizer: no recognition engine is bundled, so start-up reports ERROR_ENGINE_UNAVAILABLE to the InitListener and startListening returns it without a session.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class SpeechRecognizer {
    /** Code of this stand-in: there is no speech engine to start. */
    public static final int ERROR_ENGINE_UNAVAILABLE = 21001;

    private final HashMap<String, String> parameters = new HashMap<String, String>();

    private SpeechRecognizer() {
    }

    /**
     * The InitListener is told the start-up code on the main thread, after this returns.
     */
    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ERROR_ENGINE_UNAVAILABLE);
                }
            });
        }
        return recognizer;
    }

    /**
     * The key "params" with a null value clears every parameter; any other null value removes
     * that key.
     */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            parameters.clear();
        } else if (value == null) {
            parameters.remove(key);
        } else {
            parameters.put(key, value);
        }
        return true;
    }

    /**
     * Starts no session: returns ERROR_ENGINE_UNAVAILABLE and never calls the listener.
     */
    public int startListening(RecognizerListener listener) {
        return ERROR_ENGINE_UNAVAILABLE;
    }

    /**
     * Always false, as no session ever starts.
     */
    public boolean isListening() {
        return false;
    }

    /**
     * There is never a session to stop.
     */
    public void cancel() {
    }

    public boolean destroy() {
        parameters.clear();
        return true;
    }
}
