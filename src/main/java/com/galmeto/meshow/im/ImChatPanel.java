/*
 * Serves as the popup content for an in-room IM panel. It builds a MeshowImView, forwards keyboard
 * and activity-result events to it, and opens a chat when a conversation row is tapped. Panel
 * options are read when the view is built, and chat options when each chat opens or closes. With
 * keepOpen, ending a chat either dismisses or reopens the conversation menu, a PopupController
 * whose content is this object. Current-user state goes both to the shared ConversationListManager
 * singleton and to the view.
 */
package com.galmeto.meshow.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.galmeto.bangim.app.common.ChatUtils;
import com.galmeto.bangim.app.common.conversation.ConversationListManager;
import com.galmeto.bangim.app.common.view.BaseCallback;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.bangim.app.common.view.SettingCallback;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.PopupController;
import com.tencent.TIMConversationType;
import com.galmeto.bangim.frame.model.ConversationItem;

/**
 * 在房间对话框中显示IM会话
 */

public class ImChatPanel implements PopupContent, ConversationListView.ConversationClickListener {

    protected Context context;

    /**
     * Null until initImView. Several methods check for that, but openChatWithOptions, showMenu,
     * close and createView use it directly, so initImView must come first.
     */
    protected MeshowImView imView;

    /**
     * Created on the first showMenu call and reused after that.
     */
    private PopupController popupMenu;

    /**
     * Passed to the view by initImView or setCurrentUser, and cleared by clearChat.
     */
    private GiftBundle currentUser;

    protected View anchorView;

    protected BaseCallback dismissListener;

    public static class ImChatOptions {
        /**
         * Passed to the settings popup's setTop when a chat's right button is pressed.
         */
        boolean compact = false;
        /**
         * Read only inside the chat listener built in openChatWithOptions, so changing it affects
         * chats that are already open.
         */
        boolean keepOpen = false;
        public BaseImDetailView.DetailMode style = BaseImDetailView.DetailMode.DEFAULT;

        public ImChatOptions setCompact(boolean compact) {
            this.compact = compact;
            return this;
        }

        public ImChatOptions setKeepOpen(boolean keepOpen) {
            this.keepOpen = keepOpen;
            return this;
        }
    }

    public static class ImPanelOptions {
        /**
         * When true, MeshowImView hides the outside-touch area and skips setting up the title bar.
         */
        boolean transparent = false;
        boolean showInput = true;

        public ImPanelOptions setTransparent(boolean transparent) {
            this.transparent = transparent;
            return this;
        }

        public ImPanelOptions setShowInput(boolean showInput) {
            this.showInput = showInput;
            return this;
        }
    }

    ImPanelOptions panelOptions = new ImPanelOptions();
    ImChatOptions chatOptions = new ImChatOptions();
    /**
     * Decides whether the next chat opened shows its input bar.
     */
    private boolean isVisible = true;

    public void onKeyboardChanged(boolean visible, int height) {
        ImLogger.debug("hsw", "IM keyboard shown-->" + visible + ",height=" + height);
        if (imView != null)
            imView.onKeyboardChanged(visible, height);
    }

    public void onActivityResult(long requestCode, int resultCode, Intent data) {
        if (imView != null)
            imView.onActivityResult(requestCode, resultCode, data);
    }

    public ImChatPanel(Context context, View rootView) {
        this.context = context;
        this.anchorView = rootView;
    }

    public ImPanelOptions getPanelOptions() {
        return panelOptions;
    }

    public ImChatOptions getChatOptions() {
        return chatOptions;
    }

    public MeshowImView getImView() {
        return imView;
    }

    /**
     * Applies the known current user, or schedules a plain list refresh when there is none.
     * Returns this so calls can be chained.
     */
    public ImChatPanel initImView() {
        imView = new MeshowImView(context, anchorView, this, panelOptions);
        if (currentUser != null)
            imView.setCurrentUser(currentUser);
        else
            imView.refreshList();
        if (getChatOptions() != null)
            imView.setLayoutMode(chatOptions.style);
        return this;
    }

    @Override
    public void onConversationClick(ConversationItem conversation, TIMConversationType type) {
        // The peer string is turned into a numeric user id before the chat opens, and a stat event
        // records the peer.
        openChatWithOptions(ChatUtils.parseImId(conversation.getPeer()), chatOptions);
        StatRemark.insertImDetailRemark("192", "19202", conversation.getPeer());
    }

    public void setVisible(boolean visible) {
        this.isVisible = visible;
    }

