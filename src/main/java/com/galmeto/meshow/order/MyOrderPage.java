/*
 * Builds popup content that shows order lists in a view pager, under a title bar with a back
 * button, a help link and a tab indicator. When type is 2 it creates five list pages and shows the
 * indicator; for any other type it creates a single OrderAllTab and hides the indicator.
 * createView runs createPages and then createView2 once and caches rootView, and release or
 * releasePages ends every page and drops rootView so the next createView builds everything again.
 * Pager scrolls are mirrored on the indicator, tab clicks move the pager, and each selection goes
 * through selectPage, which shows the chosen page and hides the rest. Activity results are passed
 * to every page.
 */
package com.galmeto.meshow.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bangim.app.common.view.BaseCallback;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.BaseBarIndicator;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.goldtask.BaseGoldTaskView;
import com.galmeto.meshow.goldtask.GoldTaskView2;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.widget.OrderBarIndicator;
import com.galmeto.meshow.room.widget.PageEnabledViewPager;

import java.util.ArrayList;
import java.util.List;

public class MyOrderPage implements PopupContent {

    private Context context;

    /**
     * Chooses the page set: 2 builds five tabbed pages, and any other value builds one OrderAllTab
     * that also receives this value as its page type.
     */
    private int type = 1;
    /**
     * Passed to each page as setAutoLoad, setAutoRefresh or setShowActions, so one flag switches
     * those settings for all pages together.
     */
    private boolean tabsEnabled = true;

    private BaseCallback callback;

    private OrderBarIndicator indicator;
    private ImageView cursor;
    private PageEnabledViewPager viewPager;

    private View rootView;
    private List<GoldTaskView2> pages;

    public MyOrderPage(Context context, int type, boolean tabsEnabled) {
        this.context = context;
        this.type = type;
        this.tabsEnabled = tabsEnabled;
    }

    public void setCallback(BaseCallback baseCallback) {
        callback = baseCallback;
    }

    /**
     * Returns null until createView2 has inflated rootView; the callers cast and dereference the
     * result directly, so they can only run after inflation.
     */
    private View findView(int id) {
        return rootView != null ? rootView.findViewById(id) : null;
    }

    /**
     * Must run before createView2, which hands pages to the pager adapter and calls selectPage(0).
     * For type 2 the list order is fixed: index 0 OrderAllTab, 1 WaitPaidPage, 2 WaitDeliverPage,
     * 3 WaitReceivePage, 4 RefundSalesPage. Each page's finish listener passes its own index to
     * hideOthers, so reordering the adds means changing those indices too.
     */
    private void createPages() {
        if (type == 2) {
            pages = new ArrayList<>(5);
            OrderAllTab allFragment = new OrderAllTab(context);
            allFragment.setPageType(type);
            allFragment.setAutoLoad(tabsEnabled);
            allFragment.setListener(new BaseGoldTaskView.GoldTaskFinishListener() {
                @Override
                public void onFinished() {
                    hideOthers(0);
                }
            });

            WaitPaidPage waitPaidFragment = new WaitPaidPage(context);
            waitPaidFragment.setAutoRefresh(tabsEnabled);
            waitPaidFragment.setListener(new BaseGoldTaskView.GoldTaskFinishListener() {
                @Override
                public void onFinished() {
                    hideOthers(1);
                }
            });

            WaitDeliverPage waitDeliverFragment = new WaitDeliverPage(context);
            waitDeliverFragment.setAutoRefresh(tabsEnabled);
            waitDeliverFragment.setListener(new BaseGoldTaskView.GoldTaskFinishListener() {
                @Override
                public void onFinished() {
                    hideOthers(2);
                }
            });

            WaitReceivePage waitReceiveFragment = new WaitReceivePage(context);
            waitReceiveFragment.setAutoRefresh(tabsEnabled);
            waitReceiveFragment.setListener(new BaseGoldTaskView.GoldTaskFinishListener() {
                @Override
                public void onFinished() {
                    hideOthers(3);
                }
            });

            RefundSalesPage completedPage = new RefundSalesPage(context);
            completedPage.setShowActions(tabsEnabled);
            completedPage.setListener(new BaseGoldTaskView.GoldTaskFinishListener() {
                @Override
                public void onFinished() {
                    hideOthers(4);
                }
            });

            pages.add(allFragment);
            pages.add(waitPaidFragment);
            pages.add(waitDeliverFragment);
            pages.add(waitReceiveFragment);
            pages.add(completedPage);

        } else {
            // Single-page mode sets no finish listener, so hideOthers is never triggered from
            // here.
            pages = new ArrayList<>(1);

            OrderAllTab allFragment = new OrderAllTab(context);
            allFragment.setPageType(type);
            allFragment.setAutoLoad(tabsEnabled);

            pages.add(allFragment);
        }
    }

    /**
     * Calls setLocked(false) on every page except the one at pos; for example pos 1 of five pages
     * reaches pages 0, 2, 3 and 4, while the page that reported is left as it is.
     */
    private void hideOthers(int pos) {
        for (int i = 0; i < pages.size(); i++) {
            if (i != pos) {
                pages.get(i).setLocked(false);
            }
        }
    }

