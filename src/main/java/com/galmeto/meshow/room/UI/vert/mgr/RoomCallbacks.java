/*
 * Declares the callback contracts of the room screen as nested interfaces. It also declares
 * abstract base classes that take a delegate in their constructor and forward calls to it
 * unchanged. A subclass of such a wrapper overrides only the calls it handles itself and must
 * write whatever the wrapper leaves abstract. Several interfaces extend others (TaskCallback and
 * DanmuListener extend VertTaskOwner, MenuActionListener extends GiftPopListener, RoomCallback
 * extends EffectListener), so a wrapper of the wider type forwards the inherited calls too. The
 * forwarding calls do not check the delegate for null, so each wrapper needs a non-null delegate.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.graphics.Bitmap;
import android.view.View;

import com.galmeto.kkcommon.room.parser.GiftMessageParser;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.CurrentSeasonInfo;
import com.galmeto.kkcommon.struct.GameInfo;
import com.galmeto.kkcommon.struct.PopupItem;
import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.kkcommon.struct.RoomConfig;
import com.galmeto.kkcommon.struct.RoomGame;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.struct.ScheduleEntry;
import com.galmeto.kkcommon.struct.SectionEntry;
import com.galmeto.kkcommon.struct.UserCard;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.meshow.room.VipPurchaseHolder;
import com.galmeto.meshow.room.onmic.MicTemplateManager;
import com.galmeto.meshow.room.sns.bean.AuctionInfo;
import com.galmeto.meshow.room.struct.ActItem;
import com.galmeto.meshow.room.struct.StatInfo;

import java.util.List;

import org.cocos2dx.lib.GiftAnimationType;

/**
 * Has no fields or methods of its own, only nested types. Each static nested class can be created
 * without a RoomCallbacks instance.
 */
public class RoomCallbacks {

    /**
     * ActionCallback has one no-argument void method, like SimpleCallback, DismissCallback,
     * OnBackClickListener, CloseCallback and TurnListener below. Only the method name tells these
     * interfaces apart.
     */
    public interface ActionCallback {
        void onAction();
    }

    public interface ClickCallback {
        void onPressed();
        void onReleased();
        void onViewClicked();
    }

    public interface ProfileClickCallback {
        void onAvatarClick();
        void onNameClick();
        void onClick();
    }

    /**
     * Forwards all three ProfileClickCallback methods unchanged and adds no abstract method. A
     * subclass overrides only the clicks it handles itself and lets the rest reach the delegate.
     */
    public abstract static class ProfileClickWrapper implements ProfileClickCallback {

        /**
         * Package-private, so classes in this package can reach it directly. Only the constructor
         * sets it in the code here.
         */
        ProfileClickCallback delegate;

        public ProfileClickWrapper(ProfileClickCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onAvatarClick() {
            delegate.onAvatarClick();
        }

        @Override
        public void onNameClick() {
            delegate.onNameClick();
        }

        @Override
        public void onClick() {
            delegate.onClick();
        }
    }

    /**
     * Adds ready and toggle events to the three VertTaskOwner lifecycle events, so an implementer
     * supplies five methods.
     */
    public interface TaskCallback extends VertTaskOwner {
        void onTaskReady();
        void onTaskToggle(boolean open);
    }

    public abstract static class TaskCallbackWrapper implements TaskCallback {

        TaskCallback delegate;

        public TaskCallbackWrapper(TaskCallback delegate) {
            this.delegate = delegate;
        }

        public void onTaskStart() {
            delegate.onTaskStart();
        }
        public void onTaskCancel() {
            delegate.onTaskCancel();
        }
        public void onTaskFinish() {
            delegate.onTaskFinish();
        }
        public void onTaskReady() {
            delegate.onTaskReady();
        }
        public void onTaskToggle(boolean open) {
            delegate.onTaskToggle(open);
        }
    }

    public interface SimpleCallback {
        void onTrigger();
    }

    /**
     * Holds the three lifecycle events that TaskCallback and DanmuListener both extend and that
     * VertTask forwards to its owner.
     */
    public interface VertTaskOwner {
        void onTaskStart();
        void onTaskCancel();
        void onTaskFinish();
    }

    /**
     * Forwards the three task lifecycle events to the owner passed in, and the danmu and scale
     * clicks when the owner listens for them.
     */
    public abstract static class VertTask implements DanmuListener {

        /**
         * Typed as VertTaskOwner, so the danmu and scale calls reach it only through the
         * instanceof checks below.
         */
        VertTaskOwner delegate;

        public VertTask(VertTaskOwner delegate) {
            this.delegate = delegate;
        }

        public void onTaskStart() {
            delegate.onTaskStart();
        }
        public void onTaskCancel() {
            delegate.onTaskCancel();
        }
        public void onTaskFinish() {
            delegate.onTaskFinish();
        }
        /**
         * If the owner is only a VertTaskOwner and not a DanmuListener, the toggle and the scale
         * click are dropped instead of failing. Since VertTask itself implements DanmuListener, a
         * VertTask can be the owner of another VertTask, and a toggle then passes through both.
         */
        public void onDanmuToggle(boolean opened) {
            if (delegate instanceof DanmuListener) {
                ((DanmuListener) delegate).onDanmuToggle(opened);
            }
        }
        public void onScaleClick() {
            if (delegate instanceof DanmuListener) {
                ((DanmuListener) delegate).onScaleClick();
            }
        }
    }

