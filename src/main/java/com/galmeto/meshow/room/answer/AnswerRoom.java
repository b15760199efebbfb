/*
 * Runs the quiz room screen on top of AnswerBaseRoom. onCreate builds the chat input, chat list,
 * result buttons, answer panel, touch handler and invite-code views, and wires their listeners
 * back into the room. onRoomReady registers a socket listener that turns server pushes into UI
 * changes, mostly by posting view work through handler. Flags shared with the base class (isLive,
 * isLoading, isActive, keyboardVisible) decide whether text is sent and which dialogs appear.
 * onDestroy releases the panels, the dialog and any pending animation callbacks.
 */
package com.galmeto.meshow.room.answer;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.answer.preview.AnswerChatPanel;
import com.galmeto.meshow.room.answer.preview.AnswerResultButtonsPanel;
import com.galmeto.meshow.room.answer.preview.ChatInputController;
import com.galmeto.meshow.room.answer.preview.LateAnswerDialogHelper;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.struct.RewardGroup;
import com.galmeto.meshow.struct.RewardItem;

import java.util.ArrayList;
import java.util.List;

public class AnswerRoom extends AnswerBaseRoom {
    private ChatInputController chatInput;
    private AnswerChatPanel messageView;
    private AnswerResultButtonsPanel statusController;
    /**
     * Drives questions, results, round ends and summaries, reports option picks back through
     * onPositionChanged, and is handed to the base class by getRoomSettings.
     */
    private AnswerLogicControl answerPanel;
    /**
     * Its touch-up callback refocuses the chat input while the keyboard is up and closes the emoji
     * panel if it is open.
     */
    protected AnswerTouchHandler answerTimer;

    /**
     * A listener separate from the socket one, built in initKeyboardListener; in this class only
     * the sample-data buttons call it.
     */
    private AnswerMsgFilter roomCallback;
    /**
     * Created lazily the first time showActivityBanner runs, then kept for the rest of the
     * activity's life.
     */
    private LateAnswerDialogHelper answerOverlay;
    /**
     * Built once and reused; each initHeartbeat call gives it a freshly inflated content view.
     */
    private Dialog lateDialog;
    private InviteAnim inviteAnim;
    private InviteInput inviteInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatInput = new ChatInputController(this, rootView);
        chatInput.setListener(new ChatInputController.ChatInputListener(){
            @Override
            public void sendText(String text) {
                // Text goes out only when the disconnect check passes, so nothing is sent during a
                // live round whose socket is down.
                if(dismissDisconnectDialog()) {
                    sendMessage(text);
                }
            }

            @Override
            public boolean canExpand() {
                // The panel may open only when ensureLogin returns false, login is not required
                // and the disconnect check passes; if login is required the bind-phone dialog is
                // shown and the panel stays closed.
                boolean checkPass = false;
                if(!ensureLogin()) {
                    if (CommonUtil.isLoginRequired()) {
                        RoomCommonUtils.showBindPhoneDialog(AnswerRoom.this, R.string.kk_chat_check_phone_hint);
                    } else {
                        checkPass = dismissDisconnectDialog();
                    }
                }
                return checkPass;
            }

            @Override
            public void onWriteCodeClicked() {
                // The round index picks the input the keyboard serves: 1 for the invite code
                // input opened by the write-code button, 0 for the chat input.
                setRoundIndex(1);
            }

            @Override
            public void expand() {
                setRoundIndex(0);
            }
        });
        messageView = new AnswerChatPanel(this, rootView);
        statusController = new AnswerResultButtonsPanel(rootView);
        // Share and resurge take the same path: refocus the chat input if the keyboard is up, then
        // show the rank dialog.
        statusController.setActionListener(new AnswerResultButtonsPanel.ResultActionListener(){
            @Override
            public void onShare() {
                initChat();
                showRankDialog();
            }

            @Override
            public void onResurge() {
                initChat();
                showRankDialog();
            }

            @Override
            public void onExit() {
                leaveRoom();
            }
        });
        answerPanel = new AnswerLogicControl(this, popArea, popLayer, findViewById(R.id.iv_shadow));
        answerPanel.setListener(new AnswerLogicControl.AnswerLogicListener() {
            @Override
            public void onPositionChanged(int op, int index) {
                // A positive index asks for one option, e.g. index 2 sends requestTopicOption(op,
                // 2); index 0 or below asks for the whole topic through requestTopicDetail(op).
                if(index > 0){
                    String message = MessageJson.requestTopicOption(op, index);
                    sendMessage(message);
                } else {
                    String message = MessageJson.requestTopicDetail(op);
                    sendMessage(message);
                }
            }

            @Override
            public void onDismissed() {
                // Closing the answer panel always leads to the rank dialog.
                showRankDialog();
            }
        });