    /**
     * Inflates with a null parent and wires the title bar, indicator and pager. findView depends
     * on rootView being set first, and the pager listener and selectPage both use indicator, so
     * indicator is assigned before the pager is set up.
     */
    private View createView2() {
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_my_order_activity, null);
        ImageView leftBt = (ImageView) findView(R.id.left_bt);
        // The back button only notifies the callback; ending the pages is left to release.
        leftBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        TextView titleTv = (TextView) findView(R.id.kk_title_text);
        titleTv.setText(context.getString(R.string.kk_my_order));

        TextView rightBt = (TextView) findView(R.id.right_bt_text);
        rightBt.setText(context.getString(R.string.kk_nobility_FAQ));
        rightBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens ActionWebview on the order-help URL from ServerUrlEnv with the help title,
                // then records a page statistic with fixed ids.
                Intent intent = new Intent(context, ActionWebview.class);
                intent.putExtra("ActionWebview.url", ServerUrlEnv.ORDER_HELP.getUrl());
                intent.putExtra("ActionWebview.title", context.getString(R.string.kk_nobility_FAQ));
                context.startActivity(intent);
                StatRemark.insertPage(context, "637", "63701");
            }
        });

        indicator = (OrderBarIndicator) findView(R.id.order_status_indicator);
        // Moving the pager fires onPageSelected, which runs selectPage and highlights the tab;
        // clicking the tab already shown changes nothing, since the pager does not report an
        // unchanged item.
        indicator.setTabClickCallBack(new BaseBarIndicator.TabClickCallback() {
            @Override
            public void onTabClick(int pos) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(pos);
                }
            }
        });

        // Only the five-page mode has tabs to show.
        if (type == 2) {
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }

        cursor = (ImageView) findView(R.id.cursor);

        viewPager = (PageEnabledViewPager) findView(R.id.view_page);
        // The adapter keeps the same list object as pages, so clearing the list in releasePages
        // also empties the adapter.
        viewPager.setAdapter(new OrderPagerAdapter(pages));
        viewPager.addOnPageChangeListener(pageChangeListener);
        // ViewPager does not report its initial item to page-change listeners, so page 0 is shown
        // explicitly here, without scrolling.
        selectPage(0, false);

        return rootView;
    }

    @Override
    public View createView() {
        if (rootView == null) {
            createPages();
            return createView2();
        } else {
            return rootView;
        }
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getDefaultWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDefaultHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.AnimationRightFade;
    }

    @Override
    public Drawable getBackground() {
        return null;
    }

    @Override
    public void release() {
        if (callback != null) {
            callback.onCancel();
        }

        releasePages();
    }

    /**
     * Calls onEnd on each page, then clears and nulls the list. rootView is reset even when the
     * list was already null or empty, so the next createView rebuilds.
     */
    public void releasePages() {
        if (pages != null && pages.size() > 0) {
            for (GoldTaskView2 page : pages) {
                if (page != null) {
                    page.onEnd();
                }
            }
            pages.clear();
            pages = null;
        }

        rootView = null;
    }

    @Override
    public boolean isFocusable() {
        return false;
    }

    /**
     * Created as a field but only added to the pager in createView2, after indicator is assigned,
     * so onPageScrolled finds indicator set.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int pos) {
            selectPage(pos, true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Calls onShow only on the page at pos, then setVisible(true) on that page and
     * setVisible(false) on all others, passing needScroll through, and finally highlights tab pos.
     * For pos 2 of five pages, page 2 is shown and made visible, and pages 0, 1, 3 and 4 become
     * invisible. pos must be a valid index into pages.
     */
    private void selectPage(int pos, boolean needScroll) {
        GoldTaskView2 page = pages.get(pos);
        if (page != null) {
            page.onShow();
        }

        for (int i = 0; i < pages.size(); i++) {
            page = pages.get(i);
            if (page != null) {
                if (pos == i) {
                    page.setVisible(true, needScroll);
                } else {
                    page.setVisible(false, needScroll);
                }
            }
        }

        indicator.selectTab(pos);
    }

    /**
     * Every page gets every result; OrderListPage ignores it unless its visible flag is set.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pages != null && pages.size() > 0) {
            for (GoldTaskView2 page : pages) {
                if (page != null) {
                    page.handleActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Each page owns one view that is reused: instantiateItem adds it and returns the view itself
     * as the key, isViewFromObject compares by identity, and destroyItem only removes it from the
     * container, so returning to a page re-adds the same view.
     */
    static class OrderPagerAdapter extends PagerAdapter {

        private List<GoldTaskView2> pages;

        public OrderPagerAdapter(List<GoldTaskView2> data) {
            pages = data;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GoldTaskView2 page = pages.get(position);
            View v = page.getView();
            container.addView(v);

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            GoldTaskView2 page = pages.get(position);
            container.removeView(page.getView());
        }

        @Override
        public int getCount() {
            // Reads the shared list live, so the clear in releasePages drops the count to zero.
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
