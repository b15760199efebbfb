/*
 * A loading indicator that switches between three states: an animated loading image, a retry
 * image, and a status text. The constructors inflate the layout and start in the loading state.
 * showLoading, showRetry, showText and hideAll each set which child is visible and start or stop
 * the frame animation. The setRetryView and setLoadingView variants first switch state through
 * those methods.
 */
package com.galmeto.kkcommon.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.ResUtil;

public class AnimProgressBar extends LinearLayout {
    /**
     * Kept so setText can resolve string resources after construction.
     */
    private Context context;
    private View loadingView;
    private ImageView loadingImage;
    private ImageView retryImage;
    private TextView loadingText;
    private OnClickListener retryClickListener = null;
    /**
     * Taken from the loading image's drawable in init; startAnimation and stopAnimation skip their
     * work while it is null.
     */
    private AnimationDrawable animationDrawable;

    public AnimProgressBar(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public AnimProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    @SuppressLint("NewApi")
    public AnimProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    private void init(final Context context) {
        // In edit mode nothing is inflated, so every view field stays null.
        if (isInEditMode()) return;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root drops the layout's root layout params. addView then gives the
        // child the LinearLayout's default wrap-content params.
        loadingView = layoutInflater.inflate(R.layout.kk_anim_progressbar, null);
        addView(loadingView);
        loadingImage = (ImageView) findViewById(R.id.loading_image);
        loadingImage.setImageResource(ResUtil.getDrawableId("kk_loading_animation_list"));
        retryImage = (ImageView) findViewById(R.id.loading_retry);
        retryImage.setImageResource(ResUtil.getDrawableId("kk_loading_retry_selector"));
        loadingText = (TextView) findViewById(R.id.laodint_text);
        // The drawable looked up by name must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        animationDrawable = (AnimationDrawable) loadingImage.getDrawable();
        showLoading();
    }

    private void startAnimation() {
        if (animationDrawable != null) {
            // The start is posted to the image view's message queue instead of called directly.
            // This covers the call made from init, while the view is still being constructed.
            loadingImage.post(new Runnable() {
                @Override
                public void run() {
                    animationDrawable.start();
                }
            });
        }
    }

    private void stopAnimation() {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    private void setText(int resId) {
        setText(context.getString(resId));
    }

    /**
     * The retry hint string is always appended to the status. For example, a status "Network
     * error" shows as that text followed by the hint.
     */
    private void setText(String status) {
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(status + context.getString(R.string.kk_please_retry));
    }

    /**
     * Only the image shows; the text stays hidden until a retry or text call makes it visible.
     */
    public void showLoading() {
        loadingImage.setVisibility(View.VISIBLE);
        retryImage.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.INVISIBLE);
        startAnimation();
    }

    public void setLoadingView(int resId) {
        showLoading();
    }

    public void setLoadingView(String status) {
        showLoading();
    }

    public void showRetry() {
        loadingImage.setVisibility(View.INVISIBLE);
        retryImage.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.INVISIBLE);
        stopAnimation();
    }

    public void setRetryView(int resId) {
        // The order matters: showRetry hides the text, and setText then makes it visible again
        // with the new status.
        showRetry();
        setText(resId);
    }

    public void setRetryView(String status) {
        showRetry();
        setText(status);
    }

    /**
     * Unlike setRetryView, the resource text is shown as is, without the retry hint.
     */
    public void showText(int resId) {
        loadingImage.setVisibility(View.INVISIBLE);
        retryImage.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(resId);
        stopAnimation();
    }

    public void hideAll() {
        loadingImage.setVisibility(View.INVISIBLE);
        retryImage.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.INVISIBLE);
        stopAnimation();
    }

    /**
     * The listener is attached only to the retry image, so taps elsewhere in the bar do not
     * trigger it.
     */
    public void setRetryClickListener(OnClickListener retryClickListener) {
        this.retryClickListener = retryClickListener;
        retryImage.setOnClickListener(this.retryClickListener);
    }

}
