/*
 * Static helpers that open the fan and follow list screens and show the balance-closed prompt. The
 * list helpers start FansOrFollows with a functionTag that tells the two lists apart, the user id
 * and the count, and return early when there is nothing to show. The prompt helper chooses its
 * host from the app's activity stack and picks the form of prompt by the type of the top activity.
 */
package com.galmeto.meshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galmeto.bangim.app.common.CallLauncher;
import com.galmeto.fillmoney.newpay.CommonPayActivity;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.main.myfollow.FansOrFollows;
import com.galmeto.meshow.room.one.room.One2OneRoom;

import java.util.LinkedList;

public class NavigationHelper extends CommonUtil {
    private static final String TAG = NavigationHelper.class.getSimpleName();

    /**
     *打开粉丝列表
     * @param activity
     * @param myInfo
     */
    public static void openFansList(Context activity, UserInfo2 myInfo) {
        // Returns when the count is zero or negative.
        if (myInfo == null || myInfo.getPriceLevel() <= 0)
            return;
        Intent i = new Intent(activity, FansOrFollows.class);
        // 10003004 marks the fans list; openFollowList passes 10003003 for the follow list.
        i.putExtra("functionTag", 10003004);
        i.putExtra("userid", myInfo.getBirthday());
        i.putExtra("count", myInfo.getPriceLevel());
        activity.startActivity(i);
    }

    /**
     * 打开关注列表
     * @param activity
     * @param myInfo
     */
    public static void openFollowList(Context activity, UserInfo2 myInfo) {
        // Returns only when the count is exactly zero; a negative value still opens the list.
        if (myInfo == null || myInfo.getSortOrder() == 0)
            return;
        Intent i = new Intent(activity, FansOrFollows.class);
        i.putExtra("functionTag", 10003003);
        i.putExtra("userid", myInfo.getBirthday());
        i.putExtra("count", myInfo.getSortOrder());
        activity.startActivity(i);
    }



    /**
     * Shows the balance-closed notice on the topmost activity that can host it; an empty list
     * shows nothing.
     */
    public static void startOne2OneAsCaller(Context context) {
        // The list is ordered so that getLast is the top activity.
        LinkedList<Activity> activities = KKCommonApplication.getInstance().getActivities();
        if (activities != null && !activities.isEmpty()) {
            Activity topActivity = activities.getLast();
            if (topActivity != null) {
                if (topActivity instanceof One2OneRoom) {
                    // the one-to-one room is on top: show the dialog on the activity below it
                    if (activities.size() >= 2) {
                        Activity belowActivity = activities.get(activities.size() - 2);
                        if (belowActivity != null && !belowActivity.isFinishing()) {
                            CallLauncher.showBalanceClosedDialog(belowActivity);
                        }
                    }
                } else if (topActivity instanceof CommonPayActivity) {
                    // The payment screen gets the alert form, not the dialog used elsewhere.
                    CallLauncher.showBalanceClosedAlert(topActivity);
                } else {
                    CallLauncher.showBalanceClosedDialog(topActivity);
                }
            }
        }
    }
}
