/*
 * Plays a frame animation once from a lazily inflated ViewStub and hides it again when the frames'
 * total duration has elapsed, using a main-thread handler.
 */
package com.galmeto.meshow.room.answer;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.galmeto.meshow.room.R;

public class InviteAnim {
    private Handler handler;
    private View animView;
    private ImageView animImage;
    private ViewStub animStub;

    public InviteAnim(View v) {
        this.handler = new Handler(Looper.getMainLooper());
        animStub = (ViewStub) v.findViewById(R.id.invite_anim_stub);
    }


    public void playAnim(){
        // On first use the stub is inflated, and the drawable is stopped and hidden so each play
        // starts from the same state.
        if(animView == null){
            animView = animStub.inflate();
            animImage = (ImageView) animView.findViewById(R.id.iv_anim);
            final AnimationDrawable anim = ((AnimationDrawable) animImage.getDrawable());
            anim.stop();
            animImage.setVisibility(View.GONE);
        }
        animImage.setVisibility(View.VISIBLE);
        final AnimationDrawable anim = ((AnimationDrawable) animImage.getDrawable());
        ((AnimationDrawable) animImage.getDrawable()).start();
        // Sums each frame's duration to time the hide after one pass, e.g. 20 frames of 50 ms give
        // 1000 ms.
        int duration = 0;
        for(int i = 0; i < anim.getNumberOfFrames(); i ++){
            duration += anim.getDuration(i);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                anim.stop();
                animImage.setVisibility(View.GONE);
            }
        }, duration);
    }

    public void cancelAnim(){
        if(handler != null) {
            // The handler belongs to this instance, so this removes only its own pending hides and
            // leaves the image as it is.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
