/*
 * Shows a dialog with a grid of priced purchase options, keeps track of which option is selected,
 * and on confirm either sends a purchase request or handles a short balance. show4 creates the
 * Dialog first, and then initViews wires the views. The click handlers and the dismiss forwarding
 * both read that dialog field. MedalAdapter owns the option list taken from userInfo.getBanners()
 * and the selected index. The next button reads that index back through getSelectedPrice and
 * getSelectedId. A listener given to setOnDismissListener is reached through innerDismissListener,
 * whenever it was set.
 */
package com.galmeto.meshow.family;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.BooleanCallback;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.httpparser.MedalPrice;
import com.galmeto.meshow.struct.FamilyDetail;

import java.util.ArrayList;

public class BuyMedalDialog {

	private Context context;
	private Dialog dialog;

	/**
	 * Told setMedalBuying(true) just before the purchase request goes out.
	 */
	FamilyInfoAdapter callback;
	private int familyId;
	private FamilyDetail userInfo;
	private DialogInterface.OnDismissListener dismissListener;
	private Button cancelButton;
	private Button nextButton;
	
	private TextView medalIconText;
	private TextView priceText;
	private GridView gridView;
	MedalAdapter adapter;

	/**
	 * Only stores the arguments; no view exists until show4 runs.
	 */
	public BuyMedalDialog(Context context, FamilyInfoAdapter callback,int familyId,
			FamilyDetail userInfo) {
		super();
		this.context = context;
		this.callback = callback;
		this.familyId = familyId;
		this.userInfo = userInfo;
	}

	
	/**
	 * The dialog must exist before initViews, because initViews installs its dismiss listener and
	 * the button handlers dismiss it.
	 */
	@SuppressLint("InflateParams")
	public void show4() {
		dialog = new Dialog(context, R.style.Theme_KKDialog);
		View content = LayoutInflater.from(context).inflate(R.layout.kk_family_buy_medal, null);
		initViews(content);
		dialog.setContentView(content);
		dialog.show();
	}
	
