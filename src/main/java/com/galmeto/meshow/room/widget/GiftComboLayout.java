/*
 * Shows gift combo messages one at a time in a banner that slides in from the left, plays
 * combo-number, level-up and background effects, and fades out after 1.6 seconds with no new
 * combo. Messages enter pendingQueue through enqueue or insertSorted, and showNext takes the head
 * when the state allows it. The state moves none → startShow (slide-in) → endShow (shown,
 * accepting combo updates) → startHide (fade) → none, and stateLock guards its changes. A
 * main-looper handler drives timing: message 1 starts the fade, 2 reports onComboStart and drains
 * the queue, and 3 hides the number-flow image. When the fade ends, the layout is reset and the
 * next queued message is shown.
 */
package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.FrameAnimator;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.chat.GiftComboMessage;
import com.galmeto.meshow.room.chat.GiftWinChatItem;

import java.util.LinkedList;

public class GiftComboLayout extends FrameLayout{
	private TextView contentText;
	public GiftWinXLayout winLayout;
	private ImageView bgImage;
	private ImageView levelUpImage;
	private ComboNumberLayout numberLayout;
	/**
	 * Waiting messages, kept in descending flags order by insertSorted; enqueue appends only while
	 * idle.
	 */
	LinkedList<GiftComboMessage> pendingQueue = new LinkedList<>();
	private ComboListener listener;
	ComboState state = ComboState.none;
	Object stateLock = new Object();
	private Context context;
	private ImageView numberAniImage;
	boolean showAnimation;
	private FrameAnimator numberFlowAnim;
	private FrameAnimator levelUpAnim;

	/**
	 * True only when the layout attribute allows animation and the app setting is enabled.
	 */
	public boolean shouldAnimate(){
		boolean shouldAni = showAnimation;
		if(showAnimation){
			shouldAni = AppSettings.getInstance().isComboAnimationEnabled();
		}
		DebugLog.debug("hsw", "combo ani = " + shouldAni);
		return shouldAni;
	}

	public enum ComboState{
		none,
		startShow,
		endShow,
		startHide
	}

	/**
	 * Only the attribute constructor inflates the layout and creates the handler; this one just
	 * stores the context.
	 */
	public GiftComboLayout(Context context) {
		super(context);
		this.context = context;
	}

