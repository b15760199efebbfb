/*
 * Drives a two-tab leaderboard screen. A page of rank type 1 (week tab) and a page of type 2
 * (total tab) sit in a ViewPager under a bar indicator, and a bottom bar shows the viewer's own
 * rank, avatar, name and amount. Selecting a tab by tap or swipe goes through onPageSelected2,
 * which requests the first 10 rows of that type and shows only that page. Each request is
 * submitted to TaskRegistry: a good reply hides the loader and fills both the page and the bottom
 * bar, and a failed one shows a retry view. Pages ask for later batches through pageLoadListener.
 */
package com.galmeto.meshow.room.answer.preview;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.BaseBarIndicator;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.CommonBarIndicator;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.answer.result.AnswerRankPage;
import com.galmeto.meshow.room.sns.httpparser.AnswerRankParser;
import com.galmeto.meshow.room.sns.request.GiftRequest;
import com.galmeto.meshow.room.widget.PageEnabledViewPager;
import com.galmeto.meshow.struct.AnswerRankBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞答排行的全屏齿轮
 */
public class AnswerRankPanel {

    private static final String TAG = AnswerRankPanel.class.getSimpleName();

    private Context context;

    private boolean isPaused = false;

    private Handler handler;

    private View rootView;

    /**
     * A page's index in this list equals its pager position and its indicator tab; release sets
     * the list to null.
     */
    private List<AnswerRankPage> pages;


    private CommonBarIndicator indicator;

    private PageEnabledViewPager viewPager;

    private View bottomLayout;

    private TextView rankNumberText;

    private ImageView rankNumberIcon;

    private CircleImageView headImage;

    private TextView nickNameText;

    private TextView moneyText;
    private AnimProgressBar progressBar;

    public AnswerRankPanel(Context context, View rootView) {
        this.context = context;
        handler = new Handler();

        this.rootView = rootView;

        initPages();
        initViews();
    }

    private void initPages() {
        DebugLog.info(TAG, "initPages");
        // Order matters: index 0 is type 1 under the week tab and index 1 is type 2 under the
        // total tab, matching the texts set in initViews.
        pages = new ArrayList<>(2);

        AnswerRankPage weekPage = new AnswerRankPage(context, 1, pageLoadListener);
        AnswerRankPage totalPage = new AnswerRankPage(context, 2, pageLoadListener);

        pages.add(weekPage);
        pages.add(totalPage);
    }
    /**
     * Field initializers run before the constructor body, so this is already set when initPages
     * hands it to the pages. Each call requests 10 rows from the offset the page gives.
     */
    private AnswerRankPage.RankLoadListener pageLoadListener = new AnswerRankPage.RankLoadListener() {
        @Override
        public void onRequestMore(int type, int start) {
            requestData(type, start, 10);
        }
    };

    /**
     * Linear match on rank type; returns null when no page has that type or after release has
     * emptied the list.
     */
    private AnswerRankPage findPageByType(int type) {
        if (pages == null || pages.size() == 0)
            return null;
        int size = pages.size();
        for (int i = 0; i < size; i++) {
            if (pages.get(i).getRankType() == type)
                return pages.get(i);
        }
        return null;
    }

