/*
 * Shows the outcome of grabbing a red packet in a room as a full-height popup, built once by
 * createView and then reused. The constructor fixes the outcome: a result code of 0 means success
 * and any other code is a failure, whose title is chosen from the packet state and the code.
 * Clicks on the root, the close icon or "more" are forwarded to the listener set through
 * setCallback; with no listener set they do nothing. The remaining methods give the popup host its
 * size, animation, background and focus settings.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

public class RedPacketResultPop implements PopupContent {

    private static int cachedGravity = -1;
    private static int cachedAnimStyle = -1;
    private Context context;
    private long resultCode;
    private RedPacketDetail result;
    private boolean isSuccess;
    private RoomCallbacks.RedPacketResultListener callback;
    private long roomId;
    private View view;

    public void setCallback(RoomCallbacks.RedPacketResultListener callback){
        this.callback = callback;
    }

    public RedPacketResultPop(Context context, long resultCode, RedPacketDetail result, long roomId){
        this.context = context;
        // Only a code of exactly 0 counts as success, and the packet passed in may still be null
        // on failure.
        isSuccess = 0 == resultCode;
        this.resultCode = resultCode;
        this.result = result;
        this.roomId = roomId;
    }

    public int getLayoutRes() {
        return R.layout.kk_room_redpacket_result_pop;
    }

    @SuppressLint("InflateParams")
	@Override
    public View createView() {
        // The inflated view is kept in a field, so repeated calls return the same view with the
        // listeners bound when it was first created.
        if(view!=null){
            return view;
        }
        // Without a context nothing can be inflated, so the host receives null.
        if(context == null){
            return null;
        }
        DebugLog.info("RoomRedPacketResultPop", "getView init");
        view = LayoutInflater.from(context).inflate(getLayoutRes(), null);
        view.setFocusable(true);
        DebugLog.info("RoomRedPacketResultPop", "inflate ok");
        TextView name = (TextView)  view.findViewById(R.id.name);
        // A failure result may come without a packet; the name is then left empty.
        if (result != null) {
            name.setText(result.nickname);
        }
        TextView resultMoney = (TextView)  view.findViewById(R.id.result_money);
        if(isSuccess) {
            resultMoney.setText(CommonUtil.formatNumber(result.money) + ResUtil.getString2("kk_money"));
            // On success the packet's profileId is also written into the shared CommonSettings
            // instance, not only displayed.
            CommonSettings.getInstance().setProfileId(result.profileId);
        } else {
            resultMoney.setVisibility(View.GONE);
            // Title choice order: a packet with state 3 wins over the result code, so a code of
            // 31070006 with such a packet still shows the timeout text; every other failure gets
            // the generic fail text.
            if(result != null && result.state == 3) {
                ((TextView)view.findViewById(R.id.result_title)).setText(R.string.kk_redpacket_result_timeout);
            } else if(resultCode == 31070006L) {
                ((TextView)view.findViewById(R.id.result_title)).setText(R.string.kk_redpacket_allready_grab);
            } else {
                ((TextView)view.findViewById(R.id.result_title)).setText(R.string.kk_redpacket_result_fail);
            }
        }
        view.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击其他地方关闭抢红包界面
                if(callback != null) {
                    callback.onClose();
                }
            }
        });
        view.findViewById(R.id.close_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击关闭按钮关闭抢红包界面
                if(callback != null) {
                    callback.onClose();
                }
            }
        });

        view.findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击查看更多，关闭抢红包界面
                if(callback != null) {
                    // The stat is recorded only when a listener exists, and onClose runs before
                    // onMoreClick, so the popup is closed before the packet is handed on.
                    StatRemark.insertRoomPage("32", "3202", roomId, null);
                    callback.onClose();
                    callback.onMoreClick(result);
                }
            }
        });
        return view;
    }

    @Override
    public void release() {

    }

    @Override
    public int getWidth() {
        // Both static fields start at -1 and are set to 0 on first use, so this method and
        // getHeight return 0 for every instance; the fields are shared by all popups of this
        // class.
        if (cachedGravity == -1) {
            cachedGravity = 0;
        }
        return cachedGravity;
    }

    @Override
    public int getHeight() {
        if (cachedAnimStyle == -1) {
            cachedAnimStyle = 0;
        }
        return cachedAnimStyle;
    }

    @Override
    public int getDefaultWidth() {
        return AppConfig.screenWidth;
    }

    @Override
    public int getDefaultHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }


    @Override
    public int getAnimationStyle() {
        return 0;
    }

    @Override
    public Drawable getBackground() {
        // The background is the app's transparent color resource, so only the inflated layout is
        // visible.
        return context.getResources().getDrawable(R.color.transparent);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    public void clear() {}
}
