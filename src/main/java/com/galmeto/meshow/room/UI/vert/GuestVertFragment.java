/*
 * Guest variant of the vertical room fragment: it supplies guest-specific managers for the bottom
 * rank strip, side bar menu, audience list and gift list, and wraps the parent presenter in an
 * ArtistMessageListener. Artist pushes go to chatMgr for earnings and receiver info, and to the
 * gift manager for the artist list; that manager is cast to GiftListManager because createGiftMgr
 * builds that type. The presenter is built once and cached in pushListener. Leaving the room runs
 * only this class's own leave steps.
 */
package com.galmeto.meshow.room.UI.vert;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.GiftListManager;
import com.galmeto.meshow.room.UI.vert.mgr.GuestRankManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomAudienceManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomGiftManager;
import com.galmeto.meshow.room.UI.vert.mgr.RunwayManager;
import com.galmeto.meshow.room.UI.vert.mgr.SideBarManager;
import com.galmeto.meshow.room.UI.vert.mgr.SimpleRoomPanel;
import com.galmeto.meshow.room.sns.date.ArtistListParser;
import com.galmeto.meshow.room.sns.listener.ArtistMessageListener;

public class GuestVertFragment extends VertRoomFragment {

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_guest_vert_fragment, container, false);
    }


    @Override
    protected void initManagers() {
        super.initManagers();
    }

    @Override
    @NonNull
    protected RunwayManager createRoomBottomMgr() {
        // The rank strip is given this room's id and type plus the shared roomHelper.
        return new GuestRankManager(getRoom(), rootView, getRoomId(), getRoomType(), roomHelper);
    }

    @Override
    protected SimpleRoomPanel createRoomMenuMgr(View parent) {
        // execute re-enters the current room by its id; onCloseRequest does nothing, so a close
        // request from the side bar has no extra handling here.
        VertRoomFragment.RoomCloseCallback chatCallback = new VertRoomFragment.RoomCloseCallback(chatActionListener) {
            @Override
            public void execute() {
                requestEnterRoom(getRoomId());
            }

            @Override
            public void onCloseRequest() {

            }


        };
        // The room controller is cast to RoomView, so it must implement that type.
        return new SideBarManager((RoomView) getRoomController(), getActivity(), parent, chatCallback);
    }

    /** The header's audience entry: the audience list, as the other rooms show it. */
    @Override
    protected RoomAudienceManager createWaveMgr() {
        return new RoomAudienceManager(getRoom(), rootView, createNobleListCallback());
    }

    @Override
    protected RoomGiftManager createGiftMgr() {
        return new GiftListManager(getRoom(), rootView, createRoomMgrListener(), popupHelper, tipDialog, getRoomId(), getRoomType(), getRoomController());
    }

    @Override
    public SocketListener2 createRoomPresenter() {
        // Built only on the first call; later calls return the same listener, so the parent
        // presenter is also created only once.
        if (pushListener == null) {

            SocketListener2 handler = super.createRoomPresenter();
            pushListener = new ArtistMessageListener(handler) {
                @Override
                public void onArtistEarningsChanged(long amount, long incomeType) {
                    // The amount and income type are passed unchanged to the chat manager's today
                    // score.
                    chatMgr.updateTodayScore(amount, incomeType);
                }

                @Override
                public void onArtistReceiverInfo(ArtistListParser parser) {
                    // A null parser is ignored and the chat manager keeps its previous listener.
                    if (parser != null) {
                        chatMgr.setSnsListener(parser);
                    }
                }

                @Override
                public void onArtistInfoReceived(ArtistListParser parser) {
                    // Skipped until the gift manager exists; the cast holds because createGiftMgr
                    // returns a GiftListManager.
                    if (giftMgr != null) {
                        ((GiftListManager) giftMgr).updateGiftList(parser.artists);
                    }
                }
            };
        }
        return pushListener;
    }

    /**
     * Does not call super; leaving only closes the rank dialogs and clears the live progress.
     */
    @Override
    protected void onRoomLeave() {
        chatMgr.dismissAll();
        liveMgr.clearProgress();
    }
}
