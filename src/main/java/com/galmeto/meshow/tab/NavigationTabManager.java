package com.galmeto.meshow.tab;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TabHost;

import com.galmeto.bang1.R;
import com.galmeto.meshow.dynamic.DynamicFragment;
import com.galmeto.meshow.main.homeFrag.HomeFragment;
import com.galmeto.meshow.main.me.MeFragment;
import com.galmeto.meshow.main.one2one.One2OneFragment;
import com.galmeto.meshow.news.NewsFragment;

/**
 * Ties the main screen's KKFragmentTabHost to its NavigationTabBar. The tabs, by index, are
 * "live" (home), "dis" (dynamics), "news" (messages), "me" and "videochat" (1v1 lobby); each
 * shows one fragment in android:id/tabcontent. A tap on the bar switches the host, and every
 * switch marks the bar and is passed on to the listener set with setOnTabChangeListener.
 */
public class NavigationTabManager {

    private static final String[] TAGS = {"live", "dis", "news", "me", "videochat"};
    private static final int[] TITLES = {R.string.kk_navigation_tab_live, R.string.kk_navigation_tab_dynamic,
            R.string.kk_navigation_tab_news, R.string.kk_navigation_tab_me, R.string.kk_navigation_video_chat};
    private static final Class<?>[] FRAGMENTS = {HomeFragment.class, DynamicFragment.class,
            NewsFragment.class, MeFragment.class, One2OneFragment.class};

    private FragmentActivity activity;
    private KKFragmentTabHost tabHost;
    private NavigationTabBar tabBar;
    private TabHost.OnTabChangeListener onTabChangeListener;
    /** Tag saved by saveState and put back by the next restoreState; null when none is pending. */
    private String savedTab;

    /**
     * @param line the divider drawn above the bar; it keeps the look the layout gives it
     * @param defaultTab tag of the tab shown first
     */
    public NavigationTabManager(FragmentActivity activity, KKFragmentTabHost tabHost, NavigationTabBar tabBar,
                                View line, String defaultTab) {
        this.activity = activity;
        this.tabHost = tabHost;
        this.tabBar = tabBar;
        tabHost.setup(activity, activity.getSupportFragmentManager(), android.R.id.tabcontent);
        for (int i = 0; i < TAGS.length; i++) {
            String title = activity.getString(TITLES[i]);
            tabHost.addTab(tabHost.newTabSpec(TAGS[i]).setIndicator(title),
                    FRAGMENTS[i], null);
            tabBar.addTab(TAGS[i], title);
        }
        // The bar stands in for the host's own tab widget.
        tabHost.getTabWidget().setVisibility(View.GONE);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                NavigationTabManager.this.tabBar.setSelectedTab(tabId);
                if (onTabChangeListener != null) {
                    onTabChangeListener.onTabChanged(tabId);
                }
            }
        });
        tabBar.setOnTabSelectListener(new NavigationTabBar.OnTabSelectListener() {
            @Override
            public void onTabSelected(String tag) {
                selectTab(tag);
            }
        });
        tabHost.setCurrentTabByTag(defaultTab);
        tabBar.setSelectedTab(tabHost.getCurrentTabTag());
    }

    public void setOnTabChangeListener(TabHost.OnTabChangeListener listener) {
        onTabChangeListener = listener;
    }

    public void selectTab(String tag) {
        tabHost.setCurrentTabByTag(tag);
    }

    public void setCurrentIndex(int index) {
        tabHost.setCurrentTab(index);
    }

    public int getCurrentIndex() {
        return tabHost.getCurrentTab();
    }

    public String getCurrentTabId() {
        return tabHost.getCurrentTabTag();
    }

    /**
     * Shows count on the badge of the tab tag; 0 or less hides it.
     */
    public void setTabCount(String tag, int count) {
        tabBar.setBadgeCount(tag, count);
    }

    /**
     * Sets the bar title of the tab tag to the string resource titleRes.
     */
    public void setTabBadge(String tag, int titleRes) {
        tabBar.setTitle(tag, activity.getString(titleRes));
    }

    public void saveState() {
        savedTab = tabHost.getCurrentTabTag();
    }

    /**
     * Goes back to the tab saveState recorded, once; without a saved tab nothing changes.
     */
    public void restoreState() {
        if (savedTab != null) {
            selectTab(savedTab);
            savedTab = null;
        }
    }

    /**
     * Marks the bar item of the tab the host currently shows.
     */
    public void refreshTabs() {
        tabBar.setSelectedTab(tabHost.getCurrentTabTag());
    }

    public void release() {
        tabHost.setOnTabChangedListener(null);
        tabBar.setOnTabSelectListener(null);
        onTabChangeListener = null;
        activity = null;
    }
}
