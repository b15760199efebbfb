package com.galmeto.bangim.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.galmeto.bangim.R;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;

/**
 * Starts one-to-one video calls as the guest, remembers where the last call was started from,
 * and shows the notices about a call that cannot go on.
 */
public class CallLauncher {

    private static final String TAG = CallLauncher.class.getSimpleName();
    /** Loaded by name, as the room lives in the app module. */
    private static final String ROOM_CLASS = "com.galmeto.meshow.room.one.room.One2OneRoom";

    /** Where the last call was started: 0 the one-to-one list (page 501), 2 a skill page (page 511); -1 none. */
    private static int callMode = -1;

    public static void startCall(Context context, RoomNode node, int mode) {
        if (node == null) {
            return;
        }
        start(context, node, mode);
    }

    public static void startCallById(Context context, long userId, int mode) {
        RoomNode roomInfo = new RoomNode();
        roomInfo.userId = userId;
        // A user's room id is the user id.
        roomInfo.roomId = userId;
        start(context, roomInfo, mode);
    }

    private static void start(Context context, RoomNode roomInfo, int mode) {
        callMode = mode;
        try {
            Intent intent = new Intent(context, Class.forName(ROOM_CLASS));
            // Role 0: this user calls as the guest.
            intent.putExtra("key_role", 0);
            intent.putExtra("key_room_info", roomInfo);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            ImLogger.error(TAG, "no one-to-one room: " + e);
        }
    }

    public static boolean isMode501() {
        return callMode == 0;
    }

    public static boolean isMode511() {
        return callMode == 2;
    }

    public static void onLogout() {
        callMode = -1;
    }

    /** The actor is in another call; the button hands over to the given listener. */
    public static void showBusyDialog(Activity activity, DialogInterface.OnClickListener listener) {
        CommonUtil.createDialog(activity, null, activity.getString(R.string.kk_actor_on_busy),
                activity.getString(R.string.kk_s_i_know), listener, null, null, false);
    }

    /** The call was closed for lack of balance; offers to top up. */
    public static void showBalanceClosedDialog(final Context context) {
        CommonUtil.createCenteredDialog(context, null, ResUtil.getString("kk_money_not_enough_and_closed"),
                context.getString(R.string.kk_charge_immediately), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The payment flow reports the page the top-up came from.
                        CommonSettings.getInstance().setPendingTag(isMode511() ? "511" : "501");
                        CommonUtil.startPaymentMethods(context);
                        dialog.dismiss();
                    }
                }, context.getString(R.string.kk_s_i_know), null, false);
    }

    /** The same notice on the payment screen itself, with no top-up button. */
    public static void showBalanceClosedAlert(Activity activity) {
        CommonUtil.createCenteredDialog(activity, null, ResUtil.getString("kk_money_not_enough_and_closed"),
                activity.getString(R.string.kk_s_i_know), null, null, null, true);
    }
}
