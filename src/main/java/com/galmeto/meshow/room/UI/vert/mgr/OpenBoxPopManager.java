/*
 * Shows the result of opening a box: bindData takes a RoomConfig and builds the gift cards twice,
 * once in the left panel's giftLayout and once stacked over the opened box in contentLayout, where
 * they are animated. The opening frame animation is loaded through ImageLoader, and its start
 * schedules handler message 2 after 1250 ms; if the frame folder cannot be resolved, message 2 is
 * sent after 200 ms instead. Message 2 picks an animation chain by giftCount, and each step's end
 * listener starts the next card, so the share and close buttons appear only at the end of the
 * chain. A share click renders shareRoot to a JPEG at shareFilePath; onDestroyView drops pending
 * handler work and deletes that file on a background thread.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.BaseInfo;
import com.galmeto.kkcommon.struct.ItemInfo;
import com.galmeto.kkcommon.struct.RoomConfig;
import com.galmeto.kkcommon.util.BackgroundExecutor;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DeviceUtils;
import com.galmeto.kkcommon.util.DownloadManager2;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.image.ImageLoader;
import com.galmeto.kkcommon.util.image.LoadingAnimation;
import com.galmeto.kkcommon.util.image.callback.ImageLoadCallback;
import com.galmeto.meshow.room.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 开宝箱
 */
public class OpenBoxPopManager extends LiveShareBar {

    /**
     * The opening animation plays here; when it ends this view is set GONE and openedBoxImage is
     * made visible in its place.
     */
    private ImageView openBoxImage; //开宝箱初始态
    private ImageView openedBoxImage; // 开宝箱打开态
    private ImageView boomImage; // 开宝箱爆炸效果
    /**
     * Set from the ImageLoader start callbacks. A non-null value makes loadOpeningImage or
     * loadOpenedImage skip loading again, and releaseImages stops and clears both.
     */
    private LoadingAnimation openingTarget;
    private LoadingAnimation openedTarget;
    private LoadingAnimation boomTarget;
    /**
     * getTotal() == 1 selects the path that shows the awarded items; any other total takes the
     * no-award path with a single placeholder card.
     */
    private RoomConfig boxInfo;
    private RelativeLayout contentLayout;
    private TextView titleText;
    private LinearLayout giftLayout; //礼物
    /**
     * Cards in contentLayout in item order; the animation listeners reach them by index 0 to 2.
     * clearGiftViews sets this to null, which the delayed runnables and firstCardShowListener
     * check before use.
     */
    private List<View> giftViews; //礼物view
    /**
     * Equals the item count when total is 1 and 0 otherwise; it selects the animation chain in
     * message 2 and the number of cards built in showOpenedResult.
     */
    private int giftCount; //礼物数量
    private final int typeSingle = 1;
    private final int typeMulti = 2;
    /**
     * A fixed file name under the picture cache dir, so each share overwrites or reuses the same
     * file.
     */
    private String shareFilePath = AppConfig.pictureCacheDir + "open_box_share.jpg"; // 分享的文件路径
    /**
     * Cleared by onDataRefresh; checkShareFileExists reuses an existing file only while this is
     * true.
     */
    private boolean shareSaved = false;
    
    /**
     * Uses the Looper of the thread that creates the instance. Message 1 reveals the burst image,
     * message 2 starts the gift-card sequence.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Makes the burst view visible and, when its animation is present, fully opaque
                // again.
                case 1: //爆炸效果
                    boomImage.setVisibility(View.VISIBLE);
                    if (boomTarget != null) {
                        boomTarget.setAlpha(255);
                    }
                    break;
                case 2: //展开礼物牌
                    // Chooses the listener that runs when the first card has popped up. For
                    // example, two items lead to firstCardMoveListener, then moveFirstCardLeft, a
                    // pop-up of the second card, and moveSecondCardRight.
                    switch (giftCount) {
                        // The no-award case falls through to the single-card case, because
                        // populateBoxViews then builds exactly one placeholder view at index 0.
                        case 0:
                        case 1:
                            // The 100 ms delay runs after clearGiftViews may have set giftViews to
                            // null, hence the null check inside the runnable.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(giftViews != null) {
                                        startScaleIn(giftViews.get(0), firstCardShowListener);
                                    }
                                }
                            }, 100);
                            break;
                        case 2:
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if(giftViews != null) {
                                        startScaleIn(giftViews.get(0), firstCardMoveListener);
                                    }
                                }
                            }, 100);
                            break;
                        // Three cards take the flip chain; a count above three matches no case and
                        // starts no card.
                        case 3:
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (giftViews != null) {
                                        startScaleIn(giftViews.get(0), firstCardFlipListener);
                                    }
                                }
                            }, 100);
                            break;
                    }
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * All setup is left to LiveShareBar; the views are bound later in initSubViews.
     */
    public OpenBoxPopManager(Context context, View rootView, RoomPopper roomPopper, OnCloseListener listener) {
        super(context, rootView, roomPopper, listener);

    }

