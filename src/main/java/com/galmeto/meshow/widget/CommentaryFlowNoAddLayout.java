/*
 * Flow of comment labels without an add control, used as the suggestion row that AddCommentView
 * finds as its comment_flow. Labels arrive as VideoInfo2 entries through setContentLabels or as
 * plain strings through setContentLabelStr. Height picks the unselected (0) or selected (1) style,
 * a positive width is shown as a count after the title, and labels without a count can be reworded
 * by a LabelFormatter. toggleLabel flips the selection of each child that matches an entry's
 * itemId and rebuilds the row from the children's own tags. Taps go to the FlowLineLayout click
 * listener, height-0 taps also float a praise icon, and the layout consumes every touch that
 * reaches it.
 */
package com.galmeto.meshow.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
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

import java.util.ArrayList;
import java.util.List;

public class CommentaryFlowNoAddLayout extends FlowLineLayout {
    /**
     * Applied only to labels whose width is 0 or less; while it is null, the title is shown
     * unchanged.
     */
    LabelFormatter contentModifyListener;
    /**
     * Width that reserveWidth returns for labels without a count; the constructor sets it to 20
     * dp.
     */
    private int lastViewRightMargin = 0;
    private Context context;

    public interface LabelFormatter {
        public String formatLabel(String label);
    }

    public LabelFormatter getContentModifyListener() {
        return contentModifyListener;
    }

    public void setContentModifyListener(LabelFormatter contentModifyListener) {
        this.contentModifyListener = contentModifyListener;
    }

    public CommentaryFlowNoAddLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLineNum(2);
        setLastViewRightMargin(CommonUtil.dpToPx(20));
    }

    @SuppressLint("InflateParams")
    public void setContentLabels(List<VideoInfo2> list) {
        // Every call starts from an empty row, so a null or empty list leaves no labels at all.
        removeAllViews();
        if (list == null || list.size() == 0) {
            return;
        }
        // At most 10 × lineNum positions are read, null entries included, which is 20 when lineNum
        // is 2.
        for (int i = 0; i < list.size() && i != (10 * lineNum); i++) {
            VideoInfo2 infoTag = list.get(i);
            if (infoTag == null)
                continue;
            LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.kk_dynamic_comment_text, null);
            TextView contentTv = (TextView) contentView.findViewById(R.id.comment_tv);
            if (infoTag.height == 0) {
                contentTv.setTextColor(context.getResources().getColor(R.color.kk_818181));
                contentTv.setBackgroundResource(R.drawable.kk_flow_bg_nomal);
            }
            if (infoTag.height == 1) {
                contentTv.setTextColor(context.getResources().getColor(R.color.kk_style_color));
                contentTv.setBackgroundResource(R.drawable.kk_flow_bg_choice);
            }
            if (infoTag.title != null) {
                String str = infoTag.title;
                // A count of 3 on "nice" reads "nice  3". Without a count, the formatter, when one
                // is set, decides the text.
                if (infoTag.width > 0) {
                    contentTv.setText(str + "  " + infoTag.width + "");
                } else {
                    if (contentModifyListener != null) {
                        str = contentModifyListener.formatLabel(infoTag.title);
                    }
                    contentTv.setText(str);
                }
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
            // Detaching contentTv from its inflated wrapper lets it become a direct child here; a
            // view that still has a parent cannot be added to another one.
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

    }

    public void setLastViewRightMargin(int lastViewRightMargin) {
        this.lastViewRightMargin = lastViewRightMargin;
    }

    @Override
    protected int reserveWidth(View v, boolean hasLeftView) {
        // Only a label with a VideoInfo2 tag, a width of exactly 0 and another view to its left
        // gets the margin. For example, the second of two labels without a count gets 20 dp and
        // the first gets 0.
        if (v == null || v.getTag() == null || !(v.getTag() instanceof VideoInfo2) || ((VideoInfo2) v.getTag()).width != 0 || !hasLeftView) {
            return 0;
        }
        return lastViewRightMargin;
    }

    public void setContentLabelStr(List<String> list) {
        if (list == null || list.size() == 0) {
            removeAllViews();
            return;
        }
        // Each string becomes an entry with only its title set and is then laid out through
        // setContentLabels.
        List<VideoInfo2> vlist = new ArrayList<VideoInfo2>();
        for (String label : list) {
            VideoInfo2 info = new VideoInfo2();
            info.title = label;

            vlist.add(info);
        }

        setContentLabels(vlist);
    }

    public void toggleLabel(VideoInfo2 tag) {
        if (tag == null)
            return;

        // Hidden entries, such as the add control's entry in CommentaryFlowLayout, leave the row
        // unchanged.
        if (tag.hidden) {
            return;
        }

        List<VideoInfo2> list = new ArrayList<VideoInfo2>();
        // Each child is cast to TextView, which holds for rows built by setContentLabels. The new
        // list comes from the children's tags, so only labels currently shown take part.
        for (int i = 0; i < getChildCount(); i++) {
            TextView labelTv = (TextView) getChildAt(i);

            if (labelTv == null)
                continue;

            VideoInfo2 value = (VideoInfo2) labelTv.getTag();

            if (value == null)
                continue;

            // Selecting sets height to 1 and raises tag.width by one, and deselecting sets height
            // to 0 and lowers it without going below 0. The count changes on tag, so the label
            // shows it only when tag is this child's own tag object, as it is for an entry passed
            // on by the click listener. Once width is above 0, the rebuilt label shows the count
            // instead of the formatter text.
            if (value.itemId == tag.itemId) {
                if (value.height == 0) {
                    value.height = 1;
                    tag.width++;
                } else if (value.height == 1) {
                    value.height = 0;
                    tag.width--;
                    if (tag.width < 0) {
                        tag.width = 0;
                    }
                }
            }
            list.add(value);
        }

        // Rebuilding re-applies the style for the new height and the text for the new count.
        setContentLabels(list);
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
        float x = start_location[0] + ((v.getWidth() - 34) / 2);
        // Starts 100 above the label's top relative to this layout, then the translate lifts the
        // icon by another 100 while it fades out over 800 ms.
        float y = start_location[1] - location_base[1] - 100;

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
                if (animationBase != null) {
                    animationBase.removeView(parent);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
