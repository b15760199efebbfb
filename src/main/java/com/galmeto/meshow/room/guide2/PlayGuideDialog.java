/*
 * Shows the play-together guide, animating the text bubble and the icon together, and reports to
 * "NavigationTabManager" through TaskManager with a fixed negative event id for show, icon tap and
 * dismissal. Showing also stores false through setShowTogetherGuide. The static guideClicked
 * records an icon tap and is reset in onDismissed.
 */
package com.galmeto.meshow.room.guide2;

import android.animation.AnimatorSet;
import android.content.DialogInterface;
import android.view.View;

import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.callback.BaseRequest;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

public class PlayGuideDialog extends GuideDialog {

    private AnimatorSet animatorSet;

    @Override
    protected void onDismissed(DialogInterface dialog) {
        // animatorSet is null if initViews has not run.
        if(animatorSet != null) {
            animatorSet.cancel();
        }
        guideClicked = false;
        TaskManager.getInstance().deliverEvent("NavigationTabManager",
                new BaseRequest() {
                    @Override
                    public int getId() {
                        return -65432;
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.kk_together_play_guide;
    }

    @Override
    protected void initViews() {
        // Tapping the content area dismisses the dialog without marking the guide as clicked.
        rootView.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final View textBubble = rootView.findViewById(R.id.chat_text);
        final View playErIcon = rootView.findViewById(R.id.play_er_icon);
        playErIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation is cancelled and the flag set before the event is sent and the
                // dialog is cancelled, so listeners of the event see guideClicked as true.
                if (animatorSet != null) {
                    animatorSet.cancel();
                }
                guideClicked = true;
                TaskManager.getInstance().deliverEvent("NavigationTabManager",
                        new BaseRequest() {
                            @Override
                            public int getId() {
                                return -65465;
                            }
                        });
                cancel();
            }
        });
        AnimatorSet translate = createSlideAnimator(true, textBubble, 400, CommonUtil.dpToPx(10), 0f);
        AnimatorSet scale = createPulseAnimator(playErIcon, 400, .8f, 0.7f);
        animatorSet = new AnimatorSet();
        // play().with() starts the slide and the pulse at the same moment.
        animatorSet.play(translate).with(scale);
        animatorSet.start();
    }

    @Override
    protected int getGuideLayoutId() {
        return 0;
    }

    @Override
    public void show() {
        super.show();
        // The stored flag is cleared on every show, before the show event is delivered.
        AppSettings.getInstance().setShowTogetherGuide(false);
        TaskManager.getInstance().deliverEvent("NavigationTabManager",
                new BaseRequest() {
                    @Override
                    public int getId() {
                        return -65433;
                    }
                });
    }

    protected PlayGuideDialog() {
        super(null, null);
    }

    public static boolean guideClicked;
}
