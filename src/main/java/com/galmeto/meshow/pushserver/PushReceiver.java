/*
 * Broadcast receiver with an empty onReceive, so any intent it gets has no effect.
 */
package com.galmeto.meshow.pushserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
