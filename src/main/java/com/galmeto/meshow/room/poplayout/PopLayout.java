/*
 * Provides a bottom popup with three buttons: take a photo, pick from the gallery, and cancel. All
 * three report to one click listener supplied by the caller, so the listener has to tell them
 * apart by the clicked view. The view is inflated once and cached until release clears it, and the
 * next createView inflates a fresh one.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.meshow.room.R;

public class PopLayout implements PopupContent{
    private Context context;
    private View rootView;
    private View.OnClickListener clickListener;
    private Button takePhotoButton;
    private Button galleryButton;
    private Button cancelButton;

    /**
     * Leaves context null. createView and getBackground both read context, so they need the
     * two-argument constructor.
     */
    public PopLayout(){
    }

    public PopLayout(Context context, View.OnClickListener clickListener){
        this.context = context;
        this.clickListener = clickListener;
    }
    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        // Inflates and wires the buttons only when no view is cached, which is on the first call
        // or after release.
        if(rootView == null){
            rootView = LayoutInflater.from(context).inflate(R.layout.kk_cardmemore_pop,null);
            takePhotoButton =(Button) rootView.findViewById(R.id.functionone);
            galleryButton =(Button) rootView.findViewById(R.id.functiontwo) ;
            cancelButton =(Button) rootView.findViewById(R.id.functionthree);

            takePhotoButton.setText(context.getResources().getString(R.string.kk_take_photo_camera));//拍照
            galleryButton.setText(context.getResources().getString(R.string.kk_selsect_photo_grallery));//相册
            cancelButton.setText(context.getResources().getString(R.string.kk_cancel));//取消

            // The same listener serves all three buttons, so it must branch on the view's id.
            takePhotoButton.setOnClickListener(clickListener);
            galleryButton.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);
        }
        // Set again on every call, including when a cached view is returned.
        rootView.setFocusable(true);
        return rootView;
    }

    @Override
    public void release() {
        // Only drops the cached view. The button fields still point at the old views until the
        // next createView replaces them.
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
        return LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDefaultHeight() {
        return LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.drawable.kk_share_dialog_bg);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }
}
