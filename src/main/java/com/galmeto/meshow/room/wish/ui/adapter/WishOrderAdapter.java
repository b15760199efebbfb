/*
 * Shows a user's wish orders in a RecyclerView, one row per order, or a single placeholder row
 * when the list is empty. Callers supply data through setOrders or appendOrders. onBindViewHolder
 * then hands each order to bindOrder, which fills the text fields and uses the order's state and
 * type to pick the state label, the visible sections and what the action button does. The action
 * button either starts ConfirmAddressActivity for a result or opens one of two dialogs; each
 * dialog is built once and reused, with fresh content inflated every time it opens. All orders
 * share one QR image file path under the picture cache directory.
 */
package com.galmeto.meshow.room.wish.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.struct.WishOrdersBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoaderHelper;
import com.galmeto.kkcommon.util.QrCodeUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.wish.ConfirmAddressActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class WishOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_TYPE_STAND = 0;
    /**
     * Only the single placeholder row uses this type; 0 and 3 just need to differ so
     * onCreateViewHolder can tell the two row kinds apart.
     */
    private static final int ITEM_TYPE_EMPTY = 3;

    private Context context;
    private List<WishOrdersBean> orders;
    private Dialog proofDialog;
    /**
     * One fixed path is reused for every order's QR code, so at most one generated image exists at
     * a time; showProofDialog overwrites it and the save button reads it.
     */
    private String qrPicPath = AppConfig.pictureCacheDir + "Wish_Pic_Code.jpg";
    private Dialog addressDialog;

    public WishOrderAdapter(Context context) {
        this.context = context;
        orders = new ArrayList<>();
        // Starts with no QR image on disk by deleting a file left at the shared path before this
        // adapter existed.
        File qrFile = new File(qrPicPath);
        if (qrFile.exists()) {
            qrFile.delete();
        }
    }

    /**
     * Replaces the whole list by copying the given references into the adapter's own list, so
     * later changes to the caller's list have no effect; a null argument throws from addAll.
     */
    public void setOrders(List<WishOrdersBean> orders) {
        this.orders.clear();
        this.orders.addAll(orders);
        this.notifyDataSetChanged();
    }

    /**
     * Adds a further batch after the existing orders and redraws every row; an empty argument
     * leaves the list unchanged but still triggers a full refresh.
     */
    public void appendOrders(List<WishOrdersBean> orders) {
        this.orders.addAll(orders);
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // The view type comes from getItemViewType, so an empty order list yields exactly one
        // EmptyHolder row.
        if (viewType == ITEM_TYPE_EMPTY) {
            View v = LayoutInflater.from(context).inflate(R.layout.kk_hall_info_empty_item, parent, false);
            EmptyHolder holder = new EmptyHolder(v);
            viewHolder = holder;
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.kk_wish_realized_item, parent, false);
            OrderHolder holder = new OrderHolder(v);
            viewHolder = holder;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The position indexes orders only for OrderHolder rows; the placeholder row of an empty
        // list never reads the list.
        if (holder instanceof OrderHolder) {
            WishOrdersBean order = orders.get(position);
            bindOrder((OrderHolder) holder, order);
        } else if (holder instanceof EmptyHolder) {
            EmptyHolder h = (EmptyHolder) holder;
            h.emptyText.setText(R.string.kk_wish_empty_realized);
            h.emptyImage.setImageResource(R.drawable.kk_wish_realize_empty);
        }
    }

    /**
     * Rows are recycled, so every view whose look depends on the order is set again on each bind
     * instead of relying on layout defaults.
     */
    private void bindOrder(OrderHolder holder, final WishOrdersBean order) {
        ImageLoaderHelper.loadSquareImage(context, CommonUtil.dpToPx(60.0F), order.getWishGoodsIcon(), holder.posterView);
        int wish = order.getWishGoodsPrice();
        holder.priceView.setText(CommonUtil.getFormattedString(R.string.kk_wish_prise, wish));
        holder.nameView.setText(order.getWishGoodsName());
        holder.countView.setText(CommonUtil.getFormattedString(R.string.kk_wish_realize_count, order.getGoodsCount()));
        holder.timeView.setText(CommonUtil.getFormattedString(R.string.kk_realize_time, CommonUtil.formatDateSeconds(order.getAddTime())));

        // Type 2 hides the shipping info block here, but every state case below sets this
        // visibility again, so this value only lasts for states other than 1, 2 and 3.
        if (order.getType() == 2) {
            holder.infoLayout.setVisibility(View.GONE);
        } else {
            holder.infoLayout.setVisibility(View.VISIBLE);
        }
        // A missing waybill number or courier shows the shared not-yet string, which also
        // overwrites a recycled row's earlier text.
        if (!TextUtils.isEmpty(order.getWaybillNumber())) {
            holder.sendTrackText.setText(order.getWaybillNumber());
        } else {
            holder.sendTrackText.setText(R.string.kk_my_doll_no_yet);
        }
        if (!TextUtils.isEmpty(order.getCourierCompany())) {
            holder.sendExpressText.setText(order.getCourierCompany());
        } else {
            holder.sendExpressText.setText(R.string.kk_my_doll_no_yet);
        }

        // The state picks the label, the visible sections and the button action; each case
        // installs a new click listener, so a recycled row cannot keep another order's handler.
        switch (order.getState()) {
            // State 1 shows the label in the dark text color and both sections, and the button
            // starts address confirmation.
            case 1:
                holder.stateIcon.setVisibility(View.GONE);
                holder.stateText.setVisibility(View.VISIBLE);
                holder.showLayout.setVisibility(View.VISIBLE);
                holder.infoLayout.setVisibility(View.VISIBLE);
                holder.stateText.setText(R.string.kk_wish_tab_not_convert);
                holder.stateText.setTextColor(context.getResources().getColor(R.color.kk_333333));
                holder.actionButton.setText(R.string.kk_wish_exchange);
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order id goes in as a long under the wish_id key; the cast below
                        // requires the adapter's context to be an Activity, and the result returns
                        // to that Activity with request code 1.
                        Intent intent = new Intent(context, ConfirmAddressActivity.class);
                        intent.putExtra("wish_id", (long) order.getWishOrderId());
                        ((Activity) context).startActivityForResult(intent, 1);
                    }
                });
                break;
            // State 2 shows the label in the red text color and always shows the info block, while
            // the show section is hidden for type 2.
            case 2:
                holder.stateIcon.setVisibility(View.GONE);
                holder.stateText.setVisibility(View.VISIBLE);
                holder.infoLayout.setVisibility(View.VISIBLE);
                holder.stateText.setText(R.string.kk_wish_tab_wait);
                holder.stateText.setTextColor(context.getResources().getColor(R.color.kk_fe3824));
                if (order.getType() == 2) {
                    //虚拟分类不显示是否展示
                    holder.showLayout.setVisibility(View.GONE);
                } else {
                    holder.showLayout.setVisibility(View.VISIBLE);
                }
                holder.actionButton.setText(R.string.kk_wish_address);
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For an order without address info, the button does nothing.
                        if (order.getAddrInfo() != null) {
                            showAddressDialog(order.getAddrInfo());
                        }
                    }
                });
                break;
            // State 3 replaces the text label with the state icon; type 2 orders get a proof
            // button and no info block, and other types get an address button as in state 2.
            case 3:
                holder.stateIcon.setVisibility(View.VISIBLE);
                holder.stateText.setVisibility(View.GONE);
                holder.showLayout.setVisibility(View.VISIBLE);
                if (order.getType() == 2) {
                    holder.infoLayout.setVisibility(View.GONE);
                    holder.actionButton.setText(R.string.kk_wish_proof);
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showProofDialog(order);
                        }
                    });
                } else {
                    holder.infoLayout.setVisibility(View.VISIBLE);
                    holder.actionButton.setText(R.string.kk_wish_address);
                    holder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (order.getAddrInfo() != null) {
                                showAddressDialog(order.getAddrInfo());
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item, the placeholder: 0 orders gives 1 row, while 5
        // orders gives 5.
        return (orders != null && orders.size() > 0) ? orders.size() : 1;
    }

    //如果有实际内容，则根据实际内容填写具体类型，否则返回空页的状态
    @Override
    public int getItemViewType(int position) {
        return (orders != null && orders.size() > 0) ? ITEM_TYPE_STAND : ITEM_TYPE_EMPTY;
    }

    class OrderHolder extends RecyclerView.ViewHolder {
        private ImageView posterView;
        private TextView nameView;
        private TextView priceView;
        private TextView countView;
        private TextView timeView;
        private RelativeLayout showLayout;
        private LinearLayout infoLayout;
        private TextView sendTrackText;
        private TextView sendExpressText;
        private TextView actionButton;
        private ImageView stateIcon;
        private TextView stateText;

        public OrderHolder(View itemView) {
            super(itemView);
            posterView = (ImageView) itemView.findViewById(R.id.wish_poster);
            nameView = (TextView) itemView.findViewById(R.id.name);
            priceView = (TextView) itemView.findViewById(R.id.price);
            countView = (TextView) itemView.findViewById(R.id.count);
            timeView = (TextView) itemView.findViewById(R.id.time);
            showLayout = (RelativeLayout) itemView.findViewById(R.id.rl_show);
            infoLayout = (LinearLayout) itemView.findViewById(R.id.ll_info);
            sendTrackText = (TextView) itemView.findViewById(R.id.tv_converted_send_track);
            sendExpressText = (TextView) itemView.findViewById(R.id.tv_converted_send_express);
            actionButton = (TextView) itemView.findViewById(R.id.tv_button);
            stateIcon = (ImageView) itemView.findViewById(R.id.iv_state);
            stateText = (TextView) itemView.findViewById(R.id.tv_state);
        }
    }

    class EmptyHolder extends RecyclerView.ViewHolder {
        private TextView emptyText;
        private ImageView emptyImage;

        public EmptyHolder(View itemView) {
            super(itemView);
            emptyText = (TextView) itemView.findViewById(R.id.tv_text);
            emptyImage = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }

    /**
     * The dialog object is created once and kept; each call inflates a fresh content view and
     * swaps it in, so only the current order's data and listeners apply.
     */
    private void showProofDialog(final WishOrdersBean order) {
        if (proofDialog == null) {
            proofDialog = new Dialog(context, R.style.Theme_KKDialog);
            proofDialog.setCanceledOnTouchOutside(true);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.kk_wish_proof_dialog, null);
        TextView linkText = (TextView) view.findViewById(R.id.tv_link);
        TextView codeText = (TextView) view.findViewById(R.id.tv_desc);
        ImageView codeImage = (ImageView) view.findViewById(R.id.iv_qr);
        TextView saveText = (TextView) view.findViewById(R.id.tv_save);
        ImageView closeImage = (ImageView) view.findViewById(R.id.iv_close);

        if (!TextUtils.isEmpty(order.getGoodsUrl())) {
            linkText.setText(order.getGoodsUrl());
        } else {
            linkText.setText(R.string.kk_my_doll_no_yet);
        }
        // The previous image is deleted first, so if no new image is written, the save action
        // finds no file and fails with FileNotFoundException instead of saving another order's
        // code.
        new File(qrPicPath).delete();
        // A QR image is generated only when the order has a description; it is built from the
        // goods URL at 110 by 110, and it is decoded and shown only if the util reports success.
        if (!TextUtils.isEmpty(order.getGoodsDesc())) {
            codeText.setText(order.getGoodsDesc());
            if (QrCodeUtil.saveQrCodeScaled(order.getGoodsUrl(), null, qrPicPath, 110.0F, 110.0F)) {
                codeImage.setImageBitmap(BitmapFactory.decodeFile(qrPicPath));
            }
        } else {
            codeText.setText(R.string.kk_my_doll_no_yet);
        }
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Copies the image at the shared path into the device's media store, using the
                    // description as its description text; on success a toast appears and the
                    // dialog closes, while a missing file leaves the dialog open and only prints
                    // the stack trace.
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), qrPicPath, "Wish_Pic_Code.jpg", order.getGoodsDesc());
                    CommonUtil.showShortToastById(context, R.string.kk_pic_save_success);
                    proofDialog.dismiss();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proofDialog.dismiss();
            }
        });
        proofDialog.setContentView(view);
        // Skipping show when the dialog is already visible reuses the open window, which now holds
        // the new content.
        if (!proofDialog.isShowing()) {
            proofDialog.show();
        }
    }

    /**
     * Fills the reused address dialog with the consignee's name, phone and address; each empty
     * field falls back to the not-yet string.
     */
    private void showAddressDialog(WishOrdersBean.AddrInfoBean addr) {
        if (addressDialog == null) {
            addressDialog = new Dialog(context, R.style.Theme_KKDialog);
            addressDialog.setCanceledOnTouchOutside(true);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.kk_wish_address_dialog, null);
        TextView nameText = (TextView) view.findViewById(R.id.tv_name);
        TextView phoneText = (TextView) view.findViewById(R.id.tv_phone);
        TextView addressText = (TextView) view.findViewById(R.id.tv_address);
        ImageView closeImage = (ImageView) view.findViewById(R.id.iv_close);
        if (!TextUtils.isEmpty(addr.getConsigneeName())) {
            nameText.setText(addr.getConsigneeName());
        } else {
            nameText.setText(R.string.kk_my_doll_no_yet);
        }
        if (!TextUtils.isEmpty(addr.getConsigneeMobile())) {
            phoneText.setText(addr.getConsigneeMobile());
        } else {
            phoneText.setText(R.string.kk_my_doll_no_yet);
        }
        if (!TextUtils.isEmpty(addr.getDetailAddress())) {
            addressText.setText(addr.getDetailAddress());
        } else {
            addressText.setText(R.string.kk_my_doll_no_yet);
        }
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressDialog.dismiss();
            }
        });
        addressDialog.setContentView(view);
        if (!addressDialog.isShowing()) {
            addressDialog.show();
        }
    }
}
