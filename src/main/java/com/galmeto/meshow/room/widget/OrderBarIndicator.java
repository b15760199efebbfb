/*
 * Builds a five-tab order bar on BaseBarIndicator. initViews inflates the bar layout, takes the
 * indicator image and five tab TextViews, gives each tab the base class's shared tabClickListener,
 * and appends them to tabViews. getItemNum reports the same count of five.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.widget.BaseBarIndicator;
import com.galmeto.meshow.room.R;

public class OrderBarIndicator extends BaseBarIndicator {
    public OrderBarIndicator(Context context, AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
    }

    public OrderBarIndicator(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public OrderBarIndicator(Context context){
        super(context);
    }

    @Override
    public void initViews() {
        scrollTracker.reset();
        LayoutInflater.from(getContext()).inflate(R.layout.kk_order_bar_indicator, this,true);
        // The indicator image is stored in the base class's field so the base class can move it
        // between tabs.
        indicatorImage = (ImageView)findViewById(R.id.indicator_view);
        TextView all = (TextView)findViewById(R.id.order_all);
        TextView waitPaid = (TextView)findViewById(R.id.order_wait_paid);
        TextView waitDeliver = (TextView)findViewById(R.id.order_wait_deliver);
        TextView waitReceive = (TextView)findViewById(R.id.order_wait_receive);
        TextView refundSales = (TextView)findViewById(R.id.order_refund_sales);

        all.setOnClickListener(tabClickListener);
        waitPaid.setOnClickListener(tabClickListener);
        waitDeliver.setOnClickListener(tabClickListener);
        waitReceive.setOnClickListener(tabClickListener);
        refundSales.setOnClickListener(tabClickListener);

        // The order of these adds fixes each tab's position in tabViews: all, waiting payment,
        // waiting delivery, waiting receipt, refund.
        tabViews.add(all);
        tabViews.add(waitPaid);
        tabViews.add(waitDeliver);
        tabViews.add(waitReceive);
        tabViews.add(refundSales);
    }

    @Override
    public int getItemNum() {
        // Has to match the five tabs added to tabViews in initViews.
        return 5;
    }

}
