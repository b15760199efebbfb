/*
 * Runs a speech recognizer in two modes: grammar command recognition (ASR, the default) and free
 * dictation (IAT). Both modes share one RecognizerListener that branches on the mode field. In ASR
 * mode each result becomes a command code through JsonResultParser and VoiceCommandMap, goes out
 * through ResultCallback, and listening is kept running. In IAT mode, partial results accumulate
 * by sentence number until the last one produces onFinalResult. Loud ASR input starts a 3 s
 * Handler timeout that reports COMMAND_KEY_TIMEOUT unless a result cancels it. Two inflated ripple
 * views show the microphone animation through VrPromptManager.
 */
package com.galmeto.game.room.speech;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.iflytek.cloud.GrammarListener;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.galmeto.game.room.R;
import com.galmeto.game.room.vr.VrPromptManager;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vr输入法识别
 */
public class VoiceInputController {
    private String tag = getClass().getSimpleName();

    private SpeechRecognizer recognizer;
    /**
     * Keyed by each result's "sn" value. The LinkedHashMap joins chunks in arrival order, and a
     * repeated key replaces its earlier text instead of adding a second copy.
     */
    private HashMap<String, String> sentenceMap = new LinkedHashMap<>();
    private ResultCallback callback;
    private String engineType = "cloud";
    private final int modeIat = 0;
    private final int modeAsr = 1;
    /**
     * Selects how recognizerListener treats volume, speech and result events. beginIat, resumeAsr
     * and ensureAsrListening switch it.
     */
    private int mode = modeAsr;
    /**
     * Allows one onIatReady or onAsrReady call per result cycle: it is cleared by the first loud
     * frame and set back to true at the end of every onResult.
     */
    private boolean ready = true;
    private RecognizerDialogListener dialogListener = new RecognizerDialogListener() {

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {

        }

        @Override
        public void onError(SpeechError speechError) {
            DebugLog.error(tag, speechError.getPlainDescription(true));
        }
    };
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            DebugLog.error(tag, "SpeechRecognizer init() code = " + code);
            if (code != 0) {
                DebugLog.error(tag, "初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * Reported with onFinalResult. It is overwritten by each ASR command code and set to 16 by
     * beginIat.
     */
    private int lastResultCode = VoiceCommandMap.COMMAND_KEY_SPEAK_SHORTCUT;
    private String pendingText = null;

    private Activity activity;

    private VrPromptManager vrPromptManager;

    /**
     * Inflates two copies of the ripple layout. setRippleActive casts each mic icon's drawable to
     * AnimationDrawable, so the layout's icon must carry an animation-list drawable.
     */
    public VoiceInputController(Activity activity, ResultCallback callback, VrPromptManager vrPromptManager) {
        this.activity = activity;
        this.callback = callback;
        this.vrPromptManager = vrPromptManager;
        rippleViewA = View.inflate(activity, R.layout.kk_ripple_layout, null);
        rippleViewB = View.inflate(activity, R.layout.kk_ripple_layout, null);
        micIconA = (ImageView) rippleViewA.findViewById(R.id.kk_vr_mic_state_on);
        micIconB = (ImageView) rippleViewB.findViewById(R.id.kk_vr_mic_state_on);
    }

    int state = 0;

    /**
     * Creates the recognizer on first use and always applies dictation parameters. It does not
     * change mode, so beginIat sets the mode before calling it.
     */
    public void startListening() {
        if (recognizer == null)
            recognizer = SpeechRecognizer.createRecognizer(activity, initListener);
        startIatListening();
    }

    private View rippleViewA;
    private View rippleViewB;
    private ImageView micIconA;
    private ImageView micIconB;

    // true 时停止并隐藏麦克风动画，false 时显示并播放
    private void setRippleActive(boolean active){
        AnimationDrawable animationA = (AnimationDrawable) micIconA.getDrawable();
        AnimationDrawable animationB = (AnimationDrawable) micIconB.getDrawable();
        if (active) {
            animationA.stop();
            animationB.stop();
            micIconA.setVisibility(View.INVISIBLE);
            micIconB.setVisibility(View.INVISIBLE);
        } else {
            micIconA.setVisibility(View.VISIBLE);
            micIconB.setVisibility(View.VISIBLE);
            animationA.start();
            animationB.start();
        }
    }

    /**
     * Hands both ripple views to the prompt manager; dismissDialog removes them again.
     */
    public void showDialog() {
        DebugLog.debug(tag, "showVRDialog->" + System.currentTimeMillis());
        vrPromptManager.showPersistentViews(rippleViewA, rippleViewB);
    }

    public void dismissDialog() {
        DebugLog.debug(tag, "dismissDialog->" + System.currentTimeMillis());
        vrPromptManager.dismissPersistentViews();
    }

    /**
     * Example: a chunk with sn 1 and "你好", then sn 2 and "世界", returns "你好世界". onResult calls this
     * twice for the final chunk, first with false and then with true. Because the second call
     * re-puts the same sn, the text is not duplicated. With isLast true, the full string is built
     * before the map and resultText are cleared. A JSON failure leaves sn null, which the
     * LinkedHashMap accepts as a key.
     */
    private String appendResult(String json, boolean isLast) {
        String words = JsonResultParser.joinWords(json);
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(json);
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sentenceMap.put(sn, words);

        StringBuffer sb = new StringBuffer();
        for (String key : sentenceMap.keySet()) {
            sb.append(sentenceMap.get(key));
        }
        if (isLast) {
            sentenceMap.clear();
            resultText = "";
        } else {
            resultText = sb.toString();
        }
        return sb.toString();
    }

    /**
     * Does not create the recognizer, so callers must ensure it exists; reset checks this first.
     */
    private void resumeAsr() {
        mode = modeAsr;
        startCloudRecognition();
    }

    public void startAsr() {
        if (recognizer == null)
            recognizer = SpeechRecognizer.createRecognizer(activity, initListener);

        startCloudRecognition();
    }

    /**
     * Restarts only when not in ASR mode, when no recognizer exists, or when the current session
     * has stopped. Otherwise it does nothing, so the repeated calls in onResult do not interrupt
     * an active session.
     */
    public void ensureAsrListening() {
        if (mode != modeAsr || recognizer == null || !recognizer.isListening()) {
            mode = modeAsr;
            startAsr();
        }
    }

    public boolean isListening() {
        return recognizer != null && recognizer.isListening();
    }

    /**
     * Switches to dictation before starting, so the listener's IAT branches handle the session
     * that follows.
     */
    public void beginIat() {
        mode = modeIat;
        lastResultCode = 16;

        startListening();
    }

    /**
     * Requires a non-null recognizer. Clearing "params" first drops settings left over from
     * dictation, such as language and punctuation. The timeouts are 10 s overall, 5 s of leading
     * silence and 2 s of trailing silence. The grammar id comes from GiftManager's getCdnHost,
     * with a fixed id used when that is empty. Listening starts only when engineType is "cloud".
     */
    public void startCloudRecognition() {
        recognizer.setParameter("params", null);
        recognizer.setParameter("engine_type", engineType);
        recognizer.setParameter("text_encoding", "utf-8");
        // 设置听写超时
        recognizer.setParameter("speech_timeout", "10000");
        recognizer.setParameter("vad_bos", "5000");     //识别前的静音检测时间
        recognizer.setParameter("vad_eos", "2000");     //识别后的静音检测时间
        // 设置语法识别引擎
        recognizer.setParameter("engine_type", engineType);
        // 设置返回结果为json
        recognizer.setParameter("result_type", "json");
        if ("cloud".equalsIgnoreCase(engineType)) {
            String abnfGrammarId = GiftManager.getInstance().getCdnHost();
            //为空时使用默认的语法id
            if (TextUtils.isEmpty(abnfGrammarId)) {
                abnfGrammarId = "YOUR_CLOUD_GRAMMAR_ID";
            }
            DebugLog.verbose(tag, "grammarId>>>>>>>" + abnfGrammarId);
            recognizer.setParameter("cloud_grammar", abnfGrammarId);
            recognizer.setParameter("audio_format", "wav");
            recognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/msc/asr.wav");
            recognizer.startListening(recognizerListener);
        }
    }

    /**
     * Uses longer limits than command mode: 60 s overall, 3 s of leading silence and 3 s of
     * trailing silence, with punctuation in the results.
     */
    public void startIatListening() {
        recognizer.setParameter("params", null);
        recognizer.setParameter("engine_type", engineType);
        recognizer.setParameter("result_type", "json");

        String lag = "";
        if (lag.equals("en_us")) {
            // 设置语言
            recognizer.setParameter("language", "en_us");
        } else {
            // 设置语言
            recognizer.setParameter("language", "zh_cn");
            // 设置语言区域
            recognizer.setParameter("accent", lag);
        }
        // 设置听写超时
        recognizer.setParameter("speech_timeout", "60000");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理，单位：毫秒
        recognizer.setParameter("vad_bos", "3000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，单位：毫秒
        recognizer.setParameter("vad_eos", "3000");
        // 设置标点符号,设置为"1"返回结果有标点
        recognizer.setParameter("asr_ptt", "1");
        recognizer.startListening(recognizerListener);
    }

    /**
     * Called from the recognizer listener's callbacks and from timeoutTask on the Handler's
     * thread.
     */
    public interface ResultCallback {
        void onAsrReady();

        void onCommand(int command);

        void onInterimResult(String text);

        void onFinalResult(String text, int resultCode);

        void onIatReady();

        void onDismiss();

        void onSpeechBegin();

        void onVolumeHigh();

        void onError(SpeechError speechError);
    }

    private GrammarListener grammarListener = new GrammarListener() {
        @Override
        public void onBuildFinish(String grammarId, SpeechError error) {
            if (error == null && !TextUtils.isEmpty(grammarId)) {
                DebugLog.error(tag, "语法构建成功：" + grammarId);
            } else {
                DebugLog.error(tag, "语法构建失败,错误码：" + error.getErrorCode());
            }
        }
    };
    private final String grammarType = "abnf";
    /**
     * Set by the first loud ASR frame and cleared by onResult and reset. It keeps the timeout from
     * being posted again for every loud frame.
     */
    private boolean volumeTriggered = false;

    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // onVolumeHigh fires on every frame louder than 12, not only the first.
            if (volume > 12) {
                callback.onVolumeHigh();
                if (ready) {
                    ready = false;
                    if (mode == modeIat) {
                        callback.onIatReady();
                    } else {
                        callback.onAsrReady();
                    }
                }

                // In ASR mode, only the first loud frame of a cycle dismisses the prompt views and
                // arms the timeout.
                if (!volumeTriggered && mode == modeAsr) {
                    volumeTriggered = true;
                    DebugLog.debug(tag, "VOLUME>12, START?");

                    callback.onDismiss();

                    // onResult removes this callback, so COMMAND_KEY_TIMEOUT is delivered 3 s later
                    // only if no result arrives first.
                    handler.postDelayed(timeoutTask, 3000);
                }
            }

            // In dictation mode, any frame louder than 5 shows and plays the mic animation.
            if (mode == modeIat && volume > 5) {
                setRippleActive(false);
            }

        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            // A null result is only logged, but ready is still restored below.
            if (null != recognizerResult) {
                volumeTriggered = false;
                handler.removeCallbacks(timeoutTask);

                try {
                    String resultJson = recognizerResult.getResultString();
                    DebugLog.error(tag, "recognizer result：" + resultJson);
                    String text = "";

                    if (mode == modeAsr) {

                        if ("cloud".equalsIgnoreCase(engineType)) {
                            int code = JsonResultParser.parseCommandCode(resultJson);
                            lastResultCode = code;
                            // The commands in this first group only keep listening here; their
                            // onCommand call happens below.
                            switch (code) {
                                case VoiceCommandMap.COMMAND_KEY_FOLLOW:
                                case VoiceCommandMap.COMMAND_KEY_CLOSE_DANMU:
                                case VoiceCommandMap.COMMAND_KEY_OPEN_DANMU:
                                case VoiceCommandMap.COMMAND_KEY_GIFT:
                                case VoiceCommandMap.COMMAND_KEY_CLOSE:
                                case VoiceCommandMap.COMMAND_KEY_RECHARGE:
                                case VoiceCommandMap.COMMAND_KEY_CHANGE:
                                    ensureAsrListening(); //Maintain recording
                                    break;
                                // For SPEAK_SHORTCUT, onCommand runs here and is skipped below, so
                                // the callback receives this code once.
                                case VoiceCommandMap.COMMAND_KEY_SPEAK_SHORTCUT:
                                    callback.onCommand(code);
                                    ensureAsrListening(); //Maintain recording
                                    break;
                                 // 识别非语法内容
                                case VoiceCommandMap.COMMAND_KEY_CHANGE_ONE:
                                    String changeText = JsonResultParser.parseBestWord(resultJson);
                                    callback.onInterimResult(changeText);
                                    ensureAsrListening(); //Maintain recording
                                    break;
                                default:
                                    break;
                            }

                            // Every ASR code except SPEAK_SHORTCUT reaches onCommand here, and
                            // listening is kept alive.
                            if (callback != null && code != VoiceCommandMap.COMMAND_KEY_SPEAK_SHORTCUT) {
                                ensureAsrListening();
                                callback.onCommand(code);
                            }
                        }

                    } else {
                        // Every dictation chunk updates resultText. On the last chunk the full
                        // text goes to onFinalResult, or the views are dismissed when there is no
                        // callback.
                        text = appendResult(resultJson, false);
                        DebugLog.error(tag, text);
                        if (isLast) {
                            if (callback != null) {
                                callback.onFinalResult(appendResult(resultJson, true), lastResultCode);
                            } else {
                                dismissDialog();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                DebugLog.error(tag, "recognizer result : null");
            }
            // Runs after every result, including failed ones, so the next loud frame signals
            // readiness again.
            ready = true;
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            if (mode == modeAsr) {
                DebugLog.error(tag, "Asr结束说话");
            } else {
                DebugLog.error(tag, "Iat结束说话");
                // End of dictation speech stops and hides the mic animation.
                setRippleActive(true);
            }

        }


        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：SDK内部录音机已经准备好了，用户可以开始语音输入
            if (mode == modeAsr) {
                DebugLog.error(tag, "Asr开始说话");
            } else {
                DebugLog.error(tag, "Iat开始说话");
                // Only dictation reports onSpeechBegin; ASR just logs.
                callback.onSpeechBegin();
            }


        }

        @Override
        public void onError(SpeechError error) {
            DebugLog.error(tag, "onError Code：" + error.getErrorCode());
            // Errors from either mode go straight to the callback, which is not null-checked here.
            callback.onError(error);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle job) {
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the controller, so
     * timeoutTask runs on that thread.
     */
    Handler handler = new Handler() {

    };

    Runnable timeoutTask = new Runnable() {

        @Override
        public void run() {
            DebugLog.verbose(tag, "EVENT_NONE");
            callback.onCommand(VoiceCommandMap.COMMAND_KEY_TIMEOUT);
        }
    };

    private String resultText = "";

    /**
     * Holds the dictation text so far; it is empty after a final chunk has been delivered.
     */
    public String getResultText() {
        return resultText;
    }

    /**
     * Removes the prompt views and restarts command recognition when a recognizer exists, then
     * disarms the volume trigger so the next loud frame can post the timeout again.
     */
    public void reset() {
        dismissDialog();
        if (recognizer != null) {
            resumeAsr();
        }
        volumeTriggered = false;
    }

    /**
     * Cancels any pending timeout first. In dictation mode it then delivers the partial text
     * collected so far as the final result before the recognizer is cancelled and destroyed. An
     * exception skips the remaining steps but is caught.
     */
    public synchronized void destroy() {
        handler.removeCallbacks(timeoutTask);
        if (recognizer != null) {
            try {
                if (mode == modeIat) {
                    callback.onFinalResult(resultText, lastResultCode);
                    dismissDialog();
                }
                recognizer.cancel();
                recognizer.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
