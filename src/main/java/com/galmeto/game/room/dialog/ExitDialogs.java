/*
 * Builds and shows the dialogs a game room needs when the user is forced out or must log in again,
 * plus a density-based dp-to-pixel conversion and a generic two-button dialog. showForceExitDialog
 * reads a reason code and an optional title, message, button texts and URLs from a Bundle. It
 * first swaps the message for a localized string when it knows the code, then picks a dialog by
 * code: a plain exit dialog, a login prompt that re-enters the room, a VIP prompt, the relogin
 * dialog, or a custom dialog built by showCommonExitDialog. The relogin dialog either logs in
 * again through getQqAppId or logs out and opens the login screen, broadcasting AppMessage 2036
 * and clearing the shared dialogShowing flag. Most handlers cast the context to Activity and
 * finish it, so callers should pass an Activity context, and since Android dialogs are shown
 * directly these calls belong on the UI thread.
 */
package com.galmeto.game.room.dialog;

import com.galmeto.kkcommon.CommonSettings;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.game.GameManager;
import com.galmeto.game.room.GameRoomFragment;
import com.galmeto.game.room.R;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.service.ServiceRegistry;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.CustomDialog;

@SuppressLint("ResourceAsColor")
public class ExitDialogs extends CommonUtil {

    /**
     * Log tag for the DebugLog calls below: the simple class name.
     */
    private final static String TAG = ExitDialogs.class.getSimpleName();
    /**
     * Static flag shared by every caller; the relogin dialog's button handlers set it back to
     * false once a button has acted.
     */
    private static boolean dialogShowing = false;

