/*
 * Lets the user pick a game from a popup and confirm the switch. The selection listener refuses
 * while a native game is active or while native games are blocked, and otherwise builds a confirm
 * text. On confirm it stores gameId and gameInfo and sends a game-start message through
 * roomManager. The popup lives inside the shared helpLoader and is reused across showGamePanel
 * calls until a confirmed switch, dismissGamePanel or destroy releases it. refreshHelpView then
 * reports the stored gameId to callback.
 */
package com.galmeto.meshow.push.panel;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;

import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomInfo3;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.fragment.BaseMeshowVertPushFragment;
import com.galmeto.meshow.push.popup.GameSelectPopup;
import com.galmeto.meshow.room.UI.vert.mgr.GameHelpViewManager;
import com.galmeto.nativegame.GameController;
import com.galmeto.nativegame.blacklist.NativeGameBlackListManager;

public class GameSwitchPanel extends GameHelpViewManager {
    private GameSelectPopup gameSelectPopup;

    private GameSelectPopup.GameSelectListener switchListener = new GameSelectPopup.GameSelectListener() {
        @Override
        public void onGameSelected(final long gameId) {
            // A running native game blocks any switch; the user only sees a message.
            GameController controller = host.gameMgr.getNativeGame();
            if (controller != null && controller.isGameActive()) {
                CommonUtil.showMessage(context, ResUtil.getStringById(R.string.kk_game_is_playing));
                return;
            }

            final RoomInfo3 gameInfo = AppSettings.getInstance().findGameInfo(gameId);
            // For a type-three game that is blocked, the game name is shown when findGameInfo has
            // an entry for it.
            if(RoomConstants.IdChecks.isNativeGame(gameId) && !NativeGameBlackListManager.isNativeGameAllowed()) { //在原生游戏黑名单中
                CommonUtil.showMessage(context, ResUtil.getFormattedString(R.string.kk_game_in_blacklist, gameInfo != null ? gameInfo.gameName : ""));
            } else {
                // A positive gameId is a real game. If settings have no entry for it, the
                // selection is dropped, and an entry whose gameId is 0 leaves the dialog text
                // empty. Zero or negative picks the no-game text.
                String text = "";
                if (gameId > 0) {
                    if (gameInfo == null) {
                        return;
                    }
                    if (gameInfo.gameId != 0) {
                        text = context.getString(R.string.kk_push_game_switch_apply, gameInfo.gameName);
                    }
                } else {
                    text = context.getString(R.string.kk_push_game_switch_apply, context.getString(R.string.kk_meshow_no_game));
                }

                // Only the confirm button has a handler; cancel passes null, so nothing changes on
                // cancel.
                CommonUtil.createDialog(context, "", text,
                        context.getString(R.string.kk_push_game_switch_apply_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (helpLoader != null && helpLoader.isShowing()) {
                                    helpLoader.dismiss();
                                }
                                // Releasing and dropping the popup after dismissing makes the next
                                // showGamePanel build a fresh popup.
                                if (gameSelectPopup != null) {
                                    gameSelectPopup.release();
                                }
                                gameSelectPopup = null;
                                // The fields are stored before the second lookup, so if that
                                // lookup finds nothing they still change, but no toast or start
                                // message follows.
                                GameSwitchPanel.this.gameId = gameId;
                                GameSwitchPanel.this.gameInfo = gameInfo;
                                String info;
                                if (gameId > 0) {
                                    RoomInfo3 switchedInfo = AppSettings.getInstance().findGameInfo(gameId);
                                    if (switchedInfo == null) {
                                        return;
                                    }
                                    info = context.getString(R.string.kk_meshow_game_switch_successful, switchedInfo.gameName);
                                } else {
                                    info = context.getString(R.string.kk_meshow_game_switch_successful, context.getString(R.string.kk_meshow_no_game));
                                }

                                CommonUtil.showMessage(context, info);
                                if (roomManager != null) {
                                    // The message carries the stored gameId, which is zero or
                                    // below for the no-game choice.
                                    roomManager.sendMessage(MessageJson.requestGameStart(GameSwitchPanel.this.gameId));
                                }
                            }
                        }, context.getString(R.string.kk_cancel), null, false);
            }
        }
    };


    public GameSwitchPanel(BaseMeshowVertPushFragment host, View v, boolean isOwner, RoomEventListener roomManager) {
        // The room comes from the host fragment's getRoom2. host itself is kept for the gameMgr
        // lookup in the selection listener.
        super(host.getRoom2(), v, isOwner, roomManager);
        this.host = host;
    }


    @Override
    public void onNewRoom(GiftBundle room) {
        // Only a room change with an open game resets it; gameId 0 means no game.
        if (gameId != 0) {
            gameId = 0;
            setGameOpened(false);
        }
    }

    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        // Any open game popup is closed and released before the panel shows.
        if (gameSelectPopup != null) {
            dismissGamePanel();
        }
    }

    private final BaseMeshowVertPushFragment host;

    private boolean programRunning;

    public void showGamePanel() {
        // While a program runs, only an explanatory dialog appears and no popup is built.
        if (programRunning) {
            CommonUtil.createDialog(context, "",
                    context.getString(com.galmeto.meshow.room.R.string.kk_meshow_prog_cannot_game),
                    context.getString(com.galmeto.meshow.room.R.string.kk_know),
                    null, "", null, false);
        }
        else if (helpLoader != null && context != null) {
            if (helpLoader.isShowing()) {
                helpLoader.dismiss();
            }

            // The first call builds the popup; later calls reuse it and only move its selection to
            // the current gameId.
            if (gameSelectPopup == null) {
                gameSelectPopup = new GameSelectPopup(context, gameId, rootView, switchListener);
            } else {
                gameSelectPopup.setSelectedGameId(gameId);
            }
            helpLoader.setContent(gameSelectPopup);
            helpLoader.showWithGravity(Gravity.BOTTOM);
        }
    }

    @Override
    public void refreshHelpView() {
        super.refreshHelpView();
        if (callback != null) {
            // gameId 0 closes the game and hides coverView; any other value reports that game and
            // shows coverView. Nothing happens without a callback.
            if (gameId == 0) {
                callback.onGameClosed();
                if(coverView != null)
                    coverView.setVisibility(View.GONE);
            } else {
                callback.onGameSelected(gameId);
                if(coverView != null)
                    coverView.setVisibility(View.VISIBLE);
            }
        }
    }


    public void setProgramRunning(boolean running) {
        programRunning = running;
    }

    public void dismissGamePanel() {
        // The loader is dismissed only when it is showing the game popup, so other content placed
        // in the shared loader is left alone.
        if (helpLoader != null && helpLoader.isShowing() && (helpLoader.getContent() instanceof GameSelectPopup)) {
            helpLoader.dismiss();
        }
        if (gameSelectPopup != null) {
            gameSelectPopup.release();
            // Nulling it makes the next showGamePanel build a new popup.
            gameSelectPopup = null;
        }
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        dismissGamePanel();
    }
}
