/*
 * Shows a modal dialog that offers up to three punishment choices under a ten-second countdown,
 * and sends the chosen punishment type through a RoomEventListener. PunishmentSelectBuilder owns
 * all of it: create() inflates the layout and wires the handlers, setItems fills the three
 * buttons, and show() displays the dialog and restarts the countdown. Choosing an item enables the
 * OK button, which sends that item's type; the auto button sends -1 instead, and either path then
 * dismisses. On dismissal the pending countdown tick is removed and the item list is emptied.
 */
package com.galmeto.meshow.room.poplayout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.net.message.MessageJson;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.struct.LinkTag;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.List;

/**
 * PK惩罚选择弹窗
 */
public class PunishmentSelectDialog extends Dialog {
    /**
     * Applies the Theme_KKGiftStarDialog style; the builder sets all content and window size.
     */
    public PunishmentSelectDialog(Context context) {
        super(context, R.style.Theme_KKGiftStarDialog);
    }
    
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }
    
    /**
     * 惩罚选择弹窗Builder
     */
    public static class PunishmentSelectBuilder {
        private Context context;
        /**
         * Runs the countdown ticks. When it is null, no tick is scheduled, the tip stays at 10 and
         * the dialog never closes by itself.
         */
        private Handler handler;
        private PunishmentSelectDialog dialog;
        private OnDismissListener dismissListener;
        /**
         * Created once and reused by every show(), so removeCallbacks always targets the same
         * pending tick.
         */
        private Runnable countdownRunnable;
        
        // UI组件
        private Button item1;
        private Button item2;
        private Button item3;
        private Button okButton;
        private TextView tipText;
        private RoomEventListener listener;
        
        // 数据状态
        private List<LinkTag> items = new ArrayList<>();
        /**
         * Set from the clicked entry's type. Deselecting an item does not reset it, but it does
         * disable the OK button, so the old value cannot be sent from that state.
         */
        private int selectedType; // 选中的惩罚类型
        /**
         * Seconds left: show() resets it to 10 and each tick lowers it by one.
         */
        private int countdown; // 倒计时
        
        public PunishmentSelectBuilder(Context context, RoomEventListener listener, Handler handler) {
            this.context = context;
            this.listener = listener;
            this.handler = handler;
        }
        
        /**
         * 设置惩罚项目数据
         * @param items 惩罚项目列表
         */
        public PunishmentSelectBuilder setItems(List<LinkTag> items) {
            // Copies into the existing list rather than replacing it, so a null or empty argument
            // leaves zero items and all three buttons disabled. It must be called after create()
            // or show(), because refreshItems uses the views those methods set.
            this.items.clear();
            if (items != null && !items.isEmpty()) {
                this.items.addAll(items);
            }
            refreshItems();
            return this;
        }
        
        /**
         * 刷新惩罚项目显示
         */
        private void refreshItems() {
            // Clears any earlier choice so a new list starts with nothing selected and OK
            // disabled. Buttons are then enabled only where an entry exists: with two items, item1
            // and item2 are enabled and item3 is not, so item3's get(2) cannot run.
            selectedType = 0;
            tipText.setText(context.getString(R.string.kk_pk_punishment_select_tip, 10));
            okButton.setEnabled(false);
            item1.setSelected(false);
            item2.setSelected(false);
            item3.setSelected(false);
            
            // 设置按钮可用状态
            item1.setEnabled(items.size() > 0);
            item2.setEnabled(items.size() > 1);
            item3.setEnabled(items.size() > 2);
            
            // 设置按钮文本
            if (items.size() > 0) {
                // Each label is the entry's url field; buttons beyond the list size keep whatever
                // text they had before.
                item1.setText(items.get(0).url);
            }
            if (items.size() > 1) {
                item2.setText(items.get(1).url);
            }
            if (items.size() > 2) {
                item3.setText(items.get(2).url);
            }
        }
        
        /**
         * 显示弹窗
         */
        public PunishmentSelectBuilder show() {
            // create() runs only on the first show. Later calls redisplay the same dialog, whose
            // items were cleared by the last dismissal, so setItems should be called again first.
            if (dialog != null) {
                dialog.show();
            } else {
                create();
                dialog.show();
            }
            // Called on every show, restarting the count at 10 even if the dialog was already
            // showing.
            startCountdown();
            return this;
        }
        
        /**
         * 检查是否正在显示
         */
        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }
        
        /**
         * 隐藏弹窗
         */
        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        
        /**
         * 创建弹窗
         */
        public PunishmentSelectBuilder create() {
            // Each call builds a new dialog and rebinds every view field, so the previous dialog's
            // views are no longer reachable through the builder.
            dialog = new PunishmentSelectDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.kk_room_pk_punishment_select_layout, null);
            view.setFocusable(true);
            
            // 初始化UI组件
            item1 = view.findViewById(R.id.punishment_item1);
            item2 = view.findViewById(R.id.punishment_item2);
            item3 = view.findViewById(R.id.punishment_item3);
            Button autoButton = view.findViewById(R.id.punishment_auto);
            okButton = view.findViewById(R.id.select_ok);
            tipText = view.findViewById(R.id.select_tip_txt);
            
            tipText.setText(context.getString(R.string.kk_pk_punishment_select_tip, 10));
            
            // item1 点击事件
            item1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected item deselects it and disables OK. Tapping another item
                    // selects it, clears the other two and enables OK, so at most one item is
                    // selected at a time.
                    if (item1.isSelected()) {
                        item1.setSelected(false);
                        okButton.setEnabled(false);
                    } else {
                        selectedType = items.get(0).type;
                        item1.setSelected(true);
                        item2.setSelected(false);
                        item3.setSelected(false);
                        okButton.setEnabled(true);
                    }
                }
            });
            
            // item2 点击事件
            item2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item2.isSelected()) {
                        item2.setSelected(false);
                        okButton.setEnabled(false);
                    } else {
                        selectedType = items.get(1).type;
                        item2.setSelected(true);
                        item1.setSelected(false);
                        item3.setSelected(false);
                        okButton.setEnabled(true);
                    }
                }
            });
            
            // item3 点击事件
            item3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item3.isSelected()) {
                        item3.setSelected(false);
                        okButton.setEnabled(false);
                    } else {
                        selectedType = items.get(2).type;
                        item3.setSelected(true);
                        item2.setSelected(false);
                        item1.setSelected(false);
                        okButton.setEnabled(true);
                    }
                }
            });
            
            // 自动选择按钮
            autoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // -1 is sent regardless of any current selection.
                        listener.sendMessage(MessageJson.requestPunishment(-1));
                    }
                    dismiss();
                }
            });
            
            // 确定按钮
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Sends whatever selectedType holds; refreshItems sets it to 0.
                        listener.sendMessage(MessageJson.requestPunishment(selectedType));
                    }
                    dismiss();
                }
            });
            
            // 设置dismiss监听
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs however the dialog closes: OK, auto, the end of the countdown or an
                    // outside dismiss(). The pending tick is removed and the list emptied in this
                    // one place.
                    if (countdownRunnable != null && handler != null) {
                        handler.removeCallbacks(countdownRunnable);
                    }
                    items.clear();
                    if (dismissListener != null) {
                        // Qualified with PunishmentSelectBuilder.this because the parameter named
                        // dialog shadows the field.
                        dismissListener.onDismiss(PunishmentSelectBuilder.this.dialog);
                    }
                }
            });
            
            // Not cancelable, so the back key and outside taps leave it open. It closes only
            // through the buttons, the countdown or dismiss().
            dialog.setCancelable(false);
            dialog.setContentView(view);
            
            // 设置窗口布局
            applyWindowLayout(dialog);
            
            return this;
        }
        
        /**
         * 应用窗口布局
         */
        private void applyWindowLayout(Dialog dialog) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // The 295 by 403 dp size is scaled by density and truncated: at density 2.75 this
            // gives 811 by 1108 pixels.
            params.width = (int) (295.0f * AppConfig.density);
            params.height = (int) (403 * AppConfig.density);
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
        
        /**
         * 启动倒计时
         */
        private PunishmentSelectBuilder startCountdown() {
            // Each tick lowers countdown by one. While it stays above zero, the tick reposts
            // itself one second later and shows the new value; when it reaches zero, the dialog is
            // dismissed without sending anything. Starting from 10, the tip reads 9 after one
            // second and 1 after nine seconds, and the tenth tick dismisses.
            if (countdownRunnable == null) {
                countdownRunnable = new Runnable() {
                    @Override
                    public void run() {
                        countdown--;
                        if (countdown > 0 && handler != null) {
                            // Removing before reposting keeps exactly one pending tick.
                            handler.removeCallbacks(countdownRunnable);
                            handler.postDelayed(countdownRunnable, 1000);
                            tipText.setText(context.getString(R.string.kk_pk_punishment_select_tip, countdown));
                        } else {
                            dismiss();
                        }
                    }
                };
            }
            
            if (handler != null) {
                // Clearing any pending tick first stops a repeated show() from running two
                // countdowns at double speed.
                handler.removeCallbacks(countdownRunnable);
                handler.postDelayed(countdownRunnable, 1000);
            }
            
            // Set right after the first tick is posted; that tick fires a second later and reads
            // this value.
            countdown = 10;
            tipText.setText(context.getString(R.string.kk_pk_punishment_select_tip, countdown));
            return this;
        }
    }
}
