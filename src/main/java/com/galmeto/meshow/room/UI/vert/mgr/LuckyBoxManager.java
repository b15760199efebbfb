/*
 * Drives the lucky box button, its count badge and the popup opened from it. Box data and count
 * arrive through onSlotSelected, which decides whether the button shows. The popup's actions send
 * messages built by SnsMessages through roomCallback.onTitleChanged, and results are handled in
 * onGiftSent and onGiftTabChanged. Callbacks that touch views are posted to the main thread, and
 * the room lifecycle hooks hide the button and drop the stored data.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.room.parser.GiftMessageParser2;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.LuckyBoxPopup;
import com.galmeto.meshow.room.sns.listener.SnsMessages;
import com.galmeto.meshow.struct.ScheduleSlot;

/**
 * 幸运盲盒Manager
 */
public class LuckyBoxManager extends BaseRoomPresenter implements com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.VisibilityListener, com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.GiftListener {
    //幸运盲盒按钮
    private RelativeLayout iconLayout;
    private ImageView iconView;
    private TextView numText;
    //幸运盲盒Popup
    private LuckyBoxPopup luckyBoxPopup;
    /**
     * Shared popup container; showPopup sets the lucky box popup as its content on every open.
     */
    private RoomPopper popupHost;

    /**
     * Latest data and count from onSlotSelected, pushed into the popup each time it opens.
     */
    private ScheduleSlot luckyBoxData;
    private int boxCount;

    private View rootView;
    private Context context;
    private RoomEventListener roomCallback;
    private RoomCallbacks.LuckyBoxCallback boxListener;

    public LuckyBoxManager(Context ctx, RoomPopper popupHost, View root, RoomEventListener roomCallback, RoomCallbacks.LuckyBoxCallback l) {
        this.context = ctx;
        this.rootView = root;
        this.roomCallback = roomCallback;
        this.boxListener = l;
        this.popupHost = popupHost;
        initViews();
    }

