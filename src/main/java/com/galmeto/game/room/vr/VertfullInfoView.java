/*
 * A reusable info panel for the user shown in a room, filled again each time it is bound. The
 * inflated children are looked up once in onFinishInflate, which also registers the panel with
 * TaskManager so follow and unfollow results reach onResult; release unregisters it. initData
 * binds a user id, hides the panel and clears old values. updateRoomInfo then posts the info to
 * the Handler, which fills the avatar, nickname and follow button and shows the panel. The Handler
 * also carries speed and user-count updates, so these setters can be called from other threads,
 * and initData and release drop any of its pending work.
 */
package com.galmeto.game.room.vr;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.game.GameManager;
import com.galmeto.game.room.R;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.cfg.GlobalConfig;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.RoomPairTask;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.FollowFansParser;
import com.galmeto.kkcommon.parser.UnfollowParser;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;

/**
 * 可重用的房间信息面板，通过重新绑定数据来更新显示
 */
public class VertfullInfoView extends RelativeLayout implements ResultCallback {
    private final String TAG = VertfullInfoView.class.getSimpleName();
    private CircleImageView avatarView;
    private TextView nickView;
    private TextView moneyView;
    private TextView userCountView;
    private UserInfo2 roomInfo;
    private long roomId, userId;
    private int roomType;
    private String listenerKey;
    private ActionListener actionListener;
    private TextView followButton;
    private View monLayout;
    private Context context;
    private int normalSpeedColor = Color.parseColor("#ffffff");
    private int slowSpeedColor = Color.parseColor("#f64b4b");
    private TextView speedView;
    private TextView monIconView;
    private FollowListener followListener;
    private AnimationDrawable loadingAnimation;
    //region interface
    public interface ActionListener {
        boolean canFollow();
        void onInfoClick(UserInfo2 userInfo2);
        void onMoneyClick();
    }
    //endregion