    @Override
    protected int getLeftStubId() {
        return R.id.stub_open_box_share;
    }

    @Override
    protected int getRightStubId() {
        return R.id.stub_open_box_content;
    }

    /**
     * Reads giftLayout from leftPanel and the box views from rightPanel. It must run before
     * bindData, because populateBoxViews and showOpenedResult write into these views.
     */
    @Override
    protected void initSubViews() {
        bindContentViews();
        initGiftLayout();
    }

    private void initGiftLayout() {
        giftLayout = (LinearLayout) leftPanel.findViewById(R.id.gift_layout);
    }

    private void bindContentViews() {
        titleText = (TextView) rightPanel.findViewById(R.id.title_text);
        contentLayout = (RelativeLayout) rightPanel.findViewById(R.id.content_layout);
        openBoxImage = (ImageView) rightPanel.findViewById(R.id.open_box_image);
        openedBoxImage = (ImageView) rightPanel.findViewById(R.id.opened_box_image);
        boomImage = (ImageView) rightPanel.findViewById(R.id.open_box_boom);
    }

    @Override
    public void bindData(BaseInfo info) {
        // A null info does nothing; an info that is not a RoomConfig fails the cast.
        boxInfo = (RoomConfig) info;
        if (boxInfo != null) {
            // With total 1 and three items, giftCount becomes 3 and three cards are built in each
            // panel.
            if (boxInfo.getTotal() == 1) {
                this.giftCount = boxInfo.getItems().size();
            } else {
                giftCount = 0;
            }
            // The static cards for the left panel are filled first; populateBoxViews then builds
            // the animated cards and starts the box animation that later triggers them.
            showOpenedResult();
            populateBoxViews();
        }
    }

