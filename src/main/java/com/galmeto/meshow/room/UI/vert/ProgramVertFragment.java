/*
 * Program-room variant of the vertical room: a popup list manager tracks the selected actor item,
 * a RoomPopupManager handles guard and user popups, and an ActorChangeLoadingManager shows an
 * overlay when the room owner changes. initManagers builds these three on top of the parent's
 * managers and sets the visibility of the gift, PK, root and chat panels. Sale pushes arrive
 * through a cached SaleMessageHandler: a price change updates the root panel, a stop reloads the
 * program list, and product info updates the owner and, after the first one since a load, shows
 * the actor-change overlay. The hasLoaded flag tracks that first product info; overlay show and
 * hide are posted to mainHandler4.
 */
package com.galmeto.meshow.room.UI.vert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.room.parser.ProgRoomOwnerParser;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.AbstractVertAction;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseVertRoomFragment;
import com.galmeto.meshow.room.UI.vert.mgr.ActorChangeLoadingManager;
import com.galmeto.meshow.room.UI.vert.mgr.GiftPanelController;
import com.galmeto.meshow.room.UI.vert.mgr.PopupListManager;
import com.galmeto.meshow.room.UI.vert.mgr.PortraitRoomManager;
import com.galmeto.meshow.room.UI.vert.mgr.ProgRoomInfoManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomAudienceManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomChatPanel;
import com.galmeto.meshow.room.UI.vert.mgr.RoomDialogManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomGiftManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomImManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomPanelPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomPopupManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomRankManager;
import com.galmeto.meshow.room.UI.vert.mgr.SimpleRoomPanel;
import com.galmeto.meshow.room.UI.vert.mgr.StealthMenuManager;
import com.galmeto.meshow.room.UI.vert.mgr.VertGameLayoutManager;
import com.galmeto.meshow.room.UI.vert.mgr.VertGroupManager;
import com.galmeto.meshow.room.UI.vert.mgr.ChatMsgPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomImPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.LogoPanel;
import com.galmeto.meshow.room.UI.vert.mgr.NoVideoPanelManager;
import com.galmeto.meshow.room.chat.FollowGuideMessage;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPop;
import com.galmeto.meshow.room.sns.listener.SaleMessageHandler;
import com.galmeto.meshow.room.struct.RoomMember;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.List;

public class ProgramVertFragment extends BaseVertRoomFragment {

    /**
     * Holds the program list; its selected item feeds chatCallback and the follow-guide chat item,
     * and its popup is dismissed when the audience list shows or a member menu is cancelled.
     */
    private PopupListManager programManager;
    /**
     * Shows and hides the actor-change overlay, only from runnables posted to mainHandler4.
     */
    private ActorChangeLoadingManager programRecordManager;
    /**
     * Guard and user popups; onRoomEnter, openRightPop and the guard listener all call into it.
     */
    private RoomPopupManager guardManager;

