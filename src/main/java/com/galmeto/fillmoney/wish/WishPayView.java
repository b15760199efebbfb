/*
 * Drives the wish purchase screen: a grid of preset counts, a free-entry amount box, Alipay and
 * WeChat check boxes, a charge button and tip dialogs. The owner binds goods details and pay
 * configs, which set the remaining count and each mode's upper limit; the checked mode decides
 * which limit is installed as the input filter. A charge tap checks network, count and login,
 * shows the paying spinner and asks the owner to refresh. The owner answers through onPayResult,
 * and only a success becomes onPay with mode 2 or 22. The typed amount takes priority over a grid
 * selection, and each one clears the other.
 */
package com.galmeto.fillmoney.wish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.WishGoodsDetailsBean;
import com.galmeto.kkcommon.struct.WishPayConfigs;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.MaxValueFilter;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.kkcommon.widget.TouchScrollView;
import com.galmeto.kkfillmoney.R;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.wish.WishRichListActivity;
import com.galmeto.meshow.room.wish.view.WishInfoView;

import java.util.ArrayList;
import java.util.List;

public class WishPayView {

    private View rootView;
    /**
     * Scroll offset of 120dp; tapping the amount box scrolls the page down to it when the page
     * sits above it.
     */
    public static final int scrollThreshold = CommonUtil.dpToPx(120);
    private Context context;
    private GridView countGrid;
    private EditText amountInput;
    private View fillUpButton;
    private CountAdapter countAdapter;
    private View bottomBar;
    private View inputArea;
    private WishInfoView wishInfoView;
    private CustomProgressDialog payingDialog;
    private CheckBox aliCheck;
    private CheckBox wechatCheck;
    private View chargeButton;
    private TextView moneyText;
    private TouchScrollView scrollView;
    /**
     * Per-mode upper limits taken from the pay configs; both are 0 until bindPayConfigs runs.
     */
    private int aliUpLimit;
    private int wechatUpLimit;
    /**
     * Built on the first showTip call and reused afterwards.
     */
    private Dialog tipDialog;

    /**
     * Remaining count, price minus wishes already counted, used by the fill-up button.
     */
    private int maxCount;

    /**
     * Kept for the rich-list page, which opens only once this is set.
     */
    private WishGoodsDetailsBean wishDetail;

    private PayActionListener listener;

    public WishPayView(View rootView, Context context) {
        this.rootView = rootView;
        this.context = context;
        // initViews attaches clickListener and checkListener. Field initializers run before the
        // constructor body, so both already hold listeners at that point.
        initViews();
    }

