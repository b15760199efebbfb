/*
 * Shows a popup with two swipeable rank pages and two mode buttons: the left button sets mode 2
 * and the right button sets mode 3. The mode decides what each page loads, and currentPage tracks
 * the page on screen. Page 0 asks the room loader for data by sending a JSON message, and
 * showStarRank or showRichRank fill the page-0 list 500 ms after they are called. Page 1 submits
 * HTTP requests to TaskRegistry and fills its list from the callback. The constructors only store
 * references; show creates the views and adapters that the tab, mode and load methods use.
 */
package com.galmeto.meshow.room.rank;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.poplayout.BasePopupWindow;
import com.galmeto.meshow.room.sns.httpparser.CharmListParser;
import com.galmeto.meshow.room.sns.request.RoomMemberRequest;
import com.galmeto.meshow.room.sns.request.SnsLongKeyRequest;

import java.util.ArrayList;
import java.util.List;

public class RankPopup2 extends BasePopupWindow implements com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.VisibilityListener {
    private View anchorView;
    private Button leftButton, rightButton;

    private ListView richListView, starListView;
    /**
     * Fills the page-1 list in mode 2 from the SnsLongKeyRequest reply; richListAdapter2 does the
     * same in mode 3.
     */
    private DateRoomRankAdapter followAdapter;
    /**
     * Both adapters attach to the page-0 list: starRankAdapter (type 1) in mode 2 and
     * richRankAdapter (type 2) in mode 3.
     */
    private com.galmeto.meshow.room.rank.RankListAdapter2 richRankAdapter, starRankAdapter;
    /**
     * starErrorText serves the page-0 results of both modes, and richErrorText serves the page-1
     * results of both modes.
     */
    private TextView richErrorText, starErrorText;

    private RoomCallbacks.RankListener listener;
    private CustomProgressDialog progressDialog;

    private  TextView starTab;
    private  TextView richTab;
    private  View tabIndicator;
    private  View rankRootLayout;
    /**
     * Holds 0 or 1 and is updated before the pager is moved, so onPageSelected sees no change and
     * does not repeat a load.
     */
    private  int currentPage;
    private  int selectedColor;
    private  int unselectedColor;
    private  List<View> pages;

    private  RelativeLayout.LayoutParams indicatorParams;
    /**
     * This is the left margin that centres a span of 50 dp within half the screen width; for
     * example, a width of 1080 and a density of 3 give (540 − 150) / 2 = 195 pixels.
     */
    private  int indicatorOffset = (int) (((AppConfig.screenWidth / 2) - 50 * AppConfig.density) / 2);
    /**
     * Multiplying by 0.0f makes this 0 for any density, so the indicator positions depend only on
     * the screen width.
     */
    private  final static int tabOffset = (int) (0.0f * AppConfig.density);
    private  View richRootView;
    private  View starRootView;

    /**
     * A page-0 load is sent only while the matching flag is false.
     */
    private  boolean starLoaded;
    private  boolean richLoaded;
    private  RoomEventListener loader;

    private long userId;
    /**
     * This is 0 until show runs, then 2 (left button) or 3 (right button); showStarRank and
     * showRichRank ignore data that does not match the current mode.
     */
    private int mode = 0;

    /**
     * A handler on the main looper, used by the reset methods to post their clearing work.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private ViewPager viewPager;

    private View contentView;
    private DateRoomRankBrAdapter richListAdapter2;

    /**
     * Only stores references; the views, adapters and listeners are created later by show.
     */
    public RankPopup2(Context context, View contentView) {
        super(contentView);

        this.context = context;
        this.contentView = contentView;


    }

    public RankPopup2(Context context, View anchorView, RoomCallbacks.RankListener listener, RoomEventListener loader, CustomProgressDialog progressDialog, long userId) {
        // Inflates the popup layout with no parent, and only stores the other arguments.
        this(context, LayoutInflater.from(context).inflate(R.layout.kk_date_room_rank_list, null));
        this.anchorView = anchorView;
        this.listener = listener;
        this.loader = loader;
        this.progressDialog = progressDialog;
        this.userId = userId;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }


