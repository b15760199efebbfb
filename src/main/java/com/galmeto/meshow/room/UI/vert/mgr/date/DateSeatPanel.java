/*
 * Drives the seat area of a date room: a grid of ordinary seats, a separate special seat view
 * above it, the theme line, a banner, a guide and several popups. Seat events arrive through the
 * SeatManager.SeatEventListener callbacks and are turned into adapter refreshes. Taps become
 * menus, dialogs or popups, and the user's choices are reported through DateActionListener. The
 * adapter reads the date manager's own seat list, so every refresh shows that list's current
 * contents. The fields pendingSeatIndex, pricePopup and the static selectedSeatIndex carry state
 * between a tap and its later callbacks.
 */
package com.galmeto.meshow.room.UI.vert.mgr.date;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.TimelineItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoaderHelper;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.image.ImageLoader;
import com.galmeto.kkcommon.util.image.LoadingAnimation;
import com.galmeto.kkcommon.util.image.callback.ImageLoadCallback;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.ContextMenu;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.DateVertFragment;
import com.galmeto.meshow.room.UI.vert.mgr.BaseRoomPresenter;
import com.galmeto.meshow.room.UI.vert.mgr.DateActorWindowControl;
import com.galmeto.meshow.room.UI.vert.mgr.DateRoomManager;
import com.galmeto.meshow.room.poplayout.BidInputPopup;
import com.galmeto.meshow.room.poplayout.DateFramePop;
import com.galmeto.meshow.room.poplayout.DateHatPop;
import com.galmeto.meshow.room.poplayout.DateNoticePop;
import com.galmeto.meshow.room.poplayout.DateSelectPop;

import java.util.List;

/**
 * Acts as a room presenter, receiving lifecycle and keyboard hooks through its overrides, and as a
 * listener for seat changes.
 */
public class DateSeatPanel extends BaseRoomPresenter implements SeatManager.SeatEventListener {
    private GridView gridView;
    private View rootView;
    private DateSeatAdapter seatAdapter;
    private View dateArea;
    private DateRoomManager seatManager;
    private Context context;
    private DateHatPop profilePopup;
    /**
     * Root of the special seat layout; the adapter's RedSeatHolder wraps this view, so it must be
     * found before the adapter is built.
     */
    private View tyrantSeatRoot;
    private ImageView fireworkImage;
    private LoadingAnimation fireworkLoad;
    private DateVertFragment roomManager;
    private TextView themeText;
    private DateBanner dateBanner;
    private DateSuccessView dateAnimator;
    /**
     * Seat index captured by showInviteDialog and read later by that dialog's buttons; a newer
     * invite overwrites it.
     */
    private int pendingSeatIndex;
    private Dialog inviteDialog;
    private DateGuide dateWaveView;
    /**
     * Rebuilt on each showPricePopup call and null until then; keyboard callbacks and
     * onRoomUpdated act on the most recent instance.
     */
    private BidInputPopup pricePopup;
    private DateNoticePop noticePopup;
    private DateSelectPop sitListPopup;
    private DateFramePop myFramePopup;
    private RoomPopper popupHost;
    /**
     * Full theme text for the notice popup; only setRoomTheme writes it, and updateRoomTheme does
     * not change it.
     */
    private String roomTheme;
    /**
     * Stays null when the constructor gets no videoView, and then startVideo, stopVideo and
     * bindSurface do nothing.
     */
    private DateActorWindowControl surfaceManager;
    /**
     * May be null, and every call site checks it before use, so events before setActionListener
     * are dropped.
     */
    private DateActionListener actionListener;
    /**
     * Static, so it is shared by all instances; handleSeatTap writes it just before asking the mic
     * controller to reapply.
     */
    public static int selectedSeatIndex = 0;

    /** 约会房间行为监听 */
    public interface DateActionListener {
        /** 选座 */
        void onSeatSelected(int seatIndex);
        /** 选择价格 */
        void onSeatPriceChosen(int mode, long price);
        /** 拉起用户资料 */
        void onUserProfileRequested(long userId);
        /** 下麦 */
        void onMicOffRequested(TimelineItem seat);
        /** 发起上麦请求 */
        void onSitDownRequested(int seatIndex);
        /** 取消上麦提示 */
        void onInviteCancelled(int seatIndex);
    }

