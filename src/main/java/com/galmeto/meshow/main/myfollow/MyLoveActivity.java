/*
 * Shows three paged room lists in a ViewPager under a row of three tabs with a sliding cursor, and
 * keeps each page's list, empty, guest, loading and retry views in step with network results.
 * onCreate builds the views, registers with MessageCenter and TaskManager, and starts the page
 * requests through HttpManager. Results come back through onMsg, which routes each message type to
 * one page index and fills that page's MyFollowAdapter. View changes go through a Handler whose
 * messages carry a string resource in arg1 and a page index in arg2. Page index 2 holds a history
 * list that can be cleared through a confirm dialog.
 */
package com.galmeto.meshow.main.myfollow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.ReportContextMenu;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.room.widget.PageEnabledViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the MessageCenter listener for result messages and as the TaskManager result callback.
 * Both registrations happen in onCreate and are undone in onDestroy.
 */
public class MyLoveActivity extends BaseActivity implements MessageCenter.MessageListener, ResultCallback<BaseParser>{
    private final String logTag = MyLoveActivity.class.getSimpleName();
    
    private TextView followTab;
    private TextView manageTab;
    private TextView guardTab;
    
    /**
     * Handler message codes. For loading, content and error messages, arg2 is the index into tabs
     * (and pages), and arg1 is a string resource where one is used.
     */
    private final int msgLoading = 1;
    private final int msgContent = 2;
    private final int msgError = 3;
    private final int msgNoLogin = 4;
    private final int msgRefresh = 5;
    private Handler handler;
    private String netListenerId;
    private String msgListenerId;
    private ImageView cursorImage;
    /**
     * Page to open first, taken from the intent extra goTab; it stays 0 when the extra is absent.
     */
    private int initialTab = 0;
    /**
     * Cursor width in pixels, computed in the constructor so it is ready when initCursor runs
     * during onCreate.
     */
    float cursorWidth;
    private PageEnabledViewPager viewPager;
    private List<View> pageViews;
    /**
     * The cursor geometry is set by initCursor: this field is the left margin that centres the
     * cursor under the first tab, tabWidth is one third of the screen, and thirdTabOffset is the x
     * delta to the third tab.
     */
    private float cursorOffset = 0;
    private float tabWidth = 0;
    private float thirdTabOffset = 0;
    private int unselectedColor;
    private int selectedColor;
    /**
     * Starts at 0 to match the setCurrentItem(0) in initViewPager; onPageSelected compares against
     * it to pick the start of the cursor animation.
     */
    private int currentTab = 0;  //当前显示哪页
    private String userIdText;  //用户ID
    private String ownerId;
    private ImageView clearHistoryImage;
    private CustomDialog.AlertDialogBuilder confirmDialog;
    /**
     * Set only when page 2 receives a non-empty list, and cleared by showHistoryEmpty.
     * onPageSelected reads it to decide whether the clear icon shows on page 2.
     */
    private boolean hasHistory = false;
    private boolean paused;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_attention);
        // getIntExtra falls back to 0, the first page, when goTab is missing.
        if(getIntent() != null)
            initialTab  = getIntent().getIntExtra("goTab", 0);
        initViews();
        msgListenerId = MessageCenter.getInstance().registerListener(this);
        netListenerId = TaskManager.getInstance().register(this);
        // The handler is created after initViews, so the view-pager setup never posts to it. All
        // code below this point relies on it.
        createHandler();
        // Logged out: pages 0 and 1 get the guest view, only the page-2 list is requested, and
        // setup stops here.
        if (AppSettings.getInstance().isNotLoggedIn()) {
            Message msg = handler.obtainMessage(msgNoLogin);
            msg.arg1 = R.string.kk_me_no_login;
            if (handler != null) 
                handler.sendMessage(msg);
            
            loadOwnedList();
            return;
        }
        // Network type 0 leads to the no-network retry view on page 0 (arg2 0), and no request is
        // sent for any page.
        if (CommonUtil.getNetworkType(this) == 0) {
            Message msg = handler.obtainMessage(msgError);
            msg.arg1 = R.string.kk_error_no_network;
            msg.arg2 = 0;
            if (handler != null) 
                handler.sendMessage(msg);
            return;
        }
        userIdText = AppSettings.getInstance().getUserIdText().trim();
        reloadLists();
    }

    /**
     * Runs through msgRefresh after the clear dialog is confirmed. It wipes the stored history via
     * AppSettings and puts page 2 into its empty state, hiding the list, guest view and progress
     * bar.
     */
    private void showHistoryEmpty() {
        AppSettings.getInstance().clearHistory();
        for (int tabIndex = 0; tabIndex < tabs.size(); tabIndex++) {
            if (tabIndex == 2) {
                TabHolder holder = tabs.get(tabIndex);
                holder.listView.setVisibility(View.GONE);
                holder.adapter.notifyDataSetChanged();
                holder.noneView.setVisibility(View.VISIBLE);
                holder.noneImage.setImageResource(R.drawable.kk_kbao_empty_img);
                holder.noneText.setText(R.string.kk_me_history_empty);
                holder.guestView.setVisibility(View.GONE);
                holder.progressBar.hideAll();
            }
            // Clearing hasHistory keeps onPageSelected from showing the clear icon again until
            // page 2 receives a non-empty list.
            hasHistory = false;
            clearHistoryImage.setVisibility(View.GONE);
        }
    }
    
    /**
     * Requests all three pages. The loading messages are queued with sendMessage, so each spinner
     * appears only after its request call has already been made.
     */
    private void reloadLists() {
        loadGuardList();
        loadFollowList();
        loadOwnedList();
    }

    /**
     * Page 2 is only requested when AppSettings has an owner id. With an empty id, the page keeps
     * the hidden-progress state that initTabs gave it.
     */
    private void loadOwnedList() {
        ownerId = AppSettings.getInstance().getOwnerId();
        if(!TextUtils.isEmpty(ownerId)){
            if (handler != null) {
                Message msg = handler.obtainMessage(msgLoading);
                msg.arg1 = R.string.kk_loading;
                msg.arg2 = 2;
                handler.sendMessage(msg);
            }
            HttpManager.getInstance().requestSearchKeyword(ownerId);
        }
    }

    private void loadGuardList() {
        if (handler != null) {
            Message msg = handler.obtainMessage(msgLoading);
            msg.arg1 = R.string.kk_loading;
            msg.arg2 = 0;
            handler.sendMessage(msg);
        }
        HttpManager.getInstance().requestRoomCount(AppSettings.getInstance().getUserId(), 1);
    }
    private void loadFollowList() {
        if (handler != null) {
            Message msg = handler.obtainMessage(msgLoading);
            msg.arg1 = R.string.kk_loading;
            msg.arg2 = 1;
            handler.sendMessage(msg);
        }
        HttpManager.getInstance().requestRoomRecord(AppSettings.getInstance().getUserId(), 0, 10);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }
    
    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }
    
    /**
     * When the activity stops, every page adapter that is still present gets onBegin.
     */
    @Override
    public void onStop() {
        DebugLog.info(logTag, "==>onStop");
        paused = true;
        for (int i = 0; i < tabs.size(); i++) {
            TabHolder holder = tabs.get(i);
            if (holder.adapter != null)
                holder.adapter.onBegin();
        }
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageCenter.getInstance().unregisterListener(msgListenerId);
        TaskManager.getInstance().unregister(netListenerId);
        msgListenerId = null;
        netListenerId = null;
        // After releaseTabs, tabs is null, so no code path that reads tabs may run past this
        // point.
        releaseTabs();
        if (handler != null) {
            // removeCallbacksAndMessages(null) drops every queued message, so no show method runs
            // against the released tabs.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
    
    /**
     * Detaches each list from its adapter, calls onEnd on the adapter, and drops both references.
     * Afterwards tabs is empty and then set to null.
     */
    private void releaseTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            TabHolder holder = tabs.get(i);
            holder.listView.setAdapter(null);
            holder.listView = null;
            if (holder.adapter != null) {
                holder.adapter.onEnd();
                holder.adapter = null;
            }
        }
        tabs.clear();
        tabs = null;
    }

    /**
     * Unlike sendMessage, dispatchMessage runs showRetry at once on the calling thread, so the
     * retry view is in place before this method returns.
     */
    private void postTabError(int strId,int tabIndex) {
        Message msg = handler.obtainMessage(msgError);
        msg.arg1 = strId;
        msg.arg2 = tabIndex;
        handler.dispatchMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    private void createHandler() {
        // A no-argument Handler binds to the looper of the thread running onCreate.
        // dispatchMessage is overridden instead of handleMessage, so queued messages and direct
        // dispatchMessage calls both land in this switch.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case msgLoading:
                        showLoading(msg);
                        break;
                    case msgError:
                        showRetry(msg);
                        break;
                    case msgContent:
                        showContent(msg);
                        break;
                    case msgNoLogin:
                        showNoLoginTabs();
                        break;
                    case msgRefresh:
                        showHistoryEmpty();
                        break;
                    default:
                        DebugLog.error(logTag, "undefine msg type");
                        break;
                }
            }
        };
    }
    
    /**
     * Pages 0 and 1 switch to the guest view. Page 2 is skipped, so its history state is left
     * untouched.
     */
    private void showNoLoginTabs() {
        for (int tabIndex = 0; tabIndex < tabs.size(); tabIndex++) {
            if (tabIndex == 2) continue;
            TabHolder holder = tabs.get(tabIndex);
            holder.listView.setVisibility(View.GONE);
            holder.noneView.setVisibility(View.GONE);
            holder.progressBar.hideAll();
            holder.guestView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces page arg2 with the AnimProgressBar retry view showing string arg1. A tap reloads
     * through the page's adapter using its tabType, then shows the spinner again.
     */
    private void showRetry(Message msg) {
        // An arg2 at or past tabs.size() is ignored.
        if (msg.arg2 < tabs.size()) {
            int tabIndex = msg.arg2;
            final TabHolder holder = tabs.get(tabIndex);
            holder.guestView.setVisibility(View.GONE);
            holder.listView.setVisibility(View.GONE);
            holder.noneView.setVisibility(View.GONE);
            holder.progressBar.setRetryView(msg.arg1);
            holder.progressBar.setRetryClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.adapter != null)
                        holder.adapter.reloadFollows(holder.tabType);
                    holder.progressBar.showLoading();
                }
            });
        }
    }

    /**
     * Reveals the list and stops the progress bar. noneView has already been set by
     * handleRoomListResult before this runs.
     */
    private void showContent(Message msg) {
        if (msg.arg2 < tabs.size()) {
            int tabIndex = msg.arg2;
            TabHolder holder = tabs.get(tabIndex);
            holder.listView.setVisibility(View.VISIBLE);
            holder.progressBar.hideAll();
        }
    }

    private void showLoading(Message msg) {
        if (msg.arg2 < tabs.size()) {
            int tabIndex = msg.arg2;
            TabHolder holder = tabs.get(tabIndex);
            holder.listView.setVisibility(View.GONE);
            holder.noneView.setVisibility(View.GONE);
            holder.progressBar.showLoading();
            holder.guestView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Order matters here: initViewPager must fill pageViews before initTabs reads them. initTabs
     * must also add every holder, and clearHistoryImage must be looked up, before setCurrentItem
     * can fire the page listener.
     */
    private void initViews() {
        TextView title = (TextView) findViewById(R.id.kk_title_text);
        title.setText(R.string.kk_me_manager_guard_room);
        ImageView normalBack = (ImageView) findViewById(R.id.left_bt);
        // Sets the callback's justLoggedIn flag before leaving. callback is cast to
        // BaseActivityCallback, so it must be of that type.
        normalBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivityCallback)callback).justLoggedIn.set(true);
                onBackPressed();
            }
        });
        
        findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);
        followTab = (TextView)findViewById(R.id.follow_attention);
        manageTab = (TextView) findViewById(R.id.manage_attention);
        guardTab = (TextView) findViewById(R.id.guard_attention);
        // Tab labels map to pages out of name order: manageTab goes to page 0, guardTab to page 1
        // and followTab to page 2. onPageSelected colours them using the same mapping.
        manageTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null)
                    viewPager.setCurrentItem(0);
            }
        });
        guardTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null)
                    viewPager.setCurrentItem(1);
            }
        });
        followTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null)
                    viewPager.setCurrentItem(2);
            }
        });
        selectedColor = getResources().getColor(R.color.kk_style_color);
        unselectedColor = getResources().getColor(R.color.kk_333333);
        // initCursor reads cursorWidth, which the constructor has already set.
        initCursor();
        initViewPager();
        initTabs();
        clearHistoryImage = (ImageView) findViewById(R.id.kk_history_clear_image);
        // With goTab 0 nothing changes, because the pager and currentTab are already on page 0. A
        // value of 1 or 2 runs the cursor animation and the tab colouring.
        viewPager.setCurrentItem(initialTab);
        clearHistoryImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu has a single item, which opens the confirm dialog and then closes the
                // menu.
                final ReportContextMenu menu = new ReportContextMenu(MyLoveActivity.this);
                menu.addItem(R.string.kk_clear_viewed_history, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showClearHistoryDialog(MyLoveActivity.this, R.string.kk_viewed_clear,  R.string.kk_clear_viewed_history, R.string.kk_cancel);
                        menu.dismiss();
                    }
                });
                menu.show();
            }
        });
    }
    
    /**
     * Builds a non-cancelable confirm dialog in which only the positive button acts. It queues
     * msgRefresh so that showHistoryEmpty runs on the handler's thread; the negative button only
     * dismisses.
     */
    private void showClearHistoryDialog(Context context,int titleRes,int oKRes,int cancelRes) {
        confirmDialog = new CustomDialog.AlertDialogBuilder(context);
        confirmDialog.setTitle(titleRes);
        confirmDialog.setPositiveButton(oKRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (handler != null) 
                    handler.sendEmptyMessage(msgRefresh);
                dialog.dismiss();
            }
        });
        confirmDialog.setNegativeButton(cancelRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmDialog.setCancelable(false);
        confirmDialog.create().show();
    }
    
    /**
     * Builds one TabHolder per inflated page, in page order, so tabs.get(i) always matches page i.
     * The tabType values 1, 2 and 3 go to the adapter and are reused by reloadFollows on retry.
     */
    private void initTabs() {
        final int tabCount = 3;
        for (int i = 0; i < tabCount; i++) {
            TabHolder holder = new TabHolder();
            View view = pageViews.get(i);
            holder.listView = (ListView)view.findViewById(R.id.list);
            holder.listView.setVisibility(View.GONE);
            holder.progressBar = (AnimProgressBar) view.findViewById(R.id.progress);
            holder.noneView = view.findViewById(R.id.none_view);
            holder.noneImage = (ImageView) view.findViewById(R.id.none_img_view);
            holder.noneText = (TextView)view.findViewById(R.id.none_txt_view);
            holder.guestView = view.findViewById(R.id.guest_view);
            if (i == 0) {
                holder.noneImage.setImageResource(R.drawable.kk_cry_icon);
                holder.noneText.setText(R.string.kk_me_manage_empty);
                holder.tabType = 1;
                holder.adapter = new MyFollowAdapter(holder.listView, this, holder.tabType);
            } else if (i == 1) {
                holder.noneImage.setImageResource(R.drawable.kk_kbao_empty_img);
                holder.noneText.setText(R.string.kk_me_guard_empty);
                holder.tabType = 2;
                holder.adapter = new MyFollowAdapter(holder.listView, this, holder.tabType);
            } else if (i == 2){
                // Page 2 starts with its guest view and progress bar hidden, so it shows nothing
                // until a loading or result message reaches it.
                holder.noneImage.setImageResource(R.drawable.kk_kbao_empty_img);
                holder.noneText.setText(R.string.kk_me_history_empty);
                holder.guestView.setVisibility(View.GONE);
                holder.progressBar.hideAll();
                holder.tabType = 3;
                holder.adapter = new MyFollowAdapter(holder.listView, this, holder.tabType);
            }
            holder.listView.setAdapter(holder.adapter);
            // Each page's login button opens the login screen through CommonUtil.startLogin.
            view.findViewById(R.id.me_tv_login_register).setOnClickListener(loginClickListener);
            tabs.add(holder);           
        }
    }
    
    /**
     * The list index equals the page index. It is filled by initTabs, read by every show method
     * and by onMsg, and set to null by releaseTabs.
     */
    List<TabHolder> tabs = new ArrayList<TabHolder>();
    
    /**
     * Views and adapter of one page. noneView is the empty state, guestView the logged-out state,
     * and progressBar serves as both spinner and retry view.
     */
    static class TabHolder {
        AnimProgressBar progressBar;
        int tabType;
        ListView listView;
        MyFollowAdapter adapter;
        View noneView;
        ImageView noneImage;
        TextView noneText;
        View guestView;
    }

    /**
     * Example: screenWidth 1080 and density 3 give cursorWidth 48, tabWidth 360, cursorOffset (360
     * - 48) / 2 = 156 and thirdTabOffset 720. Shifted by 720, the cursor spans 876 to 924, centred
     * at 900, the middle of the third tab.
     */
    private void initCursor() {
        cursorImage = (ImageView) findViewById(R.id.cursor);
        cursorOffset = (AppConfig.screenWidth / 3 - cursorWidth) / 2;
        DebugLog.info(logTag, "miXAnimationOffset==" + cursorOffset);
        tabWidth = AppConfig.screenWidth / 3;
        thirdTabOffset = tabWidth * 2;
        cursorImage.setTranslationX(cursorOffset);
    }

    @SuppressLint("InflateParams")
    private void initViewPager() {
        // Inflates the same layout three times, once per page; pageViews keeps the pages in order
        // for TabPagerAdapter and initTabs. The change listener is attached after
        // setCurrentItem(0), so that call never reaches onPageSelected.
        viewPager = (PageEnabledViewPager) findViewById(R.id.viewPager);
        pageViews = new ArrayList<View>();
        LayoutInflater mInflater = getLayoutInflater();
        pageViews.add(mInflater.inflate(R.layout.kk_my_follow, null));
        pageViews.add(mInflater.inflate(R.layout.kk_my_follow, null));
        pageViews.add(mInflater.inflate(R.layout.kk_my_follow, null));
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new TabPageChangeListener());
    }

    public class TabPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int index) {
            // Reselecting the shown page does nothing. Every other index from 0 to 2 then sets an
            // animation, because the current page always differs from it.
            if (index == currentTab) {
                return;
            }
            Animation animation = null;
            // slide the cursor from the previously selected tab to the new one
            switch (index) {
                case 0:
                    if (currentTab == 1) {
                        // Example: going from page 2 to page 0 animates from thirdTabOffset (720
                        // in the initCursor example) back to 0. All deltas are relative to the
                        // translationX set in initCursor.
                        animation = new TranslateAnimation(tabWidth, 0, 0, 0);
                    } else if (currentTab == 2) {
                        animation = new TranslateAnimation(thirdTabOffset,
                                0, 0, 0);
                    }
                    manageTab.setTextColor(selectedColor);
                    manageTab.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    guardTab.setTextColor(unselectedColor);
                    guardTab.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    followTab.setTextColor(unselectedColor);
                    followTab.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    clearHistoryImage.setVisibility(View.GONE);
                    break;
                case 1:
                    if (currentTab == 0) {
                        animation = new TranslateAnimation(0, tabWidth, 0, 0);
                    } else if (currentTab == 2) {
                        animation = new TranslateAnimation(thirdTabOffset,
                                tabWidth, 0, 0);
                    }
                    manageTab.setTextColor(unselectedColor);
                    manageTab.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    guardTab.setTextColor(selectedColor);
                    guardTab.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    followTab.setTextColor(unselectedColor);
                    followTab.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    clearHistoryImage.setVisibility(View.GONE);
                    break;
                case 2:
                    if (currentTab == 1) {
                        animation = new TranslateAnimation(tabWidth,
                                thirdTabOffset, 0, 0);
                    } else if (currentTab == 0) {
                        animation = new TranslateAnimation(0, thirdTabOffset,
                                0, 0);
                    }
                    
                    manageTab.setTextColor(unselectedColor);
                    manageTab.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    guardTab.setTextColor(unselectedColor);
                    guardTab.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                    followTab.setTextColor(selectedColor);
                    followTab.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    if (hasHistory) {
                        clearHistoryImage.setVisibility(View.VISIBLE);
                    }else {
                        clearHistoryImage.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            // currentTab is updated before the animation starts, so the next selection animates
            // from this page.
            currentTab = index;
            // fillAfter keeps the cursor drawn at its end position after the 300 ms run, but the
            // view's real translationX never changes. That is why each animation is given its
            // start delta explicitly rather than starting from where the cursor sits.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorImage.startAnimation(animation);
            // Records a page-view statistic under a fixed code for each page index.
            if(index == 0) {
                StatRemark.insertPage(MyLoveActivity.this, "218", "21801");
            }else if(index == 1) {
                StatRemark.insertPage(MyLoveActivity.this, "218", "21802");
            }else if(index == 2) {
                StatRemark.insertPage(MyLoveActivity.this, "218", "21803");
            }
        }
    }

    /**
     * Serves the fixed list of pre-inflated pages, shared with the activity's pageViews; each
     * page's own View is its key.
     */
    public class TabPagerAdapter extends PagerAdapter {
        public List<View> views;

        public TabPagerAdapter(List<View> viewList) {
            this.views = viewList;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            return container == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        /**
         * Nothing is saved for the adapter, and restoreState ignores what it is given.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

    }
    /**
     * 给每个tab页的房间加上tag
     */
    private ArrayList<RoomNode> tagRoomList(ArrayList<RoomNode> list, String tag) {
        // Null lists, empty lists and an empty tag leave the list untouched. Otherwise every
        // node's R is overwritten in place, and the same list is returned.
        if(list != null && list.size() != 0 && !TextUtils.isEmpty(tag)) {
            for(int i = 0, j = list.size(); i < j; i++) {
                RoomNode roomNode = list.get(i);
                roomNode.R = tag;
            }
        }
        return list;
    }
    
    private OnClickListener loginClickListener = new OnClickListener() {       
        @Override
        public void onClick(View v) {
            CommonUtil.startLogin(MyLoveActivity.this);
        }
    };
    
    public MyLoveActivity() {
        // 16 dp in pixels, for example 48 at density 3. AppConfig.density is read when the
        // activity object is constructed.
        cursorWidth = 16 * AppConfig.density;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public void onMsg(AppMessage msg) {
        DebugLog.verbose(logTag, "onMsg->" + msg.getMessageType());
        
        // Either of these result codes, on any message type, shows the relogin dialog (unless the
        // activity is finishing) and stops all further handling.
        if (msg.getRc() == 30001005 || msg.getRc() == 30001007) {
            if (!isFinishing())
                CommonUtil.showReloginDialog(this,
                        getString(R.string.app_name),
                        getString(R.string.kk_error_http_invalid_token), false);
            return;
        }
        switch (msg.getMessageType()) {
            case 10001013:
            case 40000021:
            case 40000022:
                // 402101 opens the safe-login flow only when this activity is on top. Otherwise it
                // falls through and is handled below as a failed login.
                if (msg.getRc()==402101 && CommonUtil.isActivityTop(this)) {
                    AbnormalLoginParam param = (AbnormalLoginParam) msg.getData();
                    RoomCommonUtils.openSafeLogin(this,param);
                    break;
                }
                long loginRs = msg.getRc();
                // On success, pages 0 and 1 are reloaded; page 2 is not reloaded here.
                if (loginRs == 0) {
                    reloadAfterLogin();
                } else {
                    DebugLog.error(logTag, "login failed->" + loginRs);
                    // The failure message keeps the default arg2 of 0, so its retry view goes to
                    // page 0.
                    Message failMsg = handler.obtainMessage(msgError);
                    failMsg.arg1 = R.string.kk_login_not_yet;
                    if (handler != null) 
                        handler.sendMessage(failMsg);
                }
                break;
            // List results for pages 1 and 0 are ignored while logged out, whereas page-2 results
            // (10002033) are handled either way.
            case 20031010:
                if (!AppSettings.getInstance().isNotLoggedIn()) {
                    handleRoomListResult(msg, 1);
                }
                break;
            case 10003012:
                if (!AppSettings.getInstance().isNotLoggedIn()) {
                    handleRoomListResult(msg, 0);
                }
                break;
            case 20031009:
                // Follow events go straight to page 1's adapter.
                MyFollowAdapter adapter = tabs.get(1).adapter;
                adapter.onFollowEvent(msg);
                break;
            case 10002033:
                handleRoomListResult(msg, 2);
                break;
            case 10003020:
                handleManageResult(msg);
                break;
        }
    }
    
    /**
     * Queues the guest state for pages 0 and 1. Unlike the logged-out branch of onCreate, it does
     * not request page 2.
     */
    private void postNoLogin() {
        Message msg = handler.obtainMessage(msgNoLogin);
        msg.arg1 = R.string.kk_me_no_login;
        if (handler != null) 
            handler.sendMessage(msg);
    }

    private void reloadAfterLogin() {
        loadGuardList();
        loadFollowList();
    }
    
    /**
     * Indexes outside tabs are ignored. On rc 0 the data is cast to ArrayList<RoomNode>, and
     * lParam is taken as the total passed to setMaxPage.
     */
    private void handleRoomListResult(AppMessage msg, int tabIndex) {
        if(tabIndex < 0 || tabIndex >= tabs.size())
            return;
        final TabHolder holder = tabs.get(tabIndex);
        if (holder != null) {
            if (msg.getRc() == 0) { 
                ArrayList<RoomNode> list = (ArrayList<RoomNode>) msg.getData();
                DebugLog.info(logTag, "get room list size = " + list.size());
                // The empty view is decided here from the list size, not in showContent.
                if (list.size() == 0)
                    holder.noneView.setVisibility(View.VISIBLE);
                else
                    holder.noneView.setVisibility(View.GONE);  
                final int total = msg.getLParam();
                
                // Each page tags its rooms with a config value read by its own key. Only page 2
                // updates hasHistory, and only ever to true.
                if(tabIndex == 2) {
                    if(list.size() > 0) {
                        hasHistory = true;
                    }
                    // 给房间数据加上类型
                    tagRoomList(list, CommonUtil.getConfigValue(null, "My.History.More")); 
                } else if(tabIndex == 1) {
                    // 给房间数据加上类型
                    tagRoomList(list, CommonUtil.getConfigValue(null, "My.Guard.More"));
                } else if(tabIndex == 0){
                    // 给房间数据加上类型
                    tagRoomList(list, CommonUtil.getConfigValue(null, "My.Manage.More")); 
                }
                holder.adapter.setMaxPage(total);
                holder.adapter.setFollowList(list);
                Message msgPost = handler.obtainMessage(msgContent);
                msgPost.what = msgContent;
                msgPost.arg2 = tabIndex;
                // Dispatched directly rather than queued, so showContent has run before the list
                // is cleared below.
                handler.dispatchMessage(msgPost);
                // The received list is emptied only after setFollowList and showContent have used
                // it.
                list.clear();
            } else {
                DebugLog.error(logTag, "load room list error->" + msg.getRc());
                // When isLoading2 is true, the adapter gets null and the error text is shown as a
                // message, leaving the page otherwise as it is. When it is false, the whole page
                // switches to the retry view.
                if (holder.adapter.isLoading2()) {
                    holder.adapter.setFollowList((ArrayList<RoomNode>) null);
                    CommonUtil.showMessage(this,
                            ErrorMessages.getErrorMessage(msg.getRc()));
                } else {
                    postTabError(R.string.kk_load_failed, tabIndex);
                }
            }
        }
    }
    
    /**
     * On success, page 0 is reloaded through its adapter with tabType 1. On failure, the error
     * text for the result code is shown as a message and the page stays unchanged.
     */
    private void handleManageResult(AppMessage msg) {
        if (msg.getRc() == 0) {            
            long roomId = msg.getLParam();
            TabHolder holder = tabs.get(0);
            holder.adapter.reloadFollows(holder.tabType);
        } else {
            CommonUtil.showMessage(this, ErrorMessages.getErrorMessage(msg.getRc()));
        }
    }
    
    @Override
    public void onResult(BaseParser baseParser) throws Exception {
        // Only status -65516 is acted on, by switching pages 0 and 1 to the guest view. Any other
        // parser status passes through with no effect here.
        if (baseParser.getStatus() == -65516) {
            postNoLogin();
        }
    }
}