    /**
     * Keeps the five forwarded task events and adds onTaskTick, which has no delegate counterpart,
     * so each concrete subclass must implement it.
     */
    public abstract static class TaskCallbackBase extends TaskCallbackWrapper {

        public TaskCallbackBase(TaskCallback delegate) {
            super(delegate);
        }

        public abstract void onTaskTick();
    }

    public interface RoomConfigCallback {
        void onConfigLoad();
        void onConfigUpdate(RoomConfig config);
        void onConfigClear();
    }

    public interface NoVideoCallback {
        boolean isNodeActive();
        void onNodeChanged(RoomNode node);
        void onFlagChanged(boolean flag);
        void onToggle(boolean open);
    }

    /**
     * UserInfoProvider, UserSource and PlayInfoProvider each have one no-argument method that
     * returns UserInfo2, with different names, so one class can implement all three.
     */
    public interface UserInfoProvider {
        UserInfo2 getUserInfo();
    }

    public interface TextCallback {
        void onText(String text);
    }

    public interface ScrollCallback {
        void onScrollStart();
        void onScrollTo(long userId);
        void onScrollEnd();
        void onScrollReset();
    }

    public interface InputCallback {
        void onInputShow();
        void onInputHide();
        void onInputSubmit();
        void onInputClear();
        void onTextChanged(String s);
        boolean onSendAttempt(boolean success);
        void onFocusChanged(boolean visible);
    }

    public interface SlideCallback {
        boolean onSlideBegin(float direction);
        void onSlideStart();
        void onSlideEnd();
        void onSlideCancel();
        void onSlideOffset(float offset);
        void onSlideReset();
        void onSlideMove(float offset, float direction);
        void onItemShown(RoomNode node, Bitmap bitmap);
        void onItemHidden(RoomNode node, Bitmap bitmap);
    }

    /**
     * Forwards all nine SlideCallback methods and hands the boolean from onSlideBegin back to the
     * caller unchanged.
     */
    public abstract static class SlideCallbackWrapper implements SlideCallback {

        SlideCallback delegate;

        public SlideCallbackWrapper(SlideCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean onSlideBegin(float direction) {
            return delegate.onSlideBegin(direction);
        }

        @Override
        public void onSlideStart() {
            delegate.onSlideStart();
        }

        @Override
        public void onSlideEnd() {
            delegate.onSlideEnd();
        }

        @Override
        public void onSlideCancel() {
            delegate.onSlideCancel();
        }

        @Override
        public void onSlideMove(float offset, float direction) {
            delegate.onSlideMove(offset, direction);
        }

        @Override
        public void onSlideOffset(float offset) {
            delegate.onSlideOffset(offset);
        }

        @Override
        public void onSlideReset() {
            delegate.onSlideReset();
        }

        @Override
        public void onItemShown(RoomNode node, Bitmap bitmap) {
            delegate.onItemShown(node, bitmap);
        }

        @Override
        public void onItemHidden(RoomNode node, Bitmap bitmap) {
            delegate.onItemHidden(node, bitmap);
        }
    }

    public interface PanelStateCallback {
        void onPanelShow();
        void onPanelHide();
        void onPanelToggle(boolean open);
    }

    public interface ActItemListener {

        /**
         * The member type here is the room module's RoomMember, written in full because the
         * imported RoomMember is the kkcommon one used by the other interfaces in this class.
         */
        void onActItemsLoaded(List<com.galmeto.meshow.room.struct.RoomMember> data, long currentTime);

        void onActItemSelected(com.galmeto.meshow.room.struct.RoomMember nodeHolder);

        /** The act list popup was dismissed. */
        void onActClick();
    }

    public interface DismissCallback {
        void onDismiss();
    }

    public interface OnBackClickListener {
        void onBackClick();
    }

    // Marker interface; declares no methods.
    public interface MarkerCallback {

    }

    /**
     * Forwards nine of the ten PopupCallback methods but does not implement onDestroy. A concrete
     * subclass must therefore write three methods: onDestroy, onPopupPrepare and onPopupRelease.
     */
    public abstract static class PopupCallbackWrapper implements PopupCallback {

        /**
         * Private, unlike the delegates of the other wrappers, so subclasses reach it only through
         * the forwarding methods.
         */
        private PopupCallback delegate;

        public PopupCallbackWrapper(PopupCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean isEmpty() {
            return delegate.isEmpty();
        }

        @Override
        public void onClear() {
            delegate.onClear();
        }

        @Override
        public boolean canShow() {
            return delegate.canShow();
        }

        @Override
        public void onShow() {
            delegate.onShow();
        }

        @Override
        public void onHide() {
            delegate.onHide();
        }

        @Override
        public void onRefresh() {
            delegate.onRefresh();
        }

        @Override
        public void onItemAdded(PopupItem node) {
            delegate.onItemAdded(node);
        }

        @Override
        public void onItemRemoved(PopupItem item) {
            delegate.onItemRemoved(item);
        }

        @Override
        public void onReset() {
            delegate.onReset();
        }

        /**
         * Neither method has a PopupCallback counterpart, so nothing is forwarded for them.
         */
        public abstract void onPopupPrepare();
        public abstract void onPopupRelease();
    }

