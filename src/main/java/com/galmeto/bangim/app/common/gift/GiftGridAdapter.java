/*
 * Adapter that fills a GridView with gift cells, each half the grid's current height. Items with
 * giftId -1 become invisible placeholders. Items with a positive id show an icon loaded by Glide
 * from GiftCache's URL, plus a name and a price, and get a highlighted background and a bounce
 * animation when selected. The list passed to the constructor is kept, so changes to it appear
 * after notifyDataSetChanged.
 */
package com.galmeto.bangim.app.common.gift;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bangim.R;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class GiftGridAdapter extends BaseAdapter {
    
    private List<GiftItem> gifts = new ArrayList<>();
    private Context context;
    private GridView gridView;

    public GiftGridAdapter(Context context, GridView gridView, List<GiftItem> gifts) {
        this.context = context;
        this.gifts = gifts;
        this.gridView = gridView;
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.kk_base_im_gift_item, parent, false);
            holder.itemRoot = convertView.findViewById(R.id.pop_gift_item_root);
            holder.thumb = convertView.findViewById(R.id.gift_thumb);
            holder.nameText = convertView.findViewById(R.id.gift_name);
            holder.priceText = convertView.findViewById(R.id.gift_price);
            holder.labelImage = convertView.findViewById(R.id.ivLabel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GridView.LayoutParams params = (GridView.LayoutParams) convertView.getLayoutParams();
        params.width = GridView.LayoutParams.MATCH_PARENT;
        // A 400px grid gives 200px cells, so two rows fill it. If the grid has not been laid out
        // yet, its height is 0 and the cells are 0 high.
        params.height = gridView.getHeight() / 2;
        convertView.setLayoutParams(params);

        // Because views are recycled, visibility is set on both branches; otherwise a placeholder
        // could inherit visible children from a real gift, or the reverse.
        if(gifts.get(position).getGiftId() == -1){
            holder.thumb.setVisibility(View.INVISIBLE);
            holder.nameText.setVisibility(View.INVISIBLE);
            holder.priceText.setVisibility(View.INVISIBLE);
            holder.labelImage.setVisibility(View.INVISIBLE);
        }else{
            holder.thumb.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.priceText.setVisibility(View.VISIBLE);
            holder.labelImage.setVisibility(View.VISIBLE);
        }

        // Ids of 0 and below take the else branch. There the thumb and label are hidden, and the
        // name and price text are not set.
        if(gifts.get(position).getGiftId() > 0){
            GiftItem gift = gifts.get(position);
            if(gift.selected){
                holder.itemRoot.setBackgroundResource(R.drawable.kk_base_im_gift_sel_bg);
                // The animation runs every time a selected cell is bound, for example on each
                // notifyDataSetChanged.
                playBounceAnimation(holder.thumb);
            }else{
                holder.itemRoot.setBackgroundResource(R.drawable.kk_base_im_gift_item_bg);
            }

            String url = GiftCache.getInstance().getGiftUrl(gift.getGiftId());

            holder.thumb.setVisibility(View.VISIBLE);
            // Loading with the application context ties the Glide request to the application
            // rather than to the screen.
            Glide.with(context.getApplicationContext()).load(url).asBitmap().into(holder.thumb);
            holder.nameText.setText(gift.getGiftName());
            holder.nameText.setTextColor(0xff939393);
            // The price is the formatted send price followed by the "kk_money" string, for example
            // "1,000 <currency>", depending on CommonUtil.formatNumber.
            holder.priceText.setText(CommonUtil.formatNumber(gift.getSendPrice()) + " " + ResUtil.getString("kk_money"));
            holder.priceText.setTextColor(0xff606060);
        }else{
            holder.itemRoot.setBackgroundResource(R.drawable.kk_base_im_gift_item_bg);
            holder.thumb.setVisibility(View.GONE);
            holder.labelImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        RelativeLayout itemRoot;
        ImageView thumb;
        ImageView labelImage;
        TextView nameText;
        TextView priceText;
    }

    /**
     * Two 100 ms pulses: the first scales to 1.2 and back, then its end listener starts a second
     * that scales to 1.1 and back.
     */
    private void playBounceAnimation(View giftImageView) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(giftImageView, "scaleX", 1.0f, 1.2f, 1.0f),
                ObjectAnimator.ofFloat(giftImageView, "scaleY", 1.0f, 1.2f, 1.0f)
        );
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(100).start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                AnimatorSet innerSet = new AnimatorSet();
                innerSet.playTogether(
                        ObjectAnimator.ofFloat(giftImageView, "scaleX", 1.0f, 1.1f, 1.0f),
                        ObjectAnimator.ofFloat(giftImageView, "scaleY", 1.0f, 1.1f, 1.0f)
                );
                innerSet.setInterpolator(new AccelerateDecelerateInterpolator());
                innerSet.setDuration(100).start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }
}
