/*
 * Builds the PK rank battle screen: a title bar whose back button reports to a BattleListener, and
 * a tab indicator kept in step with a ViewPager over three pages (record, reward, rule). The
 * constructor creates the pages and wires the views, but the pager adapter is attached only in
 * setUserId, which also passes the user id to the record and reward pages and selects the first
 * tab; onEnd detaches it again. Tab clicks move the pager, and each page change comes back through
 * selectPage, which starts that page's loads, switches visibility and records a page statistic.
 * User taps in the record and reward pages are forwarded to the same listener, and StateListener
 * lifecycle calls are relayed to every page.
 */
package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.BaseBarIndicator;
import com.galmeto.kkcommon.widget.PKRankBattleSituationBarIndicator;
import com.galmeto.meshow.goldtask.GoldTaskView2;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.List;

public class PkRankBattlePage implements StateListener {
    private View rootView;
    private PKRankBattleSituationBarIndicator indicator;
    private ViewPager viewPager;
    private PkRankPagerAdapter pagerAdapter;
    private BattleListener listener;
    private long userId;
    /**
     * Shared with PkRankPagerAdapter, which is given this same list object, so the order here
     * (record 0, reward 1, rule 2) is both the pager order and the index that selectPage uses.
     */
    private List<GoldTaskView2> pages;
    private PkRankRecordPage recordPage;
    private PkRankRewardTab rewardPage;
    private PkRankRulePage seasonPage;
    protected Context context;

    public PkRankBattlePage(Context context, View rootView, long userId, BattleListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.userId = userId;
        this.listener = listener;
        // initPages must run first, because initViews builds the adapter from the pages list.
        initPages();
        initViews();
    }

    private View findChildView(int resId) {
        return rootView.findViewById(resId);
    }

    private void initPages() {
        pages = new ArrayList<>(3);
        recordPage = new PkRankRecordPage(context);
        rewardPage = new PkRankRewardTab(context);
        seasonPage = new PkRankRulePage(context);
        // Both pages with user rows forward taps to the same BattleListener; the rule page gets
        // neither a listener nor the user id.
        recordPage.setUserSelectListener(new PkRankRecordPage.UserSelectListener() {
            @Override
            public void onUserSelected(long userId) {
                if (listener != null) {
                    listener.onUserSelected(userId);
                }
            }
        });
        rewardPage.setUserSelectListener(new PkRankRewardTab.UserSelectListener() {
            @Override
            public void onUserSelected(long userId) {
                if (listener != null) {
                    listener.onUserSelected(userId);
                }
            }
        });
        recordPage.setUserId(userId);
        rewardPage.setUserId(userId);
        pages.add(recordPage);
        pages.add(rewardPage);
        pages.add(seasonPage);
    }

    private void initViews() {
        TextView titleTv = (TextView) findChildView(R.id.kk_title_text);
        titleTv.setText(R.string.kk_pk_rank_battle_situation_title);
        ImageView leftBt = (ImageView) findChildView(R.id.left_bt);
        leftBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBack();
                }
            }
        });
        indicator = (PKRankBattleSituationBarIndicator) findChildView(R.id.topbar_indicator);
        indicator.setIndicatorWidth(CommonUtil.dpToPx(20f));
        indicator.setColors(ContextCompat.getColor(context, R.color.kk_style_color),
                ContextCompat.getColor(context, R.color.kk_999999));

        viewPager = (ViewPager) findChildView(R.id.main_view_page);
        // Tab clicks only move the pager; the selection work happens when the pager then reports
        // onPageSelected.
        indicator.setTabClickCallBack(new BaseBarIndicator.TabClickCallback() {
            @Override
            public void onTabClick(int position) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }
            }
        });
        // pageChangeListener is a field initializer, so it is already set by the time the
        // constructor body reaches this call.
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Created here but set on the pager only in setUserId, so no page is shown until that
        // call.
        pagerAdapter = new PkRankPagerAdapter(pages);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Lets the indicator follow a swipe while it is in progress, not only once the final
            // page is chosen.
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // Swipes and tab clicks pass showLogin as true; the initial selection made in
            // setUserId passes false.
            selectPage(position, true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Must be called after construction for the pages to appear, since it attaches the adapter;
     * calling it again re-sets the adapter and returns to the first tab.
     */
    public void setUserId(long userId) {
        this.userId = userId;
        if (recordPage != null) {
            recordPage.setUserId(userId);
        }
        if (rewardPage != null) {
            rewardPage.setUserId(userId);
        }
        viewPager.setAdapter(pagerAdapter);

        selectPage(0, false);
    }

    private void selectPage(int position, boolean showLogin) {
        // onPause is called on the page being shown, not on the one being left; in the record and
        // reward pages that call is what starts their data loads.
        GoldTaskView2 currentTab = pages.get(position);
        if (currentTab != null) {
            currentTab.onPause();
        }
        GoldTaskView2 gtPage;
        // The selected page is made visible and every other page is hidden, all with the same
        // showLogin flag.
        for (int i = 0; i < pages.size(); i++) {
            gtPage = pages.get(i);
            if (gtPage != null) {
                if (position == i) {
                    gtPage.setVisible(true, showLogin);
                } else {
                    gtPage.setVisible(false, showLogin);
                }
            }
        }
        indicator.selectTab(position);
        // Each of the three tab positions records its own page statistic; any other position
        // records none.
        if (position == 0) {
            StatRemark.insertPage("636", "63601");
        } else if (position == 1) {
            StatRemark.insertPage("636", "63602");
        } else if (position == 2) {
            StatRemark.insertPage("636", "63603");
        }
    }

    @Override
    public void onCancel() {
        if (pages != null) {
            for (GoldTaskView2 page : pages) {
                if (page != null) {
                    page.onCancel();
                }
            }
        }
    }

    @Override
    public void onBegin() {
        if (pages != null) {
            for (GoldTaskView2 page : pages) {
                if (page != null) {
                    page.onBegin();
                }
            }
        }
    }

    @Override
    public void onEnd() {
        if (pages != null) {
            for (GoldTaskView2 page : pages) {
                if (page != null) {
                    page.onEnd();
                }
            }
        }

        // Detaching the adapter removes the page views, so setUserId has to be called again before
        // the pages show.
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
    }

    public interface BattleListener {
        void onBack();
        void onUserSelected(long userId);
    }

    /**
     * Uses each page's own view as the item key, so isViewFromObject is an identity check and
     * destroyItem looks the view up again by position to remove it.
     */
    static class PkRankPagerAdapter extends PagerAdapter {
        private List<GoldTaskView2> pages;

        public PkRankPagerAdapter(List<GoldTaskView2> pages) {
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position).getView());
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
