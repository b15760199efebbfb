/*
 * Floats small bitmap icons downloaded with Glide along random cubic Bezier paths, from just above
 * the top edge down to the bottom of this layout. startFlutter looks up the event's bitmaps in
 * drawableCache, keyed by tagsCsv, and loads them when absent; either path ends by picking one
 * random drawable and starting a FlutterProducer on a background executor. The producer posts
 * fifteen animateIcon calls to the UI thread 200 ms apart, and every icon view is removed when its
 * animator ends. The running flag blocks overlapping runs, and detaching from the window stops the
 * producer and cancels every animator still playing.
 */
package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.meshow.struct.TagGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FlutterView extends FrameLayout {
	/**
	 * Icon edge in pixels, used as the icon width and height, the Glide target size and the
	 * negative top margin.
	 */
	public static final int ICON_SIZE = CommonUtil.dpToPx(30);
	public static final int ICON_HEIGHT = ICON_SIZE;
	/**
	 * Fired at most once per run, when the animator whose type is 14 ends.
	 */
	private interface EndCallback{
		public void onEnd();
	}
	private int viewHeight;
	private int viewWidth;
	private int iconHeight;
	private int iconWidth;
	/**
	 * Animators still playing; animateIcon adds each one and its end listener removes it, so the
	 * detach handler can cancel whatever is left.
	 */
	private List<Animator> animators;
	/**
	 * Set by startFlutter and cleared by the type-14 end listener, by an event with no items, or
	 * by detach.
	 */
	private boolean running;

	private EndCallback endCallback;
	private FrameLayout.LayoutParams iconLayoutParams;
	private DelayedTask allLoadedCallback;
	public FlutterView(Context context) {
		super(context);
		init();
	}
	public FlutterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public void setEndListener(EndCallback listener){
		endCallback = listener;
	}
	private void init(){
		drawableCache = new HashMap<>();
		iconHeight = ICON_SIZE;
		iconWidth = ICON_HEIGHT;
		iconLayoutParams = new LayoutParams(iconWidth, iconHeight);
		// A negative top margin parks each new icon one icon height above the visible area until
		// its first update moves it with setX and setY.
		iconLayoutParams.topMargin = -iconHeight;
		animators = new ArrayList<>();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
	}

	private class FlutterUpdateListener implements ValueAnimator.AnimatorUpdateListener{
		private View target;
		public FlutterUpdateListener(View target){
			this.target = target;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			// Coordinates are absolute positions inside this layout and are applied on every
			// frame.
			PointF pointF=(PointF)animation.getAnimatedValue();
			target.setX(pointF.x);
			target.setY(pointF.y);
		}
	}
	private class FlutterEndListener extends AnimatorListenerAdapter{
	private View view;
	private int type;
	public FlutterEndListener(View targetView, int type){
		view = targetView;
		this.type = type;
	}
	@Override
	public void onAnimationEnd(Animator animation) {
		// ValueAnimator.cancel also calls onAnimationEnd, so cancelled icons are removed here as
		// well.
		FlutterView.this.removeView(view);
		animators.remove(animation);
		// the last of the 15 produced icons has finished
		if(type == 14){
			running = false;
			if(endCallback != null){
				endCallback.onEnd();
			}
			DebugLog.info("FlutterView", "all flutter stop");
		}
	}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(producer != null){
			producer.stop();
		}
		running = false;
		if(animators != null && animators.size() > 0){
			// Copied first because each cancel() runs onAnimationEnd, which removes entries from
			// animators during the loop; cancelling the type-14 animator therefore also fires
			// endCallback.
			List<Animator> toCancel = new ArrayList<>(animators);
			for (int i = 0; i< toCancel.size(); i++) {
				toCancel.get(i).cancel();
			}
		}
		animators.clear();
		DebugLog.info("FlutterView", "onDetachedFromWindow");
	}

	/**
	 * Runs on the UI thread through post; every icon of a run shares currentDrawable and the
	 * single iconLayoutParams instance.
	 */
	private void animateIcon(int type, int duration){
		ImageView icon = new ImageView(getContext());
		icon.setImageDrawable(currentDrawable);
		icon.setLayoutParams(iconLayoutParams);
		addView(icon);
		ValueAnimator anim = createAnimator(icon, duration);
		anim.addListener(new FlutterEndListener(icon, type));
		animators.add(anim);
		anim.start();
	}
	private Random random = new Random();
	/**
	 * running is set before any loading, so a second call made while bitmaps are still downloading
	 * returns at once.
	 */
	public void startFlutter(TagGroup event){
		if(running || event == null) return;
		running = true;
		if(!drawableCache.containsKey(event.tagsCsv)){
			loadDrawables(event);
			return;
		}
		// drawableCache gets its entry before downloads finish, so this list can still be partly
		// filled or empty.
		List<Drawable> drawables = drawableCache.get(event.tagsCsv);
		if(drawables == null){
			loadDrawables(event);
		}else {
			pickRandomDrawable(drawables);
			startProducer(event.sort);
		}
	}

	public boolean isRunning() {
		return running;
	}

	private void startProducer(int sort){
		// Without a chosen drawable no producer is created and no icon is shown.
		if(currentDrawable != null) {
			producer = new FlutterProducer(15, sort);
			BackgroundExecutor.getInstance().execute(producer);
		}
	}

	private FlutterProducer producer;
	/**
	 * Its own running field shadows the view's flag, so stop() ends only this loop and leaves the
	 * view's flag untouched.
	 */
	private class FlutterProducer implements Runnable{

		private int index;
		private int total;
		private int type;
		private boolean running = true;

		public FlutterProducer(int total, int type){
			this.total = total;
			this.type = type;
		}
		public void stop(){
			running = false;
		}

		@Override
		public void run() {
			while (running && index < total){
				final int current = index;
				post(new Runnable() {
					@Override
					public void run() {
						// index is captured when the runnable is posted; the value
						// lands in animateIcon's type parameter and sort in its duration
						// parameter.
						animateIcon(current, type);
					}
				});
				try {
					// With 200 ms spacing the fifteen icons are posted over about three seconds.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					ThrowableExtension.printStackTrace(e);
				}
				index++;
			}
			// Written from the background thread once the loop ends, whether it finished or was
			// stopped.
			producer = null;
			index = 0;
			DebugLog.info("FlutterView", "生产结束");
		}
	}
	public Drawable currentDrawable;

	private Map<String, List<Drawable>> drawableCache;

	private void loadDrawables(TagGroup event) {
		// An event with no items clears the running flag set by startFlutter before returning.
		if(event == null || event.items == null || event.items.size() <= 0) {
			running = false;
			return;
		}
		final List<Drawable> drawables = new ArrayList<>();
		// The list is cached before any bitmap arrives, and every Glide callback adds into this
		// same list.
		drawableCache.put(event.tagsCsv, drawables);
		allLoadedCallback = new DelayedTask() {
			@Override
			public void run() {
				pickRandomDrawable(drawables);
				startProducer(event.sort);
			}
		};
		for (int i = 0; i < event.items.size(); i++) {
			String url = event.items.get(i);
			// The start is triggered by the last URL's callback; bitmaps for earlier URLs that
			// arrive after it still go into the cached list and can be chosen on later runs.
			boolean isLast = (i == event.items.size() - 1);
			Glide.with(getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>(ICON_SIZE, ICON_HEIGHT) {
				@Override
				public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {

					DebugLog.info("FlutterView", "加载成功了");
					if(bitmap != null){
						BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
						drawables.add(drawable);
					}
					if(isLast && allLoadedCallback != null){
						allLoadedCallback.run();
						// Nulled after the first run so the start sequence executes once per load.
						allLoadedCallback = null;
					}
				}
			});
		}
	}

	/**
	 * An empty list leaves currentDrawable as it was, possibly a drawable from an earlier event.
	 */
	protected void pickRandomDrawable(List<Drawable> drawables) {
		int total = drawables.size();
		if(total > 0)
			currentDrawable = drawables.get(random.nextInt(total));
	}

	private ValueAnimator createAnimator(View view, int duration){
		BezierEvaluator evaluator=new BezierEvaluator(randomPoint(2),randomPoint(1));
		// Before layout getWidth() is 0, so x falls back to a random value below 50dp.
		int startX = random.nextInt(getWidth() > 0 ? getWidth() : CommonUtil.dpToPx(50));
		int endX = random.nextInt(getWidth() > 0 ? getWidth() : CommonUtil.dpToPx(50));
		// The path runs from one icon height above the top edge (y = -iconHeight) to y =
		// viewHeight, the bottom edge.
		ValueAnimator anim=ValueAnimator.ofObject(evaluator,new PointF(startX, -iconHeight),new PointF(endX,viewHeight));
		anim.addUpdateListener(new FlutterUpdateListener(view));
		anim.setTarget(view);
		// duration is in seconds: sort 3 gives 3000 ms, and 0 or a negative value gives 4000 ms.
		if(duration > 0){
			anim.setDuration(duration * 1000);
		}else{
			anim.setDuration(4000);
		}
		return anim;
	}
	/**
	 * x is random in [0, viewWidth-200) and y in [0, viewHeight-200)/factor; with viewHeight 1000,
	 * y stays below 400 for factor 2 and below 800 for factor 1, and either coordinate stays 0
	 * when that side is 200 px or less.
	 */
	private PointF randomPoint(int factor){
		PointF pointF = new PointF();
		int spaceTop = 200;
		int spaceBottom = 200;
		if(viewWidth - spaceTop > 0){
			pointF.x = random.nextInt(viewWidth - spaceTop);
		}
		if(viewHeight - spaceBottom > 0){
			pointF.y = random.nextInt(viewHeight - spaceBottom) / factor;
		}
		return pointF;
	}

	public class BezierEvaluator implements TypeEvaluator{

		private PointF control1;
		private PointF control2;

		public BezierEvaluator(PointF control1, PointF control2){

			this.control1 = control1;
			this.control2 = control2;
		}

		/**
		 * Cubic Bezier: at t = 0.5 the weights are 0.125, 0.375, 0.375 and 0.125 for start,
		 * control1, control2 and end, and t = 0 or 1 returns the start or end point exactly.
		 */
		public PointF interpolate(float t, PointF startValue, PointF endValue){
			float timeLeft = 1.0f - t;
			PointF point = new PointF();//结果

			point.x =  timeLeft * timeLeft * timeLeft * (startValue.x)
					+ 3 * timeLeft * timeLeft * t * (control1.x)
					+ 3 * timeLeft * t * t * (control2.x)
					+ t * t * t * (endValue.x);

			point.y =  timeLeft * timeLeft * timeLeft * (startValue.y)
					+ 3 * timeLeft * timeLeft * t * (control1.y)
					+ 3 * timeLeft * t * t * (control2.y)
					+ t * t * t * (endValue.y);

			return point;
		}

		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue) {
			return interpolate(fraction, (PointF) startValue, (PointF) endValue);
		}
	}

}