    /**
     * Adds onPopupClose to the ten PopupCallback methods, for eleven in all.
     */
    public interface PopupCloseCallback extends PopupCallback {
        void onPopupClose();
    }

    /** The PK rank battle popup of PKPopupManager: a room picked in it, and its show and dismiss. */
    public interface PopupListener {
        void onRoomSelected(long roomId);
        void onPopupDismissed();
        void onBeforePopupShow();
        void onPopupShown();
    }

    /**
     * Has two queries, isEmpty and canShow, and eight events. It is declared after the wrapper and
     * the interface that use it, which is legal because the order of member types does not matter.
     */
    public interface PopupCallback {
        boolean isEmpty();
        void onClear();
        boolean canShow();
        void onShow();
        void onHide();
        void onRefresh();
        void onItemAdded(PopupItem node);
        void onItemRemoved(PopupItem item);
        void onReset();
        void onDestroy();
    }

    /**
     * GiftPopListenerWrapper forwards all six methods, and MenuActionListener extends this
     * interface with four menu actions.
     */
    public interface GiftPopListener {
        /** True while the stealth switch may not be used, e.g. while seated in a date room. */
        boolean isBusy();
        void onOpen();
        void onRefresh();
        void onGameClick(GameInfo game);
        void onCancel();
        void onConfirm();
    }

    /**
     * Forwards every GiftPopListener method. isBusy returns the delegate's answer unchanged.
     */
    public abstract static class GiftPopListenerWrapper implements GiftPopListener {

        /**
         * Package-private. RoomMenuListener keeps a second reference to the same object as
         * menuDelegate.
         */
        GiftPopListener delegate;

        public GiftPopListenerWrapper(GiftPopListener delegate) {
            this.delegate = delegate;
        }

        public boolean isBusy() {
            return delegate.isBusy();
        }

        public void onOpen() {
            delegate.onOpen();
        }

        public void onRefresh() {
            delegate.onRefresh();
        }

        public void onGameClick(GameInfo game) {
            delegate.onGameClick(game);
        }

        public void onCancel() {
            delegate.onCancel();
        }

        public void onConfirm() {
            delegate.onConfirm();
        }
    }

    public interface NobleListCallback {
        boolean isActive();
        void onStart();
        void onUserChanged(RoomMember user);
        void onUserEvent(long id, int event);
        void onStateChanged(int state);
        void onToggle(boolean open);
        void onSizeChanged(int size, int oldSize);
        void onStop();
        void onPositionChanged(int pos, int oldPos);
    }

    /**
     * Forwards all nine NobleListCallback methods and returns isActive's answer unchanged. It
     * declares no abstract member of its own.
     */
    public abstract static class NobleListCallbackWrapper implements NobleListCallback {

        NobleListCallback delegate;

        public NobleListCallbackWrapper(NobleListCallback delegate) {
            this.delegate = delegate;
        }

        public boolean isActive() {
            return delegate.isActive();
        }
        public void onStart() {
            delegate.onStart();
        }
        public void onUserChanged(RoomMember user) {
            delegate.onUserChanged(user);
        }
        public void onUserEvent(long id, int event) {
            delegate.onUserEvent(id, event);
        }
        public void onStateChanged(int state) {
            delegate.onStateChanged(state);
        }
        public void onToggle(boolean open) {
            delegate.onToggle(open);
        }
        public void onStop() {
            delegate.onStop();
        }
        public void onSizeChanged(int size, int oldSize) {
            delegate.onSizeChanged(size, oldSize);
        }
        public void onPositionChanged(int pos, int oldPos) {
            delegate.onPositionChanged(pos, oldPos);
        }
    }

    /**
     * Has twenty-seven methods, three of which return a value: isReady, isActive and
     * isTouchInside.
     */
    public interface RoomStateCallback {
        boolean isReady();
        boolean isActive();
        void onShow();
        void onSizeChanged(int size);
        void onDepthChanged(int depth);
        void onPositionChanged(int pos);
        void onIndexSelected(int index);
        void onPageChanged(int mode);
        void onModeChanged(int mode);
        void onUserUpdated(long userId);
        void onUserChanged(long userId);
        void onUserStateChanged(long userId, int state);
        void onUserFlagChanged(long userId, boolean flag);
        void onStart();
        void onHide();
        void onRefresh();
        void onReset();
        boolean isTouchInside(View view);
        void onLayout();
        void onStop();
        void onPause();
        void onResume();
        void onFinish();
        void onClose();
        void onUserAdded(long userId);
        void onUserRemoved(long userId);
        void onDestroy();
    }

    /**
     * Forwards all twenty-seven RoomStateCallback methods, passing the three answers back
     * unchanged. It adds the abstract onPanelReady, which has no delegate counterpart.
     */
    public abstract static class RoomStateWrapper implements RoomStateCallback {

        RoomStateCallback delegate;

