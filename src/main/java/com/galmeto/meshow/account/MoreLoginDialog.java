package com.galmeto.meshow.account;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.util.CommonUtil;

/**
 * The "more ways to log in" dialog of the login screen: one row per login way and a close row.
 * Each tap is handed to the OnLoginClickListener; the dialog itself does not close on a tap, the
 * listener decides. The Dialog is open to callers (dialog) for their dismiss listener.
 */
public class MoreLoginDialog {

    public interface OnLoginClickListener {
        void onWeChatClick(View v);

        void onQqClick(View v);

        void onPhoneClick(View v);

        void onWeiboClick(View v);

        void onAlipayClick(View v);

        void onKkClick(View v);

        void onCloseClick(View v);
    }

    public Dialog dialog;
    private final Context context;
    private OnLoginClickListener listener;

    public MoreLoginDialog(Context context) {
        this.context = context;
    }

    public void setOnLoginClickListener(OnLoginClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.Theme_KKDialog);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackgroundColor(Color.WHITE);
            addRow(content, R.string.fill_money_wechat, 0);
            addRow(content, R.string.kk_room_share_qq, 1);
            addRow(content, R.string.kk_login_register, 2);
            addRow(content, R.string.kk_room_share_weibo, 3);
            addRow(content, R.string.fill_money_alipay, 4);
            addRow(content, R.string.kk_account_login, 5);
            addRow(content, R.string.kk_cancel, 6);
            dialog.setContentView(content);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void addRow(LinearLayout content, int textRes, final int which) {
        TextView row = new TextView(context);
        row.setText(textRes);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(Gravity.CENTER);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                switch (which) {
                    case 0:
                        listener.onWeChatClick(v);
                        break;
                    case 1:
                        listener.onQqClick(v);
                        break;
                    case 2:
                        listener.onPhoneClick(v);
                        break;
                    case 3:
                        listener.onWeiboClick(v);
                        break;
                    case 4:
                        listener.onAlipayClick(v);
                        break;
                    case 5:
                        listener.onKkClick(v);
                        break;
                    default:
                        listener.onCloseClick(v);
                        break;
                }
            }
        });
        content.addView(row, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(50)));
    }
}