    /**
     * Rebuilds the views and adapters on each call, then binds the mode buttons, which
     * selectLeftTab needs. It then starts on page 0 in mode 2, which loads the page-0 rank before
     * showAtBottom is called with anchorView.
     */
    public void show() {
        initViews();
        bindTabButtons();

        // The pager has just been built on page 0, so currentPage is reset to match it.
        currentPage = 0;
        selectLeftTab();
        setAnimationStyle(R.style.AnimationRightFade);
        update();
        showAtBottom(anchorView);
    }

    private void bindTabButtons() {
        contentView.findViewById(R.id.kk_date_room_rank_left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        leftButton = (Button) contentView.findViewById(R.id.kk_date_rank_left_btn);
        rightButton = (Button) contentView.findViewById(R.id.kk_date_rank_right_btn);

        // A click on the button for the mode already shown is ignored, so it does not reload
        // anything.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode != 2)
                    selectLeftTab();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode != 3)
                    selectRightTab();
            }
        });
    }

    private void selectLeftTab() {
        mode = 2;
        leftButton.setBackgroundResource(R.drawable.kk_date_rank_title_left_bg_normal);
        leftButton.setTextColor(contentView.getResources().getColor(R.color.kk_333333));
        rightButton.setBackgroundResource(R.drawable.kk_date_rank_title_right_bg_false);
        rightButton.setTextColor(contentView.getResources().getColor(R.color.kk_ffffff));
        showMode(2);
    }

    private void selectRightTab() {
        mode = 3;
        leftButton.setBackgroundResource(R.drawable.kk_date_rank_title_left_bg_pressed);
        leftButton.setTextColor(contentView.getResources().getColor(R.color.kk_ffffff));
        rightButton.setBackgroundResource(R.drawable.kk_date_rank_title_right_bg_true);
        rightButton.setTextColor(contentView.getResources().getColor(R.color.kk_333333));
        showMode(3);
    }

    /**
     * Moves back to page 0 and reloads it for the given mode: mode 2 clears and requests the star
     * rank, and mode 3 the rich rank, both through the loader. The tab indicator is not moved
     * here, and page 1 is not reloaded.
     */
    private void showMode(int mode) {


        starTab.setTextColor(selectedColor);
        richTab.setTextColor(unselectedColor);
        viewPager.setCurrentItem(0);

        switch (mode) {
            case 2:

                resetStarRank();
                loadStarRank();

                break;

            case 3:

                resetRichRank();
                loadRichRankData();
                break;
        }

    }


    /**
     * Requests the mode-2 data for page 1 using userId. The callback closes the progress dialog
     * and then shows the list, a no-data text or a load-failed text. The method always returns
     * true.
     */
    private boolean loadFollowList() {

        TaskRegistry.getInstance().submit(new SnsLongKeyRequest(new ResultCallback<CharmListParser>() {
            @Override
            public void onResult(CharmListParser parser) throws Exception {
                dismissProgress();

                if (parser.isSuccess()) {
                    if (parser.charmList == null || parser.charmList.size() <= 0) {

                        richErrorText.setVisibility(View.VISIBLE);
                        richErrorText.setText(R.string.kk_my_no_data);
                    } else {
                        richErrorText.setVisibility(View.GONE);
                        richListView.setAdapter(followAdapter);
                        followAdapter.updateItems(parser.charmList, true);
                        followAdapter.refresh();
                        // The click listener is set again after each successful load and looks up
                        // the member in the adapter's items at the tapped position.
                        richListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {

                                if (listener != null)
                                    listener.onUserSelected(followAdapter.getItems().get(position).getUserId());
                            }
                        });

                    }
                } else {
                    richErrorText.setVisibility(View.VISIBLE);
                    richErrorText.setText(R.string.kk_load_failed);
                }
            }
        }, userId));

        return true;

    }

    private boolean loadRichRank() {

        // Follows the same flow as loadFollowList, but uses RoomMemberRequest (with userId and 1)
        // and richListAdapter2, and shows the rich no-data text when the reply is empty.
        TaskRegistry.getInstance().submit(new RoomMemberRequest(context , userId, 1 ,new ResultCallback<RoomListParser>() {
            @Override
            public void onResult(RoomListParser parser) throws Exception {
                dismissProgress();
                if (parser.isSuccess()) {
                    if (parser.getRoomList() == null || parser.getRoomList().size() <= 0) {

                        richErrorText.setVisibility(View.VISIBLE);
                        richErrorText.setText(R.string.kk_no_data_rich);
                    } else {

                        richErrorText.setVisibility(View.GONE);
                        richListView.setAdapter(richListAdapter2);

                        richListAdapter2.updateItems(parser.getRoomList(),true);

                        richListAdapter2.refresh();

                        richListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {

                                if (listener != null)
                                    listener.onUserSelected(richListAdapter2.getItems().get(position).userId);
                            }
                        });

                    }
                } else {
                    richErrorText.setVisibility(View.VISIBLE);
                    richErrorText.setText(R.string.kk_load_failed);
                }
            }
        }));

        return true;

    }



    private void initViews() {
        // Dismissing the popup by any path, including a tap on a page root view set up in
        // initPager, calls the listener's onClose.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null)
                    listener.onClose();
            }
        });

        selectedColor = contentView.getResources().getColor(R.color.kk_style_color);
        unselectedColor = contentView.getResources().getColor(R.color.kk_EDEDED);

        starTab = (TextView) contentView.findViewById(R.id.rank_tab_star);
        richTab = (TextView) contentView.findViewById(R.id.rank_tab_rich);
        starTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStarTabClick();
            }
        });

        richTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRichTabClick();
            }
        });

        tabIndicator = contentView.findViewById(R.id.tab_room_idx_view);

        rankRootLayout = contentView.findViewById(R.id.rrl_layout);


        // initIndicator clears any earlier animation and puts the indicator back at its starting
        // margin.
        initIndicator();

        initPager();

    }

    private void initIndicator() {
        tabIndicator.clearAnimation();
        indicatorParams = (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
        // animateIndicator moves the indicator with a translation that is added on top of this
        // margin.
        indicatorParams.leftMargin = indicatorOffset;
        tabIndicator.setLayoutParams(indicatorParams);
    }

    private void initPager() {
        viewPager = (ViewPager) contentView.findViewById(R.id.rank_viewpager);

        pages = new ArrayList<>();
        // The context must be an Activity; otherwise this cast throws ClassCastException.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        // Both pages use the same layout, so each page has its own list, root view and error text
        // under the same ids.
        pages.add(inflater.inflate(R.layout.kk_meshow_room_rank_list, null));
        pages.add(inflater.inflate(R.layout.kk_meshow_room_rank_list, null));



        starListView = (ListView) pages.get(0).findViewById(R.id.kk_meshow_room_rank_lv);
        starRootView = pages.get(0).findViewById(R.id.kk_meshow_room_rank_list_rootview);
        // A tap that reaches a page's root view closes the popup.
        starRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        starErrorText = (TextView) pages.get(0).findViewById(R.id.error_txt);
        starRankAdapter = new com.galmeto.meshow.room.rank.RankListAdapter2(context, 1);
        // The same listener receives row taps from both page-0 adapters.
        starRankAdapter.setItemClickListener(listener);
        starListView.setAdapter(starRankAdapter);

        richListView = (ListView) pages.get(1).findViewById(R.id.kk_meshow_room_rank_lv);
        richRootView = pages.get(1).findViewById(R.id.kk_meshow_room_rank_list_rootview);
        richRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        richErrorText = (TextView) pages.get(1).findViewById(R.id.error_txt);
        richRankAdapter = new com.galmeto.meshow.room.rank.RankListAdapter2(context, 2);
        richRankAdapter.setItemClickListener(listener);
        followAdapter = new DateRoomRankAdapter(context);
        richListAdapter2 = new DateRoomRankBrAdapter(context);

        // Page 1 starts with followAdapter, and each load swaps in the adapter for the current
        // mode.
        richListView.setAdapter(followAdapter);

        viewPager.setAdapter(new RankPagerAdapter(pages));
        viewPager.setCurrentItem(0);
        // setOnPageChangeListener keeps only one listener, so running initPager again on each show
        // does not stack listeners.
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Highlights the star tab, slides the indicator back and moves to page 0, then reloads page 0
     * for the mode in the same way as showMode.
     */
    private  void showStarTab(int mode) {
        starTab.setTextColor(selectedColor);
        richTab.setTextColor(unselectedColor);
        animateIndicator(0);
        viewPager.setCurrentItem(0);

        switch (mode) {
            case 2:

                resetStarRank();
                loadStarRank();

                break;

            case 3:

                resetRichRank();
                loadRichRankData();
                break;
        }

    }

    /**
     * Shows page 1 and reloads it for the mode. The progress dialog appears at once, the list is
     * cleared through a posted runnable, and the request is submitted 500 ms later, after the
     * clearing has run.
     */
    private  void showRichTab(int mode) {
        starTab.setTextColor(unselectedColor);
        richTab.setTextColor(selectedColor);
        animateIndicator(1);
        viewPager.setCurrentItem(1);

        switch (mode) {
            case 2:

                showProgress(0);
                resetFollowList();
                new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadFollowList();
                    }
                }, 500);

                break;

            case 3:

                showProgress(0);
                resetRichList();
                new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadRichRank();
                    }
                }, 500);
                break;
        }

    }

    private  void onStarTabClick() {
        // currentPage is updated before showStarTab runs, so the setCurrentItem(0) call inside it
        // fires onPageSelected with an equal position, which then does nothing.
        if (currentPage != 0) {
            currentPage = 0;
            showStarTab(mode);
            StatRemark.insertPage("322", "32202" );
        }
    }

    private  void onRichTabClick() {
        if (currentPage != 1) {
            currentPage = 1;
            showRichTab(mode);
            StatRemark.insertPage("322", "32201" );
        }
    }

    private  void animateIndicator(int position) {

        // A slide that is still running is cancelled, so the new slide starts from its own start
        // point.
        if (tabIndicator.getAnimation() != null && !tabIndicator.getAnimation().hasEnded()) {
            tabIndicator.getAnimation().cancel();
        }

        // For example, on a 1080-pixel screen position 0 slides from 540 to 0 and position 1
        // slides from 0 to 540, each starting from the other half.
        int start = (position == 0 ? 1 : 0) * (AppConfig.screenWidth - tabOffset) / 2;
        int des = (AppConfig.screenWidth - tabOffset) * position / 2;

        DebugLog.debug("mTabIdxViewRoomRank", "start == " + start + " -> des == " + des);

        TranslateAnimation animation = new TranslateAnimation(
                start, des, 0, 0);

        animation.setDuration(250);
        // Fill-after keeps the indicator at its end offset once the 250 ms animation stops.
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        tabIndicator.startAnimation(animation);
    }

    /**
     * userId is read when each request is built, so a change here affects only loads started
     * afterwards.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // Only a real page change reloads. The tab clicks set currentPage first, so this
            // listener ignores the page moves they cause.
            if (position != currentPage) {
                currentPage = position;
                switch (position) {
                    case 0:
                        showStarTab(mode);
                        break;

                    case 1:
                        showRichTab(mode);
                        break;
                }
            }
        }
    }

    /**
     * Shows progress and sends the mode-2 page-0 request as a JSON message through the loader. It
     * returns false and sends nothing when the loaded flag is set or there is no loader.
     * showStarRank is what puts the data in the list.
     */
    private final boolean loadStarRank() {
        boolean load = false;

        if (!starLoaded && loader != null) {
            showProgress(0);
            String json = MessageJson.requestLeaveSeat(userId);
            loader.onTitleChanged(json);
            load = true;
        }
        return load;

    }

    /**
     * Works like loadStarRank but for mode 3, with a different message; showRichRank displays the
     * data.
     */
    private final boolean loadRichRankData() {
        boolean load = false;

        if (!richLoaded && loader != null) {
            showProgress(0);
            String json = MessageJson.requestJoinSeat(userId);
            loader.onTitleChanged(json);
            load = true;
        }
        return load;

    }

    /**
     * Closes any dialog already showing first, so repeated calls leave only one dialog. A resId of
     * 0 selects the default loading text. The back key can cancel the dialog, but a touch outside
     * cannot.
     */
    public void showProgress(int resId) {
        DebugLog.info("DateRoomRankPop", "showProgress enter");
        dismissProgress();
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(context);
        }

        if (resId == 0)
            progressDialog.setMessage(context.getString(R.string.kk_loading));
        else
            progressDialog.setMessage(context.getString(resId));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        DebugLog.info("DateRoomRankPop", "showProgress before show");
        progressDialog.show();
    }

    public void dismissProgress() {
        DebugLog.info("DateRoomRankPop", "dismissProgress enter");
        // Does nothing when no dialog exists or it is not showing, so each load callback can call
        // it without checking.
        if (progressDialog != null && progressDialog.isShowing()) {
            DebugLog.info("DateRoomRankPop", "dismissProgress before dismiss");
            progressDialog.dismiss();
        }
    }

    /**
     * Acts only in mode 2. After 500 ms it closes the progress dialog and shows either the no-data
     * text or the members in the page-0 list. The reset that showMode posted beforehand runs
     * before this delayed work.
     */
    public void showStarRank(final List<RoomMember> items) {
        if (mode == 2)
            new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    if (items == null || items.size() <= 0) {
                        starErrorText.setVisibility(View.VISIBLE);
                        starErrorText.setText(R.string.kk_my_no_data);
                    } else {
                        starErrorText.setVisibility(View.GONE);
                        starListView.setAdapter(starRankAdapter);
                        starRankAdapter.setItems(items);
                    }
                }
            }, 500);
    }

    /**
     * Works like showStarRank for mode 3: it uses richRankAdapter but the same page-0 list and
     * error text, and shows the rich no-data text.
     */
    public void showRichRank(final List<RoomMember> items) {
        if (mode == 3)
            new Handler(context.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    if (items == null || items.size() <= 0) {
                        starErrorText.setVisibility(View.VISIBLE);
                        starErrorText.setText(R.string.kk_no_data_rich);
                    } else {
                        starErrorText.setVisibility(View.GONE);
                        starListView.setAdapter(richRankAdapter);
                        richRankAdapter.setItems(items);
                    }
                }
            }, 500);

    }

    /**
     * Empties the adapter without touching the list view or the error text, and does nothing if
     * show has not yet created the adapter.
     */
    public void clearStarRank() {
        if (starRankAdapter != null)
            starRankAdapter.setItems((List<RoomMember>) null);
    }

    public void clearRichRank() {
        if (richRankAdapter != null)
            richRankAdapter.setItems((List<RoomMember>) null);
    }

    /**
     * The clearing is posted to the main thread, so it runs after the caller returns rather than
     * at once; it detaches the adapter and hides the error text.
     */
    private void resetStarRank() {

        if (context == null && handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (starRankAdapter != null && starListView != null) {
                    starRankAdapter.setItems((List<RoomMember>) null);
                    starListView.setAdapter(null);
                }
                if (starErrorText != null) {
                    starErrorText.setVisibility(View.GONE);
                    starErrorText.setText(null);
                }
            }
        });
    }

    /**
     * Clears richRankAdapter but detaches and hides the page-0 views, because in mode 3 that
     * adapter is shown on page 0.
     */
    private void resetRichRank() {

        if (context == null && handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (richRankAdapter != null && starListView != null) {
                    richRankAdapter.setItems((List<RoomMember>) null);
                    starListView.setAdapter(null);
                }
                if (starErrorText != null) {
                    starErrorText.setVisibility(View.GONE);
                    starErrorText.setText(null);
                }
            }
        });
    }

    /**
     * The page-1 counterpart for mode 2: it empties followAdapter, redraws it and detaches it from
     * the page-1 list.
     */
    private void resetFollowList() {

        if (context == null && handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (followAdapter != null && richListView != null) {
                    followAdapter.clearItems();
                    followAdapter.refresh();
                    richListView.setAdapter(null);
                }
                if (richErrorText != null) {
                    richErrorText.setVisibility(View.GONE);
                    richErrorText.setText(null);
                }
            }
        });
    }

    /**
     * Works like resetFollowList, but for richListAdapter2, which mode 3 uses.
     */
    private void resetRichList() {

        if (context == null && handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (richListAdapter2 != null && richListView != null) {
                    richListAdapter2.clearItems();
                    richListAdapter2.refresh();
                    richListView.setAdapter(null);
                }
                if (richErrorText != null) {
                    richErrorText.setVisibility(View.GONE);
                    richErrorText.setText(null);
                }
            }
        });
    }

}
