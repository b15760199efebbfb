/*
 * Shows a room's guard list in a popup and offers open or renew actions. show() submits the
 * guard-list request, builds the views once, shows the window at the bottom and starts a loading
 * dialog. The request result goes to setGuardInfos, which copies the entries, finds the current
 * user's own entry and sets the title and buttons. With more than one guard, the adapter refresh
 * is held back up to 5 s as handler message 3 while user ids go out through roomCallback.
 * updateGuardLevels then applies per-user levels, re-sorts the list and sends message 3 at once.
 * Dismissal clears the shared state and the pending messages.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.sns.httpparser.GuardListParser;
import com.galmeto.meshow.room.sns.listener.SnsMessages;
import com.galmeto.meshow.room.sns.request.AccountRequest;
import com.galmeto.meshow.struct.AnchorInfo;
import com.galmeto.meshow.struct.UserProfile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 房间守护功能弹窗
 */

public class GuardInfoPopup extends BasePopupWindow implements com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.VisibilityListener {
    private final String tag = GuardInfoPopup.class.getSimpleName();
    private Context context;
    private TextView noneText;
    private ListView guardList;
    private View contentView;
    /**
     * The popup owns this list instance; setGuardInfos copies into it and the adapter receives the
     * same reference, so sorting it reorders the rows once the adapter is notified.
     */
    private ArrayList<AnchorInfo> guardInfos = new ArrayList<AnchorInfo>();
    private GuardInfoAdapter guardAdapter;
    /**
     * Level profile of the entry whose user id equals AppSettings.getBindingMarket(); it stays
     * null when no such entry exists, and it drives the button states and the click flags.
     */
    private UserProfile myGuardInfo;
    private CustomProgressDialog loadingDialog;
    private RoomCallbacks.UserClickListener guardClickListener;
    private RoomEventListener roomCallback;
    private TextView openButton, renewButton;
    /**
     * Created at the end of initViews and set to null on dismiss; every use checks for null so
     * late callbacks post nothing after teardown.
     */
    private GuardHandler handler;
    private long anchorId;
    private View anchorView;
    /**
     * Maximum seat count from the request result; a free seat exists while the guard count is
     * below it.
     */
    private int seatCount;
    private TextView titleText;

    /**
     * Debounces: repeated calls within 400 ms collapse into one message 5, so the animation is
     * restored only once after the last call.
     */
    @Override
    public void onShow() {
        if (handler != null) {
            handler.removeMessages(5);
            handler.sendEmptyMessageDelayed(5, 400l);
        }
    }

    /**
     * Clears the animation before update() so the in-place refresh does not replay the enter
     * animation; onShow puts it back.
     */
    @Override
    public void onHide() {
        setAnimationStyle(0);
        update();
    }

    /**
     * Static and holding the popup only through a WeakReference, so a delayed message (up to 5 s)
     * does not keep the popup reachable. Messages are handled after super.dispatchMessage and are
     * dropped once the popup has been collected.
     */
    protected static class GuardHandler extends Handler {
        private WeakReference<GuardInfoPopup> popup;

        public GuardHandler(GuardInfoPopup popup) {
            this.popup = new WeakReference<GuardInfoPopup>(popup);
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            GuardInfoPopup guardPopup = this.popup.get();
            if (guardPopup != null) {
                switch (msg.what) {
                    // 刷新守护列表
                    case 3:
                        guardPopup.guardAdapter.setData(guardPopup.guardInfos);
                        guardPopup.hideLoading();
                        break;
                    // 恢复弹窗动画
                    case 5:
                        guardPopup.setAnimationStyle(R.style.AnimationRightFade);
                        guardPopup.update();
                        break;
                }
            }
        }
    }

