/*
 * Builds a popup that compares two PK teams: a header row holds each team's anchor avatar, level
 * image, nickname and follow button, and below it a list shows both teams' fan rankings. The
 * three-argument constructor inflates the layout and wires every view and click handler. Callers
 * then set the avatar prefix and the two Badge objects, call bindTeams to paint the header, and
 * call setupAdapter to feed both fansList values into one PkUserRankAdapter. Avatar taps report a
 * user id through OnUserClickListener. Follow taps submit a RoomPairTask and record a stat entry.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.RoomPairTask;
import com.galmeto.kkcommon.room.chat.ChatCallback.TextTruncator;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks.OnUserClickListener;
import com.galmeto.meshow.room.rank.PkUserRankAdapter;

/**
 * PK用户排名列表菜单
 */
public class PkUserRankPopup extends BasePopupWindow {

    private View rootView;
    private Context context;
    private PkUserRankAdapter adapter;
    private OnUserClickListener listener;
    /**
     * Prepended verbatim to each team's avatar path, and handed to the adapter only when the
     * adapter is first created. It should be set before bindTeams and setupAdapter: concatenating
     * a null prefix yields a URL beginning with "null", and later changes never reach an existing
     * adapter.
     */
    private String avatarPrefix;

    // 主播信息相关
    private ListView rankListView;
    private ImageView backButton;
    private TextView titleView;
    private TextView leftTeamName;
    private TextView rightTeamName;
    /**
     * Inflated only while still null. All eight team widgets are looked up inside this header
     * view, not inside rootView.
     */
    private View anchorItemView;

    // 左队信息
    private CircleImageView leftHead;
    private ImageView leftLevelImg;
    private TextView leftName;
    private TextView leftAttention;

    // 右队信息
    private CircleImageView rightHead;
    private ImageView rightLevelImg;
    private TextView rightName;
    private TextView rightAttention;

    // 数据
    private Badge leftTeam;
    private Badge rightTeam;
    private Handler handler;
    /**
     * Passed to each RoomPairTask and stat record; it stays 0 when the popup is built with the
     * two-argument constructor.
     */
    private long roomId;

    /**
     * Only stores the view and a handler. Widgets and click handlers are wired only by the
     * three-argument constructor through initViews, so with this constructor alone every widget
     * field stays null.
     */
    public PkUserRankPopup(Context context, View view) {
        super(view);
        this.context = context;
        this.rootView = view;
        this.handler = new Handler();
    }

    /**
     * The listener is required, because the avatar and follow handlers call it without a null
     * check.
     */
    public PkUserRankPopup(Context context, long roomId, OnUserClickListener listener) {
        this(context, LayoutInflater.from(context).inflate(
                R.layout.kk_room_pk_user_rank_list, null));
        this.roomId = roomId;
        this.listener = listener;
        initViews();
    }

    /**
     * 设置头像前缀
     */
    public void setAvatarPrefix(String prefix) {
        this.avatarPrefix = prefix;
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 初始化返回按钮
        backButton = rootView.findViewById(R.id.left_bt);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 初始化标题
        titleView = rootView.findViewById(R.id.kk_title_text);
        // Default title; setTitle can replace it with a non-empty string.
        titleView.setText(context.getResources().getString(R.string.kk_pk_user_rank_title));

        // 初始化列表
        rankListView = rootView.findViewById(R.id.pk_user_rank_list);

        // 初始化队伍名称
        leftTeamName = rootView.findViewById(R.id.left_team_name);
        rightTeamName = rootView.findViewById(R.id.right_team_name);

        // 初始化主播信息视图
        initAnchorViews();
    }

