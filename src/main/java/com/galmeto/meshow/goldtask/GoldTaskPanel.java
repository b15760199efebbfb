/*
 * Controls the gold task panel: a two-page ViewPager with the subclass-built task tab at index 0
 * and the sign-in page at index 1. The panel also drives a tab indicator, the gold count, a shop
 * tip, a rule dialog and the lottery and shop entries. Pages are built before views because the
 * pager adapter is made from the page list. Loaded data enters through updateTasks, showTaskReward
 * and updateGoldNum, which refresh both pages and pick the page to show. Taps on either page are
 * forwarded to one GoldClickListener. Page changes go through selectPage, and StateListener calls
 * fan out to every page.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.struct.LiveStats;
import com.galmeto.kkcommon.struct.RankedItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.BaseBarIndicator;
import com.galmeto.kkcommon.widget.CommonBarIndicator;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.SignRuleDialog;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.room.widget.PageEnabledViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 金币任务面板控制器
 */
public abstract class GoldTaskPanel implements StateListener {
    /**
     * 金币点击监听
     */
    public interface GoldClickListener {
        /**
         * signId is the task id of the tapped task or sign-in day.
         */
        void onGoldClick(long signId);
    }

    protected Context context;
    /**
     * Created on the constructing thread's looper, so the guide runnable runs on that thread.
     */
    private Handler handler;
    private View rootView;
    private boolean compactMode;

    // 引导剩余执行次数
    private int guideCountdown = 5;
    // 分页视图
    private List<GoldTaskView2> pages;

    protected CommonBarIndicator indicator;
    private PageEnabledViewPager viewPager;
    private ImageView unreadFlag;
    private View shopTip;
    private TextView goldNumView;
    private ImageView ruleIcon;
    private ImageView goldIcon; // 金币图标
    private LinearLayout lotteryEntry; // 抽奖入口
    private LinearLayout shopEntry;    // 兑换商城入口
    // 监听回调
    private GoldClickListener goldListener;
    // 轮播页面
    private GoldTabBase mainPage;
    private GoldSignInPage signInPage;

    private SignRuleDialog.Builder rulePopup;

    public GoldTaskPanel(Context context, View rootView, boolean compactMode) {
        this.context = context;
        this.handler = new Handler();
        this.rootView = rootView;
        this.compactMode = compactMode;
        // Pages must exist before initViews, which builds the pager adapter from them.
        initPages(compactMode);
        initViews();
    }

    public void setGoldClickListener(GoldClickListener listener) {
        this.goldListener = listener;
    }

    // 查找区域子视图
    private View findView(int id) {
        return rootView.findViewById(id);
    }

