/*
 * Builds and drives a landscape gift-sending panel that sits at the right edge of the screen.
 * createView inflates the layout and wires the gift grid, the category tabs, the recharge button,
 * the quantity picker and the receiver selector. Most state lives in the shared
 * GiftState.getInstance() object: the chosen receiver giftInfo, the candidate receivers items, the
 * current page and the quantity mode. Click handlers write this state, and changeSendToList
 * switches the receiver area between one chosen receiver and a scrollable list of all receivers.
 * createView must run first, because the other methods use the views it assigns.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftState;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

/**
 * 横屏送礼面板。
 * 布局：右侧 270dp 全高浮层。
 */
public class HoriRoomGiftPopup extends GiftPopLayout {
    /**
     * Tag passed to every DebugLog call in this class, so log lines from this panel can be
     * filtered together.
     */
    private final String logTag = "HoriRoomGiftPop";
    
    // 当前是否在操作列表中
    private boolean sendToList = false;
    
    /** 数量显示文本框 */
    private TextView numEdit;
    
    /** 充值按钮 */
    private TextView fillButton;
    
    /** 货币类型图标 */
    private ImageView moneyTypeImage;
    
    /** 礼物列表视图 */
    private GridView listView;
    
    /** 礼物数据适配器 */
    private GiftGridAdapter adapter;
    
    /** 无礼物数据提示 */
    private View noData;
    
    /** 无礼物提示文本 */
    private TextView noDataTv;

    /** 已选接收者视图 */
    private View anchorView;

    /**
     * Only hands the arguments to the superclass; no views exist until createView runs.
     */
    public HoriRoomGiftPopup(Context context, View view) {
        super(context, view);
    }

    /** 当前选中的接收者仍在列表中时保持显示，否则展开接收者列表 */
    public void refreshReceiver() {
        // A member counts as still present only when both its userId and its artistId equal those
        // of giftInfo. If giftInfo or items is null, found stays false.
        boolean found = false;
        if (GiftState.getInstance().giftInfo != null && GiftState.getInstance().items != null) {
            for (RoomMember member : GiftState.getInstance().items) {
                if (member.getUserId() == GiftState.getInstance().giftInfo.getUserId()
                        && member.artistId == GiftState.getInstance().giftInfo.artistId) {
                    found = true;
                    break;
                }
            }
        }
        if (!found) {
            // Zero for both ids means changeSendToList highlights no entry in the rebuilt list.
            changeSendToList(true, 0, 0);
        } else {
            // Keeps the current mode; if the list was showing, it is rebuilt with the matching
            // receiver highlighted.
            changeSendToList(sendToList, GiftState.getInstance().giftInfo.getUserId(), GiftState.getInstance().giftInfo.artistId);
        }
    }
    
    /**
     * Inflates and wires the whole panel in a fixed order. Views used by later helpers, such as
     * fillButton, moneyTypeImage, anchorView and scrollView, are assigned before the helper that
     * reads them is called, because those helpers skip their work when the view is still null.
     */
    @SuppressLint({"NewApi", "InflateParams"})
    @Override
    public View createView() {
        DebugLog.info(logTag, "init View");
        
        contentView = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_gift_hori_layout, null);
        noData = contentView.findViewById(R.id.no_data);
        noDataTv = (TextView) contentView.findViewById(R.id.no_data_tv);
        
