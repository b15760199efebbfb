/*
 * Shows a centred popup with a title and body text taken from a NoticeContent. It falls back to a
 * grey, centred placeholder when there is no notice or when its body is empty. createView inflates
 * the layout only once, but it refreshes the title and body on every call from whatever setNotice
 * last stored, so the notice can change between showings. The content view's original colours are
 * captured at inflation so they can be restored after the placeholder has been shown.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.room.R;

public class DateNoticePop implements PopupContent {

    private RoomPopper listener;

    private Context context;
    private View rootView;

    private View closeIcon;
    private TextView titleView;
    private TextView contentView;
    /**
     * Colours from the inflated layout, captured once, so the normal body styling can be restored
     * after the placeholder changed it.
     */
    private ColorStateList contentDefaultColors;
    private NoticeContent notice;

    public DateNoticePop(Context context, RoomPopper popupController) {
        this.context = context;
        this.listener = popupController;
    }

    /**
     * Takes effect the next time createView runs; a null value selects the placeholder.
     */
    public void setNotice(NoticeContent content) {
        this.notice = content;
    }

    public void dismiss() {
        if (listener.isShowing())
            listener.dismiss();
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        if (rootView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rootView = inflater.inflate(R.layout.kk_date_notice_pop, null);
            closeIcon = rootView.findViewById(R.id.close_icon);
            closeIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != listener)
                        listener.dismiss();
                }
            });
            titleView = (TextView) rootView.findViewById(R.id.title);
            contentView = (TextView) rootView.findViewById(R.id.content);
            contentDefaultColors = contentView.getTextColors();
        }

        // With no notice at all the title is hidden too. When a notice exists but its body is
        // empty, the title stays visible and only the body shows the placeholder.
        if (null == notice) {
            titleView.setVisibility(View.GONE);
            contentView.setGravity(Gravity.CENTER);
            contentView.setTextColor(ResUtil.getColor2(R.color.kk_999999));
            contentView.setText(R.string.kk_date_no_notice);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(notice.title);
            // TextUtils.isEmpty treats a null body and a zero-length body the same.
            if (TextUtils.isEmpty(notice.content)) {
                contentView.setGravity(Gravity.CENTER);
                contentView.setTextColor(ResUtil.getColor2(R.color.kk_999999));
                contentView.setText(R.string.kk_date_no_notice);
            } else {
                // Alignment and text colour are reset here, in case an earlier display used the
                // placeholder.
                contentView.setGravity(Gravity.NO_GRAVITY);
                contentView.setTextColor(contentDefaultColors);
                contentView.setText(notice.content);
            }
        }
        rootView.setFocusable(true);

        return rootView;
    }

    public void show() {
        listener.setContent(this);
        listener.showAlignedTop(Gravity.CENTER);
    }

    @Override
    public void release() {
        rootView = null;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getDefaultWidth() {
        return CommonUtil.dpToPx(295.0f);
    }

    @Override
    public int getDefaultHeight() {
        return CommonUtil.dpToPx(307.0f);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        return ResUtil.getDrawableById(R.drawable.kk_bg_transparent);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    /**
     * Plain holder for the popup text: title is shown as given, and content may be null or empty.
     */
    public static class NoticeContent {
        public String title;
        public String content;
    }

}
