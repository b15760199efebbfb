/*
 * Shows a grid of four fixed top-up amounts and turns the chosen one into an order request.
 * initViews loads the adapter with operator type 3 and keeps the charge button off until a grid
 * item is clicked. Each click reports the amount through selectMoney and swaps in the product id
 * and code paired with that position. The charge button either starts login or hands amount, id,
 * code and pay bundle to the FixedPayCallback stored by bindCallback.
 */
package com.galmeto.fillmoney.newpay;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galmeto.fillmoney.newpay.callback.FixedPayCallback;
import com.galmeto.fillmoney.newpay.callback.PayController;
import com.galmeto.kkcommon.j.Config;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkfillmoney.R;
import com.galmeto.meshow.AppSettings;

public class FixedAmountPayPage extends BasePayView {

    private FixedPayCallback presenter;
    private GridView gridMoney;
    private MoneyOptionAdapter moneyAdapter;
    private int selectedAmount;

    /**
     * Defaults equal the pair the click handler sets for position 0.
     */
    private String productId = "130609005847";
    private String productCode = "90644470720121108111501977500001";

    public FixedAmountPayPage(Context context, View rootView, PayController presenter) {
        super(context, rootView, presenter);
    }

    @Override
    protected void initViews() {
        super.initViews();
        chargeButton.setEnabled(false);

        nobleTip.setVisibility(View.VISIBLE);

        gridMoney = (GridView) findView(R.id.grid_money_choise);
        moneyAdapter = new MoneyOptionAdapter(context);
        // Type 3 fills the grid with the adapter's fixed list 1, 2, 5, 10 and leaves no item
        // selected.
        moneyAdapter.setOperator(3);
        gridMoney.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                moneyAdapter.setSelectedPosition(position);
                chargeButton.setEnabled(true);
                selectMoney(moneyAdapter.getSelectedAmount());
                // Positions 0 to 3 line up with the four fixed amounts, so position 2 (amount 5)
                // picks the third id and code; any other position keeps the previous pair.
                switch (position) {
                    case 0:
                        productId = "130609005847";
                        productCode = "90644470720121108111501977500001";
                        break;
                    case 1:
                        productId = "130609005848";
                        productCode = "90644470720121108111501977500002";
                        break;
                    case 2:
                        productId = "130609005849";
                        productCode = "90644470720121108111501977500003";
                        break;
                    case 3:
                        productId = "130609005850";
                        productCode = "90644470720121108111501977500004";
                        break;
                }
            }
        });

        gridMoney.setAdapter(moneyAdapter);

        // Only positions the grid; the adapter's own selection stays at -1, so getSelectedAmount
        // gives 0 until an item is clicked.
        gridMoney.setSelection(0);
    }

    @Override
    protected void bindCallback(PayController presenter) {
        // Throws ClassCastException if the controller is not a FixedPayCallback.
        this.presenter = (FixedPayCallback) presenter;
    }

    @Override
    protected Config getSelectedPackage() {
        return channelConfig == null ? null : channelConfig.getTypeNineEntry();
    }

    @Override
    protected boolean loadConfig() {
        super.loadConfig();
        // Re-reports the adapter's current amount after the base load; returns true in every case.
        gridMoney.setSelection(0);
        selectMoney(moneyAdapter.getSelectedAmount());
        return true;
    }

    @Override
    protected void onViewClicked(View v) {
        if (v.getId() == R.id.charge_btn) {
            if (AppSettings.getInstance().needLogin()) {
                CommonUtil.startLogin(context);
            } else {
                if (presenter != null) {
                    selectedAmount = moneyAdapter.getSelectedAmount();
                    // The amount is read from the adapter at press time, not kept from the last
                    // click.
                    presenter.onOrderRequested(selectedAmount, productId, productCode, createPayBundle());
                }
            }
        }
    }
}
