/*
 * Binds a list of OrderInfo into order rows, showing each row's state label, total amount, first
 * product and a single action button. What that button does depends on the order state and on
 * tabType: it may open the detail, cancel or refund screen with request code 101, open the shared
 * ship dialog, or ask to confirm receipt. A successful shipment or receipt goes through
 * updateOrderState. That method either changes the order's state in place or, when the new state
 * no longer fits filterType, removes the order, and then reports the change through
 * OrderItemListener. The orders list and the single ship dialog builder are shared by all rows.
 */
package com.galmeto.meshow.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.order.ExpressShipDialog.ExpressShipDialogBuilder;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.request.KeyRequest;
import com.galmeto.meshow.room.struct.OrderInfo;
import com.galmeto.meshow.room.struct.ProductInfo;

import java.util.ArrayList;

/**
 * @brief 订单适配器
 */
public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderViewHolder> {

    /**
     * The in-code comments treat 1 as the buyer's own orders and 2 as shop orders. The value
     * chooses which actions are offered and is passed to the detail and refund screens.
     */
    private int tabType;
    /**
     * Read only by updateOrderState, to decide whether an order with a new state still belongs in
     * this list.
     */
    private int filterType;
    /**
     * When false, taps on the row body and on the action button are ignored, but rows still bind
     * normally.
     */
    private boolean clickable = true;

    private ArrayList<OrderInfo> orders;
    private Context context;

    /**
     * Created on the first ship tap and reused for every row afterwards. The order number and
     * listener are overwritten on each tap.
     */
    private ExpressShipDialogBuilder shipDialog;
    private OrderItemListener listener;

    public OrderListAdapter(Context context) {
        this.context = context;
    }

    public void setListener(OrderItemListener listener) {
        this.listener = listener;
    }

    public void setTabType(int type) {
        this.tabType = type;
    }

    public void setFilterType(int type) {
        this.filterType = type;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * @param orders 全部数据
     * @brief 设置数据
     */
    public void setOrders(ArrayList<OrderInfo> orders) {
        // The same list instance is reused. Null or empty input leaves it empty but still
        // notifies, so the list on screen clears.
        if (this.orders == null) {
            this.orders = new ArrayList<>();
        } else {
            this.orders.clear();
        }
        if (orders != null && orders.size() > 0)
            this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    /**
     * @param orders 新增数据
     * @brief 加载更多
     */
    public void addOrders(ArrayList<OrderInfo> orders) {
        // Empty or null input returns without notifying, so a load-more call that brings nothing
        // changes nothing on screen.
        if (orders != null && orders.size() > 0) {
            if (this.orders == null)
                this.orders = new ArrayList<>();
            this.orders.addAll(orders);
            notifyDataSetChanged();
        }
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }

    public OrderViewHolder createItemViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(context).inflate(R.layout.kk_order_recycler_item, parent, false);
        return new OrderViewHolder(view);
    }

    public void bindItem(OrderViewHolder holder, int position) {
        // A null entry returns before any view is touched.
        final OrderInfo orderInfo = orders.get(position);
        if (null == orderInfo) {
            return;
        }
        /* 跳转到订单详情 */
        holder.bodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickable) {
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("orderNo", orderInfo.orderNo);
                    intent.putExtra("type", tabType);
                    ((Activity) context).startActivityForResult(intent, 101);
                }
            }
        });

        if (!TextUtils.isEmpty(orderInfo.nickname)) {
            holder.shopNameView.setText(orderInfo.nickname);
        } else {
            holder.shopNameView.setText("");
        }
        // The color and the hidden action area are reset on every bind because holders are
        // recycled. Only the cases below that need the action area make it visible again, and
        // state 7 overrides the color.
        holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.kk_style_color));
        holder.operationLayout.setVisibility(View.GONE);
        String actualPrice;
        // The listener keeps the OrderInfo object itself. Because updateOrderState changes
        // orderState on that same object, a tap always acts on the current state.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickable) {
                    return;
                }
                switch (orderInfo.orderState) {
                    case 1:
                        /* 待付款 */
                        if (tabType == 1) {
                            /* 我的订单-继续付款 */
                            Intent intent = new Intent(context, OrderDetailActivity.class);
                            intent.putExtra("orderNo", orderInfo.orderNo);
                            intent.putExtra("type", tabType);
                            ((Activity) context).startActivityForResult(intent, 101);
                        }
                        break;
                    // In shop orders this opens the ship dialog; in the buyer's own orders the
                    // same button opens order cancellation.
                    case 2:
                        /* 待发货 */
                        if (tabType == 2) {
                            /* 店铺订单-去发货 */
                            if (shipDialog == null) {
                                // createDialog must run before setCancelableOnTouchOutside, which
                                // does nothing while the dialog does not exist yet.
                                shipDialog = new ExpressShipDialogBuilder(context).createDialog();
                                shipDialog.setCancelableOnTouchOutside(true);
                            }
                            shipDialog.setOrderNo(orderInfo.orderNo);
                            shipDialog.setListener(new ExpressShipDialogBuilder.ShipSuccessListener() {
                                @Override
                                public void onShipped() {
                                    CommonUtil.showToastSafely(context.getString(R.string.kk_successful_delivery));
                                    // A successful shipment moves the order to state 3, which the
                                    // comments call awaiting receipt.
                                    updateOrderState(orderInfo.orderNo, 3);
                                }
                            });
                            shipDialog.show();
                        } else if (tabType == 1) {
                            /* 我的订单-取消订单 */
                            Intent intent = new Intent(context, OrderCancelActivity.class);
                            intent.putExtra("orderInfo", orderInfo);
                            ((Activity) context).startActivityForResult(intent, 101);
                        }
                        break;
                    case 3:
                        /* 待收货 */
                        /* 我的订单-确认收货 */
                        if (tabType == 1) {
                            if (!TextUtils.isEmpty(orderInfo.orderNo)) {
                                confirmReceipt(orderInfo.orderNo);
                            }
                        }
                        break;
                    case 4:
                        /* 交易成功 */
                        break;
                    // Both refund states open the refund screen on either tab.
                    case 5:
                    case 6:
                        /* 退款/售后 */
                        Intent intent = new Intent(context, OrderRefundActivity.class);
                        intent.putExtra("orderInfo", orderInfo);
                        intent.putExtra("type", tabType);
                        ((Activity) context).startActivityForResult(intent, 101);
                        break;
                }
            }
        });
        // This switch sets the label, the amount prefix and the button text. It must agree with
        // the click switch above, which decides what the button does.
        switch (orderInfo.orderState) {
            case 1:
                /* 待付款 */
                holder.statusView.setText(context.getString(R.string.kk_tab_wait_paid));
                actualPrice = context.getString(R.string.kk_tab_wait_paid);
                if (tabType == 1) {
                    holder.operationLayout.setVisibility(View.VISIBLE);
                    holder.actionButton.setText(context.getString(R.string.kk_order_paid));
                }
                break;
            case 2:
                /* 待发货 */
                holder.statusView.setText(context.getString(R.string.kk_tab_wait_deliver));
                actualPrice = context.getString(R.string.kk_order_actually_paid);
                holder.operationLayout.setVisibility(View.VISIBLE);
                if (tabType == 2) {
                    holder.actionButton.setText(context.getString(R.string.kk_shop));
                } else if (tabType == 1) {
                    holder.actionButton.setText(context.getString(R.string.kk_order_cancel));
                }
                break;
            case 3:
                /* 待收货 */
                holder.statusView.setText(context.getString(R.string.kk_tab_wait_receive));
                actualPrice = context.getString(R.string.kk_order_actually_paid);
                if (tabType == 1) {
                    holder.operationLayout.setVisibility(View.VISIBLE);
                    holder.actionButton.setText(context.getString(R.string.kk_order_confirm_receopt));
                }
                break;
            case 4:
                /* 交易成功 */
                holder.statusView.setText(context.getString(R.string.kk_order_success));
                actualPrice = context.getString(R.string.kk_order_actually_paid);
                break;
            case 5:
                /* 退款中 */
                holder.statusView.setText(context.getString(R.string.kk_order_refunding));
                actualPrice = context.getString(R.string.kk_order_actually_paid);
                holder.operationLayout.setVisibility(View.VISIBLE);
                holder.actionButton.setText(context.getString(R.string.kk_refund_after_sales));
                break;
            case 6:
                /* 已退款 */
                holder.statusView.setText(context.getString(R.string.kk_order_refund_success));
                actualPrice = context.getString(R.string.kk_order_refund);
                holder.operationLayout.setVisibility(View.VISIBLE);
                holder.actionButton.setText(context.getString(R.string.kk_refund_after_sales));
                break;
            case 7:
                /* 交易关闭 */
                holder.statusView.setText(context.getString(R.string.kk_order_close));
                holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.kk_fe3824));
                actualPrice = context.getString(R.string.kk_order_unpaid);
                break;
            default:
                holder.statusView.setText("");
                actualPrice = "";
                break;
        }
        //订单付款
        String orderMoney = actualPrice + ":¥" + String.format("%.2f", (orderInfo.orderMoney + orderInfo.expressMoney) / 100.0);
        SpannableStringBuilder orderBuilder = new SpannableStringBuilder(orderMoney);
        // The prefix together with ":¥" (length + 2) is drawn at 12dp, the whole-number part at
        // 18dp, and the last three characters, such as ".34", at 12dp. With the empty default
        // prefix, the first span covers only the two characters ":¥".
        orderBuilder.setSpan(new AbsoluteSizeSpan(CommonUtil.dpToPx(12.0F)), 0, actualPrice.length() + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        orderBuilder.setSpan(new AbsoluteSizeSpan(CommonUtil.dpToPx(18.0F)), actualPrice.length() + 2, orderMoney.length() - 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        orderBuilder.setSpan(new AbsoluteSizeSpan(CommonUtil.dpToPx(12.0F)), orderMoney.length() - 3, orderMoney.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.orderMoneyView.setText(orderBuilder);

        ArrayList<ProductInfo> products = orderInfo.products;
        // Only the first product is shown. A null first product ends binding there, leaving the
        // product views as they were.
        if (products != null && products.size() > 0) {
            // 商品详情
            ProductInfo product = products.get(0);
            if (product == null) {
                return;
            }
            // 商品图片
            holder.productImage.setBackgroundResource(R.drawable.kk_product_default);
            if (!TextUtils.isEmpty(product.productUrl)) {
                // The load is tied to the application context rather than the activity, and the
                // placeholder shows until the bitmap arrives.
                Glide.with(context.getApplicationContext())
                        .load(product.productUrl)
                        .asBitmap()
                        .placeholder(R.drawable.kk_product_default)
                        .into(holder.productImage);
            } else {
                // Clearing cancels any request still pending for this recycled view, so an earlier
                // row's image cannot land here later.
                Glide.clear(holder.productImage);
                holder.productImage.setImageDrawable(null);
            }
            // 商品名称
            if (!TextUtils.isEmpty(product.productName)) {
                holder.productNameView.setText(product.productName);
            } else {
                holder.productNameView.setText("");
            }
            // Cents to yuan; for example, 990 becomes "¥9.90".
            holder.productPriceView.setText("¥" + String.format("%.2f", product.productPrice / 100.0));
            holder.productCountView.setText("x" + product.productCount);
            // 规格
            if (!TextUtils.isEmpty(product.productSpec)) {
                holder.productSpecView.setText(product.productSpec);
            } else {
                holder.productSpecView.setText("");
            }
        }
    }

    /**
     * @brief 确认收货
     */
    private void confirmReceipt(final String orderNo) {
        // Asks for confirmation first. Only the positive button sends KeyRequest, and a successful
        // result moves the order to state 4.
        CommonUtil.createDialog(context, "", context.getString(R.string.kk_confirm_receipt_baby), context.getString(R.string.kk_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(orderNo)) {
                    TaskRegistry.getInstance().submit(new KeyRequest(context, orderNo, new ResultCallback<SimpleParser>() {
                        @Override
                        public void onResult(SimpleParser result) throws Exception {
                            if (result.isSuccess()) {
                                CommonUtil.showToastSafely(context.getString(R.string.kk_receipt_success));
                                updateOrderState(orderNo, 4);
                            }
                        }
                    }));
                }
            }
        }, context.getString(R.string.kk_cancel), null, true);
    }

    /**
     * @param orderState 更新后的订单状态
     * @brief 更新订单状态
     */
    public void updateOrderState(String orderNo, int orderState) {
        // Acts on the first order whose orderNo matches. For example, in a list with filterType 2,
        // a shipment that sets state 3 removes the order instead of updating it.
        if (orders == null || orders.size() == 0) {
            return;
        }
        if (TextUtils.isEmpty(orderNo)) {
            return;
        }
        OrderInfo item = null;
        for (OrderInfo orderInfo : orders) {
            if (orderInfo != null && orderNo.equals(orderInfo.orderNo)) {
                item = orderInfo;
                break;
            }
        }

        if (item != null) {
            //判断逻辑过滤
            if (filterType == 1) {
                if (orderState != 1) {
                    removeOrder(item);
                    return;
                }
            } else if (filterType == 2) {
                if (orderState != 2) {
                    removeOrder(item);
                    return;
                }
            } else if (filterType == 3) {
                if (orderState != 3) {
                    removeOrder(item);
                    return;
                }
            } else if (filterType == 4) {
                // Filter 4 keeps both refund states, 5 and 6. Any other filterType value keeps
                // every order and only updates its state.
                if (orderState != 5 && orderState != 6) {
                    removeOrder(item);
                    return;
                }
            }
            item.orderState = orderState;
            notifyDataSetChanged();
            if (listener != null) {
                listener.onListChanged();
            }
        }
    }

    /**
     * @brief update的时候触发
     */
    private void removeOrder(OrderInfo order) {
        // onListEmpty is called only when a listener is set, and only after onListChanged, once
        // the last order has been removed.
        if (orders != null && orders.contains(order)) {
            orders.remove(order);
            notifyDataSetChanged();
            if (listener != null) {
                listener.onListChanged();
                if (orders.size() == 0) {
                    listener.onListEmpty();
                }
            }
        }
    }

    /**
     * @param trackingNumber 运单号
     * @brief 填充运单号，在“商家发货”的弹框中
     */
    public void fillTrackingNumber(String trackingNumber) {
        // Ignored unless the ship dialog has been created and is on screen, so a number that
        // arrives after dismissal is dropped.
        if (!TextUtils.isEmpty(trackingNumber) && shipDialog != null && shipDialog.isDialogShowing()) {
            shipDialog.setTrackingNumber(trackingNumber);
        }
    }

    public interface OrderItemListener {
        void onListChanged();

        void onListEmpty();
    }

    /**
     * Each view is looked up once here, and bindItem reuses these references for every rebind.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout bodyLayout;

        TextView shopNameView;
        TextView statusView;

        ImageView productImage;
        TextView productNameView;
        TextView productPriceView;
        TextView productCountView;
        TextView productSpecView;

        TextView orderMoneyView;

        RelativeLayout operationLayout;
        TextView actionButton;

        public OrderViewHolder(View itemView) {
            super(itemView);

            bodyLayout = (RelativeLayout) itemView.findViewById(R.id.product_body);

            shopNameView = (TextView) itemView.findViewById(R.id.shop_name);
            statusView = (TextView) itemView.findViewById(R.id.order_status);

            productImage = (ImageView) itemView.findViewById(R.id.products_head);
            productNameView = (TextView) itemView.findViewById(R.id.products_name);
            productPriceView = (TextView) itemView.findViewById(R.id.products_money);
            productCountView = (TextView) itemView.findViewById(R.id.products_num);
            productSpecView = (TextView) itemView.findViewById(R.id.product_spec);

            orderMoneyView = (TextView) itemView.findViewById(R.id.order_money);

            operationLayout = (RelativeLayout) itemView.findViewById(R.id.order_operating_rl);
            actionButton = (TextView) itemView.findViewById(R.id.do_order);
        }
    }
}