        public RoomStateWrapper(RoomStateCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean isReady() {
            return delegate.isReady();
        }

        @Override
        public boolean isActive() {
            return delegate.isActive();
        }

        @Override
        public void onShow() {
            delegate.onShow();
        }

        @Override
        public void onSizeChanged(int size) {
            delegate.onSizeChanged(size);
        }

        @Override
        public void onDepthChanged(int depth) {
            delegate.onDepthChanged(depth);
        }

        @Override
        public void onPositionChanged(int pos) {
            delegate.onPositionChanged(pos);
        }

        @Override
        public void onPageChanged(int mode) {
            delegate.onPageChanged(mode);
        }

        @Override
        public void onIndexSelected(int index) {
            delegate.onIndexSelected(index);
        }

        @Override
        public void onModeChanged(int mode) {
            delegate.onModeChanged(mode);
        }

        @Override
        public void onUserChanged(long userId) {
            delegate.onUserChanged(userId);
        }

        @Override
        public void onUserAdded(long userId) {
            delegate.onUserAdded(userId);
        }

        @Override
        public void onUserRemoved(long userId) {
            delegate.onUserRemoved(userId);
        }

        @Override
        public void onUserUpdated(long userId) {
            delegate.onUserUpdated(userId);
        }

        @Override
        public void onUserStateChanged(long userId, int state) {
            delegate.onUserStateChanged(userId, state);
        }

        @Override
        public void onUserFlagChanged(long userId, boolean flag) {
            delegate.onUserFlagChanged(userId, flag);
        }

        @Override
        public void onHide() {
            delegate.onHide();
        }

        public void onRefresh() {
            delegate.onRefresh();
        }

        @Override
        public void onStart() {
            delegate.onStart();
        }

        @Override
        public boolean isTouchInside(View view) {
            return delegate.isTouchInside(view);
        }

        @Override
        public void onLayout() {
            delegate.onLayout();
        }

        @Override
        public void onStop() {
            delegate.onStop();
        }

        @Override
        public void onPause() {
            delegate.onPause();
        }

        @Override
        public void onResume() {
            delegate.onResume();
        }

        @Override
        public void onReset() {
            delegate.onReset();
        }

        @Override
        public void onClose() {
            delegate.onClose();
        }

        @Override
        public void onFinish() {
            delegate.onFinish();
        }

        @Override
        public void onDestroy() {
            delegate.onDestroy();
        }

        public abstract void onPanelReady();
    }

    /**
     * Supplies an empty onPanelReady, so subclasses need not write it. In its place it declares
     * the four auction members as abstract, and every concrete subclass must implement them.
     */
    public abstract static class AuctionPanelBase extends RoomStateWrapper {

        public AuctionPanelBase(RoomStateCallback delegate) {
            super(delegate);
        }

        @Override
        public void onPanelReady() {

        }

        public abstract void onAuctionInfo(AuctionInfo info);

        public abstract int getAuctionState();

        public abstract void onAuctionStart();

        public abstract void onAuctionEnd();
    }

    /**
     * Forwards every GiftCallback method except onAttach and onDetach. Concrete subclasses must
     * supply those two as well as getDateRoomManager.
     */
    public abstract static class MgrHolder implements GiftCallback {

        /**
         * Package-private. getDateRoomManager cannot go through it, since GiftCallback declares no
         * such method.
         */
        GiftCallback delegate;

        public MgrHolder(GiftCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean isVisible() {
            return delegate.isVisible();
        }

        @Override
        public boolean canShow() {
            return delegate.canShow();
        }

        @Override
        public void onOpen() {
            delegate.onOpen();
        }

        @Override
        public void onClose() {
            delegate.onClose();
        }

        @Override
        public void onRefresh() {
            delegate.onRefresh();
        }

        @Override
        public void onPurchase(VipPurchaseHolder.PurchaseRecord record) {
            delegate.onPurchase(record);
        }

        @Override
        public void onToggle(boolean open) {
            delegate.onToggle(open);
        }

        @Override
        public void onReset() {
            delegate.onReset();
        }

        @Override
        public boolean isBusy() {
            return delegate.isBusy();
        }

        @Override
        public void onStart() {
            delegate.onStart();
        }

        @Override
        public boolean isReady() {
            return delegate.isReady();
        }

        @Override
        public void onStop() {
            delegate.onStop();
        }

        @Override
        public void onEnd() {
            delegate.onEnd();
        }

        public abstract DateRoomManager getDateRoomManager();
    }

    /**
     * Forwards all fifteen GiftCallback methods, onAttach and onDetach included. Its one abstract
     * member, onUserChanged, takes a user id that no GiftCallback method accepts, so each subclass
     * handles it itself.
     */
    public abstract static class GiftCallbackWrapper implements GiftCallback {

        GiftCallback delegate;

