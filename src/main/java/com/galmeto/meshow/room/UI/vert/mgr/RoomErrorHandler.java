/*
 * Maps numeric error codes from the room connection to user feedback: a finish dialog, a toast, a
 * re-login dialog, a recharge dialog or a forced-exit dialog. handleError(int, int) chooses an
 * ErrorInfo from errorType, and the private overload dispatches on its type. Every UI step is
 * posted to mainHandler. Forced exit happens in two steps: saveForceInfo stores the first
 * confirm-dialog payload in forceTag and forceBundle, and a later error 201 uses them to call
 * controller.onForceExit and show the exit dialog. All handling is skipped while hasRoomFlag is
 * false; it starts from bit 0 of the masked room type and is then overwritten by setHidden.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.room.parser.ConfirmDialogParser;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class RoomErrorHandler extends BaseRoomPresenter {
    public static final String TAG = RoomErrorHandler.class.getSimpleName();
    private long roomId;
    RoomCallbacks.RoomController controller;
    /**
     * The single dialog slot is shared by every path. Each new dialog dismisses the one stored
     * here before replacing it, so at most one of these dialogs is tracked at a time.
     */
    private Dialog dialog;
    /**
     * When true, insufficient-money errors show a toast instead of the recharge dialog.
     */
    private boolean showMoneyToast = false;

    /**
     * Zero means no force information is stored. Nonzero values come from saveForceInfo or from
     * onNetworkError, which sets 100.
     */
    int forceTag;
    CharSequence forceMsg;
    Bundle forceBundle;
    private BaseRoomFragment room;
    private boolean hasRoomFlag;

    public RoomErrorHandler(BaseRoomFragment room, RoomCallbacks.RoomController controller) {
        this.room = room;
        this.controller = controller;
        // Tests bit 0 of the masked type. For example, a masked type of 5 (binary 101) gives true
        // and 4 gives false.
        hasRoomFlag = (room.getMaskedType(room.getRoomType()) & 1) == 1;
    }

    public void setMoneyToastEnabled(boolean b) {
        showMoneyToast = b;
    }
    @Override
    public void onNewRoom(GiftBundle roomInfo) {
        // Resetting forceTag lets the new room store its own force information.
        forceTag = 0;
        roomId = roomInfo.getRoomId();
    }

    @Override
    public void setHidden(boolean hidden) {
        super.setHidden(hidden);
        // From here on the gate in handleError follows the hidden state, not the room type.
        hasRoomFlag = hidden;
    }

    /**
     * The first payload wins: while forceTag is nonzero, later calls change nothing. The tag is
     * reset by onNewRoom or after the exit dialog is shown.
     */
    public void saveForceInfo(ConfirmDialogParser parser) {
        if (forceBundle == null) {
            forceBundle = new Bundle();
        }
        if (forceTag == 0) {
            forceTag = parser.getErrCode();
            forceMsg = parser.getDesc();
            forceBundle.putInt("forceTag", forceTag);
            forceBundle.putCharSequence("forceTitle", parser.getTitle());
            forceBundle.putCharSequence("forceMsg", parser.getDesc());
            forceBundle.putCharSequence("forcePositiveStr", parser.getConfirm());
            forceBundle.putCharSequence("forcePositiveUrl", parser.getConfirmJump());
            forceBundle.putCharSequence("forceCancelStr", parser.getCancel());
            forceBundle.putCharSequence("forceCancelUrl", parser.getCancelJump());
        }

    }

    public void onPlayEvent(RoomMember player, RoomMember lastPlayer, String url, int event) {

    }

    public void handleError(int functionId, int errorType) {
        DebugLog.error(TAG , "onError->" + errorType+",functionId="+functionId);
        // With the flag false, errors are only logged and nothing is shown.
        if(!hasRoomFlag)
            return;

        // A null ErrorInfo means stay silent. That applies to 20020109, 20020110, and 101 when
        // functionId is 10010299. Any unlisted code falls to the default case and gives the
        // generic not-connected finish dialog.
        ErrorInfo errorInfo = null;
        switch (errorType) {
            case 20020130:
                errorInfo = new ErrorInfo(ErrorType.SHOW_ERROR,R.string.kk_room_enter_disable);
                break;
            case 20020105:
                errorInfo = new ErrorInfo(ErrorType.SHOW_TOAST,R.string.kk_already_login);
                break;
            case 201:
                errorInfo = new ErrorInfo(ErrorType.SHOW_ERROR,R.string.kk_connect_close);
                break;
            case 20020103:
                errorInfo = new ErrorInfo(ErrorType.SHOW_ERROR,R.string.kk_room_login_failed);
                break;
            case 20020107:
                errorInfo = new ErrorInfo(ErrorType.LOGIN_OTHER,0);
                break;
            case 20020111:
            case 50010202:
                errorInfo = new ErrorInfo(ErrorType.SHOW_MONEY_NOT_ENOUGH,0);
                break;
            case 20020114:
                errorInfo = new ErrorInfo(ErrorType.SHOW_TOAST,R.string.kk_friend_logout_already);
                break;
            case 20020101:
                errorInfo = new ErrorInfo(ErrorType.SHOW_TOAST,R.string.kk_not_enter_room_yet);
                break;
            case 20020102:
                errorInfo = new ErrorInfo(ErrorType.SHOW_TOAST,R.string.kk_not_login_room_yet);
                break;
            case 20020133:
                errorInfo = new ErrorInfo(ErrorType.SHOW_ERROR,R.string.kk_room_mem_full);
                break;
            case 2:
            case 20020104:
                errorInfo = new ErrorInfo(ErrorType.SHOW_ERROR, R.string.kk_room_not_exists);
                break;
            case 1:
                errorInfo = new ErrorInfo(ErrorType.SHOW_ERROR, R.string.kk_init_failed);
                break;
            case 20020109:
            case 20020110:
                errorInfo = null;
                break;
            case 20020118:
                errorInfo = new ErrorInfo(ErrorType.SHOW_TOAST,R.string.kk_send_from_to_same);
                break;
            case 20020115:
                errorInfo = new ErrorInfo(ErrorType.SHOW_TOAST,R.string.kk_gift_not_exists);
                break;
            case 20020106:
                errorInfo = new ErrorInfo(ErrorType.SHOW_ERROR,R.string.kk_error_http_invalid_token);
                break;
            case 20020131:
                errorInfo = new ErrorInfo(ErrorType.SHOW_ERROR,R.string.kk_logined_else);
                break;
            case 49:
                errorInfo = new ErrorInfo(ErrorType.SHOW_TOAST,R.string.kk_diamond_not_enough);
                break;
            case 101:
                if (functionId == 10010299) {
                    errorInfo = null;
                }else{
                    errorInfo = new ErrorInfo(ErrorType.SHOW_ERROR,R.string.kk_room_not_connected);
                }
                break;
            default:
                errorInfo = new ErrorInfo(ErrorType.SHOW_ERROR,R.string.kk_room_not_connected);
                break;
        }
        // Error 201 never reaches the generic path. With stored force information it exits through
        // the controller and shows the force dialog; without it nothing happens.
        if (errorType == 201) {
            if (forceTag != 0) {
                if (forceTag == 17) {
                    CommonUtil.registerDynamicTabs();
                }
                controller.onForceExit();
                // The bundle can still be null here when forceTag came only from onNetworkError.
                // In that case the dialog gets a bundle holding just the tag and a null message.
                if (forceBundle == null) {
                    forceBundle = new Bundle();
                }
                forceBundle.putCharSequence("forceMsg", forceMsg);
                forceBundle.putInt("forceTag", forceTag);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog = RoomCommonUtils.showForceExitDialog(room, roomId, forceBundle);
                        // forceTag is cleared only after the dialog is created on the main thread,
                        // so saveForceInfo can store a new payload afterwards.
                        forceTag = 0;

                    }
                });
            }
            return;
        }

        handleError(errorInfo);
    }

    private void handleError(final ErrorInfo info) {
        // Codes mapped to null end here silently.
        if(info==null)
            return;

        if (info.type.equals(ErrorType.SHOW_ERROR)) {
            showError(info);
        } else if (info.type.equals(ErrorType.LOGIN_OTHER)) {
            handleLoginOther(info);
        } else if (info.type.equals(ErrorType.SHOW_TOAST)) {
            showToast(info);
        } else if (info.type.equals(ErrorType.SHOW_MONEY_NOT_ENOUGH)) {
            if (showMoneyToast) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.showLongToast(room.getRoom(),room.getRoom().getString(R.string.kk_actor_not_enough_money));
                    }
                });
            } else {
                showRechargeDialog(info);
            }
        }
        // Runs after every dispatched error, not only on forced exit, as long as forceTag is still
        // 17.
        if (forceTag == 17) {
            CommonUtil.registerDynamicTabs();
        }
    }

    private void showRechargeDialog(ErrorInfo info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A guest who qualifies is sent to login instead, and no recharge dialog appears.
                if (handleLowBalance()) {
                    return;
                }
                if(dialog!= null){
                    dialog.dismiss();
                }
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(room.getRoom());
                builder.setTitle(ResUtil.getAppName());
                builder.setMessage(R.string.kk_not_enough_money);
                builder.setPositiveButton(R.string.kk_give_money, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opening payment methods uses the roomId field stored by onNewRoom.
                        leaveRoomIfNeeded(false);
                        StatRemark.insertPage(room.getRoom(), "300", "206");

                    }
                });
                builder.setNegativeButton(R.string.kk_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog = builder.create();
                dialog.show();
                StatRemark.insertPage(room.getRoom(), "300", "205");
            }
        });

    }

    protected void leaveRoomIfNeeded(boolean b) {
        if(! CommonUtil.startPaymentMethodsForRoom(room.getRoom(),roomId)) {
        }
    }

    public boolean handleLowBalance() {
        boolean result = false;
        // All four conditions must hold together: the room id differs from the current user id,
        // and login state, account type and the guest flag all have the values tested here.
        if (roomId != AppSettings.getInstance().getUserId() && AppSettings.getInstance().getLoginState() == 0
                && AppSettings.getInstance().getAccountType() == 0 && AppSettings.getInstance().isGuest()) {
            controller.showLogin();
            result = true;
        }
        return result;
    }

    private void showToast(final ErrorInfo info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Not-logged-into-room triggers a room re-login and still shows the toast.
                if (info.code > 0 && info.code == R.string.kk_not_login_room_yet) {
                    controller.reLoginRoom();
                }
                CommonUtil.showShortToastById(room.getRoom(), info.code);
            }
        });
    }

    private void handleLoginOther(final ErrorInfo info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The token is cleared before the re-login dialog is shown.
                CommonSettings.getInstance().setToken(null);
                if(dialog!= null){
                    dialog.dismiss();
                }
                dialog = CommonUtil.showReloginDialog(room.getRoom(), ResUtil.getAppName(), ResUtil.getStringById(R.string.kk_error_http_invalid_token),
                        true);
            }
        });
    }

    protected void showError(final ErrorInfo info) {
        DebugLog.debug(TAG,"onerror showError finalMsg errormsg = " + info.code);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DebugLog.debug(TAG,info.toString());
                if(dialog!= null){
                    dialog.dismiss();
                }
                // Code 0 falls back to the not-connected message, a positive code is used as a
                // string resource id, and a negative code closes the room through the controller
                // with no dialog.
                if (info.code == 0) {
                    dialog = CommonUtil.showFinishDialog(room.getRoom(),R.string.kk_room_not_connected);
                } else if (info.code > 0) {
                    dialog = CommonUtil.showFinishDialog(room.getRoom(), info.code);
                } else {
                    controller.onErrorClose();
                }
            }
        });
    }

    public void onNetworkError(Exception e) {
        DebugLog.debug(TAG,"onerror exception ex = " + e.toString());
        // A timeout shows nothing at once; setting forceTag to 100 makes a later error 201 take
        // the forced-exit path. UnknownHostException is ignored, and any other exception shows the
        // generic finish dialog.
        if (e instanceof SocketTimeoutException) {
            forceTag = 100;
        }else if(e instanceof UnknownHostException){

        }else{
            showError(new ErrorInfo(ErrorType.SHOW_ERROR,0));
        }
    }

    static enum ErrorType {
        LOGIN_OTHER,
        SHOW_ERROR,
        SHOW_TOAST,
        SHOW_MONEY_NOT_ENOUGH
    }

    /**
     * code holds a string resource id, or 0 where the handler supplies its own message.
     */
    public static class ErrorInfo {
        ErrorType type;
        int code;

        public ErrorInfo(ErrorType type, int code) {
            this.type = type;
            this.code = code;
        }
    }
}
