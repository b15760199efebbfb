/*
 * Builds and drives the portrait gift-sending popup. createView inflates the layout, restores the
 * shared GiftState, builds one tab per gift category and wires the gift grid, the quantity picker,
 * the recipient picker and the send button. GiftState holds the page, quantity mode, selected
 * gift, recipient list and chosen recipient, and the tab, picker and grid callbacks read and write
 * it. Category changes flow through onTabSelected into the money icon and balance text, where
 * category id 256 and diamond mode decide what is shown. A long press on a gift shows a tip that
 * onDataReady hides again.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.room.chat.ChatCallback.TextTruncator;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftState;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

/**
 * 竖屏送礼弹窗
 */
public class VertRoomGiftPop2 extends GiftPopLayout {

    private final String TAG = "VertRoomGiftPop";
    protected LinearLayout giftTabLayout;//标签页整个布局
    private ImageView moneyTypeImg; //显示金币或者钻石的标示
    private TextView goFillMoneyView; //充值
    private TextView giftNumView;
    private GiftScroller giftScroller;
    private GiftScroller.OnPreClickListener preClickListener;
    /**
     * Runs only when no pre-click listener is set or its canPreClick returns false. With paramMap
     * set it opens the nobility order for the nobilityId entry; otherwise it opens the nobility
     * shop for getUserId.
     */
    protected View.OnClickListener nobilityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (preClickListener == null || !preClickListener.canPreClick()) {
                if(paramMap != null) {
                    Integer nobilityId = paramMap.get("nobilityId");
                    CommonUtil.openNobilityOrder(context,nobilityId.intValue());
                } else {
                    CommonUtil.openNobilityShopForRoom(context, Long.valueOf(getUserId()));
                }
                StatRemark.insertPage(context,"309","30917");
            }
        }
    };
    /**
     * Notified from onHide after the superclass has handled the hide.
     */
    private PopupWindow.OnDismissListener dismissListener;
    private ImageView becomeNobilityBtn;
    private View giftTipView;
    /**
     * Id of the gift whose tip is open; 0 after onDataReady.
     */
    private int tipGiftId;

    /**
     * Returns roomId, which the nobility click converts to a Long for the shop.
     */
    protected long getUserId() {
        return roomId;
    }
    /**
     * 构造方法
     * @param context
     * @param parent 弹出的parent view
     */
    public VertRoomGiftPop2(Context context, View parent) {
        super(context, parent);
    }

    /**
     * 设置礼物点击前的拦截监听
     * @see GiftScroller#setOnPreClickListener(GiftScroller.OnPreClickListener)
     * @param preClickListener 点击前的拦截监听
     */
    public void setUserListener(GiftScroller.OnPreClickListener preClickListener) {
        this.preClickListener = preClickListener;
    }

    protected void refreshGiftList2() {
        refreshGiftList();
    }

    /**
     * Only writes nameText to flag an empty or non-matching recipient list; it never writes the
     * matched recipient's name.
     */
    public void updateGiftCount() {
        // A match needs both the user id and the artist id of an entry to equal those of the
        // chosen recipient; a null selection or a null list leaves this false.
        boolean isContainsRequestGift = false;
        if (GiftState.getInstance().giftInfo != null && GiftState.getInstance().items != null) {
            for (RoomMember item : GiftState.getInstance().items) {
                if (item.getUserId() == GiftState.getInstance().giftInfo.getUserId() &&
                        item.artistId == GiftState.getInstance().giftInfo.artistId) {
                    isContainsRequestGift = true;
                    break;
                }
            }
        }

        // An empty list shows the no-artist text; a non-empty list without the selected recipient
        // shows the pick-someone text; a found match or a null list leaves nameText as it is.
        if (GiftState.getInstance().items == null) {
            return;
        }
        if (GiftState.getInstance().items.size() == 0) {
            nameText.setText(context.getString(R.string.kk_no_artist_to_send));
        } else if (!isContainsRequestGift) {
            nameText.setText(context.getString(R.string.kk_send_a_to_send));
        }
    }

    @Override
    protected boolean handleExtraMessage(Message msg) {
        // A null message counts as handled. Only what 8 is handled here, and any other value
        // returns false.
        boolean result = true;
        if (msg != null)
            switch (msg.what) {
                case 8:
                    // 刷新库存礼物列表
                    GiftCategory category = GiftManager.getInstance().getGiftCategory(GiftState.getInstance().page);
                    // Only refreshes when the current page is the category with id 256, the one
                    // whose tab shows the stock red dot.
                    if (category != null && category.getId() == 256 && giftScroller != null) {
                        giftScroller.refreshCurrentPage();
                    }
                    break;
                default:
                    result = false;
                    break;
            }
        return result;
    }

    /** 钻石或金额变化 */
    public void onMoneyChanged(long money) {
        // The money argument is not read; the label is rebuilt from the current category and the
        // balance held in AppSettings.
        GiftCategory category = GiftManager.getInstance().getGiftCategory(GiftState.getInstance().page);
        updateMoneyText(category);
    }

    @Override
    protected void loadGifts(GiftCategory category, boolean isStockCat, long uId, int artistPickType, boolean isWealthUser, boolean reload) {
        // Relies on createView having set giftScroller.
        giftScroller.setGifts(category, isStockCat, uId, artistPickType, isWealthUser, reload);
    }

    /** 暂停礼物滑动列表的动作 */
    public void pauseGiftScroller() {
        // Clears the red icons on the current page only.
        if (giftScroller != null)
            giftScroller.clearRedIconsOfCurrentPage();
    }

    @Override
    public void onShow() {
        // Posted to the handler so the icon change runs as a later handler task. A non-null
        // paramMap picks the continue icon; a null one picks the become icon.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (paramMap != null) {
                    becomeNobilityBtn.setImageResource(R.drawable.kk_continue_nobility);
                } else {
                    becomeNobilityBtn.setImageResource(R.drawable.kk_become_nobility);
                }
            }
        });
    }

    @SuppressLint({"NewApi", "InflateParams"})
    @Override
    public View createView() {
        DebugLog.info(TAG, "init View");
        contentView = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_gift_layout, null);
        contentView.setFocusable(true);
        becomeNobilityBtn = (ImageView)contentView.findViewById(R.id.become_nobility);
        // Only the continue image is set here; otherwise the layout's own image stays until onShow
        // runs.
        if (paramMap != null) {
            becomeNobilityBtn.setImageResource(R.drawable.kk_continue_nobility);
        }
        becomeNobilityBtn.setOnClickListener(nobilityClickListener);
        giftTipView = contentView.findViewById(R.id.gift_tip);
        // 初始化礼物滑动列表
        giftScroller = (GiftScroller)contentView.findViewById(R.id.giftscroller);
        if (giftScroller != null) {
            // The scroller gets the current preClickListener value once, so setUserListener has to
            // be called before createView for the grid to use it.
            giftScroller.setOnPreClickListener(preClickListener);
            giftScroller.setOnCleanRedIconListener(scrollerListener);
            giftScroller.setTouchGiftListener(giftListener);
            giftScroller.setOnLongClickListener(new GiftScroller.OnGiftLongClickListener() {
                @Override
                public void onGiftLongClick(final int pos, final Gift item) {
                    // Only gifts with a non-empty animation url get a tip. The url text is placed
                    // in the tip, and tipGiftId records which gift the tip belongs to.
                    if (item != null && !TextUtils.isEmpty(item.getAnimUrl())) {
                        tipGiftId = item.getId();
                        giftTipView.setVisibility(View.VISIBLE);
                        ((TextView) giftTipView).setText(item.getAnimUrl());
                        // 调整格位置
                        setTabMargins(giftTipView, pos);
                        if (handler != null) {
                            // Removing any pending message 16 before posting again restarts the
                            // 3-second delay on each long press instead of queuing several
                            // messages.
                            handler.removeMessages(16);
                            handler.sendEmptyMessageDelayed(16, 3000);
                        }
                    } else {
                        onDataReady();
                    }
                }

                @Override
                public void onGiftClick(int pos, Gift item) {
                    // A click on the gift whose tip is open keeps the tip; a click on any other
                    // gift hides it.
                    if (item != null && item.getId() != tipGiftId) {
                        onDataReady();
                    }

                }

                @Override
                public void onPageChanged() {
                    onDataReady();
                }
            });
        }
        DebugLog.info(TAG, "init tabLayout");
        // GiftState is restored before selectGiftFromInfo and initTabViews run, so both see the
        // saved page and selection.
        GiftState.getInstance().restore(); //恢复数据，比如选中礼物索引等
        selectGiftFromInfo(false);
        RelativeLayout tabCloseLayout = (RelativeLayout) contentView.findViewById(R.id.tab_close);
        giftTabLayout = (LinearLayout) contentView.findViewById(R.id.gift_tab);
        giftTabLayout.setVisibility(View.VISIBLE);
        tabCloseLayout.setOnClickListener(innerClickListener); //关闭弹窗点击事件

        // initTabViews fills tabContentLayout, which becomes the scroll view's only child;
        // selectLastTab finds the tabs through that child at index 0.
        HorizontalScrollView tabLayout = (HorizontalScrollView) contentView.findViewById(R.id.tab_layout);
        LinearLayout tabContentLayout = new LinearLayout(context);
        tabLayout.addView(tabContentLayout);
        initTabViews(tabLayout, tabContentLayout);
        TextView curMonText = (TextView)contentView.findViewById(R.id.cur_mon);
        curMonText.setMovementMethod(LinkMovementMethod.getInstance());
        // curMonText gets the balance here, but showTabContent hides it right after and shows the
        // fill/send row instead.
        curMonText.setText(CommonUtil.formatCount(AppSettings.getInstance().getBalance()));
        GiftCategory category = GiftManager.getInstance().getGiftCategory(GiftState.getInstance().page);
        moneyTypeImg = (ImageView)contentView.findViewById(R.id.money_type_img);
        goFillMoneyView = (TextView)contentView.findViewById(R.id.go_fill_mon);
        goFillMoneyView.setOnClickListener(clickListener); //充值
        updateMoneyIcon(category);
        LinearLayout fillSendLayout = (LinearLayout)contentView.findViewById(R.id.fill_send_layout);
        showTabContent(curMonText,fillSendLayout);
        giftNumView = (TextView)contentView.findViewById(R.id.gift_num_edit);
        // A two-slot buffer that both picker click handlers reuse for getLocationOnScreen.
        location = new int[2];
        // 收到礼物的默认艺人
        nameText = (TextView)contentView.findViewById(R.id.send_to_edit);
        handler.sendEmptyMessageDelayed(6, 600);
        updateNameText();
        // The quantity text starts from GiftState.mode, the same field the quantity picker writes.
        giftNumView.setText("" + GiftState.getInstance().mode);
        giftNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow turns to the up icon while the panel is open; both a selection and a
                // dismiss turn it back down.
                Drawable rightImg = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_up_icon);
                rightImg.setBounds(0, 0, rightImg.getMinimumWidth(), rightImg.getMinimumHeight());
                giftNumView.setCompoundDrawables(null, null, rightImg, null);
                GiftNumPanel buyNumPop = new GiftNumPanel(context);
                buyNumPop.setListener(new GiftNumPanel.OnNumSelectedListener() {
                    @Override
                    public void onNumSelected(int num) {
                        DebugLog.verbose(TAG, "onNumSelected:" + num);
                        popController.dismiss();
                        Drawable rightImg = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_down_icon);
                        rightImg.setBounds(0, 0, rightImg.getMinimumWidth(), rightImg.getMinimumHeight());
                        giftNumView.setCompoundDrawables(null, null, rightImg, null);
                        // A selection of -1 is handled as the stock action: the state is saved and
                        // stockListener confirms, while the shown quantity and mode stay as they
                        // were.
                        if (num == -1) {
                            GiftState.getInstance().save();
                            stockListener.onStockConfirmed();
                        } else {
                            giftNumView.setText(String.valueOf(num));
                            GiftState.getInstance().mode = num;
                            StatRemark.insertPage(context,"309","30908");
                        }
                    }
                });
                giftNumView.getLocationOnScreen(location);
                // Centres the panel under the text. With the view at x=300, a view width of 60 and
                // a panel default width of 200, the offset is 300-100+30=230.
                buyNumPop.setOffsetX(location[0] - buyNumPop.getDefaultWidth() / 2 + giftNumView.getWidth() / 2);
                buyNumPop.setOffsetY(CommonUtil.dpToPxCtx(context,44));
                popController.setContent(buyNumPop);
                popController.showWithGravity(Gravity.BOTTOM | Gravity.LEFT);
                // Attached after showing, replacing whatever listener an earlier picker left on
                // the same popController.
                popController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Drawable rightImg = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_down_icon);
                        rightImg.setBounds(0, 0, rightImg.getMinimumWidth(), rightImg.getMinimumHeight());
                        giftNumView.setCompoundDrawables(null, null, rightImg, null);
                    }
                });
            }
        });

        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 为空时即加载中，不进行操作
                if (GiftState.getInstance().items.size() == 0) {
                    return;
                }
                Drawable rightImg = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_up_icon);
                rightImg.setBounds(0, 0, rightImg.getMinimumWidth(), rightImg.getMinimumHeight());
                nameText.setCompoundDrawables(null, null, rightImg, null);
                ArtistPickerPop artistPopPop = new ArtistPickerPop(context, GiftState.getInstance().items);
                nameText.getLocationOnScreen(location);
                artistPopPop.setOffsetX((int) (location[0] - 5 * AppConfig.density));
                artistPopPop.setOffsetY(CommonUtil.dpToPxCtx(context,44));
                artistPopPop.setListener(new ArtistPickerPop.ArtistSelectListener() {
                    @Override
                    public void onItemSelected(int index) {
                        popController.dismiss();
                        // The index is checked against the current list size before it is read, so
                        // an out-of-range index changes nothing.
                        if (index >= 0 && index < GiftState.getInstance().items.size()) {
                            RoomMember artistInfo = GiftState.getInstance().items.get(index);
                            String nickname = artistInfo.getNickname();
                            // Names wider than 10 by getStringWidth are cut to 4 with
                            // TextTruncator.
                            if (!TextUtils.isEmpty(nickname)
                                    && CommonUtil.getStringWidth(nickname) > 10) {
                                nickname = TextTruncator.truncate(artistInfo.getNickname(), 4);
                            }
                            nameText.setText(nickname);
                            GiftState.getInstance().giftInfo = artistInfo;
                            // The recipient is stored in GiftState even without a listener, but
                            // selectGiftFromInfo(true) runs only when userListener is set.
                            if (userListener != null) {
                                userListener.onUserSelected(artistInfo);
                                selectGiftFromInfo(true);
                            }
                            Drawable rightImg = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_down_icon);
                            rightImg.setBounds(0, 0, rightImg.getMinimumWidth(), rightImg.getMinimumHeight());
                            nameText.setCompoundDrawables(null, null, rightImg, null);
                            StatRemark.insertPage(context,"309","30907");
                        }
                    }
                });
                popController.setContent(artistPopPop);
                popController.showWithGravity(Gravity.BOTTOM | Gravity.LEFT);
                popController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Drawable rightImg = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_down_icon);
                        rightImg.setBounds(0, 0, rightImg.getMinimumWidth(), rightImg.getMinimumHeight());
                        nameText.setCompoundDrawables(null, null, rightImg, null);
                    }
                });
            }
        });
        contentView.findViewById(R.id.send_gift_btn).setOnClickListener(sendButtonListener);//发送礼物
        return contentView;
    }

    /**
     * Places the tip over one cell of a four-column grid. pos % 4 picks the left margin (3, 84,
     * 172 or 256 dp), and the value named top is applied as the bottom margin: 214 dp for
     * positions 0–3 and 114 dp after that. For pos 5, column 1 gives 84 dp left and 114 dp bottom.
     */
    private void setTabMargins(View view, int pos) {
        int top = CommonUtil.dpToPx(pos > 3 ? 114 : 214);
        int left = CommonUtil.dpToPx(3);
        switch (pos % 4) {
            case 1:
                left = CommonUtil.dpToPx(84);
                break;
            case 2:
                left = CommonUtil.dpToPx(172);
                break;
            case 3:
                left = CommonUtil.dpToPx(256);
                break;
        }
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, 0,
                0, top);
        // Requesting layout on the root view applies the new margins.
        contentView.requestLayout();

    }

    /**
     * Resetting tipGiftId to 0 means onGiftClick calls this again for a click on any gift whose id
     * is not 0.
     */
    @Override
    protected void onDataReady() {
        if (giftTipView != null) {
            giftTipView.setVisibility(View.GONE);
        }
        tipGiftId = 0;
    }

    /**
     * 初始化礼物种类布局
     *
     * @param layout
     * @param contentLayout
     */
    @Override
    protected void initTabViews(FrameLayout layout, final LinearLayout contentLayout) {
        // 礼物种类布局初始化
        int tabSize = GiftManager.getInstance().getCategories().size();
        // With no categories, or when GiftManager reports isLoaded, the progress view is shown and
        // no tabs are built, and tabClickListener keeps its earlier value.
        if (tabSize <= 0 || GiftManager.getInstance().isLoaded()) {
            contentView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
            return;
        } else {
            contentView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
        }
        // Each tab carries its category index as its tag; a click on the page that is already
        // current is ignored, and any other click goes through selectTab.
        tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击种类
                if (v.getTag() != null) {
                    final int newIndex = (Integer) v.getTag();

                    if (GiftState.getInstance().page != newIndex) {
                        selectTab(newIndex, contentLayout);
                    }
                }
            }
        };

        DebugLog.verbose(TAG, "tabSize = " + tabSize);
        // 如果没有保存的tab,则选择默认tab
        if (GiftState.getInstance().savedPage != -1 && GiftState.getInstance().savedPage < tabSize) { //根据保存的礼物index选中礼物列表页
            GiftState.getInstance().restore();
        } else {
            if (GiftState.getInstance().page >= tabSize) {
                GiftState.getInstance().page = tabSize - 1;
            }
            GiftCategory category = GiftManager.getInstance().getGiftCategory(GiftState.getInstance().page);
            if (category != null && category.getId() == 256 && AppSettings.getInstance().isDiamondMode()) { //钻石模式下默认选中库存礼物时，改选第一个tab
                GiftState.getInstance().page = 0;
            }
            refreshGiftList2();

            // The offset and the current gift are reset only on this default path, after
            // refreshGiftList2.
            GiftState.getInstance().offset = 0;
            GiftState.getInstance().current = null;
        }

        // 初始化礼物tab
        for (int i = 0; i < tabSize; ++i) {
            DebugLog.info(TAG, "==>init tab " + i);
            GiftCategory cat = GiftManager.getInstance().getGiftCategory(i);
            // Null categories get no tab, so tag values can skip numbers but always equal the
            // index passed to getGiftCategory.
            if (cat == null)
                continue;

            RelativeLayout tabLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.kk_room_pop_gift_title_item, null);
            TextView title = (TextView) tabLayout.findViewById(R.id.title_tv);
            ImageView redImg = (ImageView) tabLayout.findViewById(R.id.title_red_icon);
            ImageView tabLine = (ImageView) tabLayout.findViewById(R.id.title_line);
            tabLine.setVisibility(View.GONE);
            redImg.setVisibility(View.GONE);
            // 有选上的库存礼物，显示库存礼物红点
            if (cat.getId() == 256 && GiftManager.getInstance().hasSelectedStockGift()) {
                redImg.setVisibility(View.VISIBLE);
            }

            tabLayout.setTag(i); //设置索引
            tabLayout.setClickable(true);
            tabLayout.setOnClickListener(tabClickListener);
            title.setTextColor(whiteColor);
            String name = cat.getName();
            DebugLog.info(TAG, "tabName = " + name);
            if (!TextUtils.isEmpty(name))
                title.setText(name);

            // 显示当前选中的tab
            if (i == GiftState.getInstance().page) {
                tabLine.setVisibility(View.VISIBLE);
                title.setTextColor(context.getResources().getColor(R.color.kk_style_color));
                contentView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
                // Only the selected tab loads its gifts here, with reload set to true; the other
                // tabs only receive the click listener.
                showLoadingIfEmpty(cat, true);
                loadGifts(cat, true, roomId, pageIndex, false, true);
            }

            contentLayout.addView(tabLayout);
        }
    }

    /** tab选中，更新金币或者钻石标示 */
    @Override
    protected void onTabSelected(GiftCategory category) {
        /** 显示金币或钻石 */
        updateMoneyIcon(category);
    }

    /**
     * 更新余额TextView
     * @param category
     */
    private void updateMoneyText(GiftCategory category) {
        // Diamond mode shows only the exchange or fill label. Outside diamond mode, a zero balance
        // puts "0 " before that label. A non-zero balance shows the formatted getStockId value on
        // the lucky tab ("0" when there is no stockListener), or the formatted balance on other
        // tabs.
        if (goFillMoneyView != null) {
            // 钻石模式
            if (AppSettings.getInstance().isDiamondMode()) {
                if (isLuckyTab(category)) {
                    goFillMoneyView.setText(context.getString(R.string.kk_room_gift_exchange_money));
                } else {
                    goFillMoneyView.setText(context.getString(R.string.kk_room_gift_fill_money));
                }
            } else {
                // 余额为0则直接显示充值
                if (AppSettings.getInstance().getBalance() == 0) {
                    if (isLuckyTab(category)) {
                        goFillMoneyView.setText("0 " + context.getString(R.string.kk_room_gift_exchange_money));
                    } else {
                        goFillMoneyView.setText("0 " + context.getString(R.string.kk_room_gift_fill_money));
                    }
                } else {
                    // 库存礼物显示余额
                    if (isLuckyTab(category)) {
                        if (stockListener != null) {
                            goFillMoneyView.setText(CommonUtil.formatCount(stockListener.getStockId()));
                        } else {
                            goFillMoneyView.setText("0");
                        }
                    } else {
                        goFillMoneyView.setText(CommonUtil.formatCount(AppSettings.getInstance().getBalance()));
                    }
                }
            }
        }
    }

    /** 根据tab更新余额左边金币或者钻石图标 */
    private void updateMoneyIcon(GiftCategory category) {
        /** 记录当前金钱类型 */
        if (goFillMoneyView != null)
            goFillMoneyView.setTag(isLuckyTab(category)); //设置当前余额是否为钻石
        // The tag set above holds a Boolean that is true when the category is the lucky tab. The
        // same test picks the diamond or contribution icon, and updateMoneyText then refreshes the
        // label.
        if (moneyTypeImg != null) {
            if (isLuckyTab(category)) {
                moneyTypeImg.setImageResource(R.drawable.kk_meshow_gift_pop_diamond_icon);
            } else {
                moneyTypeImg.setImageResource(R.drawable.kk_meshow_vert_top_contribution);
            }
        }
        updateMoneyText(category);
    }

    /** 显示标签页内容 */
    protected void showTabContent(TextView curMonTv,LinearLayout fillSendLayout) {
        // Both views must be non-null; then the plain balance text is hidden and the fill/send row
        // is shown.
        if (curMonTv != null && fillSendLayout != null) {
            curMonTv.setVisibility(View.GONE);
            fillSendLayout.setVisibility(View.VISIBLE);
        }
    }

    /** 释放礼物滑动列表 */
    @Override
    public void release() {
        // The superclass release runs first, and then the scroller's gifts are cleared.
        super.release();
        if (giftScroller != null) {
            giftScroller.clear();
        }
    }

    @Override
    public int getDefaultWidth() {
        // The popup spans the full width and is as tall as its content.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDefaultHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public void onHide() {
        // The listener set through setDismissListener is notified on every hide, after the
        // superclass hide.
        super.onHide();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    public void setDismissListener(PopupWindow.OnDismissListener l) {
        dismissListener = l;
    }

    /** 自动切换到最后一个tab */
    public void selectLastTab() {
        // Goes from the scroll view to its first child, the tab row built in createView, and
        // clicks the tab whose tag equals the last category index. The click goes through
        // tabClickListener, so nothing happens when that page is already current or its category
        // got no tab.
        View tabLayout = contentView.findViewById(R.id.tab_layout);
        if (tabLayout != null && tabLayout instanceof ViewGroup) {
            ViewGroup gp = (ViewGroup) tabLayout;
            if (gp.getChildCount() > 0) {
                View lastTab = gp.getChildAt(0);
                if (lastTab instanceof LinearLayout) {
                    LinearLayout content = (LinearLayout) lastTab;
                    int last = GiftManager.getInstance().getCategories().size() - 1;
                    for (int i = 0; i < content.getChildCount(); i++) {
                        View child = content.getChildAt(i);
                        Object tag = child.getTag();
                        if (tag instanceof Integer && ((Integer) tag) == last) {
                            child.performClick();
                            return;
                        }
                    }
                }
            }
        }
    }

    /** 恢复暂停的礼物滑动列表的动作 */
    public void resumeGiftScroller() {
        // Uses the same refreshCurrentPage call that message 8 uses for the stock page.
        if (giftScroller != null)
            giftScroller.refreshCurrentPage();
    }

    /** 模拟点击发送按钮，主要用于语音直播拓展*/
    public void clickSendButton() {
        // Clicks through the button's own listener, so sending takes the same path as a real tap.
        View view = contentView.findViewById(R.id.send_gift_btn);
        if (view != null)
            view.performClick();
    }
}
