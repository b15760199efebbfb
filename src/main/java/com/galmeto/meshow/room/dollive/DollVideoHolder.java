/*
 * Drives one doll-machine video panel: it shows the price and the current player, runs the
 * start-game flow, and turns room callbacks into danmaku lines, people-list updates and UI
 * changes. Starting passes through needLogin, the ready flag and a balance check, then a
 * PrivilegeRequest whose record id and socket URL feed startCoinGame, which builds a DollClient
 * that the DollControlView callbacks steer. The flags ready, coinInserted, resultPending and
 * adminWarned are shared by the client callbacks, the room callbacks and onGameEnd, which puts the
 * start area back and unlocks starting. A DollPollingTask starts in initViews and is paused or
 * resumed by the game and by outside calls.
 */
package com.galmeto.meshow.room.dollive;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.dollive.machine.DollClient;
import com.galmeto.meshow.room.dollive.machine.DollCallback;
import com.galmeto.meshow.room.sns.httpparser.CatchDollRecordParser;
import com.galmeto.meshow.room.sns.httpparser.DollRoomDetailParser;
import com.galmeto.meshow.room.sns.request.FollowRequest;
import com.galmeto.meshow.room.sns.request.LongResultRequest;
import com.galmeto.meshow.room.sns.request.PrivilegeRequest;
import com.galmeto.meshow.room.sns.request.UserSnsListRequest;
import com.galmeto.meshow.room.struct.DollRoomDetail;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.List;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * 抓娃娃机视频view
 */
public class DollVideoHolder extends BaseDollView implements DollPeopleManager.PeopleRequestListener, View.OnClickListener, DollVertAbsFragment.RoomListener {

    private DollGameView gameSession;
    private DollPollingTask pollTask;
    private DollDanmaku danmaku;
    private DollPeopleManager userList;
    private TextView priceText;
    private View startArea, startButton, chatButton, rightButton;
    private DollRoomDetail roomDetail;
    private DollClient gameController;
    private UserInfo2 player;
    private DollAdapter machineState;
    private CustomProgressDialog progressDialog;
    private DollControlView controlView;
    /**
     * ready blocks startGame while a round is being set up or played; adminWarned makes the face
     * control report disabled; resultPending marks a broken connection so the result comes through
     * onUserStateChanged; coinInserted holds from coin insertion until the round ends or breaks.
     */
    private boolean ready = true, adminWarned, resultPending, coinInserted;
    private DollResultDialog resultDialog;
    private DollRecordPanel callback;
    private RoomView room;

    /**
     * controlView is stored before initViews because the callbacks are registered on it there.
     */
    public DollVideoHolder(Context context, View rootView, DollAdapter machineState, long roomId, @NonNull DollControlView controlView) {
        super(context, rootView, machineState, roomId);
        this.controlView = controlView;
        initViews();
    }

    protected void initViews() {
        rootView.setKeepScreenOn(true);
        startArea = findView(R.id.start_area);
        startButton = findView(R.id.start_game);
        chatButton = findView(R.id.chat_btn);
        rightButton = findView(R.id.right_btn);
        priceText = (TextView) findView(R.id.price);
        startButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Movement and grab calls go to gameController, which stays null until startCoinGame has
        // run; a timeout grabs the same way a grab press does.
        controlView.setCallBack(new DollControlView.DollControlCallback() {
            @Override
            public void moveLeft() {
                gameController.moveLeft();
            }

            @Override
            public void moveUp() {
                gameController.moveUp();
            }

            @Override
            public void moveRight() {
                gameController.moveRight();
            }

            @Override
            public void moveDown() {
                gameController.moveDown();
            }

            @Override
            public void stopMove() {
                gameController.stopMove();
            }

            @Override
            public void onGrab() {
                gameController.grab();
            }

            @Override
            public void onTimeUp() {
                gameController.grab();
            }

            @Override
            public void onDanmaOn() {
                if (null != danmaku) {
                    danmaku.start();
                }
            }

            @Override
            public void onDanmaOff() {
                if (null != danmaku) {
                    danmaku.stop();
                }
            }

            @Override
            public void onFaceOff() {
                // Only while the session is controllable: a toggle-off request goes through the
                // room and the session's face is reset.
                if ((gameSession != null) && gameSession.isControllable()) {
                    String message = MessageJson.requestStateToggle(false);
                    sendMessage(message);
                    if (null != gameSession) {
                        gameSession.resetFace();
                    }
                }
            }

            @Override
            public void onFaceOn() {
                // Turning the face on reuses resetGame, which sends the toggle-on request.
                if ((gameSession != null) && gameSession.isControllable()) {
                    resetGame();
                }
            }

            @Override
            public boolean isControllable() {
                return gameSession != null ? gameSession.isControllable() : false;
            }

            @Override
            public boolean isFaceDisabled() {
                return adminWarned;
            }
        });
        gameSession = new DollGameView(context, rootView, roomId);
        gameSession.setListener(new DollGameView.DollGameViewListener() {
            @Override
            public void onDirectionToggle() {
                if (controlView != null) {
                    controlView.toggleDirection();
                }
            }

            @Override
            public void onGameReset() {
                resetGame();
            }

            @Override
            public void onUserLeft() {
                if (player != null) {
                    // The player's getCountry value is the name put into the user-off line.
                    danmaku.addDanma(context.getString(R.string.kk_user_off, player.getCountry()));
                }
            }
        });
        userList = new DollPeopleManager(context, rootView, this);
        danmaku = new DollDanmaku(context, (DanmakuView) findView(R.id.dv_danmaku));
        // Polling starts at once; coin insertion, game end and the polling methods below resume or
        // pause it later.
        pollTask = new DollPollingTask(context);
        pollTask.start();
    }

