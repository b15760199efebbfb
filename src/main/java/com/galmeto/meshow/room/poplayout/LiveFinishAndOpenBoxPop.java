/*
 * Shows a bottom popup for the end-of-live and box-opening screens by inflating a fixed layout and
 * handing all content work to a LiveShareBar that a subclass builds in createManager. Showing the
 * popup refreshes that bar and dismissing it destroys the bar's view. The two mark methods switch
 * the bar between shown and hidden on large screens. After release, every call that goes through
 * the manager does nothing.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.BaseInfo;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.LiveShareBar;

public abstract class LiveFinishAndOpenBoxPop extends BasePopupWindow {
    protected Context context;
    protected View contentView;
    protected RoomPopper loader;
    protected LiveShareBar manager;
    protected LiveShareBar.OnCloseListener callback;
    /**
     * Starts at -1, so the state check does not block the first call to either mark method; after
     * that, a repeated call to the same mark method is skipped.
     */
    private int showState = -1; //0:结束直播显示，1：宝箱开启显示
    private PopupWindow.OnDismissListener dismissCallback = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            DebugLog.info("devlog","LiveFinishAndOpenBoxPop *** onDismiss");
            if (manager != null) {
                manager.onDestroyView();
            }
        }
    };

    public LiveFinishAndOpenBoxPop(Context context, RoomPopper loader, LiveShareBar.OnCloseListener callback) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_meshow_live_finish_and_open_box_layout, null));
        // getAnimationStyle and createManager are abstract and are called here, inside this
        // constructor, so subclass overrides run before the subclass's own field initializers.
        this.setAnimationStyle(getAnimationStyle());
        this.context = context;
        this.contentView = getContentView();
        this.callback = callback;
        this.loader = loader;
        this.manager = createManager();
        this.setOnDismissListener(dismissCallback);
    }

    protected abstract LiveShareBar createManager();

    /** 绑定数据 */
    public void setBoxData(BaseInfo data) {
        if (manager != null) {
            manager.bindData(data);
        }
    }

    @Override
    public void showAtBottom(View parent) {
        // The isShowing guard keeps a second call from showing the popup again and repeating
        // onDataRefresh.
        if (!isShowing()) {
            super.showAtBottom(parent);
            if (manager != null) {
                manager.onDataRefresh();
            }
        }
    }

    public abstract int getAnimationStyle();

    public void release() {
        context = null;
        callback = null;
        if (manager != null) {
            manager.release();
        }
        // The loader is dismissed only while it is still showing; the references are cleared
        // afterwards so later calls see null and skip their work.
        if (loader != null && loader.isShowing()) {
            loader.dismiss();
        }
        loader = null;
        manager = null;
    }

    /** 标记当前状态为结束直播状态 */
    public void markFinished() {
        // Acts only while the popup is showing on a large screen and only when the state changes;
        // marking the live as finished calls onShow on the manager.
        if (isShowing() && AppConfig.isLargeScreen() && showState != 0) {
            showState = 0;
            if (manager != null) {
                manager.onShow();
            }
        }

    }
    /** 标记当前状态为宝箱开启状态 */
    public void markOpened() {
        // Same guards as markFinished; marking the box as opened hides the manager through onHide.
        if (isShowing() && AppConfig.isLargeScreen() && showState != 1) {
            showState = 1;
            if (manager != null) {
                manager.onHide();
            }
        }
    }

}
