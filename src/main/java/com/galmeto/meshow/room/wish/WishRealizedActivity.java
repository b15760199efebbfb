/*
 * Shows four realized-wish pages in a swipeable pager, with a tab bar above it that stays in step
 * with the pager. A tab tap moves the pager, and the pager's selection callback runs selectPage.
 * selectPage shows the chosen page, hides the other three and selects the matching tab. The
 * activity's resume, pause and destroy events are passed on to every page. A successful result for
 * request code 1 tells every page it was dismissed. The pages list is filled in initView, and
 * selectPage and onPause index it directly.
 */
package com.galmeto.meshow.room.wish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.widget.BaseBarIndicator;
import com.galmeto.meshow.goldtask.GoldTaskView2;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.widget.PageEnabledViewPager;
import com.galmeto.meshow.room.wish.ui.view.RealizedPageView;
import com.galmeto.meshow.room.wish.view.WishBarIndicator;

import java.util.ArrayList;
import java.util.List;

public class WishRealizedActivity extends BaseActivity {

    private final static String TAG = "WishRealizedActivity";
    private final int pageLimit = 1;
    private List<RealizedPageView> pages;

    private WishBarIndicator barIndicator;


    private PageEnabledViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_wish_realized_activity);
        initView();
    }

    private void initView() {
        ImLogger.info(TAG, "initView");
        // The right-hand title button sets the justLoggedIn flag on the base activity's callback
        // to true before leaving through the normal back path.
        initTitleBarRightText(getString(R.string.kk_wish_realize), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivityCallback)callback).justLoggedIn.set(true);
                onBackPressed();
            }
        }, null);


        barIndicator = (WishBarIndicator) findViewById(R.id.cbi_view);
        setupIndicator();
        barIndicator.setTabClickCallBack(new BaseBarIndicator.TabClickCallback() {
            @Override
            public void onTabClick(int iIndex) {
                // The tab callback is registered before viewPager is looked up further down, so a
                // tap arriving first would find it null.
                if (viewPager != null) {
                    viewPager.setCurrentItem(iIndex);
                }
            }
        });
        // Page indexes 0 to 3 line up with the indicator's tab indexes, because selectPage passes
        // the same position to both. Only page 0 is built with true as its third argument.
        pages = new ArrayList<>(4);
        pages.add(new RealizedPageView(this, 0, true));
        pages.add(new RealizedPageView(this, 1, false));
        pages.add(new RealizedPageView(this, 2, false));
        pages.add(new RealizedPageView(this, 3, false));


        viewPager = (PageEnabledViewPager) findViewById(R.id.pevp_view);
        viewPager.setAdapter(new RealizedPagerAdapter(pages));
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The first page is selected directly with the button flag false. Selections made later by
        // swiping or tapping arrive through onPageSelected with the flag true.
        selectPage(0, false);
        viewPager.setCurrentItem(0);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int iPosition, float positionOffset, int positionOffsetPixels) {
            ImLogger.info(TAG, "onPageScrolled");
            // Scroll offsets are passed on so the indicator can follow a swipe in progress.
            barIndicator.onPageScrolled(iPosition, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int iPosition) {
            ImLogger.info(TAG, "onPageSelected");
            // A swipe or tab tap selects the page with the button flag set to true.
            selectPage(iPosition, true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    public void setupIndicator() {
        int textColorSelected = ContextCompat.getColor(this, R.color.kk_333333);
        int textColorDefault = ContextCompat.getColor(this, R.color.kk_999999);
        int indicatorBg = R.drawable.kk_dynamic_indicator;
        barIndicator.setTextColors(textColorSelected, textColorDefault);
        barIndicator.setIndicatorBg(indicatorBg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pages != null) {
            // RealizedPageView is a GoldTaskView2, so each page can receive the activity's
            // lifecycle calls. The pages list is null-checked here but not in onPause.
            for (GoldTaskView2 v : pages) {
                if (v != null) {
                    v.onResume();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pages != null) {
            for (GoldTaskView2 v : pages) {
                if (v != null) {
                    v.onEnd();
                }
            }
        }
    }

    /**
     * 选中已实现页
     */
    private void selectPage(int position, boolean isButtonVisible) {
        // The target page gets onPause before it is shown again and dismissed. For example,
        // position 2 makes page 2 visible and hides pages 0, 1 and 3, all with the same button
        // flag. The position must be in 0..3, or pages.get throws.
        final GoldTaskView2 currentPage = pages.get(position);
        if (currentPage != null) {
            currentPage.onPause();
        }
        for (int i = 0; i < pages.size(); i++) {
            final GoldTaskView2 page = pages.get(i);
            if (page != null) {
                if (position == i) {
                    page.setVisible(true, isButtonVisible);
                    page.dismiss();
                } else {
                    page.setVisible(false, isButtonVisible);
                }
            }
        }
        barIndicator.selectTab(position);
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (int i = 0; i < pages.size(); i++) {
            GoldTaskView2 v = pages.get(i);
            if (v != null) {
                v.onPause();
            }
        }
    }

    @Override
    protected void onActivityResult(int iRequestCode, int iResultCode, Intent intent) {
        super.onActivityResult(iRequestCode, iResultCode, intent);
        // Only RESULT_OK with request code 1 and an intent whose "ok" extra is true reaches the
        // pages. Every page then gets onDismissed, not only the one being shown. Any other code or
        // result is ignored.
        if (iResultCode == RESULT_OK) {
            switch (iRequestCode) {
                case 1: {
                    if (intent != null && intent.getBooleanExtra("ok", false)) {
                        for (int i = 0; i < pages.size(); i++) {
                            GoldTaskView2 v = pages.get(i);
                            if (v != null) {
                                v.onDismissed();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the adapter from creating views: it adds and removes each page's existing view.
     * isViewFromObject compares by identity because instantiateItem returns that view as its key.
     * The list reference is the same one the activity holds.
     */
    static class RealizedPagerAdapter extends PagerAdapter {

        private List<RealizedPageView> pages;

        public RealizedPagerAdapter(List<RealizedPageView> pages) {
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = pages.get(position).getView();
            container.addView(v);
            return v;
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
