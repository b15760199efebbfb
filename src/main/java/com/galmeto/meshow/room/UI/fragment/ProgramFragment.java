/*
 * Sets up a room fragment for program rooms around a PopupListManager that loads an actor list.
 * The list callbacks pass the timeline to mainPanel and send a selected actor to showProgram,
 * which shows an actor-change loading tip on mainHandler. The socket presenter wraps the base one
 * in a SaleMessageHandler, which updates the rank money, reloads the list when a sale stops and
 * may show the tip on product info. The tip is hidden when video preparation ends or the player
 * page is hidden.
 */
package com.galmeto.meshow.room.UI.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.room.parser.ProgRoomOwnerParser;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseMeshowRoomFragment;
import com.galmeto.meshow.room.UI.hori.BaseGiftPanel;
import com.galmeto.meshow.room.UI.hori.HoriGiftPanel;
import com.galmeto.meshow.room.UI.hori.HoriGroupManager;
import com.galmeto.meshow.room.UI.vert.ProgramVertFragment;
import com.galmeto.meshow.room.UI.vert.mgr.ActorChangeLoadingManager;
import com.galmeto.meshow.room.UI.vert.mgr.ActorChangeLoadingVariant;
import com.galmeto.meshow.room.UI.vert.mgr.LogoPanel;
import com.galmeto.meshow.room.UI.vert.mgr.NoVideoPanelManager;
import com.galmeto.meshow.room.UI.vert.mgr.PopupListManager;
import com.galmeto.meshow.room.UI.vert.mgr.PortraitRoomViewManager;
import com.galmeto.meshow.room.UI.vert.mgr.ProgRoomInfoManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomDialogManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomPanelPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.RoomRankManager;
import com.galmeto.meshow.room.UI.vert.mgr.SimpleRoomPanel;
import com.galmeto.meshow.room.UI.vert.mgr.VertGameLayoutManager;
import com.galmeto.meshow.room.sns.listener.SaleMessageHandler;
import com.galmeto.meshow.room.struct.RoomMember;

import java.util.List;

public class ProgramFragment extends BaseMeshowRoomFragment {

    /**
     * Created in initRoomViews. showProgram uses it without a null check, so it must run only
     * after that.
     */
    private ActorChangeLoadingManager tipMgr;
    private PopupListManager programMgr;

    /**
     * Cleared on each new intent and on new room info. The first product info after that only sets
     * the flag, so the change tip appears only for later product messages.
     */
    private boolean resumed = false;

    @Override
    protected LogoPanel createRoomMgr() {
        return createMicListener();
    }

