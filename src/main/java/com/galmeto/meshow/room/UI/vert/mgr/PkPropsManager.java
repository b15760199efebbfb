/*
 * Drives the props feature of a PK room. It shows an entry icon when props are loaded, a
 * horizontal list of props with counts, a detail popup per prop, and a left and a right strip of
 * timed buffs and debuffs with a score multiplier. Data arrives through listener callbacks, and
 * each one is posted to the main thread before it touches propList or any view. propList is shared
 * state: the list adapter shows a copy of it, copyBuffStates fills buff details from it, and own
 * sends decrement it. A section update that arrives before any props are loaded is parked in
 * pendingShowTask and replayed by onEntriesLoaded. Keyboard callbacks pause and restore the icon,
 * and the room lifecycle callbacks hide everything and drop the lists.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.Section;
import com.galmeto.kkcommon.struct.SectionEntry;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.DelayedTask;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

/**
 * One object serves as the room presenter, the keyboard listener and the rank listener, so every
 * path below shares the same fields and views.
 */
public class PkPropsManager extends BaseRoomPresenter implements BaseActivity.KeyboardListener, RoomEventListener.RankListener {
    protected Context context;
    private View propIconView;
    private View containerView;
    private View anchorView;
    private View propsRootView;
    private RoomCallbacks.PkPropsProvider infoProvider;
    /**
     * Set from the room bundle in onNewRoom. It is the side key in applyBuffs when there is no
     * anchor badge, it is compared with selfInfo in createView, and it is compared with ownerId in
     * onRankUpdated.
     */
    private long selfId;
    private Badge selfInfo;
    private Badge anchorInfo;
    private Badge ownerInfo;

    private RelativeLayout buffDebuffLayout;
    private RelativeLayout leftBuffDebuffLayout;
    private RelativeLayout rightBuffDebuffLayout;
    private TextView leftMultipleText;
    private TextView rightMultipleText;
    private ImageView leftPropsAnimView;
    private ImageView rightPropsAnimView;
    /**
     * Multiplier in hundredths, where 100 means x1.0. A buff (width 1) adds its height and a
     * debuff (width 2) subtracts it. For example, a buff of 20 and a debuff of 5 give 115, which
     * is shown as "x1.15".
     */
    private int leftMultiplier = 100;
    private int rightMultiplier = 100;
    private LinearLayout propsAnimContainer;
    private LinearLayout leftBuffContainer;
    private LinearLayout rightBuffContainer;


    private RecyclerView propsRecyclerView;
    private PropsAdapter propsAdapter;

    /**
     * These lists mirror the entries currently drawn in each buff container. renderBuffs refills
     * them, and each countdown's onFinish removes its entry and recomputes the multiplier from the
     * entries that remain.
     */
    private ArrayList<SectionEntry> leftBuffList;
    private ArrayList<SectionEntry> rightBuffList;
    /**
     * The prop inventory, where entry.type holds the count. onEntriesLoaded replaces it,
     * onEntriesAppended merges into it and own sends decrement it. The adapter keeps its own copy
     * of the list, so changes appear only after setItems.
     */
    private ArrayList<SectionEntry> propList;
    private ArrayList<CountDownTimer> leftTimers;
    private ArrayList<CountDownTimer> rightTimers;

    private PopupWindow popupWindow;
    private PopupWindow detailPopup;

    /**
     * wantVisible says whether loaded data asks for the entry icon, and paused is true while the
     * keyboard is up. The icon is shown only when both allow it, and keyboard hide uses
     * wantVisible to restore it.
     */
    private boolean wantVisible = false;
    private boolean paused = false;
    /**
     * Holds the most recent section update that arrived while propList was empty. onEntriesLoaded
     * runs it once and then clears it.
     */
    DelayedTask pendingShowTask;
    DelayedTask pendingCloseTask;

    /**
     * Views are bound at once, so containerView must already hold every id looked up in bindViews,
     * otherwise the casts and the click listener fail on null.
     */
    public PkPropsManager(Context context, View containerView, RoomCallbacks.PkPropsProvider infoProvider) {
        this.context = context;
        this.containerView = containerView;
        this.infoProvider = infoProvider;

        bindViews(containerView);
    }

