/*
 * Coordinates a streamer's dance PK and solo dance practice in a live room. It keeps a dance state
 * of 0 to 3, reacts to room PK callbacks, and drives the room connection, the video surfaces, the
 * punish panel and the result dialog. A PK starts by loading dance resources through
 * connectServer; when they are ready, a deferred task enters matching and sends a PK create
 * request. A later PK info update at stage 1, with pendingStart set, switches to dancing, fetches
 * app and channel ids and puts the connection into dance mode. Scores from onScoreResult are
 * forwarded during a PK, and at song end they send the PK end or finish practice with an upload.
 * Practice begins from the music picker and may wait for the gift engine to be destroyed;
 * onGiftEngineDestroyed resumes it.
 */
package com.galmeto.meshow.push.bottombar;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.TimedTask;
import com.galmeto.kkcommon.net.manager.callback.UserOrderRangeRequest;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.parser.ChannelIdParser;
import com.galmeto.kkcommon.parser.GetDanceReadyDataParser;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.struct.ActivityInfo;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.NoticeMessage;
import com.galmeto.kkcommon.struct.CommonPkInfo;
import com.galmeto.kkcommon.struct.PkInfo;
import com.galmeto.kkcommon.struct.ShareFactory;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.kkcommon.util.DownloadManager2;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.kkpush.room.RoomControl;
import com.galmeto.kkpush.room.control.RoomPushControl;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.popup.HappyPkPopup;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.DancePunishView;
import com.galmeto.meshow.room.poplayout.CapturePop;
import com.galmeto.meshow.room.poplayout.DanceDownloadPopup;
import com.galmeto.meshow.room.poplayout.MusicSelectPopup;
import com.galmeto.meshow.room.widget.DanceResultDialog;

/**
 * 用于跳舞PK
 */
