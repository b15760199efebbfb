/*
 * Drives the three-tab dynamic page: it builds the video, hot and attention page views, puts them
 * in a ViewPager and a tab bar, and keeps the publish icon, unread dot and upload progress views
 * current. Tab clicks and swipes both go through onPageSelected to selectPage, which shows the
 * chosen page, sets visibility on every page, syncs the indicator and records stats for manual
 * changes. As a DynamicPublishManager listener it posts the progress and result UI work to a
 * main-looper Handler. The host calls onCancel on resume (this also consumes pendingSwitch),
 * onBegin on pause and onEnd on destroy, and onEnd clears posted work and undoes the
 * publish-manager registration made in the constructor.
 */
package com.galmeto.meshow.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.BaseBarIndicator;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.discovery.DynamicPublishHistoryActivity;
import com.galmeto.meshow.discovery.DynamicPublishManager;
import com.galmeto.meshow.discovery.DynamicPublishTask;
import com.galmeto.meshow.goldtask.GoldTaskView2;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.room.widget.PageEnabledViewPager;
import com.galmeto.meshow.util.AppStatusBroadcastReceiver;
import com.galmeto.meshow.widget.DynamicBarIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 动态首页的控制器
 */

public class DynamicPageController implements StateListener,DynamicPublishManager.PublishListener {


    private static final String TAG = DynamicPageController.class.getSimpleName();

    private Context context;

    private View rootView;

    /**
     * Fixed order: video at 0, hot at 1, attention at 2; other methods hard-code these indexes.
     */
    private List<GoldTaskView2> pages;

    public int getCurrentPosition() {
        // Returns 0 until initViews has set the pager.
        return pager != null ? pager.getCurrentItem() : 0;
    }

    private PageEnabledViewPager pager;
    private DynamicBarIndicator barIndicator;
    private HotDynamicPageView myDynamicTab;

    /**
     * viewpager的adapter
     */
    static class DynamicPagerAdapter extends PagerAdapter {
        /**
         * The controller's own list, so adapter positions are the tab indexes.
         */
        private List<GoldTaskView2> pages;

