/*
 * Base for a live-room bar holding a header, two panels and share and close buttons. The
 * constructor looks up the views in rootView, inflates the two ViewStubs whose ids the subclass
 * supplies, routes all three buttons to onClick, and only then calls initSubViews. onClick sends
 * the share button to onShareClicked and both close buttons to onCloseClicked. shareToPlatform
 * opens the common share dialog, and release drops the context and listener and dismisses the
 * popup.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.BaseInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;

public abstract class LiveShareBar implements View.OnClickListener {

    protected Context context;
    protected RoomPopper liveController;
    protected OnCloseListener closeListener;

    protected View shareRoot;
    protected View leftPanel;
    protected View rightPanel;
    protected View headLayout;
    protected CircleImageView headIcon;
    protected TextView headLabel;
    protected Button shareButton;
    protected Button closeButton;
    protected Button openBoxCloseButton;


    /**
     * The layout must contain every id looked up here, because a missing view makes the cast or
     * call throw. getLeftStubId and getRightStubId run before subclass fields are set, so they
     * should return constants.
     */
    public LiveShareBar(Context context, View rootView, RoomPopper liveController, OnCloseListener closeListener) {
        this.context = context;
        this.liveController = liveController;
        this.closeListener = closeListener;
        shareRoot = rootView.findViewById(R.id.share_root);
        ViewStub leftPanelStub = (ViewStub) rootView.findViewById(getLeftStubId());
        ViewStub rightPanelStub = (ViewStub) rootView.findViewById(getRightStubId());
        leftPanel = leftPanelStub.inflate();
        rightPanel = rightPanelStub.inflate();
        headLayout = rootView.findViewById(R.id.head_layout);
        headIcon = (CircleImageView) headLayout.findViewById(R.id.head_icon);
        headLabel = (TextView) headLayout.findViewById(R.id.head_label);
        shareButton = (Button) rootView.findViewById(R.id.live_share_btn);
        shareButton.setOnClickListener(this);
        closeButton = (Button) rootView.findViewById(R.id.live_close_btn);
        closeButton.setOnClickListener(this);
        openBoxCloseButton = (Button) rootView.findViewById(R.id.open_box_close_btn);
        openBoxCloseButton.setOnClickListener(this);

        // Runs last, so subclasses can use the inflated panels and the head views.
        initSubViews();
    }

    protected abstract int getLeftStubId();

    protected abstract int getRightStubId();

    protected abstract void initSubViews();

    public abstract void bindData(BaseInfo baseInfo);

    public abstract void onDataRefresh();

    public abstract void onDestroyView();

    public void onShow() {
    }

    public void onHide() {
    }

    @Override
    public void onClick(View v) {
        // Both live_close_btn and open_box_close_btn lead to the same onCloseClicked; other ids
        // are ignored.
        int id = v.getId();
        if (id == R.id.live_share_btn) {
            onShareClicked();
        } else if (id == R.id.live_close_btn || id == R.id.open_box_close_btn) {
            onCloseClicked();
        }
    }

    protected abstract void onShareClicked();

    public abstract void onOpenBoxClicked();

    protected abstract void onCloseClicked();

    /**
     * 直播分享方法
     * @param shareWebTitle
     * @param shareWebContent
     * @param shareRoomIcon
     * @param shareWeb
     */
    protected void shareToPlatform(String shareWebTitle, String shareWebContent,String shareRoomIcon, String shareWeb) {
        // After release() the context is null, so sharing becomes a no-op.
        if (context != null) {
            CommonUtil.showCommonDialog(context, liveController, shareWebTitle, shareWebContent,
                    shareRoomIcon, shareWeb,
                    13);
        }
    }


    /**
     * The popup is dismissed only while it is showing. The view fields keep their references.
     */
    public void release() {
        context = null;
        closeListener = null;
        if (liveController != null && liveController.isShowing()) {
            liveController.dismiss();
        }
        liveController = null;
    }


    public interface OnCloseListener {
        void onClose();
    }

}