    private void populateBoxViews() {
        // Both buttons stay hidden until the last step of the chosen animation chain shows them.
        shareButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        shareButton.setText(R.string.kk_meshow_opened_box_share_btn_str);
        closeButton.setText(R.string.kk_meshow_opened_box_close_btn_str);

        GiftItemHolder giftItemHolder = null;
        if (boxInfo.getTotal() == 1) {
            titleText.setText(R.string.kk_meshow_open_box_share_title);
            // Each card is 92 by 155 dp, centered, and placed below openedBoxImage with a -161.95
            // dp top margin so it sits over the box. It stays GONE until startScaleIn reveals it.
            giftViews = new ArrayList<View>(giftCount);
            for (int i = 0; i < giftCount; i++) {
                View view = View.inflate(context, R.layout.kk_meshow_open_box_gift_layout, null);
                giftItemHolder = new GiftItemHolder(view);
                ItemInfo info = boxInfo.getItems().get(i);
                // When the icon is null, no load is started and the image view keeps its layout
                // default.
                if (info.getIcon() != null) {
                    Glide.with(context).load(info.getIcon()).asBitmap().fitCenter().into(giftItemHolder.giftImage);
                }
                giftItemHolder.nameText.setText(info.getName());
                // The value line combines score and content through a format string resource.
                giftItemHolder.valueText.setText(context.getString(R.string.kk_meshow_open_box_mount,
                        String.valueOf(info.getScore()), info.getContent()));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        CommonUtil.dpToPx(92), CommonUtil.dpToPx(155));
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.BELOW, openedBoxImage.getId());
                params.topMargin = -CommonUtil.dpToPx(161.95f);
                view.setLayoutParams(params);
                view.setVisibility(View.GONE);
                // The holder is stored as the tag so the end listeners can get a card's name and
                // value views from the view alone.
                view.setTag(giftItemHolder);
                giftViews.add(view);
                contentLayout.addView(view);
            }
        } else {
            titleText.setText(R.string.kk_meshow_open_box_no_award);
            // The no-award card uses wrap_content width, the empty-box background and an empty
            // value line.
            giftViews = new ArrayList<>(1);
            View view = View.inflate(context, R.layout.kk_meshow_open_box_gift_layout, null);
            giftItemHolder = new GiftItemHolder(view);
            giftItemHolder.imageLayout.setBackgroundResource(R.drawable.kk_open_box_empty);
            giftItemHolder.nameText.setText(R.string.kk_meshow_open_box_no_award_str);
            giftItemHolder.valueText.setText("");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtil.dpToPx(155));
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.BELOW, openedBoxImage.getId());
            params.topMargin = -CommonUtil.dpToPx(161.95f);
            view.setLayoutParams(params);
            view.setVisibility(View.GONE);
            view.setTag(giftItemHolder);
            giftViews.add(view);
            contentLayout.addView(view);
        }

        // The frame images come from the folder of the first downloaded animation entry. If that
        // lookup or the URI conversion throws, for example on an empty list, the box animation is
        // skipped and message 2 is sent after 200 ms so the card still appears.
        try {
            String folderPath = DownloadManager2.getInstance().getAnimationList().get(0).getFolderPath();
            String opening_url = CommonUtil.toFileUri(folderPath + "kk_box_opening.png");
            String opened_url = CommonUtil.toFileUri(folderPath + "kk_box_opened.png");
            // Both loads start together; the opened animation is made transparent at its start and
            // shown only after the opening animation ends.
            loadOpeningImage(opening_url);
            loadOpenedImage(opened_url);
        } catch (Exception e) {
            handler.sendEmptyMessageDelayed(2, 200);
        }

    }

    private void showOpenedResult() {
        // A non-empty getProfileName value is loaded as the avatar source with a placeholder;
        // otherwise a drawable is picked by getProfileSubLevel, where 1 gives kk_head_avatar_men
        // and any other value kk_head_avatar_women.
        if (!TextUtils.isEmpty(CommonSettings.getInstance().getProfileName())) {
            Glide.with(context.getApplicationContext()).load(CommonSettings.getInstance().getProfileName()).asBitmap().placeholder(R.drawable.kk_head_avatar_nosex)
                    .into(headIcon);
        } else {
            int avatarType = CommonSettings.getInstance().getProfileSubLevel() == 1 ?
                    ResUtil.getDrawableId("kk_head_avatar_men") : ResUtil.getDrawableId("kk_head_avatar_women");
            Glide.with(context.getApplicationContext()).load(Integer.valueOf(avatarType)).into(headIcon);
        }

        String userName;
        String giftName;
        // The label is built from three appended parts, each with its own color span. If the first
        // string has 5 chars and the bio 4, the spans cover [0,5), [5,9) and [9, 9 plus the length
        // of the last string); the middle part gets #ffd630, the others white.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        userName = context.getString(R.string.kk_meshow_opened_box_share_str);
        spannableStringBuilder.append(userName);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")),
                0, 0 + userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.append(CommonSettings.getInstance().getProfileBio());
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ffd630")),
                0 + userName.length(), 0 + userName.length() + CommonSettings.getInstance().getProfileBio().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        giftName = context.getString(R.string.kk_meshow_opened_box_share_get_str);
        spannableStringBuilder.append(giftName);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")),
                0 + userName.length() + CommonSettings.getInstance().getProfileBio().length(),
                0 + userName.length() + CommonSettings.getInstance().getProfileBio().length() + giftName.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        headLabel.setText(spannableStringBuilder);
        // Builds one card per item in giftLayout; with giftCount 0 nothing is added. Each card is
        // 92 by 155 dp with 9 dp side margins.
        for (int i = 0; i < giftCount; i++) {
            View view = View.inflate(context, R.layout.kk_meshow_open_box_gift_layout, null);
            GiftItemHolder giftItemHolder = new GiftItemHolder(view);
            ItemInfo info = boxInfo.getItems().get(i);
            if (info.getIcon() != null) {
                Glide.with(context.getApplicationContext()).load(info.getIcon()).asBitmap().fitCenter().into(giftItemHolder.giftImage);
            }
            giftItemHolder.nameText.setText(info.getName());
            giftItemHolder.nameText.setVisibility(View.VISIBLE);
            giftItemHolder.valueText.setVisibility(View.VISIBLE);
            // A non-zero rank is shown through formatCount and a format string; a zero rank hides
            // the value line with INVISIBLE, which keeps its space so card heights match.
            if (info.getRank() != 0) {
                giftItemHolder.valueText.setText(
                        context.getString(R.string.kk_meshow_open_box_value, String.valueOf(CommonUtil.formatCount(
                                        info.getRank()))));
            } else {
                giftItemHolder.valueText.setVisibility(View.INVISIBLE);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtil.dpToPx(92), CommonUtil.dpToPx(155));
            params.setMargins(CommonUtil.dpToPx(9f), 0, CommonUtil.dpToPx(9f), 0);
            view.setLayoutParams(params);
            giftLayout.addView(view);
        }
    }

    @Override
    public void onDataRefresh() {
        // Forces the next share click to delete any existing file and draw the image again.
        shareSaved = false;
    }

    @Override
    public void onDestroyView() {
        // Passing null removes every pending message and posted runnable, so no card animation or
        // burst fires after the view is gone.
        handler.removeCallbacksAndMessages(null);
        deleteShareFile();
    }

    /**
     * Removes the animated cards from contentLayout and every child of giftLayout, then nulls
     * giftViews so pending steps that check it do nothing.
     */
    public void clearGiftViews() {
        DeviceUtils.clearTextLineCache();
        if (giftViews != null) {
            for (int i = 0; i < giftViews.size(); i++) {
                contentLayout.removeView(giftViews.get(i));
            }
            giftLayout.removeAllViews();
            giftViews.clear();
            giftViews = null;
        }
    }


    /**
     * Loads only when no opening animation is held yet. The start callback stores the animation
     * and schedules message 2 for 1250 ms later, so the cards rise while the box is still opening.
     */
    private void loadOpeningImage(String url) {
        if (openingTarget == null) {
            ImageLoader.getInstance().load(url, this.openBoxImage,
                    new ImageLoader.ImageLoadOptions(1, true, true),
                    new ImageLoadCallback() {
                        @Override
                        public void onAnimationStart(final LoadingAnimation loadingAnim) {
                            super.onAnimationStart(loadingAnim);
                            openingTarget = loadingAnim;
                            handler.sendEmptyMessageDelayed(2, 1250);
                        }

                        @Override
                        public void onAnimationRepeat(LoadingAnimation loadingAnim) {
                            super.onAnimationRepeat(loadingAnim);
                        }

                        @Override
                        public void onAnimationEnd(LoadingAnimation loadingAnim) {
                            super.onAnimationEnd(loadingAnim);
                            // Swaps to the opened state: the opened view is shown and its
                            // animation, made transparent at its start, becomes opaque.
                            openedBoxImage.setVisibility(View.VISIBLE);
                            if (openedTarget != null) {
                                openedTarget.setAlpha(255);
                            }
                            openBoxImage.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Loads only when no opened animation is held. It starts hidden through alpha 0 and becomes
     * visible when the opening animation ends.
     */
    private void loadOpenedImage(String url) {
        if (openedTarget == null) {
            ImageLoader.getInstance().load(url, this.openedBoxImage,
                    new ImageLoader.ImageLoadOptions(9999, true, false),
                    new ImageLoadCallback() {
                        @Override
                        public void onAnimationStart(final LoadingAnimation loadingAnim) {
                            super.onAnimationStart(loadingAnim);
                            openedTarget = loadingAnim;
                            openedTarget.setAlpha(0);
                        }

                        @Override
                        public void onAnimationEnd(LoadingAnimation loadingAnim) {
                            super.onAnimationEnd(loadingAnim);
                        }
                    });
        }
    }


    @Override
    protected void onShareClicked() {
        // Needs shareRoot; the share call is made only when the file is present or was just
        // written, and it passes only the file path.
        if (shareRoot != null) {
            // share file saved first
            shareSaved = saveShareFile();
            Log.i("boxlog", "onShareBtnClick *** filePath = " + shareFilePath + " *** saveRes = " + shareSaved);
            if (shareSaved) {
                shareToPlatform(null, null, null, shareFilePath);
            }
        }
    }

    @Override
    protected void onCloseClicked() {
        // Closing is left to the listener given to the constructor; nothing happens when it is
        // null.
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    /**
     * Clears both drawables and stops both animations; nulling the targets lets the next load
     * calls reach ImageLoader again.
     */
    public void releaseImages() {
        openBoxImage.setImageDrawable(null);
        openedBoxImage.setImageDrawable(null);
        if (openedTarget != null) {
            openedTarget.stop();
            openedTarget = null;
        }
        if (openingTarget != null) {
            openingTarget.stop();
            openingTarget = null;
        }
    }

    /**
     * Caches the views of one card inflated from the gift layout, so each card is looked up once.
     */
    static class GiftItemHolder {
        RelativeLayout giftRoot;
        ImageView giftImage;
        TextView nameText;
        TextView valueText;
        RelativeLayout imageLayout;

        GiftItemHolder(View root) {
            giftRoot = (RelativeLayout) root.findViewById(R.id.share_gift);
            giftImage = (ImageView) root.findViewById(R.id.share_content);
            nameText = (TextView) root.findViewById(R.id.share_text);
            valueText = (TextView) root.findViewById(R.id.share_value);
            imageLayout = (RelativeLayout) root.findViewById(R.id.share_image);
        }
    }


    @Override
    public void onOpenBoxClicked() {

    }

    /**
     * Durations are in milliseconds; the offset and spread values below are in dp and pass through
     * dpToPx before use.
     */
    private int scaleDuration = 400;
    private int translateYDuration = 200;
    private int flipDuration = 580;
    private int moveDuration = 800;
    private int startDelay = 500;
    private int bounceOffsetY = 20;
    /**
     * A card rises to -80 dp at the end of its pop-up, and each later step moves it on from -80 to
     * -195 dp, so the two steps must keep matching values.
     */
    private int startTranslateY = -80;
    private int endTranslateY = 195;

    /**
     * spreadX places the outer cards of three at -100 and +100 dp; spreadSmallX places two cards
     * at -50 and +50 dp.
     */
    private int spreadX = 100;
    private int spreadSmallX = 50;

    /** 卡片弹起 */
    private void startScaleIn(View giftView, AnimatorSet.AnimatorListener listener) {
        giftView.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        final ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(giftView, "scaleX", 0, 1);
        objectAnimatorX.setDuration(scaleDuration);
        final ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(giftView, "scaleY", 0, 1);
        objectAnimatorY.setDuration(scaleDuration);
        ObjectAnimator objectAnimatorTY = ObjectAnimator.ofFloat(giftView, "translationY", 0f,
                CommonUtil.dpToPx(bounceOffsetY), 0f, CommonUtil.dpToPx(startTranslateY));
        objectAnimatorTY.setDuration(translateYDuration);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(objectAnimatorX).with(objectAnimatorY).with(objectAnimatorTY);
        animatorSet.addListener(listener);
        animatorSet.start();
    }

    /** 第一个盲盒翻转 + 移动 */
    private AnimatorSet.AnimatorListener firstCardFlipListener = new AnimatorSet.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            flipFirstCard(giftViews.get(0));
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /** 第二个盲盒翻转 + 移动 */
    private AnimatorSet.AnimatorListener secondCardFlipListener = new AnimatorSet.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            flipSecondCard(giftViews.get(1));
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /** 第三个盲盒翻转 + 移动 */
    private AnimatorSet.AnimatorListener thirdCardFlipListener = new AnimatorSet.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            flipThirdCard(giftViews.get(2));
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /** 第一个盲盒向左边移动，第二个盲盒向右边移动 */
    private AnimatorSet.AnimatorListener firstCardMoveListener = new AnimatorSet.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            moveFirstCardLeft(giftViews.get(0));
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private AnimatorSet.AnimatorListener secondCardMoveListener = new AnimatorSet.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            moveSecondCardRight(giftViews.get(1));
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Covers the single-card and no-award cases; the null check guards against clearGiftViews
     * running before the pop-up ends.
     */
    private AnimatorSet.AnimatorListener firstCardShowListener = new AnimatorSet.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (giftViews != null) {
                showResultButtons(giftViews.get(0));
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /** 第一个卡片翻转 */
    private void flipFirstCard(View giftView) {
        final AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorRY = ObjectAnimator.ofFloat(giftView, "rotationY", 0f, -180f, -360f);
        objectAnimatorRY.setDuration(flipDuration);
        ObjectAnimator objectAnimatorTY = ObjectAnimator.ofFloat(giftView, "translationY", CommonUtil.dpToPx(startTranslateY), CommonUtil.dpToPx(-endTranslateY));
        objectAnimatorTY.setDuration(moveDuration);
        ObjectAnimator objectAnimatorTX = ObjectAnimator.ofFloat(giftView, "translationX", 0f, CommonUtil.dpToPx(-spreadX));
        objectAnimatorTX.setDuration(moveDuration);
        animatorSet.setStartDelay(startDelay);
        animatorSet.play(objectAnimatorRY).with(objectAnimatorTX).with(objectAnimatorTY);
        animatorSet.addListener(new AnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                GiftItemHolder giftHolder = (GiftItemHolder) giftViews.get(0).getTag();
                giftHolder.valueText.setVisibility(View.VISIBLE);
                giftHolder.nameText.setVisibility(View.VISIBLE);
                startScaleIn(giftViews.get(1), secondCardFlipListener);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /** 第二个卡片翻转 */
    private void flipSecondCard(View giftView) {
        final AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorRY = ObjectAnimator.ofFloat(giftView, "rotationY", 0f, -180f, -360f);
        objectAnimatorRY.setDuration(flipDuration);
        ObjectAnimator objectAnimatorTY = ObjectAnimator.ofFloat(giftView, "translationY", CommonUtil.dpToPx(startTranslateY), CommonUtil.dpToPx(-endTranslateY));
        objectAnimatorTY.setDuration(moveDuration);
        animatorSet.setStartDelay(startDelay);
        animatorSet.play(objectAnimatorRY).with(objectAnimatorTY);
        animatorSet.addListener(new AnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                GiftItemHolder giftHolder = (GiftItemHolder) giftViews.get(1).getTag();
                giftHolder.valueText.setVisibility(View.VISIBLE);
                giftHolder.nameText.setVisibility(View.VISIBLE);
                startScaleIn(giftViews.get(2), thirdCardFlipListener);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /** 第三个卡片翻转 + 向右移动 */
    private void flipThirdCard(View giftView) {
        final AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorRY = ObjectAnimator.ofFloat(giftView, "rotationY", 0f, -180f, -360f);
        objectAnimatorRY.setDuration(flipDuration);
        ObjectAnimator objectAnimatorTY = ObjectAnimator.ofFloat(giftView, "translationY", CommonUtil.dpToPx(startTranslateY), CommonUtil.dpToPx(-endTranslateY));
        objectAnimatorTY.setDuration(moveDuration);
        ObjectAnimator objectAnimatorTX = ObjectAnimator.ofFloat(giftView, "translationX", 0f, CommonUtil.dpToPx(spreadX));
        objectAnimatorTX.setDuration(moveDuration);
        animatorSet.setStartDelay(startDelay);

        // The listener is added before play; the set starts only at the final start call, so this
        // order changes nothing.
        animatorSet.addListener(new AnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                GiftItemHolder giftHolder = (GiftItemHolder) giftViews.get(2).getTag();
                giftHolder.valueText.setVisibility(View.VISIBLE);
                giftHolder.nameText.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.play(objectAnimatorRY).with(objectAnimatorTX).with(objectAnimatorTY);
        animatorSet.start();
    }

    /** 第一个卡片向左移动 */
    private void moveFirstCardLeft(View giftView) {
        final AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorRY = ObjectAnimator.ofFloat(giftView, "rotationY", 0f, -180f, -360f);
        objectAnimatorRY.setDuration(flipDuration);
        ObjectAnimator objectAnimatorTY = ObjectAnimator.ofFloat(giftView, "translationY", CommonUtil.dpToPx(startTranslateY), CommonUtil.dpToPx(-endTranslateY));
        objectAnimatorTY.setDuration(moveDuration);
        ObjectAnimator objectAnimatorTX = ObjectAnimator.ofFloat(giftView, "translationX", 0f, CommonUtil.dpToPx(-spreadSmallX));
        objectAnimatorTX.setDuration(moveDuration);
        animatorSet.setStartDelay(startDelay);
        animatorSet.play(objectAnimatorRY).with(objectAnimatorTX).with(objectAnimatorTY);
        animatorSet.addListener(new AnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                GiftItemHolder giftHolder = (GiftItemHolder) giftViews.get(0).getTag();
                giftHolder.valueText.setVisibility(View.VISIBLE);
                giftHolder.nameText.setVisibility(View.VISIBLE);
                startScaleIn(giftViews.get(1), secondCardMoveListener);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /** 第二个卡片翻转 + 向右移动 */
    private void moveSecondCardRight(View giftView) {
        final AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorRY = ObjectAnimator.ofFloat(giftView, "rotationY", 0f, -180f, -360f);
        objectAnimatorRY.setDuration(flipDuration);
        ObjectAnimator objectAnimatorTY = ObjectAnimator.ofFloat(giftView, "translationY", CommonUtil.dpToPx(startTranslateY), CommonUtil.dpToPx(-endTranslateY));
        objectAnimatorTY.setDuration(moveDuration);
        ObjectAnimator objectAnimatorTX = ObjectAnimator.ofFloat(giftView, "translationX", 0f, CommonUtil.dpToPx(spreadSmallX));
        objectAnimatorTX.setDuration(moveDuration);
        animatorSet.setStartDelay(startDelay);

        animatorSet.addListener(new AnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                GiftItemHolder giftHolder = (GiftItemHolder) giftViews.get(1).getTag();
                giftHolder.valueText.setVisibility(View.VISIBLE);
                giftHolder.nameText.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.play(objectAnimatorRY).with(objectAnimatorTX).with(objectAnimatorTY);

        animatorSet.start();
    }

    /** 卡片翻转后显示按钮 */
    private void showResultButtons(View giftView) {
        final AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator objectAnimatorRY = ObjectAnimator.ofFloat(giftView, "rotationY", 0f, -180f, -360f);
        objectAnimatorRY.setDuration(flipDuration);
        ObjectAnimator objectAnimatorTY = ObjectAnimator.ofFloat(giftView, "translationY", CommonUtil.dpToPx(startTranslateY), CommonUtil.dpToPx(-endTranslateY));
        objectAnimatorTY.setDuration(moveDuration);
        animatorSet.setStartDelay(startDelay);
        animatorSet.play(objectAnimatorRY).with(objectAnimatorTY);

        animatorSet.addListener(new AnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (giftViews != null) {
                    GiftItemHolder giftHolder = (GiftItemHolder) giftViews.get(0).getTag();
                    if (giftHolder != null) {
                        giftHolder.valueText.setVisibility(View.VISIBLE);
                        giftHolder.nameText.setVisibility(View.VISIBLE);
                    }
                }
                titleText.setVisibility(View.VISIBLE);
                if (boxInfo.getTotal() == 1) {
                    shareButton.setVisibility(View.VISIBLE);
                    closeButton.setVisibility(View.VISIBLE);
                } else {
                    openBoxCloseButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
    }

    /**
     * Reuses the file when checkShareFileExists approves it; otherwise draws shareRoot into a
     * bitmap and writes it as JPEG at quality 60. The result is true only when one of these
     * succeeds.
     */
    private boolean saveShareFile() {
        boolean saveRes = false;
        Log.i("boxlog", "saveShareFile **** 1");
        if (checkShareFileExists()) {
            saveRes = true;
        } else {
            Bitmap bitmap = CommonUtil.drawViewToBitmap(shareRoot);
            saveRes = CommonUtil.saveBitmap(bitmap, shareFilePath, Bitmap.CompressFormat.JPEG, 60);
            Log.i("boxlog", "saveShareFile **** 2 ** saveResult = " + saveRes);
        }
        return saveRes;
    }

    /**
     * True only when the file exists and shareSaved is set. An existing file while shareSaved is
     * false is deleted, so after onDataRefresh the image is drawn again from the new data.
     */
    private boolean checkShareFileExists() {
        boolean fileExists = false;
        File shareFile = new File(shareFilePath);
        if (shareFile.exists()) {
            // data is ready, no need to save again
            if (shareSaved) {
                fileExists = true;
            } else {
                // delete the old file first
                shareFile.delete();
            }
        }

        return fileExists;
    }

    /**
     * The file check and delete run on the background executor, so onDestroyView does not wait for
     * the file system.
     */
    private void deleteShareFile() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Log.i("boxlog", "deleteShareFile **** ");
                File shareFile = new File(shareFilePath);
                if (shareFile.exists()) {
                    shareFile.delete();
                }
            }
        });
    }

    @Override
    public void onShow() {
        Log.i("boxlog", "OpenBoxPopManager *** onNavigationShow");
    }

    @Override
    public void onHide() {
        Log.i("boxlog", "OpenBoxPopManager *** onNavigationHide");
    }
}
