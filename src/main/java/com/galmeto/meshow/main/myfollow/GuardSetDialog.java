/*
 * Pops up a dialog with one action button for a followed room, labelled from the room's
 * isOpenGuardCar flag, plus a cancel button. Tapping the action calls
 * HttpManager.requestRoomPublic with the room id and the current flag. The reply comes back later
 * through onMsg, because show registers this object with MessageCenter. A reply with rc 0 shows a
 * toast, flips the stored flag and closes the dialog through the handler. Code 8210018 turns the
 * button into an SVIP prompt whose next tap opens the VIP shop, and any other code shows an error
 * toast and closes. show must run before onMsg gets a reply, because onMsg posts to the handler
 * built in show.
 */
package com.galmeto.meshow.main.myfollow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.ServerUrlEnv;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.sns.HttpManager;

@SuppressWarnings("ALL")
public class GuardSetDialog implements MessageCenter.MessageListener {
    // 守护
    private Dialog dialog;
    private Context context;
    private RoomNode follower;
    private TextView setButton, cancelButton;
    private String subscribeToken;
    private Handler handler;

    // 定义按钮相关参数
    boolean needOpenSvip = false;
    private View svipGroup;
    private final int type = 1;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_set) {
                if (needOpenSvip) {
                    openVipShop();
                } else {
                    // Sends the flag as it is now. onMsg flips the stored flag only once a reply
                    // with rc 0 arrives.
                    HttpManager.getInstance().requestRoomPublic(follower.roomId,
                            follower.isOpenGuardCar);
                }
            } else if (v.getId() == R.id.btn_cancel) {
                dismiss();
            } else {
                // Reached by taps on the root content view, which show also wires to this
                // listener, so tapping the dialog's background closes it.
                dismiss();
            }
        }
    };

    public GuardSetDialog(Context context, RoomNode follower) {
        this.context = context;
        // onMsg later flips isOpenGuardCar on this stored node, the one returned by copy().
        this.follower = follower.copy();
    }

    private void openVipShop() {
        // A null intent leaves the dialog open and does nothing. The context must be an Activity
        // for the cast below, and the shop opens with request code 1.
        Intent intent = CommonUtil.createActionWebviewIntent(context);
        if (intent != null) {
            intent.putExtra("ActionWebview.url",
                    ServerUrlEnv.KK_SHOP_VIP_URL.getUrl());
            intent.putExtra("ActionWebview.title",
                    context.getString(R.string.kk_kktv_shop_title));
            ((Activity) context).startActivityForResult(intent, 1);
            dismiss();
        }
    }

    /* 处理开车POP信息 */
    @SuppressLint("InflateParams")
    public void show() {
        // Registers once per open period. dismiss clears the token, so showing again after a
        // dismiss registers afresh.
        if (null == subscribeToken) {
            subscribeToken = MessageCenter.getInstance().registerListener(this);
        }
        dialog = new Dialog(context, R.style.Theme_PublishDialog);
        dialog.setCanceledOnTouchOutside(true);
        // Back presses and outside taps close the dialog without calling dismiss(), so this
        // callback unregisters the listener in those cases too.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                MessageCenter.getInstance().unregisterListener(subscribeToken);
                subscribeToken = null;
            }
        });
        View view = LayoutInflater.from(context).inflate(
                R.layout.kk_guard_set_pop, null);
        dialog.setContentView(view);
        setButton = view.findViewById(R.id.btn_set);
        cancelButton = view.findViewById(R.id.btn_cancel);
        svipGroup = view.findViewById(R.id.svip_group);

        view.setOnClickListener(clickListener);
        setButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        /* 根据守护状态设置文案 */
        if (follower.isOpenGuardCar) {
            setButtonText(R.string.me_guard_close_car);
        } else {
            setButtonText(R.string.me_guard_open_car);
        }
        // Created with no looper argument, so it runs on the thread that called show. onMsg posts
        // what 1 here, and the dismiss runs on that thread.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                if (msg.what == 1) {
                    dismiss();
                }
            }
        };
        dialog.show();
    }

    public void dismiss() {
        MessageCenter.getInstance().unregisterListener(subscribeToken);
        subscribeToken = null;
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setButtonText(int string) {
        setButton.setText(context.getResources().getString(string));
    }

    @Override
    public void onMsg(AppMessage msg) {
        long rc = msg.getRc();
        // Other message types are ignored. The toast reads the flag before it is flipped, so a
        // room that had the car open gets the close-result text.
        if (msg.getMessageType() == 20031009) {
            if (rc == 0) {
                CommonUtil.showToast(context, follower.isOpenGuardCar ? R.string.me_guard_close_car_ret :
                        R.string.me_guard_open_car_ret);
                follower.isOpenGuardCar = !follower.isOpenGuardCar;
                Message msg1 = handler.obtainMessage(1);
                handler.sendMessage(msg1);
            } else if (rc == 8210018L) {
                showNeedSvip();
            } else {
                CommonUtil.showToast(context, ErrorMessages.getErrorMessage(rc));
                Message msg1 = handler.obtainMessage(1);
                handler.sendMessage(msg1);
            }
        }
    }

    /**
     * Changes the label and text colour and shows svipGroup. Nothing resets these, so the dialog
     * stays in this state until it closes.
     */
    private void showNeedSvip() {
        setButtonText(R.string.kk_me_need_open_svip);
        setButton.setTextColor(context.getResources().getColor(R.color.kk_style_color));
        svipGroup.setVisibility(View.VISIBLE);
        needOpenSvip = true;
    }
}
