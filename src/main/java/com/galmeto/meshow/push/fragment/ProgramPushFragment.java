/*
 * Runs a vertical-screen program broadcast: it uses a RoomTimerPanel for stats, a PopupListManager
 * for the program list and a SaleMessageHandler for socket messages. Two loading views follow room
 * entry: loadingView2 is shown in onEnterRoom, loadingInfoView is shown when room info is reported
 * as not inited, and both are hidden in onRoomInfoInited. roomListListener feeds loaded members to
 * the timer panel and starts a countdown for the entry matching the current user. Sale messages
 * update the stock count, reload the list when a sale stops, and clear the main-anchor flag when
 * an owner message arrives. Several paths cast statsMgr to RoomTimerPanel or use programManager
 * unchecked, so they rely on initManagers and the program panel being in place.
 */
package com.galmeto.meshow.push.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.room.parser.ProgRoomChangeParser;
import com.galmeto.kkcommon.room.parser.ProgRoomOwnerParser;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.bottombar.BottomBar;
import com.galmeto.meshow.push.panel.BottomPanel;
import com.galmeto.meshow.push.panel.PanelContracts;
import com.galmeto.meshow.push.panel.PresenterPanel;
import com.galmeto.meshow.push.panel.RoomInfoPanel;
import com.galmeto.meshow.push.panel.RoomTimerPanel;
import com.galmeto.meshow.room.UI.vert.mgr.PopupListManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomDialogManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomImManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomImPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomRankManager;
import com.galmeto.meshow.room.sns.listener.SaleMessageHandler;
import com.galmeto.meshow.room.struct.RoomMember;

import java.util.List;

import org.json.JSONObject;

/**
 * 竖屏直播，节目直播
 */
public class ProgramPushFragment extends BaseMeshowVertPushFragment {

    /**
     * Assigned in initManagers; onUpdate and onSaleStopped use it without a null check, so they
     * need initManagers to have run.
     */
    private PopupListManager programManager;
    /**
     * Looked up in onViewCreated; findViewById leaves it null if the layout lacks the id.
     */
    private View loadingView2;
    private View loadingInfoView;
    private RoomCallbacks.ActItemListener roomListListener = new RoomCallbacks.ActItemListener() {
        @Override
        public void onActItemsLoaded(List<RoomMember> members, long actorId) {
            // statsMgr is cast to RoomTimerPanel on the next line without a null check, so it must
            // already be that type when items load.
            ImLogger.debug("jdx", "onRefreshData " + actorId);
            ((RoomTimerPanel) statsMgr).updateRoom(members, actorId);
            // Stops at the first member whose id equals the signed-in user's id; if none matches,
            // no countdown starts.
            for (int i = 0; i < members.size(); i++) {
                final RoomMember member = members.get(i);
                if (member.getUserId() == AppSettings.getInstance().getUserId()) {
                    pushPresenter.startCountdown(member, actorId);
                    break;
                }
            }
        }

        @Override
        public void onActClick() {
          // Shows the push controls again after onUpdate hid them.
          pushControl.show5();
        }

        @Override
        public void onActItemSelected(RoomMember user) {
            showUserInfoById(user.getUserId());
        }
    };

    @Override
    protected PresenterPanel createPushStrategy(View root, PanelContracts.NameClickListener listener, Context context) {
        // Delegates to createProgramView, so a subclass can swap the panel by overriding that
        // method.
        return createProgramView(root, listener, context);
    }

    @Override
    public int getRoomMode() {
        return RoomConstants.RoomFlags.FLAG_PROGRAM;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_program_push_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingView2 = rootView.findViewById(com.galmeto.meshow.push.R.id.loading_to_program);
        loadingInfoView = rootView.findViewById(com.galmeto.meshow.push.R.id.loading_info);

    }

    /**
     * Shows loadingView2 on the main thread, only while the fragment is alive; onEnterRoom calls
     * it after the parent's entry handling.
     */
    private void initLoadingDialog() {
        if (isFragmentAlive()) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    loadingView2.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Hides both loading views on the main thread; onRoomInfoInited calls it.
     */
    private void showReconnectDialog() {
        if (isFragmentAlive()) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    loadingView2.setVisibility(View.GONE);
                    loadingInfoView.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void setRoomInfoInited(boolean inited) {
        super.setRoomInfoInited(inited);
        // Only the not-inited case acts; the post checks loadingInfoView for null because it is
        // set only in onViewCreated.
        if (!inited) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (null != loadingInfoView)
                        loadingInfoView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onEnterRoom() {
        super.onEnterRoom();
        initLoadingDialog();
    }


    @Override
    public void onPageHidden() {

    }


    @Override
    public void onDanceScore(int state, int extra, boolean flag) {

    }

    @Override
    public void onRoomInfoInited() {
        super.onRoomInfoInited();
        showReconnectDialog();
    }

    @Override
    public void onSnapshot(Bitmap bitmap) {

    }

    @Override
    protected RoomImManager createMicManager() {
        // Closing the IM view is reported to roomListener through onImClosed.
        return new RoomImPresenter(getRoomActivity(), rootView, new RoomCallbacks.CloseCallback() {
            @Override
            public void onClose() {
                roomListener.onImClosed();
            }
        });
    }

    public long getRoomId2() {
        // Returns 0 while roomInfo is null, otherwise the user id held in roomInfo.
        return roomInfo != null ? roomInfo.getUserId() : 0;
    }

    @Override
    protected void initManagers() {
        super.initManagers();
        // The override posts a dismissPopup to uiHandler each time the manager is made visible, so
        // the popup closes on a later pass of the UI thread rather than during setHidden.
        programManager = new PopupListManager(getRoomActivity(), rootView, roomListListener) {
            @Override
            public void setHidden(boolean hidden) {
                super.setHidden(hidden);
                if (!hidden) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissPopup();
                        }
                    });
                }
            }
        };
        // The sns manager is made visible and all its dialogs dismissed, after super.initManagers
        // has created it.
        if (snsMgr != null) {
            snsMgr.setHidden(false);
            snsMgr.dismissAll();
        }