    private void bindViews(View containerView) {
        propIconView = containerView.findViewById(R.id.pkprop_icon);
        // The icon starts hidden and is made visible again only through showIconView, which
        // showPropsEntry and onKeyboardHidden call.
        propIconView.setVisibility(View.GONE);
        propIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPropIconClicked();
            }
        });
        buffDebuffLayout = (RelativeLayout) containerView.findViewById(R.id.buff_debuff_rl);
        leftBuffDebuffLayout = (RelativeLayout) containerView.findViewById(R.id.left_buff_debuff_rl);
        rightBuffDebuffLayout = (RelativeLayout) containerView.findViewById(R.id.right_buff_debuff_rl);
        leftMultipleText = (TextView) containerView.findViewById(R.id.left_multiple);
        rightMultipleText = (TextView) containerView.findViewById(R.id.right_multiple);
        leftBuffContainer = (LinearLayout) containerView.findViewById(R.id.left_buff_debuff_ll);
        rightBuffContainer = (LinearLayout) containerView.findViewById(R.id.right_buff_debuff_ll);
        propsAnimContainer = (LinearLayout) containerView.findViewById(R.id.pk_props_animation_ll);
        leftPropsAnimView = (ImageView) containerView.findViewById(R.id.left_pk_props_anim_iv);
        rightPropsAnimView = (ImageView) containerView.findViewById(R.id.right_pk_props_anim_iv);

    }

    /**
     * The body is empty, so a tap on the props icon has no effect here unless a subclass overrides
     * this method.
     */
    protected void onPropIconClicked() {
    }

    /**
     * Builds the props list inside a root view the caller supplies. Taps and long presses in the
     * list go to infoProvider. If props were loaded earlier they are shown at once; otherwise the
     * list stays empty until refresh or decrementProp calls setItems.
     */
    protected void initPropsList(View rootView) {
        propsRootView = rootView;
        propsRecyclerView = (RecyclerView) rootView.findViewById(R.id.pk_props_rv);
        propsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        propsRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        final int sideMargin = CommonUtil.dpToPx(29);
        // The gap lets four items, three gaps and two side margins fill the screen width, up to
        // integer rounding. For example, if dpToPx(29) is 87, dpToPx(60) is 180 and the screen is
        // 1080 wide, the gap is (1080 - 174 - 720) / 3 = 62.
        final int itemGap = (AppConfig.screenWidth - sideMargin * 2 - CommonUtil.dpToPx(60) * 4) / 3;
        propsRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The first item gets the side margin on its left and every other item gets the
                // gap. The last item also gets the side margin on its right, so a single item gets
                // both margins.
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = sideMargin;
                } else {
                    outRect.left = itemGap;
                }
                if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                    outRect.right = sideMargin;
                }
            }
        });
        propsAdapter = new PropsAdapter(context);
        propsAdapter.setListener(infoProvider);
        propsRecyclerView.setAdapter(propsAdapter);
        // Covers props that were loaded before this list existed.
        if (propList != null) {
            propsAdapter.setItems(propList);
        }
    }

    /**
     * The request is stored even while paused, so that onKeyboardHidden can show the icon later.
     */
    public void showPropsEntry() {
        wantVisible = true;
        if (!paused) {
            showIconView();
        }
    }

    public void showIconView(){
        propIconView.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing wantVisible keeps a later keyboard hide from bringing the icon back.
     */
    public void hidePropsEntry() {
        wantVisible = false;
        resetProps();
    }

    /**
     * Clears what is on screen without touching wantVisible, which is why onKeyboardShown can call
     * it. The buff strips stay empty until the next applyBuffs, because keyboard hide restores
     * only the icon.
     */
    public void resetProps() {
        propIconView.setVisibility(View.GONE);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (leftBuffDebuffLayout != null && leftBuffDebuffLayout.getVisibility() == View.VISIBLE) {
            leftBuffDebuffLayout.setVisibility(View.GONE);
        }
        if (rightBuffDebuffLayout != null && rightBuffDebuffLayout.getVisibility() == View.VISIBLE) {
            rightBuffDebuffLayout.setVisibility(View.GONE);
        }
        if (leftTimers != null && leftTimers.size() > 0) {
            for (CountDownTimer timer : leftTimers) {
                if (timer != null) {
                    timer.cancel();
                }
            }
            leftTimers.clear();
        }
        if (rightTimers != null && rightTimers.size() > 0) {
            for (CountDownTimer timer : rightTimers) {
                if (timer != null) {
                    timer.cancel();
                }
            }
            rightTimers.clear();
        }
        if (leftBuffContainer != null && leftBuffContainer.getChildCount() > 0) {
            leftBuffContainer.removeAllViews();
        }

        if (rightBuffContainer != null && rightBuffContainer.getChildCount() > 0) {
            rightBuffContainer.removeAllViews();
        }
    }

    /**
     * Adds the counts (type) of incoming entries to existing entries with the same id, matching
     * only the first such entry. Incoming ids that are not already in propList are not added. An
     * empty or null propList is replaced by the incoming list itself. The adapter is not updated
     * here.
     */
    private void mergeProps(ArrayList<SectionEntry> newList) {
        if (newList == null || newList.size() == 0) return;
        if (propList == null || propList.size() == 0) {
            propList = newList;
            return;
        }
        for (SectionEntry newEntry : newList) {
            for (SectionEntry oldEntry : propList) {
                if (oldEntry != null && newEntry != null && oldEntry.id == newEntry.id) {
                    oldEntry.type = oldEntry.type + newEntry.type;
                    break;
                }
            }
        }
    }

    /**
     * Lowers the count of every entry with this id by one, stopping at zero, then pushes the list
     * to the adapter. For example, a count of 3 becomes 2, and a count of 0 stays 0.
     */
    private void decrementProp(long propId) {
        if (propList == null || propList.size() == 0) return;
        for (SectionEntry entry : propList) {
            if (entry != null && entry.id == propId && entry.type > 0) {
                entry.type = entry.type - 1;
            }
        }
        if (propsAdapter != null) {
            propsAdapter.setItems(propList);
        }
    }

    /**
     * Unlike onBeforeShow and onDestroy2, this also drops a parked section update and the cached
     * anchor, owner and self badges, so nothing from the previous room is replayed or compared.
     */
    @Override
    public void onBeforeNewRoom() {
        hidePropsEntry();
        if (leftBuffList != null) {
            leftBuffList.clear();
            leftBuffList = null;
        }
        if (rightBuffList != null) {
            rightBuffList.clear();
            rightBuffList = null;
        }
        if (propList != null) {
            propList.clear();
            propList = null;
        }
        if (pendingCloseTask != null) {
            pendingCloseTask = null;
        }
        pendingShowTask = null;
        if (anchorInfo != null) {
            anchorInfo = null;
        }
        if (ownerInfo != null) {
            ownerInfo = null;
        }
        if (selfInfo != null) {
            selfInfo = null;
        }
    }

    /**
     * Hides the entry and drops the buff lists and props, but keeps pendingShowTask and the cached
     * badges.
     */
    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        hidePropsEntry();
        if (leftBuffList != null) {
            leftBuffList.clear();
            leftBuffList = null;
        }
        if (rightBuffList != null) {
            rightBuffList.clear();
            rightBuffList = null;
        }
        if (propList != null) {
            propList.clear();
            propList = null;
        }
        if (pendingCloseTask != null) {
            pendingCloseTask = null;
        }
    }

    /**
     * Performs the same cleanup as onBeforeShow after the base class teardown.
     */
    @Override
    public void onDestroy2() {
        super.onDestroy2();
        hidePropsEntry();
        if (leftBuffList != null) {
            leftBuffList.clear();
            leftBuffList = null;
        }
        if (rightBuffList != null) {
            rightBuffList.clear();
            rightBuffList = null;
        }
        if (propList != null) {
            propList.clear();
            propList = null;
        }
        if (pendingCloseTask != null) {
            pendingCloseTask = null;
        }
    }

    /**
     * Adapter for the horizontal props list. It draws each entry's background by buff or debuff,
     * its icon and its capped count, and it forwards taps to the listener with the entry.
     */
    class PropsAdapter extends RecyclerView.Adapter {
        private ArrayList<SectionEntry> items;
        private RoomCallbacks.PkPropsProvider listener;
        private Context context;

        public void setListener(RoomCallbacks.PkPropsProvider listener) {
            this.listener = listener;
        }

        public PropsAdapter(Context context) {
            this.context = context;
        }

        /**
         * Copies the references into the adapter's own list, so a caller's later add or remove is
         * not seen until the next setItems. The entries are shared objects, so count changes still
         * show on rebind.
         */
        public void setItems(ArrayList<SectionEntry> items) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            } else {
                this.items.clear();
            }
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((PropsViewHolder) holder, position);
        }

        public PropsViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.kk_meshow_vert_pk_props_item, parent, false);
            return new PropsViewHolder(view);
        }

        public void bindHolder(PropsViewHolder holder, int position) {
            // Guards against binding while the list is empty.
            if (items == null || items.size() == 0) return;
            final SectionEntry entry = items.get(position);
            if (entry == null) return;
            // A width of 1 marks a buff and 2 marks a debuff. Any other value keeps whatever
            // background the recycled holder had.
            if (entry.width == 1) {
                holder.bodyLayout.setBackgroundResource(R.drawable.kk_pk_prop_buff_bg);
            } else if (entry.width == 2) {
                holder.bodyLayout.setBackgroundResource(R.drawable.kk_pk_prop_debuff_bg);
            }
            if (!TextUtils.isEmpty(entry.cover)) {
                Glide.with(context.getApplicationContext()).load(entry.cover).asBitmap().into(holder.iconView);
            }
            // The count display is capped at 99, so a count of 150 shows "99".
            if (entry.type > 99) {
                holder.numberText.setText(String.valueOf(99));
            } else {
                holder.numberText.setText(String.valueOf(entry.type));
            }
            // A zero count dims the background and icon to 102 of 255 (about 40% opacity) and
            // greys the number. Counts above zero restore full opacity, which matters because
            // holders are recycled.
            if (entry.type == 0) {
                holder.bodyLayout.getBackground().setAlpha(102);
                holder.iconView.setAlpha(102);
                holder.numberText.setTextColor(ContextCompat.getColor(context, R.color.kk_99333333));
            } else {
                holder.bodyLayout.getBackground().setAlpha(255);
                holder.iconView.setAlpha(255);
                holder.numberText.setTextColor(ContextCompat.getColor(context, R.color.kk_333333));
            }
            holder.bodyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPropClick(entry, v);
                    }
                }
            });
            holder.bodyLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onPropLongClick(entry, v);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        class PropsViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView numberText;
            RelativeLayout bodyLayout;

            public PropsViewHolder(View itemView) {
                super(itemView);
                bodyLayout = (RelativeLayout) itemView.findViewById(R.id.pk_props_body);
                iconView = (ImageView) itemView.findViewById(R.id.pk_props_iv);
                numberText = (TextView) itemView.findViewById(R.id.pk_props_num_tv);
            }
        }
    }

    /**
     * The body is empty, so an item update has no effect here.
     */
    public void onPropItemUpdate(SectionEntry entry) {
    }

    /**
     * When set, the detail popup drops below this view instead of the props icon.
     */
    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * Shows one prop's detail (icon, title and text) in a popup below the anchor set by
     * setAnchorView, or below the props icon without one. A new call replaces the open popup.
     */
    public void showProps(SectionEntry prop) {
        if (prop == null || context == null) {
            return;
        }
        // Closes any open popup first, so at most one detail popup is shown.
        dismiss();
        View view = LayoutInflater.from(context).inflate(R.layout.kk_meshow_vert_pk_prop_detail_pop, null);
        ImageView iconView = (ImageView) view.findViewById(R.id.prop_thumb);
        if (!TextUtils.isEmpty(prop.cover)) {
            Glide.with(context.getApplicationContext()).load(prop.cover).asBitmap().into(iconView);
        }
        ((TextView) view.findViewById(R.id.prop_name)).setText(prop.title);
        ((TextView) view.findViewById(R.id.detail_tv)).setText(prop.ext);
        // The popup is created focusable, so it takes input while open.
        detailPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The background drawable together with setOutsideTouchable lets a touch outside the popup
        // close it.
        detailPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        detailPopup.setOutsideTouchable(true);
        detailPopup.showAsDropDown(anchorView != null ? anchorView : propIconView);
    }

    /**
     * Closes the prop detail popup and the props list popup.
     */
    public void dismiss() {
        if (detailPopup != null && detailPopup.isShowing()) {
            detailPopup.dismiss();
        }
        detailPopup = null;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Puts the current prop list into the props list again.
     */
    public void refresh() {
        if (propsAdapter != null && propList != null) {
            propsAdapter.setItems(propList);
        }
    }

    /**
     * Routes a section of buff entries to the left or right strip. The anchor badge is refreshed
     * from infoProvider on every call, and entry details are filled from propList before anything
     * is drawn.
     */
    public void applyBuffs(Section section) {
        if (section == null || section.entries == null || section.entries.size() == 0)
            return;
        if (infoProvider != null) {
            anchorInfo = infoProvider.getAnchorInfo();
        }
        // Buff entries get their title, cover, kind (width), strength (height) and text from the
        // matching prop. Without a match they keep their own values, so an empty propList can
        // leave them without kind or strength.
        section.entries = copyBuffStates(section.entries);
        // The left side is the anchor's side. With no anchor badge, selfId is the key instead.
        // Every other sectionId goes to the right.
        if (section.sectionId == (anchorInfo == null ? selfId : anchorInfo.userId)) {  //表示这条数据是左边数据
            if (leftTimers == null) {
                leftTimers = new ArrayList<>();
            }
            if (leftBuffList == null) {
                leftBuffList = new ArrayList<>();
            }
            renderBuffs(section, leftBuffList, leftBuffContainer, leftTimers, true);
        } else {
            if (rightTimers == null) {
                rightTimers = new ArrayList<>();
            }
            if (rightBuffList == null) {
                rightBuffList = new ArrayList<>();
            }
            renderBuffs(section, rightBuffList, rightBuffContainer, rightTimers, false);
        }
    }

    /**
     * Redraws one side from scratch. It cancels that side's listed timers, clears the views and
     * the mirror list, and hides the strip. It then adds one icon and countdown per non-null entry
     * and finally sizes and shows the strip. The multiplier is rebuilt from 100 on each call, so
     * applying the same section twice does not double it.
     */
    private void renderBuffs(Section section, final ArrayList<SectionEntry> sectionList, final LinearLayout container, final ArrayList<CountDownTimer> timers, final boolean isLeft) {
        if (section == null || section.entries == null || section.entries.size() <= 0)
            return;
        // The multiplier is reset before the null checks, so it returns to x1.0 even if drawing is
        // skipped.
        if (isLeft) {
            leftMultiplier = 100;
        } else {
            rightMultiplier = 100;
        }
        if (container == null || sectionList == null) return;
        if (timers != null && timers.size() > 0) {
            for (CountDownTimer timer : timers) {
                if (timer != null) {
                    timer.cancel();
                }
            }
            timers.clear();
        }
        // Any countdown started by an earlier call can still fire onFinish. It then removes its
        // own view, which is no longer in the container, and its entry, which is no longer in the
        // list.
        container.removeAllViews();
        sectionList.clear();
        if (isLeft) {
            leftBuffDebuffLayout.setVisibility(View.GONE);
        } else {
            rightBuffDebuffLayout.setVisibility(View.GONE);
        }
        // Counts only the entries that were drawn, skipping nulls, and this count sets the strip
        // width below.
        int count = 0;
        for (int i = 0; i < section.entries.size(); i++) {
            final SectionEntry entry = section.entries.get(i);
            if (entry == null) continue;
            // Entries that are neither buff nor debuff are still drawn but leave the multiplier
            // unchanged.
            if (entry.width == 1) {
                if (isLeft) {
                    leftMultiplier += entry.height;
                } else {
                    rightMultiplier += entry.height;
                }
            } else if (entry.width == 2) {
                if (isLeft) {
                    leftMultiplier -= entry.height;
                } else {
                    rightMultiplier -= entry.height;
                }
            }
            final View itemView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_vert_pk_props_buff_item, null, false);
            final ImageView iconView = (ImageView) itemView.findViewById(R.id.buff_iv);
            if (entry.width == 1) {
                iconView.setBackgroundResource(R.drawable.kk_pk_prop_buff_icon_bg);
            } else if (entry.width == 2) {
                iconView.setBackgroundResource(R.drawable.kk_pk_prop_debuff_icon_bg);
            }
            if (!TextUtils.isEmpty(entry.cover)) {
                Glide.with(context.getApplicationContext()).load(entry.cover).asBitmap().into(iconView);
            }
            final TextView timeText = (TextView) itemView.findViewById(R.id.buff_time_tv);
            // The view was inflated without a parent, so its layout params come from addView on
            // the LinearLayout. That is why they are read afterwards and cast to
            // LinearLayout.LayoutParams.
            container.addView(itemView);
            sectionList.add(entry);
            //设置间距
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView.getLayoutParams();
            if (isLeft) {
                params.leftMargin = CommonUtil.dpToPx(10);
            } else {
                params.rightMargin = CommonUtil.dpToPx(10);
            }
            count++;
            // createTime is used as the countdown length in milliseconds, with a tick every
            // second.
            CountDownTimer timer = new CountDownTimer(entry.createTime, 1000) {

                // Shows the whole seconds left. For example, 9500 ms shows "9s".
                public void onTick(long millisUntilFinished) {
                    if (timeText != null) {
                        timeText.setText(String.valueOf(millisUntilFinished / 1000) + "s");
                    }
                }

                // When a buff expires, its icon and entry are removed. If nothing is left the
                // strip is hidden; otherwise the multiplier and width are rebuilt from the
                // remaining entries.
                public void onFinish() {
                    if (container == null || itemView == null) return;
                    DebugLog.verbose("pkprops", "onFinish");
                    container.removeView(itemView);
                    sectionList.remove(entry);
                    if (container.getChildCount() == 0) {
                        if (isLeft) {
                            leftBuffDebuffLayout.setVisibility(View.GONE);
                        } else {
                            rightBuffDebuffLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // This block recomputes from 100 over the remaining entries instead of
                        // undoing the expired one. For example, buffs of 20 and 10 give 130; after
                        // the 20 expires the result is 110, shown as "x1.1".
                        synchronized (PkPropsManager.this) {
                            if (isLeft) {
                                leftMultiplier = 100;
                                if (sectionList != null && sectionList.size() > 0) {
                                    for (SectionEntry sectionEntry : sectionList) {
                                        if (sectionEntry != null) {
                                            if (sectionEntry.width == 1) {
                                                leftMultiplier += sectionEntry.height;
                                            } else if (sectionEntry.width == 2) {
                                                leftMultiplier -= sectionEntry.height;
                                            }
                                        }
                                    }
                                }
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftBuffDebuffLayout.getLayoutParams();
                                // The strip width is 10 dp plus 28 dp plus 30 dp per remaining
                                // icon.
                                layoutParams.width = CommonUtil.dpToPx(10) + CommonUtil.dpToPx(28) + container.getChildCount() * CommonUtil.dpToPx(30);
                                leftBuffDebuffLayout.setLayoutParams(layoutParams);
                                leftMultipleText.setText("x" + leftMultiplier / 100f);
                                leftBuffDebuffLayout.setVisibility(View.VISIBLE);
                            } else {
                                rightMultiplier = 100;
                                if (sectionList != null && sectionList.size() > 0) {
                                    for (SectionEntry sectionEntry : sectionList) {
                                        if (sectionEntry != null) {
                                            if (sectionEntry.width == 1) {
                                                rightMultiplier += sectionEntry.height;
                                            } else if (sectionEntry.width == 2) {
                                                rightMultiplier -= sectionEntry.height;
                                            }
                                        }
                                    }
                                }
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightBuffDebuffLayout.getLayoutParams();
                                layoutParams.width = CommonUtil.dpToPx(10) + CommonUtil.dpToPx(28) + container.getChildCount() * CommonUtil.dpToPx(30);
                                rightBuffDebuffLayout.setLayoutParams(layoutParams);
                                rightMultipleText.setText("x" + rightMultiplier / 100f);
                                rightBuffDebuffLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            };
            timer.start();
        }
        // With no drawable entries the strip stays hidden, since it was set to GONE above.
        synchronized (this) {
            if (count > 0) {
                if (isLeft) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftBuffDebuffLayout.getLayoutParams();
                    // For example, three entries give 10 + 28 + 3 × 30 = 128 dp, converted by
                    // dpToPx.
                    layoutParams.width = CommonUtil.dpToPx(10) + CommonUtil.dpToPx(28) + count * CommonUtil.dpToPx(30);
                    leftBuffDebuffLayout.setLayoutParams(layoutParams);
                    leftMultipleText.setText("x" + leftMultiplier / 100f);
                    leftBuffDebuffLayout.setVisibility(View.VISIBLE);
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightBuffDebuffLayout.getLayoutParams();
                    layoutParams.width = CommonUtil.dpToPx(10) + CommonUtil.dpToPx(28) + count * CommonUtil.dpToPx(30);
                    rightBuffDebuffLayout.setLayoutParams(layoutParams);
                    rightMultipleText.setText("x" + rightMultiplier / 100f);
                    rightBuffDebuffLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Mutates the given entries in place and returns the same list. Only title, cover, width,
     * height and ext are copied from the first prop with the same id; id, type and createTime are
     * kept.
     */
    public ArrayList<SectionEntry> copyBuffStates(ArrayList<SectionEntry> buffs) {
        if (buffs == null || buffs.size() <= 0 || propList == null || propList.size() <= 0)
            return buffs;
        for (SectionEntry buff : buffs) {
            for (SectionEntry prop : propList) {
                if (buff == null || prop == null) continue;
                if (buff.id == prop.id) {
                    buff.title = prop.title;
                    buff.cover = prop.cover;
                    buff.width = prop.width;
                    buff.height = prop.height;
                    buff.ext = prop.ext;
                    break;
                }
            }
        }
        return buffs;
    }

    /**
     * Returns the first non-null entry with this id, or null when there is none or propList is
     * empty.
     */
    public SectionEntry findPropById(long propId) {
        if (propList == null || propList.size() == 0) return null;
        for (SectionEntry entry : propList) {
            if (entry == null) continue;
            if (entry.id == propId) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Loads the prop cover into one of the two animation views and plays a 2240 ms sequence on it.
     * The sequence pops the icon in, holds it, shakes it, grows it, then shrinks it to nothing.
     * Without a cover, nothing plays.
     */
    private void playPropAnimation(final SectionEntry entry, final ImageView iconView) {
        if (entry == null || iconView == null) return;
        if (TextUtils.isEmpty(entry.cover)) return;
        Glide.with(context.getApplicationContext()).load(entry.cover).asBitmap().into(iconView);
        // With a linear interpolator and a duration equal to the end value, the animated value
        // equals the elapsed milliseconds, so each branch below is a time window.
        ValueAnimator animator = ValueAnimator.ofInt(0, 2240);
        animator.setDuration(2240);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (int) animation.getAnimatedValue();
                if (val <= 240) {  //缩放
                    float percent = (float) val / 240;
                    // From 0 to 240 ms the scale grows from 0 to 4. For example, at 120 ms it is
                    // 2.
                    iconView.setScaleX(4f * percent);
                    iconView.setScaleY(4f * percent);
                } else if (val <= 440) {//缩放
                    val -= 240;
                    float percent = (float) val / 200;
                    // From 240 to 440 ms the scale is 2 × (2 − p), shrinking from 4 to 2. At 340
                    // ms, p is 0.5 and the scale is 3. Between 440 and 1240 ms nothing changes, so
                    // the icon holds at scale 2.
                    iconView.setScaleX(2f * (1f - percent + 1f));
                    iconView.setScaleY(2f * (1f - percent + 1f));
                } else if (val <= 1240) {//停顿
                } else if (val <= 1360) {//旋转
                    val -= 1240;
                    float percent = (float) val / 120;
                    // From 1240 to 1360 ms the icon rotates from 0 to 45 degrees.
                    iconView.setRotation(45f * percent);
                } else if (val <= 1480) {//旋转
                    val -= 1360;
                    float percent = (float) val / 120;
                    // From 1360 to 1480 ms it swings from 45 to −45 degrees.
                    iconView.setRotation(-45f * (2f * percent - 1f));
                } else if (val <= 1600) {//旋转
                    val -= 1480;
                    float percent = (float) val / 120;
                    // From 1480 to 1600 ms it swings from −45 to 45 degrees.
                    iconView.setRotation(45f * (2f * percent - 1f));
                } else if (val <= 1720) {//旋转
                    val -= 1600;
                    float percent = (float) val / 120;
                    // From 1600 to 1720 ms it swings from 45 to −45 degrees.
                    iconView.setRotation(-45f * (2f * percent - 1f));
                } else if (val <= 1840) {//旋转
                    val -= 1720;
                    float percent = (float) val / 120;
                    // From 1720 to 1840 ms it returns from −45 to 0 degrees, ending upright.
                    iconView.setRotation(45f * (percent - 1f));
                } else if (val <= 2040) {//缩放
                    val -= 1840;
                    float percent = (float) val / 200;
                    // From 1840 to 2040 ms the scale grows from 2 to 3.
                    iconView.setScaleX(2f + percent);
                    iconView.setScaleY(2f + percent);
                } else if (val <= 2240) {//缩放
                    val -= 2040;
                    float percent = (float) val / 200;
                    // From 2040 to 2240 ms the scale falls from 3 to 0, so the icon ends hidden by
                    // scale alone, since its visibility is not changed here.
                    iconView.setScaleX(3f * (1f - percent));
                    iconView.setScaleY(3f * (1f - percent));
                }
            }
        });
        animator.start();
    }

    @Override
    public void onNewRoom(GiftBundle bundle) {
        if (bundle != null) {
            // The bundle's user id becomes selfId, which is used for side choice, createView and
            // onPropSent.
            selfId = bundle.getUserId();
        }
    }

    @Override
    public void onEntriesAppended(final ArrayList<SectionEntry> propList) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                // This propList is the callback parameter, which shadows the field.
                mergeProps(propList);
            }
        });
    }


    /**
     * Replaces the inventory by reference. An empty list, or a createView() result of true, hides
     * the entry, and a parked section update is then left waiting. Otherwise the entry is shown
     * and the parked update is applied now that copyBuffStates has props to copy from. The adapter
     * is not refreshed here.
     */
    @Override
    public void onEntriesLoaded(final ArrayList<SectionEntry> propList) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                PkPropsManager.this.propList = propList;
                if (propList == null || propList.size() == 0 || createView()) {
                    hidePropsEntry();
                } else {
                    showPropsEntry();
                    if (pendingShowTask != null) {
                        pendingShowTask.run();
                        pendingShowTask = null;
                    }
                }
            }
        });
    }

    @Override
    public void onRankRefresh() {
    }

    @Override
    public void onRankUpdated(final long userId, final String nickName, final long propId, final long ownerId) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                SectionEntry entry = findPropById(propId);
                if (infoProvider != null) {
                    anchorInfo = infoProvider.getAnchorInfo();
                }
                // Only sends by the profile id from CommonSettings lower the local count and
                // animate.
                if (userId == CommonSettings.getInstance().getProfileC()) {
                    decrementProp(propId);
                    if (entry != null) {
                        // Because the left side belongs to the anchor, a buff sent to the anchor
                        // and a debuff sent to the opponent both animate on the left. The other
                        // two cases animate on the right.
                        if (anchorInfo != null && anchorInfo.userId == ownerId) { //我赠送给主播的
                            if (entry.width == 1) {//表示增益道具
                                playPropAnimation(entry, leftPropsAnimView);
                            } else if (entry.width == 2) {//表示减益道具
                                playPropAnimation(entry, rightPropsAnimView);
                            }
                        } else {//我赠送给PK对手的
                            if (entry.width == 1) { //表示增益道具
                                playPropAnimation(entry, rightPropsAnimView);
                            } else if (entry.width == 2) { //表示减益道具
                                playPropAnimation(entry, leftPropsAnimView);
                            }
                        }
                    }
                }

                // isAttack is true for a buff to the anchor or a debuff to anyone else. For
                // example, a debuff with ownerId different from the anchor's userId gives true.
                // Entries that are neither buff nor debuff give false.
                if (infoProvider != null) {
                    if (entry != null) {
                        boolean isAttack = false;
                        if (entry.width == 1) {
                            isAttack = (anchorInfo != null && anchorInfo.userId == ownerId);
                        } else if (entry.width == 2) {
                            isAttack = (anchorInfo == null || anchorInfo.userId != ownerId);
                        }
                        // The second lookup returns the same entry, whose count already reflects
                        // any decrement above.
                        infoProvider.onPropSent(userId, nickName, findPropById(propId), ownerId == selfId, createView(), isAttack);
                    }
                }
            }
        });
    }

    /**
     * Returns true when the self badge from infoProvider has the same userId as selfId. As a side
     * effect, it caches that badge in selfInfo.
     */
    private boolean createView() {
        if (infoProvider != null) {
            selfInfo = infoProvider.getSelfInfo();
            if (selfInfo != null && selfId == selfInfo.userId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSectionChanged(final Section oldSection, final Section newSection) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (propList == null || propList.size() == 0) {
                    pendingShowTask = new DelayedTask() {
                        @Override
                        public void run() {
                            if (oldSection != null) {
                                applyBuffs(oldSection);
                            }
                            if (newSection != null) {
                                applyBuffs(newSection);
                            }
                        }
                    };
                } else {
                    if (oldSection != null) {
                        applyBuffs(oldSection);
                    }
                    if (newSection != null) {
                        applyBuffs(newSection);
                    }
                }
            }
        });
    }

    /**
     * The stored close task runs at most once, and only while the entry is wanted; afterwards it
     * is cleared.
     */
    public void runPendingClose() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (pendingCloseTask != null && wantVisible) {
                    pendingCloseTask.run();
                    pendingCloseTask = null;
                }
            }
        });

    }

    /**
     * Pausing before the reset keeps a concurrent showPropsEntry from reshowing the icon while
     * typing, and wantVisible is kept for onKeyboardHidden.
     */
    @Override
    public void onKeyboardShown(int keyboardHeight) {
        super.onKeyboardShown(keyboardHeight);
        paused = true;
        resetProps();
    }

    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        paused = false;
        if (wantVisible) {
            showIconView();
        }
    }
}