    private void resetGame() {
        // Sends the toggle-on request, the counterpart of the false request in onFaceOff, then
        // resets the session view.
        String message = MessageJson.requestStateToggle(true);
        sendMessage(message);
        if (null != gameSession) {
            gameSession.resetGame();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_game) {
            startGame();

        } else if (id == R.id.chat_btn) {
            // The login check opens only when checkChatAllowed passes.
            if (checkChatAllowed()) {
                CommonUtil.showLoginCheck(context);
            }

        } else if (id == R.id.right_btn) {
            // needLogin opens the room panel itself when it returns true, so nothing more is done
            // here.
            if (!needLogin()) {
                Intent intent = new Intent(context, MyDollActivity.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Returns false when login is needed (the panel is already open) or when
     * CommonUtil.isLoginRequired holds, which shows the bind-phone dialog instead; true only in
     * the remaining case.
     */
    public boolean checkChatAllowed() {
        boolean fromChat = false;
        if (!needLogin()) {
            if (CommonUtil.isLoginRequired()) {
                RoomCommonUtils.showBindPhoneDialog(context, R.string.kk_chat_check_phone_hint);
            } else {
                fromChat = true;
            }
        }
        return fromChat;
    }

    /**
     * Returns true and opens the room panel whenever login is needed or no session exists; room
     * must be set through setRoom before this runs.
     */
    public boolean needLogin() {
        boolean needLogin = false;
        if (AppSettings.getInstance().needLogin() || AppSettings.getInstance().getSessionInfo() == null) {
            needLogin = true;
            room.showPanel();
        }
        return needLogin;
    }

    public void setRoom(RoomView roomController) {
        room = roomController;
    }

    /**
     * 通过房间发送消息
     */
    public void sendMessage(String message) {
        // Empty messages and a missing room are dropped without notice.
        if (!TextUtils.isEmpty(message) && null != room) {
            room.sendMessage(message);
        }
    }

    private void startGame() {
        if (needLogin()) {
            return;
        }
        // 极端情况下的保护，如果还在游戏中，不允许开始下一轮
        if (!ready) {
            DebugLog.info("DollVideoHolder", "cant start");
            return;
        }

        // Skipped until the room detail has loaded; with a balance of 20 and a price of 30 the
        // dialog appears, its positive button stores the pending tag and opens payment, and ready
        // stays true because no round began.
        if (roomDetail != null && AppSettings.getInstance().getCoinBalance() < roomDetail.price) {
            CommonUtil.createDialogFromRes(context, 0, R.string.kk_not_enough_money, R.string.kk_give_money,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            CommonSettings.getInstance().setPendingTag("438");
                            CommonUtil.startPaymentMethodsForRoom(context, roomId);
                        }
                    }, R.string.kk_cancel, null, true);
            return;
        }

        // Any earlier connecting dialog is cancelled before a new one replaces it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        // ready goes false before the request so repeated taps stop at the guard; each failure
        // path below ends in onGameEnd, which sets it back.
        ready = false;
        progressDialog = new CustomProgressDialog(context, R.style.doll_progress_dialog);
        progressDialog.setMessage(context.getString(R.string.kk_connecting_machine));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        TaskRegistry.getInstance().submit(new PrivilegeRequest(context, roomId,
                new ResultCallback<CatchDollRecordParser>() {
                    @Override
                    public void onResult(CatchDollRecordParser result) throws Exception {
                        // On success the dialog stays open and startCoinGame takes over with the
                        // record id and socket URL.
                        if (result.isSuccess()) {
                            long recordId = result.getCatchDollRecordId();
                            String ws = result.getWsUrl();
                            DebugLog.info("DollVideoHolder", "start game ok, ws => " + ws + ", recordId => " + recordId);
                            startCoinGame(recordId, ws);
                        } else {
                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                            long errCode = result.getCode();
                            // Two codes give the busy and rest toasts, two are silent, any other
                            // shows the server-error toast; every failure ends the round.
                            if (errCode == 5106021107L) {
                                CommonUtil.showToastSafely(context.getString(R.string.kk_doll_machine_busy));
                            } else if (errCode == 5106021111L) {
                                CommonUtil.showToastSafely(context.getString(R.string.kk_doll_machine_rest));
                            } else if (errCode == 30001005 || errCode == 30001007) {
                                // 这两个错误码不提示
                            } else {
                                CommonUtil.showToastSafely(context.getString(R.string.kk_doll_server_error));
                            }
                            onGameEnd();
                        }
                    }
                }));
    }

    private void startCoinGame(final long recordId, String ws) {
        // A blank socket URL or a non-positive record id closes the dialog and ends the round so
        // start is unlocked again.
        if (TextUtils.isEmpty(ws) || recordId <= 0) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            onGameEnd();
            return;
        }
        // An earlier client is disconnected before a new one replaces it.
        if (gameController != null) {
            gameController.disconnect();
        }
        gameController = new DollClient(context);
        gameController.setPlayRecordId(recordId);
        gameController.setLastRecordId(roomId);
        gameController.setListener(new DollCallback() {
            @Override
            public void onConnected() {
                if (progressDialog != null) {
                    progressDialog.setMessage(context.getString(R.string.kk_coining));
                }
            }

            @Override
            public void onClosed() {
                // Unlike onGameEnd, a close leaves coinInserted and the polling state as they are.
                restoreUi();
                ready = true;
            }

            // Puts the session back on the logged-in user id from AppSettings, closes the dialog
            // and swaps the controls for the start area.
            private void restoreUi() {
                if (gameSession != null) {
                    gameSession.setUserId(AppSettings.getInstance().getLoginUserId());
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                startArea.setVisibility(View.VISIBLE);
                controlView.setVisibility(View.GONE);
            }

            // A connect that fails before the socket exists brings no close: the dialog goes and
            // the round ends, so start is unlocked again.
            @Override
            public void onError(Exception err) {
                // onCoinInserted cancels the dialog, so an error after that point changes nothing
                // here.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                    onGameEnd();
                }
            }

            @Override
            public void onCoinInserted() {
                // Marks the round live, swaps the start area for the controls and hides the record
                // item; polling is enabled and resumed only when a session exists.
                coinInserted = true;
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                startArea.setVisibility(View.GONE);
                controlView.setVisibility(View.VISIBLE);
                machineState.hideRecordItem();
                if (gameSession != null) {
                    gameSession.showControls();
                    // With the face mode off, resetGame sends the toggle-on request.
                    if (!controlView.isFaceEnabled()) {
                        resetGame();
                    }
                    pollTask.setPollingEnabled(true);
                    pollTask.resume();
                }
                // 游戏进度开始
                controlView.startProgress();
            }

            @Override
            public void onCoinTimeout(long userId) {
                // Submits a FollowRequest for the given user with no callback, shows the
                // coin-failed toast and ends the round.
                TaskRegistry.getInstance().submit(new FollowRequest(context, userId, null));
                CommonUtil.showShortToast(context, context.getString(R.string.kk_coin_failed));
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                onGameEnd();
            }

            @Override
            public void onResult(boolean result) {
                showResult(result);
            }

            @Override
            public void onBroken() {
                // resultPending makes onUserStateChanged show the result for this user later;
                // clearing coinInserted stops claimPrize from blocking exit. ready is not reset
                // here.
                restoreUi();
                DollVideoHolder.this.resultPending = true;
                coinInserted = false;
            }
        });
        gameController.connect(ws);
    }

    /**
     * The dialog is built once and reused. Close submits a LongResultRequest and ends the round;
     * again sets ready so startGame passes its guard, and the old client stays until startCoinGame
     * replaces it.
     */
    private void showResult(boolean result) {
        DebugLog.info("DollVideoHolder", "showResult result=> " + result);
        if (null == resultDialog) {
            resultDialog = new DollResultDialog(context);
        }
        resultDialog.showResult(context, result, new DollResultDialog.ResultListener() {
            @Override
            public void onClose() {
                DebugLog.info("DollVideoHolder", "game giveUp");
                TaskRegistry.getInstance().submit(new LongResultRequest(context, roomId, null));
                onGameEnd();
            }

            @Override
            public void onAgain() {
                DebugLog.info("DollVideoHolder", "game Again");
                ready = true;
                startGame();
            }
        });
    }

    /**
     * Puts the session on the profile id, closes the client, swaps the controls back for the start
     * area, pauses polling and unlocks starting.
     */
    protected void onGameEnd() {
        if (null != gameSession) {
            gameSession.setUserId(CommonSettings.getInstance().getProfileC());
        }
        if (null != gameController) {
            gameController.close();
        }
        controlView.setVisibility(View.GONE);
        startArea.setVisibility(View.VISIBLE);
        pollTask.pause();
        coinInserted = false;
        ready = true;
    }

    private void loadRoomDetail() {
        // On success the detail is stored, given to the adapter and its price shown; failures keep
        // the previous detail.
        TaskRegistry.getInstance().submit(new UserSnsListRequest(context, roomId, new ResultCallback<DollRoomDetailParser>() {
            @Override
            public void onResult(DollRoomDetailParser result) throws Exception {
                if (result.isSuccess()) {
                    roomDetail = result.getRoomDetail();
                    if (roomDetail != null) {
                        if (null != machineState) {
                            machineState.setDetail(result.getRoomDetail());
                        }
                        priceText.setText(CommonUtil.getFormattedString(R.string.kk_doll_price, roomDetail.price));
                        // Status 0 enables the start area; otherwise a positive user id sends a
                        // toggle-reset and shows that user without danmaku, through a UserInfo2
                        // whose birthday holds the id, country the nickname and display name the
                        // portrait.
                        if (roomDetail.dollMachineStatus == 0) {
                            startArea.setEnabled(true);
                        } else if (roomDetail.userId > 0) {
                            String message = MessageJson.requestToggleReset();
                            sendMessage(message);
                            UserInfo2 userInfo = new UserInfo2();
                            userInfo.setBirthday(roomDetail.userId);
                            userInfo.setCountry(roomDetail.nickName);
                            userInfo.setDisplayName(roomDetail.portrait);
                            showUser(userInfo, false);
                        }
                    }
                }
            }
        }));
    }


    public void pausePolling() {
        if (null != pollTask) {
            pollTask.pause();
        }
    }

    public void resumePolling() {
        if (null != pollTask) {
            pollTask.resume();
        }
    }

    public void restartPolling() {
        if (null != pollTask) {
            pollTask.resume();
        }
    }

    /**
     * gameController, progressDialog and resultDialog exist only after a start or a result, hence
     * their checks.
     */
    public void release() {
        if (null != gameSession) {
            gameSession.release();
        }
        if (null != userList) {
            userList.clearPeople();
        }
        if (null != danmaku) {
            danmaku.release();
        }
        if (null != gameController) {
            gameController.disconnect();
        }
        if (null != pollTask) {
            pollTask.stop();
        }
        if (null != progressDialog) {
            progressDialog.cancel();
        }
        if (null != resultDialog) {
            resultDialog.dismiss();
        }
    }

    /**
     * 自己正在游戏中时弹出退出确认框
     * true: 已弹出确认框
     */
    public boolean claimPrize() {
        // True only while a coin is in, a player is shown and that player's getBirthday equals the
        // profile id; e.g. player 42 and profile 42 after a coin shows the exit dialog.
        if (coinInserted && player != null && player.getBirthday() == CommonSettings.getInstance().getProfileC()) {
            DollResultDialog.showExitRoomDialog(context);
            return true;
        }
        return false;
    }

    @Override
    public void onRoomRefresh() {
        loadRoomDetail();
    }

    @Override
    public void onTextReceived(String chatMsg, String soceTo) {
        // The danmaku line is the message, a colon, then the second argument.
        danmaku.addDanma(chatMsg + ":" + soceTo);
    }

    @Override
    public void onTextGiftReceived(String chatMsg, RoomMember warnPeople) {
        // A null member gives an empty name. The warning closes the face only while the session is
        // active, and adminWarned stays set until showUser or onUserNameChanged clears it.
        String userName = warnPeople != null ? warnPeople.getName() : "";
        danmaku.addDanma(CommonUtil.getStringRes(R.string.kk_admin_warn) + ": @" + userName + " " + chatMsg);
        // 收到警告，关闭摇头
        if (null != controlView && null != gameSession && gameSession.isActive()) {
            controlView.triggerCloseFace();
        }
        adminWarned = true;
    }

    @Override
    public void onTextGiftSent(String chatMsg, RoomMember warnPeople) {
        String userName = warnPeople != null ? warnPeople.getName() : "";
        danmaku.addDanma(CommonUtil.getStringRes(R.string.kk_admin_remind) + ": @" + userName + " " + chatMsg);
    }

    @Override
    public void onUserIdChanged(long newUserId) {
    }

    @Override
    public void onUserInfoReceived(UserInfo2 userInfo) {
        showUser(userInfo, true);
    }

    public void showUser(UserInfo2 userInfo, boolean showDanma) {
        if (userInfo == null) {
            return;
        }
        player = userInfo;
        DebugLog.info("DollVideoHolder", "onUserPlay => userId:" + player.getBirthday() + ", nickname:" + player.getCountry()
                + ", portrait = " + player.getDisplayName() + ", showDanma = " + showDanma);
        // Start is disabled while anyone plays. The session is updated when showDanma is set or
        // the player is not the profile id, so loadRoomDetail, which passes false, never
        // overwrites it with the user's own id.
        startButton.setEnabled(false);
        if (showDanma || player.getBirthday() != CommonSettings.getInstance().getProfileC()) {
            gameSession.setUser(player.getBirthday(), player.getCountry(), player.getDisplayName());
        }
        if (showDanma) {
            danmaku.addDanma(context.getString(R.string.kk_user_play, player.getCountry()));
        }
        adminWarned = false;
        resultPending = false;
    }

    @Override
    public void onUserNameChanged(long userId, String userName) {
        DebugLog.info("DollVideoHolder", "onIdle => userId:" + userId);
        if (gameController != null) {
            DebugLog.info("DollVideoHolder", "onIdle is game still playing => " + gameController.isCoinInserted());
        }
        // Treats the machine as free: clears the player, enables start, stops progress, swaps the
        // controls for the start area, shows the record item and resets all three flags.
        player = null;
        startButton.setEnabled(true);
        danmaku.addDanma(context.getString(R.string.kk_user_off, userName));
        controlView.stopProgress();
        controlView.setVisibility(View.GONE);
        startArea.setVisibility(View.VISIBLE);
        if (null != gameSession) {
            gameSession.setUserId(userId);
        }
        machineState.showRecordItem();
        ready = true;
        adminWarned = false;
        resultPending = false;
    }

    @Override
    public void onUserStateChanged(long userId, String userName, boolean result) {
        DebugLog.info("DollVideoHolder", "onResult => result:" + result);
        // The result dialog opens here only after onBroken set resultPending and the id is this
        // user's; otherwise the client's onResult shows it.
        if (resultPending && userId == CommonSettings.getInstance().getProfileC()) {
            showResult(result);
        }
        if (result) {
            danmaku.addDanma(context.getString(R.string.kk_doll_caught, userName));
            // A catch reloads the records through the panel set by setCallback, when one is set.
            if (callback != null) {
                callback.loadRecords();
            }
        } else {
            danmaku.addDanma(context.getString(R.string.kk_doll_not_caught, userName));
        }
        ready = true;
    }

    @Override
    public void onScoreChanged(int score) {
        if (null != userList) {
            userList.setNumber(score);
        }
    }

    @Override
    public void onGiftListReceived(List<RoomMember> giftList) {
        if (null != userList) {
            userList.setPeopleList(giftList);
        }
    }

    @Override
    public void onGiftReceived(RoomMember rank) {
        if (null != userList) {
            // A visible member is removed and an invisible one is added with an entry danmaku
            // line.
            if (rank.isVisible()) {
                userList.removePerson(rank);
            } else {
                userList.addPerson(rank);
                if (null != danmaku) {
                    danmaku.addDanma(context.getString(R.string.kk_doll_danma_user_in, rank.getName()));
                }
            }
        }
    }

    @Override
    public void onCountChanged(int count) {
        if (null != gameSession) {
            // Any count above zero shows the countdown; zero or a negative count hides it.
            if (count > 0) {
                gameSession.showCountdown();
            } else {
                gameSession.hideCountdown();
            }
        }
    }

    @Override
    public void requestPeople(int roomId, int userId) {
        // Builds a range request for the people list and sends it through the room.
        String message = MessageJson.requestRoomListByRange(roomId, userId);
        sendMessage(message);
    }

    public void setMachineState(DollAdapter machineState) {
        // Replaces the adapter given to the constructor; the coin and idle callbacks use whichever
        // is set last.
        this.machineState = machineState;
    }

    public void setCallback(DollRecordPanel callback) {
        this.callback = callback;
    }
}
