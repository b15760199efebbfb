/*
 * Runs an HTML5 game panel inside the room for the current host and builds the signed URL that the
 * panel loads. onHostIdChanged keeps the host uid as gameId and looks up that host's RoomInfo3,
 * which gives the base URL and the body height. onNewRoom keeps the GiftBundle that supplies the
 * channel, family and source parameters. setGameDisabled then either hides the panel or builds the
 * URL and passes it through showGameUrl, showGame and loadGameUrl, which create the
 * RoomH5ActionGameLayout on first use, inflate its body from a ViewStub and start the game. Room
 * show, new-room and destroy callbacks dismiss any dialog and hide the panel.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.kkcommon.room.RoomH5ActionGameLayout;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomInfo3;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.TaskInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Md5Util;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

public class H5ActionGameManager extends UserIdManager implements RoomEventListener.VisibilityListener {

    /**
     * Set by onNewRoom and cleared by onBeforeShow. The gift callback, buildGameUrl and buildSign
     * read it directly, so a room must be delivered before a gift is picked or a URL is built.
     */
    private GiftBundle roomInfo;

    private BaseRoomFragment fragment;

    /**
     * Created by the first showGame call and set back to null in onDestroy2.
     */
    private RoomH5ActionGameLayout gameLayout;
    private Context context;
    private View rootView;
    /**
     * Inflated once from the ViewStub by initGameBody and reused after that; it is the parent that
     * gameLayout is added to.
     */
    private RelativeLayout gameBody;
    private Dialog dialog;
    private RoomCallbacks.RoomListener listener;

    public H5ActionGameManager(BaseRoomFragment fragment, View rootView, Context context, RoomCallbacks.RoomListener listener) {
        this.fragment = fragment;
        this.rootView = rootView;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Does nothing before the layout exists. Only the layout is hidden and ended; gameBody keeps
     * whatever visibility it has.
     */
    public void hideGameLayout() {
        if (gameLayout != null) {
            gameLayout.setVisibility(View.GONE);
            gameLayout.onEnd();
        }
    }

    /**
     * Type 2 is the only task type that showGame loads, so the URL is wrapped as that type.
     */
    public void showGameUrl(String url, boolean showLoading) {
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.type = 2;
        taskInfo.target = url;
        showGame(taskInfo, showLoading);
    }

    public void showGame(TaskInfo taskInfo, boolean showLoading) {
        // The layout is built before the null check, so a null task still creates and attaches it.
        if (gameLayout == null)
            initGameLayout();

        if (taskInfo == null)
            return;
        // Type 2 loads the target URL; every other type only shows the task_wait toast.
        switch (taskInfo.type) {
            case 2:
                loadGameUrl(taskInfo.target);
                break;
            default:
                CommonUtil.showShortToastById(context, R.string.task_wait);
        }
    }

    private void initGameLayout() {
        gameLayout = new RoomH5ActionGameLayout(context);
        gameLayout.setListener(new RoomH5ActionGameLayout.GameListener() {
            @Override
            public void onGiftSelected(Gift gift, int tabPos) {
                // The receiving member is built from the current room's channel and owner ids, so
                // roomInfo must be set here.
                if (H5ActionGameManager.this.listener != null)
                    H5ActionGameManager.this.listener.onGiftSelected(gift, new RoomMember(H5ActionGameManager.this.roomInfo.getChannelId(), H5ActionGameManager.this.roomInfo.getOwnerId(),0), tabPos);
            }

            @Override
            public void onTaskRequested() {
                if (H5ActionGameManager.this.listener != null)
                    H5ActionGameManager.this.listener.onCancelled();
            }
        });
        // Order matters here: initGameBody must create gameBody before the layout can be added to
        // it.
        gameLayout.setRootView(rootView);
        initGameBody();
        gameBody.addView(gameLayout);

        gameLayout.setLayoutVisibilityListener(new RoomH5ActionGameLayout.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // Only VISIBLE and GONE are reported; INVISIBLE reaches the listener as neither
                // onShown nor onHidden.
                if (H5ActionGameManager.this.listener != null && visibility == View.VISIBLE)
                    H5ActionGameManager.this.listener.onShown();
                if (H5ActionGameManager.this.listener != null && visibility == View.GONE)
                    H5ActionGameManager.this.listener.onHidden();
            }
        });

        gameLayout.setShowContentListener(new RoomCallback() {
            @Override
            public void onCompleted() {
                if (H5ActionGameManager.this.listener != null)
                    H5ActionGameManager.this.listener.onHidden();
            }
        });

        gameLayout.setOnReLayoutListener(new RoomH5ActionGameLayout.ReLayoutListener() {
            @Override
            public void onLayoutScaled(float scale) {
                // A scale of -1 resets the body to fill its parent. Any other scale sets the
                // height to screenWidth times scale, aligned to the bottom. For example,
                // screenWidth 1080 and scale 0.75 give 810; that height is kept unless it exceeds
                // fallbackWidth minus widthOffset, in which case the body fills the parent.
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                if(scale != -1.0f){
                    int height = (int)(AppConfig.screenWidth * scale);
                    rlp.height = (height > AppConfig.fallbackWidth - AppConfig.widthOffset) ? RelativeLayout.LayoutParams.MATCH_PARENT : height;
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                gameBody.setLayoutParams(rlp);
            }
        });
    }

    private void initGameBody() {
        if (gameBody == null) {
            // Inflating replaces the stub in the hierarchy, so a later lookup finds no stub; the
            // null check lets an already inflated body be found by its own id.
            ViewStub gameStub = (ViewStub) rootView.findViewById(R.id.room_h5_action_game_layout);
            if (gameStub != null)
                gameStub.inflate();
            gameBody = (RelativeLayout) rootView.findViewById(R.id.h5_action_body);
        }
        // The body is resized only when game info was found for the host: full screen width, the
        // host's imageHeight converted from dp to pixels, and aligned to the bottom.
        if(roomDetail != null){
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) gameBody.getLayoutParams();
            rlp.width = AppConfig.screenWidth;
            rlp.height = CommonUtil.dpToPxCtx(context, (float) roomDetail.imageHeight);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            gameBody.setLayoutParams(rlp);
        }
    }

    private void loadGameUrl(String url) {
        // This runs again on each load, so the body height follows the latest roomDetail.
        initGameBody();
        // gameId is the host uid last passed to onHostIdChanged, which gives 0 if no host has been
        // seen yet.
        gameLayout.setGameId(gameId);
        gameLayout.getGameGiftData();
        gameLayout.startGame(url, fragment.getRoomId());
        gameLayout.setVisibility(View.VISIBLE);
        gameBody.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        // The old room's data is dropped here and filled again by the next onNewRoom.
        roomInfo = null;
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();
        hideGameLayout();
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        hideGameLayout();
        // context and rootView become null, so showGame must not be called again on this instance.
        gameLayout = null;
        dialog = null;
        context = null;
        rootView = null;
    }

    @Override
    public void onNewRoom(GiftBundle roomInfo) {
        this.roomInfo = roomInfo;
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();
        hideGameLayout();
    }

    private long gameId;
    /**
     * Null when AppSettings has no game info for the host; buildGameUrl then returns null and
     * initGameBody skips resizing.
     */
    private RoomInfo3 roomDetail;

    @Override
    public void onHostIdChanged(long uid) {
        super.onHostIdChanged(uid);
        gameId = uid;
        roomDetail = AppSettings.getInstance().findGameInfo(uid);
    }

    @Override
    public void setGameDisabled(boolean valid) {
        // The game is shown only when isCurrentUserValid() is false and the flag is true; each
        // other combination hides it.
        if (isCurrentUserValid()) {
            hideGameLayout();
        } else if (valid) {
            // When no game info is known for the host, buildGameUrl returns null and that null is
            // passed on as the target URL.
            showGameUrl(buildGameUrl(gameId), false);
        } else {
            hideGameLayout();
        }
    }

    /**
     * Appends a query to the host's gameUrl. A guest gets userId 0, token 0 and identity guest. A
     * signed-in user gets their id and token plus an identity: mystery if set, actor when their
     * user id equals the room's channel id, otherwise normal. Room, app, time and sign parameters
     * follow.
     */
    private String buildGameUrl(long channelId) {
        StringBuilder u = new StringBuilder();

        if(roomDetail == null)
            return null;
        u.append(roomDetail.gameUrl);
        if (!AppSettings.getInstance().isGuest()) {
            u.append("?userId=");
            u.append(AppSettings.getInstance().getUserId());
            u.append("&token=");
            u.append(AppSettings.getInstance().getToken());
            if (AppSettings.getInstance().isMystery()) {
                u.append("&identity=mystery");
            } else {
                if (AppSettings.getInstance().getUserId() == roomInfo.getChannelId()) {
                    u.append("&identity=actor");
                } else {
                    u.append("&identity=normal");
                }

            }
        } else {
            u.append("?userId=0&token=0&identity=guest");
        }
        u.append("&channelId=");
        u.append(roomInfo.getChannelId());

        u.append("&appId=");
        u.append(GlobalConfig.versionCode);

        u.append("&familyId=");
        u.append(roomInfo.userId2);

        u.append("&roomSource=");
        u.append(roomInfo.getSource());

        u.append("&roomType=");
        u.append(GlobalConfig.versionCode);

        // The timestamp is read once and passed to buildSign, so the signed t matches the t in the
        // query.
        long t = System.currentTimeMillis();
        u.append("&t=");
        u.append(t);

        u.append("&sign=");
        u.append(buildSign(t));

        return u.toString();
    }

    // md5 over the parameters in key order, followed by the secret
    private String buildSign(long t) {
        final String KEY = "YOUR_SIGN_SECRET";
        // The name and value of each pair are joined with no separator; the values must match
        // those written by buildGameUrl, or the sign will not match the query.
        StringBuilder raw = new StringBuilder();
        raw.append("appId");
        raw.append(GlobalConfig.versionCode);

        raw.append("channelId");
        raw.append (roomInfo.getChannelId());

        raw.append("familyId");
        raw.append (roomInfo.userId2);

        // The identity is chosen in the same order as in buildGameUrl, guest first, then mystery,
        // then actor versus normal; the two must change together.
        if (AppSettings.getInstance().isGuest()) {
            raw.append("identity");
            raw.append("guest");
        } else {
            if (AppSettings.getInstance().isMystery()) {
                raw.append("identity");
                raw.append("mystery");
            } else {
                if (AppSettings.getInstance().getUserId() == roomInfo.getChannelId()) {
                    raw.append("identity");
                    raw.append("actor");
                } else {
                    raw.append("identity");
                    raw.append("normal");
                }
            }
        }

        raw.append("roomSource");
        raw.append(roomInfo.getSource());

        raw.append("roomType");
        raw.append(GlobalConfig.versionCode);

        raw.append("t");
        raw.append(t);

        // Guests sign token 0 and userId 0, the same values their query carries.
        if (AppSettings.getInstance().isGuest()) {
            raw.append("token"); raw.append("0");
            raw.append("userId"); raw.append("0");
        } else {
            raw.append("token"); raw.append(AppSettings.getInstance().getToken());
            raw.append("userId"); raw.append(AppSettings.getInstance().getUserId());
        }
        raw.append(KEY);
        return Md5Util.md5(raw.toString());

    }

    @Override
    public void onHide() {
        // When the room is hidden, the layout gets onBegin; nothing happens before the layout
        // exists.
        if (gameLayout != null){
            gameLayout.onBegin();
        }
    }

    @Override
    public void onShow() {
        // When the room is shown, the layout gets onCancel.
        if (gameLayout != null){
            gameLayout.onCancel();
        }
    }
}
