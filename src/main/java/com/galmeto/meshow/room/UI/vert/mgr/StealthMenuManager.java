/*
 * Keeps the room's more-menu list in step with server state: a hider entry (type 12) that toggles
 * stealth, a type 5 entry whose title follows setGameDisabled and whose visibility follows the
 * host id, and a type 9 entry whose switch follows a settings request. Network callbacks and
 * MessageCenter messages, registered in the constructor and unregistered in onDestroy2, update the
 * shared menuItems and userList, and each change is pushed to popLayout only while the popup is
 * showing it. showMenuPanel builds the popup lazily and fills it from these lists. MenuItem.equals
 * compares only itemType, so removeMenuItem followed by add replaces the hider entry instead of
 * duplicating it.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cfg.ConfigHolder;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.parser.CheckInParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.SettingRequest;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.struct.GameInfo;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RankedItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.VertRoomGiftPop;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.httpparser.LoginResultHolder;
import com.galmeto.meshow.room.sns.request.SubscribeRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StealthMenuManager extends BaseRoomPresenter implements MessageCenter.MessageListener, RoomEventListener.VisibilityListener, RoomEventListener.HostListener, RoomEventListener.StateListener {

    private BaseRoomFragment roomContext;
    private MenuItem hiderItem;
    /**
     * Set by setGameDisabled; a newly rebuilt hider entry is made invisible while it is true, and
     * it is passed to setInGameMode.
     */
    private boolean hidden;
    /**
     * Handle returned by MessageCenter registration; onDestroy2 needs it to unregister this
     * listener.
     */
    public String registrationId;
    protected RoomPopper roomPanel;
    private RoomCallbacks.GiftPopListener stealthChecker;
    private List<MenuItem> menuItems;
    private Handler handler;
    private Context context;
    private CustomProgressDialog dialog;
    /**
     * Taken from roomContext at construction and replaced by onNewRoom; syncHiderState requests
     * data for this id.
     */
    private long roomId;
    private RoomView roomListener;
    private VertRoomGiftPop popLayout;
    /**
     * Host id from onHostIdChanged; a positive value makes the type 5 entry visible.
     */
    private long userId;
    /**
     * Game list cached from the game list message; null until the first successful result, then
     * reused and cleared on each later one.
     */
    private ArrayList<GameInfo> userList;

    /**
     * The caller's menuItems list is kept by reference and edited in place, so the caller sees
     * every entry added or removed here.
     */
    public StealthMenuManager(BaseRoomFragment context, View boardView, List<MenuItem> menuItems, RoomView roomListener, final RoomPopper roomPanel, CustomProgressDialog dialog, RoomCallbacks.GiftPopListener stealthChecker) {
        this.roomContext = context;
        this.roomPanel = roomPanel;
        this.context = roomContext.getRoom();
        registrationId = MessageCenter.getInstance().registerListener(this);
        this.stealthChecker = stealthChecker;
        this.dialog = dialog;
        this.roomId = roomContext.getRoomId();
        this.roomListener = roomListener;
        this.menuItems = menuItems;

        // type 12 marks the hider entry in the supplied menu
        for (int i = menuItems.size() - 1; i >= 0; i--) {
            // Scanning from the end keeps the last type 12 entry if several exist.
            if (menuItems.get(i).itemType == 12) {
                hiderItem = menuItems.get(i);
                break;
            }
        }

        // When login is required the hider entry leaves the list at once, but hiderItem still
        // holds it, so showMenuPanel can put it back later.
        if (CommonSettings.getInstance().isLoginRequired() && hiderItem != null) removeMenuItem(hiderItem);
        // Both requests run again from onStateReset.
        syncHiderState();
        requestHiderStatus();
    }



    // Rebuilds the hider item and inserts it ahead of a trailing game item.
    private void addHiderMenu() {
        if (CommonSettings.getInstance().hasValidProfile()) {
            MenuItem hiderItem = this.createHiderItem();
            // A fresh item is built on each call so its title and icon match the current stealth
            // flag.
            hiderItem.visible = !hidden;
            // Removal matches by item type only, so this drops whichever hider entry is present,
            // including the one captured in the constructor.
            removeMenuItem(hiderItem);
            if (this.menuItems != null) {
                // Example: for types [1, 4, 5] the hider goes to index 2, giving [1, 4, 12, 5];
                // for [1, 4] it is appended, giving [1, 4, 12].
                if (this.menuItems.size() > 0 && this.menuItems.get(this.menuItems.size() - 1).itemType == 5) {
                    this.menuItems.add(this.menuItems.size() - 1, hiderItem);
                } else {
                    this.menuItems.add(hiderItem);
                }
            }

            // Without a showing popup the list is only stored; showMenuPanel reads it the next
            // time the menu opens.
            if (this.popLayout != null && hasPopLayout()) {
                this.popLayout.addMoreList(this.menuItems);
            }
        }
    }

    /**
     * Runs only when login is not required; a successful SubscribeRequest result adds the hider
     * entry, any other result leaves the menu as it is.
     */
    public void requestHiderStatus() {
        if (!CommonSettings.getInstance().isLoginRequired()) {
            TaskRegistry.getInstance().submit(new SubscribeRequest(context, CommonSettings.getInstance().getUserId(), true,
                    new ResultCallback<LoginResultHolder>() {
                        @Override
                        public void onResult(LoginResultHolder holder) throws Exception {
                            if (holder.isSuccess()) {
                                addHiderMenu();
                            }
                        }
                    }));
        }
    }


    /**
     * Picks the out_hider title and icon when CommonSettings reports stealth, otherwise the plain
     * hider pair.
     */
    private MenuItem createHiderItem() {
        MenuItem hiderItem;
        String title = "";
        int iconRes = R.drawable.kk_room_menu_hider;
        if (CommonSettings.getInstance().isStealth()) {
            title = roomContext.getStringRes(R.string.kk_room_menutitle_out_hider);
            iconRes = R.drawable.kk_room_menu_out_hider;
        } else {
            title = roomContext.getStringRes(R.string.kk_room_menutitle_hider);
            iconRes = R.drawable.kk_room_menu_hider;
        }
        // Passes 12 as the item type, so this entry matches the existing hider entry in equals and
        // removeMenuItem.
        hiderItem = new MenuItem(12, title, iconRes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while stealthChecker reports busy; otherwise the progress
                // dialog is shown and stays up until onMsg handles the stealth switch result.
                if (!stealthChecker.isBusy()) {
                    if (dialog != null) {
                        dialog.setMessage(roomContext.getStringRes(R.string.kk_stealth_switch));
                        dialog.show();
                    }
                    HttpManager.getInstance().buildPingRequest();
                }
            }
        });
        return hiderItem;
    }

    /**
     * Removes at most one entry, the first whose type equals the given item's type; null entries
     * are skipped, and a null or empty list is left alone.
     */
    private void removeMenuItem(MenuItem itemType) {
        if (menuItems != null) {
            if (menuItems != null && menuItems.size() > 0) {
                Iterator<MenuItem> iterator = menuItems.iterator();
                while (iterator.hasNext()) {
                    MenuItem item = iterator.next();
                    if (item != null && itemType.equals(item)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        if (registrationId != null) {
            MessageCenter.getInstance().unregisterListener(registrationId);
        }
    }

    @Override
    public void onNewRoom(GiftBundle bp) {
        // A null bundle keeps the previous room id.
        if (bp != null) {
            roomId = bp.getRoomId();
        }
    }

    /**
     * Only starts the request for this room's game list; nothing here handles its result.
     */
    private void syncHiderState() {
        HttpManager.getInstance().requestRoomGameList(roomId);
    }

    /**
     * True only when the popup exists, holds a VertRoomGiftPop as its content and is showing;
     * every popLayout refresh in this class checks it.
     */
    private boolean hasPopLayout() {
        return roomPanel != null && roomPanel.getContent() instanceof VertRoomGiftPop && roomPanel.isShowing();
    }


    /**
     * Also called from setGameDisabled, so a game state change closes an open menu popup.
     */
    public void release() {
        if (hasPopLayout()) {
            roomPanel.dismiss();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * popLayout is created once and reused, while setContent runs on each call because roomPanel
     * can hold other content, as the instanceof check in hasPopLayout allows.
     */
    public void showMenuPanel(boolean showInGame) {

        if (roomPanel != null) {
            if (popLayout == null) {
                popLayout = new VertRoomGiftPop(context, roomPanel, stealthChecker);
            }
            roomPanel.setContent(popLayout);
            popLayout.updateTabs(showInGame);
            popLayout.setInGameMode(hidden);

            // In game mode only the cached game list is set; otherwise the hider entry is removed
            // or re-added by the login flag before the more list and game list are set.
            if (showInGame) {
                popLayout.setGameList(userList);
            } else {
                if (hiderItem != null) {
                    if (CommonSettings.getInstance().isLoginRequired()) {
                        removeMenuItem(hiderItem);
                    } else {
                        // contains uses the type-only equals, so any hider entry already in the
                        // list counts as present, even a rebuilt one.
                        if (!menuItems.contains(hiderItem)) {
                            menuItems.add(hiderItem);
                        }
                    }
                }

                popLayout.setMoreList(menuItems);
                popLayout.addGameList(userList);
            }
            roomPanel.showAlignedTop(Gravity.BOTTOM);
        }

        // The switch state is refreshed only for the normal menu, and it is requested even when
        // roomPanel is null.
        if (!showInGame) {
            requestGameModeState();
        }
    }

    /**
     * Makes types 1 to 4 and 8 visible and retitles the type 5 entry by the flag; entries of other
     * types are untouched.
     */
    private void refreshGameInfo(boolean inGame) {
        if (this.menuItems != null) {
            for (MenuItem item : menuItems) {
                switch (item.itemType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 8:
                        item.visible = true;
                        break;
                    case 5:
                        ImLogger.debug("hsw", "1011game mode = " + inGame);
                        item.title = context.getString(inGame ? R.string.kk_room_menutitle_offgame : R.string.kk_room_menutitle_opengame);
                        break;
                }
            }

            if (popLayout != null && hasPopLayout()) {
                popLayout.addMoreList(this.menuItems);
            }
        }
    }

    /**
     * Only the first type 5 entry changes: it is shown for a positive id and hidden for 0 or less.
     * The popup is refreshed only if such an entry was found.
     */
    private void updateGameState(long id) {
        boolean found = false;
        if (menuItems != null) {
            for (MenuItem item : menuItems) {
                if (item.itemType == 5) {
                    item.visible = id > 0;
                    found = true;
                    break;
                }
            }
            if (found && popLayout != null && hasPopLayout()) {
                popLayout.addMoreList(menuItems);
            }
        }
    }

    @Override
    public void onMsg(AppMessage msg) {
        // game list result
        if (msg.getMessageType() == 20020055) {
            // A non-zero rc leaves the cached list and the popup unchanged.
            if (msg.getRc() == 0) {
                ArrayList<GameInfo> list = (ArrayList<GameInfo>) msg.getData();
                // Reusing and clearing the same list means each successful result replaces the
                // previous contents instead of adding to them.
                if (userList == null) {
                    userList = new ArrayList<GameInfo>();
                } else {
                    userList.clear();
                }
                // All received entries except the last are copied; a list of one entry leaves
                // userList empty.
                if (list != null && list.size() > 0) {
                    userList.addAll(list);
                    userList.remove(userList.size() - 1);
                }

                if (popLayout != null && hasPopLayout()) {
                    popLayout.addGameList(userList);
                }
            }
        // stealth switch result
        } else if (msg.getMessageType() == 10005057) {
            // The progress dialog opened by the hider click is closed on success and failure
            // alike.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (msg.getRc() == 0) {
                //隐身状态
                if (!CommonSettings.getInstance().isStealth()) {
                    CommonUtil.showShortToastById(context, R.string.kk_make_visible_text);
                    //点击取消隐身
                } else {

                    //点击隐身
                    if (roomContext.canShowPopup()) {
                        CommonUtil.showShortToastById(context, R.string.kk_make_invisible_text);
                        // The first-time tip is shown once; the flag is cleared only after show()
                        // returns, so an exception skips the clearing and the tip can appear on a
                        // later switch.
                        if (CommonSettings.getInstance().isStealthFirst()) {
                            try {
                                CustomDialog.AlertDialogBuilder dialogBuilder = new CustomDialog.AlertDialogBuilder(context);
                                SpannableStringBuilder builder = new SpannableStringBuilder(roomContext.getStringRes(R.string.kk_stealth_switch_tip));
                                // Colours characters 10 to 13 of the tip text; setSpan throws if
                                // the text is shorter, and the catch below swallows that.
                                builder.setSpan(new ForegroundColorSpan(0xff60b8ea), 10,
                                        14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                dialogBuilder.setTitle(ResUtil.getAppName());
                                dialogBuilder.setMessage(builder);
                                dialogBuilder.setMessageColor(R.color.kk_style_color);
                                dialogBuilder.setPositiveButton(R.string.kk_know, null);
                                dialogBuilder.create().show();
                                CommonSettings.getInstance().setStealthFirst(false);
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                // Rebuilt after the switch so the title and icon follow the new stealth flag, then
                // placed by the same ordering rule as addHiderMenu.
                MenuItem hideItem = createHiderItem();
                removeMenuItem(hideItem);
                if (menuItems != null) {
                    if (menuItems.size() > 0 && menuItems.get(menuItems.size() - 1).itemType == 5) {
                        menuItems.add(menuItems.size() - 1, hideItem);
                    } else {
                        menuItems.add(hideItem);
                    }
                }

                if (popLayout != null && hasPopLayout()) {
                    popLayout.addMoreList(menuItems);
                }
                // roomId starts at 0, so this check passes unless onNewRoom supplied a negative
                // id.
                if (context != null && roomId >= 0 && roomListener != null) {
                    roomListener.hideContent();
                }
            } else {
                // On failure the menu keeps its current hider entry.
                CommonUtil.showShortToastById(context, R.string.kk_stealth_switch_faild);
            }
        }


    }

    @Override
    public void onStateReset() {
        // Repeats the constructor's two requests, so the hider entry comes back once
        // SubscribeRequest succeeds.
        syncHiderState();
        requestHiderStatus();
    }

    @Override
    public void onStateCleared() {
        // Removes the hider entry by type and turns the type 9 switch off.
        syncHiderState();
        MenuItem hideItem = createHiderItem();
        removeMenuItem(hideItem);
        refreshMenuPopup(false);
        if (popLayout != null && hasPopLayout()) {
            popLayout.addMoreList(menuItems);
        }
    }


    @Override
    public void onStateChanged(boolean fanCase, long time) {
    }

    @Override
    public void onShow() {
        // Each show rebuilds the hider entry, provided the profile is valid.
        addHiderMenu();
    }

    @Override
    public void onHide() {

    }

    public void setMenuItems(List<MenuItem> menuItems) {

        // isSwitchChecked reads this.menuItems, so it must run before the field is replaced; the
        // new list's type 9 switch thereby takes the old list's state.
        setSwitchChecked(menuItems, isSwitchChecked());

        this.menuItems = menuItems;

        // The hider entry is added to the new list only later, inside the posted task.
        postToMain(new Runnable() {
            @Override
            public void run() {
                addHiderMenu();

                if (popLayout != null && hasPopLayout()) {
                    popLayout.addMoreList(StealthMenuManager.this.menuItems);
                }
            }
        });

    }

    private void refreshMenuPopup(boolean switchChecked) {
        setSwitchChecked(menuItems, switchChecked);
        if (popLayout != null && hasPopLayout()) {
            popLayout.addMoreList(menuItems);
        }
    }

    /**
     * Only the first type 9 entry is updated; a null list is ignored.
     */
    private void setSwitchChecked(List<MenuItem> menuItems, boolean switchChecked) {
        if (menuItems == null) return;
        for (MenuItem item : menuItems) {
            if (item != null && item.itemType == 9) {
                if (item.switchOn != switchChecked) {
                    item.switchOn = switchChecked;
                }
                break;
            }
        }
    }

    /**
     * Returns the switch of the first type 9 entry, or false for a null or empty list or when no
     * such entry exists.
     */
    private boolean isSwitchChecked() {
        if (menuItems == null || menuItems.isEmpty()) return false;
        for (MenuItem item : menuItems) {
            if (item != null && item.itemType == 9) {
                return item.switchOn;
            }
        }
        return false;
    }

    /**
     * 查询游戏房状态，是否已经开启游戏房
     */
    private void requestGameModeState() {
        // Skipped for guests, when there is no profile, or unless the config switch equals 1; in
        // those cases the type 9 switch is not refreshed at all.
        if (!AppSettings.getInstance().isGuest() && AppSettings.getInstance().getUserProfile() != null &&
                ConfigHolder.getInstance().getConfig().getSwitchConfig() == 1) {
            TaskRegistry.getInstance().submit(new SettingRequest(context, new ResultCallback<CheckInParser>() {
                @Override
                public void onResult(CheckInParser parser) throws Exception {
                    // The switch turns on if any returned item has rank 1, and off for a failed or
                    // empty result; for example ranks [2, 1] give on, and an empty list gives off.
                    boolean checked = false;
                    if (parser.isSuccess() && parser.items != null && parser.items.size() > 0) {
                        for (RankedItem item : parser.items) {
                            if (item.rank == 1) {
                                checked = true;
                                break;
                            }
                        }
                    }

                    refreshMenuPopup(checked);
                }
            }));
        }
    }

    @Override
    public void onHostIdChanged(long roomId) {
        // The value is stored as userId and then decides the type 5 entry's visibility.
        this.userId = roomId;
        updateGameState(this.userId);
    }

    /**
     * 缓存房间的游戏状态
     * @param hasGame
     */
    @Override
    public void setGameDisabled(boolean hasGame) {
        // The flag is stored first so release, refreshGameInfo and setInGameMode all see the new
        // value; release runs before the refreshes, so a popup that was showing is dismissed
        // before hasPopLayout is checked again.
        this.hidden = hasGame;
        release();
        refreshGameInfo(this.hidden);
        if (popLayout != null && hasPopLayout()) {
            popLayout.setInGameMode(hidden);
        }
    }

    /**
     * Mutable menu entry whose fields the popup reads; its identity for equals and hashCode is
     * itemType alone.
     */
    public static class MenuItem {

        public String description;
        public int itemType;
        public String title;
        public int iconRes;
        public boolean checked;
        public View.OnClickListener clickListener;
        public boolean visible;
        public boolean switchOn;
        /** Shown with iconUrl loaded from the net instead of iconRes. */
        public boolean useNetIcon;
        public String iconUrl;
        /** Shows the "can receive" label on the entry. */
        public boolean canReceive;

        /**
         * Starts visible, unchecked and with the switch off.
         */
        public MenuItem(int itemType, String title, int iconRes, View.OnClickListener clickListener) {
            this.itemType = itemType;
            this.title = title;
            this.iconRes = iconRes;
            this.checked = false;
            this.clickListener = clickListener;
            this.visible = true;
            this.switchOn = false;
        }

        /**
         * Same defaults as the other constructor, except that visibility is given by the caller.
         */
        public MenuItem(int itemType, String title, int iconRes, boolean visible, View.OnClickListener clickListener) {
            this.itemType = itemType;
            this.title = title;
            this.iconRes = iconRes;
            this.checked = false;
            this.clickListener = clickListener;
            this.visible = visible;
            this.switchOn = false;
        }


        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            } else {
                MenuItem item = (MenuItem) obj;
                if (this.itemType != item.itemType) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            return itemType;
        }
    }


    /**
     * reset must run before the first add, because items starts null; build hands out the
     * builder's own list, which later add calls still change until reset creates a new one.
     */
    public static class MenuItemsBuilder {

        List<MenuItem> items;


        public MenuItemsBuilder reset() {
            items = new ArrayList<>();
            return this;
        }

        public MenuItemsBuilder add(MenuItem item) {
            this.items.add(item);
            return this;
        }

        public List<MenuItem> build() {
            return items;
        }


    }


}
