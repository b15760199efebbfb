/*
 * Base for the push-room pages. It routes the parent fragment's controller hooks to this package's
 * RoomControl, keeps one content view across view recreation, and tracks room readiness. Room
 * type, id and info are all read through getRoom2, which returns null here, so pages that use them
 * override it. Once setRoomInfoInited(true) has run, onRoomInfoInited sends startup requests
 * through the controller and canShowPopup returns true. notifyViewCreated marks the view created
 * and tells the controller it has loaded, and onActivityCreated clears that mark again.
 */
package com.galmeto.kkpush.room;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.CommonRoom;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.popup.SharePopup;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkpush.room.controller.BaseRoomController;

public abstract class BaseRoomFragment extends com.galmeto.kkcommon.room.BaseRoomFragment implements RoomViewListener {

    private static final String TAG9 = BaseRoomFragment.class.getSimpleName();
    /**
     * Host for the share popup. onMessageReceived does nothing while this is null.
     */
    public RoomPopper loadingView;
    /**
     * Set only by setRoomInfoInited. It gates both onRoomInfoInited's requests and canShowPopup.
     */
    protected boolean roomReady;


    /**
     * Both room-controller hooks of the parent class lead to createController and getController,
     * so a page overrides createController rather than these.
     */
    @Override
    public RoomEventListener createRoomController() {
        return createController();
    }

    @Override
    public RoomEventListener getRoomController() {
        return getController();
    }

    @Override
    public CommonRoom getRoom() {
        return getRoom2();
    }

    /**
     * Field initialisers run before this body, so controller already exists when the color handler
     * is registered.
     */
    public BaseRoomFragment() {
        CommonUtil.registerColorHandler();
    }

    public RoomControl getController() {
        return controller;
    }

    protected View contentView;
    /**
     * Built while the base class is constructed, before any subclass field is set. An overriding
     * createController must not rely on subclass fields, which are still at their defaults here.
     */
    public RoomControl controller = createController();

    /**
     * Reuses the cached view and detaches it from its old parent first, because a view that still
     * has a parent cannot be attached to the new container. createContentView runs only on the
     * first call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DebugLog.debug("roomlife", "BaseMeshow onCreateView");
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
            viewRecreated = true;
        } else {
            contentView = createContentView(inflater, container, savedInstanceState);
        }

        return contentView;
    }

    private boolean viewRecreated;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears the created mark until notifyViewCreated runs again.
        viewCreated2 = false;
    }

    /**
     * Called within {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} method
     */
    protected abstract View createContentView(LayoutInflater inflater,
                                              ViewGroup container, Bundle savedInstanceState);

    @Override
    public abstract SocketListener2 createRoomPresenter();

    public RoomControl createController() {
        return new BaseRoomController(this) {
        };
    }

    public BaseKKPushRoom getRoom2() {
        return null;
    }

    @Override
    public void setRoomInfoInited(boolean inited) {
        roomReady = inited;
    }

    @Override
    public int getRoomType() {
        return getRoom2().getRoomType();
    }

    @Override
    public long getRoomId() {
        return getRoom2().getRoomId();
    }

    @Override
    public GiftBundle getRoomInfo2() {
        return getRoom2().getRoomInfo();
    }

    @Override
    public String getStringRes(int id) {
        return ResUtil.getStringById(id);
    }

    @Override
    public String getFormattedString(int id, Object... args) {
        return ResUtil.getFormattedString(id, args);
    }

    @Override
    public boolean canShowPopup() {
        return roomReady;
    }


    /**
     * Does nothing unless setRoomInfoInited(true) ran first. It then sends three requests through
     * the controller in order: version, icon config, then session info.
     */
    @Override
    public void onRoomInfoInited() {
        if (roomReady) {
            DebugLog.info(TAG9, TAG9 + "on room info inted get gift data");
            getController().onTitleChanged(MessageJson.requestVersion());
            getController().onTitleChanged(MessageJson.requestIconConfig());
            getController().onTitleChanged(MessageJson.requestSessionInfo());
        }
    }

    /**
     * Opens the share popup only when loadingView is set, the room has info, and the host is not
     * already showing a SharePopup. Repeated messages therefore do not replace an open share
     * panel.
     */
    @Override
    public void onMessageReceived(int arg, String message) {
        if (loadingView != null
                && getRoom2().getRoomInfo() != null
                && (loadingView == null
                || !loadingView.isShowing()
                || !(loadingView.getContent() instanceof SharePopup))) {
            SharePopup sharePopup;
            if (arg == 2) {
                sharePopup = new SharePopup(getRoom2(), getRoom2().getRoomInfo(), 4);
            } else {
                sharePopup = new SharePopup(getRoom2(), getRoom2().getRoomInfo(), 4);
            }
            // Close dismisses the host. Back goes to onFirstActionClick, which is empty here.
            sharePopup.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingView.dismiss();
                }
            });
            sharePopup.setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFirstActionClick();
                }
            });
            loadingView.setContent(sharePopup);
            loadingView.setStatInfo(StatRemark.getPageName("300"), "21", getRoom2());
            initViews();
            loadingView.showAlignedTop(Gravity.BOTTOM);
        }
    }

    @Override
    public void onIntentReceived(Intent intent, boolean fromTask) {

    }

    /**
     * The flag is set before the controller's onLoaded runs, so a controller that checks
     * isViewCreated during onLoaded sees true.
     */
    @Override
    public void notifyViewCreated() {
        DebugLog.debug("roomlife", getClass().getSimpleName() + " tellParentViewCreated");
        viewCreated2 = true;
        getController().onLoaded();
    }

    private boolean viewCreated2 = false;

    @Override
    public boolean isViewCreated() {
        return viewCreated2;
    }


    @Override
    protected void onFirstActionClick() {
    }

    @Override
    public void onLeftPanelToggled(boolean show) {

    }

    @Override
    public void onRightPanelToggled(boolean show) {

    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Called from onMessageReceived each time the share popup is set up, after the popup is set as
     * content and before it is shown.
     */
    public abstract void initViews();

    /**
     * The page id this fragment is kept under in RoomManager (its room mode).
     */
    public int getPageType() {
        // Uses the same key that RoomManager.addFragment stores pages under, so
        // getFragment(getPageType()) finds this page once it is added.
        return getRoomMode();
    }

    /**
     * True while the page is added, not hidden and its content is shown.
     */
    public boolean isDisplayed() {
        // A page hidden through onPageVisible(false) has GONE visibility and counts as not
        // displayed. So does a page whose view has not been created yet.
        return isAdded() && !isHidden() && contentView != null && contentView.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the current page's content and hides the other pages'.
     */
    public void onPageVisible(boolean visible) {
        // Ignored before the content view exists. The requested state is not remembered for a view
        // created later.
        if (contentView != null) {
            contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Size of the preview surface the page lays its views over. */
    protected int surfaceWidth;
    protected int surfaceHeight;

    /**
     * Stores both values as given, without checks; zero or negative sizes are kept unchanged.
     */
    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /** The system bars were shown or hidden; pages that lay out around them override this. */
    public void onSystemUiChanged(boolean show) {
    }

    /** The status bar was shown or hidden; pages that lay out around it override this. */
    public void onStatusBarVisible(boolean show) {
    }

    /**
     * Finishes the hosting room activity if there is one.
     */
    @Override
    public void onResumeState() {
        // The null check makes this a no-op while getRoom2 returns null, as it does in this base
        // class.
        if (getRoom2() != null) {
            getRoom2().finish();
        }
    }
}
