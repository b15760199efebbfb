/*
 * Builds one RecyclerView list from two data sets: the wishes already chosen and the gifts that
 * can still be added. Row 0 is always a "selected x/max" header. The chosen rows come next, then a
 * "selectable" header, then either the selectable gifts or one empty-state row. getItemCount and
 * getItemViewType work out this layout from whether each list is empty, and onBindViewHolder maps
 * positions back to list indexes. When the selection has reached its maximum, selectable rows
 * switch to a full style. In that style a tap shows a toast instead of calling onAddWish. Taps on
 * chosen rows report the gift id to onRemoveWish.
 */
package com.galmeto.meshow.room.wish.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.WishGoodsBean;
import com.galmeto.kkcommon.struct.WishGoodsDetailsBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.wish.WishItemView;

import java.util.ArrayList;
import java.util.List;

public class WishEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Selectable gift rows use view type 0, which has no constant. onCreateViewHolder's final else
     * branch turns them into ItemHolder.
     */
    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_TEXT_SELECTED = 2;
    private static final int TYPE_TEXT_SELECTABLE = 3;
    private static final int TYPE_SELECTED = 4;
    private List<WishGoodsDetailsBean> items;
    private List<WishGoodsDetailsBean> selectedItems;
    private Context context;
    private OnWishSelectListener listener;
    private int selectedCount;
    private int maxCount;
    /**
     * Set in setSelectedGoods when selectedCount >= maxCount. For example, 3 of 3 chosen is full,
     * while 2 of 3 is not.
     */
    private boolean isFull;


    public WishEditAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        selectedItems = new ArrayList<>();
    }

    /**
     * Replaces the chosen list and recomputes the count, maximum and full flag from the same bean.
     * So selectedCount equals selectedItems.size() afterwards. It does not notify the
     * RecyclerView, so the rows change at the next notification, such as from setItems.
     */
    public void setSelectedGoods(WishGoodsBean data) {
        selectedItems.clear();
        selectedCount = data.getCwishGoodsList().size();
        maxCount = data.getMaxWishGoodsCount();
        if (selectedCount >= maxCount) {
            isFull = true;
        } else {
            isFull = false;
        }
        selectedItems.addAll(data.getCwishGoodsList());
    }

    /**
     * Replaces the selectable gifts and refreshes the whole list. addItems appends instead.
     */
    public void setItems(List<WishGoodsDetailsBean> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addItems(List<WishGoodsDetailsBean> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setListener(OnWishSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        if (viewType == TYPE_EMPTY) {
            view = LayoutInflater.from(context).inflate(R.layout.kk_hall_info_empty_item, parent, false);
            viewHolder = new EmptyHolder(view);
        } else if (viewType == TYPE_TEXT_SELECTED) {
            view = LayoutInflater.from(context).inflate(R.layout.kk_wish_edit_selected_item, parent, false);
            viewHolder = new SelectedCountHolder(view);
        } else if (viewType == TYPE_SELECTED) {
            view = LayoutInflater.from(context).inflate(R.layout.kk_wish_edit_item, parent, false);
            viewHolder = new SelectedItemHolder(view);
        } else if (viewType == TYPE_TEXT_SELECTABLE) {
            view = LayoutInflater.from(context).inflate(R.layout.kk_wish_edit_selected_item, parent, false);
            viewHolder = new SelectableTextHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.kk_wish_edit_item, parent, false);
            viewHolder = new ItemHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {

            DebugLog.info("WishEditAdapter", "position = " + position);
            ItemHolder itemHolder = (ItemHolder) holder;
            // Selectable gifts start after row 0, the chosen rows and the selectable header. That
            // gives an offset of 2 plus the number chosen. For example, with 2 chosen, position 4
            // maps to items[0]. With none chosen, position 2 maps to items[0].
            if (selectedCount > 0) {
                bindItem(itemHolder, items.get(position - (2 + selectedItems.size())), position - (2 + selectedItems.size()));
            } else {
                bindItem(itemHolder, items.get(position - 2), position - 2);
            }
        } else if (holder instanceof EmptyHolder) {
            EmptyHolder emptyHolder = (EmptyHolder) holder;
            emptyHolder.titleView.setText(R.string.kk_wish_selectable_empty);
            emptyHolder.iconView.setImageResource(R.drawable.kk_kbao_fail);
        } else if (holder instanceof SelectedCountHolder) {
            ((SelectedCountHolder) holder).countView.setText(CommonUtil.getFormattedString(R.string.kk_wish_selected, selectedCount, maxCount));
        } else if (holder instanceof SelectedItemHolder) {
            // Chosen rows start at position 1, so position 1 maps to selectedItems[0].
            bindSelectedItem((SelectedItemHolder) holder, selectedItems.get(position - 1), position - 1);
        } else if (holder instanceof SelectableTextHolder) {
            ((SelectableTextHolder) holder).textView.setText(CommonUtil.getStringRes(R.string.kk_wish_selectable));
        }
    }

    private void bindItem(ItemHolder itemHolder, final WishGoodsDetailsBean goods, int position) {
        // A full selection puts gift rows into type 6, where a tap only shows the full toast.
        // Otherwise type 1 rows pass the tapped gift to onAddWish. In both cases nothing happens
        // when no listener is set.
        if (isFull) {
            itemHolder.wishItemView.setType(6);
            itemHolder.wishItemView.setData(goods);
            itemHolder.wishItemView.setButtonClickListener(new WishItemView.WishItemClickListener() {
                @Override
                public void onWishClick(WishGoodsDetailsBean data) {
                    if (listener != null) {
                        CommonUtil.showToastSafely(CommonUtil.getStringRes(R.string.kk_wish_full));
                    }
                }
            });
        } else {
            itemHolder.wishItemView.setType(1);
            itemHolder.wishItemView.setData(goods);
            itemHolder.wishItemView.setButtonClickListener(new WishItemView.WishItemClickListener() {
                @Override
                public void onWishClick(WishGoodsDetailsBean data) {
                    if (listener != null) {
                        listener.onAddWish(data);
                    }
                }
            });
        }
        // Only the last selectable gift drops its divider.
        if (position == items.size() - 1) {
            itemHolder.wishItemView.hideDivider();
        } else {
            itemHolder.wishItemView.showDivider();
        }
    }

    private void bindSelectedItem(SelectedItemHolder selectedItemHolder, final WishGoodsDetailsBean goods, int position) {
        selectedItemHolder.wishItemView.setType(2);
        selectedItemHolder.wishItemView.setData(goods);
        selectedItemHolder.wishItemView.setButtonClickListener(new WishItemView.WishItemClickListener() {
            @Override
            public void onWishClick(WishGoodsDetailsBean data) {
                if (listener != null) {
                    // Removal reports the id of the gift this row was bound to, not the bean
                    // passed into the click callback.
                    listener.onRemoveWish(goods.getWishGoodsId());
                }
            }
        });
        // The divider check compares against maxCount, not the number chosen. With max 3 and 3
        // chosen, the row at index 2 loses its divider. With 2 of 3 chosen, every chosen row keeps
        // one.
        if (position == maxCount - 1) {
            selectedItemHolder.wishItemView.hideDivider();
        } else {
            selectedItemHolder.wishItemView.showDivider();
        }
    }

    @Override
    public int getItemCount() {
        // Chosen empty, gifts empty: 2 rows (header and empty row). Chosen empty, n gifts: n + 2
        // rows. s chosen, no gifts: s + 3 rows (header, s chosen, selectable header, empty row). s
        // chosen, n gifts: s + n + 2 rows. For example, 2 chosen and 3 gifts give 7 rows.
        return selectedItems.isEmpty() ? (items.isEmpty() ? 2 : items.size() + 2) : (items.isEmpty() ? selectedItems.size() + 3 : selectedItems.size() + items.size() + 2);
    }

    @Override
    public int getItemViewType(int position) {
        if (selectedItems.isEmpty()) {
            if (items.isEmpty()) {
                return position == 0 ? TYPE_TEXT_SELECTED : TYPE_EMPTY;
            } else {
                return position == 0 ? TYPE_TEXT_SELECTED : (position == 1 ? TYPE_TEXT_SELECTABLE : 0);
            }

        } else {
            if (items.isEmpty()) {
                return position == 0 ? TYPE_TEXT_SELECTED : (position < selectedItems.size() + 1 ? TYPE_SELECTED : (position == selectedItems.size() + 1 ? TYPE_TEXT_SELECTABLE : TYPE_EMPTY));
            } else {
                // With 2 chosen and 3 gifts, position 0 is the count header, 1 and 2 are chosen
                // rows, 3 is the selectable header, and 4 to 6 are gift rows. When no wish is
                // chosen, the selectable header sits at position 1.
                return position == 0 ? TYPE_TEXT_SELECTED : (position < selectedItems.size() + 1 ? TYPE_SELECTED : (position == selectedItems.size() + 1 ? TYPE_TEXT_SELECTABLE : 0));
            }
        }

    }

    /**
     * Empties both lists without notifying the RecyclerView. selectedCount, maxCount and isFull
     * keep their last values.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
        if (selectedItems != null) {
            selectedItems.clear();
        }
    }

    class EmptyHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private ImageView iconView;

        public EmptyHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_text);
            iconView = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }

    class SelectedCountHolder extends RecyclerView.ViewHolder {

        private TextView countView;

        public SelectedCountHolder(View itemView) {
            super(itemView);
            countView = (TextView) itemView.findViewById(R.id.tv_selected);
        }
    }

    class SelectedItemHolder extends RecyclerView.ViewHolder {

        private WishItemView wishItemView;

        public SelectedItemHolder(View itemView) {
            super(itemView);
            wishItemView = (WishItemView) itemView.findViewById(R.id.wiv_view);
        }
    }

    /**
     * Uses the same layout and text view as SelectedCountHolder. Only the bound text differs.
     */
    class SelectableTextHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public SelectableTextHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_selected);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        private WishItemView wishItemView;

        public ItemHolder(View itemView) {
            super(itemView);
            wishItemView = (WishItemView) itemView.findViewById(R.id.wiv_view);
        }
    }

    /**
     * onAddWish receives the gift bean from the tapped row, while onRemoveWish receives only the
     * gift id.
     */
    public interface OnWishSelectListener {
        void onAddWish(WishGoodsDetailsBean data);

        void onRemoveWish(long wishGoodsId);
    }
}
