/*
 * Registers a call-state listener with the TelephonyManager whenever a broadcast other than a new
 * outgoing call arrives. Each call-state change is forwarded to TaskManager as a request with a
 * fixed id, and that request's parse result carries the call state as its code. The listener is an
 * instance field, so each receiver instance registers its own listener.
 */
package com.galmeto.kkcommon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;

public class PhoneReceiver extends BroadcastReceiver {
    private static boolean outgoingCall = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // 来电
        if (!intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            TaskManager.getInstance().dispatchEvent(new BaseRequest() {
                @Override
                public ParseResult createParseResult() {
                    ParseResult result = new ParseResult();
                    // The call state the platform reports becomes the result code, and
                    // createResult below hands back this same object.
                    result.setCode(state);
                    return result;
                }

                @Override
                public BaseParser createResult() {
                    return createParseResult();
                }

                @Override
                public int getId() {
                    return -65514;
                }
            });
        }
    };
}