    public void setListener(PayActionListener listener) {
        this.listener = listener;
    }

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    private void initViews() {
        // title
        TextView titleText = (TextView) findView(R.id.kk_title_text);
        titleText.setText(R.string.kk_pay_sure);
        TextView richList = (TextView) findView(R.id.right_bt_text);
        richList.setText(R.string.kk_wish_rich_title);
        richList.setOnClickListener(clickListener);
        View backButton = findView(R.id.left_bt);
        backButton.setOnClickListener(clickListener);

        countGrid = (GridView) findView(R.id.grid_view);

        amountInput = (EditText) findView(R.id.edit_text);
        amountInput.setOnClickListener(clickListener);
        // On release, the grid selection is cleared so the typed value is the one counted, and the
        // page scrolls to scrollThreshold. Returning false lets the box still take focus and show
        // the keyboard.
        amountInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    countAdapter.clearSelection();
                    if (scrollView.getScrollY() < scrollThreshold) {
                        scrollView.smoothScrollTo(0, scrollThreshold);
                    }
                }
                return false;
            }
        });
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String money = s.toString();
                if (TextUtils.isEmpty(money)) {
                    money = "";
                }
                moneyText.setText(CommonUtil.getFormattedString(R.string.kk_pay_count, money));

                // Integer.valueOf throws for an empty or non-numeric box, so clearing the box
                // leaves the charge button as it was. Typing 12 shows 12 and enables the button.
                int buyCount;
                try {
                    buyCount = Integer.valueOf(money);
                    updateMoney(buyCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        fillUpButton = findView(R.id.fill_up);
        fillUpButton.setOnClickListener(clickListener);
        // The adapter must exist before aliCheck is checked at the end of initViews, because the
        // check listener reads the grid selection.
        countAdapter = new CountAdapter(context);
        countGrid.setAdapter(countAdapter);

        bottomBar = findView(R.id.bottom_bar);
        inputArea = findView(R.id.linearLayout);
        inputArea.setOnClickListener(clickListener);

        wishInfoView = (WishInfoView) findView(R.id.wishinfo_view);

        // 正在支付dialog
        payingDialog = new CustomProgressDialog(context);
        // The spinner cannot be cancelled by an outside touch or by back, so only dismissPaying
        // closes it.
        payingDialog.setCanceledOnTouchOutside(false);
        payingDialog.setCancelable(false);

        aliCheck = (CheckBox) findView(R.id.ali_check);
        aliCheck.setOnCheckedChangeListener(checkListener);
        findView(R.id.ali_area).setOnClickListener(clickListener);
        wechatCheck = (CheckBox) findView(R.id.wechat_check);
        wechatCheck.setOnCheckedChangeListener(checkListener);
        findView(R.id.wechat_area).setOnClickListener(clickListener);

        chargeButton = findView(R.id.charge);
        chargeButton.setOnClickListener(clickListener);

        moneyText = (TextView) findView(R.id.money);
        scrollView = (TouchScrollView) findView(R.id.scroll_view);
        scrollView.setSelfTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Releasing a touch on the scroll view hides the keyboard of the amount box.
                    CommonUtil.hideKeyboard(context, amountInput);
                }
                return false;
            }
        });
        // Checking Alipay here runs checkListener while both limits are still 0, so a limit of 0
        // stays installed until bindPayConfigs replaces it. moneyText is already assigned, which
        // updateMoney needs.
        aliCheck.setChecked(true);
        updateMoney(0);// 默认按钮置灰
    }

    /**
     * 限额处理
     */
    private void applyLimit(final int upLimit) {
        // setFilters replaces the whole filter array, so each call drops the previous mode's
        // limit. The callback given to MaxValueFilter toasts the limit for whichever box is
        // checked and writes the limit itself into the box.
        MaxValueFilter aliValueFilter = new MaxValueFilter(upLimit);
        aliValueFilter.setCallback(new Runnable() {
            @Override
            public void run() {
                if (aliCheck.isChecked()) {
                    CommonUtil.showToastSafely(context.getString(R.string.kk_ali_limit_tip) + upLimit);
                } else if (wechatCheck.isChecked()) {
                    CommonUtil.showToastSafely(context.getString(R.string.kk_wechat_limit_tip) + upLimit);
                }
                fillAmount(upLimit + "");
            }
        });
        amountInput.setFilters(new InputFilter[]{aliValueFilter});
    }

    /**
     * 获得 输入框和表格选择 中的数量
     *
     * @return 购买心愿的数量
     */
    private int getInputCount() {
        // A typed number wins, and an empty box or 0 falls back to the selected grid count. With
        // the box empty and grid 10 selected, the result is 10; with the box at 0 and nothing
        // selected, it is 0. A number parseInt rejects, such as one beyond int range, is caught
        // and returns 0 without the fallback.
        String input = amountInput.getText().toString();

        int buyCount = 0;

        try {
            if (!TextUtils.isEmpty(input)) {
                buyCount = Integer.parseInt(input);
            }
            if (buyCount == 0) {
                buyCount = countAdapter.getSelectedCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return buyCount;
    }

    private void updateMoney(int buyCount) {
        moneyText.setText(CommonUtil.getFormattedString(R.string.kk_pay_count, buyCount));
        // The charge button is enabled only for a positive count.
        if (buyCount > 0) {
            chargeButton.setEnabled(true);
        } else {
            chargeButton.setEnabled(false);
        }
    }

    /**
     * 提交支付事件
     */
    private void submitPay() {
        // Reached only after the owner's refresh succeeded. Nothing is sent when there is no
        // listener or no positive count.
        int buyCount = getInputCount();
        if (listener != null && buyCount > 0) {
            if (aliCheck.isChecked()) {
                listener.onPay(2, buyCount);
            } else if (wechatCheck.isChecked()) {
                listener.onPay(22, buyCount);
            } else {
                DebugLog.error("BuyWishUI", "none checked !!");
            }
        }
    }

    /**
     * The cast requires the context to be an Activity.
     */
    private void finishPage() {
        ((Activity) context).finish();
    }

    private void showAliLimit() {
        // Writes the Alipay limit into the box and toasts it; used when the current count is above
        // that limit.
        fillAmount("" + aliUpLimit);
        CommonUtil.showToastSafely(CommonUtil.getFormattedString(R.string.kk_ali_up_limit, aliUpLimit));
    }

    private void showWechatLimit() {
        fillAmount("" + wechatUpLimit);
        CommonUtil.showToastSafely(CommonUtil.getFormattedString(R.string.kk_wechat_up_limit, wechatUpLimit));
    }

    /**
     * Setting the text fires the TextWatcher, which refreshes the money text and the button state.
     */
    private void fillAmount(String amount) {
        amountInput.setText(amount);
        moveCursorToEnd();
    }

    /**
     * 光标移动到最后
     */
    private void moveCursorToEnd() {
        int length = amountInput.getText().length();
        // setSelection is skipped when the box is empty.
        if (length > 0) {
            amountInput.setSelection(length);
        }
    }

    /**
     * A null argument is ignored. maxCount example: a price of 100 with 30 wishes gives 70.
     */
    public void bindGoods(WishGoodsDetailsBean wishGoodsDetails) {
        if (wishGoodsDetails != null) {
            wishDetail = wishGoodsDetails;
            wishInfoView.setData(wishGoodsDetails);
            maxCount = wishGoodsDetails.getWishGoodsPrice() - wishGoodsDetails.getWishCount();
        }
    }

    public void bindPayConfigs(WishPayConfigs configs) {
        if (configs != null) {
            // setCounts ignores a null list and keeps the earlier counts.
            countAdapter.setCounts(configs.selectWishList);
            if (configs.paymentConfigs != null && configs.paymentConfigs.size() > 0) {
                for (WishPayConfigs.PayConfig payConfig : configs.paymentConfigs) {
                    // A mode missing from the list keeps its previous limit (0 at first); if a
                    // mode appears twice, its last entry wins.
                    if (payConfig.paymentMode == 2) {
                        // 支付宝
                        aliUpLimit = payConfig.upLimit;
                    }
                    if (payConfig.paymentMode == 22) {
                        // 微信
                        wechatUpLimit = payConfig.upLimit;
                    }
                }
            }
            // When Alipay is already checked, as initViews leaves it, setChecked(true) fires no
            // change, so the explicit applyLimit is what installs the real Alipay limit. For
            // WeChat, the change listener applies the limit and this call repeats it.
            if (AppSettings.getInstance().getRememberedPayMode() == 22) {
                wechatCheck.setChecked(true);
                applyLimit(wechatUpLimit);
            } else {
                aliCheck.setChecked(true);
                applyLimit(aliUpLimit);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.right_bt_text) {
                if (wishDetail != null) {
                    Intent intent = new Intent(context, WishRichListActivity.class);
                    intent.putExtra("wish_detail", wishDetail);
                    context.startActivity(intent);
                }
            } else if (id == R.id.left_bt) {
                // The back button finishes the hosting activity.
                finishPage();
            } else if (id == R.id.fill_up) {
                //填充输入框限额
                countAdapter.clearSelection();
                // Fills the remaining count, capped by the checked mode's limit. With maxCount 70
                // and an Alipay limit of 50, it fills 50 and toasts; with a limit of 100, it fills
                // 70. If neither box is checked, nothing is filled.
                if (aliCheck.isChecked()) {
                    if (maxCount <= aliUpLimit) {
                        fillAmount(maxCount + "");
                    } else {
                        showAliLimit();
                    }
                } else if (wechatCheck.isChecked()) {
                    if (maxCount <= wechatUpLimit) {
                        fillAmount(maxCount + "");
                    } else {
                        showWechatLimit();
                    }
                }
            } else if (id == R.id.linearLayout) {
                // Tapping the input area hides the keyboard.
                CommonUtil.hideKeyboard(context, amountInput);
            } else if (id == R.id.charge) {
                // Checks run in order: network, count, then visitor; each failure toasts and
                // stops. On a pass the spinner shows and the owner reloads the goods, and the
                // answer returns through onPayResult.
                if (!CommonUtil.isNetworkConnected()) {
                    CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.kk_home_error_no_network));
                    return;
                }
                if (getInputCount() <= 0) {
                    CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.kk_chose_count_tip));
                    return;
                }
                if (AppSettings.getInstance().isVisitor()) {
                    CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.login_dialog_hint));
                    return;
                }
                payingDialog.setMessage(CommonUtil.getStringRes(R.string.kk_paying));
                payingDialog.show();
                if (listener != null) {
                    listener.onRefresh();
                }
            } else if (id == R.id.ali_area) {
                // Tapping a mode row checks its box, which runs checkListener.
                aliCheck.setChecked(true);
            } else if (id == R.id.wechat_area) {
                wechatCheck.setChecked(true);
            }
        }
    };


    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            int id = buttonView.getId();
            // A checked box is disabled so a tap cannot uncheck it, and the other box is
            // re-enabled and cleared, so at most one mode is checked. An amount already above the
            // new limit is replaced by the limit before the new filter is installed. Uncheck
            // events do nothing.
            if (isChecked) {
                if (id == R.id.ali_check) {
                    if (getInputCount() > aliUpLimit) {
                        showAliLimit();
                    }
                    applyLimit(aliUpLimit);
                    wechatCheck.setEnabled(true);
                    wechatCheck.setChecked(false);
                    aliCheck.setEnabled(false);
                } else if (id == R.id.wechat_check) {
                    if (getInputCount() > wechatUpLimit) {
                        showWechatLimit();
                    }
                    applyLimit(wechatUpLimit);
                    aliCheck.setEnabled(true);
                    aliCheck.setChecked(false);
                    wechatCheck.setEnabled(false);
                }
            }
        }
    };

    public void onPayResult(boolean ret, long code) {
        // On success the payment is submitted while the spinner stays up. On failure the spinner
        // closes, and one server code gets its own message instead of the generic error.
        if (ret) {
            submitPay();
        } else {
            dismissPaying();
            if (code == 5105050403l) {
                // 心愿送完了
                showTip(CommonUtil.getStringRes(R.string.kk_wish_have_out));
            } else {
                showSystemError();
            }

        }
    }

    /**
     * 隐藏转菊花
     */
    public void dismissPaying() {
        // Cancels only when the spinner is showing, so repeated calls do nothing extra.
        if (payingDialog != null && payingDialog.isShowing()) {
            payingDialog.cancel();
        }
    }

    public void showSystemError() {
        showTip(CommonUtil.getStringRes(R.string.kk_system_error_and_retry));
    }

    /**
     * 信息提示
     *
     * @param title 提示内容
     */
    private void showTip(String title) {
        // The dialog is built once with the first text; later calls only show that same dialog
        // again, keeping its first message. Its button finishes the page.
        if (tipDialog == null) {
            tipDialog = CommonUtil.createCenteredDialog(context, null, title, CommonUtil.getStringRes(R.string.kk_s_i_know), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishPage();
                }
            }, null, null, false);
        } else if (!tipDialog.isShowing()) {
            tipDialog.show();
        }
    }

    public void dismissTip() {
        // Cancels only when the tip is showing.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.cancel();
        }
    }

    /**
     * Backs the count grid; each item carries a count and a selected flag.
     */
    private class CountAdapter extends BaseAdapter {


        private LayoutInflater inflater;
        private List<CountItem> items;

        public CountAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            items = new ArrayList<>();
        }

        /**
         * Replaces all items with new, unselected ones and redraws the grid.
         */
        public void setCounts(List<Integer> counts) {
            if (counts != null) {
                items.clear();
                for (Integer i : counts) {
                    CountItem item = new CountItem();
                    item.count = i;
                    items.add(item);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // Views are reused through a holder, and each text view is tagged with its CountItem
            // so the click listener can find the item it shows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.kk_wish_count_item, parent, false);
                holder = new ItemHolder();
                holder.countText = (TextView) convertView.findViewById(R.id.text);
                holder.countText.setOnClickListener(itemClickListener);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            CountItem item = items.get(position);
            if (item != null) {
                holder.countText.setText(item.count + CommonUtil.getStringRes(R.string.kk_wish));
                holder.countText.setTag(item);
                if (item.selected) {
                    holder.countText.setSelected(true);
                } else {
                    holder.countText.setSelected(false);
                }
            }

            return convertView;
        }

        private void selectItem(CountItem item) {
            if (item != null) {
                for (int i = 0; i < items.size(); i++) {
                    CountItem itemI = items.get(i);
                    // Items are matched by count value, so equal counts in the list would all be
                    // selected.
                    if (item.count == itemI.count) {
                        itemI.selected = true;
                    } else {
                        itemI.selected = false;
                    }
                }

                notifyDataSetChanged();
                CommonUtil.hideKeyboard(context, amountInput);
            }
        }

        public int getSelectedCount() {
            // Returns the first selected count, or 0 when nothing is selected.
            for (CountItem item : items) {
                if (item.selected) {
                    return item.count;
                }
            }
            return 0;
        }

        public void clearSelection() {
            for (CountItem item : items) {
                item.selected = false;
            }
            notifyDataSetChanged();
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the already selected item are ignored. The box is emptied before
                // updateMoney so the text watcher's update does not overwrite the grid count. An
                // empty box also makes getInputCount fall back to the selection.
                if (!v.isSelected()) {
                    Object tag = v.getTag();
                    CountItem item = null;
                    if (tag != null && tag instanceof CountItem) {
                        item = (CountItem) tag;
                        selectItem(item);
                    }
                    amountInput.setText("");
                    amountInput.clearFocus();

                    if (item != null) {
                        updateMoney(item.count);
                    }
                }
            }
        };

        private class ItemHolder {
            TextView countText;
        }

        private class CountItem {
            int count;
            boolean selected;
        }

    }

    /**
     * Implemented by the owner: onRefresh asks for the pre-payment goods reload, and onPay starts
     * a payment with mode 2 (Alipay) or 22 (WeChat) and the chosen count.
     */
    public interface PayActionListener {
        void onRefresh();

        void onPay(int payMode, int wishCount);
    }
}
