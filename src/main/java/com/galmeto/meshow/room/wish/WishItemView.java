/*
 * A reusable row view for a wish item, whose look is chosen by an integer type from 0 to 6. The
 * constructor inflates the row layout into this frame, and onFinishInflate looks up its children,
 * so the view must come from XML inflation before any setter is used. Callers set the type first
 * and then call setData, which loads the poster and price and sets per-type visibility. setTime,
 * setRightTopText and setGoodCount must come after setData, because setData hides or resets the
 * views they show.
 */
package com.galmeto.meshow.room.wish;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.struct.WishGoodsDetailsBean;
import com.galmeto.kkcommon.struct.WishGoodsIconBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

/**
 * 心愿单条目视图
 */

public class WishItemView extends FrameLayout {

    private ImageView posterView;
    private TextView nameView, priceView, countView, timeView, rightTopView, rightBottomView, buttonView, progressText;
    private View separatorView, arrowView, lineView;
    /**
     * Poster edge in pixels for types other than 1, 2 and 6. Both sizes are computed once, when
     * the class loads.
     */
    private static final int posterLargeSize = CommonUtil.dpToPx(60);
    /**
     * Poster edge for types 1, 2 and 6; it sizes the view in adjustPosterSize and is also the size
     * Glide loads at.
     */
    private static final int posterSmallSize = CommonUtil.dpToPx(44);
    private ProgressBar progressBar;
    /**
     * Read by setData to choose the layout; defaults to 0, the support-button style.
     */
    public int itemType = 0;
    private Context context;
    /**
     * The bean last passed to setData. Both click listeners receive it, and it is null if setData
     * has not run yet.
     */
    public WishGoodsDetailsBean wishGoods;
    private WishItemClickListener buttonListener;
    private WishItemClickListener richRankListener;


