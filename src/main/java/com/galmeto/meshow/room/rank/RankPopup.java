/*
 * Shows a popup with two ViewPager pages, a star ranking and a rich ranking, each backed by a
 * RankListAdapter, with tab labels and a sliding indicator kept in step with the page. show builds
 * the views when the handler is null, requests the star ranking through the RoomEventListener and
 * shows the popup at the anchor. Ranking lists, single-row updates and user id changes come in
 * through sendRankList, sendRankItem and setUserId, which post messages to a RankHandler that
 * changes the adapters on the thread that created it. isStarFetched and isRichFetched stop repeat
 * requests until reset, which runs on dismiss, clears them and drops the handler, so the next show
 * builds everything again. setUserId uses the handler directly and so expects show to have run.
 */
package com.galmeto.meshow.room.rank;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.poplayout.BasePopupWindow;
import com.galmeto.meshow.room.struct.RoomUserInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RankPopup extends BasePopupWindow implements com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.VisibilityListener {
    private static final int tabWidth = (int) (64 * AppConfig.density);
    private int anchorWidth;

    private Context context;
    private View rootView;
    private View anchorView;
    /**
     * Left margin of the indicator in portrait: screen width minus 164 dp, split in three. At 1080
     * px and density 3 this is (1080 - 492) / 3 = 196 px.
     */
    private int indicatorBaseMargin = (int) ((AppConfig.screenWidth
            - 164 * AppConfig.density) / 3);

    private CustomProgressDialog loadingDialog;

    private int richColor;
    private int starColor;
    private RankHandler handler;

    private ViewPager viewPager;
    private List<View> pageViews;
    private TextView starTab;
    private TextView richTab;

    private RelativeLayout.LayoutParams indicatorParams;
    private View tabIndicator;
    private View layoutRoot;
    private ListView starList;
    private ListView richList;
    private RankListAdapter starAdapter;
    private RankListAdapter richAdapter;

    private RoomEventListener rankAction;
    private RoomCallbacks.RankListener listener;
    private long userId;
    private TextView starEmptyText;
    private TextView richEmptyText;
    private View starRootView;
    private View richRootView;
    /**
     * Set when a star list arrives through message 3; while true, requestStarRank sends nothing.
     * Cleared by reset and by message 1.
     */
    private boolean isStarFetched;
    private boolean isRichFetched;
    /**
     * 0 is the star tab and 1 the rich tab; it picks the empty text, the adapter count and which
     * request is sent.
     */
    private int currentTab;
    /**
     * Set by setHorizontal before show; it changes the middle view, the indicator margin and the
     * slide distance.
     */
    private boolean isHorizontal;

    public RankPopup(Context context, View view)
    {
        super(view);
        this.context = context;
        rootView = view;
    }

    /**
     * When the app reports isLoaded, the stored user id replaces the one passed in.
     */
    public RankPopup(Context context, View anchorView, CustomProgressDialog loadingDialog, long userId,
            RoomCallbacks.RankListener listener, RoomEventListener roomEventListener)
    {
        // Inflates the rank list layout and uses it as the popup's content view.
        this(context, LayoutInflater.from(context).inflate(R.layout.kk_alter_room_rank_list, null));

        this.userId = userId;
        if (KKCommonApplication.getInstance().isLoaded())
        {
            this.userId = AppSettings.getInstance().getUserId();
        }
        this.listener = listener;
        this.rankAction = roomEventListener;
        this.anchorView = anchorView;
        this.loadingDialog = loadingDialog;
    }

    /**
     * Removing pending message 6 first means repeated calls restart one 400 ms delay instead of
     * queueing several; message 6 restores the right-fade animation.
     */
    @Override
    public void onShow()
    {
        if (handler != null)
        {
            handler.removeMessages(6);
            handler.sendEmptyMessageDelayed(6, 400);
        }
    }

    /**
     * Style 0 turns off the popup animation, and update applies it to the window that is showing.
     */
    @Override
    public void onHide()
    {
        setAnimationStyle(0);
        update();
    }

    /**
     * context is cast to Activity, so the popup must be built with an Activity context.
     */
    private void initViews()
    {
        viewPager = (ViewPager) rootView.findViewById(R.id.rank_viewpager);
        pageViews = new ArrayList<View>();
        LayoutInflater ll = ((Activity) context).getLayoutInflater();
        // Both pages come from the same layout, so each page's views are looked up inside that
        // page.
        pageViews.add(ll.inflate(R.layout.kk_meshow_room_rank_list, null));
        pageViews.add(ll.inflate(R.layout.kk_meshow_room_rank_list, null));

        starList = (ListView) pageViews.get(0).findViewById(R.id.kk_meshow_room_rank_lv);
        starRootView = pageViews.get(0).findViewById(R.id.kk_meshow_room_rank_list_rootview);
        // A tap on the page's root view, outside the list rows, dismisses the popup.
        starRootView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
        starEmptyText = (TextView) pageViews.get(0).findViewById(R.id.error_txt);
        // The star adapter highlights userId. The rich adapter starts with 0, and message 2
        // updates only the star adapter.
        starAdapter = new RankListAdapter(context, userId, 1);
        starAdapter.setListener(listener);
        starList.setAdapter(starAdapter);

        richList = (ListView) pageViews.get(1).findViewById(R.id.kk_meshow_room_rank_lv);
        richRootView = pageViews.get(1).findViewById(R.id.kk_meshow_room_rank_list_rootview);
        richRootView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });
        richEmptyText = (TextView) pageViews.get(1).findViewById(R.id.error_txt);
        richAdapter = new RankListAdapter(context, 0, 2);
        richAdapter.setListener(listener);
        richList.setAdapter(richAdapter);
        PagerAdapter tabPageAdapter = new RankPagerAdapter(pageViews);

        viewPager.setAdapter(tabPageAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener
    {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        /**
         * selectStarTab and selectRichTab call setCurrentItem, which calls back here; currentTab
         * is already set by then, so the check stops the selection from running twice.
         */
        @Override
        public void onPageSelected(int position)
        {
            if (position != currentTab)
            {
                currentTab = position;
                switch (position)
                {
                    case 0:
                        selectStarTab();
                        break;
                    case 1:
                        selectRichTab();
                        break;
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
    }

    /**
     * In landscape the margin centres a 209 dp block inside fallbackWidth; in portrait it uses
     * indicatorBaseMargin.
     */
    private void updateIndicatorPosition()
    {
        indicatorParams = (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
        if (isHorizontal)
        {
            indicatorParams.leftMargin = (int) ((AppConfig.fallbackWidth - 209 * AppConfig.density) / 2);
        } else
        {
            indicatorParams.leftMargin = indicatorBaseMargin;
        }
        tabIndicator.setLayoutParams(indicatorParams);
    }

    /**
     * A non-null handler means the views for this showing exist, so only the page is set back to
     * 0. Since reset sets the handler to null on dismiss, each later show builds the views and
     * adapters again.
     */
    private void initPopup()
    {
        if (handler != null)
        {
            viewPager.setCurrentItem(0);
        } else
        {
            handler = new RankHandler(this);

            setBackgroundDrawable(new BitmapDrawable());
            setOnDismissListener(new PopListener());
            TextView title = (TextView) rootView.findViewById(R.id.kk_title_text);
            title.setText(R.string.kk_alter_room_rank_title);
            starColor = rootView.getResources().getColor(R.color.kk_fans_rak_pink);
            richColor = rootView.getResources().getColor(R.color.kk_ffffff);

            rootView.findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            });

            starTab = (TextView) rootView.findViewById(R.id.rank_tab_star);
            richTab = (TextView) rootView.findViewById(R.id.rank_tab_rich);
            starTab.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View View)
                {
                    onStarTabClick(View);
                }
            });
            richTab.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View View)
                {
                    onRichTabClick(View);
                }
            });
            updateMiddleView();

            tabIndicator = rootView.findViewById(R.id.tab_room_idx_view);
            layoutRoot = rootView.findViewById(R.id.rrl_layout);
            updateIndicatorPosition();
            initViews();
            // currentTab can still be 1 from the last showing, so the star tab is selected again
            // with its colours and indicator.
            if (currentTab != 0)
            {
                currentTab = 0;
                starTab.setTextColor(starColor);
                richTab.setTextColor(richColor);
                moveIndicator(0);
            }
        }
    }

    private void updateMiddleView()
    {
        if (isHorizontal)
        {
            rootView.findViewById(R.id.middle_view).setVisibility(View.GONE);
            rootView.findViewById(R.id.middle_view_hori).setVisibility(View.VISIBLE);
        }
    }

    /**
     * requestStarRank returns whether a request went out, which chooses between the loading dialog
     * and the empty text for tab 0.
     */
    public void show()
    {
        initPopup();
        updateEmptyView(requestStarRank(), 0);

        setAnimationStyle(R.style.AnimationRightFade);
        update();

        // The anchor's width is read after update, just before the popup is shown at the bottom of
        // the anchor.
        anchorWidth = anchorView.getWidth();
        showAtBottom(anchorView);
    }

    public void setHorizontal()
    {
        this.isHorizontal = true;
    }

    /**
     * Called on dismiss. Removing all messages and setting the handler to null makes sendRankList
     * and sendRankItem do nothing until the next show.
     */
    public void reset()
    {
        isRichFetched = false;
        isStarFetched = false;
        hideLoading();
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Slides from (1 - tab) times d to tab times d: tab 0 moves from d back to 0, tab 1 moves from
     * 0 to d. In portrait, d is indicatorBaseMargin plus 82 dp, for example 196 + 246 = 442 px at
     * density 3.
     */
    private void moveIndicator(int tab)
    {
        // Cancels a slide still running so a quick tab change starts from a known place.
        if (null != tabIndicator.getAnimation()
                && !tabIndicator.getAnimation().hasEnded())
        {
            tabIndicator.getAnimation().cancel();
        }
        TranslateAnimation animation;
        if (isHorizontal)
        {
            animation = new TranslateAnimation(
                    (int) ((1 - tab) * (AppConfig.density * 170)),
                    (int) ((tab) * (AppConfig.density * 170)), 0, 0);
        } else
        {
            animation = new TranslateAnimation(
                    (int) ((1 - tab) * (indicatorBaseMargin + AppConfig.density * 82)),
                    (int) (tab * (indicatorBaseMargin + AppConfig.density * 82)), 0, 0);
        }
        animation.setDuration(250);
        // fillAfter keeps the indicator where the slide ends, because its layout margin itself
        // does not change.
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        tabIndicator.startAnimation(animation);
    }

    private void selectStarTab()
    {
        // starColor marks the selected tab and richColor the other, whichever ranking it is.
        starTab.setTextColor(starColor);
        richTab.setTextColor(richColor);
        moveIndicator(0);
        viewPager.setCurrentItem(0);
        // Asks for the star list only if it was not fetched yet; otherwise the current rows or the
        // empty text are shown.
        updateEmptyView(requestStarRank(), currentTab);
    }

    private void selectRichTab()
    {
        starTab.setTextColor(richColor);
        richTab.setTextColor(starColor);
        moveIndicator(1);
        viewPager.setCurrentItem(1);
        updateEmptyView(requestRichRank(), currentTab);
    }

    private boolean isHandlerNull()
    {
        return null == handler;
    }

    private class PopListener implements PopupWindow.OnDismissListener
    {
        @Override
        public void onDismiss()
        {
            // The listener is kept, so views rebuilt on a later show still report to it.
            if (listener != null)
            {
                listener.onClose();
            }
            // reset runs after onClose, so the listener is told before the fetched flags and
            // handler are cleared.
            reset();
        }
    }

    /**
     * Compared with the popup's userId, which changes only when message 2 is handled, so two quick
     * calls with the same new id both post.
     */
    public void setUserId(long data)
    {
        if (userId != data)
        {
            Message msg = handler.obtainMessage(2);
            msg.obj = data;
            handler.sendMessage(msg);
        }
    }

    /**
     * Holds the popup through a WeakReference so queued messages do not keep it in memory;
     * messages for a popup that has been collected are dropped.
     */
    private static class RankHandler extends Handler
    {
        private WeakReference<RankPopup> mPwRef;

        public RankHandler(RankPopup pw)
        {
            mPwRef = new WeakReference<RankPopup>(pw);
        }

        @Override
        public void dispatchMessage(Message msg)
        {
            RankPopup pw = mPwRef.get();
            if (pw != null)
            {
                switch (msg.what)
                {
                    // Clears both lists and both fetched flags, then asks again only for the tab
                    // now shown.
                    case 1:
                        pw.isRichFetched = false;
                        pw.isStarFetched = false;

                        if (pw.starAdapter != null)
                        {
                            pw.starAdapter.clearList();
                        }
                        if (pw.richAdapter != null)
                        {
                            pw.richAdapter.clearList();
                        }

                        if (pw.currentTab == 0)
                        {
                            pw.updateEmptyView(pw.requestStarRank(), pw.currentTab);
                        } else
                        {
                            pw.updateEmptyView(pw.requestRichRank(), pw.currentTab);
                        }
                        break;
                    case 2:
                        pw.userId = (Long) msg.obj;
                        if (pw.starAdapter != null)
                        {
                            pw.starAdapter.setUserId(pw.userId);
                        }
                        break;
                    case 3:
                        // arg1 1 means the star list; any other value goes to the rich list. The
                        // fetched flag is set only when the adapter exists.
                        ArrayList<RoomUserInfo> list = (ArrayList<RoomUserInfo>) msg.obj;
                        if (msg.arg1 == 1)
                        {//star
                            if (pw.starAdapter != null)
                            {
                                pw.starAdapter.setList(list);
                                pw.isStarFetched = true;
                            }
                        } else
                        {//rich
                            if (pw.richAdapter != null)
                            {
                                pw.richAdapter.setList(list);
                                pw.isRichFetched = true;
                            }
                        }
                        // Refreshes the loading and empty state of the tab now shown, even when
                        // the list was for the other tab.
                        pw.updateEmptyView(false, pw.currentTab);
                        break;
                    case 4:
                        // Same arg1 rule as message 3; only the matching row's total changes.
                        RoomUserInfo remoteInfo = (RoomUserInfo) msg.obj;
                        if (msg.arg1 == 1)
                        {
                            if (pw.starAdapter != null)
                            {
                                pw.starAdapter.updateItem(remoteInfo);
                            }
                        } else
                        {
                            if (pw.richAdapter != null)
                            {
                                pw.richAdapter.updateItem(remoteInfo);
                            }
                        }
                        break;
                    case 6:
                        pw.setAnimationStyle(R.style.AnimationRightFade);
                        pw.update();
                        break;
                }
            }
        }

    }

    /**
     * When fetching, the loading dialog is shown and the empty text hidden. Otherwise the dialog
     * is hidden and the empty text shows only for 0 rows, for example the star tab with no rows
     * shows kk_no_data_star.
     */
    private void updateEmptyView(boolean fetching, int pos)
    {
        DebugLog.info("AlterRoomRankPop", "updateView isGettingData=" + fetching + ", pos=" + pos);

        TextView emptyView;
        if (pos == 0)
        {
            emptyView = starEmptyText;
        } else
        {
            emptyView = richEmptyText;
        }
        if (fetching)
        {
            showLoading(0);
            emptyView.setVisibility(View.GONE);
        } else
        {
            hideLoading();
            int len;
            if (pos == 0)
            {
                len = starAdapter.getCount();
            } else
            {
                len = richAdapter.getCount();
            }
            if (len > 0)
            {
                emptyView.setVisibility(View.GONE);
            } else
            {
                emptyView.setVisibility(View.VISIBLE);
                if (pos == 0)
                {
                    emptyView.setText(R.string.kk_no_data_star);
                } else
                {
                    emptyView.setText(R.string.kk_no_data_rich);
                }
            }
        }
    }

    /**
     * Does nothing while the handler is null, that is before show or after dismiss.
     */
    public void sendRankList(ArrayList<RoomUserInfo> userList, int nRanktype)
    {
        if (!isHandlerNull())
        {
            Message msg = handler.obtainMessage(3);
            msg.obj = userList;
            msg.arg1 = nRanktype;
            handler.sendMessage(msg);
        }
    }

    public void sendRankItem(RoomUserInfo userInfo, int nRanktype)
    {
        if (!isHandlerNull())
        {
            Message msg = handler.obtainMessage(4);
            msg.obj = userInfo;
            msg.arg1 = nRanktype;
            handler.sendMessage(msg);
        }
    }

    /**
     * Returns true only when a request was sent; false when the list is already fetched or there
     * is no RoomEventListener, so the caller shows rows rather than the loading dialog.
     */
    private final boolean requestStarRank()
    {
        DebugLog.info("AlterRoomRankPop", "getAlterRoomStarRank mIsStarFetched=" + isStarFetched + ", mAction=" + rankAction);
        if (!isStarFetched && rankAction != null)
        {
            String data = MessageJson.getStarRankRequest();
            rankAction.sendMessage(data);
            return true;
        }
        return false;
    }

    private final boolean requestRichRank()
    {
        DebugLog.info("AlterRoomRankPop", "getAlterRoomStarRank mIsRichFetched=" + isRichFetched + ", mAction=" + rankAction);
        if (!isRichFetched && rankAction != null)
        {
            String data = MessageJson.getRichRankRequest();
            rankAction.sendMessage(data);
            return true;
        }
        return false;
    }

    /**
     * currentTab is set before selectStarTab so the page change it causes is ignored by
     * PageChangeListener.
     */
    private void onStarTabClick(View v)
    {
        if (currentTab != 0)
        {
            currentTab = 0;
            selectStarTab();
        }
    }

    private void onRichTabClick(View v)
    {
        if (currentTab != 1)
        {
            currentTab = 1;
            selectRichTab();
        }
    }

    /**
     * resId 0 means the default loading text. The dialog can be cancelled with back but not by a
     * touch outside it.
     */
    public void showLoading(int resId)
    {
        hideLoading();
        if (loadingDialog == null)
        {
            loadingDialog = new CustomProgressDialog(context);
        }
        if (resId == 0)
        {
            loadingDialog.setMessage(context.getString(R.string.kk_loading));
        } else
        {
            loadingDialog.setMessage(context.getString(resId));
        }
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * Dismisses only a dialog that is showing, so it can be called at any time, including before a
     * dialog exists.
     */
    public void hideLoading()
    {
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }
}
