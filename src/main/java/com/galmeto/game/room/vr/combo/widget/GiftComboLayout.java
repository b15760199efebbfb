/*
 * Shows gift combo items one at a time from a level-ordered queue, sliding the banner in, merging
 * same-item combos while it is on screen, and fading it out after an idle delay. Mirrored left and
 * right view sets get the same binding, background, level-up frames and number frames. The state
 * field moves HIDE to SHOW (slide start), BEFORE_HIDE (slide end), HIDING (fade start) and back to
 * HIDE (fade end), and every write to it happens under lock; processQueue alone removes items,
 * starting one only in HIDE or merging a combo in BEFORE_HIDE. A main-looper Handler runs the
 * timed steps: MSG_SHOW reports the current item and drains the queue, MSG_HIDE starts the fade,
 * MSG_END_NUMBER stops the number frames. setListener must be called before items are queued,
 * because the handler and the fade end call the listener without a null check.
 */
package com.galmeto.game.room.vr.combo.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.game.room.R;
import com.galmeto.game.room.vr.combo.model.ComboItem;
import com.galmeto.game.room.vr.combo.model.GiftComboItem;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.CircleImageView;

import java.util.LinkedList;

public class GiftComboLayout extends FrameLayout {

    /** 左侧布局 */
    private View layoutLeft;
    private TextView contentLeft;
    private ImageView bgLeft;
    private ImageView levelUpLeft;
    private ObjectAnimator fadeAnimator;
    private ComboNumberLayout numberLeft;
    private ImageView numberAniLeft;
    
    private View layoutRight;
    private TextView contentRight;
    private ImageView bgRight;
    private ImageView levelUpRight;
    private ComboNumberLayout numberRight;
    private ImageView numberAniRight;
    
    private Context context;
    Handler handler;
    /**
     * Built on the first bind and reused for every later item.
     */
    ComboItem.ViewHolder curViews;

    /**
     * Kept in descending level order by insertSorted; enqueue appends straight to the tail when
     * nothing is showing.
     */
    LinkedList<ComboItem> msgQueue = new LinkedList<ComboItem>();
    private ComboItem curItem;
    private GiftComboListener listener;

    private AnimationDrawable numberAnimLeft;
    private AnimationDrawable numberAnimRight;
    /**
     * Set when the number frames start and cleared only by MSG_END_NUMBER, so further level-ups
     * cannot restart the frames meanwhile.
     */
    private boolean numberAnimating = false;
    private AnimationDrawable levelUpAnimLeft;
    private AnimationDrawable levelUpAnimRight;
    boolean showAni;
    boolean isRight = false;

    /**
     * Starts in HIDE so the first processQueue call begins a slide-in.
     */
    int state = STATE_SHOW_HIDE;
    Object lock = new Object();

    private static final int STATE_SHOW_HIDE = 1;
    private static final int STATE_SHOW_SHOW = 2;
    private static final int STATE_SHOW_BEFORE_HIDE = 3;
    private static final int STATE_SHOW_HIDING = 4;
    private static final int MSG_HIDE = 1;
    private static final int MSG_SHOW = 2;
    private static final int MSG_END_NUMBER = 3;
    /**
     * 入场动画
     */
    private AnimatorSet slideAnimator;
    /**
     * Starts at 0, so the first item of level 1 or more always loads a background.
     */
    private int bgLevel;

    public GiftComboLayout(Context context) {
        super(context);
        this.context = context;
    }

