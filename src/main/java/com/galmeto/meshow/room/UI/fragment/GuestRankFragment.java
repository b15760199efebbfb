/*
 * Sets up a room fragment for the guest rank view by overriding the factory hooks of
 * BaseMeshowRoomFragment. The layout manager and gift panel built here report page type 2, and the
 * gift panel is a GiftListPanel. The socket presenter wraps the base presenter in an
 * ArtistMessageListener. That listener forwards artist info to pageMgr, the artist list to the
 * gift panel, and today's earnings to pageMgr. Member-menu info clicks on self or others do
 * nothing.
 */
package com.galmeto.meshow.room.UI.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseMeshowRoomFragment;
import com.galmeto.meshow.room.UI.hori.BaseGiftPanel;
import com.galmeto.meshow.room.UI.hori.GiftListPanel;
import com.galmeto.meshow.room.UI.vert.mgr.LogoPanel;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.VertGameLayoutManager;
import com.galmeto.meshow.room.poplayout.RoomMemMenuPop;
import com.galmeto.meshow.room.sns.date.ArtistListParser;
import com.galmeto.meshow.room.sns.listener.ArtistMessageListener;

public class GuestRankFragment extends BaseMeshowRoomFragment {

    /**
     * True when the Y reported by the last keyboard hide is above 70% of AppConfig.fallbackWidth.
     */
    private boolean tallScreen = false;

    @Override
    protected LogoPanel createRoomMgr() {
        return createMicListener();
    }

    @Override
    protected View createRoomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_meshow_common_hori_fragment, container, false);
    }

    protected VertGameLayoutManager createMicListener(){
        return new VertGameLayoutManager(getRoom(), getRoomView()){
            @Override
            public int getPageType() {
                return 2;
            }
        };
    }

    @Override
    protected void initRoomViews() {
        super.initRoomViews();
        // Replaces the rank label with the guest rank tip after the base views are initialised.
        vipPanel.rankText.setText(R.string.kk_room_gusest_rank_tip);
    }

    @Override
    protected BaseGiftPanel createOperateView() {
        return new GiftListPanel(getRoom(), roomView, giftCallback, popupHelper, giftHelper, getRoomId(), getRoomType(), getRoomController()) {
            @Override
            public int getPageType() {
                return 2;
            }
        };
    }



    RoomCallbacks.OnBackClickListener emptyCallback = new RoomCallbacks.OnBackClickListener() {
        @Override
        public void onBackClick() {

        }
    };

    @Override
    protected RoomMemMenuPop.ActionListener getPopListener() {
        // The base listener is captured once, so member actions and cancel still run the base
        // behaviour while both info-click callbacks are silenced.
        final RoomMemMenuPop.ActionListener superListener = super.getPopListener();
        return new RoomMemMenuPop.ActionListener() {
            @Override
            public void onMemberAction(int type, long id, String nickName, boolean condition, String content, boolean blocked) {
                superListener.onMemberAction(type, id, nickName, condition, content, blocked);
            }

            @Override
            public void onCancel() {
                superListener.onCancel();
            }

            @Override
            public void onSelfInfoClick(RecordInfo self) {

            }

            @Override
            public void onOtherInfoClick(RecordInfo owner) {

            }
        };
    }

    @Override
    protected void onTaskClick() {
        pageMgr.showSideDialog();
    }

    @Override
    public int getRoomMode() {
        // Reports the room mode as the alternate category code for category 7.
        return RoomConstants.RoomCategories.toAltCategoryCode(7);
    }

    @Override
    protected void onRoomEntered() {

    }

    @Override
    public void onKeyboardHide(int keyboardX, int keyboardY) {
        // For example, with a fallbackWidth of 1080 the cutoff is 756, so a keyboard Y of 800 sets
        // tallScreen; the base handling runs afterwards.
        tallScreen = keyboardY > AppConfig.fallbackWidth * 0.7;
        super.onKeyboardHide(keyboardX, keyboardY);
    }

    @Override
    public SocketListener2 createRoomPresenter() {
        // The presenter is built once and cached in liveListener, so later calls return the same
        // instance wrapping the base presenter.
        if (liveListener == null) {
            liveListener = new ArtistMessageListener(super.createRoomPresenter()) {
                @Override
                public void onArtistReceiverInfo(ArtistListParser parser) {
                    if(parser != null) {
                        pageMgr.setSnsListener(parser);
                    }
                }

                @Override
                public void onArtistInfoReceived(ArtistListParser parser) {
                    // Skips the gift list update while operateMgr is null. When it is present, the
                    // cast requires it to be a GiftListPanel.
                    if (operateMgr != null){
                        ((GiftListPanel)operateMgr).setGiftList(parser.artists);
                    }
                }

                @Override
                public void onArtistEarningsChanged(long incCoin,long totalCoin){
                    pageMgr.updateTodayScore(incCoin,totalCoin);
                }
            };
        }
        return liveListener;
    }

}