    public void showShopTip(long  totalGold) {
        // The tip is shown at most once, because the flag is set as soon as it appears and later
        // positive balances then hide it. Example: a first balance of 30 shows the tip, and a next
        // balance of 30 hides it.
        if (totalGold > 0 && !AppSettings.getInstance().isHasShowExchangeGold()) {
            AppSettings.getInstance().setHasShowExchangeGold(true);
            shopTip.setVisibility(View.VISIBLE);
            shopTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shopTip.setVisibility(View.GONE);
                }
            });
        } else {
            shopTip.setVisibility(View.GONE);
        }
    }

    /**
     * Both pages receive the updated task list, and the gold count is replaced by goldNum.
     */
    public void showTaskReward(long taskId, List<RankedItem> taskItems, LiveStats finalBox, LiveStats signBox, long goldNum) {
        if (mainPage != null) {
            mainPage.updateStatus(taskItems);
        }
        if (signInPage != null) {
            signInPage.updateSignIn(taskItems);
        }
        if (goldNumView != null) {
            goldNumView.setText(CommonUtil.formatCount(goldNum));
        }
        // Looks for the reward item that matches taskId and toasts its count. A taskId of zero or
        // less, an empty list or no match shows no toast.
        if (taskId > 0 && taskItems != null && taskItems.size() > 0) {
            for (RankedItem item : taskItems) {
                if (item != null && item.id == taskId) {
                    CommonUtil.showToastSafely(context.getString(R.string.kk_task_get_gold, String.valueOf(item.count)));
                    break;
                }
            }
        }

        // Restarts the guide from a full count; removing the pending post first keeps two chains
        // from running at once.
        guideCountdown = 5;
        handler.removeCallbacks(guideRunnable);
        handler.post(guideRunnable);
    }

    public void updateGoldNum(long goldNum) {
        if (goldNumView != null) {
            goldNumView.setText(CommonUtil.formatCount(goldNum));
        }
        // Decides the shop tip from the same balance just displayed.
        showShopTip(goldNum);
    }

    private void initPages(boolean compactMode) {
        pages = new ArrayList<>(2);
        // 首页
        mainPage = createTabBase();
        mainPage.setListener(new GoldTabBase.OnTaskClickListener() {
            @Override
            public void onTaskClick(long taskId) {
                if(goldListener != null){
                    goldListener.onGoldClick(taskId);
                }
            }
        });
        // 连续签到
        signInPage =createSignInPage();
        // Sign-in taps go to the same gold listener as task taps; only the task id is passed and
        // the day is dropped.
        signInPage.setListener(new GoldSignInPage.SignInListener() {
            @Override
            public void onSignInDay(long taskId, int day) {
                if(goldListener != null){
                    goldListener.onGoldClick(taskId);
                }
            }
        });

        pages.add(mainPage);
        this.pages.add(signInPage);
    }

    private void initViews() {
        indicator = (CommonBarIndicator) findView(R.id.topbar_indicator);
        // Called after indicator is assigned and before its tab callback is set.
        initPageTabs();
        indicator.setTabClickCallBack(new BaseBarIndicator.TabClickCallback() {
            @Override
            public void onTabClick(int curPage) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(curPage);
                }
            }
        });
        unreadFlag = (ImageView) findView(R.id.unread_flag);
        unreadFlag.setVisibility(View.GONE);

        viewPager = (PageEnabledViewPager) findView(R.id.main_view_page);
        // The adapter holds this same pages list rather than a copy.
        viewPager.setAdapter(new GoldTaskPagerAdapter(pages));
        viewPager.addOnPageChangeListener(pageChangeListener);
        goldNumView = (TextView) findView(R.id.gole_num);
        goldIcon = (ImageView) findView(R.id.gold_icon);
        shopTip = findView(R.id.gold_shop_tip);
        ruleIcon = (ImageView) findView(R.id.task_rule);
        ruleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRulePopup(true);
                StatRemark.insertPage(context, "632", "63202");
            }
        });

        // 金币抽奖与兑换商城点击进入H5页面并埋点
        lotteryEntry = (LinearLayout) findView(R.id.gold_lottery);
        shopEntry = (LinearLayout) findView(R.id.gold_shop);
        lotteryEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonSettings.getInstance().setPendingTag("634");
                RoomCommonUtils.openWebPage(context, context.getString(R.string.kk_task_lottery_h5_title), ServerUrlEnv.GOLD_TASK_LOTTER.getUrl());
                StatRemark.insertPage(context, "630", "63003");
            }
        });
        shopEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoomCommonUtils.openWebPage(context, context.getString(R.string.kk_task_shop_h5_title), ServerUrlEnv.GOLD_TASK_SHOP.getUrl());
                StatRemark.insertPage(context, "630", "63004");
            }
        });
        // 默认选中任务页
        selectPage(0, false);
        // Page 0 has already been selected directly above, without animation, because the pager
        // starting on item 0 reports no page change for it.
        viewPager.setCurrentItem(0);
    }

    public abstract void initPageTabs();

    public abstract GoldTabBase createTabBase();

    public abstract GoldSignInPage createSignInPage();
    /*
     * 子类实现显示引导气泡
     */
    protected abstract void showGuideBubble(ViewGroup host, ImageView goldIcon);

    public void showRulePopup(boolean show) {
        if (show) {
            // The dialog is built once and reused; hiding it before it exists does nothing.
            if (rulePopup == null) {
                rulePopup = new SignRuleDialog.Builder(context).create();
            }
            rulePopup.show();
        } else {
            if (rulePopup != null) {
                rulePopup.dismiss();
            }
        }
    }

    public void updateTasks(List<RankedItem> taskItems, LiveStats finalBox, LiveStats signBox) {
        if (mainPage != null) {
            mainPage.bindData(taskItems, finalBox);
        }
        if (signInPage != null) {
            signInPage.updateSignInState(signBox);
        }
        // Example: a claimable task plus an available sign-in keeps page 0 and shows the unread
        // flag. An available sign-in alone moves to page 1. Neither returns to page 0.
        boolean hasClaimable = hasClaimable(taskItems, finalBox);
        boolean hasSignInDay = isLotteryAvailable(signBox);
        if (hasClaimable) {
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
            if (hasSignInDay && unreadFlag != null) {
                unreadFlag.setVisibility(View.VISIBLE);
            }
        } else if (hasSignInDay) {
            if (viewPager != null) {
                viewPager.setCurrentItem(1);
            }
        } else {
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
        }
    }

    private boolean hasClaimable(List<RankedItem> taskItems, LiveStats finalBox) {
        boolean hasClaimable = false;
        // A final box with score 1, or any task with rank 1, counts as claimable; a null or empty
        // list with no such box gives false.
        hasClaimable = finalBox != null && finalBox.score == 1;
        if (!hasClaimable) {
            if (taskItems == null || taskItems.size() == 0) {
                hasClaimable = false;
            } else {
                for (RankedItem item : taskItems) {
                    if (item != null && item.rank == 1) {
                        hasClaimable = true;
                        break;
                    }
                }
            }
        }
        return hasClaimable;
    }

    private boolean isLotteryAvailable(LiveStats signBox) {
        // A null sign box counts as unavailable.
        return signBox != null && signBox.score == 1;
    }

    private Runnable guideRunnable = new Runnable() {
        @Override
        public void run() {
            // 重复显示引导，直到计数用完
            if (rootView == null || !(rootView instanceof ViewGroup)) return;
            if (goldIcon == null || handler == null) return;

            showGuideBubble((ViewGroup) rootView, goldIcon);
            // Example: starting from 5, the bubble is shown five times, 100 ms apart, and the
            // chain stops when the count reaches 0.
            guideCountdown--;
            if (guideCountdown > 0) {
                handler.postDelayed(guideRunnable, 100);
            }
        }
    };
    /**
     * 子view切换
     *
     * @param curPage 首页为0, 连续签到为1
     */
    private void selectPage(int curPage, boolean anim) {
        GoldTaskView2 lastPage = pages.get(curPage);
        if (lastPage != null) {
            lastPage.onPause();
        }
        for (int i = 0; i < pages.size(); i++) {
            GoldTaskView2 task = pages.get(i);
            if (task != null) {
                if (curPage == i) {
                    task.setVisible(true, anim);
                } else {
                    task.setVisible(false, anim);
                }
            }
        }
        //tab
        indicator.selectTab(curPage);
        // Only the sign-in page shows the rule icon, and visiting it clears the unread flag that
        // updateTasks may have set.
        if (curPage == 1) {
            if (ruleIcon != null) {
                ruleIcon.setVisibility(View.VISIBLE);
            }
            if (unreadFlag != null) {
                unreadFlag.setVisibility(View.GONE);
            }
            StatRemark.insertPage(context, "630", "63002");
        } else {
            if (ruleIcon != null) {
                ruleIcon.setVisibility(View.GONE);
            }
            StatRemark.insertPage(context, "630", "63001");
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
            // Scroll offsets go to the indicator during drags; selection itself is handled in
            // onPageSelected.
            indicator.onPageScrolled(page, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int page) {
            selectPage(page, true);
        }
    };

    static class GoldTaskPagerAdapter extends PagerAdapter {
        private List<GoldTaskView2> pages;

        public GoldTaskPagerAdapter(List<GoldTaskView2> pages) {
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page's own view is used as the item key, and isViewFromObject matches it by
            // identity.
            GoldTaskView2 page = pages.get(position);
            View view = page.getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages stay in the list, so the same position can be instantiated again later.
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

    @Override
    public void onCancel() {
        if (pages != null) {
            for (GoldTaskView2 task : pages) {
                if(task != null) {
                    task.onCancel();
                }
            }
        }

    }

    @Override
    public void onBegin() {
        if (pages != null) {
            for (GoldTaskView2 task : pages) {
                if (task != null) {
                    task.onBegin();
                }
            }
        }

    }

    @Override
    public void onEnd() {
        if (pages != null) {
            for (GoldTaskView2 task : pages) {
                if (task != null) {
                    task.onEnd();
                }
            }
        }
        // 移除未执行的引导任务
        if (handler != null) {
            // A null token clears every pending post on this handler, including any guide chain in
            // progress.
            handler.removeCallbacksAndMessages(null);
        }

        // Hides the shop tip so it does not stay visible after the panel ends.
        if (shopTip != null && shopTip.getVisibility() == View.VISIBLE) {
            shopTip.setVisibility(View.GONE);
        }
    }
}