    private void openChatWithOptions(long userId, ImChatOptions chatOptions) {
        // Must be set before openChat, because openChat passes this flag to the chat view. The
        // chat listener is replaced on every open.
        imView.setShowInputBar(isVisible);
        imView.openChat(userId, chatOptions);
        imView.setChatListener(new SettingCallback() {
            @Override
            public void onAction() {
                // onAction fires when the chat view closes itself. With keepOpen, a showing menu
                // is dismissed; otherwise the outer dismiss listener is told.
                if (ImChatPanel.this.chatOptions.keepOpen) {
                    if (popupMenu != null && popupMenu.isShowing())
                        popupMenu.dismiss();
                    else if (dismissListener != null)
                        dismissListener.onCancel();
                }
            }

            @Override
            public void onCancel() {
                // onCancel comes from the chat's content listener. With keepOpen, the menu is
                // shown again if it is not already showing.
                if (ImChatPanel.this.chatOptions.keepOpen) {
                    if (popupMenu == null || !popupMenu.isShowing())
                        showMenu();
                }
            }
        });
    }

    /**
     * True if either the view's chat popup or the menu popup is showing; false when neither object
     * exists.
     */
    public boolean hasOpenPanel() {
        boolean isShowing = false;
        if (imView != null)
            isShowing |= imView.isPopupShowing();
        if (popupMenu != null)
            isShowing |= popupMenu.isShowing();
        return isShowing;
    }

    public void openChat(long userId) {
        openChatWithOptions(userId, chatOptions);//默认
    }

    public void showMenu() {
        if (popupMenu == null) {
            // Anchored to the same root view as the IM view.
            popupMenu = new PopupController(anchorView);
            popupMenu.setStatInfo(null, "192", context);
        }

        // Registered again on each call, so a cancel from the view, such as touching its outside
        // area, dismisses the menu and notifies the outer listener.
        imView.setDismissListener(new BaseCallback() {
            @Override
            public void onCancel() {
                dismissMenu();
            }
        });

        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onPopupDismiss();
            }
        });

        // With this panel as content, createView supplies the IM view's root layout to the menu.
        popupMenu.setContent(this);
        popupMenu.showAlignedTop(Gravity.BOTTOM);
    }

    public void dismissMenu() {
        if (popupMenu != null)
            popupMenu.dismiss();
        if (dismissListener != null)
            dismissListener.onCancel();
    }


    /**
     * If the view is not built yet, only the field is stored; showMenu installs its own view
     * callback later.
     */
    public ImChatPanel setDismissListener(final BaseCallback listener) {
        this.dismissListener = listener;
        if (imView != null) {
            imView.setDismissListener(new BaseCallback() {
                @Override
                public void onCancel() {
                    listener.onCancel();
                }
            });
        }
        return this;
    }

    /**
     * Notifies the dismiss listener, clears the singleton's selected user, and releases the view,
     * which unregisters it from the unread counter.
     */
    public void close() {
        onPopupDismiss();
        ConversationListManager.getInstance().clearUser();
        imView.release();
    }

    @Override
    public View createView() {
        return imView.getRootView();
    }

    @Override
    public void release() {
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        return null;
    }

    public void onPopupDismiss() {
        if (dismissListener != null)
            dismissListener.onCancel();
    }

    @Override
    public boolean isFocusable() {
        return false;
    }

    @Override
    public int getDefaultHeight() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        int smartBarSize = 0;
        if (CommonUtil.hasSmartBar())
            smartBarSize = AppConfig.gridWidth;
        // Screen value minus 160 density-scaled pixels, minus gridWidth when a smart bar exists.
        // Example: 1080 at density 3 with no smart bar gives 1080 - 480 = 600.
        return AppConfig.fallbackWidth - (int) (160 * AppConfig.density) - smartBarSize;
    }

    @Override
    public int getDefaultWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    public void setCurrentUser(GiftBundle user) {
        this.currentUser = user;
        // The manager's user is cleared before the new one is set; a view that is already built is
        // then refreshed with it.
        ConversationListManager.getInstance().clearUser();
        ConversationListManager.getInstance().setCurrentUser(user);
        if (imView != null)
            imView.setCurrentUser(user);
    }

    public void selectChat(long userId) {
        // Only positive ids select a chat; zero or a negative id clears the selection instead.
        if (userId > 0) {
            ConversationListManager.getInstance().setUserId(userId);
            // Refreshes with the stored currentUser, not with a user built from userId.
            if (imView != null)
                imView.refreshUser(currentUser);
        } else {
            clearChat();
        }
    }

    /**
     * Drops the current user both here and in the shared manager, then schedules a delayed list
     * refresh.
     */
    public void clearChat() {
        this.currentUser = null;
        ConversationListManager.getInstance().clearUser();
        if (imView != null)
            imView.refreshList();
    }

}
