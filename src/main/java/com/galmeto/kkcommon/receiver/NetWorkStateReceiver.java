/*
 * On each broadcast it receives, reads the current network type from CommonUtil, logs it, and
 * dispatches it as the int payload of an AppMessage with a fixed id through the MessageCenter
 * singleton.
 */
package com.galmeto.kkcommon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;

public class NetWorkStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int state = CommonUtil.getNetworkType(context);
        DebugLog.info("NetWorkStateReceiver", "state => " + state);
        AppMessage msg = new AppMessage(-65467, 0L, state, null, null, null);
        MessageCenter.getInstance().dispatch(msg);
    }
}
