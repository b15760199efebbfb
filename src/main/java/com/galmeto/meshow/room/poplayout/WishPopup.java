/*
 * Lists an actor's wishes in a bottom popup and lets the viewer act on one. createView inflates a
 * new view on each call and at once submits a WishGoodsTask through TaskRegistry; its result
 * either fills WishAdapter or shows the empty view. A wish button click first dismisses the popup
 * through RoomPopper, then branches on account state from AppSettings: visitors run the Runnable
 * given to setOnWishAction, isMysteryMan accounts only get a toast, and everyone else opens the
 * buy screen for that wish.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.WishGoodsTask;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.WishGoodsBean;
import com.galmeto.kkcommon.struct.WishGoodsDetailsBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.wish.WishItemView;

import java.util.ArrayList;
import java.util.List;

public class WishPopup implements PopupContent {
    private Context context;
    private RoomPopper parentCallback;
    private long actorId;
    private Runnable onWishAction;

    private ListView wishListView;
    private View emptyView;

    private WishAdapter wishAdapter;

    public WishPopup(Context context, RoomPopper parentCallback, long actorId) {
        this.context = context;
        this.parentCallback = parentCallback;
        this.actorId = actorId;
    }

    public void setOnWishAction(Runnable onWishAction) {
        this.onWishAction = onWishAction;
    }

    @Override
    public View createView() {
        // Nothing is cached, so each call inflates a fresh layout, replaces the list and adapter
        // fields and starts another request.
        View rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_wish_pop, null);
        wishListView = (ListView) rootView.findViewById(R.id.list_view);
        emptyView = rootView.findViewById(R.id.no_wish);
        wishAdapter = new WishAdapter();
        wishListView.setAdapter(wishAdapter);

        loadWishList();
        return rootView;
    }

    @Override
    public void release() {

    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getDefaultWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDefaultHeight() {
        // Fixed height of 327dp, converted to pixels for the current screen density.
        return CommonUtil.dpToPx(327f);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        // Uses the platform transparent color so only the layout's own background shows.
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    private void loadWishList() {
        TaskRegistry.getInstance().submit(new WishGoodsTask(context, actorId, new ResultCallback<GenericParser<WishGoodsBean>>() {
            @Override
            public void onResult(GenericParser<WishGoodsBean> parser) throws Exception {
                List<WishGoodsDetailsBean> wishGoods = null;
                WishGoodsBean wishGoodsBean = parser.getData();
                // Null parsed data leaves wishGoods null, which the check below treats the same as
                // an empty list.
                wishGoods = wishGoodsBean != null ? wishGoodsBean.getCwishGoodsList() : null;
                if (wishGoods == null || wishGoods.size() <= 0) {
                    wishListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    wishListView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // setWishes copies the entries into the adapter's own list, so adding to or
                    // removing from the parsed list later does not change the rows.
                    wishAdapter.setWishes(wishGoods);
                }
            }
        }));
    }

    private class WishAdapter extends BaseAdapter {
        /**
         * Never null; setWishes refills it in place, so getCount can read its size directly.
         */
        private List<WishGoodsDetailsBean> wishes = new ArrayList<>();

        private LayoutInflater inflater = LayoutInflater.from(context);

        public WishAdapter() {
        }

        @Override
        public int getCount() {
            return wishes.size();
        }

        public void setWishes(List<WishGoodsDetailsBean> wishes) {
            // A null list is ignored and the rows already shown stay.
            if (wishes != null) {
                this.wishes.clear();
                this.wishes.addAll(wishes);
                notifyDataSetChanged();
            }
        }

        private WishItemView.WishItemClickListener buyClickListener = new WishItemView.WishItemClickListener() {
            @Override
            public void onWishClick(WishGoodsDetailsBean bean) {
                // The popup is dismissed before any branch runs, including when the only other
                // effect is a toast or the bean is null.
                parentCallback.dismiss();
                if (AppSettings.getInstance().isVisitor()) {
                    if (onWishAction != null) {
                        onWishAction.run();
                    }
                } else if (AppSettings.getInstance().isMysteryMan()) {
                    CommonUtil.showToastByRes(R.string.kk_mystery_cant_date);
                } else if (bean != null) {
                    try {
                        // The buy screen is found by class name at run time; if that class is
                        // absent, the ClassNotFoundException is printed and nothing opens. The
                        // extras carry the wish id as "good_id" and the actor as "actor_id".
                        Intent intent = new Intent(context, Class.forName("com.galmeto.fillmoney.wish.BuyWishActivity"));
                        intent.putExtra("good_id", bean.getWishGoodsId());
                        intent.putExtra("actor_id", actorId);
                        context.startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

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
            View itemView = convertView;

            if (itemView == null) {
                // Recycled rows are reused as they are; a new one is inflated against the parent
                // for its layout params but not attached to it.
                itemView = inflater.inflate(R.layout.kk_wish_item, parent, false);
            }

            // Only a WishItemView row gets its data and the click listener, with type 0 for every
            // row; any other inflated view is returned unbound.
            if (itemView instanceof WishItemView) {
                WishGoodsDetailsBean bean = wishes.get(position);
                WishItemView wishItemView = ((WishItemView) itemView);
                wishItemView.setType(0);
                wishItemView.setData(bean);
                wishItemView.setButtonClickListener(buyClickListener);
            }

            return itemView;
        }
    }
}
