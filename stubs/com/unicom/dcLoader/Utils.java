// Stand-in for the Unicom billing SDK's Utils: no carrier billing is reached, so every payment fails.
package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Utils {
    /** Flag given to PayResult: the payment went through. */
    public static final int FLAG_SUCCESS = 1;
    /** Flag given to PayResult: the payment failed; error holds the reason. */
    public static final int FLAG_FAILED = 2;
    /** Flag given to PayResult: the user cancelled. */
    public static final int FLAG_CANCELLED = 3;

    /** Result of SDK set-up or of a payment. */
    public interface UnipayPayResultListener {
        void PayResult(String payCode, int flag, int flag2, String error);
    }

    private static final Utils INSTANCE = new Utils();

    /** Flag that payOnline answers with; only tests change it. */
    private static int payFlag = FLAG_FAILED;

    private Context appContext;
    private UnipayPayResultListener initListener;
    private Context foreground;

    public static Utils getInstances() {
        return INSTANCE;
    }

    /** For tests only: makes payOnline answer with the given flag instead of FLAG_FAILED. */
    public static void setPayFlagForTest(int flag) {
        payFlag = flag;
    }

    public void initSDK(Context context, UnipayPayResultListener listener) {
        this.appContext = context.getApplicationContext();
        this.initListener = listener;
    }

    /** Answers on the main thread; without a test setting the answer is FLAG_FAILED. */
    public void payOnline(Context context, final String payCode, String type, String orderId,
                          final UnipayPayResultListener listener) {
        if (listener == null) {
            return;
        }
        final int flag = payFlag;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.PayResult(payCode, flag, 0,
                        flag == FLAG_FAILED ? "Unicom payment is not available" : null);
            }
        });
    }

    public void onResume(Context context) {
        foreground = context;
    }

    public void onPause(Context context) {
        if (foreground == context) {
            foreground = null;
        }
    }
}
