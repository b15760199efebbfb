/*
 * Static helpers for the live-room screens: they turn levels into icon resources and widths,
 * format coin counts, times and money, build and show the forced-exit, gift-limit, confirm and
 * reset-password dialogs, route in-room links, and start other screens by class name with intent
 * extras. Most state they use sits in the AppSettings, CommonSettings and PushSettings singletons,
 * which these methods read and sometimes write (token, login state, buy mode, pending tag). Going
 * live follows a fixed chain: showPosterDialog asks the server about posters, then jumpToKKPlugin
 * asks for a count, then startPushRoomActivity runs its device and permission gates before it
 * launches the push room. Every dialog helper shows its dialog right away and returns it, so
 * callers only keep the reference if they need to dismiss it.
 */
package com.galmeto.meshow.room.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.bangim.app.common.ChatUtils;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.KeyedParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.popup.SharePopup;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.ContextMenu;
import com.galmeto.kkcommon.widget.CustomDialog.AlertDialogBuilder;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.struct.FacePack;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.redpackage.RedPacketActivity;
import com.galmeto.meshow.room.sns.httpparser.PostersParser;
import com.galmeto.meshow.room.sns.request.RoomSessionRequest;
import com.galmeto.meshow.room.sns.request.SettingsRequest2;
import com.galmeto.meshow.room.sns.request.UserSnsCountRequest;
import com.galmeto.meshow.room.struct.OrderInfo;
import com.galmeto.meshow.room.struct.PosterItem;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * All members are static, and the class extends CommonUtil so that CommonUtil's static helpers
 * (exit and relogin dialogs, web-view intents, network type, the QQ instance) can be reached
 * through it.
 */
public class RoomCommonUtils extends CommonUtil {

    private static final String logTag = RoomCommonUtils.class.getSimpleName();