    public WishItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The row is added at construction, so its children are in place when onFinishInflate runs
        // the lookups.
        addView(LayoutInflater.from(context).inflate(R.layout.kk_wish_style_item, this, false));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This callback runs only when the view is inflated from XML, so a view built in code
        // would keep all its child fields null.
        initViews();
    }

    private void initViews() {
        posterView = (ImageView) findViewById(R.id.wish_poster);
        nameView = (TextView) findViewById(R.id.name);
        priceView = (TextView) findViewById(R.id.price);
        countView = (TextView) findViewById(R.id.count);
        separatorView = findViewById(R.id.separate);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressText = (TextView) findViewById(R.id.tv_progress);
        timeView = (TextView) findViewById(R.id.time);
        rightTopView = (TextView) findViewById(R.id.right_top_text);
        rightBottomView = (TextView) findViewById(R.id.right_bottom_text);
        buttonView = (TextView) findViewById(R.id.button);
        // Both click handlers read the listener and wishGoods fields at click time, so these may
        // be set after initViews.
        buttonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onWishClick(wishGoods);
                }
            }
        });
        rightBottomView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (richRankListener != null) {
                    richRankListener.onWishClick(wishGoods);
                }
            }
        });
        arrowView = findViewById(R.id.right_arrow);
        lineView = findViewById(R.id.line);
    }

    public void setType(int type) {
        this.itemType = type;
        // Types 1, 2 and 6 get the compact sizes. The change stays if a later call sets another
        // type.
        if (itemType == 1 ||
                itemType == 2 ||
                itemType == 6) {
            adjustPosterSize();
        }
    }

    public void setData(WishGoodsDetailsBean wishGoods) {
        if (wishGoods != null) {
            this.wishGoods = wishGoods;
            nameView.setText(wishGoods.getWishGoodsName());

            WishGoodsIconBean wishGoodsIconBean = wishGoods.getWishGoodsIcon();
            // With no icon or an empty path the poster is left alone, so it keeps any image it
            // showed before.
            if (wishGoodsIconBean != null && !TextUtils.isEmpty(wishGoodsIconBean.getPhone())) {
                if (itemType == 1 ||
                        itemType == 2 ||
                        itemType == 6) {
                    Glide.with(context).load(wishGoodsIconBean.getPhone()).asBitmap().dontAnimate().override(posterSmallSize, posterSmallSize).into(posterView);
                } else {
                    Glide.with(context).load(wishGoodsIconBean.getPhone()).asBitmap().dontAnimate().override(posterLargeSize, posterLargeSize).into(posterView);
                }
            }

            int price = wishGoods.getWishGoodsPrice();
            priceView.setText(CommonUtil.getFormattedString(R.string.kk_wish_prise, price));

            // These five views are hidden for every type; the switch and the optional setters then
            // turn on only what they need.
            timeView.setVisibility(GONE);
            arrowView.setVisibility(GONE);
            rightBottomView.setVisibility(GONE);
            rightTopView.setVisibility(GONE);
            separatorView.setVisibility(GONE);

            // A type outside 0 to 6 gets only the resets above, so the button, progress and count
            // keep their earlier state.
            switch (itemType) {
                case 0:
                    buttonView.setText(R.string.kk_i_support);
                    buttonView.setVisibility(VISIBLE);
                    showProgress(wishGoods, price);
                    rightBottomView.setVisibility(GONE);
                    rightTopView.setVisibility(GONE);
                    countView.setVisibility(GONE);
                    break;
                case 1:
                    buttonView.setText(R.string.kk_add);
                    buttonView.setVisibility(VISIBLE);
                    buttonView.setTextColor(CommonUtil.getColorRes(R.color.kk_333333));
                    buttonView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.kk_ffd630_corner2_selector));
                    resetViews();

                    break;
                case 2:
                    buttonView.setText(R.string.kk_remove);
                    buttonView.setVisibility(VISIBLE);
                    buttonView.setTextColor(CommonUtil.getColorRes(R.color.kk_fe3824));
                    buttonView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.kk_fe3824_frame));
                    resetViews();
                    break;
                case 3:
                    countView.setVisibility(VISIBLE);
                    separatorView.setVisibility(VISIBLE);
                    countView.setText(CommonUtil.getFormattedString(R.string.kk_realize_count, wishGoods.getGoodsCount()));
                    showProgress(wishGoods, price);
                    rightBottomView.setText(R.string.kk_wish_rich_list);
                    // The rich-list text is set but kept hidden, so the rich rank listener cannot
                    // fire for this type.
                    rightBottomView.setVisibility(GONE);
                    arrowView.setVisibility(VISIBLE);
                    buttonView.setVisibility(GONE);
                    break;
                case 4:
                    // Type 4 hides the progress and the button but leaves the count view as it
                    // was.
                    progressBar.setVisibility(GONE);
                    progressText.setVisibility(GONE);
                    buttonView.setVisibility(GONE);
                    break;
                case 5:
                    countView.setVisibility(VISIBLE);
                    countView.setText(CommonUtil.getFormattedString(R.string.kk_realize_count, wishGoods.getGoodsCount()));
                    showProgress(wishGoods, price);
                    rightBottomView.setVisibility(GONE);
                    arrowView.setVisibility(VISIBLE);
                    buttonView.setVisibility(GONE);
                    break;

                case 6:
                    buttonView.setText(R.string.kk_add);
                    buttonView.setVisibility(VISIBLE);
                    buttonView.setTextColor(CommonUtil.getColorRes(R.color.kk_background_white));
                    buttonView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.kk_solid_c5c5c5_radius_2_btn));
                    resetViews();
                    break;
            }
        }
    }

    private void resetViews() {
        progressBar.setVisibility(GONE);
        progressText.setVisibility(GONE);
        rightBottomView.setVisibility(GONE);
        rightTopView.setVisibility(GONE);
        countView.setVisibility(GONE);
    }

    public void hideDivider() {
        lineView.setVisibility(GONE);
    }

    public void showDivider() {
        lineView.setVisibility(VISIBLE);
    }

    /**
     * Shrinks the poster to 44dp, fixes the button at 57 by 30dp and sets the price text to 14sp,
     * changing the existing layout params in place.
     */
    private void adjustPosterSize() {
        ViewGroup.LayoutParams params = posterView.getLayoutParams();
        params.width = posterSmallSize;
        params.height = posterSmallSize;
        posterView.setLayoutParams(params);

        ViewGroup.LayoutParams params2 = buttonView.getLayoutParams();
        params2.width = CommonUtil.dpToPx(57);
        params2.height = CommonUtil.dpToPx(30);
        buttonView.setLayoutParams(params2);

        priceView.setTextSize(14);
    }

    private void showProgress(WishGoodsDetailsBean wishGoods, int price) {
        progressBar.setVisibility(VISIBLE);
        // A price of 0 shows an empty bar instead of dividing by zero.
        if (price == 0) {
            progressBar.setProgress(0);
        } else {
            // Percentage of the price reached, truncated toward zero: 30 of 120 gives 25, and 1 of
            // 3 gives 33.
            int progress = (int) (((float) wishGoods.getWishCount()) / (float) price * 100);
            progressBar.setProgress(progress);
        }
        progressText.setVisibility(VISIBLE);
        // The label shows the raw counts, for example "30/120".
        progressText.setText(wishGoods.getWishCount() + "/" + price);
    }

    /**
     * setData hides this view, so call this after setData.
     */
    public void setRightTopText(String userName) {
        rightTopView.setVisibility(VISIBLE);
        rightTopView.setText(userName);
    }

    public void setGoodCount(int count) {
        countView.setVisibility(VISIBLE);
        countView.setText(CommonUtil.getFormattedString(R.string.kk_wish_count, count));
    }

    /**
     * The value goes through CommonUtil.formatDateSeconds and then into the realize-time string;
     * setData hides the view, so call this after it.
     */
    public void setTime(long time) {
        timeView.setVisibility(VISIBLE);
        timeView.setText(CommonUtil.getFormattedString(R.string.kk_realize_time,
                CommonUtil.formatDateSeconds(time)));
    }

    public void setButtonClickListener(WishItemClickListener listener) {
        this.buttonListener = listener;
    }

    public void setRichRankClickListener(WishItemClickListener listener) {
        this.richRankListener = listener;
    }

    /**
     * One callback type serves both the button and the bottom-right text; its argument is whatever
     * setData stored, which may be null.
     */
    public interface WishItemClickListener {
        void onWishClick(WishGoodsDetailsBean clickedItem);
    }
}
