/*
 * Builds the gift panel of a room: a row of category tabs, a gift scroller for the chosen
 * category, a count picker and a send button. Tab index, gift count, saved gift and room id are
 * static fields, so every instance shares them and they outlive any single view. rememberSelection
 * stores the current choice, and the next buildTabs restores it. Balance, hide and loading updates
 * go through a Handler and run after the current work returns. A send must pass checks for guest
 * mode, recipient, gift and balance or stock before OnSendGiftListener receives the gift.
 */
package com.galmeto.game.room;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftTask;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class HDVideoGiftLayout extends RelativeLayout{
    
    /**
     * Message codes for the handler; each case reads the fields as they are when the message is
     * handled, not when it was sent.
     */
    private static final int MSG_UPDATE_TAB = 1;
    private static final int MSG_HIDE_TO_DRAG = 2;
    private static final int MSG_UPDATE_MONEY = 3;
    private static final int MSG_UPDATE_STOCK_GIFT_COUNT = 4;
    private static final int MSG_UPDATE_LOADING = 5;
    // category id of the stock (package) gifts
    private static final int STOCK_CATEGORY_ID = 256;

    private final String TAG = HDVideoGiftLayout.class.getSimpleName();
    private Context context;
    private GiftCountAdapter numberAdapter;
    
    private View rootView;
    private ListView numberList;
    private HDGiftScroller giftScroller;
    private TextView giftNumText;
    private TextView moneyText;
    private TextView rechargeText;
    private ImageView rechargeImage;
    private TextView sendButton;
    private ProgressBar loadingProgress;
    private ViewGroup tabLayout;
    /**
     * Tab text views in build order, so entry i is the tab whose tag is i; cleared and refilled
     * with the tab row in buildTabs.
     */
    private ArrayList<TextView> tabViews = new ArrayList<TextView>();
    
    /**
     * Receives the chosen gift, the recipient and the count once a send passes every check, plus
     * the icon position reported by the scroller.
     */
    public interface OnSendGiftListener {
        /**
         * @param selectedGift
         * @param sendto
         * @param giftCount
         * @param isOnAir whether the send animation should be shown
         */
        public void sendGift(Gift selectedGift, RoomMember sendto, int giftCount, boolean isOnAir, int selectedGiftIconXLocation, int selectedGiftIconYLocation);
    }
    
    // update UI
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The Handler is created without a Looper argument, so messages run on the thread
            // whose Looper was current when the view was constructed.
            switch (msg.what) {
                // select updated tab
            case MSG_UPDATE_TAB:
                reloadTabs();
                break;

            case MSG_HIDE_TO_DRAG:
                // Guest-mode sends end here, so the panel closes instead of sending; nothing
                // changes if it is already hidden.
                if (isShown()) {
                    setVisibility(View.GONE);
                }
                break;
            case MSG_UPDATE_MONEY:
                // Nothing is written when no category exists at selectedTabIndex; the stock
                // category keeps its per-gift stock text instead of the balance.
                GiftCategory giftCategory = GiftManager.getInstance().getGiftCategory(selectedTabIndex);
                if (null != giftCategory && giftCategory.getId() != STOCK_CATEGORY_ID) {
                    // Balance text is the localized label followed by the formatted profile time,
                    // the same value that sends are checked against.
                    moneyText.setText(getUserInfoMoneyStr() + CommonUtil.formatNumber(CommonSettings.getInstance().getProfileTime()));
                }
                break;
            case MSG_UPDATE_STOCK_GIFT_COUNT:
                Gift gift = giftScroller.getSelectedGift();
                DebugLog.verbose(TAG, "MSG_UPDATE_STOCK_GIFT_COUNT , getSelectedGift = " + gift);
                // Only a GiftTask is treated as a stock gift; its count is read fresh from the
                // manager by id, and the stock category is reloaded with the same flags buildTabs
                // uses for the selected tab.
                if (null != gift && gift instanceof GiftTask) {
                    GiftTask giftTask = GiftManager.getInstance().getStockGift(gift.getId());
                    GiftCategory stockCategory = GiftManager.getInstance().getStockCategory();
                    if (stockCategory != null) {
                        giftScroller.setGifts(stockCategory, true, roomId, false);
                    }
                    if (null != giftTask) {
                        String tipMoneyStr = giftTask.getName() + ":" + giftTask.getCount() + giftTask.getUnit();
                        moneyText.setText(tipMoneyStr);
                    } else {
                        moneyText.setText(getUserInfoMoneyStr() + CommonUtil.formatNumber(CommonSettings.getInstance().getProfileTime()));
                        rechargeText.setVisibility(View.VISIBLE);
                        rechargeImage.setVisibility(View.VISIBLE);
                    };
                } else {
                    moneyText.setText(getUserInfoMoneyStr() + CommonUtil.formatNumber(CommonSettings.getInstance().getProfileTime()));
                    rechargeText.setVisibility(View.VISIBLE);
                    rechargeImage.setVisibility(View.VISIBLE);
                }
                break;
            case MSG_UPDATE_LOADING:
                // This only shows the spinner; buildTabs and the tab click hide it again.
                loadingProgress.setVisibility(View.VISIBLE);
                break;
            }
        }
    };

    private OnSendGiftListener sendListener;
    /**
     * Static, so the saved gift survives across instances; setRoomid clears it when the room
     * changes.
     */
    private static Gift lastSelectedGift;
    private static final int unselectedTabColor = Color.parseColor("#a1a1a1");
    private static final int selectedTabColor = Color.parseColor("#ffd143");
    /**
     * Gifts per send, set from the count picker; it starts at 1 and later instances keep the last
     * choice.
     */
    private static int giftCount = 1;
    private static int selectedTabIndex = 0;
    /**
     * -1 means no saved tab; any other value overrides the default tab in buildTabs if it is below
     * the tab count.
     */
    private static int savedTabIndex = -1;
    private static long roomId = -1;
    private RoomMember sendTo;
    /**
     * Stored so it can be passed to the scroller; initView runs before any setter, so the scroller
     * first receives null here.
     */
    private HDGiftScroller.PreClickListener preClickListener;
    private OnClickListener fillMoneyListener;

    
    public HDVideoGiftLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public HDVideoGiftLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public HDVideoGiftLayout(Context context) {
        super(context);
        this.context = context;
        initView();
        
    }
    
    /**
     * Returns null only when context is null; the constructors set context before initView runs.
     */
    private String getUserInfoMoneyStr()
    {
        if(context == null)
        {
            return null;
        }else
        {
            return context.getString(R.string.kk_userinfo_money_beans);
        }
    
    }

    
    /**
     * Inflates the layout into this view and wires the children. In the layout editor it returns
     * at once and leaves every view field null. The public setters that touch child views depend
     * on this having run.
     */
    @SuppressLint("NewApi")
    private void initView() {
        if (isInEditMode()) {
            return;
        }
        
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.kk_room_mode_hdvideo_gift, this);
        numberList = (ListView) rootView.findViewById(R.id.num_sel_list);
        // setOverScrollMode exists only from API level 9, hence the version check and the lint
        // suppression.
        if(android.os.Build.VERSION.SDK_INT>8){
            numberList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        numberList.setVisibility(View.GONE);
        numberAdapter = new GiftCountAdapter();
        numberList.setAdapter(numberAdapter);
        loadingProgress = (ProgressBar)rootView.findViewById(R.id.loading_progress);
        
        tabLayout = (ViewGroup) rootView.findViewById(R.id.tab_layout);
        giftScroller = (HDGiftScroller) rootView.findViewById(R.id.giftscroller);
        giftScroller.setOnPreClickListener(preClickListener);
        giftScroller.setGiftSelectListener(giftSelectListener);
        
        // Needs loadingProgress and giftScroller assigned above, because buildTabs uses both.
        buildTabs(rootView);
        // money
        moneyText = (TextView) rootView.findViewById(R.id.cur_mon);
        moneyText.setMovementMethod(LinkMovementMethod.getInstance());
        // Only posts a message; moneyText is assigned first, and the text is set after the
        // constructor has returned.
        refreshMoneyText();
        
        // recharge button
         rechargeText = (TextView) rootView.findViewById(R.id.recharge_text);
         rechargeImage = (ImageView) rootView.findViewById(R.id.recharge_image);

        giftNumText = (TextView) rootView.findViewById(R.id.gift_num_edit);
        giftNumText.setText(String.valueOf(giftCount));
        // Tapping the count field toggles the count list open or closed.
        giftNumText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (numberList.getVisibility() == View.VISIBLE) {
                    numberList.setVisibility(View.GONE);
                } else {
                    numberList.setVisibility(View.VISIBLE);
                }
            }
        });
        
        sendButton = (TextView) rootView.findViewById(R.id.send_gift_btn);

        sendButton.setOnClickListener(sendClickListener);

        // A tap elsewhere in the panel closes an open count list.
        rootView.findViewById(R.id.mode_hdvideo_gift_view).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (numberList.getVisibility() == View.VISIBLE) {
                    numberList.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Rebuilds the tab row only when the manager has categories and isLoaded() returns false;
     * otherwise it shows the spinner. The selected tab is the chooseDefaultTab result, replaced by
     * savedTabIndex when that is below the tab count. Only that tab's gifts are loaded, and the
     * saved gift is reselected. Each tab stores its index as a tag, which the shared listener uses
     * to recolor tabs and load gifts.
     */
    private void buildTabs(final View v) {
        int len = GiftManager.getInstance().getCategories().size();
        if (len > 0 && !GiftManager.getInstance().isLoaded()) {
            loadingProgress.setVisibility(View.GONE);
            Collection<GiftCategory> fiexdgifts = GiftManager.getInstance().getCategories();
            ArrayList<GiftCategory> categoryList = new ArrayList<GiftCategory>();
            // Copied into a list so each category can be fetched by its position while the tabs
            // are built.
            Iterator<GiftCategory> it = fiexdgifts.iterator();
            while (it.hasNext()) {
                categoryList.add(it.next());
            }
            tabLayout.setVisibility(View.VISIBLE);
            // Old tabs and their list entries are dropped first, so a rebuild does not duplicate
            // tabs.
            tabLayout.removeAllViews();
            
            tabViews.clear();
            View tabview;
            len = categoryList.size();
            
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Views without an index tag are ignored.
                    if (null == view.getTag())
                        return;
                    int index = (Integer) view.getTag();
                    // The tab index is used directly as the manager's category index.
                    GiftCategory gcat = GiftManager.getInstance().getGiftCategory(index);

                    // Clicking the tab that is already selected does nothing. Both recolors are
                    // bounds-checked against tabViews, so an index outside the current tabs is
                    // skipped rather than thrown.
                    if (selectedTabIndex != index) {
                        int tabNum = tabViews.size();
                        if(selectedTabIndex >= 0 && selectedTabIndex < tabNum)
                            tabViews.get(selectedTabIndex).setTextColor(unselectedTabColor);

                        if(index >= 0 && index < tabNum)
                            tabViews.get(index).setTextColor(selectedTabColor);
                        
                        v.findViewById(R.id.loading_progress).setVisibility(View.GONE);
                        if (gcat != null) {
                            giftScroller.setGifts(gcat, false, roomId, true);
                        }
                        // Set last, because the old tab was recolored using the previous value.
                        selectedTabIndex = index;
                    }
                }
            };
            // rebuild tabs finally
            chooseDefaultTab();
            // A saved tab overrides the default one when it is still within the tab count.
            if(savedTabIndex != -1 && savedTabIndex < len)
            selectedTabIndex = savedTabIndex;
            for (int i = 0; i < len; i++) {
                GiftCategory gcat = categoryList.get(i);
                tabview = getTabView();
                final TextView tab = (TextView) tabview.findViewById(R.id.tab);
                tab.setTag(Integer.valueOf(i));
                View line = tabview.findViewById(R.id.line);
                tab.setClickable(true);
                tab.setOnClickListener(listener);
                tab.setText(gcat.getName());
                // Every tab except the first shows its line view.
                if (i != 0) {
                    line.setVisibility(View.VISIBLE);
                } else {
                    line.setVisibility(View.GONE);
                }
                if (i == selectedTabIndex) {
                    tab.setTextColor(selectedTabColor);
                    // The selected tab's gifts are set before the saved gift is reapplied, so that
                    // gift can be found among them.
                    giftScroller.setGifts(gcat, true, roomId, false);
                    if (lastSelectedGift != null)
                        giftScroller.setSelectedGift(lastSelectedGift);
                } else {
                    tab.setTextColor(unselectedTabColor);
                }
                tabViews.add(tab);
                tabLayout.addView(tabview);
            }
        } else {
            loadingProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the default tab. With two or more categories it looks up the giftTypeB category; if
     * any of its gifts has order 0, that tab is chosen, otherwise the next index, otherwise the
     * previous one. Example: with 4 categories, that category at index 3 and no order-0 gift, 4 is
     * not below 4, so index 2 is chosen. With fewer than two categories, or when the category is
     * not found, index 0 is used.
     */
    private void chooseDefaultTab() {
        ArrayList<GiftCategory> categories = (ArrayList<GiftCategory>) GiftManager.getInstance().getCategories();
        if (categories != null && categories.size() > 1) {
            GiftCategory bigCat = GiftManager.getInstance().getCategoryById(GiftManager.getInstance().giftTypeB);
            if (null != bigCat) {
                int bigCatIndex = categories.indexOf(bigCat);
                if (bigCatIndex > -1) {
                    ArrayList<Gift> array = bigCat.getGifts();
                    if (null != array) {
                        for (int i = 0; i < array.size(); i++) {
                            Gift g = array.get(i);
                            if (g.getOrder() == 0) {
                                selectedTabIndex = bigCatIndex;
                                return;
                            }
                        }
                    }
                    if (bigCatIndex + 1 < categories.size() && (bigCatIndex + 1) >= 0) {
                        selectedTabIndex = bigCatIndex + 1;
                        return;
                    } else if (bigCatIndex - 1 >= 0 && bigCatIndex - 1 < categories.size()) {
                        selectedTabIndex = bigCatIndex - 1;
                        return;
                    }
                    selectedTabIndex = bigCatIndex;
                    return;
                }
            }
            selectedTabIndex = 0;
        } else {
            selectedTabIndex = 0;
        }
    }

    /**
     * Stores the tab, the scroller page and the gift in static fields so the next buildTabs
     * restores them, even in a new instance; each send calls this first.
     */
    public void rememberSelection() {
        savedTabIndex = selectedTabIndex;
        giftScroller.saveCurrentPage();
        lastSelectedGift = giftScroller.getSelectedGift();
    }
    
    private View getTabView() {
        return LayoutInflater.from(context).inflate(R.layout.kk_room_gift_tab, null);
    }
    
    /**
     * Rows show countLabels, but a tap uses counts[position], so the two arrays are matched by
     * position; for example, the fifth row sets giftCount to 66.
     */
    private class GiftCountAdapter extends BaseAdapter {
        private int[] counts = new int[] { 1, 5, 10, 20, 66, 188, 520, 666, 1314, 3344 };

        /**
         * Loaded when the adapter is created in initView; getCount uses the length of this array.
         */
        private String[] countLabels = getResources().getStringArray(R.array.kk_send_gift_count_arr);

        @Override
        public int getCount() {
            return countLabels == null ? 0 : countLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kk_gift_num_select_item, null);
            TextView num = (TextView) convertView.findViewById(R.id.item);
            num.setText(String.valueOf(countLabels[position]));
            num.setBackgroundResource(R.drawable.kk_room_gift_num_sel_item_selector);
            num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numberList.setVisibility(View.GONE);
                    giftCount = counts[position];
                    giftNumText.setText(String.valueOf(giftCount));
                    // Redraws the list and reruns the gift-selection handler so the money text
                    // fits the current gift.
                    notifyDataSetChanged();
                    giftSelectListener.onGiftSelected(giftScroller.getSelectedGift());
                }
            });
            return convertView;
        }
    }

    /** 礼物选中监听器。 **/
    private HDGiftScroller.GiftSelectListener giftSelectListener = new HDGiftScroller.GiftSelectListener() {

        @Override
        public void onGiftSelected(Gift selectedGift) {
            DebugLog.verbose(TAG, "onGiftSelected : " + selectedGift);
            if (null != selectedGift) {
                numberList.setVisibility(View.GONE);
                int tabGiftType = GiftManager.getInstance().getGiftCategory(selectedTabIndex).getId();
                DebugLog.info(TAG, "getSelectedGiftCatagoryid = " + tabGiftType);
                if (tabGiftType == STOCK_CATEGORY_ID) {
                    GiftTask giftTask = (GiftTask) selectedGift;
                    String tipMoneyStr = giftTask.getName() + ":" + giftTask.getCount() + giftTask.getUnit();
                    moneyText.setText(tipMoneyStr);
                } else {

                    moneyText.setText(getUserInfoMoneyStr() + CommonUtil.formatNumber(CommonSettings.getInstance().getProfileTime()));
                    rechargeText.setVisibility(View.VISIBLE);
                    rechargeImage.setVisibility(View.VISIBLE);          
                }

            }
        }
    };

    /**
     * send 送礼物。 
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DebugLog.verbose(TAG, "sendGiftListener onClick , needShowSendAnim " + giftScroller.isNeedShowSendAnim());
            DebugLog.verbose(TAG, "sendGiftListener onClick , getSelectedGift " + giftScroller.getSelectedGift());
            
            long purchaserId = sendTo.getUserId();
            if(CommonSettings.getInstance().isGuestMode()){
                handler.sendEmptyMessage(MSG_HIDE_TO_DRAG);
            }else if(purchaserId <= 0){
                CommonUtil.showShortToastById(context, R.string.kk_send_to_who);
            }else {
                Gift sgift = giftScroller.getSelectedGift();
                if (null == sgift) {
                    CommonUtil.showShortToastById(context, R.string.kk_select_a_gift);
                } else if (GiftManager.getInstance().getGiftCategory(selectedTabIndex).getId() == STOCK_CATEGORY_ID) {
                    GiftTask stockGt = (GiftTask) sgift;
                    if(stockGt.getCount() < giftCount){
                        CommonUtil.showShortToast(context, context.getString(R.string.kk_gift_stock_no_enough, stockGt.getName()));
                    }else if(sendListener != null) {
                        // Saved before the callback so the current tab, page and gift return when
                        // the tabs are rebuilt.
                        rememberSelection();
                        sendListener.sendGift(giftScroller.getSelectedGift(), sendTo, giftCount, giftScroller.isNeedShowSendAnim(), giftScroller.getSelectedGiftIconX(), giftScroller.getSelectedGiftIconY());
                    }
                } else if (sgift.getSortTime() * giftCount <= CommonSettings.getInstance().getProfileTime()) {
                    if(sendListener != null) {
                        rememberSelection();
                        sendListener.sendGift(giftScroller.getSelectedGift(), sendTo, giftCount, giftScroller.isNeedShowSendAnim(), giftScroller.getSelectedGiftIconX(), giftScroller.getSelectedGiftIconY());
                    }
                }
            }
        }
    };
    
    /**
     * A new room clears the saved tab and gift and resets the scroller's static state, so the next
     * build uses the default tab; the tab row stays hidden until buildTabs shows it again.
     */
    public void setRoomid(long roomId) {
        savedTabIndex = -1;
        lastSelectedGift = null;
        HDGiftScroller.reset();
        HDGiftScroller.resetPage();
        HDVideoGiftLayout.roomId = roomId;
        tabLayout.setVisibility(View.GONE);
    }
    
    public void refreshMoneyText() {
        // Posts a message instead of writing the text, so the update runs on the handler's thread.
        handler.sendEmptyMessage(MSG_UPDATE_MONEY);
    }
    
    private void reloadTabs() {
        // Reached through MSG_UPDATE_TAB.
        buildTabs(rootView);
    }
    
    public void setOnPreClickListener(HDGiftScroller.PreClickListener listener) {
        preClickListener = listener;
        // Applied to the scroller at once when the view is inflated; in edit mode the scroller is
        // null.
        if(giftScroller != null)
            giftScroller.setOnPreClickListener(preClickListener);
    };
    
    /**
     * set send listener called when click the send button.
     * @param listener
     */
    public void setGiftSendListener(OnSendGiftListener listener) {
        sendListener = listener;
    }

    public void setFillMoneyListener(OnClickListener listener) {
        this.fillMoneyListener = listener;
        // Requires initView to have run, because the listener is set on the recharge views
        // directly.
        rechargeText.setOnClickListener(fillMoneyListener);
        rechargeImage.setOnClickListener(fillMoneyListener);
    }

    public void setCurSendTo(RoomMember sendTo) {
        // This recipient is read by the send button.
        this.sendTo = sendTo;
    }

}
