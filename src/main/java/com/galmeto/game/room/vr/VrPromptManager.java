package com.galmeto.game.room.vr;

import com.galmeto.kkcommon.CommonSettings;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.game.GameManager;
import com.galmeto.game.room.R;
import com.galmeto.game.room.widget.RadioWaveView;
import com.galmeto.kkcommon.AppSetting;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;

import java.util.ArrayList;

/**
 * VR 提示弹窗管理
 */
public class VrPromptManager {

    /**
     * Log tag for DebugLog.
     */
    private static final String tag = VrPromptManager.class.getSimpleName();


    /**
     * the top dialog tip
     */
    private VrOverlayDialog topDialog = null;

    /**
     * the bottom dialog tip
     */
    private VrOverlayDialog bottomDialog = null;

    /**
     * the top hint tip
     */
    private VrOverlayDialog topHint = null;
    /**
     * the bottom hint tip
     */
    private VrOverlayDialog bottomHint = null;
    /**
     * the top permanent
     */
    private VrOverlayDialog topPanel = null;
    /**
     * the bottom permanent panel
     */
    private VrOverlayDialog bottomPanel = null;

    /**
     * This is 0 when nothing is showing; it is reset by dismissAll.
     */
    private int currentType = 0;
    private Context context;
    private RelativeLayout topContainer;
    private RelativeLayout bottomContainer;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is null for the delayed 16 messages sent by the toast methods, so case 16
            // checks for null while case 17 always carries a dialog.
            final CountDownDialog dialog = (CountDownDialog) msg.obj;
            switch (msg.what) {
                // hide the shown dialogs
                case 16:
                    dismissAll();
                    if (dialog != null) {
                        dialog.finish();
                    }
                    break;
                // count down one second
                case 17:
                    // Example: a 5000 ms timeout gives 5 seconds, so the screen shows 5,4,3,2,1 at
                    // one-second steps, and the sixth tick finishes.
                    if (dialog.isExpired()) {
                        // Goes through the queue so that dismissAll and the callback run as a
                        // fresh message instead of inside this tick.
                        sendMessage(obtainMessage(16, dialog));
                        break;
                    }
                    //显示下一秒的时间
                    dialog.tick();
                    // Reschedules itself; the loop stops only once the count expires or dismissAll
                    // removes the messages.
                    sendMessageDelayed(obtainMessage(17, dialog), 1000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * the gift list of the room
     */
    private ArrayList<Gift> giftList = new ArrayList<>();
    private RelativeLayout.LayoutParams waveParams;

    public VrPromptManager(Context ctx, RelativeLayout topContainer,
                           RelativeLayout bottomContainer) {
        this.context = ctx;
        this.topContainer = topContainer;
        this.bottomContainer = bottomContainer;
        waveParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        waveParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        waveParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // One shared params object is used by both wave views in separate containers.
        waveParams.bottomMargin = 0;
    }

    public boolean isShowingType(int type) {
        // This checks topDialog twice; bottomDialog is never examined.
        return this.currentType == type && topDialog != null && topDialog != null;
    }

    public void dismissIfShowing(int type) {
        if (isShowingType(type)) {
            dismissAll();
        }
    }

    /**
     * show the text prompt
     *
     * @param type    the prompt type
     * @param timeout show time in milliseconds
     * @param listener  listener called when a count down ends
     * @param text    text content
     * @param iconRes  icon resource of a message, -1 for none
     */
    public void showPrompt(int type, int timeout, ExpiryListener listener, String text, int iconRes) {
        int showType = type;
        DebugLog.debug(tag, "show mCurrentType->" + currentType + "   type->" + showType);
        DebugLog.debug(tag, "show param1->" + text + "   param2->" + iconRes);
        // only a message can be shown again while the same type is showing
        boolean overrideShow = (showType == 4097)
                || !isShowingType(showType);
        // While a type carrying both 0x2000 and 0x0100 bits, such as 8449 or 8450, is current, no
        // new prompt is accepted until it is dismissed.
        boolean isCharging = (currentType & 0x2100) == 0x2100;
        if (overrideShow && !isCharging) {
            // Each new prompt first clears the current one together with its pending timers, so
            // only one prompt pair and one timeout is ever active.
            dismissAll();
            switch (showType) {
                case 4097:
                    if (iconRes == -1) {
                        showToastText(text, timeout, 50);
                    } else
                        showToastIcon(iconRes, text, timeout, 50);
                    break;
                case 4100:
                    // The guide flag is set even when the guide was already shown, so it appears
                    // only the first time.
                    if (!AppSetting.getInstance().isSpeakModeGuideShown()) {
                        showToastIcon(R.drawable.kk_vr_hook_big, ResUtil.getString(R.string.kk_vr_guide_speak_mode), 5000, -1);
                    }
                    AppSetting.getInstance().setSpeakModeGuideShown(true);
                    break;
                case 4101:
                    View giftView1 = createGiftListView();
                    View giftView2 = createGiftListView();
                    showViewPair(giftView1, giftView2, 0);
                    handler.sendEmptyMessageDelayed(16, timeout);
                    break;
                case 4103:
                    if (!AppSetting.getInstance().isGiftGuideShown()) {
                        showToastIcon(R.drawable.kk_vr_hook_big, ResUtil.getString(R.string.kk_vr_gift_guide_tip), 5000, -1);
                        AppSetting.getInstance().setGiftGuideShown(true);
                    }
                    break;
                case 4104:
                    showToastIcon(R.drawable.kk_vr_ic_microphone, ResUtil.getString(R.string.kk_vr_room_end_video), 5000, -1);
                    // This cancels the 16 that showToastIcon just queued, so this prompt stays up
                    // until something else dismisses it.
                    handler.removeMessages(16);
                    break;
                case 4105:
                    showToastIcon(R.drawable.kk_vr_ic_mute, ResUtil.getString(R.string.kk_vr_guide_open_mic_fail), 5000, -1);
                    break;
                case 4106:
                    if (!AppSetting.getInstance().isTalkGuideShown()) {
                        showToastText(ResUtil.getString(R.string.kk_vr_talk_guide), 5000, -1);
                        AppSetting.getInstance().setTalkGuideShown(true);
                    }
                    break;
                case 8193:
                    showCountDown(8193, R.string.kk_vr_charge_tip, null,
                            R.string.kk_vr_charge_timer, timeout, listener);
                    break;
                case 8194:
                    showCountDown(8194, R.string.kk_vr_private_not_chosen, null,
                            R.string.kk_vr_kicked_out_confirm, timeout, listener);
                    break;
                case 8195:
                    showCountDown(8195, R.string.kk_vr_private_chosen, null,
                            R.string.kk_vr_kicked_out_confirm, timeout, listener);
                    break;
                case 8449:
                    showCountDown(8449, R.string.kk_vr_private_user_chosen, text,
                            R.string.kk_vr_kicked_out_leave, timeout, listener);
                    break;
                case 8450:
                    showCountDown(8450, R.string.kk_vr_kicked_out_vr_tip, null,
                            R.string.kk_vr_kicked_out_leave, timeout, listener);
                    break;
                default:
                    // for other type, do nothing
                    break;
            }
            // currentType is set even for unknown types, which blocks showing that same type again
            // until dismissAll.
            currentType = showType;
        }
    }

    public void showType(int showGuideType) {
        showTypeWithText(showGuideType, 0, null, null);
    }

    /**
     * show some view for a time
     *
     * @param showType the show type
     * @param timeout   time
     */
    public void showTypeWithArg(int showType, int timeout) {
        showTypeWithText(showType, timeout, null, null);
    }

    /**
     * show particular view for a time, and can be expired by callback <code>listener</code>
     *
     * @param showGuideType show type
     * @param timeout        time
     * @param listener      called back by {@link ExpiryListener#onExpired()} when a count down ends
     */
    public void showTypeWithListener(int showGuideType, int timeout, ExpiryListener listener) {
        showTypeWithText(showGuideType, timeout, listener, null);
    }

    /**
     * show a dialog with particular text content , and can be expired by callback <code>listener</code>
     *
     * @param showType the showType
     * @param timeout   show param, such as time
     * @param listener the listener, may be null
     * @param text   text content
     */
    public void showTypeWithText(int showType, int timeout, ExpiryListener listener
            , String text) {
        // Icon argument 0 is not -1, so for type 4097 showToastIcon is called with resource id 0.
        showPrompt(showType, timeout, listener, text, 0);
    }


    /**
     * show prompt
     *
     * @param msgRes     text
     * @param dismissPos icon resource, -1 for none
     */
    public void showMessageResTimed(int msgRes, int dismissPos) {
        // Here the second argument is passed as the icon resource; -1 gives a text-only toast.
        showPrompt(4097, 3000, null, ResUtil.getString(msgRes),
                dismissPos);
    }

    public void showMessageResWithTime(int msgRes, int time) {
        showPrompt(4097, time, null, ResUtil.getString(msgRes), -1);
    }

    public void showMessage(String text, int time) {
        showPrompt(4097, time, null, text, -1);
    }

    public void showMessageRes(int msgRes) {
        showPrompt(4097, 3000, null, ResUtil.getString(msgRes), -1);
    }

    /**
     * close all dialog
     */
    public void dismissAll() {
        DebugLog.debug(tag, "dismiss......");
        // Only the dialog pair is cleared; the persistent panels, loading hints and waves are
        // kept.
        if (topDialog != null && topDialog.isShown()) {
            topDialog.dismiss();
        }
        if (bottomDialog != null && bottomDialog.isShown()) {
            bottomDialog.dismiss();
        }
        topDialog = null;
        bottomDialog = null;
        currentType = 0;
        // Removing 17 stops any count-down, and its listener is not called when it is dismissed
        // this way.
        handler.removeMessages(17);
        handler.removeMessages(16);
    }

    public void reset() {
        dismissAll();
        hideLoading();
    }

    private void showFloatingViews(final View topView, final View bottomView) {
        // The same views are reused every time, so the earlier overlays must be dismissed before
        // the views can be attached again.
        topHint = new VrOverlayDialog(context, topContainer) {
            @Override
            public View createView(VrOverlayDialog owner) {
                return topView;
            }
        };
        topHint.show();

        bottomHint = new VrOverlayDialog(context, bottomContainer) {
            @Override
            public View createView(VrOverlayDialog owner) {
                return bottomView;
            }
        };
        bottomHint.show();
    }

    private void dismissFloatingViews() {
        if (topHint != null && topHint.isShown()) {
            topHint.dismiss();
        }
        if (bottomHint != null && bottomHint.isShown()) {
            bottomHint.dismiss();
        }

        topHint = null;
        bottomHint = null;
    }

    /**
     * show text prompt
     * @param textMessage show text message
     * @param timeout how long time to show
     * @param shiftUp shift up
     */
    private void showToastText(String textMessage, int timeout, int shiftUp) {
        // Each container needs its own view instance, because one view cannot have two parents.
        showViewPair(createTextToastView(textMessage), createTextToastView(textMessage), shiftUp);
        handler.sendEmptyMessageDelayed(16, timeout);
    }

    /**
     * show prompt with icon
     * @param iconResId icon res id
     * @param message given message
     * @param timeout timeout
     * @param shiftUp shift up
     */
    private void showToastIcon(int iconResId, String message, int timeout, int shiftUp) {
        View topView = createToastView(iconResId, message);
        View bottomView = createToastView(iconResId, message);
        showViewPair(topView, bottomView, shiftUp);
        handler.sendEmptyMessageDelayed(16, timeout);
    }

    /**
     * create proper prompt view
     * @param iconResId  icon resource id
     * @param message message to show
     * @return prompt view
     */
    private View createToastView(int iconResId, String message) {
        // A -1 icon hides the image and moves the text in by 15dp of left padding instead.
        View view = View.inflate(context, R.layout.kk_vr_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.kk_vr_toast_message);
        ImageView imageView = (ImageView) view.findViewById(R.id.kk_vr_toast_icon);
        if (iconResId == -1) {
            imageView.setVisibility(View.GONE);
            textView.setPadding(CommonUtil.dpToPx(context, 15), textView.getPaddingTop(),
                    textView.getPaddingRight(), textView.getPaddingBottom());
        } else {
            imageView.setImageResource(iconResId);
        }

        textView.setText(message);
        return view;
    }

    /**
     * 创建一个纯文本View
     *
     * @param textMessage the text to show
     * @return the text view
     */
    private View createTextToastView(String textMessage) {
        return createToastView(-1, textMessage);
    }

    /**
     * show view on proper container
     *
     * @param topView    the top container's view
     * @param bottomView the bottom container's view
     * @param shiftUp    -1 to center the views, otherwise the bottom margin in dp
     */
    public void showViewPair(final View topView, final View bottomView, int shiftUp) {
        // Replaces the field without dismissing the previous pair; callers go through dismissAll
        // first.
        topDialog = new VrOverlayDialog(context, topContainer) {
            @Override
            public View createView(VrOverlayDialog owner) {
                return topView;
            }
        };
        bottomDialog = new VrOverlayDialog(context, bottomContainer) {
            @Override
            public View createView(VrOverlayDialog owner) {
                return bottomView;
            }
        };

        // Example: shiftUp 50 anchors both views at the bottom, 50dp above the edge.
        if (shiftUp == -1) {
            topDialog.show();
            bottomDialog.show();
        } else {
            topDialog.showAtBottom(CommonUtil.dpToPx(context, shiftUp));
            bottomDialog.showAtBottom(CommonUtil.dpToPx(context, shiftUp));
        }
    }

    /**
     * show permanent prompt
     * @param topView top container view
     * @param bottomView bottom container view
     */
    public void showPersistentViews(final View topView, final View bottomView) {
        // Only one pair of panels is allowed at a time; further calls are ignored until
        // dismissPersistentViews is called.
        if (topPanel != null || bottomPanel != null) {
            return;
        }
        topPanel = new VrOverlayDialog(context, topContainer) {
            @Override
            public View createView(VrOverlayDialog owner) {
                return topView;
            }
        };
        bottomPanel = new VrOverlayDialog(context, bottomContainer) {
            @Override
            public View createView(VrOverlayDialog owner) {
                return bottomView;
            }
        };
        topPanel.showAtBottom(0);
        bottomPanel.showAtBottom(0);
    }

    public void dismissPersistentViews() {
        if (topPanel != null) {
            topPanel.dismiss();

        }
        if (bottomPanel != null) {
            bottomPanel.dismiss();
        }
        topPanel = null;
        bottomPanel = null;
    }

    public void setGiftList(ArrayList<Gift> list) {
        // giftList is never null at this point, and a null list causes addAll to throw.
        if (giftList != null) {
            giftList.clear();
        }
        // The list is copied, but the Gift objects inside are shared.
        giftList.addAll(list);
    }

    public ArrayList<Gift> getGiftList() {
        return giftList;
    }

    private View createGiftListView() {
        View view = View.inflate(context, R.layout.kk_vr_gift_list, null);
        GridView lv_list = (GridView) view.findViewById(R.id.kk_vr_gift_list);
        lv_list.setVerticalScrollBarEnabled(false);
        lv_list.scrollTo(0, 0);
        // Both gift views share the same list, so a later setGiftList changes what they show only
        // after they are redrawn.
        GiftListAdapter adapter = new GiftListAdapter(giftList, context);
        lv_list.setAdapter(adapter);
        lv_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning true for ACTION_MOVE, which is 2, consumes drags so the grid cannot be
                // scrolled by touch.
                return 2 == event.getAction();
            }
        });