    public GuardInfoPopup(View contentView) {
        super(contentView);
        setTouchable(true);
        setOutsideTouchable(false);
        // Focusable in touch mode so the content view receives key events; without it the back-key
        // listener below would not fire.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    // context is read when the key is pressed, so the value set by the second
                    // constructor after this(...) is the one used.
                    StatRemark.insertPage(context, "304", "97");
                    return true;
                }
                return false;
            }
        });

        this.contentView = contentView;
    }

    public GuardInfoPopup(Context context, RoomEventListener roomCallback, long anchorId,
                          View anchorView, RoomCallbacks.UserClickListener guardClickListener) {
        // Inflates the guard layout and passes it to the first constructor; the fields are
        // assigned only after that call returns.
        this(LayoutInflater.from(
                context).inflate(R.layout.kk_room_pop_gurad_info, null));
        this.roomCallback = roomCallback;
        this.context = context;
        this.anchorId = anchorId;
        this.anchorView = anchorView;
        this.guardClickListener = guardClickListener;
    }

    /**
     * Runs once: dismiss tears the popup down and tells onTabSelected(1), on which its manager
     * drops it, so a dismissed popup is not shown again.
     */
    @SuppressLint("InflateParams")
    private void initViews() {
        // titleText serves as the built flag; onDismiss sets it back to null. The title's initial
        // counts are replaced by updateButtons when a result arrives.
        if (titleText == null) {
            titleText = (TextView) contentView.findViewById(R.id.kk_title_text);
            titleText.setText(context.getString(R.string.kk_room_guard_info_title, 0, 32));
            TextView rightButton = (TextView) contentView.findViewById(R.id.right_bt_text);
            rightButton.setText(R.string.kk_room_info_gold_match);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (guardClickListener != null) {
                        StatRemark.insertPage(context, "304", "30403");
                        guardClickListener.onSubPopupShow();
                        dismiss();
                    }
                }
            });
            contentView.findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    StatRemark.insertPage(context, "304", "98");
                }
            });
            guardList = (ListView) contentView.findViewById(R.id.list);
            openButton = (TextView) contentView.findViewById(R.id.open_btn);
            renewButton = (TextView) contentView.findViewById(R.id.renew_btn);
            noneText = (TextView) contentView.findViewById(R.id.none);

            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is set by updateButtons to 0 or 1 and forwarded as the tab index; it
                    // stays null until a result has set it, so earlier clicks do nothing.
                    if (v.getTag() != null && guardClickListener != null) {
                        if (!guardClickListener.requiresLogin()) {
                            StatRemark.insertPage(context, "304", "30401");
                            // The second argument is true when a seat is free or the user already
                            // has an entry; for example, 8 guards of 8 seats gives true only if
                            // myGuardInfo is set.
                            guardClickListener.onTabChanged((int) v.getTag(), getGuardCount() < seatCount
                                    || myGuardInfo != null);
                            dismiss();
                        }
                    }
                }
            });

            // The same binding-market value that findMyGuardInfo matches against user ids is
            // compared with the anchor id here; on a match the open area is hidden and the empty
            // text changes.
            if (anchorId == AppSettings.getInstance().getBindingMarket()) {
                contentView.findViewById(R.id.open_ly).setVisibility(View.GONE);
                noneText.setText(R.string.kk_room_guard_my_none);
            }
            renewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (guardClickListener != null) {
                        if (!guardClickListener.requiresLogin()) {
                            // Renew always passes tab 0, while the open button passes its tag.
                            guardClickListener.onTabChanged(0, getGuardCount() < seatCount
                                    || myGuardInfo != null);
                            dismiss();
                        }
                    }
                }
            });

            guardAdapter = new GuardInfoAdapter(context);
            guardList.setAdapter(guardAdapter);
            setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // The listener is notified once and then cleared, so a repeated dismiss does
                    // not call onTabSelected again.
                    if (guardClickListener != null) {
                        guardClickListener.onTabSelected(1);
                        guardClickListener = null;
                    }
                    guardInfos.clear();
                    context = null;
                    contentView = null;
                    titleText = null;

                    hideLoading();
                    // Removing every pending message stops a queued refresh (message 3) or
                    // animation restore (message 5) from running against the torn-down views.
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                        handler = null;
                    }
                }
            });

            handler = new GuardHandler(this);
        }
    }

    private int getGuardCount() {
        return guardInfos == null ? 0 : guardInfos.size();
    }

    public void show() {
        // The request is submitted before initViews; its result path uses guardAdapter and
        // handler, which initViews creates.
        requestGuardList(anchorId);
        initViews();
        setAnimationStyle(R.style.AnimationRightFade);
        update();
        showAtBottom(anchorView);
        // The dialog is hidden later by message 3, by the immediate path of setGuardInfos or by a
        // non-zero result code.
        showLoading(0);

        StatRemark.insertPage(context, "304", "99");
    }

    /**
     * 更新守护列表
     */
    public void setGuardInfos(List<AnchorInfo> guardInfos, int seatCount, boolean showImmedly) {

        // Resetting the list and myGuardInfo first keeps a stale own entry from surviving a null
        // or empty result; such a result leaves the count at 0 and shows noneText.
        this.guardInfos.clear();
        myGuardInfo = null;
        this.seatCount = seatCount;
        if (guardInfos != null && !guardInfos.isEmpty()) {
            this.guardInfos.addAll(guardInfos);
            findMyGuardInfo();
        }
        updateButtons();
        // showImmedly is true when at most one guard came back. Otherwise the refresh waits 5000
        // ms unless updateGuardLevels sends message 3 sooner; removeMessages keeps only one
        // refresh queued.
        if (showImmedly) {
            guardAdapter.setData(this.guardInfos);
            hideLoading();
        } else {
            if (handler != null) {
                handler.removeMessages(3);
                handler.sendEmptyMessageDelayed(3, 5000l);
            }
        }
    }

    public void updateGuardLevels(ArrayList<Long> userIdList, ArrayList<Integer> guardLevelList) {
        // Levels are applied only when all three sizes match, for example 3 guards, 3 ids and 3
        // levels; any mismatch skips both the level update and the sort.
        if (userIdList != null && guardLevelList != null && guardInfos != null
                && userIdList.size() == guardLevelList.size() && guardInfos.size() == userIdList.size()) {
            for (int i = 0; i < guardInfos.size(); i++) {
                // Matching is by index, not by search, so an id out of order at position i leaves
                // that entry's status unchanged.
                if (guardInfos.get(i).getUserId() == userIdList.get(i)) {
                    guardInfos.get(i).setStatus(guardLevelList.get(i));
                }
            }

            Collections.sort(guardInfos, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareInfos((AnchorInfo) o1, (AnchorInfo) o2);
                }

                // 依次按 rank、status、age、coins 降序排列
                public int compareInfos(AnchorInfo info1, AnchorInfo info2) {
                    // A null entry or a null level profile compares as equal, which leaves such
                    // pairs where the sort finds them.
                    if (info1 == null || info2 == null) {
                        return 0;
                    }
                    UserProfile u1 = info1.getUserLevel();
                    UserProfile u2 = info2.getUserLevel();
                    if (u1 == null || u2 == null) {
                        return 0;
                    }

                    // Different ranks decide the order; equal ranks fall through to status.
                    if (u1.getRank() != u2.getRank()) {
                        if (u1.getRank() < u2.getRank()) {
                            return 1;
                        }
                        return -1;
                    }

                    if (info1.getStatus() != info2.getStatus()) {
                        if (info1.getStatus() < info2.getStatus()) {
                            return 1;
                        }
                        return -1;
                    }
                    if (u1.getAge() != u2.getAge()) {
                        if (u1.getAge() < u2.getAge()) {
                            return 1;
                        }
                        return -1;
                    }
                    // Equal coins return 0, so two fully equal entries compare as equal.
                    if (u1.getCoins() < u2.getCoins()) {
                        return 1;
                    }
                    if (u1.getCoins() > u2.getCoins()) {
                        return -1;
                    }
                    return 0;
                }
            });
        }
        // This runs even when the sizes did not match, replacing the pending 5 s refresh so the
        // list appears at once without levels.
        if (handler != null) {
            handler.removeMessages(3);
            handler.sendEmptyMessage(3);
        }
    }

    private void updateButtons() {
        // contentView is null after dismiss, so a result arriving later changes nothing.
        if (contentView != null) {
            int guardNum = getGuardCount();
            // For example, 5 guards and 8 seats fill the title with 5 and 8.
            titleText.setText(context.getString(R.string.kk_room_guard_info_title, guardNum, seatCount));
            noneText.setVisibility(guardNum == 0 ? View.VISIBLE : View.GONE);

            boolean hasInfo = myGuardInfo != null;
            boolean hasSeat = guardNum < seatCount;
            boolean isRenewable = myGuardInfo != null && myGuardInfo.getAge() == 2;

            // Four states: renewable (renew text, tag 1, renew button hidden); own entry (silver
            // text, tag 1, renew visible); no entry with every seat taken (disabled, tag
            // unchanged); otherwise buy text with tag 0.
            if (isRenewable) {
                openButton.setText(R.string.kk_room_guard_renewals_gurad);
                openButton.setEnabled(true);
                // Inside this branch isRenewable is always true, so the tag is 1.
                openButton.setTag(isRenewable ? 1 : 0);
                renewButton.setVisibility(View.GONE);
            } else {
                if (hasInfo) {
                    openButton.setText(R.string.kk_room_guard_open_silver_gurad);
                    openButton.setEnabled(true);
                    openButton.setTag(1);
                    renewButton.setVisibility(View.VISIBLE);
                } else {
                    if (!hasSeat) {
                        openButton.setText(R.string.kk_room_guard_info_seat_full);
                        openButton.setEnabled(false);
                        renewButton.setVisibility(View.GONE);
                    } else {
                        openButton.setText(R.string.kk_room_guard_buy_title);
                        openButton.setEnabled(true);
                        openButton.setTag(0);
                        renewButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The loop does not break, so if two entries carry the binding-market id, the last one becomes
     * myGuardInfo.
     */
    private void findMyGuardInfo() {
        if (guardInfos != null) {
            for (AnchorInfo info : this.guardInfos) {
                long bindingId = AppSettings.getInstance().getBindingMarket();
                if (info != null && bindingId == info.getUserId()) {
                    myGuardInfo = info.getUserLevel();
                }
            }
        }
    }

    /**
     * Renders guard rows from a list reference shared with the popup; getItemId returns 0 for
     * every row.
     */
    class GuardInfoAdapter extends BaseAdapter {
        private final String tag = "GuardInfoAdapter";
        private Context context;
        private List<AnchorInfo> guardInfos;

        GuardInfoAdapter(Context context) {
            super();
            this.context = context;
        }

        /**
         * Stores the reference without copying, so later changes to the popup's list show after
         * the next notify.
         */
        public void setData(List<AnchorInfo> guardInfos) {
            this.guardInfos = guardInfos;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return guardInfos == null ? 0 : guardInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return getGuardInfo(position);
        }

        public AnchorInfo getGuardInfo(int position) {
            return guardInfos != null && position >= 0 && position < guardInfos.size() ? guardInfos.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DebugLog.debug(tag, tag + " getView->" + position);
            ViewHolder holder;
            // Row views are recycled through a ViewHolder kept in the view's tag; only a fresh
            // inflation looks up the child views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.kk_meshow_room_guard_info_item, parent, false);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.user_avatar);
                holder.yearView = (ImageView) convertView.findViewById(R.id.year);
                holder.guardIconView = (ImageView) convertView.findViewById(R.id.guard_icon);
                holder.timeView = (TextView) convertView.findViewById(R.id.left_time);
                holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AnchorInfo info = guardInfos.get(position);
            if (info == null) {
                DebugLog.error(tag, tag + " " + position + "->UserGuardInfo null");
                return convertView;
            }
            // The listener is rebound on every bind so a recycled row reports the entry it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (guardClickListener != null) {
                        guardClickListener.onNameClick(info.getUserId(), info.getNickname());
                        StatRemark.insertPage(context, "304", "30402");
                    }
                }
            });

            int gender = info.getGender();
            // Gender 1 picks the men's default avatar; any other value picks the women's. The
            // chosen drawable is also Glide's placeholder.
            int avatarId = gender == 1 ? ResUtil.getDrawableId("kk_head_avatar_men") : ResUtil.getDrawableId("kk_head_avatar_women");
            if (TextUtils.isEmpty(info.getAvatarUrl())) {
                holder.avatarView.setImageResource(avatarId);
            } else {
                // Glide is given the application context, so the load is not tied to an activity's
                // lifecycle.
                Glide.with(context.getApplicationContext()).load(info.getAvatarUrl()).asBitmap()
                        .placeholder(avatarId).into(holder.avatarView);
            }
            holder.nameView.setText(info.getNickname() == null ? "" : info.getNickname());
            // Resetting the icon first keeps a recycled row from showing the previous user's guard
            // icon when neither URL is present.
            holder.guardIconView.setImageResource(R.drawable.kk_bg_transparent);

            UserProfile user = info.getUserLevel();

            if (user != null && !TextUtils.isEmpty(user.getAddress())) {
                holder.yearView.setVisibility(View.VISIBLE);
            } else {
                holder.yearView.setVisibility(View.GONE);
            }

            if (user == null) {
                // With no level profile the remaining time shows 0; otherwise CommonUtil.toDays
                // converts the coins value.
                holder.timeView.setText(Html.fromHtml(context.getString(R.string.kk_room_guard_pop_time, 0)));
            } else {
                holder.timeView.setText(Html.fromHtml(context.getString(R.string.kk_room_guard_pop_time, CommonUtil.toDays(user.getCoins()))));
                // The website URL is preferred over the email URL as the guard icon source.
                if (!TextUtils.isEmpty(user.getWebsite())) {
                    Glide.with(context.getApplicationContext()).load(user.getWebsite()).asBitmap()
                            .placeholder(R.drawable.kk_bg_transparent).into(holder.guardIconView);
                } else if (!TextUtils.isEmpty(user.getEmail())) {
                    Glide.with(context.getApplicationContext()).load(user.getEmail()).asBitmap()
                            .placeholder(R.drawable.kk_bg_transparent).into(holder.guardIconView);
                }
            }

            return convertView;
        }

        class ViewHolder {
            ImageView avatarView;
            ImageView yearView, guardIconView;
            TextView timeView;
            TextView nameView;
        }
    }

    private void showLoading(int msgId) {
        // A new dialog is created only when none is showing; msgId 0 selects the default loading
        // text. Back can cancel it, but a touch outside cannot.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new CustomProgressDialog(context);
            if (msgId == 0) {
                loadingDialog.setMessage(context.getString(R.string.kk_loading));
            } else {
                loadingDialog.setMessage(context.getString(msgId));
            }
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The reference is cleared even when the dialog was not showing, so the next showLoading
        // builds a fresh one.
        loadingDialog = null;
    }

    public void requestGuardList(long anchorId) {
        TaskRegistry.getInstance().submit(new AccountRequest(context, anchorId,
                new ResultCallback<GuardListParser>() {
                    @Override
                    public void onResult(GuardListParser result) {
                        // Non-zero codes only hide the spinner.
                        if (result.getCode() == 0) {
                            //房间guard成员大于1个时触发更新守护列表
                            boolean isManyGuard = result.guardList != null && result.guardList.size() > 1;
                            // For example, one guard is shown at once, while three guards wait for
                            // levels or the 5 s timeout.
                            setGuardInfos(result.guardList, result.maxCount, !isManyGuard);

                            if (isManyGuard) {
                                // Ids keep the list order and skip null entries. updateGuardLevels
                                // needs the levels in guardInfos' index order, so a skipped null
                                // entry makes the sizes differ and no levels are applied.
                                String guardUpdateMsg = SnsMessages.buildUserIdsMsg(extractUserIds(result.guardList));
                                if (roomCallback != null) {
                                    roomCallback.onTitleChanged(guardUpdateMsg);
                                }
                            }
                        } else {
                            hideLoading();
                        }
                    }
                }));
    }

    private ArrayList<Long> extractUserIds(ArrayList<AnchorInfo> anchorInfos) {
        ArrayList<Long> userIds = new ArrayList<Long>();
        // A null or empty input returns an empty list, never null.
        if (anchorInfos != null && anchorInfos.size() > 0) {
            for (AnchorInfo info : anchorInfos) {
                if (info != null) {
                    userIds.add(info.getUserId());
                }
            }
        }
        return userIds;
    }

}