    @Override
    protected LogoPanel ensureMenuManager() {
        // Builds a new VertGameLayoutManager on every call; nothing is cached here.
        return createGameLayoutManager();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_vert_program_fragment, container, false);
    }

    @Override
    protected void initManagers() {
        super.initManagers();
        programManager = new PopupListManager(getRoom(), rootView, programCallback);
        programRecordManager = new ActorChangeLoadingManager(getRoom(), rootView);
        guardManager = new RoomPopupManager(getRoom(), getRoomController(), rootView, popupHelper, createGuardListener());
        ((GiftPanelController) giftMgr).setListener(chatCallback);
        if (giftPanelMgr != null) {
            giftPanelMgr.setHidden(true);
        }
        if (pkMgr != null) {
            // Room type 8 hides the PK panel; every other type shows it.
            if (getRoomType() == 8) {
                pkMgr.setHidden(true);
            } else {
                pkMgr.setHidden(false);
            }
        }
        if (rootMgr != null) {
            rootMgr.setEnabled(true);
        }
        if (chatMgr != null) {
            chatMgr.setHidden(false);
        }
    }

    /** The header's guard entry and the chat's: the room's guards, as the other rooms show them. */
    @Override
    protected void onRoomEnter() {
        // Live playback is paused before the user popup for this room id opens, then the page
        // visit is recorded.
        liveMgr.pause();
        guardManager.showUserPop(getRoomId());
        StatRemark.insertPage(getRoom(), "300", "30005");
    }

    /** The header's rank entry: the guard popup, as the other rooms open it. */
    @Override
    protected void openRightPop() {
        // Opens with index 0 and both flags set to true.
        guardManager.showRightPop(getRoomId(), 0, true, true);
    }

    private RoomCallbacks.UserClickListener createGuardListener() {
        return new RoomCallbacks.UserClickListener() {
            @Override
            public boolean requiresLogin() {
                return isLoginRequired();
            }

            @Override
            public void onUserPopupShow() {
            }

            @Override
            public void onSubPopupShow() {
                // Playback pauses whenever a sub popup opens or a tab changes.
                liveMgr.pause();
            }

            @Override
            public void onTabChanged(int tab, boolean isChecking) {
                liveMgr.pause();
            }

            @Override
            public void onTabSelected(int tab) {
                // Playback resumes on tab selection only when the guard popup itself is no longer
                // showing; otherwise it stays paused.
                if (!guardManager.isPopShowing()) {
                    liveMgr.resume();
                }
            }

            @Override
            public void onRightPopupDismiss() {
            }

            @Override
            public void onShopClick() {
                openShopWebview(getRoomId(), 2);
            }

            @Override
            public void onPaymentClick() {
                // The payment flow starts only while the gift manager reports no gift as sent; the
                // pending tag is set before the payment screen is started.
                if (!giftMgr.isGiftSent()) {
                    CommonSettings.getInstance().setPendingTag("304");
                    CommonUtil.startPaymentMethodsForRoom(getRoom(), getRoomId());
                }
            }

            @Override
            public void onNameClick(long userId, String nickname) {
                // Tapping the current user's own name opens the self member card; any other id
                // opens that user's card.
                if (AppSettings.getInstance().isCurrentUser(userId)) {
                    showMemberCard(AppSettings.getInstance().getSelfMember());
                } else {
                    showUserCard(userId, false);
                }
            }

            @Override
            public void onRoomUser(long userId) {
                guardManager.showUserPop(userId);
            }
        };
    }

    @Override
    protected void addExtraMenuItems(StealthMenuManager.MenuItemsBuilder builder) {
        // Two items are added: id 4 opens red packets, id 8 switches the room to horizontal. Each
        // logs a stat event and releases the menu before acting.
        builder.add(new StealthMenuManager.MenuItem(4, ResUtil.getStringById(R
                .string
                .kk_room_menutitle_redpackage), R.drawable.kk_room_menu_redpackage, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatRemark.insertRoomPage("310", "31003", getRoomId(), null);
                menuMgr.release();
                RoomCommonUtils.openRedPacket(getRoom(), getRoomId(), getRoomType());
            }
        }))
                .add(new StealthMenuManager.MenuItem(8, ResUtil.getStringById(R
                        .string.kk_room_menutitle_screen_h), R.drawable.kk_room_menu_screen_h, new View
                        .OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        StatRemark.insertPage(getRoom(), "310", "31004");
                        menuMgr.release();
                        getRoom().switchToHori();
                    }
                }));
    }

    @Override
    protected RoomMemMenuPop.ActionListener getPopLayoutListener() {
        final RoomMemMenuPop.ActionListener listener = super.getPopLayoutListener();
        // Member actions and self or other info clicks go straight to the parent listener; cancel
        // also closes the program popup, and a PK area tap shows user info instead of delegating.
        return new RoomMemMenuPop.DelegatingActionListener(listener) {

            @Override
            public void onMemberAction(int type, long userId, String name, boolean flag, String text, boolean extraFlag) {
                listener.onMemberAction(type, userId, name, flag, text, extraFlag);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
                if (programManager != null) {
                    programManager.dismissPopup();
                }
            }

            @Override
            public void onPkAreaClick(long userId) {
                showUserInfo(userId);
            }

            @Override
            public void onSelfInfoClick(RecordInfo record) {
                listener.onSelfInfoClick(record);
            }

            @Override
            public void onOtherInfoClick(RecordInfo record) {
                listener.onOtherInfoClick(record);
            }
        };
    }

    protected VertGameLayoutManager createGameLayoutManager() {
        return new VertGameLayoutManager(getRoom(), getRootView());
    }

    @Override
    public int getRoomMode() {
        // Always the category code for 8, whatever the room's actual type.
        return RoomConstants.RoomCategories.toCategoryCode(8);
    }

    @Override
    protected int getTopMarginOffset() {
        // Room type 9 gets no top offset; every other type gets 83dp converted to pixels for the
        // room's context.
        if (getRoomType() == 9) {
            return 0;
        }
        return CommonUtil.dpToPxCtx(getRoom(), 83.0F);
    }


    /**
     * False until the first product info after a load; while false, owner info only sets the flag
     * and shows no actor change.
     */
    private boolean hasLoaded = false;

    @Override
    public void onIntentReceived(Intent newIntent, boolean isForeground) {
        super.onIntentReceived(newIntent, isForeground);
        // Resetting here makes the next product info count as the first, so it shows no
        // actor-change overlay.
        hasLoaded = false;
    }

    @Override
    public void onRoomInfoInited() {
        super.onRoomInfoInited();
        // Reset again on room info init, for the same first-product-info rule.
        hasLoaded = false;
        if (getRoomType() == 6856 && pkMgr != null) {
            if (getRoomType() == 8) {
                pkMgr.setHidden(true);
            } else {
                pkMgr.setHidden(false);
            }
        }
    }

    /**
     * Supplies the program list's selected item, or null when the list manager is not created yet
     * or nothing is selected.
     */
    RoomCallbacks.UserInfoProvider chatCallback = new RoomCallbacks.UserInfoProvider() {
        @Override
        public UserInfo2 getUserInfo() {
            return programManager != null ? programManager.getSelectedItem() : null;
        }
    };

    private RoomCallbacks.ActItemListener programCallback = new RoomCallbacks.ActItemListener() {
        @Override
        public void onActItemsLoaded(List<RoomMember> items, long modifyTime) {
            ((ProgRoomInfoManager) userInfoMgr).setActorTimeline(items, modifyTime);
            DebugLog.debug("jdoe", "modifyTime = " + modifyTime);
        }

        // Called when the program list popup is dismissed.
        @Override
        public void onActClick() {
            liveMgr.refreshProgress();
        }

        @Override
        public void onActItemSelected(RoomMember member) {
            // Selecting an item loads that member's room and enters it.
            loadRoomAndEnter(member.getRoomId(), true);
        }
    };


    @Override
    public SocketListener2 createRoomPresenter() {
        // Built once and cached in pushListener, wrapping the parent presenter.
        if (pushListener == null) {
            pushListener = new SaleMessageHandler(super.createRoomPresenter()) {

                @Override
                public void onPriceChanged(long previousPrice, long price) {
                    if (rootMgr != null) {
                        // Only the new price reaches the root panel, and only once that panel
                        // exists.
                        rootMgr.showRankMoney(price);
                    }
                }


                @Override
                public void onSaleStopped() {
                    // programManager is not null-checked; it assumes initManagers ran before any
                    // sale messages arrive. The program list is reloaded.
                    programManager.loadList();
                }

                @Override
                public void onProductInfo(ProgRoomOwnerParser parser) {
                    // The owner is passed on only when a parser is present.
                    if (parser != null) {
                        // The owner goes to the group manager singleton before the guard title
                        // refresh; both steps run on every product info.
                        VertGroupManager.getInstance().onShowChanged(parser.owner);
                    }
                    if (rootMgr != null) {
                        rootMgr.refreshGuardTitle();
                    }
                    if (parser != null) {
                        // the first owner info after loading is skipped, later ones show the actor change
                        if (!hasLoaded) {
                            hasLoaded = true;

                        } else {
                            playProgram(parser.owner);
                        }
                    }
                }

            };
        }
        return pushListener;
    }

    @NonNull
    @Override
    protected RoomChatPanel createTopBarMgr() {
        return new ChatMsgPresenter(getRoom(), getRoomController(), rootView, createChatListener());
    }

    @Override
    protected ChatCallback.ItemListener createChatListener() {
        return new ChatCallback.DelegatingListener(super.createChatListener()) {
            @Override
            public void onItemEvent(ChatCallback item) {
                // When keyboard back handling consumes the event, the item is neither acted on nor
                // delegated.
                if (handleKeyboardBack()) {
                    return;
                }

                // The follow-guide item acts on the current actor's room when there is one;
                // otherwise the default handling runs.
                if (item instanceof FollowGuideMessage && programManager.getSelectedItem() != null) {
                    requestEnterRoom(programManager.getSelectedItem().getRoomId());
                } else {
                    super.onItemEvent(item);
                }
            }
        };
    }

    /**
     * Wraps the parent callback in a ProgramCallback, so name, avatar and follow clicks still
     * reach it while enter and leave are handled here.
     */
    @Override
    protected RoomPanelPresenter createUserInfoMgr(View panelLayout, RoomCallbacks.LiveEventListener callback, Context
            applicationContext) {
        ProgramCallback programcl = new ProgramCallback(callback) {
            @Override
            public void onEnter(UserInfo2 user) {
                // Entering from the panel loads the user's room and enters it.
                loadRoomAndEnter(user.getRoomId(), true);
            }

            @Override
            public void onLeave(UserInfo2 user) {
                // Nothing happens while login is required.
                if (isLoginRequired()) {
                    return;
                }

                long roomNum = user.getRoomId();
                // Rooms among the user's followed ids just refresh their room info; other rooms are
                // entered.
                if (AppSettings.getInstance().getUserProfile().hasFollowId(roomNum)) {
                    requestRoomInfo(roomNum);
                } else {
                    requestEnterRoom(roomNum);
                }

            }
        };

        return new ProgRoomInfoManager(panelLayout, programcl, applicationContext);
    }


    @Override
    protected RoomImManager createDropMgr() {
        return new RoomImPresenter(getRoom(), rootView, dropListener);
    }

    @Override
    protected RoomGiftManager createGiftMgr() {
        return new GiftPanelController(getRoom(), rootView, createRoomMgrListener(), popupHelper, tipDialog, getRoomId(), getRoomType(), getRoomController());
    }

    @Override
    protected NoVideoPanelManager createGiftPanelMgr() {
        return new NoVideoPanelManager(getRoom(), rootView, popupHelper, videoListener) {

            // When the video stops, the placeholder is shown, the listener is told the video is
            // off, and the actor-change overlay is hidden.
            @Override
            public void onPageHidden() {
                showNoVideoData();
                videoListener.onToggle(false);
                // initLoadingDialog posts a hide of the actor-change overlay to mainHandler4.
                initLoadingDialog();
            }
        };
    }

    @Override
    protected SimpleRoomPanel createRoomMenuMgr(View parent) {
        // execute re-enters the current room; onClose closes the program list and clears live
        // progress.
        RoomCallback chatCallback = new RoomCallback(chatActionListener) {

            @Override
            public void execute() {
                requestEnterRoom(getRoomId());
            }

            @Override
            public void onClose() {
                programManager.onDestroy2();
                liveMgr.clearProgress();
            }
        };
        // The room controller is cast to RoomView, so it must implement that type.
        return new PortraitRoomManager((RoomView) getRoomController(), getActivity(), parent, chatCallback);
    }

    @Override
    protected RoomDialogManager createChatMgr() {
        // Passes null as the fourth argument and this fragment as the last.
        return new RoomRankManager(rootView, getRoom(), roomHelper, null, this);
    }

    @Override
    protected void onResumeView() {
        super.onResumeView();
        ((ProgRoomInfoManager) userInfoMgr).resumeActorView();
    }

    @Override
    protected void onPauseView() {
        super.onPauseView();
        ((ProgRoomInfoManager) userInfoMgr).pauseActorView();
    }

    /**
     * A null owner shows nothing; otherwise the overlay with the owner's avatar and nickname is
     * posted to mainHandler4 and runs after the push callback returns.
     */
    private void playProgram(final UserInfo2 info) {
        if (info != null) {
            mainHandler4.post(new Runnable() {
                @Override
                public void run() {
                    programRecordManager.showActorChangeLoading(info.getAvatarUrl(), info.getNickname());
                }
            });
        }

    }

    /**
     * Skipped while the overlay manager is not yet created; otherwise the hide is posted rather
     * than run inline.
     */
    private void initLoadingDialog() {
        if (programRecordManager != null) {
            mainHandler4.post(new Runnable() {
                @Override
                public void run() {
                    programRecordManager.hideActorChangeLoading();
                }
            });
        }
    }

    @Override
    public void onPause2() {
        DebugLog.info("TEST", "MehsowProgramFragment     *****   onVideoPrepareEnd **** ");
        super.onPause2();
        // Pausing also hides any actor-change overlay still on screen.
        initLoadingDialog();
    }

    @Override
    protected RoomAudienceManager createWaveMgr() {
        // Showing the audience list (hidden false) also dismisses the program popup; hiding it
        // leaves that popup as it is.
        return new RoomAudienceManager(getRoom(), rootView, createNobleListCallback()) {
            @Override
            public void setHidden(boolean hidden) {
                super.setHidden(hidden);
                if (!hidden) {
                    programManager.dismissPopup();
                }
            }
        };
    }

    /**
     * Forwards name, avatar and follow clicks to the wrapped callback and leaves onEnter and
     * onLeave to subclasses such as the one createUserInfoMgr builds.
     */
    public static abstract class ProgramCallback implements RoomCallbacks.RoomInfoCallback {
        private final RoomCallbacks.RoomInfoCallback owner;

        public ProgramCallback(RoomCallbacks.RoomInfoCallback owner) {
            this.owner = owner;
        }

        @Override
        public void onNameClick() {
            owner.onNameClick();
        }

        @Override
        public void onAvatarClick() {
            owner.onAvatarClick();
        }

        @Override
        public void onFollowClick() {
            owner.onFollowClick();
        }

        public abstract void onEnter(UserInfo2 user);

        public abstract void onLeave(UserInfo2 user);
    }

    /**
     * Adds an onClose hook to AbstractVertAction; createRoomMenuMgr provides the implementation.
     */
    public static abstract class RoomCallback extends AbstractVertAction {
        public RoomCallback(RoomCallbacks.VertTaskOwner owner) {
            super(owner);
        }

        public abstract void onClose();
    }


}