        answerTimer = new AnswerTouchHandler(rootView);
        answerTimer.setTouchUpCallback(new Runnable() {
            @Override
            public void run() {
                initChat();
                if(chatInput.isEmoShown()){
                    chatInput.hideInputPanel();
                }
            }
        });

        inviteAnim = new InviteAnim(rootView);
        inviteInput = new InviteInput(this, rootView);
        // Runs after an invite code is accepted: the resurgence is shown, the write-code button is
        // hidden, the invite animation plays and the panel's resurgence count is raised by one.
        inviteInput.setOnSent(new Runnable() {
            @Override
            public void run() {
                roomPanel.showResurgence();
                chatInput.hideWriteCode();
                inviteAnim.playAnim();
                roomPanel.increaseResurgenceCount();
            }
        });

        // roomCallback must exist before any sample button is clicked, because their handlers call
        // it without a null check.
        initKeyboardListener();

        // Test buttons that feed sample data into the local callback
        findViewById(R.id.dianji).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomCallback.onCanAnswer(true, 10, 3);
                RewardGroup rewardGroup = new RewardGroup();
                rewardGroup.groupName = "这是题目";
                rewardGroup.groupId = 1;
                rewardGroup.groupStatus = 1;
                rewardGroup.limit = 10;
                rewardGroup.offset = 50;
                List<RewardItem> items = new ArrayList<>();
                for(int i = 0; i < 4; i ++){
                    RewardItem item = new RewardItem();
                    item.rewardId = i;
                    item.rewardName = "选项为:" + i;
                    items.add(item);
                }
                rewardGroup.rewards = items;
                roomCallback.onTopicStart(rewardGroup);

