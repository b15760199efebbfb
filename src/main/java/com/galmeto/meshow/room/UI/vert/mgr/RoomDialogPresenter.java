/*
 * Shows room messages as toasts and dialogs, posting each to mainHandler so the UI work runs on
 * that handler's thread. One dialog field is shared: showAlertDialog and showForceExitDialog each
 * dismiss the current dialog before replacing it, and dismissDialog closes it directly on the
 * caller's thread. The force-exit dialog offers a buy-VIP action routed to whichever of three room
 * fragment types is hosting it.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;

import com.galmeto.kkcommon.room.parser.ContentMessage;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseMeshowRoomFragment;
import com.galmeto.meshow.room.UI.base.BaseVertRoomFragment;
import com.galmeto.meshow.room.dollive.DollVertAbsFragment;
import com.galmeto.meshow.room.util.RoomCommonUtils;

public class RoomDialogPresenter extends BaseRoomPresenter {
    private Context context;
    private Dialog dialog;

    private BaseRoomFragment room;

    public RoomDialogPresenter(BaseRoomFragment room) {
        this.room = room;
        context = room.getRoom();
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
    }

    @Override
    public void onNewRoom(GiftBundle roomInfo) {

    }

    public void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    public void showToast(final ContentMessage message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                String content = message.getContent();
                // Null or empty content is ignored rather than shown as a blank toast.
                if (!TextUtils.isEmpty(content))
                    CommonUtil.showShortToast(context, content);
            }
        });
    }

    public void showAlertDialog(final ContentMessage contentMessage) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null)
                    dialog.dismiss();

                dialog = CommonUtil.showMessage(context, contentMessage.getContent());
                // Touches outside the alert do not dismiss it.
                dialog.setCanceledOnTouchOutside(false);
            }
        });
    }

    public void showForceExitDialog(final ContentMessage contentMessage) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The content is parsed as HTML, and its plain text is searched for the
                // private-chat string to decide whether a page statistic is recorded at the end.
                CharSequence content = Html.fromHtml(contentMessage.getContent());

                boolean isPrivateChat = !TextUtils.isEmpty(content)
                        && content.toString().contains(ResUtil.getStringById(R.string.kk_private_chat));

                if (dialog != null)
                    dialog.dismiss();

                // Inside onClick, dialog is the listener's parameter and shadows the field; for a
                // room of any other fragment type the click only closes the dialog.
                DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (room instanceof BaseVertRoomFragment) {
                            ((BaseVertRoomFragment) room).openBuyVip(room.getRoomId(), 0);
                        } else if (room instanceof BaseMeshowRoomFragment) {
                            ((BaseMeshowRoomFragment) room).openBuyVip(room.getRoomId(), 0);
                        } else if (room instanceof DollVertAbsFragment) {
                            ((DollVertAbsFragment) room).openBuyVip(room.getRoomId(), 0);
                        }
                    }
                };

                // The buy-VIP button passes the room id and 0; the second button has no listener.
                dialog = RoomCommonUtils.showConfirmDialog(context,
                        ResUtil.getAppName(), content.toString(), ResUtil.getStringById(R.string.kk_room_force_exit_dialog_buy_vip),
                        dialogClick, ResUtil.getStringById(R.string.kk_know), null, true);
                dialog.setCanceledOnTouchOutside(false);

                if (isPrivateChat) StatRemark.insertPage(context, "8", "804");
            }
        });
    }

}
