/*
 * Tracks the game open in a vertical room and manages its help icon, the video cover view and the
 * shared game layout. setGameId stores the id in CommonSettings, resolves the game's RoomInfo3
 * from the AppSettings list and wires the help icon to open a help page in a web view;
 * setGameOpened and the keyboard callbacks then decide whether the help layout is visible. A new
 * room or a hidden page sends a game-cancel message through the room message sender. A new room
 * also tells GameHelpListener that an open game closed. On app foreground and background, it
 * recomputes the static LayoutType.TYPE_VERT_GAME size and reports it through the callback. The
 * instance registers with LifecycleDispatcher when built and unregisters in onDestroy2.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.k.LayoutType;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomMessageSender;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomInfo3;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.LifecycleDispatcher;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

import java.util.List;

public class GameHelpViewManager extends BaseRoomPresenter implements LifecycleDispatcher.LifecycleListener, RoomEventListener.PageListener {

    /**
     * Owner callbacks; of these, this class itself calls only onGameClosed and
     * onGameLayoutChanged.
     */
    public interface GameHelpListener {
        public void onHelpShown();
        public void onGameSelected(long gameId);
        public void onGameClosed();
        public void onGameLayoutChanged(long gameId);
    }

    protected Context context;
    protected View rootView;
    protected RoomPopper helpLoader;
    /**
     * May be null; every send in this class checks it first.
     */
    protected final RoomMessageSender roomManager;
    private View helpLayout;
    protected ImageView helpImage;
    protected View coverView;
    protected long gameId;
    /**
     * Cached by setGameId and read by refreshHelpView for the icon, while getGameInfo performs a
     * fresh AppSettings lookup instead.
     */
    protected RoomInfo3 gameInfo;
    protected boolean gameOpened;
    protected GameHelpListener callback;
    private boolean hasHelp;
    private boolean isHelpHidden;

    /**是否固定布局*/
    protected boolean isLayoutFixed = false;

    /**
     * The view lookups may return null; helpLayout, helpImage and coverView are null-checked where
     * refreshHelpView and the keyboard callbacks use them. The registration here is paired with
     * the unregister in onDestroy2.
     */
    public GameHelpViewManager(Context context, View rootView, boolean hasHelp, RoomMessageSender actionManager) {
        this.context = context;
        this.rootView = rootView;
        this.roomManager = actionManager;
        this.hasHelp = hasHelp;

        helpLoader = new RoomPopper(rootView);
        helpLayout = this.rootView.findViewById(R.id.game_help_layout);
        helpImage = (ImageView) this.rootView.findViewById(R.id.game_help);
        coverView = this.rootView.findViewById(R.id.video_view_cover);
        LifecycleDispatcher.register(this);
    }

    public long getGameId() {
        return gameId;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
        // 设置当先session下游戏id
        CommonSettings.getInstance().setSessionTime(this.gameId);
        // Id 0 means no game: the cached info is cleared and the help icon's click listener is not
        // touched.
        if (this.gameId == 0) {
            gameInfo = null;
        } else {
            gameInfo = findGameInfo(this.gameId);
            // For ids other than 3, the click handler looks the info up again at click time from
            // the current gameId, so a later setGameId changes which page opens; id 3 removes the
            // handler.
            if (isNotSpecialGame(this.gameId) && helpImage != null) {
                helpImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomInfo3 gameInfo = findGameInfo(GameHelpViewManager.this.gameId);
                        if (gameInfo != null) {
                            openWebPage(gameInfo.helpUrl, gameInfo.helpTitle);
                        }
                    }
                });
            } else if (helpImage != null) {
                helpImage.setOnClickListener(null);
            }
        }
    }

    private boolean isNotSpecialGame(long gameId) {
        return gameId != 3;
    }

    public boolean isGameOpened() {
        return gameOpened;
    }

    public void setGameOpened(boolean gameOpened) {
        this.gameOpened = gameOpened;
        // Visibility follows immediately, so callers need not refresh separately.
        refreshHelpView();
    }

    public RoomInfo3 getGameInfo() {
        return AppSettings.getInstance().findGameInfo(gameId);
    }

    @Override
    public void onPageShown() {

    }

    @Override
    public void onPageHidden() {
        if (roomManager != null) {
            roomManager.sendMessage(MessageJson.requestGameCancel());
        }
    }

    @Override
    public void onPageChanged(int state) {

    }

    public void setHelpHidden(boolean hidden) {
        isHelpHidden = hidden;
    }

    public boolean isHelpHidden() {
        return isHelpHidden;
    }

    /**
     * Passes url, title and a false isShow flag as ActionWebview extras; nothing starts if the
     * intent factory returns null.
     */
    public void openWebPage(String url, String title) {
        Intent intent = CommonUtil.createActionWebviewIntent(context);
        if (intent != null) {
            intent.putExtra("ActionWebview.url", url);
            intent.putExtra("ActionWebview.isShow", false);
            intent.putExtra("ActionWebview.title", title);
            context.startActivity(intent);
        }
    }

    @Override
    public void onNewRoom(GiftBundle giftBundle) {
        // An open game is reset and the owner told once; the cancel message is sent even when no
        // game was active.
        if (gameId != 0) {
            gameId = 0;
            gameOpened = false;
            if (callback != null) {
                callback.onGameClosed();
            }
        }

        if (roomManager != null) {
            roomManager.sendMessage(MessageJson.requestGameCancel());
        }
    }

    @Override
    public void onBeforeShow() {
        // Resets id and flag without notifying the callback or sending a cancel, unlike onNewRoom.
        gameId = 0;
        gameOpened = false;
        super.onBeforeShow();
    }

    public void setCallback(GameHelpListener callback) {
        this.callback = callback;
    }

    /**
     * Linear scan that returns the first entry whose gameId matches, or null when the list is null
     * or nothing matches.
     */
    protected RoomInfo3 findGameInfo(long gameId) {
        List<RoomInfo3> list = AppSettings.getInstance().getGameInfoList();
        if (list != null) {
            for (RoomInfo3 gameInfo : list) {
                if (gameInfo.gameId == gameId) {
                    return gameInfo;
                }
            }
        }

        return null;
    }

    /**刷新游戏相关的界面*/
    public void refreshHelpView() {
        // The help layout shows only when a game is open, the keyboard is not hiding the panel and
        // game info was resolved; if a game is open but info is missing, visibility is left
        // unchanged. In every other case, both the help layout and the cover are hidden.
        if (gameOpened && !isPanelHidden) {
            if (helpLayout != null && gameInfo != null) {
                helpLayout.setVisibility(View.VISIBLE);
                Glide.with(context).load(gameInfo.helpIcon).asBitmap().into(helpImage);
            }
        } else {
            if (helpLayout != null) {
                helpLayout.setVisibility(View.GONE);
            }
            if (coverView != null) {
                coverView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onKeyboardChange(int keyboardHeight, int bottomHeight) {
        super.onKeyboardChange(keyboardHeight, bottomHeight);
        // Passes 0 whatever the keyboard height; applyLayout does not read its parameter.
        if (gameOpened) {
            applyLayout(0);
        }
    }

    protected void applyLayout(int keyboardHeight) {
        // Skipped while LayoutType.needsRefresh is set, unless setLayoutFixed(true) was called.
        if (!isLayoutFixed && LayoutType.needsRefresh) {
            return;
        }

        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
        // A game at least as wide as the screen only clears the right margin; a narrower game, say
        // 720 on a 1080 screen, pins the cover to the top right at the game's size and shows it.
        if (LayoutType.TYPE_VERT_GAME.width >= AppConfig.screenWidth) {
            coverParams.rightMargin = 0;
        } else {
            coverParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            coverParams.topMargin = CommonUtil.getSmallItemSize();
            coverParams.rightMargin = CommonUtil.getSmallMargin();
            coverParams.width = LayoutType.TYPE_VERT_GAME.width;
            coverParams.height = LayoutType.TYPE_VERT_GAME.height;
            coverView.setVisibility(View.VISIBLE);
        }
    }

    public void setLayoutFixed(boolean fixed) {
        this.isLayoutFixed = fixed;
    }

    /**
     * True while the soft keyboard is shown; refreshHelpView keeps the help layout hidden during
     * that time.
     */
    private boolean isPanelHidden;

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        super.onKeyboardShown(keyboardHeight);
        isPanelHidden = true;
        if (helpLayout != null) {
            helpLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        isPanelHidden = false;
        if (gameOpened && helpLayout != null) {
            helpLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onForeground() {
        // Toasts are enabled in the foreground and disabled in the background.
        CommonUtil.setToastEnabled(true);

        if (gameOpened && callback != null) {
            int oldWidth = LayoutType.TYPE_VERT_GAME.width;
            int oldHeight = LayoutType.TYPE_VERT_GAME.height;
            // Height is the screen height minus the status bar, the small item size and a band of
            // screenWidth*495/750. With a 1920 screen height, 60 status bar, 100 item size and
            // 1080 width, the band is 712 and the height becomes 1048.
            LayoutType.TYPE_VERT_GAME.height = AppConfig.screenHeight - CommonUtil.getStatusBarHeight(CommonUtil.getAppContext()) - CommonUtil.getSmallItemSize() - AppConfig.screenWidth * 495 / 750;
            // Width scales by the same factor to keep the aspect ratio, so old sizes are read
            // before overwriting: 720x960 becomes 786x1048 in the example above.
            LayoutType.TYPE_VERT_GAME.width = (int) (oldWidth * (1f * LayoutType.TYPE_VERT_GAME.height) / oldHeight);
            LayoutType.TYPE_VERT_GAME.extraOffset = AppConfig.screenWidth - LayoutType.TYPE_VERT_GAME.width - CommonUtil.getSmallMargin();
            LayoutType.TYPE_VERT_GAME.topMargin = CommonUtil.getSmallItemSize();
            callback.onGameLayoutChanged(gameId);
        }
    }

    @Override
    public void onBackground() {
        CommonUtil.setToastEnabled(false);

        if (gameOpened && callback != null) {
            int oldWidth = LayoutType.TYPE_VERT_GAME.width;
            int oldHeight = LayoutType.TYPE_VERT_GAME.height;
            LayoutType.TYPE_VERT_GAME.height = AppConfig.screenHeight - CommonUtil.getStatusBarHeight(CommonUtil.getAppContext()) - CommonUtil.getSmallItemSize() - AppConfig.screenWidth * 495 / 750;
            // Unlike onForeground, large screens add widthOffset to the height, and the width is
            // clamped to the screen with extraOffset 0 when it would overflow.
            if (AppConfig.isLargeScreen()) {
                LayoutType.TYPE_VERT_GAME.height += AppConfig.widthOffset;
            }
            LayoutType.TYPE_VERT_GAME.width = (int) (oldWidth * (1f * LayoutType.TYPE_VERT_GAME.height) / oldHeight);
            if (LayoutType.TYPE_VERT_GAME.width >= AppConfig.screenWidth) {
                LayoutType.TYPE_VERT_GAME.width = AppConfig.screenWidth;
                LayoutType.TYPE_VERT_GAME.extraOffset = 0;
            } else {
                LayoutType.TYPE_VERT_GAME.extraOffset = AppConfig.screenWidth - LayoutType.TYPE_VERT_GAME.width - CommonUtil.getSmallMargin();
            }
            LayoutType.TYPE_VERT_GAME.topMargin = CommonUtil.getSmallItemSize();
            callback.onGameLayoutChanged(gameId);
        }
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        // Undoes the registration made in the constructor.
        LifecycleDispatcher.unregister(this);
    }
}
