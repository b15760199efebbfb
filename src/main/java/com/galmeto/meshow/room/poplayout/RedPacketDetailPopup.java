/*
 * Shows a RedPacketDetail in a full-screen popup anchored to the bottom of a parent view, with its
 * list filled by RedPacketDetailAdapter. Views and the adapter are wired once, on the first
 * show(); dismissing reports panel 1 to the listener and then releases the handler, the adapter
 * and the stored references. A PopupHandler that holds the popup weakly runs two jobs on the
 * thread that called show(). Message 1 sets the title bar background chosen by scroll position,
 * and message 2 restores the slide animation 400 ms after the room is shown again, undoing
 * onHide's switch to no animation.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener;

import java.lang.ref.WeakReference;

public class RedPacketDetailPopup extends PopupWindow implements RoomEventListener.VisibilityListener {
    private static final String TAG = RedPacketDetailPopup.class.getSimpleName();
    private Context context;
    private ListView listView;
    private View anchorView;
    private RedPacketDetailAdapter adapter;
    private RedPacketDetail detail;
    private RoomCallbacks.PanelListener listener;
    private PopupHandler handler;
    private View contentView;
    private RelativeLayout titleBar;

    /**
     * Inflates the content layout and passes it on at full-screen size with focus; context,
     * anchor, listener and detail are stored only by this constructor, and show() needs all of
     * them.
     */
    public RedPacketDetailPopup(Context context, View parent, RedPacketDetail detail, RoomCallbacks.PanelListener listener) {
        this(context,  LayoutInflater.from(context).inflate(R.layout.kk_redpacket_detail_acty, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.context = context;
        anchorView = parent;
        this.listener = listener;
        this.detail = detail;
    }

    /**
     * Makes the content focusable in touch mode so it receives key events; Back dismisses the
     * popup and is consumed, while other keys pass through.
     */
    public RedPacketDetailPopup(Context context, View contentView, int w, int h, boolean focusable) {
        super(contentView, w, h, focusable);

        setTouchable(true); // 设置PopupWindow可触摸
        setOutsideTouchable(false); // 设置非PopupWindow外无法触摸

        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    RedPacketDetailPopup.this.dismiss();
                    consumed = true;
                }

                return consumed;
            }
        });
        this.contentView = contentView;

    }

    @Override
    public void onShow() {
        // handler exists only after show(); removing the pending message first makes repeated
        // visibility changes restart the 400 ms delay instead of queuing several restores.
        if (handler != null) {
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 400);
        }
    }

    /**
     * Drops the animation and applies the change at once with update(), so hiding the room does
     * not animate the popup; onShow restores the animation later.
     */
    @Override
    public void onHide() {
        setAnimationStyle(0); // 设置弹出动画
        update();
    }

    public void show() {
        initViews();

        // Set before showAtLocation so the opening itself uses this animation.
        setAnimationStyle(R.style.AnimationRightFade); // 设置弹出动画
        update();
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);

    }

    private void initViews() {
        // listView serves as the done-once flag, so a second show() reuses the existing views and
        // adapter.
        if (listView == null) {
            contentView.setPadding(0, AppConfig.gridWidth, 0, 0);

            TextView titleText = (TextView) contentView.findViewById(R.id.kk_title_text);
            titleText.setText(context.getString(R.string.kk_redpacket_details));

            contentView.findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RedPacketDetailPopup.this.dismiss();
                }
            });
            titleBar = (RelativeLayout) contentView.findViewById(R.id.title_bar);
            listView = (ListView) contentView.findViewById(R.id.listview);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // On each scroll state change, a first visible position of 0 (header in view)
                    // selects the title background drawable and any other position selects the
                    // kk_redpacket_title_red color; message 1 carries the resource id in arg1.
                    if (listView != null && listView.getFirstVisiblePosition() == 0) {
                        Message msg;
                        if (handler != null) {
                            msg = handler.obtainMessage(1);
                            msg.arg1 = R.drawable.kk_redpacket_detail_title_bg_01;
                            handler.sendMessage(msg);
                        }
                    } else if (handler != null) {
                        Message msg = handler.obtainMessage(1);
                        msg.arg1 = R.color.kk_redpacket_title_red;
                        handler.sendMessage(msg);
                    }
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            // The adapter receives the detail before being attached, so the first layout already
            // has its rows.
            adapter = new RedPacketDetailAdapter(context, listView);

            adapter.setDetail(detail);
            listView.setAdapter(adapter);

            // Reports panel 1 once and nulls the listener so a later dismiss cannot repeat the
            // call, then frees everything else.
            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (listener != null) {
                        listener.onPanelHide(1);
                        listener = null;
                    }
                    releaseResources();
                }
            });

            // Created last, so scroll or visibility callbacks arriving before this line find
            // handler null and do nothing.
            handler = new PopupHandler(this);
        }
    }

    /**
     * Removes all pending messages before dropping the handler, so a delayed message 2 cannot run
     * after dismissal; then ends the adapter, which also clears it from listView.
     */
    private void releaseResources() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (adapter != null) {
            adapter.onEnd();
            adapter = null;
        }
        clearData();
    }

    private void clearData() {
        DebugLog.info(TAG, "RedPacket clearData");
        detail = null;
        context = null;
        contentView = null;
        listView = null;
        listener = null;
    }

    /**
     * Holds the popup weakly so queued messages do not keep a dismissed popup alive; once the
     * popup is collected, every message is dropped.
     */
    private static class PopupHandler extends Handler {
        private WeakReference<RedPacketDetailPopup> popupRef;
        public PopupHandler(RedPacketDetailPopup popup) {
            popupRef = new WeakReference<RedPacketDetailPopup>(popup);
        }

        @Override
        public void dispatchMessage(Message msg) {
            RedPacketDetailPopup popup = popupRef.get();
            if (popup == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    popup.titleBar.setBackgroundResource(msg.arg1);
                    break;
                case 2:
                    popup.setAnimationStyle(R.style.AnimationRightFade); // 设置弹出动画
                    popup.update();
                    break;
            }
        }
    }

}