	private void initViews(View view) {
		medalIconText = (TextView) view.findViewById(R.id.my_medal_icon);
		gridView = (GridView) view.findViewById(R.id.gridview);
		priceText = (TextView) view.findViewById(R.id.price);
		nextButton = (Button) view.findViewById(R.id.next_btn);
		cancelButton = (Button) view.findViewById(R.id.cancel_btn);
		
		gridView.setVisibility(View.VISIBLE);
		// The adapter constructor immediately writes the first option's price into priceText, so
		// priceText must be looked up before this line.
		adapter = new MedalAdapter(userInfo.getBanners(), priceText);
		// The creator text replaces the layout's default only when it is non-empty.
		if(!TextUtils.isEmpty(userInfo.getCreator())){
			medalIconText.setText(userInfo.getCreator());
		}
		gridView.setAdapter(adapter);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Compares the balance with the selected price. With a balance of 500 and a price
				// of 800, the short-balance branch runs; with 800 or more, the request is sent.
				long price = adapter.getSelectedPrice();
				if (AppSettings.getInstance().getMoney() < price) {
					// When hasNoBalance() is true the dialog just closes; otherwise the payment
					// prompt appears and this dialog stays open beneath it.
					if (hasNoBalance()) {
						dialog.dismiss();
					} else {
						showNotEnoughMoneyDialog();
					}
				} else {
					// The callback is flagged before the request, so it is already set whatever
					// the request does next.
					callback.setMedalBuying(true);
					// The selected entry's period value is what gets sent as the option id.
					HttpManager.getInstance().requestGiftSend(familyId, adapter.getSelectedId(), userInfo.getCreateTime());
					dialog.dismiss();
				}
			}

			
		});
		
		dialog.setOnDismissListener(innerDismissListener);
	}
	

	/**
	 * Reads dismissListener when the dismiss happens, so setOnDismissListener works whether it is
	 * called before or after show4.
	 */
	private android.content.DialogInterface.OnDismissListener innerDismissListener = new android.content.DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (dismissListener != null) {
				dismissListener.onDismiss(dialog);
			}
		}
	};
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		dismissListener = listener;
	}

    /**
     * The positive button records the pending tag "122", opens the payment screen and reports true
     * to the context if it is a BooleanCallback. The negative button only closes the alert.
     */
    private void showNotEnoughMoneyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.app_name))
                .setMessage(context.getString(R.string.kk_not_enough_money))
                .setPositiveButton(R.string.kk_give_money, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonSettings.getInstance().setPendingTag("122");
                        CommonUtil.startPaymentMethods(context);
                        if (context instanceof BooleanCallback) {
                            ((BooleanCallback) context).onValue(true);
                        }
                    }
                })
                .setNegativeButton(R.string.kk_cancel, null);
        // The back key can't cancel the alert, so the two buttons are the only ways out; the
        // cancel listener below has an empty body.
        builder.setCancelable(false);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * True only when both the first-recharge package id and the first-recharge status are 0.
     */
    private boolean hasNoBalance() {
        return AppSettings.getInstance().getFirstRechargePackageId() == 0 && AppSettings.getInstance().getFirstRechargeStatus() == 0;
    }
    
    /**
     * selectedIndex starts at 0, so the first option is highlighted at first, which matches the
     * price text the constructor writes.
     */
    private class MedalAdapter extends BaseAdapter {

    	private TextView priceText;
    	private ArrayList<MedalPrice> medals;
    	private int selectedIndex;
    	
    	public MedalAdapter(ArrayList<MedalPrice> banners,TextView priceText) {
    		this.medals = banners;
    		this.priceText = priceText;
    		// The price text shows "0" when the list is null or empty.
    		String priceStr = "0";
    		if (medals != null && medals.size() > 0) {
    			priceStr = CommonUtil.formatNumber(medals.get(0).price);
			}
			this.priceText.setText(context.getString(R.string.kk_prop_price, priceStr));
    		notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			
			return medals == null ? 0 : medals.size();
			
		}

		/**
		 * Returns 0 when the list is null.
		 */
		public long getSelectedPrice(){
			return medals == null ? 0 : medals.get(selectedIndex).price;
		}
		
		public int getSelectedId() {
			return medals == null ? 0 : medals.get(selectedIndex).period;
		}
		
		/**
		 * The grid never asks for items or ids; selection goes through selectedIndex instead.
		 */
		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MedalItemHolder medalItemHolder = null;
			// The label and click listener are bound only when a cell is inflated, capturing that
			// position; a reused cell only gets its highlight updated below.
			if (convertView == null) {
				
				medalItemHolder = new MedalItemHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_family_buymedal_item, parent, false);
				medalItemHolder.numberText = (TextView) convertView.findViewById(R.id.numberitem);
				medalItemHolder.numberText.setText(medals.get(position).period+ context.getString(R.string.kk_buy_vip_month));
				medalItemHolder.numberText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A click stores the index, rewrites the price text and tags the next
						// button with the period. It then redraws the grid so the highlight moves
						// to the clicked cell.
						selectedIndex = position;
						String priceStr = CommonUtil.formatNumber(medals.get(position).price);
						priceText.setText(context.getString(R.string.kk_prop_price, priceStr));
						nextButton.setTag(medals.get(position).period);
						notifyDataSetChanged();
					}
				});
				convertView.setTag(medalItemHolder);
			
			}else{
				medalItemHolder = (MedalItemHolder) convertView.getTag();
			}
            // Only the cell at selectedIndex gets the pressed background and style colour; every
            // other cell is reset to the normal look.
            if (position == selectedIndex) {
            	medalItemHolder.numberText.setTextColor(context.getResources().getColor(R.color.kk_style_color));
            	medalItemHolder.numberText.setBackgroundResource(R.drawable.kk_room_guard_level_bg_p);
			}else{
				medalItemHolder.numberText.setBackgroundResource(R.drawable.kk_room_guard_level_bg_n);
				medalItemHolder.numberText.setTextColor(context.getResources().getColor(R.color.kk_828282));
			}

			return convertView;
		}
    	
		private class MedalItemHolder{
			
			private TextView numberText;
		}
    }


}
