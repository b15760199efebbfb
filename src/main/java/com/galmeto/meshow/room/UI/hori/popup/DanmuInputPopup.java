/*
 * Popup content for typing a danmu message in landscape. createView inflates and wires the layout
 * once and returns the same view afterwards. The send button trims the text, then either shows a
 * hint toast for empty input or passes the text to the SendCallback; the field is not cleared. The
 * send button is enabled only while the field holds text. release notifies the OnDismissListener
 * and drops pending handler work. The size, focus, transparent background and animation-style
 * methods tell the popup host how to show the view.
 */
package com.galmeto.meshow.room.UI.hori.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

public class DanmuInputPopup implements PopupContent {
    private static final String TAG = DanmuInputPopup.class.getSimpleName();
    private View rootView;

    protected Context context;
    private TextView sendButton;
    private EditText inputView;
    /**
     * May be null. The empty-input toast still works, but non-empty text then goes nowhere.
     */
    private RoomCallbacks.SendCallback sendCallback;

    public void setListener(OnDismissListener listener) {
        this.listener = listener;
    }

    private OnDismissListener listener;

    public DanmuInputPopup(Context context, RoomCallbacks.SendCallback sendCallback) {
        this.context = context;
        this.sendCallback = sendCallback;
    }

    public int getGravity() {
        return Gravity.CENTER_VERTICAL;
    }


    protected View inflateView() {
        return LayoutInflater.from(context).inflate(R.layout.kk_horiz_edit_pop, null);
    }

    @Override
    public View createView() {
        // Later calls return the same view with its listeners and text kept, and the delayed task
        // is not posted again.
        if (rootView == null) {
            rootView = inflateView();
            sendButton = rootView.findViewById(R.id.btn_send_top);
            inputView = rootView.findViewById(R.id.edit_content);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimming makes input of only spaces count as empty, so "   " becomes "" and
                    // shows the hint toast.
                    String content = inputView.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        CommonUtil.showShortToastById(context, R.string.kk_danma_tip);
                    } else {
                        if (sendCallback != null) {
                            sendCallback.onSend(content);
                        }
                    }
                }
            });

            // The keyboard shows 100 ms after the view is created; release removes it if the
            // popup closes sooner.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.showLoginCheck(context);
                }
            }, 100);

            // if text in the input is not empty, the send button will set enable
            inputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Tests the raw length, so a field holding only spaces enables the button,
                    // though sending it just shows the hint toast.
                    if (s.length() > 0) {
                        sendButton.setEnabled(true);
                        sendButton.setTextColor(context.getResources()
                                .getColorStateList(R.color.kk_new_room_sendbtn_txt_color));
                    } else {
                        sendButton.setEnabled(false);
                        sendButton.setTextColor(context.getResources().getColor(R.color.kk_666666));
                    }
                }
            });

            // The watcher fires only on later edits, so the starting state for an empty field is
            // set here.
            if (TextUtils.isEmpty(inputView.getText())) {
                sendButton.setEnabled(false);
            }
        }
        return rootView;
    }

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates the popup. Messages are ignored; it only carries the delayed task.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //do nothing
        }
    };

    @Override
    public void release() {
        // The dismiss listener is told first, then pending work is removed.
        if (listener != null) {
            listener.onDismiss();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getDefaultWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.transparent);
    }

    @Override
    public int getDefaultHeight() {
        return LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public boolean isFocusable() {
        // Returns true so the EditText can take focus and receive typed text.
        return true;
    }

    /**
     * Called from release, so it fires each time the popup content is released.
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