        // Gifts are disabled in program mode; each manager is null-checked because the parent may
        // not create it.
        if (giftBarMgr != null)
            giftBarMgr.setGiftEnabled(false);
        if (bottomPanel != null) {
            bottomPanel.hide();
        }
        if (statsMgr != null) {
            statsMgr.setHidden(false);
        }

        // Set last, after the parent setup, so program mode ends with the mic enabled.
        micDisabled = false;

        ImLogger.info("rnp", "prog  mRoomGiftPlayerManager = " + giftBarMgr);
    }

    @Override
    protected BottomBar createPushManager() {
        // createRoomListener is called here for a fresh listener passed to the program-mode bottom
        // bar.
        return BottomBar.createProgramMode(getRoomActivity(), rootView, createRoomListener(), panelContainer);
    }

    @NonNull
    @Override
    protected BottomPanel<PanelContracts.ListenerBase> createPushAdapter() {
        // The cast holds because createMicEventListener below returns a ListenerBase; an override
        // returning another PanelListener type would break it.
        return new RoomInfoPanel(rootView, (PanelContracts.ListenerBase) createMicEventListener());
    }

    @NonNull
    @Override
    protected PanelContracts.PanelListener createMicEventListener() {
        // Wraps the parent's listener so only onUpdate is replaced.
        return new PanelContracts.ListenerBase(super.createMicEventListener()) {
            @Override
            protected void onUpdate() {
                // Opening the program list hides the push controls; onActClick shows them
                // again.
                programManager.showPopup();
                pushControl.hide();
            }
        };
    }

    protected RoomTimerPanel createProgramView(View root, PanelContracts.NameClickListener listener, Context context) {
        return new RoomTimerPanel(root, listener, context);
    }

    @Override
    protected int getTopMarginOffset() {
        // Program mode uses no extra top margin.
        return 0;
    }

    @Override
    protected RoomDialogManager createSnsManager() {
        return new RoomRankManager(rootView, getRoomActivity(), roomBarListener, null, this);
    }

    @Override
    public SocketListener2 createRoomPresenter() {
        return new SaleMessageHandler(super.createRoomPresenter()) {
            @Override
            public void onPriceChanged(long price, long stock) {
                // Only stock is passed to the panel; price is not used.
                if (statsMgr != null) {
                    ((RoomTimerPanel) statsMgr).updateCount(stock);
                }
            }

            @Override
            public void onProgRoomChange(ProgRoomChangeParser parser) {
                // ignore
            }

            @Override
            public void onSaleStopped() {
                // When a sale stops, the program list is loaded again.
                programManager.loadList();
            }

            @Override
            public void onProductInfo(ProgRoomOwnerParser parser) {
                // ignore
            }

            @Override
            public boolean onJsonWithCode(int flag, JSONObject jsonObject) {
                // Starts as true, so the skipped flag, 10010809 and 10010813 all report handled.
                // Flags the parent accepts return its true, and any other flag ends in the default
                // case and returns false.
                boolean result = true;
                // 10010812 is consumed here without passing it to the parent handler
                if (flag != 10010812) {
                    boolean parseJson = super.onJsonWithCode(flag, jsonObject);
                    if (parseJson) {
                        result = parseJson;
                    } else {
                        switch (flag) {
                            case 10010809: {
                                // The owner is parsed first, then its user id goes to onActorDown,
                                // which ignores the id.
                                ProgRoomOwnerParser ownerParser = new ProgRoomOwnerParser(jsonObject);
                                ownerParser.parse();
                                onActorDown(ownerParser.owner.getUserId());
                                break;
                            }
                            case 10010813:
                                break;
                            default:
                                result = false;
                                break;
                        }
                    }
                }
                return result;
            }

            @Override
            public void onActorDown(long actorId) {
                // Every actor-down event clears the main-anchor flag, whatever actorId is given.
                controller.setMainAnchor(false);
            }
        };

    }
}