        // 礼物网格 + 滚动
        listView = (GridView) contentView.findViewById(R.id.giftsList);
        // The adapter takes its gift click and scroller listeners from the superclass, so taps on
        // a gift are handled there and not in this class.
        adapter = new GiftGridAdapter(context);
        adapter.setGiftClickListener(giftListener);
        adapter.setScrollerListener(scrollerListener);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Passes the visible window to the adapter on every scroll event. For example,
                // firstVisibleItem 6 with 12 visible items covers positions 6 through 17.
                adapter.releaseUnseenSelections(firstVisibleItem, visibleItemCount);
            }
        });
        
        contentView.setFocusable(true);
        
        // 初始化 Tab 栏
        DebugLog.info(logTag, "init tabLayout");
        // Restores the saved GiftState before the first gift selection and before the tab bar is
        // built. initTabViews may restore again when a saved page fits the tab count.
        GiftState.getInstance().restore();
        selectGiftFromInfo(false);
        
        // 关闭按钮
        RelativeLayout relativeLayout = (RelativeLayout) contentView.findViewById(R.id.tab_close);
        relativeLayout.setOnClickListener(innerClickListener);
        
        // Tab 栏
        HorizontalScrollView tabScrollView = (HorizontalScrollView) contentView.findViewById(R.id.tab_layout);
        // A HorizontalScrollView may hold only one child, so the tabs go into this single
        // LinearLayout, which initTabViews fills.
        LinearLayout tabLinear = new LinearLayout(context);
        tabScrollView.addView(tabLinear);
        initTabViews(tabScrollView, tabLinear);
        
        // 余额显示
        TextView moneyEdit = (TextView) contentView.findViewById(R.id.cur_mon);
        moneyEdit.setMovementMethod(LinkMovementMethod.getInstance());
        moneyEdit.setText(CommonUtil.formatCount(AppSettings.getInstance().getBalance()));
        
        // 充值按钮
        GiftCategory giftCategory = GiftManager.getInstance().getGiftCategory(GiftState.getInstance().page);
        moneyTypeImage = (ImageView) contentView.findViewById(R.id.money_type_img);
        fillButton = (TextView) contentView.findViewById(R.id.go_fill_mon);
        fillButton.setOnClickListener(clickListener);
        updateMoneyType(giftCategory);
        
        // 充值布局
        LinearLayout recharge_lay = (LinearLayout) contentView.findViewById(R.id.fill_send_layout);
        // Hides moneyEdit and shows the recharge layout, so the balance reaches the user through
        // the fillButton text that updateFillText sets.
        showFillLayout(moneyEdit, recharge_lay);

        // 数量选择
        numEdit = (TextView) contentView.findViewById(R.id.gift_num_edit);
        // Shared output buffer for getLocationOnScreen, reused by both the quantity picker and the
        // receiver picker.
        location = new int[2];
        nameText = (TextView) contentView.findViewById(R.id.send_to_edit);
        // nameText starts hidden; receivers are picked through anchorView and the scrollable list
        // instead.
        nameText.setVisibility(View.GONE);

        anchorView = contentView.findViewById(R.id.selected_view);
        scrollView = (HorizontalScrollView) contentView.findViewById(R.id.receive_list);
        // Gives the receiver scroll view an empty LinearLayout child. changeSendToList fills only
        // a first child that is a LinearLayout, so without this line the list mode would show
        // nothing.
        scrollView.addView(new LinearLayout(context));
        anchorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the chosen receiver reopens the full list with that receiver
                // highlighted. With no giftInfo, both ids are 0 and nothing is highlighted.
                long userId = GiftState.getInstance().giftInfo != null  ? GiftState.getInstance().giftInfo.getUserId() : 0;
                long artistId = GiftState.getInstance().giftInfo != null ? GiftState.getInstance().giftInfo.artistId : 0;
                changeSendToList(true, userId, artistId);
            }
        });

        // Must come after anchorView and scrollView are assigned, or changeSendToList returns at
        // once and the receiver area keeps its layout defaults.
        syncSelectedReceiver();
        // The quantity field shows GiftState.mode, and onNumSelected updates both of them
        // together.
        numEdit.setText("" + GiftState.getInstance().mode);
        numEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable drawable= context.getResources().getDrawable(
                        R.drawable.kk_room_gift_pop_up_icon);
                // setCompoundDrawables draws a drawable using its own bounds, so the bounds are
                // set to the minimum size first; otherwise the arrow icon would not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                numEdit.setCompoundDrawables(null, null, drawable, null);
                GiftNumPanel panel = new GiftNumPanel(context);
                panel.setListener(new GiftNumPanel.OnNumSelectedListener() {
                    @Override
                    public void onNumSelected(int num) {
                        DebugLog.verbose(logTag, "onNumSelected:" + num);
                        popController.dismiss();
                        Drawable drawable = context.getResources().getDrawable(
                                R.drawable.kk_room_gift_pop_down_icon);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        numEdit.setCompoundDrawables(null, null, drawable, null);
                        // A value of -1 from the panel does not set a quantity. It clears all
                        // GiftState and tells stockListener to confirm, while any other value
                        // becomes both the displayed number and GiftState.mode.
                        if (num == -1)
                        {
                            GiftState.getInstance().clearAll();
                            stockListener.onStockConfirmed();
                        }
                        else {
                            numEdit.setText(String.valueOf(num));
                            GiftState.getInstance().mode = num;
                            StatRemark.insertPage(context, "309", "30908");
                        }
                    }
                });
                numEdit.getLocationOnScreen(location);
                // Centers the picker under numEdit. For example, numEdit at x 500 with width 80
                // and a panel 200 wide gives 500 - 100 + 40 = 440.
                int offsetx = location[0] - panel.getDefaultWidth() / 2 + numEdit.getWidth() / 2;
                panel.setOffsetX(offsetx);
                panel.setOffsetY(CommonUtil.dpToPxCtx(context, 44));
                popController.setContent(panel);
                popController.showWithGravity(Gravity.LEFT | Gravity.BOTTOM);
                // Resets the arrow to its down state on any kind of dismissal, not just after a
                // number is picked.
                popController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Drawable drawable = context.getResources().getDrawable(
                                R.drawable.kk_room_gift_pop_down_icon);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        numEdit.setCompoundDrawables(null, null, drawable, null);
                    }
                });
            }
        });
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when there are no candidate receivers; items must not be null here,
                // since size() is called on it directly.
                if (GiftState.getInstance().items.size() == 0)
                    return;
                Drawable drawable = context.getResources().getDrawable(
                        R.drawable.kk_room_gift_pop_up_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                nameText.setCompoundDrawables(null, null, drawable, null);
                ArtistPickerPop pop = new ArtistPickerPop(context, GiftState.getInstance().items);
                nameText.getLocationOnScreen(location);
                // Places the picker 5dp to the left of nameText. At density 3 that is location[0]
                // - 15 px.
                pop.setOffsetX((int) (location[0] - 5 * AppConfig.density));
                pop.setOffsetY(CommonUtil.dpToPxCtx(context, 44));
                pop.setListener(new ArtistPickerPop.ArtistSelectListener() {
                    @Override
                    public void onItemSelected(int pos) {
                        popController.dismiss();
                        // An out-of-range position changes no state; the arrow is still reset by
                        // the dismiss listener.
                        if (pos >= 0 && pos < GiftState.getInstance().items.size()) {
                            RoomMember receiver = GiftState.getInstance().items.get(pos);
                            String name = receiver.getNickname();
                            // A nickname whose getStringWidth exceeds 10 is shortened with
                            // truncate(..., 4), the same rule used everywhere in this class that
                            // shows a receiver name.
                            if (!TextUtils.isEmpty(name) && CommonUtil.getStringWidth(name) > 10)
                                name = ChatCallback.TextTruncator.truncate(receiver.getNickname(), 4);
                            nameText.setText(name);
                            GiftState.getInstance().giftInfo = receiver;
                            // The gift reselection runs only when a userListener is set; giftInfo
                            // is updated either way.
                            if (userListener != null) {
                                userListener.onUserSelected(receiver);
                                selectGiftFromInfo(false);
                            }
                            Drawable drawable = context.getResources().getDrawable(
                                    R.drawable.kk_room_gift_pop_down_icon);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            nameText.setCompoundDrawables(null, null, drawable, null);
                            StatRemark.insertPage(context, "309", "30907");
                        }
                    }
                });
                popController.setContent(pop);
                popController.showWithGravity(Gravity.LEFT | Gravity.BOTTOM);
                popController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Drawable drawable = context.getResources().getDrawable(
                                R.drawable.kk_room_gift_pop_down_icon);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        nameText.setCompoundDrawables(null, null, drawable, null);
                    }
                });
            }
        });
        // Sending is handled entirely by the superclass listener, which reads GiftState for the
        // gift, quantity and receiver.
        contentView.findViewById(R.id.send_gift_btn).setOnClickListener(sendButtonListener);
        return contentView;
    }
    
    /**
     * With no receiver chosen, the list opens with nothing highlighted; otherwise the
     * single-receiver view shows the chosen receiver's ids.
     */
    protected void syncSelectedReceiver() {
        changeSendToList(GiftState.getInstance().giftInfo == null, GiftState.getInstance().giftInfo != null ? GiftState.getInstance().giftInfo.getUserId() : 0, GiftState.getInstance().giftInfo != null ? GiftState.getInstance().giftInfo.artistId : 0);
    }

    public void refreshView(){

    }

    /**
     * flag true shows the scrollable receiver list with the entry matching userId or artistId
     * highlighted; flag false shows the chosen receiver alone. When flag is false, giftInfo must
     * not be null, because its fields are read without a check.
     */
    protected void changeSendToList(boolean flag, long userId, long artistId) {
        DebugLog.info(logTag, "changeSendToList need ROOM_ARTIST_RECEIVER_INFO data ");
        // Called before createView has assigned these views, it returns without changing
        // sendToList or any layout.
        if (null == anchorView || null == scrollView)
            return;
        sendToList = flag;
        if (!flag) // 礼物面板
        {
            scrollView.setVisibility(View.GONE);
            anchorView.setVisibility(View.VISIBLE);
            String name = GiftState.getInstance().giftInfo.getNickname();
            if (!TextUtils.isEmpty(name) && CommonUtil.getStringWidth(name) > 10)
                name = ChatCallback.TextTruncator.truncate(GiftState.getInstance().giftInfo.getNickname(), 4);
            ((TextView) contentView.findViewById(R.id.selected_name)).setText(name);
            // Gender 1 picks the men's default avatar, and every other value picks the women's.
            int headId;
            final CircleImageView headView = (CircleImageView) contentView.findViewById(R.id.selected_head);
            headView.setDrawBackground(false);
            if (GiftState.getInstance().giftInfo.getGender() == 1) {
                headId = R.drawable.kk_head_avatar_men;
            } else {
                headId = R.drawable.kk_head_avatar_women;
            }
            // The default avatar is set first so it shows while Glide loads, and error(headId)
            // keeps it if the load fails. Loading through the application context ties the request
            // to the application lifecycle rather than to a screen.
            if (!TextUtils.isEmpty(GiftState.getInstance().giftInfo.getAvatarUrl())) {
                headView.setImageResource(headId);
                Glide.with(KKCommonApplication.getInstance()).load(GiftState.getInstance().giftInfo.getAvatarUrl()).asBitmap().error(headId).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        headView.setImageBitmap(bitmap);
                    }
                });
            } else {
                headView.setImageDrawable(KKCommonApplication.getInstance().getResources().getDrawable(
                        headId));
            }
            
            
        } else // 名称列表
        {
            // 隐藏右边的photo + 昵称
            anchorView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            RoomMember receiver;
            // Fills only the LinearLayout that createView added as the scroll view's child.
            if (scrollView.getChildAt(0) instanceof LinearLayout) {
                LinearLayout listLayout = (LinearLayout) scrollView.getChildAt(0);
                // Clearing first makes each call rebuild the list instead of adding duplicate
                // entries.
                listLayout.removeAllViews(); // 清空当前数据重新显示
                // A null items list leaves the list empty, and null entries are skipped.
                for (int i = 0; GiftState.getInstance().items != null && i < GiftState.getInstance().items.size(); i++) {
                    receiver = GiftState.getInstance().items.get(i);
                    if (receiver != null) {
                        LinearLayout item = (LinearLayout) LayoutInflater.from(context).inflate(
                                R.layout.kk_room_gift_send_item_layout, null);
                        CircleImageView headCiv = (CircleImageView) item.findViewById(R.id.item_head);
                        TextView nameTv = (TextView) item.findViewById(R.id.item_name);
                        String name = receiver.getNickname();
                        if (!TextUtils.isEmpty(name) && CommonUtil.getStringWidth(name) > 10)
                            name = ChatCallback.TextTruncator.truncate(receiver.getNickname(), 4);
                        nameTv.setText(name);
                        // A nonzero userId is matched against user ids only; otherwise a nonzero
                        // artistId is matched against artist ids; when both are 0 nothing is
                        // highlighted. For example, userId 0 with artistId 7 highlights the entry
                        // whose artistId is 7. The border is 1dp in every case and only its color
                        // changes, so each entry keeps the same size.
                        if(userId != 0) {
                            if (receiver.getUserId() == userId) {
                                headCiv.setBorderColor(context.getResources()
                                        .getColor(R.color.kk_style_color));
                                headCiv.setBorderWidth(CommonUtil.dpToPxCtx(context, 1));
                                nameTv.setTextColor(context.getResources().getColor(R.color.kk_style_color));
                            } else {
                                headCiv.setBorderColor(context.getResources()
                                        .getColor(R.color.transparent));
                                headCiv.setBorderWidth(CommonUtil.dpToPxCtx(context, 1));
                                nameTv.setTextColor(context.getResources().getColor(R.color.kk_999999));
                            }
                        } else if(artistId != 0) {
                            if (receiver.artistId == artistId) {
                                headCiv.setBorderColor(context.getResources()
                                        .getColor(R.color.kk_style_color));
                                headCiv.setBorderWidth(CommonUtil.dpToPxCtx(context, 1));
                                nameTv.setTextColor(context.getResources().getColor(R.color.kk_style_color));
                            } else {
                                headCiv.setBorderColor(context.getResources()
                                        .getColor(R.color.transparent));
                                headCiv.setBorderWidth(CommonUtil.dpToPxCtx(context, 1));
                                nameTv.setTextColor(context.getResources().getColor(R.color.kk_999999));
                            }
                        } else {
                            headCiv.setBorderColor(context.getResources()
                                    .getColor(R.color.transparent));
                            headCiv.setBorderWidth(CommonUtil.dpToPxCtx(context, 1));
                            nameTv.setTextColor(context.getResources().getColor(R.color.kk_999999));
                        }

                        final CircleImageView headView = headCiv;
                        int headId;
                        if (receiver.getGender() == 1) {
                            headId = R.drawable.kk_head_avatar_men;
                        } else {
                            headId = R.drawable.kk_head_avatar_women;
                        }
                        if (!TextUtils.isEmpty(receiver.getAvatarUrl())) {
                            headView.setImageResource(headId);
                            Glide.with(KKCommonApplication.getInstance()).load(receiver.getAvatarUrl()).asBitmap().error(headId).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                                    headView.setImageBitmap(bitmap);
                                }
                            });
                        } else {
                            headView.setImageDrawable(KKCommonApplication.getInstance().getResources().getDrawable(
                                    headId));
                        }
                        // A final copy so the click handler keeps the member for this entry, not
                        // the loop variable.
                        final RoomMember member = receiver;
                        item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Picking an entry stores it as the receiver, switches to the
                                // single-receiver view and reselects the gift for the new
                                // receiver.
                                GiftState.getInstance().giftInfo = member;
                                changeSendToList(false, member.getUserId(), member.artistId);
                                selectGiftFromInfo(false);
                            }
                        });
                        listLayout.addView(item);
                    }
                }
            }
        }
        // The receiver area is 100dp high in list mode and 54dp otherwise. At density 2 that is
        // 200 px or 108 px, with the cast dropping any fraction.
        View view = contentView.findViewById(R.id.receive_view);
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if(flag)
            l.height = (int) (100 * AppConfig.density);
        else
            l.height = (int) (54 * AppConfig.density);
        view.setLayoutParams(l);
    }

    /**
     * Returning true marks a message as handled here, and false leaves it to the caller. A null
     * message counts as handled.
     */
    @Override
    protected boolean handleExtraMessage(Message msg) {
        if (msg == null) {
            return true;
        }
        switch (msg.what) {
            case 8: {
                GiftCategory category = GiftManager.getInstance().getGiftCategory(GiftState.getInstance().page);
                // Message 8 redraws the grid only while the current page's category has id 256,
                // but it reports the message as handled in every case.
                if (category != null && category.getId() == 256) {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                return true;
            }
            default:
                return false;
        }
    }
    
    /** 更新余额显示 */
    public void refreshMoneyDisplay(long balance) {
        // The button text is rebuilt from the current page's category and the balance in
        // AppSettings, through the same rules updateFillText applies on tab changes.
        updateFillText(GiftManager.getInstance().getGiftCategory(GiftState.getInstance().page));
    }
    
    /**
     * Of the parameters, only giftCategory and uid are used; giftCategory must not be null.
     */
    @Override
    protected void loadGifts(GiftCategory giftCategory, boolean isStock, long uid, int recFlag, boolean isLucky, boolean reSelect) {
        // Clears the old selection before the new gift list arrives, so no selection carries over
        // from the previous category.
        adapter.clearSelection();
        adapter.setGifts(giftCategory.getGifts(), uid);
        if (giftCategory.getGifts().size() == 0) {
            listView.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
            // An empty category whose id equals giftTypeB gets its own empty message; every other
            // empty category shares the general one.
            if (giftCategory.getId() == GiftManager.getInstance().giftTypeB) {
                noDataTv.setText(context.getString(R.string.kk_attention_none_prompt_lucky));
            } else {
                noDataTv.setText(context.getString(R.string.kk_room_gift_none));
            }
        } else {
            listView.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }
    }

    /**
     * When categories exist and the manager is not loading, it fixes the current page, builds one
     * tab per category and loads gifts for the selected tab. Otherwise it only shows the loading
     * spinner.
     */
    @Override
    protected void initTabViews(FrameLayout tabScrollView, final LinearLayout tabLinear) {
        int size = GiftManager.getInstance().getCategories().size();
        if (size > 0 && !GiftManager.getInstance().isLoading()) {
            contentView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
            // Each tab's tag holds its index. A tap on the tab that is already current is ignored,
            // so gifts are not reloaded.
            tabClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() != null) {
                        int index = (Integer) v.getTag();
                        if (GiftState.getInstance().page != index) {
                            selectTab(index, tabLinear);
                        }
                    }
                }
            };
            DebugLog.verbose(logTag, "tabSize = " + size);
            // savedPage is restored only when it is not -1 and below size, so a restored page is
            // always a valid tab index.
            if (GiftState.getInstance().savedPage != -1 && GiftState.getInstance().savedPage < size) {
                GiftState.getInstance().restore();
            } else {
                // Clamps a page that is out of range to the last tab; for example, size 4 with
                // page 6 becomes 3. The clamp runs before getGiftCategory, so the lookup gets a
                // valid index.
                if (GiftState.getInstance().page >= size) {
                    GiftState.getInstance().page = size - 1;
                }
                GiftCategory current = GiftManager.getInstance().getGiftCategory(GiftState.getInstance().page);
                // 游客不停留在 256 分类
                if (current != null && current.getId() == 256 && AppSettings.getInstance().isGuest()) {
                    GiftState.getInstance().page = 0;
                }
                // After the page is settled, the default tab is chosen again, and the paging
                // offset and current gift are reset so the new tab starts fresh.
                reloadTabs();
                GiftState.getInstance().offset = 0;
                GiftState.getInstance().current = null;
            }
            // A null category gets no tab, but the tags still use the loop index i, so each tag
            // matches its category's index in GiftManager.
            for (int i = 0; i < size; i++) {
                DebugLog.info(logTag, "==>init tab " + i);
                GiftCategory category = GiftManager.getInstance().getGiftCategory(i);
                if (category != null) {
                    RelativeLayout tabItem = (RelativeLayout) LayoutInflater.from(context).inflate(
                            R.layout.kk_room_pop_gift_title_item, null);
                    TextView titleTv = (TextView) tabItem.findViewById(R.id.title_tv);
                    ImageView redIcon = (ImageView) tabItem.findViewById(R.id.title_red_icon);
                    ImageView titleLine = (ImageView) tabItem.findViewById(R.id.title_line);
                    titleLine.setVisibility(View.GONE);
                    redIcon.setVisibility(View.GONE);
                    // The red marker appears only on the tab with id 256, and only when the
                    // manager reports a selected stock gift.
                    if (category.getId() == 256 && GiftManager.getInstance().hasSelectedStockGift()) {
                        redIcon.setVisibility(View.VISIBLE);
                    }
                    tabItem.setTag(Integer.valueOf(i));
                    tabItem.setClickable(true);
                    tabItem.setOnClickListener(tabClickListener);
                    titleTv.setTextColor(whiteColor);
                    String tabName = category.getName();
                    DebugLog.info(logTag, "tabName = " + tabName);
                    if (!TextUtils.isEmpty(tabName)) {
                        titleTv.setText(tabName);
                    }
                    // The current tab is highlighted and its gifts are loaded right away, so the
                    // grid is filled when the panel first opens.
                    if (i == GiftState.getInstance().page) {
                        titleLine.setVisibility(View.VISIBLE);
                        titleTv.setTextColor(context.getResources().getColor(R.color.kk_style_color));
                        contentView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
                        showLoadingIfEmpty(category, true);
                        // roomId is passed as the uid that loadGifts hands to the adapter.
                        loadGifts(category, true, roomId, pageIndex, false, true);
                    }
                    // Integer division happens before the float cast: 4 tabs give 270 / 4 = 67dp
                    // each, and 7 tabs give 38dp. The weight of 1 then spreads any leftover width
                    // evenly.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            CommonUtil.dpToPx((float) (270 / size)), -2);
                    params.weight = 1.0F;
                    tabLinear.addView(tabItem, params);
                }
            }
        } else {
            contentView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * A tab change updates the currency icon and the button text so both match the new category.
     */
    @Override
    protected void onTabSelected(GiftCategory category) {
        updateMoneyType(category);
    }

    /**
     * The button tag records whether the category is the lucky tab, next to the matching icon: a
     * diamond for lucky and the contribution icon otherwise.
     */
    private void updateMoneyType(GiftCategory category) {
        if (fillButton != null) {
            fillButton.setTag(Boolean.valueOf(isLuckyTab(category)));
        }
        if (moneyTypeImage != null) {
            if (isLuckyTab(category)) {
                moneyTypeImage.setImageResource(R.drawable.kk_meshow_gift_pop_diamond_icon);
            } else {
                moneyTypeImage.setImageResource(R.drawable.kk_meshow_vert_top_contribution);
            }
        }
        updateFillText(category);
    }

    /**
     * The first matching case wins. Guests see only the exchange or recharge label. A zero balance
     * shows "0 " plus that label. The lucky tab shows the formatted value of
     * stockListener.getStockId(), or "0" without a listener. Any other case shows the formatted
     * balance. For example, a non-guest with balance 0 on the lucky tab sees "0 " plus the
     * exchange label, never the stock value.
     */
    private void updateFillText(GiftCategory category) {
        if (fillButton != null) {
            if (AppSettings.getInstance().isGuest()) {
                if (isLuckyTab(category)) {
                    fillButton.setText(context.getString(R.string.kk_room_gift_exchange_money));
                } else {
                    fillButton.setText(context.getString(R.string.kk_room_gift_fill_money));
                }
            } else if (AppSettings.getInstance().getBalance() == 0) {
                if (isLuckyTab(category)) {
                    fillButton.setText("0 " + context.getString(R.string.kk_room_gift_exchange_money));
                } else {
                    fillButton.setText("0 " + context.getString(R.string.kk_room_gift_fill_money));
                }
            } else if (isLuckyTab(category)) {
                if (stockListener != null) {
                    fillButton.setText(CommonUtil.formatCount(stockListener.getStockId()));
                } else {
                    fillButton.setText("0");
                }
            } else {
                fillButton.setText(CommonUtil.formatCount(AppSettings.getInstance().getBalance()));
            }
        }
    }
    
    /** 面板关闭后清除已看过的红点 */
    public void onDismissed() {
        // Clears the adapter's selection; the adapter may be null if createView never ran.
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * Kept as a separate step so tab reloading goes through one method; right now it only calls
     * chooseDefaultTab.
     */
    protected void reloadTabs() {
        chooseDefaultTab();
    }
    
    /** 隐藏余额文本，显示充值/送礼布局 */
    protected void showFillLayout(TextView fillText, LinearLayout fillLay) {
        // When either view is null, neither one changes.
        if (fillText != null && fillLay != null) {
            fillText.setVisibility(View.GONE);
            fillLay.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The superclass releases its resources first, and then the adapter's selection is cleared.
     */
    @Override
    public void release() {
        super.release();
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * Width in pixels of 270dp, the same width that initTabViews shares among the tabs.
     */
    @Override
    public int getDefaultWidth() {
        return CommonUtil.dpToPxCtx(context, 270);
    }

    @Override
    public int getDefaultHeight() {
        // The panel takes the full height.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * The panel appears and disappears with a right-side fade.
     */
    @Override
    public int getAnimationStyle() {
        return R.style.AnimationRightFade;
    }
}