    ////////////////////etag分类处理////////////////
    public static boolean isETagLimited(int tag) {
        // Answers true when the feature with this tag is limited for the current user. Tag 0 is
        // never limited, any tag not listed is always limited, and tags 4 to 6 depend on stored
        // settings.
        boolean result = false;

        switch (tag) {

            case 0:
                break;

            case 4:// web版本号

                // A missing or non-numeric version code parses to 0, so it counts as below 11 and
                // the tag is limited.
                int versionCode = parseVersionCode(AppSettings.getInstance().getGameVersionCode());
                if (versionCode < 11) {
                    result = true;
                }
                break;

            case 5:
                int direction = AppSettings.getInstance().getNumericUserId();
                // The decimal digit count of the id decides: under tag 5 the id 123456 has 6
                // digits and is limited while 12345 is not; under tag 6 both are limited. An id of
                // 0 or below is always limited.
                if (direction > 0) {
                    if (String.valueOf(direction).length() > 5) {
                        result = true;
                    }
                } else {
                    result = true;
                }
                break;

            case 6:

                direction = AppSettings.getInstance().getNumericUserId();
                if (direction > 0) {
                    if (String.valueOf(direction).length() > 4) {
                        result = true;
                    }
                } else {
                    result = true;
                }
                break;

            default:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Subtracts 5 from rank when the app's locale language is "en" and 2 for every other language,
     * so rank 10 becomes 5 in English and 8 otherwise.
     */
    public static int adjustByLanguage(Context c, int rank) {
        Configuration config = c.getApplicationContext().getResources().getConfiguration();
        return config.locale.getLanguage().equals("en") ? rank - 5 : rank - 2;
    }

    /**
     * 获取等级图标
     *
     * @param level 等级
     * @return 图片资源ID
     */
    public static int getRankIcon(int level) {
        // Levels 0 to 19 each map to their own drawable. Any other level, negative or above 19,
        // keeps this default, so the top icon stands in for every out-of-range value.
        int resId = R.drawable.kk_rank20;
        switch (level) {
            case 0:
                resId = R.drawable.kk_new_rank_1;
                break;
            case 1:
                resId = R.drawable.kk_new_rank_2;
                break;
            case 2:
                resId = R.drawable.kk_new_rank_3;
                break;
            case 3:
                resId = R.drawable.kk_rank4;
                break;
            case 4:
                resId = R.drawable.kk_rank5;
                break;
            case 5:
                resId = R.drawable.kk_rank6;
                break;
            case 6:
                resId = R.drawable.kk_rank7;
                break;
            case 7:
                resId = R.drawable.kk_rank8;
                break;
            case 8:
                resId = R.drawable.kk_rank9;
                break;
            case 9:
                resId = R.drawable.kk_rank10;
                break;
            case 10:
                resId = R.drawable.kk_rank11;
                break;
            case 11:
                resId = R.drawable.kk_rank12;
                break;
            case 12:
                resId = R.drawable.kk_rank13;
                break;
            case 13:
                resId = R.drawable.kk_rank14;
                break;
            case 14:
                resId = R.drawable.kk_rank15;
                break;
            case 15:
                resId = R.drawable.kk_rank16;
                break;
            case 16:
                resId = R.drawable.kk_rank17;
                break;
            case 17:
                resId = R.drawable.kk_rank18;
                break;
            case 18:
                resId = R.drawable.kk_rank19;
                break;
            case 19:
                resId = R.drawable.kk_rank20;
                break;
        }
        return resId;
    }

    /**
     * 获取等级图标，等级超过9时返回-1
     *
     * @return 图片资源ID
     */
    public static int getSmallRankIcon(int level) {
        // The same mapping as getRankIcon, but only levels 0 to 8 have an icon here. Every other
        // level returns -1, which callers must check before using the result as a resource id.
        int resId = -1;
        switch (level) {
            case 0:
                resId = R.drawable.kk_new_rank_1;
                break;
            case 1:
                resId = R.drawable.kk_new_rank_2;
                break;
            case 2:
                resId = R.drawable.kk_new_rank_3;
                break;
            case 3:
                resId = R.drawable.kk_rank4;
                break;
            case 4:
                resId = R.drawable.kk_rank5;
                break;
            case 5:
                resId = R.drawable.kk_rank6;
                break;
            case 6:
                resId = R.drawable.kk_rank7;
                break;
            case 7:
                resId = R.drawable.kk_rank8;
                break;
            case 8:
                resId = R.drawable.kk_rank9;
                break;

        }
        return resId;
    }

    /**
     * 获得等级宽度
     */
    public static int getRankIconWidth(int level) {
        // The width in pixels comes from a dp width picked by level range, multiplied by the
        // screen density and truncated. Negative levels match no range and get 0.
        int iconWidth = 0;
        if (level >= 0 && level <= 10) {
            // Example: at density 2.0, level 15 falls in 11..21 and gets (int)(38 * 2.0) = 76 px.
            iconWidth = (int) (26 * AppConfig.density);
        } else if (level >= 11 && level <= 21) {
            iconWidth = (int) (38 * AppConfig.density);
        } else if (level >= 22 && level <= 27) {
            iconWidth = (int) (40 * AppConfig.density);
        } else if (level == 28) {
            iconWidth = (int) (50 * AppConfig.density);
        } else if (level >= 29) {
            iconWidth = (int) (60 * AppConfig.density);
        }
        return iconWidth;
    }

    /**
     * Counts below 10,000 come back as plain digits. Larger counts are divided by 10,000 or by
     * 100,000,000, rounded to one decimal place and given the matching unit string.
     */
    public static String formatCoins(Context context, long coins) {
        String res = String.valueOf(coins);
        long hundredMillion = coins / 100000000; // 1个亿
        long tenThousand = coins / 10000; // 1万
        if (hundredMillion >= 1) {// 亿
            double c = (double) coins;
            // Multiplying by 10 before Math.round and dividing by 10 afterwards keeps one decimal.
            // For example, 150,000,000 gives round(15.0)/10 = 1.5 plus the hundred-million unit,
            // and 123,456 gives round(123.456)/10 = 12.3 plus the ten-thousand unit.
            res = (double) Math.round(c * (double) 10 / 100000000) / 10 + context.getString(R.string.kk_rank_hundred_million);
        } else if (tenThousand >= 1) {// 万
            double c = (double) coins;
            res = (double) Math.round(c * (double) 10 / 10000) / 10 + context.getString(R.string.kk_rank_ten_thousand);
        }
        return res;
    }

    /**
     * Works like formatCoins, except that a ten-thousand value which rounds up to 10,000 is
     * carried over into the hundred-million unit instead.
     */
    public static String formatCoinsWithCarry(Context context, long coins) {
        String res = String.valueOf(coins);
        long hundredMillion = coins / 100000000; // 1个亿
        long tenThousand = coins / 10000; // 1万
        if (hundredMillion >= 1) {// 亿
            double c = (double) coins;
            res = (double) Math.round(c * (double) 10 / 100000000) / 10 + context.getString(R.string.kk_rank_hundred_million);
        } else if (tenThousand >= 1) {// 万
            double c = (double) coins;
            double cTemp = (double) Math.round(c * (double) 10 / 10000) / 10;
            // Example: 99,999,999 is below one hundred million, but 999,999.99 rounds to
            // 1,000,000, and dividing by 10 gives 10000.0. formatCoins would print that as 10000.0
            // ten-thousands; here it becomes round(10000*10/10000)/10 = 1.0 of the hundred-million
            // unit.
            if (cTemp < 10000) {
                res = cTemp + context.getString(R.string.kk_rank_ten_thousand);
            } else {
                res = (double) Math.round(cTemp * 10 / 10000) / 10 + context.getString(R.string.kk_rank_hundred_million);
            }
        }
        return res;
    }

    /**
     * show force exit dialog
     */
    public static Dialog showForceExitDialog(BaseRoomFragment f, final long roomId, Bundle forceBundle) {
        // Builds the dialog shown when the server forces the user out of a room. The first switch
        // picks the message text by tag, and the second picks the kind of dialog. The dialog is
        // already shown when it is returned, and f.getRoom() must be a live activity.
        DebugLog.verbose("TAG", "showForceExitDialog");
        // The bundle carries the tag plus optional title, message and button texts and URLs. Only
        // the default branch of the second switch uses the button texts and URLs.
        int tag = forceBundle.getInt("forceTag");
        CharSequence title = forceBundle.getCharSequence("forceTitle");
        CharSequence exitMsg = forceBundle.getCharSequence("forceMsg");
        CharSequence forcePositiveStr = forceBundle.getCharSequence("forcePositiveStr");
        CharSequence forcePositiveUrl = forceBundle.getCharSequence("forcePositiveUrl");
        CharSequence forceCancelStr = forceBundle.getCharSequence("forceCancelStr");
        CharSequence forceCancelUrl = forceBundle.getCharSequence("forceCancelUrl");

        DebugLog.info(logTag, "tag = " + tag);
        DebugLog.info(logTag, "title = " + title);
        DebugLog.info(logTag, "msg = " + exitMsg);
        DebugLog.info(logTag, "forcePositiveStr = " + forcePositiveStr);
        DebugLog.info(logTag, "forcePositiveUrl = " + forcePositiveUrl);
        DebugLog.info(logTag, "forceCancelStr = " + forceCancelStr);
        DebugLog.info(logTag, "forceCancelUrl = " + forceCancelUrl);

        // Known tags replace the bundle's message with a local string. Tags not listed (13, 18,
        // 19, 24 and others) keep whatever message the bundle sent.
        switch (tag) {
            case 1:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_1);
                break;
            case 2:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_2);
                break;
            case 3:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_3);
                break;
            case 4:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_4);
                break;
            case 5:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_5);
                break;
            case 6:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_6);
                break;
            case 7:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_7);
                break;
            case 8:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_8);
                break;
            case 9:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_9);
                break;
            case 10:
                // Tags 10 and 12 use their own text only when profile H equals 1 and profile C
                // equals this room id. Otherwise they fall back to the text used for tag 8.
                if (CommonSettings.getInstance().getProfileH() == 1 && CommonSettings.getInstance().getProfileC() == roomId) {
                    exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_10);
                } else {
                    exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_8);
                }
                break;
            case 11:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_11);
                break;
            case 12:
                if (CommonSettings.getInstance().getProfileH() == 1 && CommonSettings.getInstance().getProfileC() == roomId) {
                    exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_12);
                } else {
                    exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_8);
                }
                break;
            case 14:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_14);
                break;
            case 15:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_15);
                break;
            case 16:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_16);
                break;
            case 17:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_17);
                // Tag 17 also re-registers the dynamic tabs, and tag 34 additionally closes any
                // open relogin dialog first. Both side effects happen here, before the second
                // switch runs.
                CommonUtil.registerDynamicTabs();
                break;
            case 20:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_20);
                break;
            case 21:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_21);
                break;
            case 22:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_22);
                break;
            case 23:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_23);
                break;
            case 25:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_25);
                break;
            case 26:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_26);
                break;
            case 28:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_28);
                break;
            case 29:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_29);
                break;
            case 30:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_30);
                break;
            case 33:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_33);
                break;
            case 34:
                exitMsg = f.getRoom().getString(R.string.kk_room_force_exit_34);
                CommonUtil.dismissReloginDialog(f.getContext());
                CommonUtil.registerDynamicTabs();
                break;
            case 100:
                exitMsg = f.getRoom().getString(R.string.kk_error_timeout);
                break;

        }
        DebugLog.verbose(logTag, "msgStr = " + exitMsg);

        Dialog r = null;
        // Each tag lands in exactly one branch. Tag 33 has a message in the first switch but is
        // not in the exit list below, so it reaches the default custom dialog.
        switch (tag) {
            case 4:
            case 6:

                // Tags 4 and 6 keep the server's title if one was sent and fall back to the app
                // name only when it is missing.
                if (title == null) {
                    title = ResUtil.getAppName();
                }

                final CharSequence finalTitle = title;
                final CharSequence msgStr = exitMsg;
                String dialogExitRoomLogin = f.getRoom().getString(R.string.kk_room_force_exit_dialog_login);
                String dialogExitRoomCancel = f.getRoom().getString(R.string.kk_cancel);

                // Opens the login screen, loaded by class name, with the back class and this room
                // id. If that class cannot be loaded, the click does nothing after logging the
                // error.
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;

                        try {
                            intent = new Intent(f.getRoom(), Class.forName(
                                    "com.galmeto.meshow.account.UserLogin"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        intent.putExtra("backClass", AppConfig.backClassName);
                        DebugLog.info("onClick", "mRoomId->" + roomId);

                        intent.putExtra("roomId", roomId);

                        f.getRoom().startActivity(intent);
                    }
                };

                // Cancel closes the room activity. The confirm dialog is created with canCancel
                // false, so the back key cannot dismiss it without a choice.
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (f.getRoom() != null && f.getRoom() instanceof Activity) {
                            f.getRoom().finish();
                        }
                    }
                };

                r = showConfirmDialog(f.getRoom(), finalTitle, msgStr, dialogExitRoomLogin, okListener, dialogExitRoomCancel, cancelListener, false);

                break;

            case 5:
            case 7:
            case 22:
                // Tags 5, 7 and 22 always use the app name as title and offer the VIP shop. Both
                // buttons end by finishing the room.
                title = ResUtil.getAppName();
                final CharSequence dialogMsgStr = exitMsg;
                String dialogExitRoomStr = f.getRoom().getString(R.string.kk_room_force_exit_dialog_buy_vip);
                String cancelExitRoomStr = f.getRoom().getString(R.string.kk_cancel);

                DialogInterface.OnClickListener mRoomForceOkListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The shop is opened with room id 0 and type 0 (the VIP page), not with
                        // this method's roomId.
                        openShop(f.getRoom(), 0L, 0);

                        f.getRoom().finish();
                    }
                };

                DialogInterface.OnClickListener mRoomForceCancelListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (f.getRoom() != null && f.getRoom() instanceof Activity) {
                            f.getRoom().finish();
                        }
                    }
                };

                r = showConfirmDialog(f.getRoom(), title, dialogMsgStr, dialogExitRoomStr, mRoomForceOkListener, cancelExitRoomStr, mRoomForceCancelListener, false);

                break;

            case 8:
                // Tag 8 drops the stored token before it asks the user to log in again, so later
                // requests are no longer made with the old session.
                CommonSettings.getInstance().setToken(null);

                r = CommonUtil.showReloginDialog(f.getRoom(), ResUtil.getAppName(), String.valueOf(exitMsg), true);
                break;

            // These tags only need a message and a single exit action, which
            // CommonUtil.showExitDialog provides.
            case 1:
            case 2:
            case 3:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
            case 16:
            case 17:
            case 20:
            case 21:
            case 23:
            case 25:
            case 26:
            case 28:
            case 29:
            case 30:
            case 34:
            case 100:
                r = CommonUtil.showExitDialog(f.getRoom(), exitMsg);
                break;
            default:
                // Every tag not handled above gets the server-driven dialog, built from the
                // bundle's title, message, button texts and URLs.
                r = showCommonExitDialog(f.getRoom(), tag, roomId, title, exitMsg, forcePositiveStr, forcePositiveUrl,
                        forceCancelStr, forceCancelUrl);
                break;
        }

        return r;
    }

    /**
     * Type 0 opens the VIP shop page and any other type opens the car shop. The room id is added
     * as the fromRoom query value, and the result comes back to the activity with request code 1.
     */
    private static void openShop(Activity activity, final long roomId, int type) {
        if (activity != null && activity instanceof Activity) {

            Intent intent = CommonUtil.createActionWebviewIntent(activity);

            if (intent != null) {
                // Example: roomId 88 and type 0 give the VIP shop address followed by
                // "?fromRoom=88".
                if (type == 0)
                    intent.putExtra("ActionWebview.url", ServerUrlEnv.KK_SHOP_VIP_URL.getUrl() + "?fromRoom=" + roomId);
                else
                    intent.putExtra("ActionWebview.url", ServerUrlEnv.KK_SHOP_CAR_URL.getUrl() + "?fromRoom=" + roomId);
                intent.putExtra("ActionWebview.title", activity.getString(R.string.kk_kktv_shop_title));
                activity.startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Builds the custom tips dialog from the layout. The context is cast to Activity in the
     * listeners, so it must be one. The back key finishes the activity, and touches outside the
     * dialog are ignored.
     */
    @SuppressLint("InflateParams")
    private static Dialog showCommonExitDialog(final Context context, final int tag, final long roomId, CharSequence title, CharSequence msg,
                                               CharSequence positiveText, CharSequence positiveUrl, CharSequence cancelText, CharSequence cancelUrl) {
        DebugLog.verbose(logTag, "showCommonExitDialog");

        final Dialog dialog = new Dialog(context, R.style.Theme_KKDialog);

        dialog.setCanceledOnTouchOutside(false);

        // Cancelling (for example with the back key) finishes the whole activity rather than only
        // closing the dialog, so the user cannot stay in the room.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                DebugLog.verbose(logTag, "onCancel");
                ((Activity) context).finish();
            }
        });

        View view = LayoutInflater.from(context).inflate(R.layout.kk_room_tips_dialog, null);

        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        TextView tvMsg = (TextView) view.findViewById(R.id.msg);
        Button b1 = (Button) view.findViewById(R.id.next_btn);
        Button b2 = (Button) view.findViewById(R.id.cancel_btn);
        View middle = view.findViewById(R.id.middle_line);
        // The divider is hidden first and shown again only when a second button is added below, so
        // a single button has no divider.
        middle.setVisibility(View.GONE);

        // A plain String message is parsed as HTML so the server can send markup. Any other
        // CharSequence, such as one that is already styled, is set as it is.
        tvTitle.setText(title == null ? ResUtil.getAppName() : title);
        if (msg instanceof String) {
            tvMsg.setText(Html.fromHtml((String) msg));
        } else {
            tvMsg.setText(msg);
        }

        // Without server text, the positive button falls back to the exit-room label.
        b1.setText((positiveText == null ? context.getString(R.string.kk_s_exit_room) : positiveText));
        b1.setVisibility(View.VISIBLE);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Activity activity = (Activity) context;
                // The activity is finished only when no positive URL was given. When a URL is
                // given, the click just dismisses the dialog.
                if (TextUtils.isEmpty(positiveUrl)) {
                    // Tag 19 sends the user to the login screen with the back class and room id
                    // before the activity finishes. If the class cannot be loaded, the activity
                    // still finishes.
                    if (tag == 19) {
                        try {
                            Intent intent;
                            intent = new Intent(context, Class.forName(
                                    "com.galmeto.meshow.account.UserLogin"));
                            intent.putExtra("backClass", AppConfig.backClassName);
                            intent.putExtra("roomId", roomId);
                            activity.startActivity(intent);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        activity.finish();
                    } else {
                        activity.finish();
                    }
                }
            }
        });

        // The second button exists only when the server sent cancel text. Its click finishes the
        // activity only when a cancel URL is also present; otherwise it just closes the dialog.
        if (TextUtils.isEmpty(cancelText)) {
            b2.setVisibility(View.GONE);
            middle.setVisibility(View.GONE);
        } else {
            b2.setVisibility(View.VISIBLE);
            middle.setVisibility(View.VISIBLE);
            b2.setText(cancelText);
            b2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Activity activity = (Activity) context;
                    if (!TextUtils.isEmpty(cancelUrl)) {
                        activity.finish();
                    }
                }
            });
        }

        dialog.setContentView(view);
        dialog.show();

        return dialog;
    }

    /**
     * Adds each button only when its text is non-null. When exactly one button is present, that
     * button gets the style color. canCancel decides whether the back key may dismiss the dialog.
     * The dialog is shown before it is returned.
     */
    public static Dialog showConfirmDialog(Context c, CharSequence title, CharSequence msg, CharSequence leftDownText, DialogInterface.OnClickListener onExitRoomOkClickListener,
                                           CharSequence rightDownText, DialogInterface.OnClickListener onExitRoomCancelClickListener,
                                           boolean canCancel) {
        AlertDialogBuilder builder = new AlertDialogBuilder(c);
        builder.setTitle(title);

        builder.setMessage(msg);
        if (leftDownText != null) {
            builder.setPositiveButton(String.valueOf(leftDownText), onExitRoomOkClickListener);
        }
        if (rightDownText != null) {
            builder.setNegativeButton(String.valueOf(rightDownText), onExitRoomCancelClickListener);
        }
        if (leftDownText == null && rightDownText != null) {
            builder.setNegativeColor(R.color.kk_style_color);
        }
        if (rightDownText == null && leftDownText != null) {
            builder.setPositiveColor(R.color.kk_style_color);
        }
        builder.setCancelable(canCancel);
        Dialog d = builder.create();
        d.show();
        return d;
    }

    /**
     * Returns null without showing anything when no web-view intent can be created. Otherwise it
     * always shows a dialog whose button opens that intent for result with request code 0.
     */
    public static Dialog createGiftLimitDialog(Context c, final int type, final long roomId) {
        DebugLog.verbose(logTag, "isGiftLimited:" + type);
        String msgStr = null;
        String btnInfo = null;
        Intent intent = CommonUtil.createActionWebviewIntent(c);
        Dialog g;


        if (intent == null) {
            g = null;
        } else {
            switch (type) {
                // Types 4 to 6 each point the web view at a help or shop page. Types 5 and 6 share
                // the same page and differ only in their message.
                case 4:

                    msgStr = c.getString(R.string.kk_room_gift_belong_lv11);
                    btnInfo = c.getString(R.string.kk_room_gift_belong_btn_lv_instructions);
                    intent.putExtra("ActionWebview.title", c.getString(R.string.kk_room_gift_belong_btn_lv_instructions));
                    intent.putExtra("ActionWebview.url", "http://www.showroom.example/m/help/rich_level.html");

                    g = showGiftBelongsDialog(c, msgStr, btnInfo, intent, 0);
                    break;

                case 5:

                    msgStr = c.getString(R.string.kk_room_gift_belong_pretty5);
                    btnInfo = c.getString(R.string.kk_room_gift_belong_btn_upgrade);
                    intent.putExtra("ActionWebview.title", c.getString(R.string.kk_room_gift_belong_pretty_title));
                    intent.putExtra("ActionWebview.url", (ServerUrlEnv.KK_SHOP_PRETTY_URL.getUrl()) + ("?fromRoom=" + roomId));

                    g = showGiftBelongsDialog(c, msgStr, btnInfo, intent, 0);
                    break;

                case 6:

                    msgStr = c.getString(R.string.kk_room_gift_belong_pretty4);
                    btnInfo = c.getString(R.string.kk_room_gift_belong_btn_upgrade);
                    intent.putExtra("ActionWebview.title", c.getString(R.string.kk_room_gift_belong_pretty_title));
                    intent.putExtra("ActionWebview.url", (ServerUrlEnv.KK_SHOP_PRETTY_URL.getUrl()) + ("?fromRoom=" + roomId));
                    g = showGiftBelongsDialog(c, msgStr, btnInfo, intent, 0);
                    break;

                // Any other type gets a generic message and an OK button. The intent still opens,
                // but no URL or title was set on it here.
                default:
                    msgStr = c.getString(R.string.kk_room_gift_belong_else);
                    btnInfo = c.getString(R.string.kk_ok);
                    g = showGiftBelongsDialog(c, msgStr, btnInfo, intent, 0);
                    break;
            }
        }

        return g;
    }

    /**
     * Touches outside the dialog cancel it. OK dismisses the dialog and then starts okIntent for
     * result on the context, which must be an Activity because of the cast; a null intent only
     * dismisses.
     */
    @SuppressLint("InflateParams")
    private static Dialog showGiftBelongsDialog(final Context context, String msgStr, String buttonStr, final Intent okIntent, final int reqCode) {
        DebugLog.verbose(logTag, "showGiftBelongsDialog:" + msgStr + "  " + buttonStr + "  " + reqCode);
        final Dialog ad = new Dialog(context, R.style.Theme_KKDialog);
        ad.setCanceledOnTouchOutside(true);

        View view = LayoutInflater.from(context).inflate(R.layout.kk_game_room_gift_belong_dialog, null);
        TextView msg = (TextView) view.findViewById(R.id.msg);
        msg.setText(msgStr);

        Button okBtn = (Button) view.findViewById(R.id.ok_btn);
        okBtn.setText(buttonStr);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
                DebugLog.verbose(logTag, "okIntent:" + String.valueOf(okIntent));
                DebugLog.verbose(logTag, "reqCode:" + reqCode);
                if (okIntent != null) {
                    ((Activity) context).startActivityForResult(okIntent, reqCode);
                }

            }
        });

        View cancelBtn = view.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });

        ad.setContentView(view);
        ad.show();
        return ad;
    }

    ///动态相关方法
    public static String formatTimeAgoDisplay(Context context, long timeMs) {
        // Only delegates to formatTimeAgo; see that method for the formats and the null cases.
        return formatTimeAgo(context, timeMs);
    }

    /**
     * 判断是否是平台主播号 主播号区间4w-4.1w
     */
    public static boolean isPlatformAnchor() {
        boolean direction = false;
        String resultString = AppSettings.getInstance().getIdText();
        try {
            // The id text must parse as an int in [40000, 41000): 40999 passes and 41000 does not.
            // Empty or non-numeric text throws NumberFormatException, which yields false.
            int mobile = Integer.parseInt(resultString);
            if (mobile >= 40000 && mobile < 41000) {
                direction = true;
            }
        } catch (NumberFormatException e) {
            direction = false;
        }
        return direction;
    }

    /**
     * 判断是否是主播号70471
     */
    public static boolean isSpecialAnchor() {
        boolean direction = false;
        String resultString = AppSettings.getInstance().getIdText();
        try {
            // The same parse-and-compare as isPlatformAnchor, but against one fixed id, so a
            // non-numeric id is false as well.
            int mobile = Integer.parseInt(resultString);
            if (mobile == 70471) {
                direction = true;
            }
        } catch (NumberFormatException e) {
            direction = false;
        }
        return direction;
    }

    /**
     * Splits the stored comma-separated string and drops empty pieces, so "a,,b," gives [a, b]. An
     * empty or missing string gives an empty list, never null.
     */
    public static List<String> getEmoMd5List() {
        List<String> md5List = new ArrayList<String>();
        String localString = AppSettings.getInstance().getEmoMd5String();
        if (!TextUtils.isEmpty(localString)) {
            String[] md5 = localString.split(",");
            for (int i = 0; i < md5.length; i++) {
                if (!TextUtils.isEmpty(md5[i])) {
                    md5List.add(md5[i]);
                }
            }
        }
        return md5List;
    }

    /**
     * Maps a link clicked inside a room to an in-app action. Only exact string matches count, so a
     * known address with extra query text falls through to the generic web-view branch. The result
     * is always false.
     */
    public static boolean handleRoomUrl(BaseRoomFragment f, String url, long roomId) {


        if ("http://www.showroom.example/payFromRoom".equals(url)) {
            // Payment and prop buying go ahead only when needLogin() is false and account info
            // exists. Otherwise the login prompt is shown.
            if (!AppSettings.getInstance().needLogin() && AppSettings.getInstance().getAccountInfo() != null) {
                // The pending tag is stored before the payment screen starts, so the payment flow
                // can read where it came from.
                CommonSettings.getInstance().setPendingTag("330");
                CommonUtil.startPaymentMethodsForRoom(f.getRoom(), roomId);
                // 支付：从房间去支付页
                StatRemark.insertPage(f.getRoom(), "300", "813");
            } else {
                CommonUtil.showLogin(f.getRoom());
            }
        } else if ("http://www.showroom.example/loginFromRoom".equals(url)) {
            CommonUtil.showLogin(f.getRoom());
        } else if ("http://www.showroom.example/registerFromRoom".equals(url)) {
            CommonUtil.showLogin(f.getRoom());
        } else if ("http://www.showroom.example/buyPropFromRoom".equals(url)) {

            if (!AppSettings.getInstance().needLogin() && AppSettings.getInstance().getAccountInfo() != null) {
                openShop(f.getRoom(), roomId, 0);
            } else {
                CommonUtil.showLogin(f.getRoom());
            }
        } else if ("http://www.showroom.example/share".equals(url)) {
            // 分享
            StatRemark.insertPage(f.getRoom(), "300", "814");
            // Sharing is handed to the fragment as message 0 with no payload; the fragment decides
            // what to show.
            f.onMessageReceived(0, null);
        } else if (!ServerUrlEnv.BUY_TICKET_URL.getUrl().equals(url) && !TextUtils.isEmpty(url)) {
            // 其他链接打开网页
            Intent intent = new Intent(f.getRoom(), ActionWebview.class);
            // Any other non-empty URL opens in the web view with the H5 page title shown, except
            // the ticket-buying URL, which is ignored here just like an empty or null URL.
            intent.putExtra("ActionWebview.url", url);
            intent.putExtra("ActionWebview.title", f.getRoom().getString(R.string.activity_notify));
            intent.putExtra("ActionWebview.isShowH5Title", true);
            f.getRoom().startActivity(intent);
        }
        return false;
    }


    /**
     * format display text like "...分钟" "...小时" "昨天" "...天前" "MM/dd" "yyyy/MM/dd"
     */
    public static String formatTimeAgo(Context context, long timeMs) {

        final long INTERVAL_SECOND = 1000;// 1秒
        final long INTERVAL_MINUTE = 60 * INTERVAL_SECOND;// 1分钟
        final long INTERVAL_HOUR = 60 * INTERVAL_MINUTE;// 1小时
        final long INTERVAL_DAY = 24 * INTERVAL_HOUR;// 1天

        // A zero timestamp and a time later than the device clock both give null, so callers must
        // handle a missing label.
        if (timeMs == 0) {
            return null;
        }

        final long now = System.currentTimeMillis();
        final long interval = now - timeMs;
        if (interval < 0) {
            // 发布的时间在手机时间的前面
            return null;

        }
        // Year, month and day are read once for now and once for timeMs from the same Calendar, in
        // the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(now));
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;// 月0-11
        int currentday = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTime(new Date(timeMs));
        int timeYear = calendar.get(Calendar.YEAR);
        int timeMonth = calendar.get(Calendar.MONTH) + 1;// 月0-11
        int timeday = calendar.get(Calendar.DAY_OF_MONTH);

        // days, hours and minutes split the elapsed interval itself, while the calendar fields
        // compare dates. Example: at 09:00, a post from 20:00 the day before is 13 h old, so days
        // is 0 and it shows as 13 hours rather than yesterday.
        final int days = (int) (interval / INTERVAL_DAY);
        final int hours = (int) (interval % INTERVAL_DAY / INTERVAL_HOUR);
        final int minutes = (int) (interval % INTERVAL_DAY % INTERVAL_HOUR / INTERVAL_MINUTE);

        StringBuilder sb = new StringBuilder();

        if (currentYear == timeYear) { // 今年

            if (days > 0) {
                // Day differences are trusted only within the same month. Example: now the 10th at
                // 09:00, posted the 8th at 20:00 gives 37 h, days 1, and a day difference of 2,
                // which shows as "2" plus the days-ago text.
                if (currentMonth == timeMonth && currentday - timeday == 1) { // 昨天
                    sb.append(context.getString(R.string.kk_dynamic_yesterday));
                } else if (currentMonth == timeMonth && currentday - timeday <= 7) { // 最近7天
                    sb.append((currentday - timeday) + context.getString(R.string.kk_dynamic_days_ago));
                } else { //很久之前
                    // A post at least a day old from an earlier month, or more than 7 days back in
                    // this month, shows as MM/dd. A post from another year shows as yyyy/MM/dd.
                    sb.append(new SimpleDateFormat("MM/dd").format(new Date(timeMs)));
                }
            } else if (hours > 0) {
                sb.append(hours + context.getString(R.string.kk_dynamic_hour));
            } else if (minutes > 0) {
                sb.append(minutes + context.getString(R.string.kk_dynamic_minute));
            } else {
                sb.append(context.getString(R.string.kk_dynamic_now));
            }

        } else { //隔年了
            sb.append(new SimpleDateFormat("yyyy/MM/dd").format(new Date(timeMs)));
        }
        return sb.toString();

    }


    /**
     * 同 formatTimeAgo
     */
    public static String formatTimeAgoLabel(Context context, long timeMs) {

        return formatTimeAgo(context, timeMs);
    }


    /**
     * format elapsed time text like "刚刚" "...分钟前" "...小时...分钟前" "...天前"
     */
    @SuppressWarnings("boxing")
    public static String formatElapsedText(long dayMs) {
        // Non-positive inputs and future times both give the empty string. The unit words are
        // fixed Chinese text, not resource strings.
        if (dayMs <= 0) {
            return "";
        }

        String res = null;
        long now = System.currentTimeMillis();

        long diff = now - dayMs;
        if (diff <= 0) {
            return "";
        }

        // Thresholds use the framework's minute, hour and day lengths. Example: a diff of 3 h 25
        // min gives "3小时25分钟前", and 50 h gives "2天前".
        if (diff < DateUtils.MINUTE_IN_MILLIS) {// 未满一分钟
            res = "刚刚";
        } else if (diff < DateUtils.HOUR_IN_MILLIS) {// 未满一小时
            res = (int) (diff / DateUtils.MINUTE_IN_MILLIS) + "分钟前";
        } else if (diff < DateUtils.DAY_IN_MILLIS) {// 一天以内
            int hour = (int) (diff / DateUtils.HOUR_IN_MILLIS);
            int minutes = (int) ((diff % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS);
            res = hour + "小时";
            res += minutes + "分钟前";
        } else {
            res = (int) (diff / DateUtils.DAY_IN_MILLIS) + "天前";
        }

        return res.toString();
    }

    public static void showResetPasswordDialog(final Context context, String toUserText) {
        // Nothing is shown for empty text. The positive button opens the forgot-password screen,
        // loaded by class name, with the phoneSmsType extra, then dismisses the dialog; if the
        // class is missing only the dismissal happens.
        if (!TextUtils.isEmpty(toUserText)) {
            final AlertDialogBuilder builder = new AlertDialogBuilder(context);
            builder.setMessage(toUserText);
            builder.setPositiveButton(R.string.kk_verifyphone_dialog_postitive, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent intent = new Intent(context, Class.forName(
                                "com.galmeto.meshow.retrievepw.ForgotPassWordActivity"));
                        intent.putExtra("phoneSmsType", 40000025);
                        context.startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    builder.dismiss();
                }
            });
            builder.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder.dismiss();
                }
            });
            builder.show();
        }
    }

    public static String readRuleText(Context context) {
        // Returns the asset's text decoded as UTF-8, or an empty string when opening or reading it
        // throws.
        StringBuilder ruleText = new StringBuilder();
        try {
            InputStream in = context.getResources().getAssets().open("kktv/rule.dat");
            // The buffer is sized from available() and filled with a single read call.
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);
            in.close();

            String result = new String(buffer, "utf-8");
            ruleText.append(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ruleText.toString();
    }

    /**
     * 加载本地图片
     */
    public static Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {

        // Decodes in two passes. The first reads only the image size, the second decodes with a
        // sample size, and the result is then center-cropped to exactly reqWidth by reqHeight. On
        // any exception, such as a request size of 0, the method returns the value from before the
        // failure, which is null.
        Bitmap bitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile allocates no pixels and returns null; it
            // only fills outWidth and outHeight.
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(pathName, options);

            options.inJustDecodeBounds = false;
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            final int heightRatio = height / reqHeight;
            final int widthRatio = width / reqWidth;
            // The smaller ratio is used so the decoded image stays at least as large as the
            // request on both sides. Example: 4000x3000 to 300x300 gives ratios 13 and 10, so it
            // samples by 10 to 400x300 and the crop yields 300x300.
            inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
            inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
            options.inSampleSize = inSampleSize;

            bitmap = BitmapFactory.decodeFile(pathName, options);
            // OPTIONS_RECYCLE_INPUT lets the thumbnail step recycle the larger sampled bitmap, so
            // only the cropped bitmap should be used afterwards.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, reqWidth, reqHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static String formatPlayTime(Context context, long showTime) {
        // Returns null for 0. Otherwise it labels the distance to showTime in either direction:
        // past times use the "ago" strings and future times the "after" strings.
        if (showTime == 0) {
            return null;
        }

        final long now = System.currentTimeMillis();
        long interval = now - showTime;
        boolean isOverTime = false;
        // A future time is made positive and flagged, so the same hour and minute arithmetic
        // serves both directions.
        if (interval < 0) {
            interval = 0 - interval;
            isOverTime = true;
        }
        // hours is the total whole hours, and days is derived from it. minutes is the remainder
        // within the hour. Example: 90 minutes gives hours 1 and minutes 30, so the
        // hours-and-minutes text reads 1 and 30.
        final int hours = (int) (interval / (1000 * 60 * 60));
        final int days = hours / 24;
        int minutes = (int) (interval % (1000 * 60 * 60) / (1000 * 60));
        StringBuilder sb = new StringBuilder();
        // Anything under one minute is treated as one minute. In the past direction, one minute
        // shows the "just now" text; in the future direction it shows as 1 minute.
        if (minutes == 0 && hours == 0) {
            minutes = 1;
        }
        if (!isOverTime) {
            if (days > 0) {
                sb.append(context.getString(R.string.kk_play_days_ago, days + ""));
            } else if (hours > 0 && minutes > 0) {
                sb.append(context.getString(R.string.kk_play_hours_min_ago, hours + "", minutes + ""));
            } else if (hours == 0 && minutes > 0) {
                if (minutes == 1) {
                    sb.append(context.getString(R.string.kk_play_right_ago));
                } else {
                    sb.append(context.getString(R.string.kk_play_min_ago, minutes + ""));
                }
            } else if (hours > 0 && minutes == 0) {
                sb.append(context.getString(R.string.kk_play_hours_ago, hours + ""));
            }
        } else {
            if (days > 0) {
                sb.append(context.getString(R.string.kk_play_days_after, days + ""));
            } else if (hours > 0 && minutes > 0) {
                sb.append(context.getString(R.string.kk_play_hours_min_after, hours + "", minutes + ""));
            } else if (hours == 0 && minutes > 0) {
                sb.append(context.getString(R.string.kk_play_min_after, minutes + ""));
            } else if (hours > 0 && minutes == 0) {
                sb.append(context.getString(R.string.kk_play_hours_after, hours + ""));
            }
        }
        return sb.toString();
    }

    public static long toDayCount(long lastActiveTime) {
        // -1 stays -1 and 0 stays 0. Any other value is taken as milliseconds and cut to whole
        // days. Example: 172,800,000 gives 2, and 86,399,999 gives 0.
        long day = -1;
        if (lastActiveTime != -1) {
            if (lastActiveTime == 0) {
                day = 0;
            } else {
                day = (int) (lastActiveTime / (1000 * 60 * 60 * 24));
                DebugLog.info(logTag, "day=" + day);
            }
        }

        return day;
    }

    public static void showSharePopup(Context context, final RoomPopper roomPopper, String titleStr, final String contentStr,
                                      final String photoUrl, final String shareLink) {

        // The popup gets the title, text, image and link. Its close button dismisses the shared
        // RoomPopper, which then shows the popup aligned to the bottom.
        final SharePopup shareView = new SharePopup(context, titleStr, contentStr, photoUrl,
                shareLink, 8);
        shareView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                roomPopper.dismiss();
            }
        });
        roomPopper.setContent(shareView);
        roomPopper.showAlignedTop(Gravity.BOTTOM);
    }

    public static void openShortVideo(Context context) {
        // Two checks run before launch: no network (type 0) shows a closing dialog, and a
        // microphone that fails checkAudioPermission shows a message. Each check stops the launch.
        if (CommonUtil.getNetworkType(context) == 0) {
            CommonUtil.showFinishDialog(context, R.string.kk_error_no_network);
            return;
        }

        if (!checkAudioPermission()) {
            CommonUtil.showMessageDialog(context, R.string.kk_permission_microphone);
            return;
        }

        // If the short-video class cannot be loaded, the exception is swallowed and nothing
        // happens.
        try {
            context.startActivity(new Intent(context,
                    Class.forName("com.galmeto.meshow.main.videoedit.ShortVideoActivity")));
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * 判断系统版本，跳舞入口需要高于4.4系统
     */
    public static boolean isDanceSupported(final Context context) {
        boolean supported = true;
        // API level 19 and below are refused and a toast is shown, so the caller only needs to
        // check the returned flag. startPushRoomActivity, by contrast, still accepts API 19.
        if (Build.VERSION.SDK_INT <= 19) {
            CommonUtil.showToastByRes(context, R.string.kk_dance_not_support_tip);
            supported = false;
        }
        return supported;
    }

    public static void showPosterDialog(final Context context) {
        // The settings request runs asynchronously and this method returns at once. An
        // unsuccessful response shows nothing.
        TaskRegistry.getInstance().submit(new SettingsRequest2(context, new ResultCallback<PostersParser>() {
            @Override
            public void onResult(PostersParser object) throws Exception {
                if (object.isSuccess()) {
                    // A poster in state 2 or 4 counts as ready, so the user goes live directly.
                    // Otherwise a dialog offers the poster list (positive button) or skipping
                    // straight to live (negative button).
                    if (containsTargetType((object.posters))) {
                        jumpToKKPlugin(context);
                    } else {

                        AlertDialogBuilder builder = new AlertDialogBuilder(context);
                        builder.setTitle(context.getResources().getString(R.string.app_name));
                        builder.setMessage(context.getResources().getString(R.string.start_live_poster_content));
                        builder.setPositiveColor(R.color.kk_style_color);
                        builder.setPositiveButton(R.string.start_live_poster_y, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If the poster list class cannot be loaded, intent stays null and
                                // is still passed to startActivity.
                                Intent intent = null;
                                try {
                                    intent = new Intent(context, Class.forName(
                                            "com.galmeto.meshow.main.PostersListActivity"));
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                context.startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(R.string.kk_jump, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                jumpToKKPlugin(context);
                            }
                        });

                        Dialog mDialog = builder.create();
                        mDialog.show();
                    }
                }
            }
        }));
    }

    private static void jumpToKKPlugin(final Context context) {

        // Asks the server for a value for the user's live room; the answer decides how the push
        // room starts.
        TaskRegistry.getInstance().submit(new UserSnsCountRequest(context, AppSettings.getInstance().getLiveRoomId(), new ResultCallback<KeyedParser<Integer>>() {
            @Override
            public void onResult(KeyedParser<Integer> object) throws Exception {
                DebugLog.info(logTag, "jump2KKpluginStart ** onResponse p.isSuccess() ]= " + object.isSuccess() + " ** p.getValue() = " + String.valueOf(object.getValue()));
                // Only a successful response with value 1 turns buy mode on and starts with
                // FLAG_C, source 20 and push mode 1. Anything else, including failure or a null
                // value, turns buy mode off and starts with FLAG_A, source 9 and the stored mic
                // mode.
                if (object.isSuccess() && object.getValue() != null && object.getValue() == 1) {
                    PushSettings.getInstance().setLiveBuyModeEnabled(true);
                    startPushRoomActivity(context, RoomConstants.RoomFlags.FLAG_C, 20, 1);
                } else {
                    PushSettings.getInstance().setLiveBuyModeEnabled(false);
                    startPushRoomActivity(context, RoomConstants.RoomFlags.FLAG_A, 9, PushSettings.getInstance().getPushMicMode());
                }
            }
        }));
    }

    private static boolean containsTargetType(List<PosterItem> list) {
        // A null or empty list is false. The loop stops at the first poster whose state is 2 or 4.
        if (list == null || list.isEmpty()) return false;
        boolean isContain = false;
        loop:
        for (PosterItem p : list) {
            if (p.state == 2 || p.state == 4) {
                isContain = true;
                break loop;
            }

        }
        return isContain;
    }

    public static void startCommonLive(Context context, int buyMode) {
        // The same launch as the non-buy branch of jumpToKKPlugin, but the caller supplies the
        // push mode.
        startPushRoomActivity(context, RoomConstants.RoomFlags.FLAG_A, 9, buyMode);
    }

    private static void startPushRoomActivity(final Context context, int flag, int roomSource, int pushMode) {
        // The gates run in a fixed order: OS level (KitKat or newer), then x86 or unsupported
        // push, then startPushConvention, then network, then microphone. Each failing gate shows
        // its own message and stops the launch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            CommonUtil.showToastByRes(context, R.string.kk_push_system_too_older_limit_tip);
            return;
        }

        if (AppConfig.pushUnsupported || CommonSettings.getInstance().isX86()) {
            CommonUtil.showFinishDialog(context, R.string.kk_unsupported_x86_push);
            return;
        }

        // When startPushConvention(context, 0) returns false, this method does nothing further.
        if (CommonUtil.startPushConvention(context, 0)) {

            if (CommonUtil.getNetworkType(context) == 0) {
                CommonUtil.showFinishDialog(context, R.string.kk_error_no_network);
                return;
            }

            // The microphone check runs last, so a real short recording is attempted only after
            // all cheaper checks pass.
            if (!checkAudioPermission()) {
                CommonUtil.showMessageDialog(context, R.string.kk_permission_microphone);
                return;
            }

            Intent intent = null;
            try {
                intent = new Intent(context, Class.forName("com.galmeto.kkpush.activity.KKPushRoomActivity"));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            // The push room receives the live room id, screen flag, room source and push mode as
            // extras.
            intent.putExtra("roomId", AppSettings.getInstance().getLiveRoomId());
            intent.putExtra("screenType", flag);
            intent.putExtra("roomSource", roomSource);
            intent.putExtra("push_type", pushMode);
            context.startActivity(intent);
        }
    }

    public static void openProductDetail(Context c, long productId, long distributorId) {
        // A null context, a product id of 0 or below, or a negative distributor id returns without
        // launching; a distributor id of 0 is accepted.
        if (c == null || productId <= 0 || distributorId < 0) {
            return;
        }
        Intent intent = null;

        try {
            intent = new Intent(c,
                    Class.forName("com.galmeto.meshow.order.ProductDetailActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        intent.putExtra("productId", productId);
        intent.putExtra("distributorId", distributorId);
        c.startActivity(intent);
    }

    public static void openOrderPay(Context c, OrderInfo orderInfo) {
        // Does nothing for a null context or order; otherwise the order is passed whole as the
        // orderInfo extra.
        if (c == null || orderInfo == null) {
            return;
        }

        Intent intent = null;

        try {
            intent = new Intent(c,
                    Class.forName("com.galmeto.meshow.order.OrderPayActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        intent.putExtra("orderInfo", orderInfo);
        c.startActivity(intent);
    }

    public static boolean isPackageInstalled(Context c, String packageName) {
        // getPackageInfo throws NameNotFoundException for an absent package, which is logged and
        // gives false.
        PackageInfo pkg = null;
        try {
            PackageManager pm = c.getPackageManager();
            pkg = pm.getPackageInfo(packageName, 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (pkg != null) {
            return true;
        } else {
            return false;
        }
    }

    public static void openNewsVideoPlayer(Context c, int mediaDur, String mediaUrl, String imgUrl, int mediaType) {
        // Opens the news video player, loaded by class name, with duration, media URL, cover image
        // URL and media type as extras.
        Intent intent;
        try {
            intent = new Intent(c, Class.forName(
                    "com.galmeto.meshow.dynamic.NewsVideoPlayerActivity"));
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
            intent = null;
        }
        intent.putExtra("mediaDur", mediaDur);
        intent.putExtra("mediaUrl", mediaUrl);
        intent.putExtra("imgUrl", imgUrl);
        intent.putExtra("mediaType", mediaType);
        c.startActivity(intent);

    }

    /**
     * The gift guide still has to run: the newbie guide has not been seen yet.
     */
    public static boolean shouldShowGiftGuide() {
        return AppSettings.getInstance().hasPendingGuide();
    }

    public static String wrapTopic(String topicName) {
        // Wraps the name in '#' on both sides; by string concatenation a null name becomes
        // "#null#".
        return "#" + topicName + "#";
    }

    public static void openRedPacket(Context c, long roomId, int roomSource) {
        // Opens the red-packet screen directly by class, with the room id and room source as
        // extras.
        Intent intent = new Intent(c, RedPacketActivity.class);
        intent.putExtra("roomId", roomId);
        intent.putExtra("roomSource", roomSource);
        c.startActivity(intent);
    }

    public static void openUserReport(Context context, long toUserId, String toUserName) {
        Intent i = null;
        // The report screen is loaded by class name, and the target user's id and name go in under
        // fully qualified keys. A missing class is only logged.
        try {
            i = new Intent(context, Class.forName(
                    "com.galmeto.meshow.userreport.UserReport"));
            i.putExtra("com.galmeto.meshow.room.UserReport.toUserId", toUserId);
            i.putExtra("com.galmeto.meshow.room.UserReport.toUserName", toUserName);
            context.startActivity(i);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void openSafeLogin(Activity activity, AbnormalLoginParam param) {
        // Passes the abnormal-login parameters to the safe-login screen. openSafeLoginForResult
        // below does the same but returns the outcome under requestCode.
        Intent intent = null;
        try {
            intent = new Intent(activity, Class.forName(
                    "com.galmeto.meshow.main.more.SafeLoginActivity"));
            intent.putExtra("param", param);
            activity.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void openSafeLoginForResult(Activity activity, AbnormalLoginParam param, int requestCode) {
        Intent intent = null;
        try {
            intent = new Intent(activity, Class.forName(
                    "com.galmeto.meshow.main.more.SafeLoginActivity"));
            intent.putExtra("param", param);
            activity.startActivityForResult(intent, requestCode);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /*
     * 上报分享成功请求
     * */
    public static void shareToPlatform(Context context, int shareType, int msgId, long userId,
                                       long shareTypeValue, long startTime,
                                       long endTime) {
        // The share platform code is mapped to a method id; codes outside the listed six leave it
        // 0.
        int methodId = 0;
        switch (shareType) {
            case 10082:
                methodId = 7;
                break;
            case 10083:
                methodId = 3;
                break;
            case 10084:
                methodId = 11;
                break;
            case 10085:
                methodId = 1;
                break;
            case 10086:
                methodId = 5;
                break;
            case 10088:
                methodId = 13;
                break;
            default:
                break;
        }


        // The message id is mapped to a sequence number the same way, so unlisted message ids
        // leave it 0.
        int sinceNo = 0;
        switch (msgId) {
            case 4:
                sinceNo = 1;
                break;
            case 9:
                sinceNo = 5;
                break;
            case 10:
                sinceNo = 4;
                break;
            case 11:
                sinceNo = 6;
                break;
            case 12:
                sinceNo = 7;
                break;
            case 14:
                sinceNo = 8;
                break;
            case 15:
                sinceNo = 9;
                break;
            case 16:
                sinceNo = 10;
                break;
            case 17:
                sinceNo = 11;
                break;
            case 18:
                sinceNo = 12;
                break;
            case 19:
                sinceNo = 13;
                break;
            default:
                break;
        }

        // The report is sent only when both mappings matched. Example: shareType 10083 with msgId
        // 10 sends method 3 and number 4, while shareType 10083 with msgId 5 sends nothing.
        if (methodId == 0 || sinceNo == 0) {
            return;
        }
        final int shareTypeValue2 = sinceNo;

        // The request carries the method id, the user id, the mapped number and the start and end
        // times. The response is only logged, except for message 15.
        TaskRegistry.getInstance().submit(new RoomSessionRequest(context, methodId, userId, sinceNo, startTime, endTime, new ResultCallback<SimpleParser>() {
            @Override
            public void onResult(SimpleParser object) throws Exception {
                DebugLog.info(logTag, "onShareSuccess resp = " + object.getCode() + ", shareTypeValue = " + shareTypeValue2 + ", shareUserId = " + userId);
                // For message 15 the server's result code is re-broadcast through TaskManager as a
                // synthetic request with id -65439, so listeners for that id learn the share
                // outcome.
                if (msgId == 15) {

                    TaskManager.getInstance().dispatchEvent(new BaseRequest() {
                        @Override
                        public BaseParser createResult() {
                            return createParseResult();
                        }

                        @Override
                        public int getId() {
                            return -65439;
                        }

                        @Override
                        public ParseResult createParseResult() {
                            ParseResult taskParser = new ParseResult();
                            taskParser.setCode(object.getCode());
                            return taskParser;
                        }
                    });
                }
            }
        }));

    }


    public static void openWebPage(Context context, String title, String url) {
        // Empty or null URLs are ignored. openWebPageWithTitle below also tells the web view
        // whether to show the page's own title.
        if (!TextUtils.isEmpty(url)) {
            Intent i = new Intent(context, ActionWebview.class);
            i.putExtra("ActionWebview.title", title);
            i.putExtra("ActionWebview.url", url);
            context.startActivity(i);
        }
    }

    public static void openWebPageWithTitle(Context context, String title, String url, boolean showH5Title) {
        if (!TextUtils.isEmpty(url)) {
            Intent i = new Intent(context, ActionWebview.class);
            i.putExtra("ActionWebview.title", title);
            i.putExtra("ActionWebview.url", url);
            i.putExtra("ActionWebview.isShowH5Title", showH5Title);
            context.startActivity(i);
        }
    }

    public static String formatDate(long date) {
        // Each call builds a new formatter in the default locale and time zone, so the date shown
        // follows the device setting.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date(date));
    }

    public static String formatDateTime(long date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(date));
    }

    public static String formatAmount(long amount) {
        // The pattern always shows two decimals with grouping: 1234567 gives "1,234,567.00".
        // Because the pattern has no required integer digit, 0 gives ".00".
        DecimalFormat format = new DecimalFormat("#,###.00");
        return format.format(amount);
    }

    public static void showSellerContactMenu(final Context context, final OrderInfo orderInfo) {
        // Seller-side menu: the first item opens an IM chat with the order's seller in NEWS mode,
        // and the second dials the platform service phone. Both items close the menu, even when
        // orderInfo is null and no chat opens.
        final ContextMenu menu = new ContextMenu(context);
        menu.addItemWithId(R.string.kk_business_customer_service, R.color.kk_style_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderInfo != null) {
                    MeshowIMDetailActivity.start(context, ChatUtils.toImId(orderInfo.sellerId), BaseImDetailView.DetailMode.NEWS, false);
                }
                menu.dismiss();
            }
        }, R.id.business_customer_service_id);

        menu.addItemWithId(R.string.kk_platform_customer_service, R.color.kk_style_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with a tel: URI opens the dialer with the number filled in; it does
                // not place the call.
                String url = "tel:" + AppConfig.servicePhone;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
                menu.dismiss();
            }
        }, R.id.platform_customer_service_id);
        menu.show();
    }

    public static void showBuyerContactMenu(final Context context, final OrderInfo orderInfo) {
        // Buyer-side menu with the items in the other order: platform service phone first, then an
        // IM chat with the order's buyer in NAMECARD mode.
        final ContextMenu menu = new ContextMenu(context);

        menu.addItemWithId(R.string.kk_platform_customer_service, R.color.kk_style_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "tel:" + AppConfig.servicePhone;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
                menu.dismiss();
            }
        }, R.id.platform_customer_service_id);

        menu.addItemWithId(R.string.kk_contact_buyer, R.color.kk_style_color, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderInfo != null) {
                    MeshowIMDetailActivity.start(context, ChatUtils.toImId(orderInfo.buyerId), BaseImDetailView.DetailMode.NAMECARD, false);
                }
                menu.dismiss();
            }
        }, R.id.contact_buyer_id);
        menu.show();
    }

    /** The shared QQ SDK instance (CommonUtil's, which the shares use too). */
    public static Tencent getTencent() {
        return CommonUtil.getTencent();
    }

    /** Asks QQ for the signed-in user's profile; the listener gets the answer. */
    public static void requestQqUserInfo(Context context, IUiListener listener) {
        // The UserInfo request uses the shared Tencent instance, so it only works once that
        // instance holds a valid QQ session.
        new UserInfo(context, getTencent()).getUserInfo(listener);
    }

    /**
     * Signs out locally: the account data and the login state are cleared, then logout (10001025)
     * is broadcast as if the server had answered it.
     */
    public static void logout() {
        AppSettings.getInstance().clearUserData();
        AppSettings.getInstance().clearLoginState();
        // Local data is cleared first and the QQ session is closed only if it is still valid. The
        // logout message goes out last, so its listeners already see the signed-out settings.
        if (getTencent().isSessionValid()) {
            getTencent().logout(KKCommonApplication.getInstance());
        }
        MessageCenter.getInstance().dispatch(new AppMessage(10001025, 0L, 0, null, null, null));
    }

    /** After a login IM signs in too. */
    public static void onLoginSuccess(Activity activity) {
        // Passes true to the IM manager's login action. The activity argument is not used.
        com.galmeto.meshow.room.sns.im.ImManager.getInstance().getLoginAction().apply(true);
    }

    /**
     * The login was held because it looked unusual (402101): the user is told so and may go on to
     * the safe-login screen; cancel drops the login.
     */
    public static Dialog showAccountProtectDialog(final Activity activity, final AbnormalLoginParam param) {
        // The dialog has no title and cannot be dismissed with the back key, so the user must
        // choose OK (safe login) or cancel (login state cleared).
        return showConfirmDialog(activity, null, ErrorMessages.getErrorMessage(402101L),
                activity.getString(R.string.kk_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSafeLogin(activity, param);
                    }
                }, activity.getString(R.string.kk_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppSettings.getInstance().clearLoginState();
                    }
                }, false);
    }

    /** Reports a finished share (msgType 10082..10086 names the platform) to the server. */
    public static void reportShare(Context context, int msgType, long id, long userId, int shareType,
                                   String title, String url) {
        DebugLog.info(logTag, "reportShare " + msgType + " " + shareType + " " + title + " " + url);
        // The share platform code is passed as shareType and the caller's shareType as msgId, so
        // both must match the tables in shareToPlatform or nothing is reported. The time range is
        // always 0 to 0.
        shareToPlatform(context, msgType, shareType, userId, id, 0L, 0L);
    }

    /** Devices with a single CPU core. */
    public static boolean isOldDevice() {
        return Runtime.getRuntime().availableProcessors() < 2;
    }

    /** Devices the system marks as low on memory, or with less than 1 GB of it. */
    public static boolean isLowEndDevice() {
        ActivityManager am = (ActivityManager) KKCommonApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        // With no ActivityManager the device is not treated as low-end.
        if (am == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 19 && am.isLowRamDevice()) {
            return true;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // totalMem is read only on API 16 and later, so older devices that the low-RAM flag did
        // not catch return false. Example: 768 MB total memory is below 1 GiB and gives true.
        return Build.VERSION.SDK_INT >= 16 && info.totalMem < 1024L * 1024L * 1024L;
    }

    /** x86 ROMs (found by X86RomChecker) run no heavy room effects. */
    public static boolean isBlockedModel() {
        return CommonSettings.getInstance().isX86();
    }

    /** The stored game version code as a number; 0 when it is missing or not a number. */
    private static int parseVersionCode(String code) {
        try {
            // Surrounding spaces are trimmed before parsing, so " 12 " gives 12.
            return TextUtils.isEmpty(code) ? 0 : Integer.parseInt(code.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Whether the microphone can be used: a short recording is started and it must really run
     * (without the permission, or with the microphone busy, it does not).
     */
    public static boolean checkAudioPermission() {
        int sampleRate = 44100;
        // A non-positive minimum buffer size means the device rejects 44.1 kHz mono 16-bit
        // recording, so the check fails before any recorder is made.
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            return false;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            record.stop();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // The recorder is released on every path, including early returns and exceptions, so
            // the microphone is free again for the screen that launches next.
            if (record != null) {
                record.release();
            }
        }
    }

    /**
     * The medal of a list position: positions 0 to 2 have one, later positions show their number
     * and get 0; a negative position gets -1.
     */
    public static int getRankIconResId(int position) {
        switch (position) {
            case 0:
                return R.drawable.kk_new_rank_1;
            case 1:
                return R.drawable.kk_new_rank_2;
            case 2:
                return R.drawable.kk_new_rank_3;
            default:
                return position < 0 ? -1 : 0;
        }
    }

    /** How many cameras the device has. */
    public static int getCameraCount(Context context) {
        // Any RuntimeException from the camera service is reported as 0 cameras.
        try {
            return Camera.getNumberOfCameras();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Whether the device has a camera flash. */
    public static boolean hasCameraFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /** The width of the activity's display in dp. */
    public static float getActivityWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixel width divided by density gives dp: 1080 px at density 3.0 is 360 dp.
        return dm.widthPixels / dm.density;
    }

    /** The About screen's worker line gives the service phone; it shows when there is one. */
    public static boolean isShowWorkerInfo() {
        return !TextUtils.isEmpty(KKCommonApplication.servicePhone);
    }

    /** Nothing in this build hides the settings' update check. */
    public static boolean isUpdateCheckHidden() {
        return false;
    }

    /**
     * The "id_name" keys (for example "12_smile") of the face packs stored in the settings.
     */
    public static List<String> getConfigList() {
        List<String> keys = new ArrayList<String>();
        // Keys keep the stored order of the face packs, and duplicate packs give duplicate keys.
        for (FacePack pack : AppSettings.getInstance().getFacePacks()) {
            keys.add(pack.getPackageId() + "_" + pack.getTitle());
        }
        return keys;
    }
}