        public GiftCallbackWrapper(GiftCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean isVisible() {
            return delegate.isVisible();
        }

        @Override
        public boolean canShow() {
            return delegate.canShow();
        }

        @Override
        public void onOpen() {
            delegate.onOpen();
        }

        @Override
        public void onClose() {
            delegate.onClose();
        }

        @Override
        public void onRefresh() {
            delegate.onRefresh();
        }

        @Override
        public void onPurchase(VipPurchaseHolder.PurchaseRecord record) {
            delegate.onPurchase(record);
        }

        @Override
        public void onToggle(boolean open) {
            delegate.onToggle(open);
        }

        @Override
        public void onReset() {
            delegate.onReset();
        }

        @Override
        public boolean isBusy() {
            return delegate.isBusy();
        }

        @Override
        public void onStart() {
            delegate.onStart();
        }

        @Override
        public boolean isReady() {
            return delegate.isReady();
        }

        @Override
        public void onStop() {
            delegate.onStop();
        }

        @Override
        public void onAttach() {
            delegate.onAttach();
        }

        @Override
        public void onDetach() {
            delegate.onDetach();
        }

        @Override
        public void onEnd() {
            delegate.onEnd();
        }

        public abstract void onUserChanged(long userId);
    }

    /**
     * A no-op base: the three boolean queries it implements return false and its void methods do
     * nothing. It leaves isReady, onAttach and onDetach unimplemented, so a subclass must write
     * those three. A subclass that overrides nothing else reports itself as not visible, unable to
     * show and not busy.
     */
    public abstract static class EmptyGiftCallback implements GiftCallback {

        public boolean isVisible() {
            return false;
        }

        @Override
        public boolean canShow() {
            return false;
        }

        public void onOpen() {

        }

        public void onClose() {

        }

        public void onPurchase(VipPurchaseHolder.PurchaseRecord record) {

        }

        @Override
        public void onToggle(boolean open) {

        }

        public void onRefresh() {

        }

        @Override
        public void onReset() {

        }

        @Override
        public boolean isBusy() {
            return false;
        }

        public void onStart() {

        }

        @Override
        public void onStop() {

        }

        public void onEnd() {

        }
    }

    /**
     * Has fifteen methods. MgrHolder, GiftCallbackWrapper and EmptyGiftCallback above are three
     * partial bases for it.
     */
    public interface GiftCallback {
        boolean canShow();
        boolean isVisible();
        void onOpen();
        void onClose();
        void onRefresh();
        void onStart();
        void onStop();
        void onEnd();
        boolean isBusy();
        void onToggle(boolean open);
        void onPurchase(VipPurchaseHolder.PurchaseRecord record);
        boolean isReady();
        void onAttach();
        void onDetach();
        void onReset();
    }

    /** The room's H5 game layer: a gift picked in the game, the gold task asked for, the layer shown or hidden. */
    public interface RoomListener {
        /**
         * The member here is the kkcommon RoomMember imported at the top, not the room module type
         * that ActItemListener uses.
         */
        void onGiftSelected(Gift gift, RoomMember member, int tabPos);
        void onCancelled();
        void onShown();
        void onHidden();
    }

    public interface ChestCallback {
        void onChestClick();
        void showChest();
    }

    public interface UserCardCallback {
        void onCardShow();
        void onCardAction(int type, String from, UserCard user);
    }

    public interface GiftSendCallback {
        void onSendEnd();
        void onSendStart();
        void onSendSuccess(Gift gift, RoomMember member, int type);
        void onSendFailed();
    }

    public interface MicCallback {
        void onMicStart();
        void onMicUserAdded(long userId);
        /**
         * Takes a boxed Long, unlike the long ids of the other mic methods, so a caller may pass
         * null. An implementer that unboxes it then throws.
         */
        void onMicUserRemoved(Long userId);
        boolean isMicEnabled();
        void onMicStop();
        void onMicUserClick(long userId);
        void onMicUserUpdate(long userId);
        void onMicUserStateChanged(long userId);
    }

    public interface GiftAnimationCallback {
        void playAnimation(GiftAnimationType type, String url, int count);
    }

    public interface TemplateCallback {
        boolean isEnabled();
        void onCancel();
        void onReset();
        void onPrepare();
        void onRegionChanged(MicTemplateManager.RegionCallback callback);
        void onRegionSelected(int prefer, int maxSeats, int columns, int alignMode);
    }

    public interface GiftNotifyCallback {
        void onGiftDisplay(long userId);
        void onGiftNotify(GiftMessageParser parser);
    }

    public interface RoomMgrCallback {
        boolean canManage();
    }

    public interface RedPacketCallback {
        boolean isOpened();
        void onClose();
        void onRefresh();
        void onTimeChanged(int time);
        void onReceived(long userId, RedPacketDetail detail);
        void onDetail(RedPacketDetail detail);
    }

    public interface ActionReconnectCallback {
        boolean isReconnectAllowed();
        void onReconnect();
    }

    /**
     * onAttach and onDetach have the same signatures as the GiftCallback methods, so a class
     * implementing both interfaces serves each pair with a single method.
     */
    public interface LifecycleCallback {
        void onAttach();
        void onResume();
        void onPause();
        void onDetach();
    }

    public interface BoxPopCallback {
        void onShare();
        void onResult();
        boolean isBoxReady();
        void onOpen();
        void onDismiss();
        void onCloseClick();
    }

    public interface PanelCallback {
        void onIndexChanged(int index);
        void onProgress(int progress);
        void onOpen();
        void onClose();
        void onMessage(String message);
        void onToggle(boolean open);
        void onRefresh();
    }

