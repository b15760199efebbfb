/*
 * Shows a popup window with one featured item (name, icon and price) and up to three gift choices,
 * and hands the chosen gift to a game listener. bindGifts fills the slots from ids looked up in
 * GiftManager and clicks the first slot, so a gift is selected by default. Each slot click runs
 * giftClickListener, which marks one slot and stores its gift in selectedGift. The send button
 * passes selectedGift with a count of 1, and both buttons dismiss the window.
 */
package com.galmeto.kkcommon.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.room.RoomH5ActionGameLayout;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.util.CommonUtil;

import java.util.List;

public class RewardPopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View contentView;
    ImageView iconView;
    TextView priceView;
    TextView nameView;
    RoomH5ActionGameLayout.GameListener listener;

    /**
     * Builds a focusable popup around an already inflated view, which is kept so child views can
     * be found later.
     */
    public RewardPopup(Context ctx,View view,int w, int h) {
        super(view, w, h, true);
        this.setBackgroundDrawable(new BitmapDrawable());
        context = ctx;
        contentView = view;
    }


    public RewardPopup(Context ctx, RoomH5ActionGameLayout.GameListener listener) {
        // Width is 295dp, and -2 asks for a wrap-content height.
        this(ctx, LayoutInflater.from(ctx).inflate(R.layout.kk_room_reward_pop,null), CommonUtil.dpToPxCtx(ctx, 295.0f), -2);
        this.listener = listener;
        // bindViews runs after this(...), so contentView is set. giftViews is already allocated
        // because field initialisers run in the delegated constructor.
        bindViews();
    }

    private void bindViews() {
        contentView.findViewById(R.id.close_btn).setOnClickListener(this);
        contentView.findViewById(R.id.send_btn).setOnClickListener(this);
        nameView = (TextView) contentView.findViewById(R.id.fish_name);
        iconView = (ImageView) contentView.findViewById(R.id.fish_icon);
        priceView = (TextView) contentView.findViewById(R.id.fish_price);

        // Slots are looked up by gift_1, gift_2 and gift_3; a slot missing from the layout stays
        // null and gets no listener.
        for(int i = 0; i < 3;i ++) {
            giftViews[i] = contentView.findViewById(i == 0 ? R.id.gift_1 : i == 1 ? R.id.gift_2 : R.id.gift_3);
            if(giftViews[i] != null){
                giftViews[i].setOnClickListener(giftClickListener);
            }
        }
    }
    View[] giftViews = new View[3];
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_btn) {
            this.dismiss();
        } else if (id == R.id.send_btn) {
            if(listener != null){
                listener.onGiftSelected(selectedGift, 1);
            }
            this.dismiss();
        }
    }

    public void showFish(String name, String icon, long price) {
        nameView.setText(name);
        // With an empty icon URL, the image view keeps whatever it showed before.
        if(!TextUtils.isEmpty(icon))
            Glide.with(context).load(icon).asBitmap().into(iconView);
        setPrice(price);
    }

    /**
     * Colours the formatted amount in the style colour and the next two characters, the start of
     * the gold-coin text, in grey. For a formatted "500" that means characters 0–3 and 3–5.
     */
    private void setPrice(long price){
        String prise = CommonUtil.formatCountWan(price);
        String gold = context.getResources().getString(R.string.kk_gold_coin);
        SpannableString spannableString = new SpannableString(prise+gold);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.kk_style_color)),0,prise.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.kk_666666)),prise.length(),prise.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceView.setText(spannableString);
    }

    public void bindGifts(List<Long> gifts){
      // Fills slot i with the gift for the i-th id, and a null slot view ends the loop. The first
      // slot is clicked so that its gift becomes selectedGift.
      for(int i=0;i<gifts.size();i++){
          long id = gifts.get(i);
          Gift g= GiftManager.getInstance().getGiftById((int) id);
          View giftRelay = giftViews[i];
          if(giftRelay == null) return;
          bindGift(g, giftRelay);
          if(i == 0){
              giftRelay.performClick();
          }
      }
    }

    private void bindGift(Gift gift,View view){
       // An unknown id hides the slot and leaves its tag unset.
       if(gift ==null){
           view.setVisibility(View.GONE);
       }else{
           ImageView icon = (ImageView) view.findViewById(R.id.gift_icon);
           TextView name = (TextView) view.findViewById(R.id.gift_name);
           TextView prise = (TextView) view.findViewById(R.id.gift_price);

           String url =  GiftManager.getInstance().getIconUrl(gift.getId());
           Glide.with(context).load(url).asBitmap().into(icon);
           name.setText(gift.getName());
           prise.setText(String.valueOf(gift.getSortTime()) + context.getResources().getString(R.string.kk_money));
           // The tag holds the Gift so a later click can read it back as selectedGift.
           view.setTag(gift);
       }
    }
    View.OnClickListener giftClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The clicked slot is marked and the other slots are cleared.
          for(int i = 0; i < 3; i++){
              if(view == giftViews[i]){
                  setGiftSelected(giftViews[i], true);

              } else {
                  setGiftSelected(giftViews[i], false);
              }
          }
        }
    };
    /**
     * Stays null until a slot is selected; clearing a slot does not reset it.
     */
    Gift selectedGift = null;

    private void setGiftSelected(View view, boolean selected){
        View sel = view.findViewById(R.id.gift_sel);
        if(selected){
            sel.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.kk_frame_ffd630_radius_2_btn));
            selectedGift = (Gift) view.getTag();
        } else{
            sel.setBackgroundDrawable(null);
        }
    }
}
