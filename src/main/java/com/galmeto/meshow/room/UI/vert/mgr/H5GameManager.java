/*
 * Shows H5 game content for a room in one of several ways, chosen by TaskInfo.type and limited by
 * a minimum user level. showGameUrl, which does nothing while setGameDisabled(true) is in effect,
 * and showGameUrlForced wrap a URL in a TaskInfo and call showGame. showGame builds the
 * RoomH5GameLayout on first use inside a body inflated from a stub, checks the level, and then
 * offers a dialog to enter another room, loads the URL into the in-room layout, opens it in a
 * separate web activity, or shows a toast. Loading in place and opening the web activity are both
 * skipped when the vertical room fragment reports that login is required. The back key closes a
 * visible layout.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.TaskInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.RoomH5GameLayout;
import com.galmeto.meshow.room.UI.base.BaseMeshowRoomFragment;
import com.galmeto.meshow.room.UI.base.BaseVertRoomFragment;

public class H5GameManager extends BaseRoomPresenter implements RoomEventListener.HostListener{

    private RoomH5GameLayout gameLayout;
    private Context context;
    private View rootView;
    private RelativeLayout gameBody;
    /**
     * Only one dialog is kept; each new dialog dismisses the previous one first.
     */
    private Dialog dialog;
    private RoomCallbacks.RoomListener listener;

    private BaseRoomFragment roomSession;

    /**
     * Only showGameUrl reads this; the forced path ignores it.
     */
    private boolean gameDisabled;

    public H5GameManager(BaseRoomFragment roomSession, View rootView, Context context, RoomCallbacks.RoomListener listener) {
        this.roomSession = roomSession;
        this.rootView = rootView;
        this.context = context;
        this.listener = listener;
    }

    public void hideGameLayout() {
        if (gameLayout != null) {
            gameLayout.setVisibility(View.GONE);
            gameLayout.onEnd();
        }
    }

    @Override
    public void setGameDisabled(boolean disabled) {
        // Only stores the flag; a game already on screen stays visible.
        this.gameDisabled = disabled;
    }

    public void showGameUrl(String url, boolean showLoading) {
        if (!gameDisabled) {
            TaskInfo taskInfo = new TaskInfo();
            taskInfo.type = 2;
            taskInfo.target = url;
            showGame(taskInfo, showLoading);
        }
    }

    // 强制显示游戏
    public void showGameUrlForced(String url) {
        // Type 4 opens the URL in a separate web activity, and showLoading is true so that case
        // acts. This path skips the gameDisabled check but still goes through the level check and
        // isGameBlocked.
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.type = 4;
        taskInfo.target = url;
        showGame(taskInfo, true);
    }

    public void showGame(TaskInfo taskInfo, boolean showLoading) {
        if (gameLayout == null)
            initGameLayout();

        if (taskInfo == null)
            return;

        // check min level
        try {
            // If minLevel is missing or not a number, parseInt throws NumberFormatException, which
            // is caught, so the level check is skipped and the task goes on. For example, user
            // level 3 with minLevel "5" shows the limit dialog for level 5 and returns.
            if (AppSettings.getInstance().getUserLevel() < Integer.parseInt(taskInfo.minLevel)) {
                showVipLimitDialog(Integer.parseInt(taskInfo.minLevel));
                return;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Type 1 asks to enter another room, but only when showLoading is true. Type 2 loads in
        // place. Type 3 does nothing. Type 4 opens the web activity. Any other type shows the
        // task_wait toast.
        switch (taskInfo.type) {
            case 1:
                if (showLoading)
                    showGotoGameDialog(taskInfo);
                break;
            case 2:
                loadGameUrl(taskInfo.target);
                break;
            case 3:
                break;
            case 4:
                if(!isGameBlocked() && showLoading)
                    openGameWebview(taskInfo.target, taskInfo.title);
                break;
            default:
                CommonUtil.showShortToastById(context, R.string.task_wait);
        }
    }

    /**
     * The target URL and the title are passed to ActionWebview as extras, with its H5 title bar
     * turned on.
     */
    private void openGameWebview(String url,String title) {
        Intent h5 = new Intent(context, ActionWebview.class);
        h5.putExtra("ActionWebview.title", title);
        h5.putExtra("ActionWebview.url", url);
        h5.putExtra("ActionWebview.isShowH5Title", true);
        context.startActivity(h5);
    }

    private void showVipLimitDialog(int limitLevel) {
        if (dialog != null)
            dialog.dismiss();
        String formatLimitStr = String.format(context.getResources().getString(R.string.kk_room_game_vip_limit_tip), limitLevel + "");
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The shop opens only for the two fragment types checked here; for any other type
                // the positive button just closes the dialog.
                if(roomSession instanceof BaseVertRoomFragment) {
                    ((BaseVertRoomFragment)roomSession).openShopWebview(roomSession.getRoomId(),0);
                } else if (roomSession instanceof BaseMeshowRoomFragment) {
                    ((BaseMeshowRoomFragment)roomSession).openShopWebview(roomSession.getRoomId(),0);
                }
            }
        };
        dialog = CommonUtil.createDialog(context, null, formatLimitStr, context.getResources().getString(R.string.kk_room_game_vip_dialog_postive_btn), positiveListener, context.getResources().getString(R.string.kk_cancel), null, true);
        dialog.setCanceledOnTouchOutside(true);
    }

    private void showGotoGameDialog(final TaskInfo taskInfo) {
        if (dialog != null)
            dialog.dismiss();
        if (taskInfo == null)
            return;
        // The dialog names the current room's title, or a default label when the title is null,
        // together with the task title.
        String formatStr = String.format(context.getResources().getString(R.string.kk_room_game_goto_game_tip), roomSession.getRoomInfo2().getTitle() != null ? roomSession.getRoomInfo2().getTitle() : context.getResources().getString(R.string.kk_room_activity_current_title), taskInfo.title);
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The target must be a numeric room id; it is parsed on click and used for both id
                // arguments of enterRoomFresh.
                CommonUtil.enterRoomFresh(context, Long.parseLong(taskInfo.target), Long.parseLong(taskInfo.target), 1, 1, null);
            }
        };
        dialog = CommonUtil.createDialog(context, null, formatStr, context.getResources().getString(R.string.kk_in), positiveListener, context.getResources().getString(R.string.kk_cancel), null, true);
        dialog.setCanceledOnTouchOutside(true);
    }

    private void initGameLayout() {
        gameLayout = new RoomH5GameLayout(context);
        gameLayout.setListener(new RoomH5GameLayout.OnGoldTaskListener() {
            @Override
            public void onShowGoldTask() {
                // A request for the gold task is reported to the listener as onCancelled.
                if (H5GameManager.this.listener != null)
                    H5GameManager.this.listener.onCancelled();
            }
        });
        initGameBody();
        gameBody.addView(gameLayout);

        gameLayout.setLayoutVisibilityListener(new RoomH5GameLayout.OnVisibilityChangedListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // Only VISIBLE and GONE reach the listener; INVISIBLE is not reported.
                if (H5GameManager.this.listener != null && visibility == View.VISIBLE)
                    H5GameManager.this.listener.onShown();
                if (H5GameManager.this.listener != null && visibility == View.GONE)
                    H5GameManager.this.listener.onHidden();
            }
        });

        gameLayout.setShowContentListener(new RoomCallback() {
            @Override
            public void onCompleted() {
                if (H5GameManager.this.listener != null)
                    H5GameManager.this.listener.onHidden();
            }
        });

        gameLayout.setOnReLayoutListener(new RoomH5GameLayout.OnReLayoutListener() {
            @Override
            public void onHeightChanged(float percent) {
                // A percent of -1 makes the body fill its parent. Otherwise the height is
                // screenWidth times percent, and the body fills the parent instead when that
                // height exceeds fallbackWidth minus widthOffset. For example, 1080 times 0.5
                // gives 540.
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                if(percent != -1.0f){
                    int height = (int)(AppConfig.screenWidth * percent);
                    rlp.height = (height > AppConfig.fallbackWidth - AppConfig.widthOffset) ? RelativeLayout.LayoutParams.MATCH_PARENT : height;
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                gameBody.setLayoutParams(rlp);
            }
        });
    }

    private void initGameBody() {
        if (gameBody == null) {
            ViewStub gameStub = (ViewStub) rootView.findViewById(R.id.room_h5_game_layout);
            if (gameStub != null)
                gameStub.inflate();
            gameBody = (RelativeLayout) rootView.findViewById(R.id.h5_body);
        }
        // The body is always reset to full width and 10/11 of the screen width in height,
        // bottom-aligned; for example, 1100 px gives 1000 px. A load therefore replaces any height
        // set earlier by onHeightChanged.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) gameBody.getLayoutParams();
        rlp.width = AppConfig.screenWidth;
        rlp.height = (int)(AppConfig.screenWidth * 10f / 11f);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        gameBody.setLayoutParams(rlp);
    }

    private boolean isGameBlocked() {
        // Only a vertical room fragment can block games; any other fragment type is never blocked.
        return roomSession instanceof BaseVertRoomFragment && ((BaseVertRoomFragment)roomSession).isLoginRequired();
    }

    private void loadGameUrl(String url) {
        if(!isGameBlocked()) {
            initGameBody();
            gameLayout.showGame(url, roomSession.getRoomId());
            gameLayout.setVisibility(View.VISIBLE);
            gameBody.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        hideGameLayout();
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        hideGameLayout();
        gameLayout = null;
        dialog = null;
        context = null;
        rootView = null;
    }

    /**
     * @return 是否处理
     * */
    @Override
    public boolean onBackPressed2(boolean handled) {
        // isShown is true only when the layout and all its ancestors are visible. The key is
        // consumed only when a visible game was closed.
        if (gameLayout != null && gameLayout.isShown()) {
            hideGameLayout();
            return true;
        }
        return false;
    }

    @Override
    public void onNewRoom(GiftBundle roomInfo) {
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();
        hideGameLayout();
    }

    @Override
    public void onHostIdChanged(long hostId) {
    }
}