    public interface SectionCallback {
        void onItemClick(long id, String code, SectionEntry entry, boolean valid, boolean active, boolean gift);
        void onItemView(SectionEntry entry, View view);
        Badge getPrimaryBadge();
        Badge getSecondaryBadge();
        void onItemLongClick(SectionEntry entry, View view);
    }

    public interface RankListener {
        void onUserSelected(long userId);
        void onStatInfo(StatInfo statInfo);
        void onRefresh();
        void onOpen();
        void onClose();
        void onDismiss();
    }

    public interface RankInfoCallback {
        /**
         * The final modifier on an interface parameter does not bind implementers; each may
         * declare the parameter with or without it.
         */
        void onRankMatchInfo(final UserRankMatchInfo rankInfo);
        void onSeasonInfo(CurrentSeasonInfo info);
    }

    public interface SeatListListener {
        void setSeats(List<RoomMember> data);
        void onSeatRemove(int type);
        RoomMember getSeat(int pos);
        void onSeatOpen(int pos);
        void onSeatClose(int pos);
        void onSeatLock(int pos);
        void onSeatUnlock(int pos);
        void clearSeats();
        void addSeat(RoomMember member);
        void moveSeat(int pos, int id, int flag);
        void swapSeats(int pos1, int pos2);
    }

    /**
     * Of its nineteen methods, only getSeatView and isSelfSeat return a value. onUserRemoved has
     * the same signature as the RoomStateCallback method.
     */
    public interface OnUserClickListener {
        void onUserClick(long userId);
        View getSeatView();
        void onSeatClick(int pos);
        void onUserRemoved(long userId);
        void onScheduleAdded(ScheduleEntry entry);
        void onScheduleUpdated(ScheduleEntry entry);
        void onScheduleRemoved(ScheduleEntry entry);
        void onScheduleClicked(ScheduleEntry entry);
        void onSeatClear();
        void onSeatEmpty();
        void onSeatLock();
        void onUserMuted(long userId);
        void onGiftSent(Gift gift, RoomMember member, int count);
        void onSeatRefresh();
        void onSeatUnlock();
        void onUserSpeak(long userId);
        void onUserUpdated(long userId);
        void onScheduleExpired(ScheduleEntry entry);
        boolean isSelfSeat();
    }

    public interface PopupPrizeListener {
        void onPrizeStart();
        void onPrizeEnd();
    }

    /** Clicks in the room's guard, gold-match and right popups (RoomPopupManager wraps it). */
    public interface UserClickListener {
        boolean requiresLogin();
        void onRoomUser(long userId);
        void onTabSelected(int tab);
        void onShopClick();
        void onTabChanged(int tab, boolean isOpen);
        void onPaymentClick();
        void onUserPopupShow();
        void onSubPopupShow();
        void onRightPopupDismiss();
        void onNameClick(long userId, String name);
    }


    /** Taps in the emoticon panel: type 0 is an emoticon (value is its text), 1 a user card. */
    public interface EmoClickCallback {
        void onEmoSelected(int emoType, String emoValue, UserCard userCard);
        void onEmoDismissed();
    }

    /**
     * Adds one method to the two of EmoClickCallback, so an EmoListener is accepted wherever an
     * EmoClickCallback is expected.
     */
    public interface EmoListener extends EmoClickCallback {
        void onRecommendListEmpty();
    }


    /** Taps in the room's red packet panel and whether it may open. */
    public interface PanelListener {
        /**
         * Has the same signature as UserClickListener.requiresLogin, so a class implementing both
         * answers with one method.
         */
        boolean requiresLogin();
        void onShopClick();
        void onUserPanel(long userId, RedPacketDetail packet);
        void onPanelDetail(RedPacketDetail packet);
        void onPanelDismiss();
        void onPanelHide(int gravity);
    }

    /** The paid time of a one-to-one room. */
    public interface RoomTimeCallback {
        void onTimeStart();
        void onTimeExpired();
        void onTimePause();
        void onTimeResume();
        boolean isAvailable();
    }

    /**
     * Has four fixed tab methods rather than an index, so adding a tab means adding a method to
     * every implementer.
     */
    public interface TabListener {
        void onTabOne();
        void onTabTwo();
        void onTabThree();
        void onTabFour();
    }

    /** Gives the user that a panel shows. */
    public interface UserSource {
        UserInfo2 getUser();
    }

    public interface PlayInfoProvider {
        UserInfo2 getPlayInfo();
    }

    public interface RoomJumpListener {
        void onGiftMessage(GiftMessageParser msg);
        void onEnterRoom(long roomId);
        void showUserProfile(long userId);
    }

    /**
     * onResume has the same signature as in RoomStateCallback and LifecycleCallback, so a class
     * implementing several of them serves all with one method.
     */
    public interface SeatListener {
        void onResume();
    }

    /** Taps on the anchor's name, avatar and follow button. */
    public interface RoomInfoCallback {
        void onNameClick();
        void onAvatarClick();
        void onFollowClick();
    }

    /** What the PK props bar needs from its room, and what it reports back. */
    public interface PkPropsProvider {
        Badge getAnchorInfo();
        Badge getSelfInfo();
        void onPropSent(long userId, String nickName, SectionEntry prop, boolean fromSelf, boolean shown, boolean attack);
        void onPropClick(SectionEntry prop, View view);
        void onPropLongClick(SectionEntry prop, View view);
    }