    public GiftComboLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GiftComboLayout);
        // showAni defaults to true and is passed to both number layouts to allow their pop;
        // isRight defaults to false.
        showAni = typedArray.getBoolean(R.styleable.GiftComboLayout_showAni, true);
        isRight = typedArray.getBoolean(R.styleable.GiftComboLayout_isRight,false);
        DebugLog.debug("hsw", "combo ani get from layout " + showAni);
        typedArray.recycle();
        this.context = context;
		LayoutInflater.from(context).inflate(R.layout.kk_vr_chat_combo_gift, this);
        layoutLeft = findViewById(R.id.combo_layout);
        contentLeft = (TextView) findViewById(R.id.content);

        bgLeft = (ImageView)findViewById(R.id.combo_layout_bg);
        levelUpLeft = (ImageView)findViewById(R.id.level_up_ani);
        levelUpLeft.setVisibility(INVISIBLE);
        numberLeft = (ComboNumberLayout) findViewById(R.id.combo_number);
        numberLeft.setCanShowAni(showAni);
        numberAniLeft = (ImageView)findViewById(R.id.combo_number_ani);

        layoutRight = findViewById(R.id.combo_layout_right);
        contentRight = (TextView) findViewById(R.id.content_right);

        bgRight = (ImageView)findViewById(R.id.combo_layout_bg_right);
        levelUpRight = (ImageView)findViewById(R.id.level_up_ani_right);
        levelUpRight.setVisibility(INVISIBLE);
        numberRight = (ComboNumberLayout) findViewById(R.id.combo_number_right);
        numberRight.setCanShowAni(showAni);
        numberAniRight = (ImageView)findViewById(R.id.combo_number_ani_right);

        // Bound to the main looper, so every delayed step below runs on the UI thread.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_HIDE:
                        // fadeAnimator is built when the slide-in ends, before state reaches
                        // BEFORE_HIDE and before this message is first sent, so it exists here.
                        fadeAnimator.start();
                        break;
                    case MSG_SHOW:
                        // The boolean returned by onShowItem is not used.
                        listener.onShowItem(GiftComboLayout.this, curItem);
                        // Retries a head item that was blocked during the slide and keeps merging
                        // queued combos, one every 250 ms.
                        if (msgQueue.size() > 0) {
                            processQueue();
                        }
                        break;
                    case MSG_END_NUMBER:
                        // Runs (frameCount + 1) × 30 ms after the frames started; clearing
                        // numberAnimating lets the next level-2 item replay them.
                        numberAnimLeft.stop();// 数字动画结束
                        numberAnimRight.stop();
                        numberAniLeft.setVisibility(INVISIBLE);
                        numberAniRight.setVisibility(INVISIBLE);
                        numberAnimating = false;
                        break;
                }
            }
        };
    }

    public boolean isAniEnabled() {
        // Always reports true, so the enabled checks in prepareLevelUp and playNumberFlow never
        // stop them.
        DebugLog.debug("hsw", new StringBuilder().append("combo ani = ").append(true).toString());
        return true;
    }

    public void setListener(GiftComboListener l) {
        listener = l;
    }

    public void processQueue() {
        if (msgQueue.size() == 0) {
            return;
        } else {
            setVisibility(View.VISIBLE);
            synchronized (lock) {
                // Peeks rather than polls: the item stays queued until one of the branches below
                // consumes it.
                ComboItem item = msgQueue.peek();
                if (item != null) {
                    DebugLog.debug("hsw", "97===  isCombo " + item.isSameItem(curItem));
                    // Compared with the previous curItem before it may be replaced.
                    boolean isCombo = item.isSameItem(curItem);
                    // Items arriving mid-slide or mid-fade wait; the MSG_SHOW sent at slide end
                    // and the fade end call this method again.
                    if (state == STATE_SHOW_HIDING || state == STATE_SHOW_SHOW) {  // 等待动画完成
                        DebugLog.debug("hsw", "97=== wait ani done");
                        return;
                    }
                    // In BEFORE_HIDE a different item must not replace the one on screen, so
                    // curItem changes only for a combo or outside BEFORE_HIDE.
                    if (state != STATE_SHOW_BEFORE_HIDE || isCombo) {
                        curItem = item;
                    }
                    DebugLog.debug("hsw", "isGiftWin mCurMsg="+((GiftComboItem)curItem).htiId);
                    if (state == STATE_SHOW_BEFORE_HIDE) { // 显示中，等待隐藏
                        // A non-combo head in BEFORE_HIDE stays queued until the fade ends and
                        // state returns to HIDE.
                        if (isCombo && curItem != null) {
                            if (curViews == null) {
                                curViews = createViews();
                            }
                            curItem.onBind(curViews);
                            numberLeft.playIfAllowed();
                            numberRight.playIfAllowed();
                            startLevelUp();
                            setBackgroundByLevelUp(curItem);
                            DebugLog.debug("hsw", "97=== combo number");
                            msgQueue.remove(item);
                            // The next queue pass comes 250 ms later, so a burst of combos plays
                            // one pop each.
                            handler.sendEmptyMessageDelayed(MSG_SHOW, 250); // 自动处理队列中 下一条数据
                            handler.removeMessages(MSG_HIDE);
                            // Restarts the 2700 ms idle timer so the banner stays while combos
                            // keep arriving.
                            handler.sendEmptyMessageDelayed(MSG_HIDE, 2700);
                        }
                    } else if (state == STATE_SHOW_HIDE) {
                        state = STATE_SHOW_SHOW;
                        // 赋值
                        if (curViews == null) {
                            curViews = createViews();
                        }
                        curItem.onBind(curViews);
                        DebugLog.debug("hsw", "97=== start show");
                        msgQueue.remove(item);
                        // Hidden for the slide; the number pops nested in the slide set make them
                        // visible again through their start listener.
                        numberLeft.setVisibility(GONE);
                        numberRight.setVisibility(GONE);
                        setBackgroundByLevelUp(curItem);
                        createSlideAnimator().start();
                    }
                }
            }
        }
    }

    /**
     * Returns true only for a level-up into level 2, after loading level-up frames for both sides;
     * an item that is not a level-up hides both level-up views, and level 2 triggers the number
     * frames either way.
     */
    private boolean prepareLevelUp() {
        if (!isAniEnabled()) {
            return false;
        }
        int newLevel = curItem.getLevel();
        if (newLevel == 2) {
            playNumberFlow();
        }
        DebugLog.debug("hsw", "combo level is = " + curItem.getLevel());
        DebugLog.debug("hsw", "mCurMsg.level --> " + curItem.level);

        // 不再升级时隐藏升级动画
        if (!curItem.isLevelUp()){
            levelUpLeft.setVisibility(View.GONE);
            levelUpRight.setVisibility(View.GONE);
            return false;
        }

        if (newLevel == 2) {
            if (levelUpLeft != null) {
                // The drawable is fetched once per side instead of one instance being set on both
                // views.
                levelUpAnimLeft = (AnimationDrawable) ResUtil.getDrawable2("kk_combo_level_up_4");
                levelUpLeft.setVisibility(View.VISIBLE);
                levelUpLeft.setImageDrawable(levelUpAnimLeft);
                levelUpAnimRight = (AnimationDrawable) ResUtil.getDrawable2("kk_combo_level_up_4");
                levelUpRight.setVisibility(View.VISIBLE);
                levelUpRight.setImageDrawable(levelUpAnimRight);
            }
            return true;
        }
        return false;
    }

    private void startLevelUp() {
        if (prepareLevelUp()) {
            levelUpAnimLeft.start();
            levelUpAnimRight.start();
        }
    }

    private void playNumberFlow() {
        if (!isAniEnabled() || numberAnimating) {
            return;
        }
        DebugLog.debug("hsw", "97=== number flow levelup=" + curItem.getLevel());
        int level;
        if (curItem.getLevel() < 1) {
            return;
        }
        level = curItem.getLevel();
        if (listener != null) {
            listener.onNumberLevel(level);
        }

        if (level < 6) {
            RelativeLayout.LayoutParams numberLp = (RelativeLayout.LayoutParams) numberAniLeft.getLayoutParams();
            // Both views now share one LayoutParams object, so the size and margin set below apply
            // to both.
            numberAniLeft.setLayoutParams(numberLp);
            numberAniRight.setLayoutParams(numberLp);
            int size = numberLp.width;
            numberLp.width = size;
            // Height is set to the width, making the frame area square; the width itself is
            // unchanged.
            numberLp.height = size;
            // Half the amount by which the frames are wider than the number, negated, plus
            // getNumRight: with size 120, number width 40 and getNumRight 30, the margin is
            // -(80)/2 + 30 = -10.
            numberLp.rightMargin = -(size - numberLeft.getNumWidth()) / 2 + numberLeft.getNumRight();

            if (numberAniLeft != null && (numberAnimLeft == null || !numberAnimLeft.isRunning())) {
                int numberAniId = R.drawable.kk_combo_number_bg_left ;
                numberAnimLeft = (AnimationDrawable) ResUtil.getDrawableById(numberAniId);
                numberAnimRight = (AnimationDrawable) ResUtil.getDrawableById(numberAniId);
                int frameCount = numberAnimLeft.getNumberOfFrames();            // 每帧30ms
                numberAniLeft.setBackgroundDrawable(numberAnimLeft);
                numberAniRight.setBackgroundDrawable(numberAnimRight);
                numberAniLeft.setVisibility(View.VISIBLE);
                numberAniRight.setVisibility(View.VISIBLE);
                numberAnimLeft.start();
                numberAnimRight.start();
                numberAnimating = true;
                handler.removeMessages(MSG_END_NUMBER);
                // With 20 frames the end message fires after (20 + 1) × 30 = 630 ms; removing
                // earlier messages keeps only the latest end time.
                handler.sendEmptyMessageDelayed(MSG_END_NUMBER, (frameCount + 1) * 30 );
            }
        }
    }

    private void setBackgroundByLevelUp(ComboItem item) {
        int maxLevel = 2;
        int newLevel = item.getLevel();
        // Levels above 2 share the level-2 background: level 5 loads "kk_gift_combo_bg_1", level 1
        // loads "kk_gift_combo_bg_0".
        int newBgLevel = newLevel > maxLevel ? maxLevel : newLevel;
        // Skips reloading when the level maps to the background already shown.
        if (bgLevel != newBgLevel) {
            bgLevel = newBgLevel;
            int bgLevel = newBgLevel;
            Drawable bgDrawable = ResUtil.getDrawable2("kk_gift_combo_bg_" + (bgLevel-1));
            bgLeft.setImageDrawable(bgDrawable);
            bgRight.setImageDrawable(bgDrawable);
        }
    }

    private ComboItem.ViewHolder createViews() {
        // Left-side views fill the plain fields and right-side views the receiver fields, so one
        // onBind updates both sides.
        ComboItem.ViewHolder vh = new ComboItem.ViewHolder();
        vh.nameText = (TextView) this.findViewById(R.id.name);
        vh.messageText = (TextView) findViewById(R.id.content);
        vh.avatarBadge = (ImageView) findViewById(R.id.gift);
        vh.avatar = (CircleImageView) findViewById(R.id.avatar);
        vh.levelBadge = (ComboNumberLayout) findViewById(R.id.combo_number);

        vh.receiverNameText = (TextView) this.findViewById(R.id.name_right);
        vh.receiverMessageText = (TextView) findViewById(R.id.content_right);
        vh.receiverBadge = (ImageView) findViewById(R.id.gift_right);
        vh.receiverAvatar = (CircleImageView) findViewById(R.id.avatar_right);
        vh.receiverLevelBadge = (ComboNumberLayout) findViewById(R.id.combo_number_right);
        return vh;
    }

    @NonNull
    private AnimatorSet createSlideAnimator() {
        contentLeft.clearAnimation();
        contentRight.clearAnimation();
        // Resets alpha because the previous fade ended at 0.
        setAlpha(1);
        if (slideAnimator == null) {
            slideAnimator = new AnimatorSet();
            // Built once: slides in from half a screen width to the left, overshooting to 10 px in
            // 600 ms; only after that do the 300 ms bounce back to 0 and both number pops play
            // together.
            ObjectAnimator in = ObjectAnimator.ofFloat(GiftComboLayout.this, "translationX", -AppConfig.screenWidth / 2, 10);
            in.setDuration(600);
            ObjectAnimator comeout = ObjectAnimator.ofFloat(GiftComboLayout.this, "translationX", 10, 0);
            comeout.setInterpolator(new BounceInterpolator());
            comeout.setDuration(300);
            slideAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    synchronized (lock) {
                        state = STATE_SHOW_SHOW;
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    synchronized (lock) {
                        // A cancelled slide leaves state untouched.
                        if (cancelled) {
                            return;
                        }
                        DebugLog.debug("hsw", "97=== endShow");
                        if (prepareLevelUp()) {
                            DebugLog.debug("hsw", "97=== lvup start");
                            levelUpAnimLeft.start();
                            levelUpAnimRight.start();
                        }
                        state = STATE_SHOW_BEFORE_HIDE;
                        // Now in BEFORE_HIDE, this pass can merge queued combos of the same item.
                        handler.sendEmptyMessage(MSG_SHOW); // 自动处理队列中 下一条数据
                        // Also schedules the first MSG_HIDE 2700 ms from now.
                        createFadeAnimator();
                    }
                }
            });
            slideAnimator.play(numberLeft.getAnimator()).with(numberRight.getAnimator()).with(comeout).after(in);
        }
        return slideAnimator;
    }

    private ValueAnimator createFadeAnimator() {
        setAlpha(1);
        if (fadeAnimator == null) {
            // 300 ms fade from opaque to transparent; the view stays VISIBLE at alpha 0
            // afterwards.
            fadeAnimator = ObjectAnimator.ofFloat(GiftComboLayout.this, "alpha", 1, 0).setDuration(300);
            fadeAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    synchronized (lock) {
                        state = STATE_SHOW_HIDING;
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    synchronized (lock) {
                        if (cancelled) {        // 动画取消的时候，不要处理动画完毕的状态
                            return;
                        }
                        DebugLog.debug("hsw", "===719combo hideEnd");
                        state = STATE_SHOW_HIDE;
                        // The faded banner is still VISIBLE and could still take taps, so its
                        // click listeners are removed.
                        curViews.avatar.setOnClickListener(null);
                        curViews.nameText.setOnClickListener(null);
                        curViews.receiverAvatar.setOnClickListener(null);
                        curViews.receiverNameText.setOnClickListener(null);
                        numberLeft.setVisibility(GONE);
                        numberRight.setVisibility(GONE);
                        // 处理队列
                        processQueue();
                        if (msgQueue.size() > 0) {
                            handler.sendEmptyMessage(MSG_SHOW);
                        }
                        listener.onHideEnd(GiftComboLayout.this);
                    }
                }
            });
        }
        // Every call pushes the hide back to 2700 ms from now.
        handler.removeMessages(MSG_HIDE);
        handler.sendEmptyMessageDelayed(MSG_HIDE, 2700); // 定时隐藏
        return fadeAnimator;
    }

    /**
     * Android calls onAnimationEnd after onAnimationCancel, so subclasses check cancelled in
     * onAnimationEnd; onAnimationStart clears it for the reused animator.
     */
    static abstract class SimpleAnimatorListener implements Animator.AnimatorListener {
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

    /**
     * onShowItem fires on every MSG_SHOW, onHideEnd after each completed fade, and onNumberLevel
     * before the number frames are set up.
     */
    public interface GiftComboListener {
        boolean onShowItem(GiftComboLayout layout, ComboItem item);
        void onHideEnd(GiftComboLayout layout);
        void onNumberLevel(int level);
    }

    /**
     * 按等级顺序插入(连击可以合并)
     *
     * @return 是否已加入队列
     */
    public boolean insertSorted(ComboItem giftMsgInfo) {
        // Inserts before the first queued item of lower level, so ties go behind existing items:
        // levels [3,2,1] plus a new 2 give [3,2,2,1].
        try {
            if (msgQueue.size() > 0) {
                for (int i = 0; i < msgQueue.size(); i++) {
                    if (giftMsgInfo.level > msgQueue.get(i).level) {
                        msgQueue.add(i, giftMsgInfo);

                        processQueue();
                        return true;
                    }
                }
            } else {
                // With an empty queue, only an item ranked above the one on screen jumps to the
                // front.
                if (giftMsgInfo.level > curItem.level) {
                    msgQueue.add(0, giftMsgInfo);
                    processQueue();
                    return true;
                }
            }
            // 为了连击，不能完全排除相同礼物，插入整个队列尾
            if (curItem.isSameItem(giftMsgInfo)) {
                msgQueue.add(giftMsgInfo);
                processQueue();
                return true;
            }
        } catch (Exception ignore) {}
        return false;
    }


    public boolean enqueue(ComboItem item) {
        try {
            // When idle, the item is appended and processQueue shows it at once.
            if (curItem == null || state == STATE_SHOW_HIDE) {
                msgQueue.add(item);
                processQueue();
                return true;
            } else {
                // The result of insertSorted is not passed on: this branch returns false even when
                // the item was queued.
                insertSorted(item);
            }
        } catch (Exception ignore) {}
        return false;
    }
}