public class DancePkController extends BaseRoomPresenter implements
        BaseActivity.KeyboardListener,
        com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.VisibilityListener,
        com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.RoomExtendedListener,
        com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.StateListener,
        com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.PageListener {
    private final static String logTag = DancePkController.class.getSimpleName();
    private View rootView;
    private View videoLayout;
    /**
     * Built in initViews from the video layout; holds the SurfaceViews passed to setPkSurface,
     * keyed by user id.
     */
    private DanceSurfaceManager danceSurfaceManager;

    /**
     * Fixed path that every share writes its rendered JPEG to before handing it to the share popup
     * as the thumbnail, so each share overwrites the previous image.
     */
    private String shareImagePath = AppConfig.pictureCacheDir + "dance_share.jpg";
    /**
     * Popup host that matching start and cancel dismiss when it is showing; match success
     * dismisses it only when its content is a HappyPkPopup.
     */
    private RoomPopper gameEngine;
    private RoomEventListener roomConnection;
    private DanceListener danceListener;
    private CapturePop sharePopup;
    private DancePunishView punishInfoPanel;
    private DancePunishView.PunishListener punishListener;
    private GiftBundle roomInfo;
    /**
     * Holds one of the DANCE_STATE_* values below (0 normal, 1 matching, 2 PK dancing, 3 practice
     * game).
     */
    private int danceState = 0;
    /**
     * True only while the push type is 3; while set, starting, cancelling and updating a match
     * return early.
     */
    private boolean practiceMode = false;
    /**
     * Latest PK info from onCommonPkInfo; endDanceGame and onPanelPageChanged set it to null, so
     * readers must null-check it.
     */
    private PkInfo dancePkInfo;

    /**
     * Last score and combo seen in onScoreResult, reused when the practice is finished from the
     * back-press confirm dialog.
     */
    private int lastScore, lastCombo;
    /**
     * Arguments of the last showDanceResultDialog call, replayed when the share popup is dismissed
     * so the result dialog comes back.
     */
    private ActivityInfo lastSourceInfo, lastTargetInfo;
    /**
     * pendingStart marks that a PK create was sent and the next stage-1 info should count as a
     * match; pkResultShown is true from the PK result until the next info update or game end, and
     * it switches setPkSurface to replacing surfaces.
     */
    private boolean pendingStart = false, pkResultShown = false;
    private DanceResultDialog.Builder resultDialog;
    private DanceDownloadPopup pkResultPopup;
    private MusicSelectPopup musicSelectPopup;
    private MusicSelectPopup.MusicSelectListener musicSelectListener;
    /**
     * One-shot tasks: the first runs when dance resources are ready, the second when the gift
     * engine reports it was destroyed; each is set to null after it runs, and a new request
     * overwrites one still pending.
     */
    private DelayedTask afterNetworkCallback, afterGiftEngineDestroy;
    private DownloadManager2.ProgressListener networkListener;
    /**
     * Music id chosen in the picker, used later as the id for the practice score upload.
     */
    private long selectedMusicId;
    /**
     * The toShare flag of the last result dialog; true means the dialog shows practice data rather
     * than PK data.
     */
    private boolean shareAfterDismiss;
    private Context context;

    /**
     * Views are looked up at construction, so rootView must already contain the dance video layout
     * and its punish info child.
     */
    public DancePkController(Context context, View rootView, RoomPopper gameEngine,
                             RoomEventListener connection, DanceListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.gameEngine = gameEngine;
        this.roomConnection = connection;
        this.danceListener = listener;
        initViews();
    }

    /**
     * Handles PK match error codes: each known code maps to a message resource, and on the main
     * thread the game is ended, matching is cancelled and the message is toasted. For example,
     * 3003 gives the "current in pk" text. Any code not listed leaves errStringId at -1, and
     * nothing happens.
     */
    @Override
    public void onPanelHeightChanged(final int errCode) {
        DebugLog.info(logTag, "onRequestCommonPKMatchError code = " + errCode);
        int errStringId = -1;
        switch (errCode) {
            case 1006:
                errStringId = R.string.kk_dance_pk_err_current_in_punish_state;
                break;
            case 2001:
                errStringId = R.string.kk_dance_pk_err_current_in_match;
                break;
            case 2002:
                errStringId = R.string.kk_dance_pk_err_not_in_match_stage;
                break;
            case 2005:
                errStringId = R.string.kk_dance_pk_err_actor_not_live;
                break;
            case 3003:
                errStringId = R.string.kk_dance_pk_err_current_in_pk;
                break;
            case 3004:
                errStringId = R.string.kk_dance_pk_err_target_is_in_pk;
                break;
            case 3007:
                errStringId = R.string.kk_dance_pk_err_current_in_mic;
                break;
            case 3008:
                errStringId = R.string.kk_dance_pk_err_target_is_in_mic;
                break;
            case 3009:
                errStringId = R.string.kk_dance_pk_err_open_live_not_match;
                break;
            case 3010:
                errStringId = R.string.kk_dance_pk_err_target_live_type_not_match;
                break;
            case 3017:
                errStringId = R.string.kk_dance_pk_err_current_in_game;
                break;
            case 3018:
                errStringId = R.string.kk_dance_pk_err_target_is_in_game;
                break;
            case 3019:
                errStringId = R.string.kk_dance_pk_err_current_in_invite;
                break;
            case 3020:
                errStringId = R.string.kk_dance_pk_err_target_is_in_invate;
                break;
            case 3021:
                errStringId = R.string.kk_dance_pk_err_current_in_invite_by;
                break;
            case 3022:
                errStringId = R.string.kk_dance_pk_err_target_not_live;
                break;
            case 3023:
                errStringId = R.string.kk_dance_pk_err_target_is_in_invate_by;
                break;
            case 3024:
                errStringId = R.string.kk_dance_pk_err_target_is_in_match;
                break;
            case 4001:
                errStringId = R.string.kk_dance_pk_err_actor_not_exists;
                break;
        }
        // Resource ids are positive, so the -1 sentinel from an unmapped code fails this check.
        if (errStringId > 0) {
            final int errResId = errStringId;
            postToMain(new Runnable() {
                @Override
                public void run() {
                    // endDanceGame resets state and surfaces first; cancelDanceMatching then also
                    // hides the matching layer and dismisses the popup host.
                    endDanceGame();
                    cancelDanceMatching();
                    CommonUtil.showToastSafely(context.getString(errResId));
                }
            });
        }
    }

    @Override
    public void onPanelClosed() {
        // Closing the panel is treated as cancelling the match.
        DebugLog.info(logTag, "onCommonPkCancel");
        cancelDanceMatching();
    }

    @Override
    public void onPanelOpen() {
        DebugLog.info(logTag, "onCommonPKMatchSuccess");
    }

    public void onCommonPkInfo(PkInfo pkInfo) {
        DebugLog.info(logTag, "onCommonPKInfo *** pkInfo = " + pkInfo);
        // Store before updating, because updateDanceMatchInfo reads the field rather than a
        // parameter.
        dancePkInfo = pkInfo;
        updateDanceMatchInfo();
    }

    @Override
    public void onPanelInfoChanged(CommonPkInfo panelInfo) {
        DebugLog.info(logTag, "onPanelInfoChanged panelInfo = " + panelInfo);
    }

    @Override
    public void onPanelTabChanged(int pkId, int sourcePkTotal, int targetPkTotal) {
        DebugLog.info(logTag, "onCommonPkEnd *** pkId = " + pkId + " ** sourcePkTotal = "
                + sourcePkTotal + " ** targetPkTotal = " + targetPkTotal);
    }

    @Override
    public void onPanelPageChanged(int pkId) {
        DebugLog.info(logTag, "onCommonPkGameEnd *** pkId = " + pkId);
        // endDanceGame clears dancePkInfo only when the state is not normal; the explicit null
        // here also drops the info when the state was already normal.
        endDanceGame();
        dancePkInfo = null;
    }

    @Override
    public void onActivityChanged(ActivityInfo sourceInfo, ActivityInfo targetInfo) {
        DebugLog.info(logTag, "onDancePkResult *** sourceInfo = " + sourceInfo
                + " ** targetInfo = " + targetInfo);
        // Forwards the source and target results to the PK end handling, which ignores them unless
        // a PK is in progress.
        onDancePkEnded(sourceInfo, targetInfo);
    }

    private void initViews() {
        videoLayout = rootView.findViewById(R.id.dance_video_layout);
        danceSurfaceManager = new DanceSurfaceManager(videoLayout);
        // The punish panel shares the single lazily created listener, so the end of its countdown
        // ends the game.
        punishInfoPanel = new DancePunishView(context,
                videoLayout.findViewById(R.id.dance_pk_punish_info), getPunishListener(), true);
    }

    public DancePunishView.PunishListener getPunishListener() {
        // Created once and reused; the end of the punish countdown ends the game, and name or
        // attention clicks pass the user id on to the host listener.
        if (punishListener != null)
            return punishListener;

        punishListener = new DancePunishView.PunishListener() {
            @Override
            public void onPunishEnd() {
                DebugLog.info(logTag, "onPunishTimeDone ");
                endDanceGame();
            }

            @Override
            public void onNameClick(long userId) {
                DebugLog.info(logTag, "onTopRightNameClick  userId = "
                        + userId);
                if (null != danceListener) {
                    danceListener.onUserNameClick(userId);
                }
            }

            @Override
            public void onAttentionClick(long userId) {
                DebugLog.info(logTag, "onTopRightAttentionClick  userId = "
                        + userId);
                if (null != danceListener) {
                    danceListener.onAttentionClick(userId);
                }
            }
        };
        return punishListener;
    }

    public int getDanceState() {
        return danceState;
    }

    public boolean canStartDance(boolean forceInDancePking) {
        // Starting is allowed only when not dancing or in practice, when matching only if
        // forceInDancePking is set, and when there is no PK info at stage 1 or 2. Example: state 1
        // with force false gives false; state 1 with force true and no PK info gives true.
        if (danceState != 2 && danceState != 3
                && (forceInDancePking || danceState != 1)
                && (dancePkInfo == null || (dancePkInfo.currentStage != 2 && dancePkInfo.currentStage != 1))) {
            return true;
        } else {
            return false;
        }
    }

    public void onPushTypeChange(int pushType) {
        DebugLog.info(logTag, "onPushTypeChange pushType = " + pushType);
        // Push type 3 turns practice mode on, and any other type turns it off.
        this.practiceMode = (pushType == 3);
    }

    /**
     * 为sdk提供vido surface
     */
    public void setPkSurface(long userId, SurfaceView surfaceV) {
        // A null surface, or no surface manager, is ignored. After a PK result is shown the user's
        // surface is replaced; otherwise it is added.
        DebugLog.info(logTag, "setPkSurface userId = " + userId
                + " *** surfaceV = " + surfaceV);
        if (surfaceV == null || danceSurfaceManager == null)
            return;
        if (pkResultShown) {
            danceSurfaceManager.replaceSurface(userId, surfaceV);
        } else {
            danceSurfaceManager.addSurface(userId, surfaceV);
        }
    }

    public void releasePkSurfaces() {
        // Also called from endDanceGame, so surfaces are freed whenever a PK or game ends.
        if (null != danceSurfaceManager) danceSurfaceManager.release();
    }

    @Override
    public void onNewRoom(GiftBundle newRoomInfo) {
        this.roomInfo = newRoomInfo;
        DebugLog.info(logTag, "onNewRoom newRoomInfo = " + newRoomInfo);
    }

    @Override
    public void onShow() {
        DebugLog.info(logTag, "onResume");
    }

    @Override
    public void onHide() {
        DebugLog.info(logTag, "onPause");
    }

    @Override
    public void onDestroy2() {
        // Teardown: the base class first, then the result dialog, music picker, punish panel and
        // share state, and last the progress listener that connectServer registered on the
        // download manager.
        super.onDestroy2();
        resetDance();
        DownloadManager2.getInstance().clearProgressListener();
    }

    @Override
    public void onStateReset() {
        DebugLog.info(logTag, "onKKLogin ");
    }

    @Override
    public void onStateCleared() {
        DebugLog.info(logTag, "onKKLogout");
    }

    @Override
    public void onStateChanged(boolean isFollowed, long destUserId) {
        DebugLog.info(logTag, "onFollow isFollowed = " + isFollowed
                + " ** userId = " + destUserId);
        // Follow changes go to the punish panel so its attention display for that user stays
        // current.
        if (null != punishInfoPanel) {
            punishInfoPanel.updateAttention(isFollowed, destUserId);
        }
    }

    @Override
    public void onPageHidden() {
        DebugLog.info(logTag, "offline");
    }

    @Override
    public void onPageShown() {
        DebugLog.info(logTag, "online");
    }

    @Override
    public void onPageChanged(int pkStatus) {
    }

    /**
     * 发送分数
     * score分数 combo连击
     */
    public void sendPkScore(int score, int combo) {
        // Each score is sent under the current pkId, so nothing is sent once the PK info has been
        // cleared.
        DebugLog.info(logTag, "sendPkScore ");
        if (null != roomConnection && null != dancePkInfo) {
            roomConnection.sendMessage(MessageJson.requestSignedPkRecord(
                    dancePkInfo.pkId, score, combo));
        }
    }

    public boolean handleBackPressed() {
        // Returns true when the back press is consumed. During a PK before the result, it shows a
        // toast and stays; in practice, it asks to confirm finishing; in any other state it
        // returns false and lets the caller handle back.
        boolean result = true;
        // 跳舞模式
        if (danceState == 2 && !pkResultShown) {
            CommonUtil.showToastSafely(context.getResources().getString(R.string.kk_dance_pk_close_toast_tip));
        } else if (danceState == 3) {
            showFinishDialog();
            StatRemark.insertPage(context, "436", "43603");
        } else {
            result = false;
        }
        return result;
    }

    private void showFinishDialog() {
        // Posted to the main handler; confirming finishes the practice with the last score and
        // combo but without uploading them.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CommonUtil.createDialog(context,
                        "",
                        context.getString(R.string.kk_dance_confirm_finish),
                        context.getString(R.string.kk_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishDancePractice(lastScore, lastCombo, false);
                            }
                        },
                        context.getString(R.string.kk_cancel),
                        null,
                        true);
            }
        });
    }

    /**
     * Submits the score upload. On success the rank data is packed into an ActivityInfo:
     * activityId is the own profile id, status the score, priority the combo, sortOrder the
     * ranking, visible the new-record flag and title the percentage text. It then opens the
     * practice result dialog. An unsuccessful response shows nothing.
     */
    public void uploadDanceScore(final long musicId, final int score,
                                 final int combo) {
        // 上传分数
        TaskRegistry.getInstance().submit(new UserOrderRangeRequest(musicId, score,
                combo, new ResultCallback<GetDanceReadyDataParser>() {
            @Override
            public void onResult(GetDanceReadyDataParser responseData) throws Exception {
                if (responseData.isSuccess()) {
                    int ranking = responseData.getRanking();
                    boolean newRecord = responseData.isNewRecord();
                    // ranking 名次 percentage百分比 newRecord是否破记录

                    ActivityInfo resultInfo = new ActivityInfo();
                    resultInfo.activityId = CommonSettings.getInstance().getProfileC();
                    resultInfo.status = score;
                    resultInfo.priority = combo;
                    resultInfo.sortOrder = ranking;
                    resultInfo.visible = newRecord;
                    resultInfo.title = responseData.getPercentage();
                    showDanceResultDialog(resultInfo, null, true);
                }
            }
        }
        ));
    }

    /**
     * 发送PK结束
     */
    public void sendPkEnd() {
        // Requests the PK detail for the current pkId; it is sent when the song ends during a PK,
        // and nothing is sent without PK info.
        DebugLog.info(logTag, "sendPKEnd ");
        if (null != roomConnection && null != dancePkInfo) {
            roomConnection.sendMessage(MessageJson.requestPkDetail(dancePkInfo.pkId));
        }
    }

    public boolean isDancing() {
        // True both in a PK (2) and in practice (3), but not while matching.
        return getDanceState() == DancePkController.DANCE_STATE_DANCING
                || getDanceState() == DancePkController.DANCE_STATE_GAME;
    }

    public final static int DANCE_STATE_NORMAL = 0;// 初始状态
    public final static int DANCE_STATE_MATCHING = 1;// 跳舞匹配中
    public final static int DANCE_STATE_DANCING = 2;// 跳舞PK中
    public final static int DANCE_STATE_GAME = 3;// 练舞游戏模式


    /**
     * 开始跳舞PK
     */
    public void startDanceMatching() {
        // The state is set before the UI work is posted, so canStartDance sees matching at once.
        // In practice mode nothing changes.
        DebugLog.info(logTag, "danceMatching");
        if (practiceMode) {
            return;
        }
        danceState = DANCE_STATE_MATCHING;
        postToMain(new Runnable() {

            @Override
            public void run() {
                CommonUtil.showShortToastById(context, R.string.kk_happy_pk_matching_toast);
                showDanceMatchingLayer(true);
                if (gameEngine.isShowing())
                    gameEngine.dismiss();
            }
        });
    }

    /**
     * 取消匹配PK
     */
    private void cancelDanceMatching() {
        // Goes back to normal and hides the matching layer; it is ignored in practice mode, like
        // starting.
        DebugLog.info(logTag, "danceMatchingCancel");
        if (practiceMode) {
            return;
        }
        danceState = DANCE_STATE_NORMAL;

        postToMain(new Runnable() {

            @Override
            public void run() {
                showDanceMatchingLayer(false);
                if (gameEngine.isShowing())
                    gameEngine.dismiss();
            }
        });
    }

    /**
     * 匹配PK成功
     */
    private void onDanceMatchSuccess() {
        // Switches to dancing right away; the toast, hiding the matching layer and dismissing the
        // popup run on the main thread.
        DebugLog.info(logTag, "danceMatchingSuccess");
        danceState = DANCE_STATE_DANCING;
        postToMain(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showToastSafely(context.getString(R.string.kk_happy_pk_match_success));
                showDanceMatchingLayer(false);
                if (gameEngine != null
                        && gameEngine.isShowing()
                        && (gameEngine.getContent() instanceof HappyPkPopup)) {
                    gameEngine.dismiss();
                }
            }
        });
    }

    /**
     * 更新匹配PK信息
     */
    private void updateDanceMatchInfo() {
        // Every non-null update outside practice clears pkResultShown. Only stage 1 with
        // pendingStart set counts as a match: pendingStart is cleared first so repeated stage-1
        // updates do not restart it, gifts are disabled, the state becomes dancing, channel ids
        // are requested for the source team user with room source 18 and the PK music, and the
        // opponent stream is shown.
        DebugLog.info(logTag, "danceMatchingInfo mDancePkInfo = " + dancePkInfo);

        if (practiceMode) {
            return;
        }
        if (null == dancePkInfo) {
            return;
        }
        pkResultShown = false;
        if (dancePkInfo.currentStage == 1 && pendingStart)//开始匹配中阶段
        {

            DebugLog.info(logTag, "danceMatchingInfo mDancePkInfo.pkId = "
                    + dancePkInfo.pkId + " *** pkInfo.currentStage = "
                    + dancePkInfo.currentStage);

            pendingStart = false;

            if (null != danceListener) {
                danceListener.setGiftEnabled(false);
            }

            onDanceMatchSuccess();

            if (null != dancePkInfo.sourceTeam) {
                requestAppIdAndChannelId(dancePkInfo.sourceTeam.userId,
                        18, dancePkInfo.musicId);
            }
            updateDancePkInfo();
        }
    }

    /**
     * 跳舞PK结束
     */
    private void onDancePkEnded(ActivityInfo sourceInfo,
                                ActivityInfo targetInfo) {
        // Results that arrive when not dancing, such as duplicates or results after the game
        // ended, are dropped. Otherwise the surfaces are reset, the host is told, the PK result
        // dialog and punish result are shown, and gifts are re-enabled.
        DebugLog.info(logTag, "dancePKEnd  sourceInfo = " + sourceInfo
                + " ** targetInfo = " + targetInfo);
        if (danceState != DANCE_STATE_DANCING)
            return;
        pkResultShown = true;
        // Only a push connection is switched into dance mode here.
        if (null != roomConnection
                && roomConnection instanceof RoomPushControl) {
            ((RoomPushControl) roomConnection).setDanceMode(true);
        }

        if (null != danceSurfaceManager) {
            danceSurfaceManager.resetSurfaces();
        }

        if (null != danceListener) {
            danceListener.onDancePkFinish();
        }

        showDanceResultDialog(sourceInfo, targetInfo, false);
        if (punishInfoPanel != null) {
            // The opponent name is the target team's nickname when the source team is the current
            // user, and the source team's nickname otherwise.
            String targetName = null;
            if (dancePkInfo != null) {
                targetName = dancePkInfo.sourceTeam.userId == AppSettings
                        .getInstance().getUserId() ? dancePkInfo.targetTeam.nickname
                        : dancePkInfo.sourceTeam.nickname;
            }
            punishInfoPanel.setSelfId(CommonSettings.getInstance()
                    .getProfileC());
            punishInfoPanel.showPunishResult(sourceInfo, targetInfo,
                    dancePkInfo.pkMode, targetName);
        }
        if (null != danceListener) {
            danceListener.setGiftEnabled(true);
        }
    }

    /**
     * 结束游戏模式
     */
    private void endDanceGame() {
        DebugLog.info(logTag, "danceGameEnd");
        // A no-op when already normal. Otherwise it clears the flags, turns dance off on the
        // connection, frees the surfaces, stops and hides the punish panel, and drops the PK info.
        if (danceState == DANCE_STATE_NORMAL)
            return;

        pkResultShown = false;
        danceState = DANCE_STATE_NORMAL;
        pendingStart = false;

        if (null != roomConnection) {
            RoomControl control = (RoomControl) roomConnection;
            control.setDanceState(false, false, -1, -1);
        }
        releasePkSurfaces();
        if (punishInfoPanel != null) {
            punishInfoPanel.cancelPunishCountDown();
            punishInfoPanel.hideRootView();
        }
        dancePkInfo = null;
    }

    /**
     * 停止跳舞PK的各种状态
     */
    public void stopDanceGame() {
        // Dispatches on state: matching and PK go through endDanceGame, while practice is finished
        // with zero score and combo and no upload.
        if (danceState == DANCE_STATE_NORMAL)
            return;

        if (danceState == DANCE_STATE_DANCING
                || danceState == DANCE_STATE_MATCHING) {
            endDanceGame();
        } else if (danceState == DANCE_STATE_GAME) {
            finishDancePractice(0, 0, false);
        }
    }

    private void updateDancePkInfo() {
        // Runs on the main thread and shows the stream of whichever team is not the current
        // profile, checking the source team first. Example: if the source team id equals the own
        // id, the target team's nickname is shown.
        DebugLog.info(logTag, "updateDancePkInfo ** mDancePkInfo = "
                + dancePkInfo + " ** mDanceSurfaceManager = "
                + danceSurfaceManager);
        if (dancePkInfo == null || danceSurfaceManager == null)
            return;
        DebugLog.info(logTag, "updateDancePkInfo  2 mDancePkInfo.sourceTeamInfo.userId = "
                + (dancePkInfo.sourceTeam == null ? null : dancePkInfo.sourceTeam.userId)
                + " ** mDancePkInfo.targetTeamInfo.userId = "
                + (dancePkInfo.targetTeam == null ? null : dancePkInfo.targetTeam.userId));
        postToMain(new Runnable() {

            @Override
            public void run() {
                if (dancePkInfo.sourceTeam != null && dancePkInfo.sourceTeam.userId != CommonSettings
                        .getInstance().getProfileC()) {
                    danceSurfaceManager
                            .showStream(dancePkInfo.sourceTeam.nickname);
                } else if (dancePkInfo.targetTeam != null && dancePkInfo.targetTeam.userId != CommonSettings
                        .getInstance().getProfileC()) {
                    danceSurfaceManager
                            .showStream(dancePkInfo.targetTeam.nickname);
                }
            }
        });

    }

    private void showDanceMatchingLayer(boolean bShow) {
        // Only the host listener draws the matching layer; without one this call only logs.
        DebugLog.info(logTag, "showDancePkMatchingLy bShow = " + bShow);
        if (null != danceListener) {
            danceListener.showMatchingLayer(bShow);
        }

    }

    public void startDancePk() {
        // The task is set before connectServer so that a quick ready callback finds it. When there
        // is no network it stays pending and runs on a later ready callback.
        afterNetworkCallback = new DelayedTask() {
            @Override
            public void run() {
                if (null != roomConnection) {
                    startDanceMatching();
                    // Set after entering matching and before the create request, so the stage-1
                    // info that answers the request is taken as the match success.
                    pendingStart = true;
                    roomConnection.sendMessage(MessageJson.requestPkCreate(105, PushSettings.getInstance().findModeVersion(105)));
                }
            }
        };
        connectServer();
        resetDanceState();
    }

    public void stopDancePk() {
        // Clearing pendingStart keeps a later stage-1 update from being treated as a match; the
        // request is then sent with the same type value 105 used for create.
        if (null != roomConnection) {
            pendingStart = false;
            roomConnection.sendMessage(MessageJson.requestPkType(105));
        }
    }

    public void requestMusicSelect() {
        // The picker opens only after the resource check in connectServer reports ready.
        afterNetworkCallback = new DelayedTask() {
            @Override
            public void run() {
                showMusicSelectPopup();
            }
        };
        connectServer();
    }

    private void startDancePractice(final long musicId) {
        // Gifts are disabled first. If the gift engine is busy, the mode change is deferred until
        // onGiftEngineDestroyed; without a host listener no mode change happens.
        DebugLog.info(logTag, "startDancePractice *** musicId = " + musicId);
        if (null != danceListener) {
            danceListener.setGiftEnabled(false);
        }
        if (danceListener != null) {
            if (danceListener.isGiftEngineBusy()) {
                DebugLog.info(logTag, "startDancePractice *** need destory gift engine ");
                afterGiftEngineDestroy = new DelayedTask() {
                    @Override
                    public void run() {
                        callDancePracticeModeChange(musicId);
                    }
                };
                danceListener.destroyGiftEngine();
            } else {
                callDancePracticeModeChange(musicId);
            }
        }
    }


    private void callDancePracticeModeChange(long musId) {
        // Enters practice: state 3, share state reset, dance on for the connection with this music
        // id, then room mode command 106.
        DebugLog.info(logTag, "callDancePracticeModechange *** musicId = " + musId);
        danceState = DANCE_STATE_GAME;
        resetDanceState();
        if (null != roomConnection && roomConnection instanceof RoomControl) {
            ((RoomControl) roomConnection).setDanceState(true, true, musId, -1);
        }
        sendDanceCommand(106);
    }

    private void finishDancePractice(int score, int combo, boolean sendScore) {
        // Leaves practice: state normal, dance off, an optional upload using the music picked in
        // the picker, room mode command 1, and gifts re-enabled.
        danceState = DANCE_STATE_NORMAL;
        if (null != roomConnection && roomConnection instanceof RoomControl) {
            ((RoomControl) roomConnection).setDanceState(false, true, -1, -1);
        }
        if (sendScore) {
            uploadDanceScore(selectedMusicId, score, combo);
        }
        sendDanceCommand(1);
        if (null != danceListener) {
            danceListener.setGiftEnabled(true);
        }
    }

    private void resetDanceState() {
        // Clears the stored dialog arguments so a later share dismissal does not reopen an old
        // result.
        lastSourceInfo = lastTargetInfo = null;
        shareAfterDismiss = false;
    }

    public void connectServer() {
        // Network type 0 is treated as offline: a toast is shown and no load starts. Otherwise the
        // listener is registered before the load so no callback is missed.
        if (CommonUtil.getNetworkType(context) == 0) {
            CommonUtil.showShortToastById(context, R.string.kk_dance_net_work_error);
        } else {
            DownloadManager2.getInstance().setProgressListener(getNetworkListener());
            DownloadManager2.getInstance().loadDanceReadyInfo();
        }
    }

    private DownloadManager2.ProgressListener getNetworkListener() {
        // Created once and reused; every callback hops to the main thread. onDanceReady with false
        // runs the pending task at once, with true it shows the download popup, and
        // onAllZipFinished then closes the popup and runs the task. Each task runs only once
        // because it is cleared afterwards.
        if (null != networkListener) return networkListener;
        networkListener = new DownloadManager2.ProgressListener() {
            @Override
            public void onProgress(final int index, final int total,
                                   final int percent, final boolean isZipping) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is shown only if the download popup has been created.
                        if (pkResultPopup != null) {
                            pkResultPopup.updateProgress(index, total, percent,
                                    isZipping);
                        }
                    }
                });
            }

            @Override
            public void onDanceReady(final boolean dancePKOn) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (!dancePKOn) {
                            if (null != afterNetworkCallback) {
                                afterNetworkCallback.run();
                                afterNetworkCallback = null;
                            }
                        } else {
                            showPkResultPopup();
                        }
                    }
                });
            }

            @Override
            public void onDanceError() {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        CommonUtil.showShortToastById(context, R.string.kk_dance_server_error);
                    }
                });
            }

            @Override
            public void onAllZipFinished() {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (pkResultPopup != null
                                && pkResultPopup.isShowing()) {
                            pkResultPopup.dismiss();
                        }
                        if (null != afterNetworkCallback) {
                            afterNetworkCallback.run();
                            afterNetworkCallback = null;
                        }
                    }
                });
            }
        };
        return networkListener;
    }


    public void onGiftEngineDestroyed() {
        // Runs the deferred practice or PK mode change once; further calls with no pending task do
        // nothing.
        DebugLog.info(logTag, "onGiftEngineDestory ** runAfterGiftEngineDestory = " + afterGiftEngineDestroy);
        if (null != afterGiftEngineDestroy) {
            afterGiftEngineDestroy.run();
            afterGiftEngineDestroy = null;
        }
    }

    public void showPkResultPopup() {
        // Created once and reused for later shows.
        if (null == pkResultPopup) {
            pkResultPopup = new DanceDownloadPopup(context, null);
        }
        pkResultPopup.showAtBottom(rootView);
    }

    public void showMusicSelectPopup() {
        // Without ready info or a music path the picker is silently not shown; otherwise it plays
        // that path and shows at the bottom.
        if (DownloadManager2.getInstance().getDanceReadyInfo() == null
                || DownloadManager2.getInstance().getDanceReadyInfo().musicPath == null)
            return;
        if (null == musicSelectPopup) {
            musicSelectPopup = new MusicSelectPopup(context,
                    getMusicSelectListener());
        }
        musicSelectPopup.playMusic(DownloadManager2.getInstance().getDanceReadyInfo().musicPath);
        musicSelectPopup.showAtBottom(rootView);
    }

    private MusicSelectPopup.MusicSelectListener getMusicSelectListener() {
        if (null != musicSelectListener) return musicSelectListener;
        // On confirm the picker is closed; a selected item's roomId is used as the music id,
        // stored for the upload and passed to start practice. A null selection only closes it.
        musicSelectListener = new MusicSelectPopup.MusicSelectListener() {

            @Override
            public void onConfirm(NoticeMessage selectedMusic) {
                DebugLog.info(logTag, "MusicSelectListener  onStart info = " + selectedMusic);
                if (null != musicSelectPopup
                        && musicSelectPopup.isShowing()) {
                    musicSelectPopup.dismiss();
                }
                if (null != selectedMusic) {
                    selectedMusicId = selectedMusic.roomId;
                    DebugLog.info(logTag, "MusicSelectListener  onStart info.musicId = " + selectedMusic.roomId);
                    startDancePractice(selectedMusic.roomId);
                }
            }

            @Override
            public void onClose() {
            }
        };
        return musicSelectListener;
    }

    public void onScoreResult(int score, int combo, boolean songEnded) {
        // Always stores the last values. During a PK every score is sent, and at song end the PK
        // end request follows; in practice only the song end matters, finishing with an upload. In
        // other states the values are only stored.
        DebugLog.info(logTag, "onScoreResult ** score = " + score
                + " ** combo = " + combo + " ** isEnd = " + songEnded);
        lastScore = score;
        lastCombo = combo;
        if (danceState == DANCE_STATE_DANCING) {
            // 发送分数，pk结束时发PKEnd消息
            sendPkScore(score, combo);
        }
        if (songEnded) {
            if (danceState == DANCE_STATE_DANCING) {
                sendPkEnd();
            } else if (danceState == DANCE_STATE_GAME) {
                finishDancePractice(score, combo, true);
            }
        }
    }

    public void requestAppIdAndChannelId(final long targetUserId, final int roomSource, final long musicId) {
        DebugLog.info(logTag, "requestAppIdAndChannelId userId = "
                + targetUserId + " ** roomSource = " + roomSource
                + " ** musicId = " + musicId);
        // On success the ids switch the connection into dance mode, deferred until the gift engine
        // is destroyed if it is busy; without a host listener nothing is applied. A failed
        // response shows a finish dialog with the forced-exit text.
        TaskRegistry.getInstance().submit(new TimedTask(targetUserId, roomSource, new ResultCallback<ChannelIdParser>() {
            @Override
            public void onResult(ChannelIdParser responseData) throws Exception {
                if (responseData.isSuccess()) {
                    final String appId = responseData.getAppId();
                    final String channelId = responseData.getChannelId();
                    DebugLog.info(logTag, "requestAppIdAndChannelId onResponse appId = " + appId + " ** channelId = " + channelId + " ** mDanceListener = " + danceListener);
                    if (danceListener != null) {
                        if(!danceListener.isGiftEngineBusy()) {
                            DebugLog.info(logTag, "requestAppIdAndChannelId no need destory Gift enging");
                            callDanceModeChange(appId, channelId, targetUserId, musicId);
                        }else {
                            DebugLog.info(logTag, "requestAppIdAndChannelId  need destory Gift enging");
                            afterGiftEngineDestroy = new DelayedTask() {
                                @Override
                                public void run() {
                                    callDanceModeChange(appId, channelId, targetUserId, musicId);
                                }
                            };
                            danceListener.destroyGiftEngine();
                        }
                    }
                }else {
                    CommonUtil.showFinishDialog(context, com.galmeto.meshow.room.R.string.kk_room_force_exit_1);
                }
            }


        }));

    }


    private void callDanceModeChange(String appId, String channelId, long targetId, final long musicId) {
        DebugLog.info(logTag, "callDanceModeChange *** appId *** "
                + appId + " ** channelId = " + channelId
                + " ** userId = " + targetId + " ** musicId = " + musicId);
        // Applied in order: app and channel ids, then the dance user, then dance state with music
        // and target. A connection that is not a RoomControl is left unchanged.
        if (roomConnection instanceof RoomControl) {
            RoomControl control = (RoomControl) roomConnection;
            control.setAppIdAndChannelId(appId, channelId);
            control.setDanceUser(targetId, 0);
            control.setDanceState(true, false, musicId, targetId);
        }
    }

    /**
     * 显示结果弹窗
     */
    public void showDanceResultDialog(final ActivityInfo sourceInfo, final ActivityInfo targetInfo, final boolean toShare) {
        // The arguments are saved before the checks so a later share dismissal can replay them. A
        // null source shows nothing, and PK mode also needs a target. The dialog is built once on
        // the main thread, a call while it is showing is ignored, and PK data also needs PK info
        // at run time.
        DebugLog.info(logTag, "showDanceResultDialog  sourceInfo = " + sourceInfo + " ** targetInfo = " + targetInfo);
        lastSourceInfo = sourceInfo;
        lastTargetInfo = targetInfo;
        shareAfterDismiss = toShare;
        if (null == sourceInfo) return;
        if (!toShare && null == targetInfo) return;
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (null == resultDialog) {
                    if (context == null) return;
                    resultDialog =  new DanceResultDialog.Builder(context);
                    resultDialog.create().setListener(new DanceResultDialog.Builder.Listener(){
                        @Override
                        public void onRetry() {
                            // Retry opens the music picker only in the normal state, so it does
                            // nothing during a PK or practice.
                            if (danceState == DANCE_STATE_NORMAL) {
                                showMusicSelectPopup();
                                StatRemark.insertPage(context, "436", "43605");
                            }
                        }

                        @Override
                        public void onShareSingle(ActivityInfo sourceInfo, Bitmap sourceBitmap) {
                            // The room host's nickname is used; status carries the score, and
                            // title, which uploadDanceScore fills with the percentage text, goes
                            // into the combo parameter.
                            String hostName = roomInfo.getNickname();
                            shareDanceResult(hostName, sourceInfo.status, sourceInfo.title, sourceBitmap);
                        }

                        @Override
                        public void onSharePk(ActivityInfo sourceInfo, ActivityInfo targetInfo, int leadResult, Bitmap sourceBitmap, Bitmap targetBitmap) {
                            String hostName = roomInfo.getNickname();
                            String targetName = ResUtil.getStringById(R.string.kk_enemy);
                            // The own result is the entry whose activityId matches the room user
                            // id, and the opponent name is the other team's nickname; if the
                            // lookup throws, the defaults are kept.
                            ActivityInfo selfInfo = null;
                            try {
                                selfInfo = sourceInfo.activityId == roomInfo
                                        .getUserId() ? sourceInfo : targetInfo;
                                targetName = dancePkInfo.sourceTeam.userId == roomInfo
                                        .getUserId() ? dancePkInfo.targetTeam.nickname
                                        : dancePkInfo.sourceTeam.nickname;
                            } catch (Exception e) {
                            }
                            shareDancePkResult(hostName, targetName,
                                    selfInfo.status, selfInfo.title, leadResult,
                                    sourceBitmap,targetBitmap);
                        }

                        @Override
                        public void onClose() {
                            StatRemark.insertPage(context, "436", "43606");
                        }

                    });
                }
                // An open dialog keeps its current content, so a second result does not replace
                // it.
                if (resultDialog.isShowing()) return;
                if (toShare) {
                    resultDialog.setPracticeData(sourceInfo);
                } else {
                    if (null == dancePkInfo) return;
                    resultDialog.setPkData(sourceInfo, targetInfo,
                            dancePkInfo.sourceTeam, dancePkInfo.targetTeam);
                }

                resultDialog.show();
            }
        });
    }

    public void resetDance() {
        // Releases the dialog, picker and punish panel without setting them to null, then clears
        // the stored dialog arguments.
        if (null != resultDialog) {
            resultDialog.release();
        }
        if (musicSelectPopup != null) {
            musicSelectPopup.release();
        }
        if (null != punishInfoPanel) {
            punishInfoPanel.release();
        }
        resetDanceState();
    }

    //DancePk 分享结果
    public void shareDanceResult(String hostName, int score, String combo, Bitmap userIcon) {
        // Renders and compresses the share image and toasts a failure if there is no bitmap. The
        // image is saved as a JPEG at quality 60 to the shared path. The popup is created once,
        // and its dismiss listener reopens the last result dialog.
        Bitmap resultBitmap = ShareImageRenderer.renderShareImage(context, hostName, score, combo, userIcon);
        resultBitmap = CommonUtil.compressBitmap(resultBitmap);
        if (null == resultBitmap) {
            CommonUtil.showToastSafely(ResUtil.getStringById(R.string.kk_room_share_failed));
            return;
        }
        boolean isSaved = CommonUtil.saveBitmap(resultBitmap,
                shareImagePath, Bitmap.CompressFormat.JPEG, 60);

        if (isSaved) {
            if (null == sharePopup) {
                sharePopup = new CapturePop(context,
                        new Handler());
                // showDefault runs only when the popup is first created; later shares only update
                // the info and thumbnail and show it again.
                sharePopup.showDefault();
                sharePopup
                        .setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                showDanceResultDialog(
                                        lastSourceInfo, lastTargetInfo, shareAfterDismiss);
                            }
                        });
            }
            sharePopup.setShareInfo(ShareFactory.createInviteShare());
            sharePopup.setThumbnail(shareImagePath);
            sharePopup.showAtBottom(rootView);
        }
    }

    /**
     * 跳舞分享结果PK Share Result
     */
    public void shareDancePkResult(String hostName, String targetName,
                                   int score, String combo, int leadResult,
                                   Bitmap hostIcon, Bitmap targetIcon) {
        // Same render, compress, save and show steps as single sharing, with the opponent name,
        // the lead result and both icons.
        Bitmap resultBitmap = ShareImageRenderer.renderPkShareImage(context, hostName, score, combo, targetName, leadResult, hostIcon, targetIcon);
        resultBitmap = CommonUtil.compressBitmap(resultBitmap);
        if (null == resultBitmap) {
            CommonUtil.showToastSafely(ResUtil.getStringById(R.string.kk_room_share_failed));
            return;
        }
        boolean isSaved = CommonUtil.saveBitmap(resultBitmap,
                shareImagePath, Bitmap.CompressFormat.JPEG, 60);

        if (isSaved) {
            if (null == sharePopup) {
                sharePopup = new CapturePop(context,
                        new Handler());
                sharePopup.showDefault();
                sharePopup
                        .setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                showDanceResultDialog(
                                        lastSourceInfo, lastTargetInfo, shareAfterDismiss);
                            }
                        });
            }
            sharePopup.setShareInfo(ShareFactory.createInviteShare());
            sharePopup.setThumbnail(shareImagePath);
            sharePopup.showAtBottom(rootView);
        }
        // The statistic is recorded for every bitmap that was rendered, even when saving it
        // failed.
        StatRemark.insertPage(context, "436", "43604");
    }

    private void sendDanceCommand(int command) {
        // Room mode commands (106 to enter practice, 1 to leave it) are sent only when a
        // connection exists.
        if (null != roomConnection) {
            roomConnection.sendMessage(MessageJson.requestRoomMode(command));
        }
    }

    /**
     * Host hooks. isGiftEngineBusy and destroyGiftEngine pair with onGiftEngineDestroyed to run a
     * deferred mode change, and setGiftEnabled is turned off when a match or practice starts and
     * back on when it ends.
     */
    public interface DanceListener {
        boolean isGiftEngineBusy();

        void destroyGiftEngine();

        void setGiftEnabled(boolean enable);

        void showMatchingLayer(boolean bShow);

        void onDancePkFinish();

        void onUserNameClick(long userId);

        void onAttentionClick(long userId);
    }
}