    /** The landscape control panel's owner: the task events and its danmu and scale clicks. */
    public interface DanmuListener extends VertTaskOwner {
        void onDanmuToggle(boolean opened);
        void onScaleClick();
    }

    public interface SendCallback {
        void onSend(String content);
    }

    /**
     * Adds onSendDanmu to the ten BottomBarListener methods, so an implementer supplies eleven.
     */
    public interface DanmuCallback extends BottomBarListener {
        void onSendDanmu();
    }

    public interface SeasonListener {
        void onSeasonInfo(CurrentSeasonInfo seasonInfo);
        void onRankMatchInfo(UserRankMatchInfo info);
    }

    public interface RedPacketResultListener {
        void onClose();
        void onMoreClick(RedPacketDetail result);
    }

    /** The screen recording button. */
    public interface RecordCallback {
        void onRecordStart();
        void onStopped();
        void setRequesting(boolean requesting);
    }

    public interface CloseCallback {
        void onClose();
    }

    /**
     * Adds the record and emoji buttons to the ten BottomBarListener methods, for twelve in all.
     */
    public interface BottomBarCallback extends BottomBarListener {
        void onRecordClick();
        void onEmojiClick();
    }

    public interface TurnListener {
        void onTurnClick();
    }

    public interface ImCallback {
        void onImShown();
        void onImClosed();
    }

    public interface LuckyBoxCallback {
        boolean isLuckyBoxEnabled();
        void showLuckyBoxHelp();
    }

    public interface NobilityVideoListener {
        void playNobilityVideo(GiftAnimationType type, String videoUrl, int price);
    }

    /**
     * Adds four menu actions to the six GiftPopListener methods, so an implementer supplies ten.
     */
    public interface MenuActionListener extends GiftPopListener {
        void closeMenu();
        void openGoldTask();
        void openWish();
        void openReport();
    }

    /** Forwards every MenuActionListener method; subclasses add their own menu entries. */
    public abstract static class RoomMenuListener extends GiftPopListenerWrapper implements MenuActionListener {

        /**
         * Holds the same object as the inherited delegate, typed as MenuActionListener so the four
         * menu methods forward without a cast. The six GiftPopListener methods go through the
         * superclass.
         */
        MenuActionListener menuDelegate;

        public RoomMenuListener(MenuActionListener delegate) {
            super(delegate);
            this.menuDelegate = delegate;
        }

        public void closeMenu() {
            menuDelegate.closeMenu();
        }

        public void openGoldTask() {
            menuDelegate.openGoldTask();
        }

        public void openWish() {
            menuDelegate.openWish();
        }

        public void openReport() {
            menuDelegate.openReport();
        }
    }

    public interface NativeGameListener {
        void onGameReady();
        void onGameMessage(RoomConfig config);
        void onGameTouched();
    }

    /** The mic queue of a room, as the mic entry shows it. */
    public interface MicStateListener {
        void onEndMicAtSort(int sort);
        void onBuyVip();
        void setMicEntryVisible(boolean visible);
        void onMicStopped();
        /** The room's mic mode changed. */
        void onModeChanged(int mode);
        /** This user's mic went live, streaming from audioPath. */
        void onMicToLive(String audioPath);
    }

    /** The buttons of the room's bottom bar. */
    /** The room's bottom-bar and header events, as one listener. */
    public interface LiveEventListener extends BottomBarListener, RoomInfoCallback {
    }

    /** Forwards every BottomBarListener method; subclasses add the record and emoji buttons. */
    public abstract static class BottomBarCallbackWrapper implements BottomBarCallback {
        /**
         * Typed as BottomBarListener rather than BottomBarCallback, so it has no onRecordClick or
         * onEmojiClick to forward to, and those two stay abstract. Any BottomBarListener, a
         * DanmuCallback for instance, may be passed in.
         */
        BottomBarListener delegate;

        public BottomBarCallbackWrapper(BottomBarListener delegate) {
            this.delegate = delegate;
        }

        public boolean canOpenPublicChat() {
            return delegate.canOpenPublicChat();
        }

        public void openPublicChat() {
            delegate.openPublicChat();
        }

        public boolean canOpenPrivateChat() {
            return delegate.canOpenPrivateChat();
        }

        public void openPrivateChat() {
            delegate.openPrivateChat();
        }

        public void onMoreClick() {
            delegate.onMoreClick();
        }

        public void onGiftClick() {
            delegate.onGiftClick();
        }

        public void onGameClick(RoomGame game) {
            delegate.onGameClick(game);
        }

        public void onMicSwitchClick() {
            delegate.onMicSwitchClick();
        }

        public void onShareClick() {
            delegate.onShareClick();
        }

        public void onGameGuideClick(RoomGame game) {
            delegate.onGameGuideClick(game);
        }
    }

