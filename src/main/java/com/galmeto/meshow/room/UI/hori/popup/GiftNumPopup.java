/*
 * Popup content for entering a custom gift count. createView inflates the layout once and makes
 * the number layout visible. The confirm button parses the trimmed text as an int and passes it to
 * the OnNumberSelectedListener. The button's background and text colour switch between disabled
 * and active styles as the field empties or fills, but it is never actually disabled. release
 * removes the task posted at creation if it is still pending.
 */
package com.galmeto.meshow.room.UI.hori.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;

public class GiftNumPopup implements PopupContent {
    private static final String TAG = GiftNumPopup.class.getSimpleName();
    private View rootView;

    protected Context context;
    private View giftNumLayout;
    private EditText numberInput;
    /**
     * Optional. A parsed number is dropped when no listener is set.
     */
    private OnNumberSelectedListener listener;

    public void setListener(OnNumberSelectedListener listener) {
        this.listener = listener;
    }

    private Button sureButton;

    public GiftNumPopup(Context context) {
        this.context = context;
    }

    public int getGravity() {
        return Gravity.CENTER_VERTICAL;
    }

    protected View inflateView() {
        return LayoutInflater.from(context).inflate(R.layout.kk_meshow_vert_gift_num_layout, null);
    }

    @Override
    public View createView() {
        if (rootView == null) {
            rootView = inflateView();
            giftNumLayout = rootView.findViewById(R.id.gift_num_layout);
            giftNumLayout.setVisibility(View.VISIBLE);
            numberInput = rootView.findViewById(R.id.gift_num);
            sureButton = rootView.findViewById(R.id.gift_sure);
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String input = numberInput.getText().toString().trim();
                    // Empty input does nothing. Integer.valueOf accepts "-5" as -5 but throws for
                    // "12a" or "2147483648". That exception is caught and only printed, so the
                    // listener is not called.
                    if (!TextUtils.isEmpty(input)) {
                        try {
                            int number = Integer.valueOf(input);
                            if (listener != null) {
                                listener.onNumberSelected(number);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // The keyboard shows 100 ms later, removed in release if the popup closes first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.showLoginCheck(context);
                }
            }, 100);

            numberInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only the look changes here and setEnabled is never called, so a click on an
                    // empty field still runs, then stops at the empty check.
                    if (s == null || s.length() <= 0) {
                        sureButton.setBackgroundResource(R.drawable.kk_button_rect_solid_45_disable);
                        sureButton.setTextColor(context.getResources().getColor(R.color.kk_text_white));
                    } else {
                        sureButton.setBackgroundResource(R.drawable.kk_button_rect_solid_40);
                        sureButton.setTextColor(context.getResources().getColor(R.color.kk_333333));
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * Bound to the looper of the creating thread. It is used only to post the delayed task and
     * later remove it.
     */
    private Handler handler = new Handler() {
    };

    @Override
    public void release() {
        // The handler is assigned at construction, so it is never null here.
        handler.removeCallbacksAndMessages(null);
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
        // A fixed height of 50 dp converted to pixels, unlike the WRAP_CONTENT height used by
        // DanmuInputPopup.
        return CommonUtil.dpToPx(50f);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    /**
     * Receives the parsed count, and only for text that Integer.valueOf accepts.
     */
    public interface OnNumberSelectedListener {
        void onNumberSelected(int num);
    }
}
