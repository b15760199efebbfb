/*
 * Runs the newbie guide popups of a room: gift tip, chat bubble, follow notice and gift-finish
 * list. Each show method cancels the previous dialog of the same kind, hides input, closes any
 * open gift list, and then creates and shows a fresh dialog. The dismiss methods cancel a dialog
 * only when it exists and is showing.
 */
package com.galmeto.meshow.room.guide2;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftTask;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.List;

public class RoomPopupManager {
    private GiftGuideDialog tipDialog;
    private ChatGuideDialog bubbleDialog;
    private FollowGuideDialog noticeDialog;
    private GiftFinishDialog giftListDialog;
    private Handler handler;
    private Context context;
    private ViewGroup rootView;
    private NewbieTaskManager.TaskListener panelListener;
    private LinearLayout bottomLayout;

    private RoomPopper keyboardListener;

    public void setPanelListener(NewbieTaskManager.TaskListener panelListener) {
        this.panelListener = panelListener;
    }

    public RoomPopupManager(Context context, View root, RoomPopper listener,
                            LinearLayout bottom) {
        this.context = context;
        rootView = (ViewGroup) root;
        bottomLayout = bottom;
        keyboardListener = listener;
        // new Handler() binds to the constructing thread's Looper, so the constructor has to run
        // on a thread that has one.
        handler = new Handler();
    }

    public void showTip() {
        if (tipDialog != null) {
            tipDialog.cancel();
        }
        hideInput();

        dismissGiftList();
        // Before the tip is shown, repeatable GiftTask entries are removed from category 256's
        // gift list; a missing category or list is skipped.
        GiftCategory giftCategory = GiftManager.getInstance().getCategoryById(256);
        if (giftCategory != null) {
            ArrayList<Gift> gifts = giftCategory.getGifts();
            if (gifts != null) {
                // i advances only when nothing was removed, because a removal shifts later items
                // left. For [A repeatable, B repeatable, C], A and then B are removed at index 0,
                // and C is kept.
                for (int i = 0; i < gifts.size(); ) {
                    Gift gift = gifts.get(i);
                    if (gift instanceof GiftTask && ((GiftTask) gift).isRepeatable()) {
                        gifts.remove(gift);
                    } else
                        i++;
                }
            }
        }
        tipDialog = new GiftGuideDialog(context, rootView);
        tipDialog.show();
    }

    public void showBubble() {
        if (bubbleDialog != null) {
            bubbleDialog.cancel();
        }
        hideInput();
        dismissGiftList();
        bubbleDialog = new ChatGuideDialog(context, rootView, bottomLayout);
        bubbleDialog.show();
    }

    public void showNotice() {
        if (noticeDialog != null) {
            noticeDialog.cancel();
        }
        hideInput();
        dismissGiftList();
        noticeDialog = new FollowGuideDialog(context, rootView);
        noticeDialog.show();
    }

    public void showGiftList(List<GiftTask> needGifts, int counter) {
        // A null or empty list returns early, so input stays open and any existing gift list stays
        // on screen.
        if (needGifts == null || needGifts.size() == 0)
            return;
        hideInput();
        dismissGiftList();
        giftListDialog = new GiftFinishDialog(context, rootView);
        // The gifts are set before show, so the dialog appears with its content.
        giftListDialog.showGifts(needGifts, counter);
        giftListDialog.show();
    }

    /**
     * Closes the RoomPopper, hides the keyboard of the chat_edit field, and then calls the panel
     * listener's onShow.
     */
    private void hideInput() {
        if (keyboardListener != null) {
            keyboardListener.dismiss();
        }
        CommonUtil.hideKeyboard(context, (EditText) rootView.findViewById(R.id.chat_edit));
        if (panelListener != null)
            panelListener.onShow();
    }

    public void dismissGiftList() {
        if (giftListDialog == null || !giftListDialog.isShowing()) {
            return;
        }
        giftListDialog.cancel();
    }

    public void dismissTip() {
        if (tipDialog == null || !tipDialog.isShowing()) {
            return;
        }
        tipDialog.cancel();
    }

    public void dismissBubble() {
        if (bubbleDialog == null || !bubbleDialog.isShowing()) {
            return;
        }
        bubbleDialog.cancel();
    }

    public void dismissNotice() {
        if (noticeDialog == null || !noticeDialog.isShowing()) {
            return;
        }
        noticeDialog.cancel();
    }

    /**
     * The gift-finish list is not closed here; dismissGiftList handles it separately.
     */
    public void dismissAll() {
        dismissTip();
        dismissNotice();
        dismissBubble();
    }

    public void dismissChatBubble() {
        dismissBubble();
    }
}