                inviteAnim.playAnim();
            }
        });

        findViewById(R.id.jieguo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardGroup rewardGroup = new RewardGroup();
                rewardGroup.groupName = "这是题目";
                rewardGroup.groupId = 1;
                rewardGroup.groupStatus = 1;
                rewardGroup.limit = 10;
                rewardGroup.offset = 3;
                List<RewardItem> items = new ArrayList<>();
                for(int i = 0; i < 4; i ++){
                    RewardItem item = new RewardItem();
                    item.rewardId = i;
                    item.rewardName = "选项为:" + i;
                    item.rewardCount = i + 10;
                    items.add(item);
                }
                rewardGroup.rewards = items;
                // Result sample: the options carry counts 10 to 13 (i + 10), and reward 2 with
                // count 1 is passed as the outcome.
                roomCallback.onTopicResult(rewardGroup, true, 2, 1);
            }
        });

        findViewById(R.id.yinc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<UserInfo2> userInfos = new ArrayList<>();
                for(int i = 0; i < 5; i ++){
                   UserInfo2 info = new UserInfo2();
                   info.setCountry("啦" + i);
                   info.setGender(i % 2);
                    userInfos.add(info);
                    info.setDisplayName("http://images.example/portrait/sample_portrait.jpg!128");
                }
                roomCallback.onRoundResult(true,99, 10000, userInfos);
            }
        });

        findViewById(R.id.tonguang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomCallback.onSettlement(10000, 10, 20000);
            }
        });
    }

    /**
     * Requests focus only while the keyboard is up, so callers can invoke it in any state without
     * opening the keyboard.
     */
    private void initChat() {
        if(keyboardVisible) {
            chatInput.requestInputFocus();
        }
    }

    /**
     * Returns false and shows a toast only when a live round is on and the socket is disconnected;
     * every other state, including not live, passes.
     */
    private boolean dismissDisconnectDialog() {
        boolean success = true;
        if(isLive && !socket.isConnected()) {
            CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.kk_answer_over_send_text));
            success = false;
        }

        return success;
    }

    @Override
    protected void onRoomReady(){
        // Registered only once the room is ready, so pushes that arrive earlier reach no listener
        // from this class.
        socket.addMessageListener(new AnswerMsgFilter() {
            @Override
            public void onCanAnswer(final boolean canAnswer, final int roundIndex, final int ranking) {
                // isLive is cleared on the calling thread before posting, so the posted check sees
                // false unless a code-4 onError sets it true in between, in which case the dialog
                // from initHeartbeat is skipped.
                isLive = false;
                answerPanel.setRevivalState(canAnswer, roundIndex, ranking);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!canAnswer && !isLive){
                            initHeartbeat();
                        }
                        statusController.setResurgeCount(roundIndex);
                    }
                });
            }

            @Override
            public void onMessageReceived(String nickName, String content) {
                // Socket chat lines are added with the flag false and join notices with true; the
                // local callback adds its chat lines with true.
                messageView.addChatMessage(nickName, content, false);
            }

            @Override
            public void onNicknameReceived(String nickName) {
                messageView.addChatMessage(nickName, CommonUtil.getStringRes(R.string.kk_come), true);
            }

            @Override
            public void onCount(final int size) {
                // Every online-count push starts the heartbeat timer, if one exists, before the
                // count display is updated.
                if(heartbeat != null){
                    heartbeat.startTimer();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        statusController.setOnlineCount(size);
                    }
                });
            }

            @Override
            public void onTopicStart(final RewardGroup rewardGroup) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Before a new question appears, the invite keyboard is dropped and any
                        // pop layer is closed, leaving the answer dialog as the only overlay.
                        inviteInput.hideIfShown();
                        popLayer.dismiss();
                        answerPanel.showAnswerDialog(rewardGroup);
                    }
                });
            }

            @Override
            public void onTopicResult(final RewardGroup rewardGroup, final boolean bIsRight, final int rewardId, final int rewardCount) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        popLayer.dismiss();
                        answerPanel.showAnswerResult(rewardGroup, bIsRight, rewardId, rewardCount);
                    }
                });
            }
            @Override
            public void onRoundResult(final boolean bCanRevive, final int nReviveTimes, final int nerReviveTimes, final List<UserInfo2> userInfoList){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When a revive is possible, room info is reloaded with (false, true)
                        // after the answer panel has handled the round end.
                        answerPanel.handleRoundEnd(bCanRevive, nReviveTimes, nerReviveTimes, userInfoList);
                        if (bCanRevive) {
                            loadRoomInfo(false, true);
                        }
                    }
                });
            }

            @Override
            public void onCountPair(final int freeReviveTimes, final int reviveTimes) {
                // The counts reach the answer panel directly, while the result buttons show only
                // the free-revive count, updated on the handler.
                answerPanel.setRevivalCounts(freeReviveTimes, reviveTimes);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        statusController.setResurgeCount(freeReviveTimes);
                    }
                });
            }

            @Override
            public void onSettlement(final int stageRank, final int overallRank, final int stagePrize) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        answerPanel.showRoundSummary(stageRank, overallRank, stagePrize, activityName, answerId);
                    }
                });
            }

            @Override
            public void onError(final int code) {
                // Codes 4 and 5 set their flags at once on the calling thread, before the posted
                // UI work runs.
                if(code == 4){
                    isLive = true;
                } else if (code == 5) {
                    isLoading = true;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Codes 1 and 2 report a connect failure, 3 clears the stored token and
                        // asks for a new login, 4 ends the game locally, 5 keeps the finish dialog
                        // as disconnectDialog; any other code changes nothing on screen.
                        switch (code) {
                            case 1:
                            case 2:{
                                reportConnectFailure();
                                break;
                            }
                            case 3:{
                                isActive = true;
                                CommonSettings.getInstance().setToken(null);
                                CommonUtil.showReloginDialog(AnswerRoom.this,
                                        ResUtil.getAppName(), ResUtil.getStringById(R.string.kk_error_http_invalid_token), true);
                                break;
                            }
                            case 4: {
                                // The stream error is shown and playback paused before the panel
                                // is released and game over shown, and the same event as in
                                // showActivityBanner is sent to HomeFragment last.
                                showStreamError();
                                pauseStream();
                                answerPanel.release();
                                showGameOver();
                                initChat();
                                releaseHeartbeat();
                                TaskManager.getInstance().deliverEvent(
                                        "HomeFragment",
                                        new BaseRequest() {
                                            @Override
                                            public int getId() {
                                                return -65431;
                                            }
                                        });
                                break;
                            }
                            case 5:{
                                disconnectDialog = CommonUtil.showFinishDialog(AnswerRoom.this, R.string.kk_kicked_out_dlg_content);
                                break;
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows the dialog from kk_answer_late_dialog, returning early while the activity is finishing
     * because a dialog cannot be shown over it then.
     */
    private void initHeartbeat(){
        if(isFinishing()){
            return;
        }
        if(lateDialog == null){
            lateDialog = new Dialog(this, R.style.Theme_KKDialog);
            lateDialog.setCanceledOnTouchOutside(false);
        }
        // A new view is inflated on each call, so both buttons always act on the current
        // lateDialog.
        View inflate = LayoutInflater.from(this).inflate(R.layout.kk_answer_late_dialog, null);
        TextView inviteFriend = (TextView) inflate.findViewById(R.id.tv_invite_friend);
        TextView confirm = (TextView) inflate.findViewById(R.id.tv_continue);
        inviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lateDialog.dismiss();
                showRankDialog();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lateDialog.dismiss();
            }
        });

        lateDialog.setContentView(inflate);
        // The show call is skipped when the dialog is already up, so a repeated call only swaps
        // the content in place.
        if(!lateDialog.isShowing()){
            lateDialog.show();
        }
    }

    private void initKeyboardListener(){
        // Unlike the socket listener it ignores errors and join notices, changes no flags, does
        // not start a heartbeat, and calls setRevivalState and setRevivalCounts directly.
        roomCallback = new AnswerMsgFilter() {
            @Override
            public void onCanAnswer(boolean canAnswer, int roundIndex, int ranking) {
                answerPanel.setRevivalState(canAnswer, roundIndex, ranking);
            }

            @Override
            public void onMessageReceived(String nickName, String content) {
                messageView.addChatMessage(nickName, content, true);
            }

            @Override
            public void onNicknameReceived(String nickName) {
            }

            @Override
            public void onCount(final int size) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        statusController.setOnlineCount(size);
                    }
                });
            }

            @Override
            public void onTopicStart(final RewardGroup rewardGroup) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        answerPanel.showAnswerDialog(rewardGroup);
                    }
                });
            }

            @Override
            public void onTopicResult(final RewardGroup rewardGroup, final boolean bIsRight, final int rewardId, final int rewardCount) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        answerPanel.showAnswerResult(rewardGroup, bIsRight, rewardId, rewardCount);
                    }
                });
            }

            @Override
            public void onRoundResult(final boolean bCanRevive, final int nReviveTimes, final int nerReviveTimes, final List<UserInfo2> userInfoList) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        answerPanel.handleRoundEnd(bCanRevive, nReviveTimes, nerReviveTimes, userInfoList);
                    }
                });
            }

            @Override
            public void onCountPair(int freeReviveTimes, int reviveTimes) {
                answerPanel.setRevivalCounts(freeReviveTimes, reviveTimes);
            }

            @Override
            public void onSettlement(final int stageRank, final int overallRank, final int stagePrize) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        answerPanel.showRoundSummary(stageRank, overallRank, stagePrize, activityName, answerId);
                    }
                });
            }

            @Override
            public void onError(int code) {
            }
        };
    }

    @Override
    protected void leaveRoom() {
        super.leaveRoom();
        // Chat lines are cleared only after the base class has left the room.
        messageView.clearMessages();
    }

    @Override
    protected void showActivityBanner(String url, String linkUrl) {
        // Binds the banner into the result buttons, sends the same HomeFragment event as error
        // code 4, creates the overlay helper once, and drops the invite keyboard.
        statusController.bindUser(url, linkUrl);
        TaskManager.getInstance().deliverEvent(
                "HomeFragment",
                new BaseRequest() {
                    @Override
                    public int getId() {
                        return -65431;
                    }
                });
        if(answerOverlay == null){
            answerOverlay = new LateAnswerDialogHelper(this, rootView);
        }
        inviteInput.hideIfShown();
    }

    @Override
    protected void setAnswerId(String aid, int helpNum) {
        super.setAnswerId(aid, helpNum);
        // The answer id is given to the invite input as the user's own code so it cannot be
        // entered, and the write-code button is shown only when helpNum is 0.
        inviteInput.setSelfCode(aid);
        if(helpNum == 0){
            chatInput.showWriteCode();
        } else {
            chatInput.hideWriteCode();
        }
    }

    @Override
    protected AnswerLogicControl getRoomSettings(){
        return answerPanel;
    }

    @Override
    protected void onDestroy() {
        // Each part is null-checked before release; dismissing lateDialog keeps it from outliving
        // the activity window, and cancelAnim drops any pending hide of the invite animation.
        super.onDestroy();
        if(messageView != null){
            messageView.onDestroy();
        }
        if(chatInput != null){
            chatInput.onDestroy();
        }
        if(lateDialog != null){
            lateDialog.dismiss();
        }
        if(inviteAnim != null){
            inviteAnim.cancelAnim();
        }
    }
}
