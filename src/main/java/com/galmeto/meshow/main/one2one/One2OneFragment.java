/*
 * Builds a scrolling 1v1 lobby screen: a list fed by One2OneListAdapter, a floating video
 * controller that hides and shows with the scroll direction, and a top bar that darkens as the
 * list scrolls. When the adapter reports its video is ready, the fragment adds roomListener to
 * PomeloManager and connects, and isRoomJoined then gates the disconnects and reconnects done on
 * hide, show and app messages. Events come in by three paths: MessageCenter messages in onMsg,
 * TaskManager results in onResult, and room-server callbacks in roomListener. Each path turns into
 * adapter refreshes, ticket loads, dialogs or navigation. The lifecycle and callback methods use
 * fields that only initViews assigns, so it has to run first.
 */
package com.galmeto.meshow.main.one2one;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.bangim.app.common.CallLauncher;
import com.galmeto.kkcommon.apply.ApplyLiveHelper;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.net.manager.callback.ChannelListRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.parser.VideoDetailParser;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.ContentDetail;
import com.galmeto.kkcommon.struct.Price;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.NavigationHelper;
import com.galmeto.meshow.main.liveroom.PullToRefresh;
import com.galmeto.meshow.room.one.PomeloManager;
import com.galmeto.meshow.room.one.pomelo.PomeloListener;
import com.galmeto.meshow.room.one.pomelo.PomeloListenerAdapter;
import com.galmeto.meshow.room.struct.DataWrapper;
import com.galmeto.meshow.widget.StartMenuPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as a MessageCenter listener and as a TaskManager result callback. The ids handed back
 * by those two registrations are kept so that onDestroy can unregister them.
 */
