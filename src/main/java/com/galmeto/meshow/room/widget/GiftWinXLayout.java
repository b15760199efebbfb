/*
 * Badge showing a gift's win multiplier, used by GiftComboLayout. setWinAmount chooses the look:
 * 500, 1000 and 1500 show a fixed image, and any other amount shows the number followed by a
 * localised suffix on one of two backgrounds that alternate between calls. showAndFade then makes
 * the badge visible and fades it out over 300 ms after a 1.2 s delay, restoring full alpha once
 * hidden.
 */
package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.room.R;

public class GiftWinXLayout extends FrameLayout {
	TextView lowLevelText;
	ImageView highLevelImage;
	public GiftWinXLayout(Context context) {
		this(context, null);
	}
	public GiftWinXLayout (Context context,AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public GiftWinXLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Every constructor ends here, so the children are always inflated.
		LayoutInflater.from(context).inflate(R.layout.kk_gift_win_x_layout, this);
		lowLevelText = (TextView) findViewById(R.id.level_low);
		highLevelImage = (ImageView) findViewById(R.id.level_high);
	}

	public GiftWinXLayout setWinAmount(int winAmount){
		if(winAmount == 500){
			lowLevelText.setVisibility(INVISIBLE);
			highLevelImage.setVisibility(VISIBLE);
			highLevelImage.setImageResource(R.drawable.kk_gift_win_500);
		}else if(winAmount== 1000){
			lowLevelText.setVisibility(INVISIBLE);
			highLevelImage.setVisibility(VISIBLE);
			highLevelImage.setImageResource(R.drawable.kk_gift_win_1000);
		}else if(winAmount == 1500){
			lowLevelText.setVisibility(INVISIBLE);
			highLevelImage.setVisibility(VISIBLE);
			highLevelImage.setImageResource(R.drawable.kk_gift_win_1500);
		}else{
			// The text view's tag records the last background used: a tag of null or 2 selects x_2
			// and sets 1, and a tag of 1 selects x_1 and sets 2, so a run of amounts 3, 5, 8 shows
			// x_2, x_1, x_2.
			if(lowLevelText.getTag() != null && (int) lowLevelText.getTag() == 1 ){
				lowLevelText.setTag(2);
				lowLevelText.setBackgroundResource(R.drawable.kk_gift_win_x_1);
			}else {
				lowLevelText.setBackgroundResource(R.drawable.kk_gift_win_x_2);
				lowLevelText.setTag(1);
			}
			lowLevelText.setVisibility(VISIBLE);
			lowLevelText.setText(winAmount + ResUtil.getStringById(R.string.kk_times));
			highLevelImage.setVisibility(INVISIBLE);
		}
		return this;
	}
	private ObjectAnimator fadeAnimator;
	/**
	 * The fade animator is built once; a repeat call restarts the 1.2 s wait and the 300 ms fade.
	 */
	public GiftWinXLayout showAndFade(){
		if(fadeAnimator == null){
			fadeAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
			fadeAnimator.setDuration(300);
			fadeAnimator.setStartDelay(1200);
			fadeAnimator.addListener(new GiftComboLayout.SimpleAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					setVisibility(INVISIBLE);
					setAlpha(1);
				}
			});
		}
		if(fadeAnimator.isRunning()){
			fadeAnimator.cancel();
		}
		// Visibility is set after the cancel because cancel runs the end handler, which would
		// otherwise leave the badge invisible.
		setVisibility(VISIBLE);
		fadeAnimator.start();
		return this;
	}
}
