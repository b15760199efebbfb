/*
 * Builds a loading indicator by inflating one of two layouts into this RelativeLayout, then
 * spinning its sound-wave image with an endless rotation under a loading text. Each instance
 * starts in the loading state when constructed. showLoading and hideLoading switch the image and
 * text visible or invisible and start or cancel the rotation along with them. The retry setters
 * first hide everything, then make the text alone visible again with a retry suffix.
 */
package com.galmeto.meshow.util.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;

@SuppressLint("ResourceAsColor")
public class AnimLoadingBar extends RelativeLayout {
    
    private View loadingView;
    private ImageView soundWaveView;
    private TextView loadingText;
    private RotateAnimation rotateAnimation;
    private Context context;
    
    private OnClickListener retryClickListener = null;
    
    /**
     * Has the same value as defaultViewType, so passing either one to a constructor selects the
     * same layout branch in initView.
     */
    public static int recordViewType = 1;
    
    public static int defaultViewType = 1;
    
    private int viewType = 0;
    
    public AnimLoadingBar(Context context, int viewType) {
        super(context);
        this.context = context;
        this.viewType = viewType;
        initView(context,viewType);
    }
    
    
    /**
     * Takes the layout choice as a third argument instead of reading it from attrs.
     */
    public AnimLoadingBar(Context context, AttributeSet attrs, int viewType) {
        super(context,attrs);
        this.context = context;
        this.viewType = viewType;
        initView(context, viewType);
    }
    
    private void initView(Context context, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // view type 1 uses the recorder layout
        if (viewType == 1) {
            loadingView = inflater.inflate(R.layout.kk_recorder_popwindow, this, false);
        }else{
            loadingView = inflater.inflate(R.layout.kk_animloading_videoplay_view, this, false);
        }
        // Inflating with attachToRoot false and then calling addView adds the inflated root
        // exactly once, and findViewById then searches that tree. Both layouts must contain
        // recorder_soundwave and recorder_txt; otherwise findViewById returns null and the calls
        // below throw NullPointerException.
        loadingView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        this.addView(loadingView);
        soundWaveView = (ImageView) findViewById(R.id.recorder_soundwave);

        loadingText = (TextView) findViewById(R.id.recorder_txt);
        // Runs from 360 down to 0 degrees, so the image turns counterclockwise, one turn every 700
        // ms. The linear interpolator keeps the speed even across the endless repeats.
        rotateAnimation = new RotateAnimation(360, 0,
                Animation.RESTART, 0.5f,Animation.RESTART, 0.5f);
        rotateAnimation.setDuration(700);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        soundWaveView.setBackgroundResource(R.drawable.kk_room_record_prepare_load);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(R.string.kk_dynamic_loading);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {}
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            } 
            
            @Override
            public void onAnimationEnd(Animation animation) {
                
            }
        });
        
        // New instances begin in the loading state with the rotation already running.
        showLoading();
    }
    
    private void startLoadingAnimation() {
        soundWaveView.startAnimation(rotateAnimation);
    }
    
    private void stopLoadingAnimation() {
        // cancel stops the running rotation, and reset returns it to its initial state so the next
        // startAnimation begins from the start.
        rotateAnimation.cancel();
        rotateAnimation.reset();
    }
    
    private void setText(int resId) {
        setText(context.getString(resId));
    }
    
    /**
     * Always appends the retry string, so setText("Network error") shows "Network error" followed
     * by that resource text. It also makes the text visible again after hideLoading hid it.
     */
    private void setText(String text) {
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(text + context.getString(R.string.kk_please_retry));
    }
    
    public void showLoading() {
        soundWaveView.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        startLoadingAnimation();
    }

    /**
     * Both overloads ignore their argument and only call showLoading.
     */
    public void setLoadingView(int viewType) {
        showLoading();
    }
    
    public void setLoadingView(String text) {
        showLoading();
    }
    
    public void hideLoading() {
        soundWaveView.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.INVISIBLE);
        stopLoadingAnimation();
    }
    
    /**
     * hideLoading runs first so the image is hidden and its rotation stopped; setText then makes
     * only the text visible again.
     */
    public void setRetryView(int resId) {
        hideLoading();
        setText(resId);
    }
    
    public void setRetryView(String text) {
        hideLoading();
        setText(text);
    }
    
    /**
     * Performs the same steps as hideLoading.
     */
    public void hideLoadingBar(){
        soundWaveView.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.INVISIBLE);
        stopLoadingAnimation();
    }
    
    public void setRetryClickListener(OnClickListener listener) {
        retryClickListener = listener;
    }
    
}