        public DynamicPagerAdapter(List<GoldTaskView2> pages) {
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page owns a single view, which is added here and also returned as the key;
            // isViewFromObject then matches by identity.
            View contentView = pages.get(position).getView();
            container.addView(contentView);
            DebugLog.info(TAG, "instantiateItem position = " + position);
            return contentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view by position rather than through the passed object; both refer to
            // the same page view.
            container.removeView(pages.get(position).getView());
            DebugLog.info(TAG, "destroyItem position = " + position);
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

    /** 有未读消息时的红点 */
    private ImageView unreadFlag;
    private ImageView publishingIcon;
    /**
     * Inflated lazily by ensureUploadViews; until then uploadProgress, progressText, errorView and
     * checkView are null.
     */
    private ViewStub progressStub;
    private ProgressBar uploadProgress;
    private TextView progressText;
    private View checkView;  // 动态发布失败的查看按钮
    private View errorView;  // 动态发布失败时显示的视图

    /**
     * Consumed by the next onCancel, which moves the pager to index 1.
     */
    private boolean pendingSwitch = false; //标记是否需要切换至第二页

    /**
     * Built on the context's main looper, so posted publish callbacks can touch views; its queue
     * is cleared in onEnd.
     */
    private final Handler mainHandler;



    /** 初始化 */
    public DynamicPageController(Context context, View rootView, boolean startWithPage) {
        this.context = context;
        this.rootView = rootView;
        this.startWithPage = startWithPage;
        mainHandler = new Handler(context.getMainLooper());
        // The pages must exist before initViews, because the adapter and selectPage(0, false) read
        // the list.
        initPages(startWithPage);
        initViews();

        // The context is pushed and this listener is added here; onEnd pops and removes them.
        DynamicPublishManager.getInstance().pushContext(context).addListener(this);
    }

    /**
     * 初始化各个tab页
     */
    private void initPages(boolean startWithPage) {
        pages = new ArrayList<>(3);

        // Each page's onDismissed re-evaluates the publish icon through refreshPublishEntry.
        DynamicVideoPageView dynamicVideoPageView = new DynamicVideoPageView(context) {
            @Override
            public void onDismissed() {
                DynamicPageController.this.refreshPublishEntry();
            }
        };

        myDynamicTab = new HotDynamicPageView(context) {
            @Override
            public void onDismissed() {
                DynamicPageController.this.refreshPublishEntry();
            }
        };

        HotDynamicPage attentionPage = new HotDynamicPage(context) {
            @Override
            public void onDismissed() {
                DynamicPageController.this.refreshPublishEntry();
            }
        };

        // the tabs' order: video, hot, attention
        pages.add(dynamicVideoPageView);
        pages.add(myDynamicTab);
        pages.add(attentionPage);
    }

    /**
     * Returns the hot tab at index 1.
     */
    public HotDynamicPageView getDynamicTab() {
        return myDynamicTab;
    }

    /** 初始化各个view */
    private void initViews() {
        barIndicator = (DynamicBarIndicator) findViewById(R.id.topbar_indicator);
        // 设置tabbar的监听
        barIndicator.setTabClickCallBack(new BaseBarIndicator.TabClickCallback() {
            @Override
            public void onTabClick(int index) {
                // Tapping tab 2 while login is required opens UserLogin and leaves the pager where
                // it is; otherwise the unread dot is cleared first.
                if (index == 2) {
                    if (CommonSettings.getInstance().isLoginRequired()) {
                        context.startActivity(new Intent(context, UserLogin.class));
                        return;
                    } else
                        hideUnreadFlag();
                }
                // setCurrentItem reaches selectPage(index, true) through pageListener only when
                // the index actually changes.
                if (pager != null)
                    pager.setCurrentItem(index);
            }
        });
        unreadFlag = (ImageView)findViewById(R.id.unread_flag);

        pager = (PageEnabledViewPager) findViewById(R.id.main_view_page);
        pager.setAdapter(new DynamicPagerAdapter(pages));
        pager.addOnPageChangeListener(pageListener);
        // Called directly because ViewPager reports no selection for the starting item; manual is
        // false, so no stats are recorded.
        selectPage(0, false);

        publishingIcon = (ImageView) findViewById(R.id.publishing_icon);
        publishingIcon.setOnClickListener(clickListener);
        // Runs after publishingIcon is assigned, since refreshPublishEntry does nothing while it
        // is null.
        refreshPublishEntry();

        sendIcon = (ImageView) findViewById(R.id.send_dynmic);
        // The send icon is shown only with a sunshine balance; onCancel repeats this check on
        // every resume.
        if (AppSettings.getInstance().hasSunshineBalance()) {
            sendIcon.setVisibility(View.VISIBLE);
        } else {
            sendIcon.setVisibility(View.GONE);
        }
        sendIcon.setOnClickListener(clickListener);

        progressStub = (ViewStub) findViewById(R.id.stub_progress);
    }

    /**
     * 刷新上传按钮的状态
     */
    public void refreshPublishEntry() {
        // Any call made before initViews, for example from a page's onDismissed, is ignored.
        if (null != publishingIcon) {
            if (CommonSettings.getInstance().isLoginRequired()) {
                publishingIcon.setVisibility(View.GONE);
            } else {
                //显示或隐藏上传动态按钮
                List<DynamicPublishTask> tasks = DynamicPublishManager.getInstance().getPublishTasks();
                // The icon is shown at once when tasks exist, and then the filtered callback
                // decides; for example, 2 tasks filtered down to 0 show it and then hide it.
                if(null != tasks && tasks.size()>0){
                    publishingIcon.setVisibility(View.VISIBLE);
                    DynamicPublishManager.getInstance().checkPublishStatus(new DynamicPublishManager.FilterCallback() {
                        @Override
                        public void onFiltered(List<DynamicPublishTask> tasks) {
                            if(null != tasks && tasks.size()>0){
                                publishingIcon.setVisibility(View.VISIBLE);
                            }else{
                                publishingIcon.setVisibility(View.GONE);
                            }
                        }
                    });
                }else{
                    publishingIcon.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * 隐藏未读小红点
     */
    public void hideUnreadFlag() {
        // isShown is true only when the dot and all its ancestors are visible and attached, so the
        // global unread count is cleared only when the dot was actually on screen.
        if (unreadFlag.isShown()) {
            AppStatusBroadcastReceiver.clearUnreadCount();
            unreadFlag.setVisibility(View.GONE);
        }
    }

    /**
     * 显示未读小红点
     */
    public void showUnreadFlag() {
        // The dot appears only while the page found by findDynamicPage is not on screen.
        GoldTaskView2 hot = findDynamicPage();
        if (hot != null) {
            if (!hot.isShown()) {
                unreadFlag.setVisibility(View.VISIBLE);
            }
        }
    }

    public void markPendingSwitch() {
        pendingSwitch = true;
    }

    /** 查找动态页面 */
    public GoldTaskView2 findDynamicPage() {
        // Returns the first page that is an instance of HotDynamicPage, or null if none is.
        for (GoldTaskView2 p : pages) {
            if (p instanceof HotDynamicPage)
                return p;
        }
        return null;
    }

    private boolean startWithPage;


    /**
     * 通过位置选择页面
     */
    private void selectPage(int position, boolean manual) {
        // The chosen page gets onShow(). Then every page gets setVisible, with true only for
        // the chosen index.
        GoldTaskView2 ready = pages.get(position);
        // onShow is called on the chosen page before the visibility loop; choosing index 2 also
        // clears the unread dot.
        if (ready != null) {
            ready.onShow();

            if (position == 2)
                hideUnreadFlag();
        }
        for (int i = 0; i < pages.size(); i++) {
            GoldTaskView2 page = pages.get(i);
            if (page != null) {
                if (position == i)
                    page.setVisible(true, manual);
                else
                    page.setVisible(false, manual);
            }
        }
        // The indicator is set explicitly because tab clicks and initial selection do not pass
        // through onPageScrolled.
        barIndicator.selectTab(position);

        // Stats are recorded only for user-driven changes: 0 and 1 have their own codes, and any
        // other index uses the third code.
        if (manual) {
            if (position == 0) {
                StatRemark.insertPage(context, "193", "19301");
            } else if(position == 1) {
                StatRemark.insertPage(context, "193", "19302");
            }else{
                StatRemark.insertPage(context, "193", "19303");
            }
        }
    }


    /**
     * Scroll offsets drive the indicator animation, and every settled selection is handled as
     * manual.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            barIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            DebugLog.info(TAG, "onPageSelected position = " + position);
            selectPage(position, true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private View findViewById(int id) {
        // Looks up ids in the fragment's root view; initViews and ensureUploadViews depend on it.
        return rootView.findViewById(id);
    }

    @Override
    public void onProgress(final Long sent, final Long size, Long tag) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The upload views are inflated before they are used, because progress can be the
                // first publish event.
                ensureUploadViews();
                // On the first progress event the bar is still hidden, so the uploading text and
                // bar are shown and any earlier error view is hidden.
                if (!DynamicPageController.this.uploadProgress.isShown()) {
                    DynamicPageController.this.progressText.setVisibility(View.VISIBLE);
                    DynamicPageController.this.progressText.setText(DynamicPageController.this.context.getString(R.string.kk_dynamic_uploading));
                    DynamicPageController.this.uploadProgress.setVisibility(View.VISIBLE);
                    DynamicPageController.this.errorView.setVisibility(View.GONE);
                }
                // Computed in float, e.g. 512 of 2048 gives 0.25 × 100 = 25; a size of 0 gives NaN
                // (cast to 0) or infinity (cast to Integer.MAX_VALUE) instead of throwing.
                int percent = (int) ((sent * 1.0F) / size * 100.0F);
                DynamicPageController.this.uploadProgress.setProgress(percent);
                DebugLog.debug("hsw", "uploadfile  ,percent=" + ((sent * 1.0F) / size * 100.0F));
            }
        });
    }

    @Override
    public void onUploaded(final JSONObject jsonObject) {
        // Posted only to log the response on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DebugLog.debug("hsw", "uploadfile , response = " + String.valueOf(jsonObject));
            }
        });
    }

    @Override
    public void onError(Throwable throwable, final JSONObject jsonObject) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DebugLog.debug("hsw", "uploadfile response = " + String.valueOf(jsonObject));
            }
        });
    }

    @Override
    public void onPublished(Long tag) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // progressText is null-checked because a publish can finish before any progress
                // event has inflated the stub.
                refreshPublishEntry();
                if (progressText != null)
                    progressText.setText(R.string.kk_dynamic_upload_success);
            }
        });
        // The bar and text are hidden one second later; onEnd drops this if it runs first.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (uploadProgress != null) {
                    uploadProgress.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                }
            }
        }, 1000);
        DebugLog.info("xlg", "onPublishSuccess");
    }

    @Override
    public void onPublishFailed(Long tag) {
        DebugLog.info("xlg", "onPublishFail");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The views are inflated here as well, so the error view can appear even when no
                // progress arrived.
                ensureUploadViews();
                if (uploadProgress != null) {
                    uploadProgress.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
                refreshPublishEntry();
            }
        });
    }

    private void ensureUploadViews() {
        // uploadProgress marks that the stub was already inflated; a ViewStub that has been
        // inflated has no parent, and inflating it again throws IllegalStateException.
        if (uploadProgress == null) {
            progressStub.inflate();
            uploadProgress = (ProgressBar) findViewById(R.id.progress);
            progressText = (TextView) findViewById(R.id.progress_txt);
            errorView = findViewById(R.id.dynamic_upload_error);
            checkView = findViewById(R.id.check);
            checkView.setOnClickListener(clickListener);
        }
    }

    /*发送动态的按钮*/
    private ImageView sendIcon;

    /**
     * The check button and the publishing icon both open the publish history, hide the error view
     * and record the same stat.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.check:
                case R.id.publishing_icon:
                    Intent intent = new Intent(context, DynamicPublishHistoryActivity.class);
                    context.startActivity(intent);
                    if (errorView != null) {
                        errorView.setVisibility(View.GONE);
                    }
                    StatRemark.insertPage(context, "80", "8006");
                    break;
                case R.id.send_dynmic:
                    StatRemark.insertPage(context, "193", "19304");
                    // Login comes first; when logged in, DynamicLimitPopup decides between opening
                    // the publisher and showing its popup over the root view.
                    if (CommonSettings.getInstance().isLoginRequired()) {
                        context.startActivity(new Intent(context, UserLogin.class));
                    } else {
                        DynamicLimitPopup.getInstance().checkLimits(new DynamicLimitPopup.LimitCallback() {
                            @Override
                            public void onAllowed() {
                                StatRemark.insertPage(context, "80", "8005");
                                openDynamicPublish();
                            }

                            @Override
                            public void onRestricted(DynamicLimitPopup.LimitFlags flags) {
                                DynamicLimitPopup.getInstance().show(rootView);
                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * 跳转到动态发布页面
     */
    public void openDynamicPublish(){
        RoomCommonUtils.openShortVideo(context);
        StatRemark.insertPage(context, "193", "19305");
    }

    /**
     * 发布动态成功后跳转至发布tab页
     */
    public void selectPublishTab(){
        // Changes the page only when it is not already on tab 1, so no extra selection is
        // triggered.
        if(getCurrentPosition() != 1 && null != pager){
            pager.setCurrentItem(1);
        }
    }

    /**
     * 页面恢复时刷新各tab及按钮状态，未登录时切回第一个tab
     */
    @Override
    public void onCancel() {
        // While login is required the attention tab (2) is not allowed, so the pager returns to 0.
        if(CommonSettings.getInstance().isLoginRequired()){
            if(getCurrentPosition()==2 && null!=pager){
                pager.setCurrentItem(0);
            }
        }else{
            refreshPublishEntry();
        }

        if (pages != null) {
            for (GoldTaskView2 p : pages) {
                if (p != null)
                    p.onCancel();
            }
            for (int i = 0; i < pages.size(); ++i) {
                GoldTaskView2 p = pages.get(i);
                if (p == null)
                    continue;
                // the page shown resumes; the others pause, which has the attention page load its first page
                if (i == pager.getCurrentItem()) {
                    p.onResume();
                } else {
                    p.onPause();
                }
            }
        }

        // Swiping between tabs is turned off while login is required; tab clicks are still handled
        // in the indicator callback.
        if (pager != null) {
            if (CommonSettings.getInstance().isLoginRequired())
                pager.setPageEnabled(false);
            else
                pager.setPageEnabled(true);
        }

        // The pending jump runs after the pages have resumed or paused, so the selectPage it
        // triggers works on resumed pages.
        if(pendingSwitch){
            pendingSwitch = false;
            pager.setCurrentItem(1);
        }

        if (AppSettings.getInstance().hasSunshineBalance()) {
            sendIcon.setVisibility(View.VISIBLE);
        } else {
            sendIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBegin() {
        // Every non-null page gets onBegin; the controller's own views are left as they are.
        if (pages != null) {
            for (GoldTaskView2 p : pages) {
                if (p != null)
                    p.onBegin();
            }
        }
    }

    @Override
    public void onEnd() {
        if (pages != null) {
            for (GoldTaskView2 p : pages) {
                if (p != null)
                    p.onEnd();
            }
        }
        // This also removes the delayed hide from onPublished, so it cannot run after destroy.
        mainHandler.removeCallbacksAndMessages(null);
        DynamicPublishManager.removeListener(this);
        DynamicPublishManager.popContext(context);
    }

    public void refreshCurrent() {
        // dismiss() reloads the page at the current pager position.
        pages.get(getCurrentPosition()).dismiss();
    }

}
