/*
 * Hosts a PopupContent in a new focusable PopupWindow on every setContent call, dismissing a
 * showing window first. Touches in the window go to touchCallback with y shifted by the content's
 * height. Dismissal notifies dismissListener and then calls release(). Content reporting focusable
 * gets its background and outside-touch handling; other content catches the back key on its own
 * view instead.
 */
package com.galmeto.meshow.room.poplayout;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.util.DebugLog;

public class PopupController extends RoomPopper {

    private final static String TAG = PopupController.class.getSimpleName();

    public PopupController(View fatherView) {
        super(fatherView);
    }

    @Override
    public void setContent(PopupContent pop) {
        View v = pop.createView();
        // A null view leaves the current content and window untouched.
        if (v != null) {
            if (isShowing()) {
                dismiss();
            }
            content = pop;
            popupWindow = new PopupWindow(v, pop.getDefaultWidth(),
                    pop.getDefaultHeight(), true);
            popupWindow.setFocusable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    DebugLog.verbose(TAG, "mPopupWindow onTouch x=" + event.getX() + ",y=" + event.getY() + "  " + event.getAction());
                    boolean res = false;
                    float x = event.getX();
                    float y = event.getY();
                    // Only actions 0 to 4, MotionEvent's DOWN, UP, MOVE, CANCEL and OUTSIDE, are
                    // forwarded. The callback's result decides whether the window consumes the
                    // touch, and false lets normal handling continue.
                    if (content != null && touchCallback != null && event.getAction() <= 4) {
                        // For example, a touch at y 50 in content 600 px high is reported as y
                        // 650.
                        y += content.getHeight();
                        res = touchCallback.onTouch2(event.getAction(), x, y);
                        DebugLog.info(TAG, "res = "
                                + res
                                + ",y=="
                                + content.getHeight());
                    }
                    return res;
                }
            });

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                    // release() runs on every dismissal path, including the back key below.
                    release();
                }
            });
            popupWindow.setAnimationStyle(pop.getAnimationStyle());
            popupWindow.setTouchable(true);
            if (pop.isFocusable()) {
                popupWindow.setBackgroundDrawable(pop.getBackground());
                popupWindow.setOutsideTouchable(true);
            } else {
                popupWindow.setOutsideTouchable(false);
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // The field is cleared after dismiss, by which time the dismiss
                            // listener above has already run release().
                            popupWindow.dismiss();
                            popupWindow = null;
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
    }

}
