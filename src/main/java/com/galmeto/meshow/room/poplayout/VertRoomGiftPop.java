/*
 * Builds and drives a bottom popup with two tabs, a menu list and a game list, both shown inside
 * one VertMorePopScroller. The view is inflated on the first createView call and cached; the tab
 * buttons switch the scroller between menus and games and log a page statistic. The owner feeds
 * data through the set and add list methods, toggles game mode, and can collapse the popup to a
 * single cancel button with updateTabs, which hides the more tab. Methods that touch the buttons
 * depend on createView having run first.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.GameInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.StealthMenuManager;

import java.util.List;

public class VertRoomGiftPop implements PopupContent {
    private final String tag = "VertRoomGiftPop";

    protected View contentView;
    protected Context context;
    protected RoomPopper callback;
    protected VertMorePopScroller scroller;
    private RoomCallbacks.GiftPopListener listener;

    protected TextView moreBtn;
    protected TextView gameBtn;
    /**
     * Size of the last game list passed in, or zero for null.
     */
    private int gameCount;
    /**
     * While true, the game tab cannot be opened; it is written only by setInGameMode.
     */
    private boolean inGameMode;

    public VertRoomGiftPop(Context context, RoomPopper callback, RoomCallbacks.GiftPopListener listener) {
        this.context = context;
        this.callback = callback;
        this.listener = listener;
    }

    @SuppressLint({"NewApi", "InflateParams"})
    @Override
    public View createView() {
        // Returning the cached view keeps the same buttons, scroller and listeners, so the view is
        // never inflated twice.
        if (contentView != null) {
            return contentView;
        }

        DebugLog.info(tag, "init View");

        contentView = LayoutInflater.from(context).inflate(
                R.layout.kk_room_pop_more_layout,
                null);

        scroller = (VertMorePopScroller) contentView.findViewById(R.id.scroller_layout);
        scroller.setListener(listener);

        moreBtn = (TextView) contentView.findViewById(R.id.more_btn);
        gameBtn = (TextView) contentView.findViewById(R.id.game_btn);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreBtn.setSelected(true);
                gameBtn.setSelected(false);
                scroller.switchToMenus();
                // The cast picks the insertPage overload that takes a Context, with a null
                // context.
                StatRemark.insertPage((Context) null, "300", "31038");

            }
        });
        gameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whether the more tab is visible decides this button's role, as set by
                // updateTabs.
                if(moreBtn.getVisibility() == View.VISIBLE){
                    // while in game mode the game tab can't be opened
                    if (inGameMode) {
                        CommonUtil.showShortToastById(context,R.string.kk_meshow_in_game_mode_tip);
                    } else {
                        gameBtn.setSelected(true);
                        moreBtn.setSelected(false);
                        scroller.switchToGames();
                        StatRemark.insertPage((Context) null, "300", "31037");
                    }
                }else{
                    // the button acts as "cancel" when the more tab is hidden
                    callback.dismiss();
                }
            }
        });

        return contentView;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    /**
     * The flag is stored first, so the click handler sees it even before the view exists, but the
     * text color only changes once the view is built and createView does not reapply it. With the
     * more tab visible and game mode on, the game label gets the fixed kk_333333 color; in every
     * other case the selector's state colors are restored.
     */
    public void setInGameMode(boolean inGame) {
        inGameMode = inGame;
        if(moreBtn != null){
            if (moreBtn.getVisibility() == View.VISIBLE) {
                if (inGameMode) {
                    gameBtn.setTextColor(context.getResources().getColor(R.color.kk_333333));
                } else {
                    gameBtn.setTextColor(context.getResources().getColorStateList(R.drawable.kk_room_pop_more_txt_selector));
                }
            } else {
                gameBtn.setTextColor(context.getResources().getColorStateList(R.drawable.kk_room_pop_more_txt_selector));
            }
        }
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public int getDefaultWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDefaultHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    /**
     * Passing true hides the more tab and relabels the game button as cancel; passing false shows
     * the more tab again. Either way the selection is reset to the more tab. Nothing happens
     * before createView.
     */
    public void updateTabs(boolean update) {
        if(contentView != null){
            moreBtn.setVisibility(update ? View.GONE : View.VISIBLE);
            gameBtn.setSelected(false);
            moreBtn.setSelected(true);
            if (update) {
                gameBtn.setText(R.string.kk_cancel);
            } else {
                gameBtn.setText(R.string.kk_room_tab_more);
            }
        }
    }

    public void setMoreList(List<StealthMenuManager.MenuItem> lists) {
        if (scroller != null)
            scroller.setMenus(lists);
    }

    public void setGameList(List<GameInfo> games) {
        // Example: a null or empty list gives 0, so with the more tab visible the game tab is
        // hidden. With the more tab hidden, the button stays visible because it then serves as
        // cancel.
        gameCount = games != null ? games.size() : 0;
        // moreBtn is read without a null check, so createView must have run first.
        if (moreBtn.getVisibility() == View.VISIBLE) {
            gameBtn.setVisibility(gameCount == 0 ? View.GONE : View.VISIBLE);
        } else {
            gameBtn.setVisibility(View.VISIBLE);
        }

        if (scroller != null) {
            scroller.setGames(games);
        }
    }

    public void addMoreList(List<StealthMenuManager.MenuItem> lists) {
        if (scroller != null)
            scroller.updateMenus(lists,false);
    }

    public void addGameList(List<GameInfo> games) {
        // Same visibility rule as setGameList, but the count covers only this added batch.
        gameCount = games != null ? games.size() : 0;
        if (moreBtn.getVisibility() == View.VISIBLE) {
            gameBtn.setVisibility(gameCount == 0 ? View.GONE : View.VISIBLE);
        } else {
            gameBtn.setVisibility(View.VISIBLE);
        }

        if (scroller != null) {
            scroller.updateGames(games,false);
        }
    }

    @Override
    public void release() {
        // Only the scroller is released; the cached contentView is kept, so a later createView
        // returns it as is.
        if (scroller != null) {
            scroller.release();
        }
    }
}
