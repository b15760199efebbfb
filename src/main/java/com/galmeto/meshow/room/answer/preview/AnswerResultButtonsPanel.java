/*
 * Binds the result screen's user row and buttons: avatar and nickname, an online count and a
 * resurrection-count label, and sends share, resurrect and exit clicks to a ResultActionListener.
 * Because it extends AnswerListenerAdapter, it is registered with AnswerManager as soon as it is
 * built.
 */
package com.galmeto.meshow.room.answer.preview;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;

/**
 * 竞答结果页面
 */

public class AnswerResultButtonsPanel extends AnswerListenerAdapter {


    //头像
    private CircleImageView avatarView;
    //昵称
    private TextView nameText;

    private TextView onlineInfoText;
    //分享
    private View shareButton;
    //退出
    private View exitButton;
    //复活
    private TextView resurgeButton;

    /**
     * Optional; until it is set, button clicks are ignored.
     */
    private ResultActionListener actionListener;

    public void setActionListener(ResultActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public AnswerResultButtonsPanel(View view) {
        avatarView = (CircleImageView) view.findViewById(R.id.avatar);
        nameText = (TextView) view.findViewById(R.id.name);
        onlineInfoText = (TextView) view.findViewById(R.id.online_info);
        shareButton = view.findViewById(R.id.btn_share);
        exitButton = view.findViewById(R.id.btn_exit);
        resurgeButton = (TextView) view.findViewById(R.id.resurge);

        shareButton.setOnClickListener(clickListener);
        resurgeButton.setOnClickListener(clickListener);
        exitButton.setOnClickListener(clickListener);

    }

    public void bindUser(String nickName, String headImage) {
        // An empty image string leaves the previous avatar in place, and a failed load shows the
        // default avatar; the name is set even when empty.
        if (!TextUtils.isEmpty(headImage)) {
            Glide.with(KKCommonApplication.getInstance()).load(headImage).asBitmap().error(R.drawable.kk_head_avatar_nosex).into(avatarView);
        }
        nameText.setText(nickName);
    }

    public void setResurgeCount(int totalResurgeCount) {
        // Zero or negative counts show 0: -2 gives the label followed by " 0", and 5 gives the
        // label followed by " 5".
        if (totalResurgeCount <= 0) {
            resurgeButton.setText(CommonUtil.getStringRes(R.string.kk_answer_resurgence_count) + " " + 0);
        } else {
            resurgeButton.setText(CommonUtil.getStringRes(R.string.kk_answer_resurgence_count) + " " + totalResurgeCount);
        }
    }

    public void setOnlineCount(int onlineCount) {
        // The number comes first, then the label, for example 1200 followed by the online-count
        // text.
        onlineInfoText.setText(onlineCount + CommonUtil.getStringRes(R.string.kk_onlive_num));
    }

    public interface ResultActionListener {
        void onShare();

        void onResurge();

        void onExit();
    }

    /**
     * One listener serves all three buttons and routes by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (actionListener != null) {
                if (id == R.id.resurge) {
                    actionListener.onResurge();


                } else if (id == R.id.btn_share) {
                    actionListener.onShare();

                } else if (id == R.id.btn_exit) {
                    actionListener.onExit();

                }
            }
        }
    };



}