        TextView tv_cur_mon = (TextView) view.findViewById(R.id.cur_mon);
        tv_cur_mon.setText(CommonUtil.formatMoney(CommonSettings.getInstance().getMoney()) + " " + ResUtil.getStringByName("kk_money"));
        //播放展示礼物动画效果
        final TextView tv = (TextView) view.findViewById(R.id.tv);
        final Animation anim2 = AnimationUtils.loadAnimation(context, R.anim.kk_vr_whisper_gift);
        tv.startAnimation(anim2);
        final ImageView point = (ImageView) view.findViewById(R.id.point);
        final Animation anim_point = AnimationUtils.loadAnimation(context, R.anim.kk_vr_whisper_gift_point);
        point.startAnimation(anim_point);

        // The listener is attached after startAnimation, which is fine because the animation has
        // not started ticking yet.
        anim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv.setVisibility(View.GONE);
                point.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return view;
    }

    private boolean busy = false;

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    private ImageView loadingImage;
    private ImageView secondLoadingImage;
    private TextView loadingText;
    private TextView secondLoadingText;
    private View loadingView = null;
    private View secondLoadingView = null;
    Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

    private void initLoadingViews() {
        loadingView = View.inflate(context, R.layout.loading_percent_layout, null);
        loadingView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        loadingView.setVisibility(View.VISIBLE);
        loadingImage = (ImageView) loadingView.findViewById(R.id.image_loading_precent);
        loadingText = (TextView) loadingView.findViewById(R.id.txt_loading_precent);

        secondLoadingView = View.inflate(context, R.layout.loading_percent_layout, null);
        secondLoadingView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        secondLoadingView.setVisibility(View.VISIBLE);
        secondLoadingImage = (ImageView) secondLoadingView.findViewById(R.id.image_loading_precent);
        secondLoadingText = (TextView) secondLoadingView.findViewById(R.id.txt_loading_precent);
    }

    /**
     * Show advanced loading
     *
     * @param progress up to 100
     */
    public void showLoadingProgress(int progress) {
        // The views are recreated after hideLoading nulls them.
        if (loadingView == null && secondLoadingView == null) {
            initLoadingViews();
        }

        //update loading image
        if (topHint == null) {
            showFloatingViews(loadingView, secondLoadingView);
            AnimationDrawable anim = (AnimationDrawable) loadingImage.getDrawable();
            if (anim != null) {
                anim.start();
            }
            anim = (AnimationDrawable) secondLoadingImage.getDrawable();
            if (anim != null) {
                anim.start();
            }
        }

        // 0 or a negative value keeps the view with no text and no auto-hide timer. 100 or more
        // hides it at once.
        if ((progress > 0) && (progress < 100)) {
            loadingText.setText(progress + "%");
            secondLoadingText.setText(progress + "%");
            // Each update restarts the 6-second auto-hide, so loading disappears 6s after the last
            // progress between 1 and 99.
            handler.removeCallbacks(hideTask);
            // 6s auto hide
            handler.postDelayed(hideTask, 6000);
        } else if (progress >= 100) {
            hideLoading();
        }
    }

    private void hideLoading() {
        handler.removeCallbacks(hideTask);
        dismissFloatingViews();
        loadingImage = null;
        secondLoadingImage = null;
        loadingText = null;
        secondLoadingText = null;
        loadingView = null;
        secondLoadingView = null;
    }

    private RadioWaveView topWave;
    private RadioWaveView bottomWave;

    public void playRadioWave(int type) {
        updateRadioWave(type);
    }

    Runnable showWaveTask = new Runnable() {
        @Override
        public void run() {
            // The check on the parent stops a repeated start from adding the wave view twice.
            if (topWave.getParent() == null) {
                topContainer.addView(topWave, waveParams);
            }
            if (bottomWave.getParent() == null) {
                bottomContainer.addView(bottomWave, waveParams);
            }
        }
    };
    Runnable hideWaveTask = new Runnable() {
        @Override
        public void run() {
            // Stopping before any start does nothing, because both waves are created lazily in
            // updateRadioWave.
            if (topWave == null || bottomWave == null) {
                return;
            }
            topContainer.removeView(topWave);
            bottomContainer.removeView(bottomWave);
        }
    };

    public void stopRadioWave() {
        handler.post(hideWaveTask);
    }

    /**
     * @param type 4098 starts and shows the waves, 4099 stops and removes them
     */
    private void updateRadioWave(int type) {
        if (topWave == null) {
            topWave = new RadioWaveView(context);
        }
        if (bottomWave == null) {
            bottomWave = new RadioWaveView(context);
        }

        if (type == 4098) {
            topWave.startWave();
            bottomWave.startWave();
            handler.removeCallbacks(hideWaveTask);
            handler.post(showWaveTask);
        } else if (type == 4099) {
            topWave.stopWave();
            bottomWave.stopWave();
            // The 1000 ms delay gives stopWave time before the view is removed; a start inside
            // that second cancels the delayed hide.
            handler.postDelayed(hideWaveTask, 1000);
        }
    }


    /**
     * get current prompt type
     *
     * @return current prompt type
     */
    public int getCurrentType() {
        return this.currentType;
    }

    /**
     * set current prompt type
     * @param type the prompt type to set
     */
    public void setCurrentType(int type) {
        this.currentType = type;
    }

    /**
     * private count down class
     */
    private class CountDownDialog {
        private TextView countTextA;
        private TextView countTextB;
        private int type;
        private int secondsLeft;
        private String messageFormat;
        private ExpiryListener callback;

        /**
         * constructor
         *
         * @param contentViewA the <code>contentViewA</code> under top container
         * @param contentViewB the <code>contentViewB</code> under bottom container
         * @param type         the prompt type
         * @param atSecond     seconds to countdown
         * @param titleText    title text
         * @param content      if content is not empty, titleText = String.format(titleText, content)
         * @param messageText  text format
         * @param callback     called when the count down ends
         */
        public CountDownDialog(View contentViewA, View contentViewB, int type, int atSecond,
                               String titleText, String content, String messageText, ExpiryListener callback) {
            // Both layouts must contain count_down_second_tv and title, otherwise this throws a
            // NullPointerException.
            this.countTextA = (TextView) contentViewA.findViewById(R.id.count_down_second_tv);
            this.countTextB = (TextView) contentViewB.findViewById(R.id.count_down_second_tv);
            this.type = type;
            this.secondsLeft = atSecond;
            this.messageFormat = messageText;
            this.callback = callback;

            // titleText needs a format placeholder only when content is given, for example the
            // user name for 8449.
            if (!TextUtils.isEmpty(content)) {
                // format content to titleText
                titleText = String.format(titleText, content);
            }

            TextView title = (TextView) contentViewA.findViewById(R.id.title);
            title.setText(titleText);
            title = (TextView) contentViewB.findViewById(R.id.title);
            title.setText(titleText);
        }

        /**
         * shows the seconds left and counts one down
         */
        public void tick() {
            // messageFormat has to accept one integer argument.
            countTextA.setText(String.format(messageFormat, secondsLeft));
            countTextB.setText(String.format(messageFormat, secondsLeft));
            // The count is decremented after it is displayed, so the value shown is always the one
            // before the decrement.
            --secondsLeft;
        }

        /**
         * calls back the listener and releases the references
         */
        public void finish() {
            // Called only from message 16; it clears every field so the dialog cannot fire again.
            if (callback != null) {
                callback.onExpired();
            }
            countTextA = null;
            countTextB = null;
            type = 0;
            secondsLeft = 0;
            messageFormat = null;
            callback = null;
        }

        public boolean isExpired() {
            return secondsLeft <= 0;
        }


        @Override
        public String toString() {
            return "DialogWrapper{"
                    + ", type=" + type
                    + ", time=" + secondsLeft
                    + ", message='" + messageFormat + '\''
                    + ", listener=" + callback
                    + '}';
        }
    }

    private View createChargeConfirmView() {
        return View.inflate(context, R.layout.kk_vr_charge_confirm, null);
    }

    private View createPrivateDialogView() {
        return View.inflate(context, R.layout.kk_vr_private_dlg, null);
    }

    /**
     * show dialog with countdown
     *
     * @param countType  type of the prompt
     * @param title      dialog title
     * @param userName   user nick name
     * @param secondText left seconds text format
     * @param timeout    timeout in milliseconds
     * @param callback   called when the count down ends, may be null
     */
    private void showCountDown(int countType, int title, String userName, int secondText, int timeout, ExpiryListener callback) {
        View view1 = null;
        View view2 = null;
        switch (countType) {
            case 8193:
                view1 = createChargeConfirmView();
                view2 = createChargeConfirmView();
                break;
            case 8194:
            case 8195:
            case 8449:
            case 8450:
                view1 = createPrivateDialogView();
                view2 = createPrivateDialogView();
                break;
            default:
                break;
        }
        // For an unknown countType the views are null and the constructors below throw; only the
        // listed types may be passed.
        showViewPair(view1, view2, -1);

        CountDownDialog countDown = new CountDownDialog(view1, view2, countType,
                timeout / 1000, ResUtil.getString(title), userName,
                ResUtil.getString(secondText), callback);
        // The first tick runs immediately, without a delay, so the first number appears right
        // away.
        handler.sendMessage(handler.obtainMessage(17, countDown));

    }

    /**
     * private countDown listener
     */
    public interface ExpiryListener {
        /**
         * callback when the count down is timeout
         */
        void onExpired();
    }
}
