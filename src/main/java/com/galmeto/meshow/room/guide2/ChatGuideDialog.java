/*
 * Runs a two-step chat guide. Construction through GuideDialog inflates the first step into the
 * room container, hides the public-chat button and animates the first bubble. Tapping that bubble
 * removes the in-room guide, shows the dialog, and 500 ms later clicks the public-chat button and
 * switches to the second step. The second step sizes its bubble to the first chat-list item and,
 * when tapped, clicks that item and cancels the dialog. animatorSet, openChatRunnable and
 * firstChatItem are shared by both steps and cleared in onDismissed.
 */
package com.galmeto.meshow.room.guide2;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public class ChatGuideDialog extends GuideDialog {

    /**
     * Static, so it is readable outside this dialog; true from when the guide clicks the
     * public-chat button until dismissal.
     */
    public static boolean chatGuideShown;
    private View publicChatButton;
    /**
     * True while the guide keeps the chat button hidden, so onDismissed knows to reveal it; the
     * delayed runnable clears it once it reveals the button itself.
     */
    private boolean hasPublicChatButton;
    private View chatRoot1;
    private View chatRoot2;

    private LinearLayout chatList;

    public ChatGuideDialog(@NonNull Context context, ViewGroup container, LinearLayout chatList) {
        super(context, container);
        this.chatList = chatList;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_chat_guide;
    }

    @Override
    protected int getGuideLayoutId() {
        return R.layout.kk_chat_guide1;
    }

    /**
     * Cancelling the pending runnable stops a dismissal within the 500 ms delay from still
     * clicking the chat button and opening the second step.
     */
    @Override
    protected void onDismissed(DialogInterface dialog) {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (openChatRunnable != null) {
            container.removeCallbacks(openChatRunnable);
        }
        if (hasPublicChatButton && publicChatButton != null) {
            publicChatButton.setVisibility(View.VISIBLE);
        }
        chatGuideShown = false;
        firstChatItem = null;
        guideAdded = false;

    }


    /**
     * Runs from the GuideDialog constructor after addGuideView, so guideView here is the first
     * step inside the room. chatList is not assigned yet at this point; it is read only later, in
     * showSecondGuide.
     */
    @Override
    protected void initViews() {
        publicChatButton = container.findViewById(R.id.btn_public_chat);
        if (publicChatButton != null) {
            publicChatButton.setVisibility(View.INVISIBLE);
            hasPublicChatButton = true;
        }
        chatRoot1 = guideView.findViewById(R.id.chat_root_1);

        View rootView = guideView.findViewById(R.id.root);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 为了过滤后面的点击
            }
        });
        // The second step lives in the dialog's own layout, not in the in-room guide view.
        chatRoot2 = findViewById(R.id.chat_root_2);

        final View chat1Text = chatRoot1.findViewById(R.id.chat1_text);
        final View chat1TextFrame = chatRoot1.findViewById(R.id.chat1_frame);
        chat1TextFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animatorSet != null) {
                    animatorSet.cancel();
                }
                // guideAdded is cleared before show() because the show override below does nothing
                // while it is true.
                guideAdded = false;
                removeGuideView();

                show();
                openChatRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (publicChatButton != null) {
                            chatGuideShown = true;
                            publicChatButton.performClick();
                            publicChatButton.setVisibility(View.VISIBLE);
                            hasPublicChatButton = false;
                        }
                        showSecondGuide();
                    }
                };
                container.postDelayed(openChatRunnable, 500);

            }
        });


        // The text slides from 10 dp to 0 and fades in while the frame pulses, with X between 0.9
        // and 1 and Y between 0.8 and 1.
        AnimatorSet slide = createSlideAnimator(true, chat1Text, 400, CommonUtil.dpToPx(10), 0f);
        AnimatorSet chat1Pulse = createPulseAnimator(chat1TextFrame, 400, 0.9f, 0.8f);

        animatorSet = new AnimatorSet();
        animatorSet.play(slide).with(chat1Pulse);
        animatorSet.start();

    }

    private void showSecondGuide() {
        chatRoot1.setVisibility(View.GONE);
        chatRoot2.setVisibility(View.VISIBLE);

        final View chat2Text = findViewById(R.id.chat2_text);
        final View chat2TextFrame = findViewById(R.id.chat2_frame);

        // With an empty or missing chat list the frame keeps its layout width, and a tap only
        // cancels the dialog.
        if (chatList != null && chatList.getChildCount() > 0) {
            firstChatItem = chatList.getChildAt(0);
            if (firstChatItem != null){
                // The width is read after 500 ms; if the item still measures 0 the frame is left
                // unchanged.
                firstChatItem.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // onDismissed clears firstChatItem, so a dismissal during the delay skips
                        // the resize.
                        if (firstChatItem == null) {
                            return;
                        }
                        int width = firstChatItem.getWidth();
                        if (width > 0) {
                            ViewGroup.LayoutParams layoutParams = chat2TextFrame.getLayoutParams();
                            // The frame is made 10 dp wider than the item, for example a 200 px
                            // item at 3x density gives 230 px.
                            layoutParams.width = width + CommonUtil.dpToPx(10);
                            chat2TextFrame.setLayoutParams(layoutParams);
                        }
                    }
                }, 500);
            }
        }

        chat2TextFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (animatorSet != null) {
                    animatorSet.cancel();
                }
                if (firstChatItem != null) {
                    firstChatItem.performClick();
                }
                // cancel() leads to dismiss(), which runs onDismissed and restores the chat
                // button.
                cancel();
            }
        });

        AnimatorSet slide = createSlideAnimator(true, chat2Text, 400, CommonUtil.dpToPx(10), 0f);
        AnimatorSet chat2Pulse = createPulseAnimator(chat2TextFrame, 400, 0.9f, 0.8f);


        animatorSet = new AnimatorSet();
        animatorSet.play(slide).with(chat2Pulse);
        animatorSet.start();
    }

    private AnimatorSet animatorSet;
    private View firstChatItem;
    private Runnable openChatRunnable;

    /**
     * While the first step sits in the room container the dialog window is not shown; it first
     * appears after the bubble tap clears guideAdded.
     */
    @Override
    public void show() {
        if (!guideAdded) {
            super.show();
        }
    }
}
