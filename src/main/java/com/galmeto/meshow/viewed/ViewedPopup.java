/*
 * A popup content that inflates its layout once and hands out the same view until release.
 * createView attaches the current click listener to both row containers, so setClickListener has
 * to be called before the first createView for clicks to be handled. The popup fills the parent's
 * width and wraps its height by default, and it is focusable, has a white background and uses a
 * fixed animation style.
 */
package com.galmeto.meshow.viewed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.popup.PopupContent;

public  class ViewedPopup implements PopupContent{

    /**
     * Cached view; it is null until createView runs and again after release.
     */
    private View rootView;
    private Context context;
    private View.OnClickListener clickListener;
    private RelativeLayout firstRoot,secondRoot;
    private TextView deleteView;

    public ViewedPopup(Context context) {
        this.context = context;
    }

    @Override
    @SuppressLint("InflateParams")
    public View createView() {
        // Only the first call after construction or release inflates and wires the views, and
        // later calls return the same root.
        if(rootView == null){
            rootView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_pop_viewed, null);
            firstRoot = (RelativeLayout) rootView.findViewById(R.id.rootfirst);
            secondRoot = (RelativeLayout) rootView.findViewById(R.id.rootsecond);
            deleteView = (TextView) rootView.findViewById(R.id.delete);
            // The listener is attached only here, so a setClickListener call made after the view
            // is built does not reach these rows.
            firstRoot.setOnClickListener(clickListener);
            secondRoot.setOnClickListener(clickListener);
        }

        return rootView;
    }

    @Override
    public void release() {
        // Drops only the root reference, so the next createView inflates a fresh layout.
        rootView = null;
    }

    @Override
    public int getWidth() {
        // Both getWidth and getHeight return 0; the size comes from the default width and height.
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getDefaultWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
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
        // Resolves a color resource as a drawable for the popup background.
        return context.getResources().getDrawable(R.color.kk_background_white);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    public void setClickListener(View.OnClickListener clickListener){
        this.clickListener = clickListener;
    }
}