    /**
     * 初始化主播信息视图
     */
    private void initAnchorViews() {
        // Runs after initViews has found rankListView, which the header attachment below depends
        // on.
        if (anchorItemView == null) {
            anchorItemView = LayoutInflater.from(context).inflate(
                    R.layout.kk_room_pk_user_rank_anchor_item, null);
        }

        // 初始化左队信息
        leftHead = anchorItemView.findViewById(R.id.left_anchor_head);
        leftLevelImg = anchorItemView.findViewById(R.id.left_actor_level_img);
        leftName = anchorItemView.findViewById(R.id.left_anchor_name);
        leftAttention = anchorItemView.findViewById(R.id.left_anchor_attention);

        // 初始化右队信息
        rightHead = anchorItemView.findViewById(R.id.right_anchor_head);
        rightLevelImg = anchorItemView.findViewById(R.id.right_actor_level_img);
        rightName = anchorItemView.findViewById(R.id.right_anchor_name);
        rightAttention = anchorItemView.findViewById(R.id.right_anchor_attention);

        // 将主播信息视图添加到列表头部
        if (rankListView != null) {
            // The header is added before setupAdapter ever sets an adapter, as older ListView
            // versions require. Passing isSelectable false keeps the header from acting as a
            // selectable list row.
            rankListView.addHeaderView(anchorItemView, null, false);
        }

        // 点击左队头像事件
        leftHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until setLeftTeam has supplied a team.
                if (leftTeam != null) {
                    listener.onUserClick(leftTeam.userId);
                }
            }
        });

        // 点击右队头像事件
        rightHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightTeam != null) {
                    listener.onUserClick(rightTeam.userId);
                }
            }
        });

        // 点击左队关注按钮事件
        leftAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the listener reports isSelfSeat as true, follow taps are ignored entirely.
                if (listener.isSelfSeat()) {
                    return;
                }
                // A request is sent only for a positive user id that AppSettings does not already
                // list as followed; otherwise the tap does nothing. The button label is not
                // changed here, so bindTeams must run again to show the new state.
                if (leftTeam != null
                        && leftTeam.userId > 0
                        && !AppSettings.getInstance().isFollowed(leftTeam.userId)) {
                    followUser(Long.valueOf(leftTeam.userId));
                }
            }
        });

        // 点击右队关注按钮事件
        rightAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener.isSelfSeat()) {
                    return;
                }
                if (rightTeam != null
                        && rightTeam.userId > 0
                        && !AppSettings.getInstance().isFollowed(rightTeam.userId)) {
                    followUser(Long.valueOf(rightTeam.userId));
                }
            }
        });
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        // Null or empty titles are ignored, and the current text stays.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * 设置左队数据
     */
    public void setLeftTeam(Badge leftTeam) {
        // Only stores the team; nothing is displayed until bindTeams and setupAdapter are called.
        this.leftTeam = leftTeam;
    }

    /**
     * 设置右队数据
     */
    public void setRightTeam(Badge rightTeam) {
        this.rightTeam = rightTeam;
    }

    /**
     * 绑定队伍数据到视图
     */
    public void bindTeams() {
        // 绑定左队信息
        if (leftTeam != null) {
            // A null team leaves its half of the header unchanged. The team name is the format
            // string filled with the nickname after TextTruncator.truncate with a limit of 6.
            leftTeamName.setText(
                    context.getString(
                            R.string.kk_pk_user_rank_team_name,
                            TextTruncator.truncate(leftTeam.nickname, 6)));

            // 设置头像
            int headResId = leftTeam.gender == 1
                    ? R.drawable.kk_head_avatar_men
                    : R.drawable.kk_head_avatar_women;
            // Gender 1 picks the male default and any other value the female one. It is set
            // directly so the view still shows it when the avatar path is empty, and it is reused
            // as Glide's placeholder while the URL loads.
            leftHead.setImageResource(headResId);
            if (!TextUtils.isEmpty(leftTeam.avatar)) {
                Glide.with(context.getApplicationContext())
                        .load(avatarPrefix + leftTeam.avatar)
                        .asBitmap()
                        .placeholder(headResId)
                        .into(leftHead);
            }

            // 设置等级
            int levelResId = CommonUtil.scaleDimenAlt(leftTeam.actorLevel);
            // The resource id comes from CommonUtil.scaleDimenAlt applied to actorLevel.
            leftLevelImg.setImageResource(levelResId);

            // 设置昵称
            leftName.setText(TextTruncator.truncate(leftTeam.nickname, 6));

            // 设置关注按钮显示
            if (leftTeam.userId == CommonSettings.getInstance().getProfileC()) {
                // The button is hidden when the team's user id equals
                // CommonSettings.getProfileC(), and shown otherwise.
                leftAttention.setVisibility(View.GONE);
            } else {
                leftAttention.setVisibility(View.VISIBLE);
            }

            // 设置关注状态
            if (AppSettings.getInstance().isFollowed(leftTeam.userId)) {
                // Follow state is read from AppSettings at bind time. A followed user gets the
                // grey label and cancel background; otherwise the button gets the black label and
                // follow background.
                leftAttention.setText(context.getString(R.string.kk_dynamic_status_attentioned));
                leftAttention.setTextColor(context.getResources().getColor(R.color.kk_999999));
                leftAttention.setBackgroundResource(R.drawable.kk_pk_cancle_attention_icon);
            } else {
                leftAttention.setText(context.getString(R.string.kk_dynamic_status_attention));
                leftAttention.setTextColor(context.getResources().getColor(R.color.kk_background_black));
                leftAttention.setBackgroundResource(R.drawable.kk_pk_attention_icon);
            }
        }

        // 绑定右队信息
        if (rightTeam != null) {
            // The right half mirrors the left block, using rightTeam and the right-side widgets.
            rightTeamName.setText(
                    context.getString(
                            R.string.kk_pk_user_rank_team_name,
                            TextTruncator.truncate(rightTeam.nickname, 6)));

            // 设置头像
            int headResId = rightTeam.gender == 1
                    ? R.drawable.kk_head_avatar_men
                    : R.drawable.kk_head_avatar_women;
            rightHead.setImageResource(headResId);
            if (!TextUtils.isEmpty(rightTeam.avatar)) {
                Glide.with(context.getApplicationContext())
                        .load(avatarPrefix + rightTeam.avatar)
                        .asBitmap()
                        .placeholder(headResId)
                        .into(rightHead);
            }

            // 设置等级
            int levelResId = CommonUtil.scaleDimenAlt(rightTeam.actorLevel);
            rightLevelImg.setImageResource(levelResId);

            // 设置昵称
            rightName.setText(TextTruncator.truncate(rightTeam.nickname, 6));

            // 设置关注按钮显示
            if (rightTeam.userId == CommonSettings.getInstance().getProfileC()) {
                rightAttention.setVisibility(View.GONE);
            } else {
                rightAttention.setVisibility(View.VISIBLE);
            }

            // 设置关注状态
            if (AppSettings.getInstance().isFollowed(rightTeam.userId)) {
                rightAttention.setText(context.getString(R.string.kk_dynamic_status_attentioned));
                rightAttention.setTextColor(context.getResources().getColor(R.color.kk_999999));
                rightAttention.setBackgroundResource(R.drawable.kk_pk_cancle_attention_icon);
            } else {
                rightAttention.setText(context.getString(R.string.kk_dynamic_status_attention));
                rightAttention.setTextColor(context.getResources().getColor(R.color.kk_background_black));
                rightAttention.setBackgroundResource(R.drawable.kk_pk_attention_icon);
            }
        }
    }

    /**
     * 设置适配器并刷新列表
     */
    public void setupAdapter() {
        // Does nothing unless both teams and both fansList values are present. The first
        // successful call creates the adapter with the current avatarPrefix and listener and
        // attaches it; later calls only hand the new lists to that same adapter.
        if (leftTeam != null && rightTeam != null
                && leftTeam.fansList != null && rightTeam.fansList != null) {
            if (adapter == null) {
                adapter = new PkUserRankAdapter(context, avatarPrefix, listener);
                adapter.setRankLists(leftTeam.fansList, rightTeam.fansList);
                rankListView.setAdapter(adapter);
            } else {
                adapter.setRankLists(leftTeam.fansList, rightTeam.fansList);
            }
        }
    }

    /**
     * 关注用户
     */
    public void followUser(Long userId) {
        // Sends the context, the given user id and roomId to the TaskRegistry as one task, then
        // records a stat entry for this room.
        TaskRegistry.getInstance()
                .submit(new RoomPairTask(context, userId, roomId));
        StatRemark.insertRoomPage("315", "31501", this.roomId, null);
    }

    /**
     * 重新绑定队伍信息
     */
    public void onTeamsUpdated(boolean isLeft, long userId) {
        // Both arguments are ignored; both halves of the header are rebound from the stored teams
        // and the current follow state.
        bindTeams();
    }

    /**
     * 刷新菜单
     */
    public void refresh() {
        // Animation style 0 is applied before update(), so the update runs with that style rather
        // than an earlier one.
        setAnimationStyle(0);
        update();
    }
}
