/*
 * Builds a two-tab pager holding one AudioListPage of type 1 at position 0 and one of type 2 at
 * position 1, and keeps the tab indicator, the ViewPager and the selected page in step. Every
 * selection, whether from the initial call in initViews, a swipe or a tab click, goes through
 * selectPage. That method records the current page and type, refreshes that page, shows it while
 * hiding the other one, and moves the indicator. onShow and onHide forward only to the current
 * page, and release tears down every page. The pages must be created before the views, because the
 * pager adapter and selectPage both read the list.
 */
package com.galmeto.meshow.main.playtogether.audio;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.BaseBarIndicator;
import com.galmeto.kkcommon.widget.CommonBarIndicator;
import com.galmeto.meshow.room.widget.PageEnabledViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页分页数据处理
 */

public class AudioPagerController {
    /**
     * 业务记录区域
     **/
    private List<AudioListPage> pages;
    // 1: 直播分页, 2: 节目分页
    private int currentType = 1;
    /**
     * Page chosen by the last selectPage call; onShow and onHide act only on it.
     */
    private AudioListPage currentPage;
    /**
     * View区域
     **/
    private PageEnabledViewPager viewPager;
    private Context context;
    private CommonBarIndicator indicator;
    private View rootView;

    /**
     * 创建实例
     *
     * @param context  上下文
     * @param rootView 根View
     */
    public AudioPagerController(Context context, View rootView, int userId, int roomMode) {
        this.context = context;
        this.rootView = rootView;
        // The pages are built first because initViews passes the list to the pager adapter and
        // selects position 0 from it.
        initPages(userId, roomMode);
        initViews();
    }


    /**
     * 初始化业务数据
     */
    private void initPages(int userId, int sort) {
        DebugLog.info("AudioManager", "initPages");
        // The list order fixes the tab order: position 0 is type 1 and position 1 is type 2,
        // matching the order of the indicator labels.
        pages = new ArrayList<>(2);
        AudioListPage publicPage = new AudioListPage(context, 1, userId, sort);
        AudioListPage followPage = new AudioListPage(context, 2, userId, sort);
        pages.add(publicPage);
        pages.add(followPage);
    }


    /**
     * 根据类型查找业务数据
     */
    private AudioListPage findPageByType(int type) {
        // Returns the first page whose type matches, or null when the list is empty, released or
        // has no match.
        if (pages == null || pages.size() == 0)
            return null;

        for (int i = 0, size = pages.size(); i < size; i++) {
            if (pages.get(i).getType() == type)
                return pages.get(i);
        }

        return null;
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        DebugLog.info("AudioManager", "initViews");
        // 初始化标记
        indicator = (CommonBarIndicator) rootView.findViewById(R.id.topbar_indicator);
        indicator.setColors(ContextCompat.getColor(context, R.color.kk_style_color),
                ContextCompat.getColor(context, R.color.kk_333333));
        indicator.setIndicatorWidth(CommonUtil.dpToPx(14.0F));
        indicator.setIndicatorBg(R.drawable.kk_dynamic_indicator);
        // The label order must match the page order so that a tab index is also a pager position.
        indicator.setTexts(context.getResources().getString(R.string.kk_audio_live),
                context.getResources().getString(R.string.kk_audio_program));

        indicator.setTabClickCallBack(new BaseBarIndicator.TabClickCallback() {
            @Override
            public void onTabClick(int position) {
                // Moving the pager here fires onPageSelected, which is what runs selectPage for a
                // tab click.
                if (viewPager != null)
                    viewPager.setCurrentItem(position);
            }
        });

        // 初始化分页
        viewPager = (PageEnabledViewPager) rootView.findViewById(R.id.main_view_page);
        // The adapter keeps a reference to the same list, so clearing it in release() also leaves
        // the adapter with a count of 0.
        viewPager.setAdapter(new AudioPagerAdapter(pages));
        viewPager.addOnPageChangeListener(pageChangeListener);

        // 设置默认页
        selectPage(0, false);
        // selectPage(0, false) has already refreshed and shown the first page directly, and this
        // only puts the pager on the matching position.
        viewPager.setCurrentItem(0);
    }

    /**
     * 请求数据
     */
    private void requestData() {
        DebugLog.info("AudioManager", "requestData");
        // The page is looked up again by the type that selectPage just recorded.
        findPageByType(currentType).refresh();
    }

    /**
     * 选择分页
     */
    private void selectPage(int position, boolean isFromUser) {
        DebugLog.info("AudioManager", "pageSelected position = " + position + " ** isFromUser = " + isFromUser);
        // The position indexes the list directly, so it must be 0 or 1 while the pages exist.
        currentPage = pages.get(position);
        currentType = currentPage.getType();
        if (currentPage != null) {
            requestData();
        }
        // Only the selected page's root view stays VISIBLE and the rest are set to GONE;
        // AudioListPage.setVisible reads only its first argument.
        for (int i = 0; i < pages.size(); i++) {
            AudioListPage page = pages.get(i);
            if (page != null) {
                if (position == i) {
                    page.setVisible(true, isFromUser);
                } else {
                    page.setVisible(false, isFromUser);
                }
            }
        }
        indicator.selectTab(position);
    }

    /**
     * 页面切换回调
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The indicator follows the pager's scroll to animate its bar.
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // Each new selection refreshes the chosen page, so switching tabs reloads it from its
            // first page.
            selectPage(position, true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 首页当前页显示
     */
    public void onShow() {
        if (currentPage != null) {
            currentPage.onShow();
        }
    }


    /**
     * 首页当前页隐藏
     */
    public void onHide() {
        if (currentPage != null) {
            currentPage.onHide();
        }
    }

    /**
     * 首页销毁
     */
    public void release() {
        // Every page drops its adapters before the list is cleared and set to null, after which
        // onShow and onHide still reach currentPage.
        if (pages != null) {
            for (int i = 0, size = pages.size(); i < size; i++) {
                AudioListPage page = pages.get(i);
                page.release();
            }
            pages.clear();
            pages = null;
        }
    }

    /**
     * 分页数据控制类
     */
    static class AudioPagerAdapter extends PagerAdapter {

        /**
         * The same list object that the controller holds, so changes to it show up here.
         */
        private List<AudioListPage> pages;

        public AudioPagerAdapter(List<AudioListPage> pages) {
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page's prebuilt root view is itself returned as the key object, which
            // isViewFromObject matches by identity.
            View rootView = pages.get(position).getRootView();
            container.addView(rootView);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view to remove is found by position in the list rather than taken from the key
            // object, so the list must still hold that page.
            container.removeView(pages.get(position).getRootView());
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