    private void initViews() {
        DebugLog.info(TAG, "initViews");
        indicator = (CommonBarIndicator) rootView.findViewById(R.id.topbar_indicator);

        indicator.setColors(
                ContextCompat.getColor(context, R.color.kk_333333),
                ContextCompat.getColor(context, R.color.kk_666666)
        );
        indicator.setIndicatorWidth(CommonUtil.dpToPx(18.0F));
        indicator.setIndicatorBg(R.drawable.kk_dynamic_indicator);
        indicator.setTexts(context.getResources().getString(R.string.kk_answer_rank_tab_week), context.getResources().getString(R.string.kk_answer_rank_tab_total));

        // A tap only moves the pager; loading then happens in onPageSelected through the
        // page-change listener.
        indicator.setTabClickCallBack(new BaseBarIndicator.TabClickCallback() {
            @Override
            public void onTabClick(int position) {
                if (viewPager != null)
                    viewPager.setCurrentItem(position);
            }
        });

        viewPager = (PageEnabledViewPager) rootView.findViewById(R.id.main_view_page);
        viewPager.setAdapter(new RankPagerAdapter(pages));
        viewPager.addOnPageChangeListener(pageChangeListener);

        bottomLayout = rootView.findViewById(R.id.answer_rank_bottom_layout);

        rankNumberText = (TextView) rootView.findViewById(R.id.answer_rank_bottom_rank_number);
        rankNumberIcon = (ImageView) rootView.findViewById(R.id.answer_rank_bottom_rank_number_icon);
        headImage = (CircleImageView) rootView.findViewById(R.id.answer_rank_bottom_head);
        headImage.setBorderWidth(CommonUtil.dpToPx(1.0F));
        headImage.setBorderColor(CommonUtil.getColorRes(R.color.kk_background_white));
        nickNameText = (TextView) rootView.findViewById(R.id.answer_rank_bottom_nick_name);
        moneyText = (TextView) rootView.findViewById(R.id.answer_rank_bottom_money);

        progressBar = (AnimProgressBar) rootView.findViewById(R.id.progress);
        // Retry shows the spinner and reloads the current tab from offset 0.
        progressBar.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    progressBar.showLoading();
                    onPageSelected2(viewPager.getCurrentItem(), false);
                }
            }
        });
        //默认是周
        onPageSelected2(0, false);
        // The week tab was loaded explicitly just above with isFromUser false; this places the
        // pager on it.
        viewPager.setCurrentItem(0);

    }

    /**
     * Only an empty page gets the spinner, with its empty view hidden, so reloading a page that
     * already has rows keeps them on screen.
     */
    private void showPageLoading(int type) {
        if (viewPager != null) {
            AnswerRankPage page = findPageByType(type);
            if (page != null && page.isEmpty()) {
                progressBar.showLoading();
                page.setEmptyVisible(false);
            }
        }


    }

    /**
     * Acts on the page at the pager's current position, not on the type of the reply.
     */
    private void finishPageLoading() {
        progressBar.hideAll();
        if (viewPager != null) {
            AnswerRankPage page = pages != null ? pages.get(viewPager.getCurrentItem()) : null;
            if (page != null)
                page.setListVisible(true);
        }
    }

    /**
     * Replaces the loader with a retry view labelled with the load-failed text and hides the
     * current page's list.
     */
    public void showLoadFailed() {
        progressBar.setRetryView(R.string.kk_load_failed);
        if (viewPager != null) {
            AnswerRankPage page = pages != null ? pages.get(viewPager.getCurrentItem()) : null;
            if (page != null)
                page.setListVisible(false);
        }
    }

    private void requestData(final int type, final int start, final int number) {
        DebugLog.info(TAG, "requestData type = " + type + " ** start = " + start + " ** number = " + number);
        // Offset 0 is a fresh load and may show the spinner; later offsets are load-more and do
        // not.
        if (start == 0)
            showPageLoading(type);

        TaskRegistry.getInstance().submit(new GiftRequest(type, start, number, new ResultCallback<AnswerRankParser>() {
            @Override
            public void onResult(AnswerRankParser parser) throws Exception {
                // Error code 0 means success; any other code shows the retry view, for load-more
                // requests too.
                if (parser.getErrorCode() == 0) {//返回正确数据
                    finishPageLoading();
                    refreshUI(type, start, parser.getAnswerRank());
                } else {
                    showLoadFailed();
                }
            }
        }));
    }

    private void refreshUI(int type, int start, AnswerRankBean answerRankBean) {
        DebugLog.info(TAG, "refreshUI type = " + type + " ** start = " + start + " ** answerRankBean = " + answerRankBean);
        if (answerRankBean != null) {
            AnswerRankPage page = findPageByType(type);
            // The total count is capped at 100, so 250 becomes 100 and 40 stays 40; the last
            // argument is true when start is not 0, that is, for load-more.
            if (page != null)
                page.refreshData(answerRankBean.getNewUserTasks(), answerRankBean.getCount() > 100 ? 100 : answerRankBean.getCount(), start != 0);

            // Reset to 24sp on every reply, because the over-100 branches below shrink it to 22sp
            // and the view is reused.
            rankNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            // Ranking 1 to 3 shows a medal drawable, 4 to 100 shows the number, and above 100
            // shows the over-100 text; 0 and -1 show a dash; -2 and below also show the over-100
            // text.
            if (answerRankBean.getRanking() > 0) {
                switch (answerRankBean.getRanking()) {
                    case 1:
                        rankNumberIcon.setImageResource(R.drawable.kk_answer_rank_1);
                        rankNumberIcon.setVisibility(View.VISIBLE);
                        rankNumberText.setVisibility(View.GONE);
                        break;
                    case 2:
                        rankNumberIcon.setImageResource(R.drawable.kk_answer_rank_2);
                        rankNumberIcon.setVisibility(View.VISIBLE);
                        rankNumberText.setVisibility(View.GONE);

                        break;
                    case 3:
                        rankNumberIcon.setImageResource(R.drawable.kk_answer_rank_3);
                        rankNumberIcon.setVisibility(View.VISIBLE);
                        rankNumberText.setVisibility(View.GONE);
                        break;
                    default:
                        rankNumberIcon.setVisibility(View.GONE);
                        rankNumberText.setVisibility(View.VISIBLE);
                        if (answerRankBean.getRanking() > 100) {
                            rankNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                            rankNumberText.setText(context.getResources().getString(R.string.kk_answer_rank_100_over));
                        } else {

                            rankNumberText.setText(String.valueOf(answerRankBean.getRanking()));
                        }
                        break;

                }
            } else if (answerRankBean.getRanking() <= 0 && answerRankBean.getRanking() > -2) {
                rankNumberIcon.setVisibility(View.GONE);
                rankNumberText.setVisibility(View.VISIBLE);
                rankNumberText.setText("-");
            } else {
                rankNumberIcon.setVisibility(View.GONE);
                rankNumberText.setVisibility(View.VISIBLE);
                rankNumberText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                rankNumberText.setText(context.getResources().getString(R.string.kk_answer_rank_100_over));

            }
            //头像
            if (TextUtils.isEmpty(answerRankBean.getPortrait())) {
                //使用自己的信息图片
                if (TextUtils.isEmpty(CommonSettings.getInstance().getProfileName())) {
                    // No portrait in the reply and an empty getProfileName value: the default
                    // avatar drawable is used.
                    headImage.setImageResource(R.drawable.kk_head_avatar_nosex);

                } else {
                    // Otherwise the getProfileName value is loaded as the image, through the
                    // application context, so the request is not tied to an activity.
                    Glide.with(context.getApplicationContext()).load(CommonSettings.getInstance().getProfileName()).asBitmap().placeholder(R.drawable.kk_head_avatar_nosex).into(headImage);
                }
            } else {

                Glide.with(context.getApplicationContext()).load(answerRankBean.getPortrait()).asBitmap().placeholder(R.drawable.kk_head_avatar_nosex).into(headImage);
            }
            //昵称
            if (!TextUtils.isEmpty(answerRankBean.getNickname())) {
                // The reply's nickname comes first, then the getProfileBio value; when both are
                // empty the text keeps whatever was shown before.
                nickNameText.setText(answerRankBean.getNickname());

            } else if (!TextUtils.isEmpty(CommonSettings.getInstance().getProfileBio())) {
                nickNameText.setText(CommonSettings.getInstance().getProfileBio());

            }
            //奖池金额
            moneyText.setText(context.getResources().getString(R.string.kk_meshow_answer_rank_money, CommonUtil.formatDecimal(context, answerRankBean.getTotal_amount())));

        }

    }

    /**
     * 选中页面并请求数据
     */
    private void onPageSelected2(int position, boolean isFromUser) {

        DebugLog.info(TAG, "pageSelected position = " + position + " ** isFromUser = " + isFromUser);
        // Every selection requests the first 10 rows of that page's type, so revisiting a tab
        // reloads it from the start.
        AnswerRankPage page = pages.get(position);
        if (page != null) {
            //请求数据
            requestData(page.getRankType(), 0, 10);
        }

        // Only the selected page's root is made visible; isFromUser is passed through to each
        // page.
        for (int i = 0; i < pages.size(); i++) {
            page = pages.get(i);
            if (page != null) {
                if (position == i)
                    page.setRootVisible(true, isFromUser);
                else
                    page.setRootVisible(false, isFromUser);
            }

        }

        // Keeps the tab bar in step when the change came from a swipe or from initViews.
        indicator.selectTab(position);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // Feeds the swipe offset to the indicator so its bar follows the finger.
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {

            // Swipes and tab taps both arrive here and are marked as user-driven.
            onPageSelected2(position, true);

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public void pauseLoading() {
        isPaused = true;
    }

    public void resumeLoading() {
        isPaused = false;
    }

    /**
     * Clears pending handler work and releases every page, then empties and drops the list; the
     * adapter holds the same list object, so it reports 0 pages afterward.
     */
    public void release() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        if (pages != null) {
            int size = pages.size();
            for (int i = 0; i < size; i++) {
                pages.get(i).release();
            }
            pages.clear();
            pages = null;
        }
    }

    /**
     * Pages are built up front and own their root views; the adapter only attaches and detaches
     * those views, using each view itself as the item key.
     */
    static class RankPagerAdapter extends PagerAdapter {
        private List<AnswerRankPage> pages;

        public RankPagerAdapter(List<AnswerRankPage> rankPages) {
            // Keeps the caller's list object, not a copy, so changes to the panel's list show
            // here.
            pages = rankPages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = pages.get(position).getRootView();
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position).getRootView());
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // An identity check is enough because instantiateItem returns the page view itself.
            return view == o;
        }
    }
}
