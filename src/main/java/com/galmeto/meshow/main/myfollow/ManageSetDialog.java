/*
 * Shows a confirm dialog built from kk_manage_set_pop. The set button hands the id given to the
 * constructor to the OnUnfollowListener, if one is set, and then closes the dialog. The cancel
 * button or a tap on the rest of the content view only closes it. The listener is read at click
 * time, so setListener may run before or after show.
 */
package com.galmeto.meshow.main.myfollow;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmeto.bang1.R;

public class ManageSetDialog {
    private Dialog dialog;
    private Context context;
    private final long userId;
    private TextView setButton, cancelButton;

    // 定义按钮相关参数
    private final int type = 1;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_set) {
                // Without a listener, the tap just closes the dialog.
                if (null != listener) {
                    listener.onUnfollow(userId);
                }
                dismiss();
            } else if (v.getId() == R.id.btn_cancel) {
                dismiss();
            } else {
                dismiss();
            }
        }
    };
    private OnUnfollowListener listener;

    public ManageSetDialog(Context context, long userId) {
        this.context = context;
        this.userId = userId;
    }

    public void setListener(OnUnfollowListener listener) {
        this.listener = listener;
    }

    @SuppressLint("InflateParams")
    public void show() {
        dialog = new Dialog(context, R.style.Theme_PublishDialog);
        dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(context).inflate(
                R.layout.kk_manage_set_pop, null);
        dialog.setContentView(view);
        setButton = view.findViewById(R.id.btn_set);
        cancelButton = view.findViewById(R.id.btn_cancel);

        view.setOnClickListener(clickListener);
        setButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        dialog.show();
    }

    /**
     * Does nothing before show has built the dialog or once the dialog is already closed.
     */
    public void dismiss() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface OnUnfollowListener {
        /**
         * Receives the id passed to the constructor, unchanged.
         */
        void onUnfollow(long userId);
    }
}
