/*
 * Fills an anchor header with avatar, nickname, online count and a follow button, and routes their
 * clicks to a RoomInfoCallback. bind looks up the four views and attaches the listeners, so it
 * must run before setUserInfo, hideFollow, showFollow or setOnlineCount, because each of them
 * writes to those views. setUserInfo sets the follow button's starting visibility from login state
 * and AppSettings, and hideFollow and showFollow change it afterwards.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

public class AnchorInfoView implements RoomInfoView {

    /**
     * Public so callers can reach the views directly; each stays null until bind runs.
     */
    public CircleImageView avatarView;
    public TextView nameView;
    public TextView onlineInfoView;
    public TextView followView;

    @Override
    public void bind(View rootView, final RoomCallbacks.RoomInfoCallback callback) {
        nameView = (TextView) rootView.findViewById(R.id.name);
        onlineInfoView = (TextView) rootView.findViewById(R.id.online_info);
        avatarView = (CircleImageView) rootView.findViewById(R.id.avatar);
        followView = (TextView) rootView.findViewById(R.id.follow);

        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onNameClick();
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAvatarClick();
            }
        });

        // Tapping the online count raises onAvatarClick, the same event as tapping the avatar.
        onlineInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAvatarClick();
            }
        });

        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onFollowClick();
            }
        });
    }

    @Override
    public void setUserInfo(GiftBundle info) {
        // Gender 1 picks the male placeholder; any other value picks the female one.
        int defaultAvatar = (info.getGender() == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women);
        Glide.with(KKCommonApplication.getInstance()).load(info.getAvatarUrl()).asBitmap().placeholder(defaultAvatar)
                .into(avatarView);
        String name = info.getNickname();
        // The nickname goes through CommonUtil.truncateText with a limit of 5 before it is
        // displayed.
        nameView.setText(CommonUtil.truncateText(name, 5));

        // Follow is hidden only when a login token exists and the shown user is already followed
        // or is the current user; a logged-out viewer always sees the button.
        boolean hasLoggedIn = !TextUtils.isEmpty(AppSettings.getInstance().getLoginToken());
        if (hasLoggedIn
                && (AppSettings.getInstance().isFollowing(info.getUserId()) || AppSettings.getInstance().getCurrentUserId() == info.getUserId())) {
            followView.setVisibility(View.GONE);
        } else {
            followView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideFollow() {
        // Records the stat pair before hiding; showFollow records nothing.
        StatRemark.insertPage("300", "30006");
        followView.setVisibility(View.GONE);
    }

    @Override
    public void showFollow() {
        followView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setOnlineCount(int count) {
        // The count is joined with a resource string, so 25 shows as "25" followed by that text.
        onlineInfoView.setText(count + ResUtil.getStringById(R.string.kk_onlive_num));

    }
}