	public GiftComboLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.GiftComboLayout);
		showAnimation = a.getBoolean(R.styleable.GiftComboLayout_showAni, true);
		DebugLog.debug("hsw", "combo ani get from layout " + showAnimation);
		a.recycle();
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.kk_room_chat_combo_gift, this);
		contentText = (TextView) findViewById(R.id.content);
		winLayout = (GiftWinXLayout) findViewById(R.id.win);
		bgImage = (ImageView) findViewById(R.id.combo_layout_bg);

		levelUpImage = (ImageView) findViewById(R.id.level_up_ani);
		levelUpImage.setVisibility(INVISIBLE);
		numberLayout  = (ComboNumberLayout) findViewById(R.id.combo_number);
		numberLayout.setCanShowAni(showAnimation);
		numberAniImage = (ImageView) findViewById(R.id.combo_number_ani);

		// Bound to the main looper so animator starts and listener calls from posted messages run
		// on the UI thread.
		handler = new Handler(context.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what){
					case 1:
						fadeOutAnimator.start();
						break;
					case 2:
						listener.onComboStart(GiftComboLayout.this, currentMsg);
						if(pendingQueue.size() > 0){
							showNext();
						}
						break;
					case 3:
						if(numberFlowAnim != null){
							numberFlowAnim.cancel();
						}
						if(numberAniImage != null){
							numberAniImage.setVisibility(INVISIBLE);
						}
						break;
				}
			}
		};
	}

	public void setWin(int amount){
		winLayout.setWinAmount(amount).showAndFade();
	}

	public void setListener(ComboListener listener){
		this.listener = listener;
	}
	Handler handler;
	private GiftComboMessage currentMsg;
	private ObjectAnimator fadeOutAnimator;
	/**
	 * Idle means no banner is showing or animating.
	 */
	public boolean isIdle() {
		return ComboState.none.equals(state);
	}
	/**
	 * Checks the message on screen first, then every queued message.
	 */
	public boolean containsGift(String senderId, int giftId, int combinecomnt){
		if(currentMsg != null && currentMsg.matchesGift(senderId,giftId,combinecomnt)){
			return true;
		}
		for (int i = 0; i < pendingQueue.size(); i++) {
			if(pendingQueue.get(i).matchesGift(senderId, giftId, combinecomnt)){
				return true;
			}
		};
		return false;
	}

	GiftComboMessage.GiftComboViewHolder currentItemViews;
	/**
	 * Waits during startShow and startHide, and in endShow takes the head only when it continues
	 * the current combo; that animation's end listener calls showNext again when it is time.
	 */
	public void showNext(){
		if(pendingQueue.size() == 0){
			return;
		}
		setVisibility(VISIBLE);
		synchronized (stateLock){
			GiftComboMessage next = pendingQueue.peek();
			if(next == null) return;
			boolean isCombo = false;
			DebugLog.debug("hsw", "97===  isCombo " + next.acceptsMessage(currentMsg));
			if(next.acceptsMessage(currentMsg)){
				isCombo = true;
			}
			if(state.equals(ComboState.startHide) || state.equals(ComboState.startShow)){
				DebugLog.debug("hsw", "97=== wait ani done");
				return;
			}
			if(state.equals(ComboState.endShow) && !isCombo){
				return;
			}
			currentMsg = next;
			// Logs the hit id when the message is a GiftWinChatItem.
			if(currentMsg instanceof GiftWinChatItem){
				DebugLog.debug("hsw", "isGiftWin mCurMsg="+((GiftWinChatItem)currentMsg).hitId);
			}
			// In the combo branch the item stays on screen: it is rebound and its effects
			// replayed, the queue drains further through message 2 every 250 ms, and the fade
			// timer restarts at 1600 ms.
			if(state.equals(ComboState.endShow)){
				if(isCombo && currentMsg != null){
					if(currentItemViews == null){
						currentItemViews = createItemViews();
					}
					currentMsg.onBind(currentItemViews);
					numberLayout.playAnimation();
					playLevelUp();
					setBackgroundByLevelUp(currentMsg);
					DebugLog.debug("hsw", "97=== combo number");
					pendingQueue.remove(next);
					handler.sendEmptyMessageDelayed(2, 250);
					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1, 1600);
				};
				return;
			}
			// From none, the number layout starts hidden; the show animator brings it in together
			// with the bounce.
			if(state.equals(ComboState.none)){
				state = ComboState.startShow;
				if(currentItemViews == null){
					currentItemViews = createItemViews();
				}
				currentMsg.onBind(currentItemViews);
				DebugLog.debug("hsw", "97=== start show");
				pendingQueue.remove(next);
				numberLayout.setVisibility(GONE);
				setBackgroundByLevelUp(currentMsg);
				buildShowAnimator().start();
			}
		}
	}
	/**
	 * Returns true only when animation is enabled, the message has the high flag and its level is
	 * 1 to 5; a level-up animation still running is not cleared by a later message without the
	 * flag.
	 */
	private boolean updateLevelUp() {
		if(!shouldAnimate()) return false;
		updateNumberFlow();
		DebugLog.debug("hsw", "combo is level up=" + currentMsg.hasHighFlag());
		if(!currentMsg.hasHighFlag()){
			if( levelUpAnim != null && levelUpAnim.isRunning()){
				return false;
			}
			levelUpImage.setVisibility(GONE);
			levelUpImage.setImageDrawable(null);
			levelUpAnim = null;
		}else {
			if(currentMsg.getLevel() < 1 || currentMsg.getLevel() >= 6) {
				return false;
			}
			if(levelUpImage!= null){
				int level = currentMsg.getLevel();
				levelUpAnim = ComboAnimations.createLevelUpAnimation(levelUpImage, level);
				levelUpImage.setVisibility(VISIBLE);
			}

			return true;
		}
		return false;
	}
	private void playLevelUp() {
		if(updateLevelUp() && levelUpAnim != null){
			levelUpAnim.start();
		}
	}
	/**
	 * Levels below 1 do nothing; levels 1 and up reach onLevelChanged, but only levels 1 to 5 get
	 * a frame animation.
	 */
	private void updateNumberFlow() {
		if(!shouldAnimate()) return;
		DebugLog.debug("hsw", "97=== number flow levelup=" + currentMsg.getLevel());
		if(currentMsg.getLevel() < 1){
			return;
		}
		int comboLevel = currentMsg.getLevel();
		if(listener != null){
			listener.onLevelChanged(comboLevel);
		}
		if(comboLevel >= 6){
			return;
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) numberAniImage.getLayoutParams();
		numberAniImage.setLayoutParams(lp);
		int size = CommonUtil.dpToPxCtx(context, 250);
		// Levels 1 to 3 use a 110dp square and 4 and 5 a 250dp square.
		if(comboLevel < 4){
			size = CommonUtil.dpToPxCtx(context, 110);
		}
		lp.width = size;
		lp.height = size;
		// Centres the square on the number: a 330 px square over a 100 px number with numRight 20
		// gives -(330-100)/2+20 = -95.
		lp.rightMargin = -(size - numberLayout.getNumWidth())/2 + numberLayout.getNumRight();
		if(numberAniImage != null){
			// A high-flag message, or a hidden image, restarts the flow animation; otherwise a
			// running one continues.
			if(currentMsg.hasHighFlag() || !numberAniImage.isShown()){
				if(numberFlowAnim != null){
					numberFlowAnim.cancel();
				}
			}
			if(numberFlowAnim != null && numberFlowAnim.isRunning()){
				return;
			}
			numberFlowAnim = ComboAnimations.createNumberBackgroundAnimation(numberAniImage, comboLevel);
			int dur = numberFlowAnim.getFrameCount() ;
			numberAniImage.setVisibility(VISIBLE);
			numberFlowAnim.start();
			handler.removeMessages(3);
			// Hides the image after (frameCount-1)*50 ms, e.g. 20 frames gives 950 ms; earlier
			// pending hides are dropped first.
			handler.sendEmptyMessageDelayed(3, (dur - 1) * 50);
		}
	}

	private int bgLevel;
	/**
	 * Levels above 5 reuse the level-5 background, and an unchanged level skips the resource
	 * lookup; bgLevel starts at 0, so a first message at level 0 keeps the background from the
	 * layout.
	 */
	private void setBackgroundByLevelUp(GiftComboMessage msg) {
		int level = msg.getLevel();
		if(level > 5){
			level = 5;
		}
		if(this.bgLevel == level){
			return;
		}
		this.bgLevel = level;
		Drawable drawable = ResUtil.getDrawable2("kk_combo_layout_bg_"+level);
		bgImage.setImageDrawable(drawable);
	}

	private GiftComboMessage.GiftComboViewHolder createItemViews() {
		GiftComboMessage.GiftComboViewHolder viewHolder = new GiftComboMessage.GiftComboViewHolder();
		viewHolder.senderName = (TextView) findViewById(R.id.name);
		viewHolder.giftName = (TextView) findViewById(R.id.content);
		viewHolder.senderAvatar = (ImageView) findViewById(R.id.gift);
		viewHolder.avatar = (CircleImageView) findViewById(R.id.avatar);
		viewHolder.comboNumberLayout = (ComboNumberLayout) findViewById(R.id.combo_number);
		viewHolder.giftWinLayout = (GiftWinXLayout) findViewById(R.id.win);
		viewHolder.comboIcon1 = (ImageView) findViewById(R.id.user_identify_1);
		viewHolder.comboIcon2 = (ImageView) findViewById(R.id.user_identify_2);
		viewHolder.comboIcon3 = (ImageView) findViewById(R.id.user_identify_3);
		viewHolder.comboIcon4 = (ImageView) findViewById(R.id.user_identify_4);
		return viewHolder;
	}

	private AnimatorSet animatorSet;
	@NonNull
	private AnimatorSet buildShowAnimator() {
		contentText.clearAnimation();
		setAlpha(1);
		if(animatorSet == null){
			animatorSet  = new AnimatorSet();
			ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(this, "translationX", - AppConfig.screenWidth, 10);
			objectAnimator2.setDuration(600);
			ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(this, "translationX", 10, 0);
			objectAnimator3.setInterpolator(new BounceInterpolator());
			objectAnimator3.setDuration(300);
			animatorSet.addListener(new SimpleAnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					synchronized (stateLock){
						state = ComboState.startShow;
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					synchronized (stateLock){
						// cancelled is set by onAnimationCancel, which Android calls before
						// onAnimationEnd, so a cancelled slide-in skips the endShow work.
						if(cancelled) return;
						DebugLog.debug("hsw", "97=== endShow");
						if(updateLevelUp() && levelUpAnim != null){
							DebugLog.debug("hsw", "97=== lvup start");
							levelUpAnim.start();
						}
						state = ComboState.endShow;
						handler.sendEmptyMessage(2);
						// Only schedules the fade (message 1 after 1600 ms); the fade does not
						// start here.
						buildHideAnimator();
					}
				}
			});
			animatorSet.play(numberLayout.getAnimator()).with(objectAnimator3).after(objectAnimator2);
		}
		return animatorSet;
	}

	/**
	 * Created once; every call resets alpha to 1 and pushes the fade start 1600 ms into the
	 * future.
	 */
	private ValueAnimator buildHideAnimator() {
		setAlpha(1);
		if(fadeOutAnimator == null){
			fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
			fadeOutAnimator.setDuration(300);
			fadeOutAnimator.addListener(new SimpleAnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					synchronized (stateLock){
						state = ComboState.startHide;
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					synchronized (stateLock){
						if(cancelled){
							return;
						}
						DebugLog.debug("hsw", "===719combo hideEnd");
						state = ComboState.none;
						// on hidden
						currentItemViews.avatar.setOnClickListener(null);
						currentItemViews.senderName.setOnClickListener(null);
						numberLayout.setVisibility(GONE);
						currentItemViews.avatar.setVisibility(GONE);
						currentItemViews.senderName.setVisibility(GONE);
						// showNext locks stateLock again while this callback holds it; Java
						// monitors are reentrant, so this does not block.
						showNext();
						if(pendingQueue.size() > 0 ){
							handler.sendEmptyMessage(2);
						}
						listener.onComboEnd(GiftComboLayout.this);
						numberFlowAnim = null;
						numberAniImage.setBackgroundDrawable(null);
						levelUpAnim = null;
						levelUpImage.setImageDrawable(null);
					}
				}
			});
		}
		handler.removeMessages(1);
		handler.sendEmptyMessageDelayed(1, 1600);
		return fadeOutAnimator;
	}
	/**
	 * Places the message before the first queued item with lower flags, so equal flags keep
	 * arrival order; if the queue is empty it goes to the front only when it outranks currentMsg,
	 * and otherwise it is appended only when currentMsg accepts it as a combo.
	 */
	public boolean insertSorted(GiftComboMessage msgItem){
		try {
			if(pendingQueue.size() > 0){
				for (int i = 0; i < pendingQueue.size(); i++) {
					if(msgItem.flags > pendingQueue.get(i).flags){
						pendingQueue.add(i, msgItem);
						showNext();
						return true;
					}
				}
			}else{
				if(msgItem.flags > currentMsg.flags){
					pendingQueue.add(0, msgItem);
					showNext();
					return true;
				}
			}
			if(currentMsg.acceptsMessage(msgItem)){
				pendingQueue.add(msgItem);
				showNext();
				return true;
			}
			return false;
		}catch (Exception e){
			return false;
		}
	}

	/**
	 * Changes only state and visibility; the queue, currentMsg and any pending handler messages
	 * stay as they are.
	 */
	public void reset(){
		state = ComboState.none;
		setVisibility(GONE);
	}
	/**
	 * Returns true only on the idle path; while busy, the result of insertSorted is discarded and
	 * false is returned.
	 */
	public boolean enqueue(GiftComboMessage msgItem){
		try {
			if(currentMsg == null || state.equals(ComboState.none)){
				pendingQueue.add(msgItem);
				showNext();
				return true;
			}else{
				insertSorted(msgItem);
				return false;
			}
		}catch (Exception e){
			return false;
		}
	}
	/**
	 * Lets end handlers skip their work after a cancel; the flag resets on each start, so a reused
	 * animator is judged per run.
	 */
	static abstract class SimpleAnimatorListener implements Animator.AnimatorListener{
		boolean cancelled = false;
		@Override
		public void onAnimationStart(Animator animation) {
			cancelled = false;
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			cancelled = true;
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}
	}
	public interface ComboListener{
		boolean onComboStart(GiftComboLayout layout, GiftComboMessage msgItem);
		void onComboEnd(GiftComboLayout layout);
		void onLevelChanged(int level);
	}
}
