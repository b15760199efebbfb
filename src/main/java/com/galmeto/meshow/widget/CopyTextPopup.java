/*
 * Supplies a full-width popup with a white background and two tap areas. The first copies the
 * stored text to the clipboard and then runs the click listener. The second runs only the click
 * listener. Each createView call inflates a new view.
 */
package com.galmeto.meshow.widget;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.util.CommonUtil;

public class CopyTextPopup implements PopupContent {

    private Context context;
    private View view;
    private FrameLayout rootFirst, rootSecond;
    private View.OnClickListener clickListener;
    private String text;

    public CopyTextPopup(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.kk_copytext_popup_window, null);
        rootFirst = (FrameLayout) view.findViewById(R.id.rootfirst);
        rootSecond = (FrameLayout) view.findViewById(R.id.rootsecond);
        // Both text and clickListener are read when the tap happens, so setText and
        // setClickListener may also be called after createView.
        rootFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.copyToClipboard(text);
                if (clickListener != null)
                    clickListener.onClick(v);
            }
        });
        // Here the listener is captured when the view is created, so setClickListener must be
        // called before createView for this area to respond.
        rootSecond.setOnClickListener(clickListener);
        return view;
    }

    @Override
    public void release() {
        view = null;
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
        return ActionBar.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDefaultHeight() {
        return ActionBar.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.kk_background_white);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setText(String text) {
        this.text = text;
    }
}