    /**
     * Multiplies dp by the screen density and adds 0.5 before the int cast truncates, which rounds
     * non-negative results to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so
     * 28; 1.2 dp at density 3 gives 3.6 + 0.5 = 4.1, so 4.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // Logs in again with the stored login type (20 passes the password too, -1 logs in as guest)
    public static void getQqAppId() {
        // The token is cleared before any of the three login calls is issued.
        GameManager.getInstance().setToken(null);


        int loginType = CommonSettings.getInstance().getLoginType();
        DebugLog.verbose(TAG, "loginType = " + loginType);
        if (20 == loginType) {
            ServiceRegistry.getInstance().getSessionService().loginWithPassword(loginType, CommonSettings.getInstance().getAccount(), CommonSettings.getInstance().getPassword());
        } else if (CommonSettings.getInstance().getLoginType() != -1) {
            ServiceRegistry.getInstance().getSessionService().login(CommonSettings.getInstance().getLoginType(), CommonSettings.getInstance().getAccount());
        } else {
            // Guest login takes its account from GameManager rather than from CommonSettings.
            ServiceRegistry.getInstance().getSessionService().loginAsGuest(GameManager.getInstance().getGuestAccount());
        }
    }

    /**
     * Builds the relogin dialog. It returns the dialog even when the activity is already
     * finishing, and in that case the dialog is never shown.
     */
    public static Dialog showReloginDialog(Activity activity, CharSequence title, CharSequence msg, boolean finishOnCancel) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(activity);
        builder.setTitle(title);
        builder.setMessage(msg);
        // Not cancelable, so the back key cannot close it and the user must press one of the two
        // buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.kk_relogin, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Relogin uses the stored login type, then broadcasts AppMessage 2036 with zero
                // and null arguments.
                ExitDialogs.getQqAppId();
                MessageCenter.getInstance().dispatch(new AppMessage(2036, 0l, 0, null, null, null));
                dialogShowing = false;
            }
        });
        builder.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With finishOnCancel the calling activity is finished first, and the login
                // activity is still started from it afterwards.
                if (finishOnCancel) {
                    activity.finish();
                }
                try {
                    Intent intent = new Intent();
                    // The login screen is looked up by class name at run time. If that lookup
                    // throws, the exception is caught and printed, and the logout, the broadcast
                    // and the flag reset below are all skipped.
                    intent.setClass(activity, Class.forName("com.galmeto.meshow.account.UserLogin"));
                    CommonSettings.getInstance().logout();
                    MessageCenter.getInstance().dispatch(new AppMessage(2036, 0l, 0, null, null, null));
                    dialogShowing = false;
                    intent.putExtra("Fragment", "game");
                    activity.startActivity(intent);

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        CustomDialog dialog = builder.create();
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Shows the dialog for a forced room exit, chosen by the bundle's "forceTag".
     */
    public static Dialog showForceExitDialog(final GameRoomFragment fragment, final long roomId, Bundle bundle) {
        // The room supplied by the fragment serves as the context for strings and dialogs, and
        // later branches cast it to Activity.
        final Context context = fragment.getRoom();
        DebugLog.verbose("TAG", "showForceExitDialog");
        // Bundle.getInt returns 0 when forceTag is missing; 0 matches no case in either switch, so
        // it reaches showCommonExitDialog through the default branch.
        int tag = bundle.getInt("forceTag");
        CharSequence title = bundle.getCharSequence("forceTitle");
        CharSequence msg = bundle.getCharSequence("forceMsg");
        // msgStr is the text the dialogs display; msg itself is only logged.
        CharSequence msgStr = msg;

        CharSequence forcePositiveStr = bundle.getCharSequence("forcePositiveStr");
        CharSequence forcePositiveUrl = bundle.getCharSequence("forcePositiveUrl");
        CharSequence forceCancelStr = bundle.getCharSequence("forceCancelStr");
        CharSequence forceCancelUrl = bundle.getCharSequence("forceCancelUrl");

        DebugLog.info(TAG, "tag = " + tag);
        DebugLog.info(TAG, "title = " + title);
        DebugLog.info(TAG, "msg = " + msg);
        DebugLog.info(TAG, "forcePositiveStr = " + forcePositiveStr);
        DebugLog.info(TAG, "forcePositiveUrl = " + forcePositiveUrl);
        DebugLog.info(TAG, "forceCancelStr = " + forceCancelStr);
        DebugLog.info(TAG, "forceCancelUrl = " + forceCancelUrl);

        // Known codes replace the message with a resource string. Codes absent here, such as 13,
        // 18, 19, 24, 27, 31 and 32, keep the bundle's message.
        switch (tag) {
            case 1:
                msgStr = context.getString(R.string.kk_room_force_exit_1);
                break;
            case 2:
                msgStr = context.getString(R.string.kk_room_force_exit_2);
                break;
            case 3:
                msgStr = context.getString(R.string.kk_room_force_exit_3);
                break;
            case 4:
                msgStr = context.getString(R.string.kk_room_force_exit_4);
                break;
            case 5:
                msgStr = context.getString(R.string.kk_room_force_exit_5);
                break;
            case 6:
                msgStr = context.getString(R.string.kk_room_force_exit_6);
                break;
            case 7:
                msgStr = context.getString(R.string.kk_room_force_exit_7);
                break;
            case 8:
                msgStr = context.getString(R.string.kk_room_force_exit_8);
                break;
            case 9:
                msgStr = context.getString(R.string.kk_room_force_exit_9);
                break;
            case 10:
                // Codes 10 and 12 get their own text only when the actor tag is 1 and the user id
                // equals roomId. Otherwise they reuse code 8's text but still take the plain exit
                // dialog below, not the relogin dialog.
                if (CommonSettings.getInstance().getActorTag() == 1 && GameManager.getInstance().getUserId() == roomId) {
                    msgStr = context.getString(R.string.kk_room_force_exit_10);
                } else {
                    msgStr = context.getString(R.string.kk_room_force_exit_8);
                }
                break;
            case 11:
                msgStr = context.getString(R.string.kk_room_force_exit_11);
                break;
            case 12:
                if (CommonSettings.getInstance().getActorTag() == 1 && GameManager.getInstance().getUserId() == roomId) {
                    msgStr = context.getString(R.string.kk_room_force_exit_12);
                } else {
                    msgStr = context.getString(R.string.kk_room_force_exit_8);
                }
                break;
            case 14:
                msgStr = context.getString(R.string.kk_room_force_exit_14);
                break;
            case 15:
                msgStr = context.getString(R.string.kk_room_force_exit_15);
                break;
            case 16:
                msgStr = context.getString(R.string.kk_room_force_exit_16);
                break;
            case 17:
                msgStr = context.getString(R.string.kk_room_force_exit_17);
                break;
            case 20:
                msgStr = context.getString(R.string.kk_room_force_exit_20);
                break;
            case 21:
                msgStr = context.getString(R.string.kk_room_force_exit_21);
                break;
            case 22:
                msgStr = context.getString(R.string.kk_room_force_exit_22);
                break;
            case 23:
                msgStr = context.getString(R.string.kk_room_force_exit_23);
                break;
            case 25:
                msgStr = context.getString(R.string.kk_room_force_exit_25);
                break;
            case 26:
                msgStr = context.getString(R.string.kk_room_force_exit_26);
                break;
            case 28:
                msgStr = context.getString(R.string.kk_room_force_exit_28);
                break;
            case 29:
                msgStr = context.getString(R.string.kk_room_force_exit_29);
                break;
            case 30:
                msgStr = context.getString(R.string.kk_room_force_exit_30);
                break;
            case 33:
                msgStr = context.getString(R.string.kk_room_force_exit_33);
                break;
            case 34:
                msgStr = context.getString(R.string.kk_room_force_exit_34);
                // Besides setting its text, code 34 calls dismissReloginDialog with the fragment's
                // own context rather than the room, then registerDynamicTabs, before any dialog is
                // built.
                dismissReloginDialog(fragment.getContext());
                registerDynamicTabs();
                break;
            case 100:
                msgStr = context.getString(R.string.kk_error_timeout);
                break;
        }

        DebugLog.verbose(TAG, "msgStr = " + msgStr);

        Dialog dialog;

        // This switch picks the dialog shape, and it does not cover every code from the first
        // switch. For example, code 22 gets kk_room_force_exit_22 above but falls to default here,
        // so showCommonExitDialog shows that text with the bundle's button strings and URLs.
        switch (tag) {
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
            case 33:
            case 34:
            case 100:
                dialog = showExitDialog(context, msgStr);
                // Only this branch calls show() on the returned dialog inside this method.
                dialog.show();
                break;
            case 4:
            case 6:
                if (title == null) {
                    title = ResUtil.getAppName();
                }
                DialogInterface.OnClickListener posClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Login re-enters the same room, passing roomId twice with the fixed
                        // arguments 1, 2 and null.
                        enterRoomFresh(context, roomId, roomId, 1, 2, null);
                    }
                };

                DialogInterface.OnClickListener negClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Cancel finishes the room only when the context is an Activity; any other
                        // context leaves it open.
                        if (context != null && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                };

                dialog = createDialog(context, String.valueOf(title), String.valueOf(msgStr), context.getString(R.string.kk_room_force_exit_dialog_login), posClick, context.getString(R.string.kk_cancel), negClick, false);
                break;

            case 5:
            case 7:
                DialogInterface.OnClickListener posClick2 = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // This handler casts without the instanceof check that the cancel handler
                        // uses, so codes 5 and 7 need an Activity context. The room is finished
                        // right after openVipPage.
                        openVipPage((Activity) context, 0L, 0);
                        ((Activity) context).finish();
                    }
                };


                DialogInterface.OnClickListener negClick2 = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (context != null && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                };

                // Codes 5 and 7 take the app name as the title and ignore forceTitle.
                dialog = createDialog(context, ResUtil.getAppName(), String.valueOf(msgStr), context.getString(R.string.kk_room_force_exit_dialog_buy_vip), posClick2, context.getString(R.string.kk_cancel), negClick2, false);
                break;
            case 8:
                // Code 8 clears the token before showing the relogin dialog. finishOnCancel is
                // true, so Cancel closes the room before it opens the login screen.
                GameManager.getInstance().setToken(null);
                dialog = showReloginDialog((Activity) context, (CharSequence) ResUtil.getAppName(), msgStr, true);
                break;
            default:
                // Every unlisted code, including 0 and 19, builds the custom dialog from the
                // bundle's title, button texts and URLs.
                dialog = showCommonExitDialog(context, tag, roomId, title, msgStr, forcePositiveStr, forcePositiveUrl, forceCancelStr, forceCancelUrl);
                break;
        }
        return dialog;
    }


    /**
     * Builds a themed dialog from kk_room_tips_dialog, shows it and returns it. The context must
     * be an Activity, because both buttons and the cancel listener cast it.
     */
    private static Dialog showCommonExitDialog(final Context context, int tag, final long roomId, CharSequence forceTitle, CharSequence forceMsg, CharSequence forcePositiveStr,
                                               CharSequence forcePositiveUrl, CharSequence forceCancelStr, CharSequence forceCancelUrl) {

        DebugLog.verbose(TAG, "showCommonExitDialog");

        final Dialog dialog = new Dialog(context, R.style.Theme_KKDialog);
        // Touching outside does not dismiss it, but a back-key cancel finishes the activity
        // through the listener below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                DebugLog.verbose(TAG, "onCancel");
                ((Activity) context).finish();
            }
        });
        View linearLayout = LayoutInflater.from(context).inflate(R.layout.kk_room_tips_dialog, null);
        TextView titleView = (TextView) linearLayout.findViewById(R.id.title);
        TextView msg = (TextView) linearLayout.findViewById(R.id.msg);
        Button nextBtn = (Button) linearLayout.findViewById(R.id.next_btn);
        Button cancelBtn = (Button) linearLayout.findViewById(R.id.cancel_btn);
        View middle = linearLayout.findViewById(R.id.middle_line);
        // The divider between the buttons stays hidden unless a cancel button is shown.
        middle.setVisibility(View.GONE);

        if (null == forceTitle) {
            forceTitle = ResUtil.getAppName();
        }
        titleView.setText(forceTitle);

        // Plain String messages are parsed as HTML, and these include every resource string from
        // getString. Other CharSequence values, such as styled bundle text, are set unchanged.
        if (forceMsg instanceof String) {
            msg.setText(Html.fromHtml((String) forceMsg));
        } else {
            msg.setText(forceMsg);
        }

        // Only null falls back to the exit-room label; an empty string is kept as the button text.
        if (null == forcePositiveStr) {
            forcePositiveStr = context.getString(R.string.kk_s_exit_room);
        }
        nextBtn.setText(forcePositiveStr);
        nextBtn.setVisibility(View.VISIBLE);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Activity activity = (Activity) context;
                // With a non-empty positive URL the click only dismisses the dialog and the room
                // stays open. With no URL, code 19 opens the login screen for roomId and every
                // other code finishes the room.
                if (TextUtils.isEmpty(forcePositiveUrl)) {
                    if (tag == 19) {
                        startUserLogin(context, roomId);
                    } else {
                        activity.finish();
                    }
                }
            }
        });

        // The cancel button appears only when forceCancelStr is non-empty; null and "" both hide
        // it together with the divider.
        if (TextUtils.isEmpty(forceCancelStr)) {
            cancelBtn.setVisibility(View.GONE);
            middle.setVisibility(View.GONE);
        } else {
            cancelBtn.setVisibility(View.VISIBLE);
            middle.setVisibility(View.VISIBLE);
            cancelBtn.setText(forceCancelStr);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Activity activity = (Activity) context;
                    // Cancel finishes the room only when forceCancelUrl is non-empty; otherwise it
                    // just closes the dialog.
                    if (!TextUtils.isEmpty(forceCancelUrl)) {
                        activity.finish();
                    }
                }
            });
        }

        dialog.setContentView(linearLayout);
        dialog.show();

        return dialog;
    }

    public static void openVipPage(Activity activity, long id, int type) {
    }

    /**
     * Adds each button only when its name is non-null, colors a lone button orange, then shows the
     * dialog and returns it. For example, positive "OK" with a null negative name gives one orange
     * positive button, and two null names give a dialog with no buttons.
     */
    public static Dialog showTwoButtonDialog(Context context,
                                             CharSequence title,
                                             CharSequence message,
                                             CharSequence positiveBtnName,
                                             DialogInterface.OnClickListener pListener,
                                             CharSequence negativeBtnName,
                                             DialogInterface.OnClickListener nListener,
                                             boolean cancelable) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        if (positiveBtnName != null) {
            builder.setPositiveButton(String.valueOf(positiveBtnName), pListener);
        }

        if (negativeBtnName != null) {
            builder.setNegativeButton(String.valueOf(negativeBtnName), nListener);
        }

        if (positiveBtnName == null && negativeBtnName != null) {
            builder.setNegativeColor(R.color.kk_game_orange);
        }

        if (negativeBtnName == null && positiveBtnName != null) {
            builder.setPositiveColor(R.color.kk_game_orange);
        }

        builder.setCancelable(cancelable);

        Dialog dialog = builder.create();

        dialog.show();

        return dialog;
    }
}