    @Override
    protected View createRoomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_program_hori_fragment, container, false);
    }

    protected VertGameLayoutManager createMicListener() {
        return new VertGameLayoutManager(getRoom(), getRoomView()){
            @Override
            public int getPageType() {
                return 2;
            }
        };
    }

    @Override
    public void onIntentReceived(Intent intent, boolean createNew) {
        super.onIntentReceived(intent, createNew);
        resumed = false;
    }

    @Override
    public void onRoomInfoInited() {
        super.onRoomInfoInited();
        resumed = false;
    }

    @Override
    protected void initRoomViews() {
        super.initRoomViews();
        tipMgr = new ActorChangeLoadingVariant(getRoom(), roomView);
        // Its item callbacks go to listCallback, and playInfoProvider reads its selected item for
        // the gift panel.
        programMgr = new PopupListManager(getRoom(), roomView, listCallback){
            @Override
            public int getPageType() {
                return 2;
            }
        };
        ((HoriGiftPanel) operateMgr).setUserInfoProvider(playInfoProvider);
        // Room type 8 hides the right-side manager and every other type shows it. Each manager is
        // touched only if it is present.
        if (rightMgr != null) {
            if (getRoomType() == 8) {
                rightMgr.setHidden(true);
            } else {
                rightMgr.setHidden(false);
            }
        }
        if(pageMgr != null){
            pageMgr.setHidden(false);
        }
    }

    @Override
    protected RoomPanelPresenter createRootMgr(View roomView, RoomCallbacks.RoomInfoCallback gestureView, Context ctx) {
        // Leave clicks run the follow toggle below, and enter clicks do nothing.
        ProgramVertFragment.ProgramCallback callback = new ProgramVertFragment.ProgramCallback(gestureView){
            @Override
            public void onLeave(UserInfo2 userInfo2) {
                // Nothing happens while a login is needed. Otherwise a followed id triggers
                // requestRoomLeave and an unfollowed one triggers requestRoomEnter.
                if (!isLoginNeeded()) {
                    long userId = userInfo2.getBirthday();
                    if (AppSettings.getInstance().isFollowed(userId)) {
                        requestRoomLeave(userId);
                    } else {
                        requestRoomEnter(userId);
                    }
                }
            }

            @Override
            public void onEnter(UserInfo2 userInfo2) {

            }
        };
        // Like every factory here, the manager overrides getPageType to return 2.
        return new ProgRoomInfoManager(roomView, callback, ctx){
            @Override
            public int getPageType() {
                return 2;
            }
        };
    }

    @Override
    protected NoVideoPanelManager createPlayerMgr() {
        return new NoVideoPanelManager(getRoom(), roomView, popupHelper, videoListener) {
            @Override
            public void onPageHidden() {
                // Hiding the player page shows the no-video state, marks the video listener as not
                // playing and removes any actor-change tip.
                showNoVideoData();
                videoListener.setPlaying(false);
                hideActorLoading();
            }
            @Override
            public int getPageType() {
                return 2;
            }
        };
    }

    RoomCallbacks.UserInfoProvider playInfoProvider = new RoomCallbacks.UserInfoProvider() {
        @Override
        public UserInfo2 getUserInfo() {
            // Returns null until initRoomViews has created programMgr; after that it returns the
            // list's current selection.
            if (programMgr != null)
                return programMgr.getSelectedItem();
            return null;
        }
    };

    private RoomCallbacks.ActItemListener listCallback = new RoomCallbacks.ActItemListener() {
        // Passes the loaded actors and their category to mainPanel, which the cast requires to be
        // a ProgRoomInfoManager.
        @Override
        public void onActItemsLoaded(List<RoomMember> actors, long category) {
            ((ProgRoomInfoManager) mainPanel).setActorTimeline(actors, category);
        }

        @Override
        public void onActClick() {

        }

        @Override
        public void onActItemSelected(RoomMember item) {
            showProgram(item);
        }
    };

    private void hideActorLoading() {
        // Skipped before tipMgr exists. The hide is posted to mainHandler, so the view change runs
        // on that handler's thread whatever thread the caller is on.
        if (tipMgr != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    tipMgr.hideActorChangeLoading();
                }
            });
        }
    }

    @Override
    public void onVideoPrepareEnd() {
        DebugLog.info("TEST", "MehsowProgramFragment     *****   onVideoPrepareEnd **** ");
        super.onVideoPrepareEnd();
        // The base handling runs first, and then the loading tip is removed once the video is
        // ready.
        hideActorLoading();
    }

    @Override
    public int getRoomMode() {
        return RoomConstants.RoomCategories.toAltCategoryCode(8);
    }

    @Override
    public SocketListener2 createRoomPresenter() {
        if (liveListener == null) {
            liveListener = new SaleMessageHandler(super.createRoomPresenter()) {
                @Override
                public void onPriceChanged(long roomId, final long price) {
                    // price is final so the posted Runnable can capture it. Nothing happens while
                    // vipPanel is null.
                    if (vipPanel != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                vipPanel.showRankMoney(price);
                            }
                        });
                    }
                }

                @Override
                public void onSaleStopped() {
                    programMgr.loadList();
                }

                @Override
                public void onProductInfo(ProgRoomOwnerParser parser) {
                    if (parser != null) {
                        // Every non-null product info notifies HoriGroupManager of the owner; only
                        // the tip depends on resumed. For example, after onRoomInfoInited the
                        // first message only sets resumed, and the second calls showProgram.
                        HoriGroupManager.getInstance().onShowChanged(parser.owner);
                        if (!resumed) {
                            resumed = true;
                        } else {
                            showProgram(parser.owner);
                        }
                    }
                }
            };
        }
        return liveListener;
    }

    /**
     * A null owner is ignored. Otherwise the tip gets the owner's tag and country and is shown
     * through mainHandler.
     */
    private void showProgram(final UserInfo2 owner) {
        if (owner != null)
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    tipMgr.showActorChangeLoading(owner.getTag(), owner.getCountry());
                }
            });
    }

    @Override
    protected RoomDialogManager createChatMgr() {
        return new RoomRankManager(roomView, getRoom(), roomListener, null, this) {
            @Override
            public int getPageType() {
                return 2;
            }
        };
    }

    @Override
    protected BaseGiftPanel createOperateView() {
        return new HoriGiftPanel(getRoom(), roomView, giftCallback, popupHelper, giftHelper, getRoomId(), getRoomType(), getRoomController()) {
            @Override
            public int getPageType() {
                return 2;
            }
        };
    }

    @Override
    protected SimpleRoomPanel addPopupView(View roomView) {
        RoomCallbacks.VertTask popListener = new RoomCallbacks.VertTask(popupListener) {

            @Override
            public void onTaskStart() {
                // Starting the popup task shows programMgr's popup, which needs initRoomViews to
                // have run.
                programMgr.showPopup();
            }


        };
        return new PortraitRoomViewManager(roomView, popListener){
            @Override
            public int getPageType() {
                return 2;
            }
        };
    }
}