public class One2OneFragment extends Fragment implements MessageCenter.MessageListener, ResultCallback<BaseParser> {
    private View rootView;
    /**
     * Set once onCreateView hands back a kept view, and never cleared afterwards, so initViews
     * runs at most once per fragment instance.
     */
    private boolean isReused;
    private One2OneVideoController videoController;
    private RoomPopper menuDialog;
    private View topBar, alphaView;
    private ImageView startMenuView, backView;
    private TextView topText;
    private One2OneListAdapter listAdapter;
    private OneListView listView;
    private PullToRefresh refreshLayout;
    private AnimProgressBar loadingProgress;
    private String msgSubscribeId, netListenerId;
    private Dialog disconnectDialog;
    /**
     * True from the first onVideoReady until onDestroy. While it is false, hiding, showing and
     * incoming messages leave the room connection alone.
     */
    private boolean isRoomJoined;
    /**
     * Written only while the fragment is not hidden: true after onPause and false after onResume.
     * onSessionEnded skips refilling the list while it is true.
     */
    private boolean isHiddenByUser; // 用户是否在后台

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        DebugLog.info("One2OneVideoFragment", "===== onCreateView =====  mView = " + rootView);
        // A kept view is detached from any old parent and handed back as is.
        // isReused then stops onActivityCreated from wiring listeners a second time on the same
        // views.
        if (rootView != null) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            isReused = true;
        } else {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            rootView = inflater.inflate(R.layout.kk_fragment_video_chat, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.info("One2OneVideoFragment", "===== onActivityCreated =====  isReuse = " + isReused);
        if (!isReused) {
            initViews();
        }
    }

    private void initViews() {
        DebugLog.info("One2OneVideoFragment", "===== init =====");
        // Both ids are stored so onDestroy can hand them back to MessageCenter and TaskManager.
        msgSubscribeId = MessageCenter.getInstance().registerListener(this);
        netListenerId = TaskManager.getInstance().registerWithAlias(this, "One2OneFragment");

        menuDialog = new RoomPopper(rootView);
        // The scroll listener below calls videoController, so it is created before that listener
        // is set.
        videoController = new One2OneVideoController(getContext(), rootView);
        startMenuView = (ImageView) findView(R.id.start_menu);
        startMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
                StatRemark.insertPage(getContext(), "501","50101");
            }
        });
        topBar = findView(R.id.top_bar);
        alphaView = findView(R.id.alpha_view);
        topText = (TextView) findView(R.id.top_text);
        backView = (ImageView) findView(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               ((Activity) getContext()).finish();
            }
        });
        // resetTopBar touches topBar, topText, alphaView, startMenuView and backView, so it has to
        // stay after all five lookups.
        resetTopBar();

        loadingProgress = (AnimProgressBar) findView(R.id.loading_progress);
        // Retry switches the view back to its loading state and asks the adapter again.
        // listAdapter is only assigned further down, but this click cannot fire before initViews
        // has finished.
        loadingProgress.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingProgress.setLoadingView(R.string.kk_loading);
                listAdapter.refresh();
            }
        });
        // The first load starts in the loading state; refreshUpdateTime clears it with hideAll.
        loadingProgress.setLoadingView(R.string.kk_loading);

        refreshLayout = (PullToRefresh) findView(R.id.pulltorefresh);
        refreshLayout.setUpdateHandle(new PullToRefresh.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                listAdapter.refresh();
            }

            @Override
            public void onPulling() {

            }

            @Override
            public void onRelease() {

            }
        });
        listView = (OneListView) findView(R.id.listview);
        // Scrolling up hides the floating video and scrolling down brings it back. Scroll progress
        // drives the top bar fade, and onLeaveTop puts the light bar back.
        listView.setScrollListener(new OneListView.ScrollListener() {
            @Override
            public void onScrollUp() {
                videoController.hide();
            }

            @Override
            public void onScrollDown() {
                videoController.show();
            }

            @Override
            public void onScrollProgress(float percent) {
                updateTopBarAlpha(percent);
            }

            @Override
            public void onLeaveTop() {
                resetTopBar();
            }
        });
        listAdapter = new One2OneListAdapter(getContext());
        // The listener is added before connect, so callbacks produced by this connection already
        // reach roomListener. isRoomJoined is set here, and from then on hide, show and messages
        // manage the connection.
        listAdapter.setReadyListener(new One2OneLoader.OnLoadListener() {
            @Override
            public void onVideoReady() {
                PomeloManager.getInstance().addListener(roomListener);
                PomeloManager.getInstance().connect();
                isRoomJoined = true;
            }
        });
        // A failed load and an empty load both end the pull-to-refresh and hide the loading view
        // through refreshUpdateTime.
        listAdapter.setAdapterListener(new One2OneListAdapter.OnAdapterListener() {
            @Override
            public void onLoadError() {
                refreshUpdateTime();
            }

            @Override
            public void onLoadEmpty() {
                refreshUpdateTime();
            }

            @Override
            public void onSkillClicked(ContentDetail skill) {
                openSkillDetail(skill);
            }
        });
        listView.setAdapter(listAdapter);
        List<DataWrapper<ContentDetail>> testList = new ArrayList<>();

        new DataWrapper<>().data = "";

        DataWrapper<ContentDetail> object = new DataWrapper<>();
        object.code = 1;
        ContentDetail bean = new ContentDetail();
        bean.price = new Price();
        bean.price.amount = 2000;
        bean.price.unit = 2;
        bean.link = "大家好";
        bean.cover = "http://img.example/portrait/1.jpg!256";
        bean.endTime = 10000191;
        object.data = bean;
        testList.add(object);
        testList.add(object);
        testList.add(object);
        DataWrapper<ContentDetail> object2 = new DataWrapper<>();
        object2.code = 1;
        bean = new ContentDetail();
        bean.price = new Price();
        bean.price.amount = 2000;
        bean.price.unit = 2;
        bean.link = "我很好哦";
        bean.endTime = 10000191;
        bean.cover = "http://img.example/portrait/2.jpg!256";
        object2.data = bean;
        testList.add(object2);
        testList.add(object2);

        // Starts the first list load; its outcome comes back through the adapter listeners set
        // above.
        listAdapter.refresh();
    }

    /**
     * Formats the current time as hours and minutes, for example 14:05, into the last_update text
     * that ends the refresh animation, then hides every loading or retry view.
     */
    public void refreshUpdateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String time = sdf.format(System.currentTimeMillis());
        refreshLayout.finishRefresh(getContext().getString(R.string.last_update, time));
        loadingProgress.hideAll();
    }

    private boolean topBarReset;
    private boolean topBarDark;
    /**
     * Returns the bar to a light background with dark text and icons and makes the overlay fully
     * transparent. Clearing topBarDark lets the next updateTopBarAlpha switch to the dark colors
     * again.
     */
    private void resetTopBar() {
        topBar.setBackgroundResource(R.color.kk_background_white);
        topText.setTextColor(getResources().getColor(R.color.kk_333333));
        alphaView.setAlpha(0);
        startMenuView.setImageResource(R.drawable.kk_top_start_v_black_selector);
        backView.setImageResource(R.drawable.title_left_nevigation_selector);
        topBarDark = false;
        if (!topBarReset) {
            topBarReset = true;
        }
    }

    /**
     * The overlay alpha follows percent directly, so 0.4 makes it 40% opaque. topBarDark restricts
     * the switch to dark background, white text and white icons to the first call after a reset,
     * instead of reloading those resources on every scroll frame.
     */
    private void updateTopBarAlpha(float percent) {
        alphaView.setAlpha(percent);
        if (!topBarDark) {
            topBar.setBackgroundResource(R.color.kk_181b22);
            topText.setTextColor(getResources().getColor(R.color.kk_white));
            startMenuView.setImageResource(R.drawable.kk_top_start_v_white_selector);
            backView.setImageResource(R.drawable.title_left_white_selector);
            topBarDark = true;
        }
        topBarReset = false;
    }

    /**
     * A new StartMenuPopup is built on every call and placed inside menuDialog. Each of its three
     * options dismisses menuDialog.
     */
    private void showMenu() {
        StartMenuPopup startMenuPopup = new StartMenuPopup(getContext());
        startMenuPopup.setListener(new StartMenuPopup.StartMenuListener() {
            @Override
            public void onStartVideoClick() {
                menuDialog.dismiss();
                // Before the skill certification screen opens, an event with a fixed request id is
                // delivered to the listener registered as "BackPlayingMgr".
                TaskManager.getInstance().deliverEvent("BackPlayingMgr", new BaseRequest() {
                    @Override
                    public int getId() {
                        return -65463;
                    }
                });
                CommonUtil.startSkillCertification(getContext());
                StatRemark.insertPage(getContext(), "502","50201");
            }

            @Override
            public void onSkillClick() {
                menuDialog.dismiss();
                // The checks run in a fixed order: if login is required the user is sent to log
                // in, then a missing network shows a toast, and only after both does
                // ApplyLiveHelper run its check. Of its callbacks, only onPending does anything.
                if (CommonSettings.getInstance().isLoginRequired()) {
                    CommonUtil.startLogin(getContext());
                } else if (!CommonUtil.isNetworkConnected()) {
                    CommonUtil.showShortToastById(getContext(), R.string.kk_error_no_network);
                } else {
                    ApplyLiveHelper.getInstance().checkAndApply(getContext(), new ApplyLiveHelper.ApplyCallback() {
                        @Override
                        public void onPrepare() {

                        }

                        @Override
                        public void onAccepted() {

                        }

                        @Override
                        public void onPending() {
                            // Fetches the user's skill and routes on its status. Statuses -1, -2,
                            // 0 and 2 open certification, 1 opens the skill detail, and 3 shows
                            // the re-auth dialog. A null skill or any other status does nothing,
                            // and statuses 0 and 2 record the same statistic code.
                            TaskRegistry.getInstance().submit(new ChannelListRequest(getContext(),
                                    CommonSettings.getInstance().getProfileC(), new ResultCallback<VideoDetailParser>() {
                                @Override
                                public void onResult(VideoDetailParser baseParser) throws Exception {
                                    ContentDetail skill = baseParser.getVideoInfo();
                                    if (skill != null) {
                                        switch (skill.status) {
                                            case -1:
                                            case -2:
                                                StatRemark.insertPage(getContext(), "502","50707");
                                                openSkillCertification(skill);
                                                break;
                                            case 0:
                                                StatRemark.insertPage(getContext(), "502","50708");
                                                openSkillCertification(skill);
                                                break;
                                            case 1:
                                                StatRemark.insertPage(getContext(), "502","50709");
                                                openSkillDetail(skill);
                                                break;
                                            case 2:
                                                StatRemark.insertPage(getContext(), "502","50708");
                                                openSkillCertification(skill);
                                                break;
                                            case 3:
                                                StatRemark.insertPage(getContext(), "502","50710");
                                                CommonUtil.showReAuthDialog(getContext());
                                                break;
                                        }
                                    }
                                }
                            }));
                        }
                    }, false, false);
                }
            }

            @Override
            public void onHelpClick() {
                Intent intent = new Intent(getContext(), ActionWebview.class);
                intent.putExtra("ActionWebview.title", getString(R.string.kk_start_help));
                intent.putExtra("ActionWebview.url", ServerUrlEnv.ONE_TO_ONE_HELP.getUrl());
                startActivity(intent);
                menuDialog.dismiss();
                StatRemark.insertPage(getContext(), "502","50202");
            }
        });
        menuDialog.setContent(startMenuPopup);
        menuDialog.show();
    }

    /**
     * The whole ContentDetail travels to SkillCertificationActivity as a serializable extra under
     * "key_skill".
     */
    private void openSkillCertification(ContentDetail skill) {
        Intent intent = new Intent(getContext(), SkillCertificationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_skill", skill);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * A null skill is ignored. A pending skill opens SkillDetailActivity with endTime passed as
     * "userId"; any other skill starts a call with endTime as the id and 0 as the last argument.
     */
    private void openSkillDetail(ContentDetail skill) {
        if (skill != null) {
            if (skill.isPending()) {
                Intent intent = new Intent(getContext(), SkillDetailActivity.class);
                intent.putExtra("userId", skill.endTime);
                startActivity(intent);
            } else {
                CallLauncher.startCallById(getContext(), skill.endTime, 0);
            }
        }
    }

    /**
     * Returns null until onCreateView has set rootView; initViews only runs after that, so its
     * lookups find real views.
     */
    public View findView(int id) {
        return rootView != null ? rootView.findViewById(id) : null;
    }

    /**
     * The adapter is marked disconnected first, then the user is told through the dialog.
     */
    private void onConnectionLost() {
        listAdapter.setConnected(false);
        showDisconnectDialog();
    }

    private void showDisconnectDialog() {
        // A new dialog is built only when none is showing, so repeated errors do not stack
        // dialogs. It cannot be cancelled by back or an outside touch, so the button is the only
        // way out; onConnected also dismisses it.
        if (disconnectDialog == null || !disconnectDialog.isShowing()) {
            CustomDialog.AlertDialogBuilder builder =
                    new CustomDialog.AlertDialogBuilder(getContext());
            builder.setMessage(R.string.kk_server_disconnect)
                    .setMessageGravity(Gravity.CENTER)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.kk_s_i_know),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // Reconnects only when the network is up; otherwise the dialog
                                    // simply closes and the room stays disconnected.
                                    if (CommonUtil.isNetworkConnected()) {
                                        PomeloManager.getInstance().reconnect();
                                    }
                                }
                            });
            disconnectDialog = builder.create();
            disconnectDialog.setCanceledOnTouchOutside(false);
            disconnectDialog.show();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding pauses playback, closes the menu and drops the room connection if it was joined.
        // Showing reloads the ticket, refreshes stale data, restarts playback and reconnects.
        if (hidden) { // 隐藏
            listAdapter.pause();
            if (menuDialog.isShowing()) {
                menuDialog.dismiss();
            }
            if (isRoomJoined) {
                PomeloManager.getInstance().disconnect();
            }
        } else {// 显示
            videoController.loadTicket();
            if (listAdapter != null) {
                listAdapter.refreshIfStale();
            }
            listAdapter.startPlay();
            if (isRoomJoined) {
                PomeloManager.getInstance().connect();
            }
        }
        DebugLog.debug("dev", "hidden = " + hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause act only when the fragment is not hidden, because onHiddenChanged
        // already covers the hidden case.
        if (!isHidden()) {
            videoController.refreshIfNeeded();
            listAdapter.resume();
            isHiddenByUser = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            listAdapter.pause();
            isHiddenByUser = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before PomeloManager is destroyed, so teardown callbacks no
        // longer reach this fragment.
        PomeloManager.getInstance().removeListener(roomListener);
        PomeloManager.getInstance().destroy();
        // unregister message center
        if (!TextUtils.isEmpty(msgSubscribeId)) {
            MessageCenter.getInstance().unregisterListener(msgSubscribeId);
        }
        // unregister TaskManager
        if (netListenerId != null) {
            TaskManager.getInstance().unregister(netListenerId);
            // Clearing the id makes any later pass through this block skip the unregister.
            netListenerId = null;
        }
        if (listAdapter != null) {
            listAdapter.destroy();
        }
        isRoomJoined = false;
    }

    @Override
    public void onMsg(AppMessage msg) {
        // For the first group of message types, a zero rc while visible and joined rebuilds the
        // room connection with destroy then connect. The ticket reloads whatever rc or visibility
        // is. For -65467, a non-zero LParam while visible, joined and disconnected triggers a
        // reconnect.
        final int what = msg.getMessageType();
        final long rc = msg.getRc();
        switch (what) {
            case 10001006:
            case 10001013:
            case 10001025:
            case 40000010:
            case 40000021:
            case 40000022:
            case 40001011:
                if (!isHidden() && rc == 0 && isRoomJoined) {
                    PomeloManager.getInstance().destroy();
                    PomeloManager.getInstance().connect();

                }
                videoController.loadTicket();
                break;
            case -65467:
                if (!isHidden() && isRoomJoined && msg.getLParam() != 0 && !PomeloManager.getInstance().isConnected()) {
                    PomeloManager.getInstance().reconnect();
                }
                break;
        }
    }

    /**
     * Only the room callbacks below are handled; the adapter base class supplies the rest.
     */
    PomeloListener roomListener = new PomeloListenerAdapter() {
        @Override
        public void onConnected() {
            // The adapter is told about the connection and marked connected, and any open
            // disconnect dialog is closed.
            listAdapter.onServerConnected();
            listAdapter.setConnected(true);
            if (disconnectDialog != null && disconnectDialog.isShowing()) {
                disconnectDialog.dismiss();
            }
        }

        @Override
        public void onError(Exception e) {
            onConnectionLost();
        }

        @Override
        public void onError(int statusCode, int errorCode) {
            onConnectionLost();
        }

        public void onUserBanned(long roomId, String nickname) {
            DebugLog.info("1v1_Frag", "通知大厅移除");
            // Removes the matching entry from the list, keyed by roomId and nickname.
            listAdapter.removeUser(roomId, nickname);
        }

        public void onSessionEnded() {
            // Refills the slots only when onPause has not marked the fragment as paused by the
            // user.
            if (!isHiddenByUser) {
                DebugLog.info("1v1_Frag", "通知大厅补充");
                listAdapter.fillSlots();
            }
        }

        public void onCloseSummary(int endType, long roomId, int closeType){
            // Only endType 3 is handled, and the caller screen opens only when isLiveInactive
            // returns true.
            if (endType == 3) {
                if (PomeloManager.getInstance().isLiveInactive()) {
                    NavigationHelper.startOne2OneAsCaller(getContext());
                } else {
                    DebugLog.info("One2OneVideoFragment", "主播不弹");
                }
            }
        }

        public void onTimeoutNotified() {
            CommonUtil.showReloginDialog(getContext(), getString(R.string.app_name),
                    getString(R.string.kk_error_http_invalid_token), false);
        }
    };

    @Override
    public void onResult(BaseParser baseParser) throws Exception {
        // Only ParseResult instances are handled, and any status not listed is ignored. The four
        // statuses map to a balance-closed dialog, a ticket reload, a scroll back to the top and a
        // full list refresh.
        if (baseParser != null && baseParser instanceof ParseResult) {
            switch (((ParseResult) baseParser).getStatus()) {
                case -65449:
                    // The dialog appears only when the fragment is visible and CallLauncher
                    // reports isMode501.
                    if (!isHidden() && CallLauncher.isMode501()) {
                        CallLauncher.showBalanceClosedDialog(getContext());
                    }
                    break;
                case -65470:
                    videoController.loadTicket();
                    break;
                case -65452:
                    // The scroll happens only when the list has children.
                    if (listView.getChildCount() > 0) {
                        listView.smoothScrollToPosition(0);
                    }
                    break;
                case -65451:
                    if (listAdapter != null) {
                        listAdapter.refresh();
                    }
                    break;
            }
        }
    }
}
