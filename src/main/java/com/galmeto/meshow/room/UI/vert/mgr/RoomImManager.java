/*
 * Drives an IM chat panel inside the room. initIm builds it once with compact, keep-open,
 * transparent and input-less options. showChatWithUser and showIm open a single chat or the menu
 * and then report through closeCallback. A visibility set before the panel exists is kept in
 * isImVisible and applied when the panel is built. Keyboard, activity-result and destroy events
 * are passed on to the panel.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galmeto.bangim.app.common.view.BaseCallback;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.bangim.frame.model.IMBillModel;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.im.ImChatPanel;

/**
 * Wraps a lazily created ImChatPanel. Most methods dereference imPanel without a null check, so
 * onNewRoom or a show call must run before them.
 */
public class RoomImManager extends BaseRoomPresenter {
    Context context;
    View anchorView;
    RoomCallbacks.ImCallback closeCallback;
    protected ImChatPanel imPanel;
    /**
     * Set only by initIm. The show methods test this flag, while initIm itself tests imPanel for
     * null.
     */
    boolean isInitialized = false;
    boolean isRoomInfoSet = false;

    /**
     * Defaults to visible and is applied to the panel at creation.
     */
    boolean isImVisible = true;
    public RoomImManager(Context context, View anchorView, RoomCallbacks.ImCallback closeCallback) {
        this.context = context;
        this.anchorView = anchorView;
        this.closeCallback = closeCallback;
        isInitialized = false;
    }

    /**
     * The panel's dismiss listener forwards cancellation to closeCallback.onImClosed, so the host
     * learns when the user closes the panel.
     */
    protected void initIm() {
        if (imPanel == null) {
            imPanel = new ImChatPanel(context, anchorView);
            imPanel.getChatOptions()
                    .setCompact(true)
                    .setKeepOpen(true);
            imPanel.getChatOptions().style = getImStyle();
            imPanel.getPanelOptions()
                    .setTransparent(true)
                    .setShowInput(false);
            imPanel.setDismissListener(new BaseCallback() {
                @Override
                public void onCancel() {
                    ImLogger.debug("ImLog", "RoomIm close");
                    closeCallback.onImClosed();
                }
            });

            imPanel.setVisible(isImVisible);
            isInitialized = true;
        }
    }

    /**
     * Subclasses can override this to change the detail style; it is read once, when the panel is
     * built.
     */
    protected BaseImDetailView.DetailMode getImStyle() {
        return BaseImDetailView.DetailMode.DEFAULT;
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        if (imPanel != null) imPanel.close();
    }

    @Override
    public void onNewRoom(GiftBundle roomInfo) {
        // Creation runs on the main thread, and only the first room info reaches the panel. Later
        // calls are ignored because isRoomInfoSet is already true.
        postToMain(() -> {
            if (!isRoomInfoSet) {
                initIm();
                imPanel.setCurrentUser(roomInfo);
                isRoomInfoSet = true;
            }
        });
    }

    public void showChatWithUser(long userId) {
        ImLogger.debug("ImLog", "RoomIm show uid=" + userId);
        if (!isInitialized) {
            initIm();
        }
        // initImView() is called before openChat, and onImShown fires after the chat has been
        // opened.
        imPanel.initImView().openChat(userId);
        closeCallback.onImShown();
    }

    public void showBill(IMBillModel bill) {
        // Needs an existing panel whose IM view was already set up by a show call.
        imPanel.getImView().updateBill(bill);
    }

    public void showIm() {
        ImLogger.debug("ImLog", "RoomIm show");
        if (!isInitialized) {
            initIm();
        }
        // Same sequence as showChatWithUser, but it opens the menu instead of a chat and also
        // records a page statistic.
        imPanel.initImView().showMenu();
        closeCallback.onImShown();

        StatRemark.insertPage(context, "300", "30017");
    }

    /**
     * Only the menu is dismissed; the panel stays alive, so a later show reuses it.
     */
    public void closeIm() {
        if(imPanel != null){
            imPanel.dismissMenu();
        }
    }
    @Override
    public void onKeyboardShown(int height) {
        super.onKeyboardShown(height);
        // Before the panel exists there is no chat to move with the keyboard.
        if (imPanel != null && imPanel.hasOpenPanel())
            imPanel.onKeyboardChanged(true, height);
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        if (imPanel != null && imPanel.hasOpenPanel())
            imPanel.onKeyboardChanged(false, 0);
    }

    @Override
    public void onActivityResult2(long requestCode, int resultCode, Intent data) {
        super.onActivityResult2(requestCode,resultCode,data);
        // Results are forwarded to the panel, so this assumes the panel has already been created.
        imPanel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Before the panel exists, the value is only stored and is applied by initIm.
     */
    public void setImVisible(boolean visible){
        this.isImVisible = visible;
        if(imPanel != null)
            imPanel.setVisible(visible);
    }

}
