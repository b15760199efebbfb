/*
 * Hosts a doll-machine live room: it inflates a list whose DollAdapter builds the video panels,
 * and wires the back, more and money buttons. The fragment's own room listener, plus every panel
 * the adapter reports as created, goes into the list that getListeners hands to the base class.
 * The money label is refreshed through updateMoneyText from room messages, parse results and user
 * id changes. Lifecycle callbacks forward to the adapter's video methods, and onDestroy also
 * empties the listener list and clears the player's waiting flag. initFragment creates the
 * adapter, menu and list, so the click handlers and getListeners depend on it having run.
 */
package com.galmeto.meshow.room.dollive;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.ijkplayer.PlayerManager;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.ArrayList;
import java.util.List;

public class DollLiveFragment extends DollVertAbsFragment<RoomView, BaseKKRoom> {

    private DollAdapter adapter;
    private ListView listView;
    private TextView moneyText;
    private View moneyLayout;
    private DollMoreMenuController dollMenu;
    private DollControlView controlView;
    /**
     * Listeners given to the base class; null until initFragment runs, then starts with
     * roomListener and grows by one holder for each video panel the adapter creates.
     */
    private List<RoomListener> items;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_doll_live_fragment, container, false);
    }

    @Override
    public int getRoomMode() {
        // The mode is whatever category code RoomConstants maps from the fixed value 14.
        return RoomConstants.RoomCategories.toCategoryCode(14);
    }

    @Override
    protected List<RoomListener> getListeners() {
        return items;
    }

    @Override
    protected void initFragment() {
        super.initFragment();
        // Built here and not at declaration, so getListeners returns null if it is asked before
        // initFragment.
        items = new ArrayList<>();
        items.add(roomListener);

        listView = (ListView) findChild(R.id.listview);
        controlView = (DollControlView) findChild(R.id.control_view);
        adapter = new DollAdapter(getContext(), this);
        listView.setAdapter(adapter);
        // Each new panel is appended so it receives the same room callbacks as roomListener;
        // nothing is removed until onDestroy clears the list.
        adapter.setListener(new DollAdapter.VideoPanelCreatedListener() {
            @Override
            public void onVideoPanelCreated(DollVideoHolder holder) {
                items.add(holder);
            }
        });
        findChild(R.id.left_bt).setOnClickListener(clickListener);

        findChild(R.id.more).setOnClickListener(clickListener);

        moneyText = (TextView) findChild(R.id.money_text);
        // The top-up label is set only while login is needed; otherwise the text from the layout stays.
        if (AppSettings.getInstance().needLogin()) {
            moneyText.setText(CommonUtil.getStringRes(R.string.kk_give_money));
        }
        moneyLayout = findChild(R.id.money_layout);
        moneyLayout.setOnClickListener(clickListener);

        // The menu uses the base class's popupHelper; share sends typed message 0 with empty text
        // through the room controller.
        dollMenu = new DollMoreMenuController(popupHelper, getContext(), new DollMoreMenuController.MoreMenuListener() {
            @Override
            public void onShare() {
                ((RoomView) getRoomController()).sendTypedMessage(0, "");
            }

            @Override
            public void onHelp() {
                RoomCommonUtils.openWebPage(getRoom(), getString(R.string.kk_doll_help_title), ServerUrlEnv.DOLL_HELP.getUrl());
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Back is ignored while the adapter reports a video playing; the room only finishes
            // otherwise.
            if (id == R.id.left_bt) {
                if (!adapter.isVideoPlaying()) {
                    getRoom().finish();
                }
            } else if (id == R.id.money_layout) {
                // With login needed the room panel opens instead of payment; otherwise a pending
                // tag is stored before the payment methods start for this room.
                if (AppSettings.getInstance().needLogin()) {
                    if (getRoomController() != null) {
                        ((RoomView) getRoomController()).showPanel();
                    }
                } else {
                    CommonSettings.getInstance().setPendingTag("438");
                    CommonUtil.startPaymentMethodsForRoom(getContext(), getRoomId());
                }
            } else if (id == R.id.more) {
                dollMenu.show();
            }
        }
    };

    /**
     * Only user id changes are handled, and the new id goes straight into updateMoneyText, so an
     * id of 0 shows the top-up label.
     */
    private RoomListener roomListener = new DefaultRoomListener() {
        @Override
        public void onUserIdChanged(long newUserId) {
            updateMoneyText(newUserId);
        }
    };

    /**
     * The video panel's polling resumes with the fragment and pauses when it stops.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != adapter) {
            adapter.resumeVideo();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != adapter) {
            adapter.pauseVideo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != adapter) {
            adapter.stopVideo();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.releaseVideo();
        }
        if (items != null) {
            items.clear();
        }
        PlayerManager.getInstance().setWaiting(false);
    }

    @Override
    public boolean canHandleBack(boolean isBack) {
        // The condition binds as (isBack && adapter != null); a back press with an adapter is
        // claimed only while video plays, and every other case goes to the base class.
        return isBack && adapter != null ? adapter.isVideoPlaying() : super.canHandleBack(isBack);
    }

    public DollControlView getControlView() {
        return controlView;
    }

    /**
     * Zero shows the top-up string; any other value shows the formatCount text, so a negative
     * value is formatted too.
     */
    private void updateMoneyText(long money) {
        if (money == 0) {
            moneyText.setText(CommonUtil.getStringRes(R.string.kk_give_money));
        } else {
            moneyText.setText(CommonUtil.formatCount(money));
        }
    }

    @Override
    public void onMsg(AppMessage msgEntity) {
        super.onMsg(msgEntity);
        // Only message type 10005030 is handled; it reloads the label from the profile value in
        // CommonSettings.
        switch (msgEntity.getMessageType()) {
            case 10005030:
                updateMoneyText(CommonSettings.getInstance().getProfileTime());
                break;
        }
    }

    @Override
    public void onResult(BaseParser parser) throws Exception {
        super.onResult(parser);
        if (parser == null || !(parser instanceof ParseResult)) {
            return;
        }
        // Status -65516 resets the label to the top-up text and -65501 reloads it from the
        // profile; any other status leaves it as it is.
        switch (((ParseResult) parser).getStatus()) {
            case -65516:
                updateMoneyText(0);
                break;
            case -65501:
                updateMoneyText(CommonSettings.getInstance().getProfileTime());
                break;
        }
    }

}