    private void initViews() {
        iconLayout = rootView.findViewById(R.id.lucky_box_icon_rl);
        iconView = rootView.findViewById(R.id.lucky_box_icon);
        numText = rootView.findViewById(R.id.lucky_box_num);
        //Icon按钮
        RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams)iconLayout.getLayoutParams();
        iconLayoutParams.topMargin = AppConfig.gridWidth;
        iconLayout.setLayoutParams(iconLayoutParams);

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开Popup
                showPopup();
            }
        });
    }

    private boolean canShowIcon() {
        // The button needs a callback, the feature enabled by that callback, and at least one box.
        return boxListener != null && boxListener.isLuckyBoxEnabled() && boxCount > 0;
    }

    /**
     * Only ever shows the button; when canShowIcon is false it is left as it is.
     */
    public void showIcon() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (canShowIcon()) {
                    iconLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void hideIcon() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                iconLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 打开幸运盲盒Popup
     */
    public void showPopup(){
        // The popup is created once and reused. Its listener reads boxListener and roomCallback
        // when each action fires.
        if (luckyBoxPopup == null) {
            luckyBoxPopup = new LuckyBoxPopup(context, new LuckyBoxPopup.LuckyBoxListener() {
                @Override
                public void onQuestionClick() {
                    //如何使用幸运盲盒
                    if (boxListener != null) {
                        boxListener.showLuckyBoxHelp();
                    }
                }

                @Override
                public void onCloseClick() {
                    popupHost.dismiss();
                }

                @Override
                public void onOpenOne(ScheduleSlot data) {
                    if (data != null && roomCallback != null) {
                        //开单个盲盒，发一条消息
                        roomCallback.onTitleChanged(SnsMessages.requestGiftBoxOpen(data.giftBoxId, data.sendUserId));
                    }
                }

                @Override
                public void onOpenAll() {
                    if (roomCallback != null) {
                        //开全部盲盒，发一条消息
                        // Tag 10010522; the reply code comes back through onGiftTabChanged.
                        roomCallback.onTitleChanged(SnsMessages.requestGiftBoxList());
                    }
                }
            });
        }
        // Content is set on every open because the shared host may hold another popup in between,
        // as the instanceof check in dismissPopupIfShowing allows for.
        popupHost.setContent(luckyBoxPopup);
        //打开时更新数据
        luckyBoxPopup.updateBox(luckyBoxData, boxCount);
        luckyBoxPopup.refreshBox(true);
        // The dismiss listener is set again on each open so the popup's onClose runs whenever the
        // host closes.
        popupHost.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                luckyBoxPopup.onClose();
            }
        });
        //弹出到屏幕中心
        popupHost.showAlignedTop(Gravity.CENTER);
        StatRemark.insertPage(context, "639", "63901");
    }

    /**
     * 关闭弹框
     */
    public void dismissPopupIfShowing() {
        if (luckyBoxPopup != null){
            // The content check leaves a different popup in the same host open. The dismiss itself
            // is posted to the main thread.
            if (popupHost != null && (popupHost.getContent() instanceof LuckyBoxPopup)){
                if (popupHost.isShowing()) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            popupHost.dismiss();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onNewRoom(GiftBundle giftBundle) {
        if (roomCallback != null) {
            // After a room change the box state is requested again, and the answer comes back
            // through onSlotSelected (tag 10010520, whose reply is the box info and count).
            roomCallback.onTitleChanged(SnsMessages.requestPkCancel());
        }
    }

    /**
     * boxCount is left unchanged here, so showIcon can reveal the button again before new slot
     * data arrives.
     */
    private void resetIcon() {
        if (iconLayout != null) {
            iconLayout.setVisibility(View.GONE);
        }
        luckyBoxData = null;
    }

    @Override
    public void onBeforeShow() {
        super.onBeforeShow();
        resetIcon();
    }

    @Override
    public void onBeforeNewRoom() {
        super.onBeforeNewRoom();
        resetIcon();
    }

    @Override
    public void onDestroy2() {
        super.onDestroy2();
        resetIcon();
    }

    @Override
    public void onShow() {
        // Forwarded only while the host is showing and the popup exists; onHide follows the same
        // rule.
        if (popupHost != null && popupHost.isShowing() && luckyBoxPopup != null) {
            luckyBoxPopup.onShown();
        }
    }

    @Override
    public void onHide() {
        if (popupHost != null && popupHost.isShowing() && luckyBoxPopup != null) {
            luckyBoxPopup.onDismissed();
        }
    }

    /**
     * Dismisses at once without checking what the host shows. It is only called from runnables
     * already posted to the main thread.
     */
    private void closePopup() {
        if (luckyBoxPopup != null) {
            if (popupHost != null && popupHost.isShowing()) {
                popupHost.dismiss();
            }
        }
    }

    @Override
    public void onSlotSelected(ScheduleSlot slot, int count) {
        // The fields are stored before posting, so canShowIcon in the runnable and any later
        // showPopup see the new count.
        luckyBoxData = slot;
        boxCount = count;
        postToMain(new Runnable() {
            @Override
            public void run() {
                //是否有盲盒并显示按钮
                if (iconLayout != null) {
                    if (canShowIcon()) {
                        iconLayout.setVisibility(View.VISIBLE);
                    } else {
                        iconLayout.setVisibility(View.GONE);
                    }
                }

                if (count > 0) {
                    numText.setVisibility(View.VISIBLE);
                    // The badge caps its text: a count of 150 shows "99+", and 42 shows "42".
                    if (count > 99) {
                        numText.setText("99+");
                    } else {
                        numText.setText(String.valueOf(count));
                    }
                } else {
                    numText.setVisibility(View.GONE);
                }

                //弹框已打开则更新弹框内容
                if (luckyBoxPopup != null && popupHost != null && popupHost.isShowing()) {
                    luckyBoxPopup.updateBox(slot, count);
                }
            }
        });
    }

    @Override
    public void onGiftSent(GiftMessageParser2 parser, int errCode) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                // Codes other than 0, 1001, 1002 and 1003 show nothing and leave the popup open.
                if (errCode == 0) {
                    //开奖 有弹框展示弹框
                    if (luckyBoxPopup != null && popupHost != null && popupHost.isShowing()) {
                        luckyBoxPopup.onGiftReceived(parser);
                    }
                } else {
                    if (errCode == 1001) {
                        //盲盒不足
                        CommonUtil.showToastByResId(R.string.kk_lucky_box_not_enough);
                        closePopup();
                    } else if (errCode == 1002) {
                        //开奖失败
                        CommonUtil.showToastByResId(R.string.kk_open_lucky_box_failure);
                        closePopup();
                    }  else if (errCode == 1003) {
                        //已经开奖过
                        CommonUtil.showToastByResId(R.string.kk_already_open_lucky_box);
                        closePopup();
                    }
                }
            }
        });
    }

    @Override
    public void onGiftTabChanged(int errCode) {
        //全部开奖
        postToMain(new Runnable() {
            @Override
            public void run() {
                // boxCount is not cleared on success, so a later showIcon can show the button
                // again until onSlotSelected delivers a new count.
                if (errCode == 0) {
                    //直接隐藏按钮
                    if (iconLayout != null) {
                        iconLayout.setVisibility(View.GONE);
                    }
                    //有弹框reset弹框
                    if (luckyBoxPopup != null && popupHost != null && popupHost.isShowing()) {
                        luckyBoxPopup.reset();
                    }
                } else {
                    if (errCode == 1001) {
                        //盲盒不足
                        CommonUtil.showToastByResId(R.string.kk_lucky_box_not_enough);
                        closePopup();
                    } else if (errCode == 1002) {
                        //开奖失败
                        CommonUtil.showToastByResId(R.string.kk_open_lucky_box_failure);
                        closePopup();
                    } else if (errCode == 1003) {
                        //已经开奖过
                        CommonUtil.showToastByResId(R.string.kk_already_open_lucky_box);
                        closePopup();
                    }
                }
            }
        });

    }
}
