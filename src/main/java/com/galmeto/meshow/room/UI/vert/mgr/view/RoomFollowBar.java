/*
 * Binds the room header's name, follow button and audience count. Name and follow clicks go to the
 * room callbacks, and the follow button's visibility is decided from the login token, the followed
 * state and the current user id. bind must run before the setters, which use the views it finds.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

public class RoomFollowBar implements RoomInfoView {
    public TextView audienceCountText;
    public TextView followButton;
    public TextView nameText;

    @Override
    public void bind(View view, final RoomCallbacks.RoomInfoCallback callbacks) {
        this.nameText = (TextView) view.findViewById(R.id.room_fk_name);
        this.followButton = (TextView) view.findViewById(R.id.follow);
        // The callbacks object captured here serves all later clicks.
        this.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onNameClick();
            }
        });
        this.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbacks.onFollowClick();
            }
        });
        this.audienceCountText = (TextView) view.findViewById(R.id.btn_audience);
    }

    @Override
    public void setUserInfo(GiftBundle giftBundle) {
        String nameStr = giftBundle.getNickname();
        // The nickname goes through truncateText with a limit of 5.
        this.nameText.setText(CommonUtil.truncateText(nameStr, 5));
        boolean logined = !TextUtils.isEmpty(AppSettings.getInstance().getLoginToken());
        // The button shows when logged out, or when the bundle's user is neither followed nor the
        // current user. It hides only for a logged-in viewer who already follows that user or is
        // that user.
        if (!logined || (!AppSettings.getInstance().isFollowedSun(giftBundle.getUserId()) && AppSettings.getInstance().getCurrentUserId() != giftBundle.getUserId())) {
            this.followButton.setVisibility(View.VISIBLE);
        } else {
            this.followButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideFollow() {
        // Records a stat entry every time the button is hidden through this call; setUserInfo
        // hides it without one.
        StatRemark.insertPage("300", "30006");
        this.followButton.setVisibility(View.GONE);
    }

    @Override
    public void showFollow() {
        this.followButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void setOnlineCount(int count) {
        // Concatenation with an empty string turns the count into text, so 0 shows as "0".
        this.audienceCountText.setText("" + count);
    }
}
