/*
 * Flow of comment labels in which each label shows its title followed by its width count, closed
 * by an add control whose tag is a hidden entry. setContentLabels rebuilds the children on every
 * call. An empty list shows only the text add control on one line, while a non-empty list shows up
 * to 10 × lineNum labels on two lines, followed by the image add control. Taps hand the view's
 * VideoInfo2 to the FlowLineLayout click listener. A tap on a label whose height is 0 also floats
 * a praise icon up from it inside animationBase.
 */
package com.galmeto.meshow.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.event.AnimationAdapter;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.kkcommon.util.AnimationHelper;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.FlowLineLayout;
import com.galmeto.meshow.AppSettings;

import java.util.List;

public class CommentaryFlowLayout extends FlowLineLayout {

    /** Add control shown alone when there are no labels. */
    private TextView addTextView;
    /** Add control that closes a list of labels. */
    private ImageView addImageView;

    public CommentaryFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLineNum(2);
        // Both add controls carry a hidden entry, which listeners take as the add-comment entry.
        VideoInfo2 addEntry = new VideoInfo2();
        addEntry.hidden = true;
        OnClickListener addClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowClickListener != null) {
                    flowClickListener.onFlowClick((VideoInfo2) v.getTag());
                }
            }
        };
        addTextView = new TextView(context);
        addTextView.setText(R.string.kk_add);
        addTextView.setTextColor(context.getResources().getColor(R.color.kk_999999));
        addTextView.setBackgroundResource(R.drawable.kk_bg_with_corner_small_f3f5f9);
        addTextView.setTag(addEntry);
        addTextView.setOnClickListener(addClick);
        addImageView = new ImageView(context);
        addImageView.setImageResource(R.drawable.kk_report_add_pic);
        addImageView.setTag(addEntry);
        addImageView.setOnClickListener(addClick);
    }

    @SuppressLint("InflateParams")
    public void setContentLabels(List<VideoInfo2> list) {
        // This also removes the add controls, so they can be added again below without still
        // having a parent.
        removeAllViews();
        if (list == null || list.size() == 0) {
            setLineNum(1);
            addView(addTextView);
            invalidate();
            return;
        }
        setLineNum(2);
        // Null entries still count toward the cap. With lineNum at 2, only the first 20 positions
        // are read, so a list of 25 shows at most 20 labels.
        for (int i = 0; i < list.size() && i != (10 * lineNum); i++) {
            VideoInfo2 infoTag = list.get(i);
            if (infoTag == null)
                continue;
            LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.kk_dynamic_comment_text, null);
            TextView contentTv = (TextView) contentView.findViewById(R.id.comment_tv);
            // Height 0 draws the grey unselected style and height 1 the choice style. Any other
            // value keeps the look from the inflated layout.
            if (infoTag.height == 0) {
                contentTv.setTextColor(context.getResources().getColor(R.color.kk_999999));
                contentTv.setBackgroundResource(R.drawable.kk_bg_with_corner_small_f3f5f9);
            }
            if (infoTag.height == 1) {
                contentTv.setTextColor(context.getResources().getColor(R.color.kk_f5791f));
                contentTv.setBackgroundResource(R.drawable.kk_flow_bg_choice);
            }
            if (infoTag.title != null) {
                // The count is always appended, so a title "nice" with width 3 reads "nice  3",
                // and with width 0 it reads "nice  0".
                contentTv.setText(infoTag.title + "  " + infoTag.width + "");
            }
            contentTv.setTag(infoTag);
            contentTv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    VideoInfo2 info = (VideoInfo2) v.getTag();
                    if (info != null) {
                        if (info.height == 0) { // add
                            showPraiseAnimation(v);
                        }
                        if (flowClickListener != null) {
                            flowClickListener.onFlowClick(info);
                        }
                    }
                }
            });
            // The inflated wrapper is emptied so that contentTv loses its parent. Android throws
            // when a view that still has a parent is added to another one.
            if (contentView != null) {
                contentView.removeAllViews();
            }
            if (contentTv != null && contentTv.getParent() != null && contentTv.getParent() instanceof LinearLayout) {
                ((LinearLayout) contentTv.getParent()).removeAllViews();
            }
            try {
                addView(contentTv);
            } catch (Exception e) {
            }
        }

        // This is reached only with a non-empty list, so the image add control ends the row of
        // labels.
        if (list.size() > 0) {
            addView(addImageView);
        } else {
            addView(addTextView);
        }

        invalidate();
    }

    /**
     * 显示点赞动画
     */
    private void showPraiseAnimation(View v) {
        // No icon floats while a login is still needed, but the click listener is still called
        // afterwards.
        if (AppSettings.getInstance().needLogin()) {
            return;
        }
        Rect rect = new Rect();
        int[] start_location = new int[2];
        v.getLocationInWindow(start_location);// 获取在整个屏幕内的绝对坐标
        int[] location_base = new int[] { 0, 0 };
        getLocationInWindow(location_base);

        int praiseHeight = CommonUtil.dpToPxCtx(context, 200);

        final RelativeLayout parent = new RelativeLayout(context);
        // An overlay 200 dp high, aligned to the bottom-left of animationBase, hosts the floating
        // icon. Without an animationBase it is never attached.
        RelativeLayout.LayoutParams pSet = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, praiseHeight);
        pSet.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        pSet.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parent.setLayoutParams(pSet);
        if (animationBase != null) {
            animationBase.addView(parent);
        }

        final ImageView praise = new ImageView(context);
        praise.setImageResource(R.drawable.kk_addpraise_icon);
        RelativeLayout.LayoutParams parm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        parm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        parm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        praise.setLayoutParams(parm);
        parent.addView(praise);

        AnimationSet animationSet = new AnimationSet(false);
        // Integer division: a label at window x 40 with width 101 gives 40 + (67 / 2) = 40 + 33 =
        // 73.
        float x = start_location[0] + ((v.getWidth() - 34) / 2);
        // The start height is the label's top relative to this layout in window coordinates,
        // lifted by 150. The translate gets x for both horizontal ends and y and y - 100 for the
        // vertical ones, while the icon fades from fully visible to clear over 800 ms.
        float y = start_location[1] - location_base[1] - 150;

        TranslateAnimation translateAnimation = AnimationHelper.createTranslate(800, x, x, y, y - 100);
        translateAnimation.setFillAfter(true);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(800);

        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        praise.startAnimation(animationSet);
        animationSet.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                parent.removeView(praise);
                // The overlay was added to animationBase, so it is removed from there.
                if (animationBase != null) {
                    animationBase.removeView(parent);
                }
            }
        });
    }

}