    /**
     * Replaces any earlier listener; passing null silences all reported actions.
     */
    public void setActionListener(DateActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onNewRoom(GiftBundle giftBundle) {
        // An empty or null theme from the bundle falls back to the nickname-based text in
        // updateRoomTheme.
        updateRoomTheme(giftBundle.getRoomTheme());
    }

    /**
     * Steps run in a fixed order: the special seat root is found and sized before the adapter is
     * built, because the adapter's RedSeatHolder wraps it.
     */
    public DateSeatPanel(Context context, DateVertFragment manager, DateRoomManager seatManager, View rootView, View videoView, RoomPopper popupHost) {
        this.roomManager = manager;
        this.popupHost = popupHost;
        this.rootView = rootView;
        this.context = context;
        this.seatManager = seatManager;
        if (videoView != null) {
            surfaceManager = new DateActorWindowControl(context, manager, rootView,videoView);
        }

        dateArea = rootView.findViewById(R.id.date_area);
        tyrantSeatRoot = rootView.findViewById(R.id.tyrant_seat_root);
        // Sizes the special seat to one cell and lifts it by one row height through a negative top
        // margin.
        RelativeLayout.LayoutParams ARparams = (RelativeLayout.LayoutParams)tyrantSeatRoot.getLayoutParams();
        ARparams.width = TimelineItem.cellSize;
        ARparams.height = TimelineItem.rowHeight;
        ARparams.topMargin = -TimelineItem.rowHeight;
        tyrantSeatRoot.setLayoutParams(ARparams);

        // Starts the date area at full screen width with a 4:3 height, e.g. width 1080 gives
        // height 810; onKeyboardChange resizes it later.
        resizeDateArea(AppConfig.screenWidth, (int)(AppConfig.screenWidth * 3.0f / 4));

        gridView = (GridView)rootView.findViewById(R.id.grid_view);
        // The adapter keeps a reference to the date manager's seat list, so the list arguments of
        // the event callbacks are not needed to redraw.
        seatAdapter = new DateSeatAdapter(context, seatManager.getDateManager().getSeats(), gridView);
        gridView.setAdapter(seatAdapter);

        themeText = (TextView) rootView.findViewById(R.id.room_theme);
        themeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice popup is built once on first tap and reused after that.
                if (noticePopup == null) {
                    noticePopup = new DateNoticePop(DateSeatPanel.this.context, DateSeatPanel.this.popupHost);
                }
                DateNoticePop.NoticeContent notice = new DateNoticePop.NoticeContent();
                notice.title = DateSeatPanel.this.context.getString(R.string.kk_notice_title);
                // Shows the roomTheme field, not the text in themeText, which may be cut to 16
                // characters; the field stays null until setRoomTheme is called.
                notice.content = DateSeatPanel.this.roomTheme;
                noticePopup.setNotice(notice);
                noticePopup.show();
                StatRemark.insertPage("319", "31901");
            }
        });
        profilePopup = new DateHatPop(this.context, popupHost);
        fireworkImage = (ImageView) rootView.findViewById(R.id.firework_image);

        dateBanner = new DateBanner(context, rootView);
        // The guide is placed using the fragment's top margin offset, the same value
        // resizeDateArea applies.
        dateWaveView = new DateGuide(context, rootView, manager.getTopMarginOffset());
    }

    public void setRoomTheme(String roomTheme) {
        this.roomTheme = roomTheme;
    }

    public void updateRoomTheme(String theme) {
        // With an empty or null theme, the label becomes a formatted string with the nickname from
        // getRoomInfo2; if that info is null, the label keeps its old text.
        if (TextUtils.isEmpty(theme)) {
            if (roomManager.getRoomInfo2() != null) {
                String text = context.getResources().getString(R.string.kk_room_theme, roomManager.getRoomInfo2().getNickname());
                themeText.setText(text);
            }
        } else {
            String text = theme;
            // Cut to the first 16 characters with no ellipsis, e.g. a 20-character theme shows
            // characters 0 to 15.
            if (theme.length() > 16) {
                text = theme.substring(0, 16);
            }
            themeText.setText(text);
        }
    }

    public void startVideo() {
        if (surfaceManager != null) {
            surfaceManager.onShow();
        }
    }

    public void stopVideo() {
        if (surfaceManager != null) {
            surfaceManager.removeSurfaceView();
        }
    }

    /**
     * Stops video, the firework loading animation and the banner; popups are dismissed separately
     * in onDestroy2.
     */
    public void release() {
        stopVideo();
        if (fireworkLoad != null) {
            fireworkLoad.stop();
        }
        if (dateBanner != null) {
            dateBanner.release();
        }
    }

    /** UI：显示选座列表 */
    public void showSitList(List<TimelineItem> seats) {
        // A null list is ignored; otherwise a new popup is built on every call and only the latest
        // is kept for hideSitList.
        if (seats == null) return;
        sitListPopup = new DateSelectPop(context, popupHost, roomManager, seats, new DateSelectPop.OnSeatSelectListener() {
            @Override
            public void onSeatSelected(int selectedPosition) {
                // Negative positions such as -1 are not forwarded.
                if (selectedPosition >= 0 && actionListener != null) {
                    actionListener.onSeatSelected(selectedPosition);
                }
            }
        });
        sitListPopup.show();
    }

    /** UI：隐藏选座列表 */
    public void hideSitList() {
        // Only closes the list when the popup reports that it can be dismissed; otherwise it stays
        // open and no stat is recorded.
        if (sitListPopup != null && sitListPopup.canDismiss()) {
            StatRemark.insertPage("325", "32503");
            sitListPopup.dismiss();
        }
    }

    /** UI：播放约会成功动画 */
    public void playDateAnimation(TimelineItem host, TimelineItem guest, int price) {
        // Built once on first use; rootView is cast to ViewGroup here, so it must be one.
        if (dateAnimator == null) {
            dateAnimator = new DateSuccessView(context, (ViewGroup) rootView, roomManager);
        }
        dateAnimator.showSuccess(host, guest, price);
    }

    /** UI：停止约会动画 */
    public void stopDateAnimation() {
        if (dateAnimator != null) {
            dateAnimator.release();
        }
    }

    /** UI：显示约会权益提示 */
    public void showBenefitTip() {
        // Shown only while the setting flag is true; the button clears the flag, so the tip
        // appears until the user acknowledges it once.
        if (AppSettings.getInstance().isShowDateGiftTip()) {
            CustomDialog.AlertDialogBuilder dialogBuilder = new CustomDialog.AlertDialogBuilder(context);
            // Not cancelable, so the positive button is the only way to close it and clear the
            // flag.
            dialogBuilder.setCancelable(false)
                .setMessage(R.string.kk_date_benefit_tip)
                .setMessageGravity(Gravity.CENTER)
                .setPositiveButton(R.string.kk_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        AppSettings.getInstance().setShowDateGiftTip(false);
                    }
                });
            Dialog customDialog = dialogBuilder.create();
            customDialog.show();
        }
    }

    /** UI：显示出价面板 */
    private void showPricePopup() {
        // Each call makes a fresh popup; it is reached only from the special seat menus.
        pricePopup = new BidInputPopup(context, popupHost);
        pricePopup.setBidListener(new BidInputPopup.BidConfirmListener() {
            @Override
            public void onBidConfirm(int mode, long price) {
                // When isLoginRequired returns true the bid is ignored and the popup stays open.
                if (roomManager.isLoginRequired()) return;

                if (CommonSettings.getInstance().isStealth()) {
                    CommonUtil.showShortToast(DateSeatPanel.this.context, DateSeatPanel.this.context.getString(R.string.kk_mystery_cant_date));
                    return;
                }

                // The balance check is inclusive, e.g. with balance 100 a price of 100 is
                // forwarded, while 101 opens the recharge prompt and leaves the popup open.
                if (price <= AppSettings.getInstance().getBalance()) {
                    if (actionListener != null) {
                        actionListener.onSeatPriceChosen(mode, price);
                    }
                    // The host popup is dismissed only after a successful bid.
                    popupHost.dismiss();
                } else {
                    showMoneyNotEnough();
                }
            }
        });
        popupHost.setContent(pricePopup);
        // The price popup is placed in the shared popup host and shown aligned to the bottom.
        popupHost.showAlignedTop(Gravity.BOTTOM);
    }

    /** UI：显示余额不足充值提示 */
    public void showMoneyNotEnough() {
        CommonUtil.createCenteredDialog(context, null, context.getString(R.string.kk_date_money_not_enough),
            CommonUtil.getStringRes(R.string.kk_charge_immediately), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The pending tag is set before the payment screen is started.
                    CommonSettings.getInstance().setPendingTag("319");
                    CommonUtil.startPaymentMethods(context);
                }
            }, CommonUtil.getStringRes(R.string.kk_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }, false);
    }

    @Override
    public void onKeyboardShown(int height) {
        // Keyboard events only reach the price popup, and only once one has been created.
        if (pricePopup != null) {
            pricePopup.setKeyboardHeight(height);
        }
    }

    @Override
    public void onKeyboardHidden() {
        if (pricePopup != null) {
            pricePopup.hideKeyboard();
        }
    }

    public void dismissNotice() {
        if (noticePopup != null) {
            noticePopup.dismiss();
        }
    }

    /** UI：显示邀麦提示 */
    public void showInviteDialog(int pos) {
        // A showing invite is cancelled first, so only one is open and pendingSeatIndex always
        // belongs to the visible dialog.
        if (inviteDialog != null && inviteDialog.isShowing()) inviteDialog.cancel();
        pendingSeatIndex = pos;
        String message = context.getString(R.string.kk_invite_seat_tip);
        CustomDialog.AlertDialogBuilder dialogBuilder = new CustomDialog.AlertDialogBuilder(context);
        dialogBuilder.setMessage(message)
            .setMessageGravity(Gravity.CENTER)
            .setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (actionListener != null) {
                        actionListener.onInviteCancelled(pendingSeatIndex);
                    }
                }
            })
            .setPositiveButton(R.string.kk_sit_immediately, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each button tap reports one outcome: cancelling, stealth mode or an empty
                    // profile name report onInviteCancelled, and only the remaining case reports
                    // onSitDownRequested.
                    if (CommonSettings.getInstance().isStealth()) {
                        CommonUtil.showShortToast(context, context.getString(R.string.kk_mystery_cant_date));
                        if (actionListener != null) {
                            actionListener.onInviteCancelled(pendingSeatIndex);
                        }
                        return;
                    }
                    // An empty profile name opens the name card upload dialog instead of sitting
                    // down.
                    if (TextUtils.isEmpty(CommonSettings.getInstance().getProfileName())) {
                        seatAdapter.showUploadCardDialog();
                        if (actionListener != null) {
                            actionListener.onInviteCancelled(pendingSeatIndex);
                        }
                        return;
                    }
                    if (actionListener != null) {
                        actionListener.onSitDownRequested(pendingSeatIndex);
                    }
                }
            })
            .setCancelable(false)
            .setCanceledOnTouchOutside(false);

        inviteDialog = dialogBuilder.create();
        inviteDialog.show();
    }

    @Override
    public void onDestroy2() {
        // Base cleanup runs first, then the hat and frame popups are dismissed and the success
        // animation released.
        super.onDestroy2();
        if (profilePopup != null) {
            profilePopup.dismiss();
        }
        if (dateAnimator != null) {
            dateAnimator.release();
        }
        if (myFramePopup != null) {
            myFramePopup.dismiss();
        }
    }
    /**
     * Passes the surface for the given user to the window control; ignored when there is no video
     * view.
     */
    public void bindSurface(long userId, SurfaceView surfaceView) {
        if (surfaceManager != null) {
            surfaceManager.attachSurfaceView(userId, surfaceView);
        }
    }

    @Override
    public void onKeyboardChange(int gw, int gh) {
        // Resizes the date area to the new width and height.
        resizeDateArea(gw, gh);
    }

    protected void resizeDateArea(int gw, int gh) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dateArea.getLayoutParams();
        params.width = gw;
        params.height = gh;
        // The top margin is read from the fragment on each resize, so offset changes are picked up
        // too.
        params.topMargin = roomManager.getTopMarginOffset();
        dateArea.setLayoutParams(params);
    }

    /** 麦位事件转发到 Adapter */
    @Override
    public void onSeatsReplaced(List<TimelineItem> seats) {
        // Like the other refresh callbacks, this ignores the list argument and redraws from the
        // adapter's shared list.
        seatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSeatUpdatedAt(List<TimelineItem> seats, int position, TimelineItem info) {
        seatAdapter.notifyDataSetChanged();
        // A special seat update also plays a firework image loaded from an asset; its loading
        // animation is stored so release can stop it, and a failed load hides the image again.
        if (info.isSpecial()) {
            fireworkImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().display("assets://kktv/res/kk_tyrant_sit_firework.png", fireworkImage,
                    new ImageLoader.ImageLoadOptions(1, true, false),
                    new ImageLoadCallback() {
                @Override
                public void onLoadingStarted(LoadingAnimation load) {
                    fireworkLoad = load;
                }

                @Override
                public void onLoadingFailed(LoadingAnimation load) {
                    fireworkImage.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onSeatsRefreshed(List<TimelineItem> seats) {
        seatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSeatRemoved(List<TimelineItem> seats, int previousPos, TimelineItem info) {
        seatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSeatsReset(List<TimelineItem> seats) {
        seatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHostChanged(List<TimelineItem> list) {
        seatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSeatInfoChanged(List<TimelineItem> seats, TimelineItem info) {
        // Rebinds only that seat's holder instead of redrawing the whole grid; nothing happens if
        // the holder cannot be found.
        seatAdapter.refreshSeat(info);
    }

    @Override
    public void onSeatMuteChanged(List<TimelineItem> seats, TimelineItem info) {
        seatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onVolumeChanged(TimelineItem info) {
        // Updates only the voice wave of the matching seat.
        seatAdapter.refreshMicState(info);
    }

    @Override
    public void onSeatCharmChanged(TimelineItem info) {
        seatAdapter.refreshSeat(info);
    }

    @Override
    public void onCurrentSeatChanged(TimelineItem timelineItem) {
        // Rebinds the special seat and puts its nickname on the banner; a null item still rebinds
        // the special seat but leaves the banner alone.
        seatAdapter.refreshBanner(timelineItem);
    }

    @Override
    public void onRoomUpdated(List<TimelineItem> seats) {
        seatAdapter.notifyDataSetChanged();
        // The price popup reloads its data only when it reports that it can be shown.
        if (pricePopup != null && pricePopup.canShow()) {
            pricePopup.initData();
        }
    }

    /**
     * Ordinary seats are drawn as grid cells, while the special seat is drawn in redSeatHolder
     * outside the grid.
     */
    private class DateSeatAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<TimelineItem> seats;
        private GridView seatGrid;
        /**
         * Wraps tyrantSeatRoot; it is hidden from construction until its first bind.
         */
        private RedSeatHolder redSeatHolder;

        public DateSeatAdapter(Context context, List<TimelineItem> seats, GridView gridView) {
            this.seats = seats;
            this.inflater = LayoutInflater.from(context);
            this.seatGrid = gridView;
            this.redSeatHolder = new RedSeatHolder(tyrantSeatRoot);
        }

        /**
         * The positive button opens the name card editor; the negative button closes the dialog;
         * each records its own stat.
         */
        protected void showUploadCardDialog() {
            CustomDialog.AlertDialogBuilder dialogBuilder = new CustomDialog.AlertDialogBuilder(context);
            dialogBuilder.setMessage(R.string.kk_cant_date)
                .setMessageGravity(Gravity.CENTER)
                .setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        StatRemark.insertPage("320", "32002");
                    }
                }).setPositiveButton(R.string.kk_upload_immediately, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The activity is resolved by name at runtime; if the class is absent, the
                        // exception is caught and printed, and the dialog stays open.
                        Intent intent = new Intent(context,
                                Class.forName("com.galmeto.meshow.main.mynamecard.MyNameCardEdit"));
                        context.startActivity(intent);
                        dialog.cancel();
                        StatRemark.insertPage("320", "32001");
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            Dialog dateDialog = dialogBuilder.create();
            dateDialog.show();
            // A stat is recorded each time the dialog is shown, separate from the button stats.
            StatRemark.insertPage("319", "31905");
        }

        /**
         * Checks run in order: null seat, empty profile name, then stealth mode; only if the user
         * is not already on a seat is the index stored and the mic request reapplied, otherwise
         * nothing happens.
         */
        protected void handleSeatTap(TimelineItem seat) {
            if (seat == null) return;
            String nickName = CommonSettings.getInstance().getProfileName();
            if (TextUtils.isEmpty(nickName)) {
                showUploadCardDialog();
                return;
            }
            if (CommonSettings.getInstance().isStealth()) {
                CommonUtil.showShortToast(context, context.getString(R.string.kk_mystery_cant_date));
                return;
            }
            if (!seatManager.getDateManager().isSelfOnSeat()) {
                // The tapped position is stored in the static field before reapplyMic is called.
                selectedSeatIndex = seat.position;
                roomManager.createMicListener().getDateStateController().reapplyMic();
            }
        }

        public void refreshMicState(TimelineItem info) {
            SeatViewHolder holder = findSeatHolder(info);
            if (holder != null) {
                // The wave animates only for premium, non-idle seats and is colored by gender; any
                // other state stops it.
                if (info.isPremium() && !info.isIdle()) {
                    holder.waveView.start();
                    holder.waveView.setCicleGender(info.getGender());
                } else {
                    holder.waveView.stop();
                }
            }
        }

        public void refreshSeat(TimelineItem timelineItem) {
            SeatViewHolder holder = findSeatHolder(timelineItem);
            if (holder != null) {
                holder.bind(timelineItem);
            }
        }

        public void refreshBanner(TimelineItem timelineItem) {
            redSeatHolder.bind(timelineItem);
            if (timelineItem != null) {
                dateBanner.setNickname(timelineItem.getNickname());
            }
        }

        /**
         * Returns null for a null seat, a position outside getCount, a missing child view, or a
         * view with no holder tag.
         */
        private SeatViewHolder findSeatHolder(TimelineItem seat) {
            if (seat == null) return null;
            View seatRoot = null;
            if (seat.isSpecial()) {
                seatRoot = redSeatHolder.getRootView();
            } else {
               // Guards against positions past the visible count, e.g. with 9 seats and a speaking
               // seat the count is 8, so position 8 finds nothing.
               if (seat.position < getCount()) {
                   seatRoot = seatGrid.getChildAt(seat.position);
               }
            }
            return seatRoot == null || seatRoot.getTag() == null ? null : (SeatViewHolder)seatRoot.getTag();
        }

        /** 麦位状态变化时刷新红座 */
        @Override
        public void notifyDataSetChanged() {
            // After the base refresh, the first non-null special seat in the list is rebound into
            // the special seat view; if none is found, that view keeps its last binding.
            super.notifyDataSetChanged();
            for (TimelineItem info: this.seats) {
                if (info != null && info.isSpecial()) {
                    redSeatHolder.bind(info);
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            // When a speaking seat exists, one cell fewer is shown, e.g. 9 list entries give 8
            // cells built from indices 0 to 7.
            return seatManager.getDateManager().getSpeakingSeat() == null ? seats.size() : seats.size() - 1;
        }

        @Override
        public Object getItem(int position) {
            return seats.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as IDs, so IDs are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TimelineItem timelineItem = seats.get(position);
            SeatViewHolder holder;
            // New views get a holder, which tags itself onto the view, and a fixed height;
            // recycled views get the same holder back through getTag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.kk_date_grid_item, parent, false);
                holder = new SeatViewHolder(convertView);
                holder.resizeRoot();
            } else {
                holder = (SeatViewHolder) convertView.getTag();
            }
            holder.bind(timelineItem);
            return convertView;
        }

        /**
         * Reads the seat that RedSeatHolder.bind tagged on the view and builds a menu from three
         * facts: whether the seat is empty, whether the user is the sponsor, and whether the user
         * is already seated.
         */
        private View.OnClickListener redSeatClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object idobj = v.getTag(R.id.data_id);
                if (idobj == null) return;
                final TimelineItem seatItem = (TimelineItem) idobj;
                if (seatItem.isEmpty()) {
                    // An empty seat with the user as sponsor shows the time and own profile if the
                    // user is seated, otherwise the tap goes through handleSeatTap.
                    if (DateSponsorHelper.isSelfSponsor()) {
                        if (seatManager.getDateManager().isSelfOnSeat()) {
                            final ContextMenu leftItemsMenu = new ContextMenu(context);
                            // The remaining-time entry is added with no click handler.
                            leftItemsMenu.addItem(DateSponsorHelper.getLeftTimeText(), null);
                            leftItemsMenu.addItem(R.string.kk_my_profile, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (actionListener != null) {
                                        // The seat is empty here, so the profile requested is the
                                        // sponsor's ID, not the seat's user ID.
                                        actionListener.onUserProfileRequested(DateSponsorHelper.getSponsorId());
                                    }
                                    leftItemsMenu.dismiss();
                                    StatRemark.insertPage("321", "32101");
                                }
                            });
                            leftItemsMenu.show();
                        } else {
                            handleSeatTap(seatItem);
                        }
                    } else {
                        // With no sponsor set, the menu only offers to sponsor; otherwise it adds
                        // the remaining time and the sponsor's profile.
                        if (DateSponsorHelper.isSponsorEmpty()) {
                            final ContextMenu clickMenu = new ContextMenu(context);
                            clickMenu.addItem(R.string.kk_date_i_sponsor, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    clickMenu.dismiss();
                                    showPricePopup();
                                }
                            });
                            clickMenu.show();
                        } else {
                            final ContextMenu leftItemsMenu = new ContextMenu(context);
                            leftItemsMenu.addItem(DateSponsorHelper.getLeftTimeText(), null);
                            leftItemsMenu.addItem(R.string.kk_date_i_sponsor, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    leftItemsMenu.dismiss();
                                    showPricePopup();
                                }
                            });
                            leftItemsMenu.addItem(R.string.kk_other_profile, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (actionListener != null) {
                                        actionListener.onUserProfileRequested(DateSponsorHelper.getSponsorId());
                                    }
                                    leftItemsMenu.dismiss();
                                    StatRemark.insertPage("321", "32101");
                                }
                            });
                            leftItemsMenu.show();
                        }
                    }

                } else {
                    // Occupied seat: non-sponsors get a sponsor option, everyone gets a profile
                    // entry, and only the sponsor gets the leave-mic entry.
                    final boolean isSelf = DateSponsorHelper.isSelfSponsor();
                    final ContextMenu leftItemsMenu = new ContextMenu(context);
                    leftItemsMenu.addItem(DateSponsorHelper.getLeftTimeText(), null);
                    if (!isSelf) {
                        leftItemsMenu.addItem(R.string.kk_date_i_sponsor, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                leftItemsMenu.dismiss();
                                showPricePopup();
                            }
                        });
                    }
                    leftItemsMenu.addItem(isSelf ? R.string.kk_my_profile : R.string.kk_other_profile, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (actionListener != null) {
                                // For an occupied seat the seat's own user ID is used.
                                actionListener.onUserProfileRequested(seatItem.getUserId());
                            }
                            leftItemsMenu.dismiss();
                            StatRemark.insertPage("321", "32101");
                        }
                    });
                    if (isSelf) {
                        leftItemsMenu.addItemWithColor(R.string.kk_date_off_mic, R.color.kk_sound_femal, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (actionListener != null) {
                                    actionListener.onMicOffRequested(seatItem);
                                }
                                leftItemsMenu.dismiss();
                                StatRemark.insertPage("321", "32102");
                            }
                        });
                    }
                    leftItemsMenu.show();
                }
            }
        };

        private View.OnClickListener profileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hat view's tag is the TimelineItem that bind stored with setTag, so it
                // cannot be read from the data_id key.
                TimelineItem seat = (TimelineItem) v.getTag();
                profilePopup.setHatInfo(seat);
                profilePopup.show();
                StatRemark.insertPage("324", "31916");
            }
        };

        /**
         * Checks run in order: a locked seat only records a stat; an empty seat records a stat if
         * login is required or shows a toast in stealth mode; an occupied seat opens the own-seat
         * menu or requests the other user's profile; an empty seat in any other case goes to
         * handleSeatTap.
         */
        private View.OnClickListener frameClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object idobj = v.getTag(R.id.data_id);
                if (idobj != null) {
                    final TimelineItem seat = (TimelineItem) idobj;
                    if (seat.selected) {
                        StatRemark.insertPage("319", "31907");
                    } else if (seat.isEmpty() && roomManager.isLoginRequired()) {
                          StatRemark.insertPage("319", "31904");
                    } else if (seat.isEmpty() && CommonSettings.getInstance().isStealth()) {
                        CommonUtil.showShortToast(context, context.getString(R.string.kk_mystery_cant_date));
                    } else if (!seat.isEmpty()) {
                        // Only the current user's own seat gets the frame, profile and leave-mic
                        // menu.
                        if (seat.getUserId() == CommonSettings.getInstance().getUserId()) {
                            final ContextMenu menu = new ContextMenu(context);
                            menu.addItem(R.string.kk_my_frame, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The frame popup is built once, reused with the new seat
                                    // data, and dismissed in onDestroy2.
                                    if (myFramePopup == null) {
                                        myFramePopup = new DateFramePop(context, popupHost);
                                    }
                                    myFramePopup.setDateInfo(seat);
                                    myFramePopup.show();
                                    menu.dismiss();
                                }
                            });
                            menu.addItem(R.string.kk_my_profile, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (actionListener != null) {
                                        actionListener.onUserProfileRequested(seat.getUserId());
                                    }
                                    menu.dismiss();
                                    StatRemark.insertPage("321", "32101");
                                }
                            }).addItemWithColor(R.string.kk_date_off_mic, R.color.kk_sound_femal, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (actionListener != null) {
                                        actionListener.onMicOffRequested(seat);
                                    }
                                    menu.dismiss();
                                    StatRemark.insertPage("321", "32102");
                                }
                            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    StatRemark.insertPage("321", "32103");
                                }
                            });
                            menu.show();
                            StatRemark.insertPage("319", "31909");
                        } else {
                            if (actionListener != null) {
                                actionListener.onUserProfileRequested(seat.getUserId());
                            }
                            StatRemark.insertPage("319", "31908");
                        }
                    } else {
                        handleSeatTap(seat);
                    }
                }
            }
        };

        /**
         * Caches a seat cell's child views and stores itself as the root view's tag, so getView
         * and findSeatHolder can recover it.
         */
        class SeatViewHolder {
            CircleImageView avatarView;
            TextView positionText;
            TextView guestNameText;
            ImageView hatView;
            TextView heatText;
            View micCloseView;
            ImageView emojiView;
            ImageView frameView;
            DateWave waveView;
            View itemRoot;
            View nameBar;

            public SeatViewHolder(View convertView) {
                itemRoot = convertView;
                avatarView = (CircleImageView) convertView.findViewById(R.id.avatar);
                avatarView.setBorderWidth(0);
                // The name bar is null-checked wherever it is used, so layouts without it still
                // bind.
                nameBar = convertView.findViewById(R.id.name_bar);
                positionText = (TextView) convertView.findViewById(R.id.position);
                guestNameText = (TextView)convertView.findViewById(R.id.guest_name);
                hatView = (ImageView)convertView.findViewById(R.id.hat);
                frameView = (ImageView)convertView.findViewById(R.id.frame);
                emojiView = (ImageView) convertView.findViewById(R.id.emoji_view);
                heatText = (TextView)convertView.findViewById(R.id.heat_posi);
                micCloseView = convertView.findViewById(R.id.mic_close);
                waveView = (DateWave)convertView.findViewById(R.id.wave_view);
                convertView.setTag(this);
            }

            public void resizeRoot() {
                ViewGroup.LayoutParams layoutParams = itemRoot.getLayoutParams();
                // Cell height is half of a 4:3 area at screen width, e.g. 1080 gives 405, matching
                // half the initial date area height.
                layoutParams.height = (int)(AppConfig.screenWidth * 3.0f / 4 / 2);
                itemRoot.setLayoutParams(layoutParams);
            }

            /**
             * Hides the hat, name bar, heat label, mic-closed icon and frame, and stops the wave;
             * bind calls it for locked and empty seats.
             */
            public void clearExtras() {
                if (itemRoot == null) return;

                hatView.setVisibility(View.GONE);
                if (nameBar != null) {
                    nameBar.setVisibility(View.GONE);
                }
                heatText.setVisibility(View.GONE);
                micCloseView.setVisibility(View.GONE);
                frameView.setVisibility(View.GONE);
                waveView.stop();
            }

            /**
             * A locked seat takes priority over an empty one; only occupied seats get the hat,
             * frame, name, heat label, avatar and wave, and every non-null bind ends by tagging
             * the avatar.
             */
            public void bind(TimelineItem info) {
                if (info == null) return;

                if (info.selected) {
                    clearExtras();
                    avatarView.setImageResource(R.drawable.kk_seat_locked);
                } else {
                    if (info.isEmpty()) {
                        clearExtras();
                        if (info.isSpecial()) {
                            // An empty special seat hides its avatar, while an empty ordinary seat
                            // shows the empty seat image.
                            avatarView.setVisibility(View.INVISIBLE);
                        } else {
                            avatarView.setImageResource(R.drawable.kk_seat_empty);
                        }
                    } else {
                        avatarView.setVisibility(View.VISIBLE);
                        // The hat appears only when ended is set, the seat has started, and
                        // findCurrent returns an item; its tag lets the hat listener find the
                        // seat.
                        if (info.ended && info.isStarted() && info.findCurrent() != null) {
                            Glide.with(context).load(info.findCurrent().url)
                                    .asBitmap().placeholder(R.drawable.kk_date_load_hat_fail)
                                    .into(hatView);
                            hatView.setVisibility(View.VISIBLE);
                            hatView.setTag(info);
                            hatView.setOnClickListener(profileClickListener);
                        } else {
                            hatView.setVisibility(View.GONE);
                        }
                        // Frames are drawn only on ordinary seats and are scaled to 88 by 72 dp.
                        if (!info.isSpecial() && info.isEnded() && info.findByTime() != null) {
                            Glide.with(context).load(info.findByTime().url)
                                .asBitmap().override(CommonUtil.dpToPx(88.0F), CommonUtil.dpToPx(72.0F)).into(frameView);
                            frameView.setVisibility(View.VISIBLE);
                        } else {
                            frameView.setVisibility(View.GONE);
                        }
                        // The mic-closed icon shows only for a seat that is idle and not active.
                        if (info.isIdle() && !info.active) {
                            micCloseView.setVisibility(View.VISIBLE);
                        } else {
                            micCloseView.setVisibility(View.GONE);
                        }
                        if (nameBar != null) {
                            positionText.setVisibility(View.VISIBLE);
                            nameBar.setVisibility(View.VISIBLE);
                            if (info.getGender() == 1) {
                                nameBar.setBackgroundResource(R.drawable.kk_date_male);
                                positionText.setTextColor(context.getResources().getColor(R.color.kk_29BEFF));
                            } else {
                                nameBar.setBackgroundResource(R.drawable.kk_date_female);
                                positionText.setTextColor(context.getResources().getColor(R.color.kk_FF297C));
                            }
                            // The label shows a 1-based position, e.g. position 0 shows 1.
                            positionText.setText("" + (info.position + 1));
                        }
                        guestNameText.setText(CommonUtil.truncateText(info.getNickname(), 4));
                        if (info.active) {
                            heatText.setVisibility(View.VISIBLE);
                            // For an active seat: no prev shows the unselected text, an empty prev
                            // hides the label, a sponsor-type prev shows the sponsor label, and
                            // any other prev shows its 1-based number with a suffix.
                            if (info.prev == null) {
                                heatText.setText(R.string.kk_date_unselect);
                            } else if (info.prev.isEmpty()) {
                                heatText.setVisibility(View.GONE);
                            } else {
                                if (DateSponsorHelper.isSponsorType(info.prev.position)) {
                                    heatText.setText(R.string.kk_sponsor);
                                    heatText.setPadding(CommonUtil.dpToPx(5.0F), 0, CommonUtil.dpToPx(5.0F), 0);
                                } else {
                                    heatText.setText((info.prev.position + 1) + context.getString(R.string.kk_date_num));
                                    // Padding is reset because recycled holders may still carry
                                    // the sponsor padding.
                                    heatText.setPadding(0, 0, 0, 0);
                                }
                            }
                        } else {
                            heatText.setVisibility(View.GONE);
                        }
                        ImageLoaderHelper.loadAvatar(context, info.getGender(),
                                CommonUtil.dpToPx(60.0F), info.getAvatarUrl(), avatarView);
                        if (info.isPremium() && !info.isIdle()) {
                            waveView.start();
                            waveView.setCicleGender(info.getGender());
                        } else {
                            waveView.stop();
                        }
                    }
                }
                // The tag is set in every state so click listeners can read the seat; special
                // seats get no frame listener, since their clicks go through redSeatView.
                avatarView.setTag(R.id.data_id, info);
                if (!info.isSpecial()) {
                    avatarView.setOnClickListener(frameClickListener);
                }
            }
        }

        class RedSeatHolder extends SeatViewHolder {
            public View redSeatView;
            public RedSeatHolder(View convertView) {
                super(convertView);

                // Hidden until the first bind makes it visible.
                this.itemRoot.setVisibility(View.GONE);
                redSeatView = itemRoot.findViewById(R.id.red_seat);
                redSeatView.setOnClickListener(redSeatClickListener);
                // The wave in this view is drawn with a 38 dp top gap.
                waveView.setTopGap(CommonUtil.dpToPx(38.0F));
            }

            public View getRootView() {
                return itemRoot;
            }

            @Override
            public void bind(TimelineItem seat) {
                // Even a null seat makes this view visible and clears the click tag, and the click
                // listener then ignores taps.
                super.bind(seat);

                this.itemRoot.setVisibility(View.VISIBLE);
                redSeatView.setTag(R.id.data_id, seat);
            }

            @Override
            public void clearExtras() {
                super.clearExtras();
                // For locked or empty states the name line stays visible and shows the sponsor's
                // name cut to 4, or the prompt to sponsor when there is none.
                guestNameText.setVisibility(View.VISIBLE);
                if (DateSponsorHelper.isSponsorEmpty()) {
                    guestNameText.setText(R.string.kk_date_i_sponsor);
                } else {
                    guestNameText.setText(CommonUtil.truncateText(DateSponsorHelper.getSponsorName(), 4));
                }
            }
        }
    }
}