    /**
     * DanmuCallback, BottomBarCallback and LiveEventListener extend it, so a method added here
     * must also be added to their implementers and to BottomBarCallbackWrapper. Its onGameClick
     * takes a RoomGame while GiftPopListener's takes a GameInfo, so a class implementing both has
     * two overloads of that name.
     */
    public interface BottomBarListener {
        boolean canOpenPublicChat();
        void openPublicChat();
        boolean canOpenPrivateChat();
        void openPrivateChat();
        void onMoreClick();
        void onGiftClick();
        void onGameClick(RoomGame game);
        void onMicSwitchClick();
        void onShareClick();
        void onGameGuideClick(RoomGame game);
    }

    /** The floating mic button. */
    public interface Callback {
        /**
         * The only query of the mic button; the other methods are requests and reports.
         */
        boolean isRequestBlocked();
        void requestMic();
        void cancelMicRequest();
        void onMicButtonClick();
        void onMicButtonBoundsChanged(int left, int top, int width, int height);
        void queryMicRegion(MicTemplateManager.RegionCallback callback);
    }

    /** The room's error handling asks its owner to leave or log in again. */
    public interface RoomController {
        void onForceExit();
        void showLogin();
        void reLoginRoom();
        void onErrorClose();
    }

    /**
     * The broadcaster's beauty settings: each slider value and the filter index as chosen, and a
     * request to open the sticker panel.
     */
    public interface EffectListener {
        void setSmoothLevel(int level);
        void setThinFaceLevel(int level);
        void setWhitenLevel(int level);
        void setRuddyLevel(int level);
        void setBigEyeLevel(int level);
        void setFilter(int index);
        void showPasterPanel();
    }

    /**
     * The push room's callback to its fragment, from the push bottom bar and its popups (more
     * menu, mic list, beauty panel).
     */
    public interface RoomCallback extends EffectListener {
        /**
         * openPrivateChat and onShareClick have the same signatures as the BottomBarListener
         * methods, so a class implementing both interfaces serves each pair with one method.
         */
        void openPrivateChat();
        void startScreenRecord();
        /** A user asked for the mic (state as sent by the server). */
        void onMicRequest(long userId, int state);
        /** True when a mic request may be accepted now. */
        boolean canAcceptMic();
        /** The host put a user on the mic (on) or took the user off it. */
        void onUserMicChanged(long userId, boolean on);
        /** The host muted (mute) or unmuted an on-mic user. */
        void onUserMicMuted(long userId, boolean mute);
        void requestGame();
        void switchCamera();
        void toggleFlash();
        void toggleFlip();
        void toggleMic();
        void onShareClick();
        void onWishClick();
    }

    /** A push room callback that can also open the PK panel. */
    public interface PkCallback extends RoomCallback {
        void showPkPanel();
    }

    /** Forwards every RoomCallback method to the delegate given to the constructor. */
    public abstract static class RoomCallbackWrapper implements RoomCallback {
        /**
         * Package-private and set only by the constructor. The one-line methods below call it for
         * every RoomCallback and EffectListener method.
         */
        RoomCallback delegate;

        public RoomCallbackWrapper(RoomCallback delegate) {
            this.delegate = delegate;
        }

        public void openPrivateChat() { delegate.openPrivateChat(); }
        public void startScreenRecord() { delegate.startScreenRecord(); }
        public void onMicRequest(long userId, int state) { delegate.onMicRequest(userId, state); }
        public boolean canAcceptMic() { return delegate.canAcceptMic(); }
        public void onUserMicChanged(long userId, boolean on) { delegate.onUserMicChanged(userId, on); }
        public void onUserMicMuted(long userId, boolean mute) { delegate.onUserMicMuted(userId, mute); }
        public void requestGame() { delegate.requestGame(); }
        public void switchCamera() { delegate.switchCamera(); }
        public void toggleFlash() { delegate.toggleFlash(); }
        public void toggleFlip() { delegate.toggleFlip(); }
        public void toggleMic() { delegate.toggleMic(); }
        public void onShareClick() { delegate.onShareClick(); }
        public void onWishClick() { delegate.onWishClick(); }
        /**
         * The seven EffectListener settings pass through unchanged too. A level or filter index
         * reaches the delegate exactly as passed, with no clamping here.
         */
        public void setSmoothLevel(int level) { delegate.setSmoothLevel(level); }
        public void setThinFaceLevel(int level) { delegate.setThinFaceLevel(level); }
        public void setWhitenLevel(int level) { delegate.setWhitenLevel(level); }
        public void setRuddyLevel(int level) { delegate.setRuddyLevel(level); }
        public void setBigEyeLevel(int level) { delegate.setBigEyeLevel(level); }
        public void setFilter(int index) { delegate.setFilter(index); }
        public void showPasterPanel() { delegate.showPasterPanel(); }
    }

    /**
     * The auction push room's callback: the auction setting popup starts an auction, and the order
     * page hides the push controls while it is open.
     */
    public abstract static class AuctionRoomListener extends RoomCallbackWrapper {
        /**
         * RoomCallbackWrapper already forwards all twenty RoomCallback methods, so a concrete
         * subclass writes only the four abstract auction members.
         */
        public AuctionRoomListener(RoomCallback delegate) {
            super(delegate);
        }

        public abstract void onAuctionClick(AuctionInfo auctionInfo);
        public abstract int getCurrentAuctionState();
        public abstract void onHideControls();
        public abstract void onShowControls();
    }

}
