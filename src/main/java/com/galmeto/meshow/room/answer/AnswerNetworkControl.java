/*
 * Watches connectivity for a live room and decides when to reconnect or offer to leave. onCreate
 * registers a CONNECTIVITY_ACTION receiver and compares each network type with the last one seen.
 * On a drop it sets isShake, tells the callback and arms a 10 s exit timer. When WiFi or mobile
 * returns during a drop, it cancels that timer and queues a reconnect 200 ms later. Each reconnect
 * counts an attempt, and after 3 attempts the exit dialog appears instead. All timers run on one
 * Handler, and onDestroy clears them and unregisters the receiver.
 */
package com.galmeto.meshow.room.answer;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.ActivityCallback;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;

/**
 * 网络状态控制器：管理网络监听、重连调度、弹窗与网络状态文案
 */
public class AnswerNetworkControl implements ActivityCallback {
    private static final String TAG = "NetWorkControl";

    private static final int MSG_APP_FORCE_EXIT = 1;
    private static final int MSG_CHANGE_RECONNECT = 2;

    private Context context;

    private BroadcastReceiver receiver;

    /**
     * Last network type seen (0 none, 1 WiFi, 2 mobile, as read by CommonUtil). It is compared
     * with each new reading to spot a downgrade.
     */
    private int netState = 0;
    /**
     * Attempts since the last reset. Reaching 3 shows the exit dialog instead of another attempt.
     */
    private int reconnectCount = 0;

    private Dialog dialog;
    private boolean socketState = false;
    /**
     * True from a detected drop until recovery or until the exit timer fires. The exit message
     * acts only while it is set.
     */
    private boolean isShake = false;

    private NetworkControlCallback callback;

    public interface NetworkControlCallback {
        void onNetworkChanged();
        void onReconnectAttempt();
        void onForceExitShown();
    }

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread creating
     * this object; that thread must have one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_APP_FORCE_EXIT:
                    // A timer armed by doReconnect after recovery finds isShake false and does
                    // nothing.
                    if (isShake) {
                        isShake = false;
                        showForceExitDialog();
                    }
                break;
                case MSG_CHANGE_RECONNECT:
                    doReconnect();
                break;
            }
        }
    };

    public AnswerNetworkControl(Context context) {
        this.context = context;
    }

    public void setCallback(NetworkControlCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals((ConnectivityManager.CONNECTIVITY_ACTION))) {
                        // 网络类型：0 无网络，1 WiFi，2 移动网络
                        int state = CommonUtil.getNetworkType(AnswerNetworkControl.this.context);
                        DebugLog.info(TAG,
                                "on netWork change state before : " + String.valueOf(netState)
                                        + " ,after : " + String.valueOf(state) + " socketState = " + socketState
                                        + " ,isShake :" + isShake);
                        // Any lower type shows the unstable-network toast, including mobile 2 to
                        // WiFi 1.
                        if (state - netState < 0) {
                            CommonUtil.showShortToastById(KKCommonApplication.getInstance(), R.string.kk_live_room_net_state_shake);
                        }
                        // Either connected type records the state. If a drop was pending, it also
                        // cancels the exit timer and queues a reconnect. Only mobile shows the
                        // mobile-data toast.
                        if (state == 2) {
                            netState = state;
                            if (isShake) {
                                handler.removeMessages(MSG_APP_FORCE_EXIT);
                                isShake = false;
                                scheduleReconnect();
                            }
                            CommonUtil.showShortToastById(KKCommonApplication.getInstance(), com.galmeto.kkcommon.R.string.kk_live_room_net_state_mobile);
                        } else if (state == 1) {
                            netState = state;
                            if (isShake) {
                                handler.removeMessages(MSG_APP_FORCE_EXIT);
                                isShake = false;
                                scheduleReconnect();
                            }
                        } else {
                            // Any type other than 0, 1 or 2 that equals the last one is ignored. A
                            // 0 reading is never skipped here.
                            if (state != 0
                                    && state - netState == 0) {
                                return;
                            }
                            // While a drop's exit timer is already pending, further drops do not
                            // restart the 10 second wait.
                            if (isShake && handler.hasMessages(MSG_APP_FORCE_EXIT)) {
                                return;
                            }
                            netState = state;
                            handler.removeMessages(MSG_APP_FORCE_EXIT);
                            isShake = true;
                            if (callback != null) {
                                callback.onNetworkChanged();
                            }
                            // Arms one exit timer 10 s out. If the network does not come back
                            // before then, the dialog appears.
                            handler.sendMessageDelayed(handler.obtainMessage(MSG_APP_FORCE_EXIT), 10000);
                        }
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
    }

    public void scheduleReconnect() {
        // Only one reconnect is queued at a time, and calls made while one is pending are dropped.
        if (!handler.hasMessages(MSG_CHANGE_RECONNECT) && null != handler) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_CHANGE_RECONNECT), 200);
        }
    }

    private void doReconnect() {
        DebugLog.info(TAG, "reconnecting count = " + reconnectCount);
        // Each attempt arms a 5 s exit timer unless one is already pending.
        if (!handler.hasMessages(MSG_APP_FORCE_EXIT)) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_APP_FORCE_EXIT), 5000);
        }
        // Example: attempts 1 to 3 raise reconnectCount to 3 and call onReconnectAttempt. The
        // fourth shows the dialog and resets the count to 0.
        if (reconnectCount >= 3) {
            showForceExitDialog();
            reconnectCount = 0;
        } else {
            reconnectCount++;
            if (callback != null) {
                callback.onReconnectAttempt();
            }
        }
    }

    private void showForceExitDialog() {
        DebugLog.info(TAG, "showRec dlg");
        // At most one dialog at a time, and the callback is not told again while it shows.
        if (dialog != null && dialog.isShowing())
            return;
        if (callback != null) {
            callback.onForceExitShown();
        }
        // Leave finishes the context as an Activity, so this control must be built with an
        // Activity.
        dialog = CommonUtil.showRetryDialog(context,
                CommonUtil.getStringRes(R.string.kk_room_force_exit_1),
                CommonUtil.getStringRes(R.string.kk_leave),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).finish();
                    }
                },
                new CommonUtil.ConfirmClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A retry with no network shows a dialog that finishes the room. Otherwise
                        // a reconnect is queued.
                        if (CommonUtil.getNetworkType(context) == 0) {
                            CommonUtil.showFinishDialog(context, R.string.kk_room_force_exit_net_error);
                        } else {
                            scheduleReconnect();
                        }
                    }
                });
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onNewIntent(Intent intent) {
        // Reads the network type again and clears attempt and drop state, but queued handler
        // messages stay.
        netState = CommonUtil.getNetworkType(context);
        reconnectCount = 0;
        isShake = false;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        // Removing every message keeps pending exit and reconnect timers from firing after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    @Override
    public void onFinish() {

    }

    /**
     * Clears attempts, closes the dialog and drops both timers. isShake and netState stay as they
     * are.
     */
    public void resetState() {
        reconnectCount = 0;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        handler.removeMessages(MSG_APP_FORCE_EXIT);
        handler.removeMessages(MSG_CHANGE_RECONNECT);
    }
}
