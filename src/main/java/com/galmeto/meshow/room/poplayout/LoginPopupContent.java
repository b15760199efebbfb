/*
 * Supplies the login popup's view, size and listeners to an ActionPopup host. The generic setters
 * map to login buttons: edit sets wechat, cancel sets QQ, copy sets phone, delete sets more, share
 * sets close and report sets tip. createView inflates once and binds the four button listeners at
 * that time, so setters must run before the first createView to take effect. release drops the
 * view and those four listeners.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.popup.ActionPopup;
import com.galmeto.kkcommon.room.RoomManager;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public class LoginPopupContent implements ActionPopup {
    private Context context;
    private View contentView;
    private int width;
    private View.OnClickListener closeListener;
    private View.OnClickListener qqListener;
    private View.OnClickListener wechatListener;
    private View.OnClickListener phoneListener;
    private View.OnClickListener tipListener;

    private View.OnClickListener moreListener;


    public LoginPopupContent(Context context) {
        this.context = context;

    }

    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(
                    R.layout.kk_room_pop_new_lgoin, null);
            // Listeners are bound only at inflation; a listener set afterwards is stored but never
            // attached.
            initListeners();
        }
        return contentView;
    }

    private void initListeners() {
        contentView.findViewById(R.id.kk_room_pop_new_login_wechat_tv).setOnClickListener(wechatListener);
        contentView.findViewById(R.id.kk_room_pop_new_login_qq_tv).setOnClickListener(qqListener);
        contentView.findViewById(R.id.kk_room_pop_new_login_phone_tv).setOnClickListener(phoneListener);
        contentView.findViewById(R.id.kk_room_pop_new_login_more_ll).setOnClickListener(moreListener);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public void release() {
        if (contentView != null) {
            contentView = null;
        }
        if (wechatListener != null) {
            wechatListener = null;
        }
        if (qqListener != null) {
            qqListener = null;
        }
        if (phoneListener != null) {
            phoneListener = null;
        }
        if (moreListener != null) {
            moreListener = null;
        }

    }

    @Override
    public int getWidth() {
        // Always 0, whatever the view or screen size.
        return 0;
    }

    @Override
    public int getHeight() {
        // Subtracts 220 dp from AppConfig.fallbackWidth; for example, 1920 px at density 3 gives
        // 1920 − 660 = 1260 px.
        return AppConfig.fallbackWidth - CommonUtil.dpToPxCtx(context, 220f);
    }

    @Override
    public int getDefaultWidth() {
        // Reads contentView, so createView must have run first or findViewById would hit null. The
        // flag-two room mode gets MATCH_PARENT with 95 dp side padding; other modes get the screen
        // width.
        if (RoomConstants.RoomCategories.hasFlagTwo(RoomManager.getInstance().getCurrentRoom().getRoomMode())) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            contentView.findViewById(R.id.kk_room_pop_new_login)
                    .setPadding(CommonUtil.dpToPx(95f), 0, CommonUtil.dpToPx(95f), 0);
        } else
            width = AppConfig.screenWidth;

        return width;
    }

    @Override
    public int getDefaultHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        // PopupController applies this background only for content whose isFocusable is true, and
        // here it always is.
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @Override
    public void setOnShareClickListener(View.OnClickListener listener) {
        this.closeListener = listener;
    }

    @Override
    public void setOnReportClickListener(View.OnClickListener listener) {
        this.tipListener = listener;

    }

    @Override
    public void setOnCopyClickListener(View.OnClickListener listener) {
        this.phoneListener = listener;
    }

    @Override
    public void setOnDeleteClickListener(View.OnClickListener listener) {
        this.moreListener = listener;
    }

    @Override
    public void setOnEditClickListener(View.OnClickListener listener) {
        this.wechatListener = listener;
    }

    @Override
    public void setOnCancelClickListener(View.OnClickListener listener) {
        this.qqListener = listener;
    }
}