    //region 更新用户信息handler
    private final int MSG_UPDATE_INFO = 2;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * builds the view; every UI update from another thread goes through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_INFO:
                    UserInfo2 userInfo = (UserInfo2) msg.obj;
                    if (userInfo != null) {
                        updateSimpleInfo(userInfo);
                    }
                    break;
            }
        }
    };
    //endregion

    //region 构造函数
    public VertfullInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views only exist after inflation, so initData, release and the update methods depend on
        // this having run.
        initViews();
    }
    //endregion

    //region ui初始化
    private void initViews() {
        DebugLog.verbose(TAG, "init");
        // The key returned here is what release uses to unregister.
        listenerKey = TaskManager.getInstance().register(this);
        avatarView = (CircleImageView) findViewById(R.id.avatar);
        findViewById(R.id.simple_info).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onInfoClick(roomInfo);
                }
            }
        });
        // In the layout editor only the avatar and click handler are set up; the other child views
        // stay null.
        if (!isInEditMode()) {
            avatarView.setDrawBackground(false);
            nickView = (TextView) findViewById(R.id.nick);
            userCountView = (TextView) findViewById(R.id.usercount);
            monIconView = (TextView) findViewById(R.id.mon_icon);
            monLayout = findViewById(R.id.mon_lay);
            monLayout.setVisibility(GONE);
            moneyView = (TextView) findViewById(R.id.money);
            monLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onMoneyClick();
                    }
                }
            });
            followButton = (TextView) findViewById(R.id.attention_btn);
            followButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestFollow();
                }
            });
            speedView = (TextView) findViewById(R.id.netspeed);
            speedView.setVisibility(GONE);
        }
    }

    public void requestFollow() {
        // Nothing is sent unless an ActionListener is set and allows following.
        if (actionListener!= null && actionListener.canFollow()) {
            TaskRegistry.getInstance().submit(new RoomPairTask(context, userId, 0L));
        }
    }
    //endregion
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    //region 初始化相关数据
    public synchronized void initData(int type, long id) {
        DebugLog.verbose(TAG, "initData " + type);
        userId = id;
        roomType = type;
        // The panel stays hidden until the first posted update for the new user calls
        // updateSimpleInfo.
        setVisibility(INVISIBLE);
        avatarView.setImageResource(R.drawable.kk_head_avatar_nosex);
        roomInfo = null;
        // Drops queued updates from the previous binding so old info cannot show for the new user.
        handler.removeCallbacksAndMessages(null);
        nickView.setText(null);
        userCountView.setText(null);
        moneyView.setText(null);
        // When versionCode is 1 and the bound user is the logged-in profile, the money row is
        // hidden and given its own label; in every other case it uses the income label.
        if (GlobalConfig.versionCode == 1) {
            boolean self = userId == CommonSettings.getInstance().getProfileC();
            if (self) {
                monLayout.setVisibility(GONE);
                monIconView.setText(ResUtil.getString2("kk_money"));
            } else {
                monIconView.setText(ResUtil.getString2("kk_bang_income_money"));
            }
        } else {
            monIconView.setText(ResUtil.getString2("kk_bang_income_money"));
        }
    }
    //endregion

    //region 隐藏魔豆标签
    public void hideMonLayout() {
        if (monLayout != null) {
            monLayout.setVisibility(INVISIBLE);
        }
    }
    //endregion

    //region 设置网速
    public void setSpeed(final float speed) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Divides by 1024 and rounds to one decimal: 1536 gives 1.5, while 51 gives 0.0
                // and turns the text red.
                float kb = Math.round(speed / 1024 * 10) / 10f;
                DebugLog.info(TAG, "kb = " + kb);
                if (kb > 0) {
                    speedView.setTextColor(normalSpeedColor);
                } else {
                    speedView.setTextColor(slowSpeedColor);
                }
                speedView.setVisibility(VISIBLE);
                speedView.setText(String.valueOf(kb) + " KB/s");
            }
        });
    }
    //endregion

    //region 释放资源
    public void release() {
        DebugLog.verbose(TAG, "destroy ");
        if (listenerKey != null) {
            // Unregistering stops result delivery; the key is then cleared so a second release
            // skips this step.
            TaskManager.getInstance().unregister(listenerKey);
        }
        listenerKey = null;
        avatarView.setImageResource(R.drawable.kk_head_avatar_nosex);
        roomInfo = null;
        handler.removeCallbacksAndMessages(null);
        nickView.setText(null);
        userCountView.setText(null);
        moneyView.setText(null);
        if (loadingAnimation != null) {
            loadingAnimation.stop();
            loadingAnimation = null;
        }
    }
    //endregion

    //region 更新
    public synchronized void updateRoomInfo(UserInfo2 userInfo) {
        DebugLog.verbose(TAG, "updateRoominfo " + userInfo);
        // A null info is ignored; otherwise the bound info and roomId are stored under the view
        // lock before the UI update is queued.
        if (userInfo != null) {
            roomInfo = userInfo;
            roomId = userInfo.getUserId();
            Message message = handler.obtainMessage(MSG_UPDATE_INFO);
            message.obj = userInfo;
            handler.sendMessage(message);
        }
    }
    //endregion

    //region 更新简版用户信息
    private synchronized void updateSimpleInfo(UserInfo2 userInfo) {
        DebugLog.verbose(TAG, "updateSimple " + userInfo);
        if (userInfo != null) {
            // Reached on the Handler's thread, which is where the panel becomes visible again
            // after initData.
            setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(userInfo.getDisplayName())) {
                // The value from getDisplayName is handed to Glide as the image source, and the
                // load is skipped when it is empty.
                Glide.with(context.getApplicationContext()).load(userInfo.getDisplayName()).asBitmap().placeholder(R.drawable.kk_head_avatar_nosex).into(avatarView);
            }
            String nickStr = userInfo.getCountry();

            // Names over five characters are cut to five plus an ellipsis: "abcdefg" becomes
            // "abcde..."; exactly five stays as is.
            if (!TextUtils.isEmpty(nickStr) && nickStr.length() > 5) {
                nickStr = nickStr.substring(0, 5) + "...";
            }
            nickView.setText(nickStr);
            String type = userInfo.getCoverPhoto();
            DebugLog.info(TAG, "type = " + type);
            // The button is hidden only when a token exists and the bound user is followed already
            // or is the logged-in user.
            boolean hasFollowed = !TextUtils.isEmpty(GameManager.getInstance().getToken()) && (GameManager.getInstance().isFollowing(userId) || GameManager.getInstance().getUserId() == userId);
            if (hasFollowed) {
                followButton.setVisibility(GONE);
            } else {
                followButton.setVisibility(VISIBLE);
            }
        }

    }
    //endregion

    public void showUserCount(final int count) {
        DebugLog.verbose(TAG, "onGetUserCount : " + count);
        // Posted so the count can be set from any thread; it is formatted through the
        // kk_vertinfo_ppcount string.
        handler.post(new Runnable() {
            @Override
            public void run() {
                userCountView.setText(context.getString(R.string.kk_vertinfo_ppcount,  String.valueOf(count)));
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void onResult(BaseParser parser) throws Exception {
        if (parser instanceof FollowFansParser) {
            // Results for a user other than the one bound now are ignored, so a late reply after
            // rebinding changes nothing.
            if (((FollowFansParser) parser).getFollowId() == userId) {
                if (parser.isSuccess()) {
                    followButton.setVisibility(GONE);
                    if (followListener != null) {
                        followListener.onFollow();
                    }
                }
            }
        } else if (parser instanceof UnfollowParser) {
            // A successful unfollow for the bound user shows a toast and brings the follow button
            // back.
            if (((UnfollowParser) parser).getFollowId() == userId) {
                if (parser.isSuccess()) {
                    CommonUtil.showShortToastById(context, R.string.kk_cancel_attention);
                    followButton.setVisibility(VISIBLE);
                }
            }
        }
    }

    public void setFollowListener(FollowListener followListener) {
        this.followListener = followListener;
    }

    public interface FollowListener {
        void onFollow();
    }
}
