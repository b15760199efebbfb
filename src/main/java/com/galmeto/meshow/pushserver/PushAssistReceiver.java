/*
 * Broadcast receiver whose onReceive ignores every intent delivered to it.
 */
package com.galmeto.meshow.pushserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushAssistReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
