/*
 * Shows one wish goods entry: its icon, name, price, an action line built from the nickname,
 * progress text and a progress bar. The constructor inflates the item layout into this
 * LinearLayout, the child views are looked up in onFinishInflate, and setData then fills them from
 * a WishGoodsDetailsBean.
 */
package com.galmeto.meshow.room.wish.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.WishGoodsDetailsBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ImageLoaderHelper;
import com.galmeto.meshow.room.R;

public class WishInfoView extends LinearLayout {

	private TextView actionText, nameText, priceText, ratioText, realizeNumText;
	private ImageView iconView;
	private ProgressBar progressBar;
	private Context context;

	public WishInfoView(Context context) {
		this(context, null);
	}

	public WishInfoView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WishInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.kk_wish_info_item_view, this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// setData uses the fields set here, and only onFinishInflate calls initViews; Android
		// invokes it when this view is inflated from XML.
		initViews();
	}

	private void initViews() {
		actionText = (TextView) findViewById(R.id.tv_wish_action);
		nameText = (TextView) findViewById(R.id.tv_wish_name);
		priceText = (TextView) findViewById(R.id.tv_wish_price);
		iconView = (ImageView) findViewById(R.id.iv_wish_icon);
		progressBar = (ProgressBar) findViewById(R.id.pb_wish_progress);
		ratioText = (TextView) findViewById(R.id.tv_wish_ratio);
		realizeNumText = (TextView) findViewById(R.id.tv_wish_realize_num);
		// The bar works in percent, and setData scales the count-to-price ratio into that range.
		progressBar.setMax(100);
	}

	public void setData(WishGoodsDetailsBean wishGoodsBean) {
		DebugLog.info("WishInfoView", "setData Bean = " + wishGoodsBean.toString());

		int px90 = CommonUtil.dpToPx(90.0F);
		ImageLoaderHelper.loadSquareImage(context, px90, wishGoodsBean.getWishGoodsIcon().getPhone(), iconView);
		// Name and action text are overwritten only when the new value is non-empty, so an empty
		// value leaves the previous text in place.
		if (!TextUtils.isEmpty(wishGoodsBean.getWishGoodsName())) {
			nameText.setText(wishGoodsBean.getWishGoodsName());
		}
		priceText.setText(CommonUtil.getFormattedString(R.string.kk_wish_prise, new Object[]{wishGoodsBean.getWishGoodsPrice()}));
		if (!TextUtils.isEmpty(wishGoodsBean.getNickname())) {
			actionText.setText(CommonUtil.getFormattedString(R.string.kk_wish_support_action, new Object[]{wishGoodsBean.getNickname()}));
		}
		ratioText.setText(CommonUtil.getFormattedString(R.string.kk_wish_process, new Object[]{wishGoodsBean.getWishCount(), wishGoodsBean.getWishGoodsPrice()}));
		realizeNumText.setText(CommonUtil.getFormattedString(R.string.kk_wish_realize_num, new Object[]{wishGoodsBean.getGoodsCount()}));
		// Progress is wishCount over price as a truncated percentage: a count of 30 and a price of
		// 120 give 25. A count above the price goes past 100, which the bar clamps to its max. A
		// price of 0 gives a float infinity (or NaN when the count is also 0), which the int cast
		// turns into Integer.MAX_VALUE or 0.
		int progress = (int) (((float) wishGoodsBean.getWishCount() / (float) wishGoodsBean.getWishGoodsPrice()) * 100);
		progressBar.setProgress(progress);
	}
}
