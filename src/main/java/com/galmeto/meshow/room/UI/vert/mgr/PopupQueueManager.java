/*
 * Shows RoomH5Dialog popups while isHidden() returns true and otherwise queues them in
 * pendingPopups. When setHidden makes isHidden() true, the queue is replayed in arrival order.
 * shownDialogs holds the open dialogs so onDestroy2 can dismiss them, and each dialog's dismiss
 * listener removes its own entry. onNewRoom drops queued popups and changes the room id that later
 * dialogs receive.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.meshow.room.UI.vert.mgr.view.RoomH5Dialog;
import com.galmeto.meshow.struct.GroupKey;

import java.util.ArrayList;
import java.util.List;

public class PopupQueueManager extends BaseRoomPresenter {

    private long roomId;
    private Context context;

    private List<Dialog> shownDialogs;
    /**
     * Keeps arrival order and allows duplicates; a popup added twice while queued is shown twice
     * on replay.
     */
    private List<GroupKey> pendingPopups;

    public PopupQueueManager(Context context, long roomId){
        this.context = context;
        this.pendingPopups = new ArrayList<>();
        this.shownDialogs = new ArrayList<>();
        this.roomId = roomId;
    }

    @Override
    public void onNewRoom(GiftBundle info){
        if(info!=null){
            roomId = info.getRoomId();
            // Only queued popups are dropped; dialogs already open stay until dismissed or
            // destroyed.
            pendingPopups.clear();
        }
    }

    @Override
    public void setHidden(boolean hidden){
        super.setHidden(hidden);
        if(isHidden()){
            // The queue is copied and cleared before replaying, because addPopup can append to
            // pendingPopups, and iterating the live list while it changes would fail. For example,
            // a queue of [A, B] shows A and then B and leaves the queue empty.
            List<GroupKey> replay = new ArrayList<>(pendingPopups);
            pendingPopups.clear();
            for(final GroupKey popup : replay){
                addPopup(popup);
            }
        }
    }

    /**
     * Null popups are ignored. The dialog gets the roomId current at the moment it is created.
     */
    public void addPopup(final GroupKey popup){
        if(popup != null){
           if(isHidden()){
               // show the dialog
                RoomH5Dialog dialog = new RoomH5Dialog(context,popup,roomId,new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A replayed popup leaves the queue when it is shown. This drops any copy
                        // of it that was queued again since then.
                        if(pendingPopups.indexOf(popup) != -1){
                            // List.remove(Object) removes only the first element equal to popup,
                            // so one dismissal drops one queued copy.
                            pendingPopups.remove(popup);
                        }
                        shownDialogs.remove(dialog);
                    }
                });
                dialog.show();
                // Registered after show() so that onDestroy2 can reach it.
                shownDialogs.add(dialog);
            }else{
                // cache the dialog
                pendingPopups.add(popup);
            }
        }
    }


    @Override
    public void onDestroy2() {
        super.onDestroy2();
        // The queue is cleared first so nothing queued survives, then each open dialog is
        // dismissed and the list is emptied.
        pendingPopups.clear();

        for(Dialog dialog : shownDialogs){
            if(dialog != null)
                dialog.dismiss();
        }
        shownDialogs.clear();
    }
}
