/*
 * Shows the refund details of an order: the amount, the reason, proof images and a progress
 * marker. onCreate reads the order and a type flag from the intent and builds the views. It then
 * either renders the refund carried by the passed order, or fetches the order by its number and
 * renders it in the callback. Both paths end in showRefundInfo, which reads the shared orderInfo
 * field. Proof images go through RefundImageAdapter into a three-column grid, and tapping one
 * opens a photo viewer over all of them.
 */
package com.galmeto.meshow.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.struct.Thumbnail;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.request.OrderInfoRequest;
import com.galmeto.meshow.room.struct.OrderInfo;
import com.galmeto.meshow.room.struct.RefundImage;
import com.galmeto.meshow.room.struct.RefundInfo;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.ArrayList;

public class OrderRefundActivity extends BaseActivity {

	private OrderInfo orderInfo;
	private String orderNo;
	private TextView moneyText,reasonText,proofText;
	private GridView proofGrid;
	private RefundImageAdapter adapter;
	private View scheduleLine;
	private ImageView scheduleCircle;
	private TextView scheduleText;
	/**
	 * Defaults to 1 when the intent has no "type" extra. It picks both the label and the contact
	 * menu of the top-right button; values other than 1 or 2 keep the layout's text and make the
	 * button do nothing.
	 */
	private int refundType=1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_meshow_order_refund_activity);
		Intent intent = getIntent();
		if(intent != null){
			orderInfo = (OrderInfo)intent.getSerializableExtra("orderInfo");
			if(orderInfo != null){
				this.orderNo = orderInfo.orderNo;
			}
			refundType = intent.getIntExtra("type",1);
		}
		// Must run before showRefundInfo or loadOrderInfo, because both write into the views and
		// the adapter that initViews assigns.
		initViews();
		// Without a passed order there is no order number, so the load does nothing. The refund
		// details are fetched from the server only when the passed order carries none.
		if(orderInfo == null || orderInfo.refundInfo==null){
			loadOrderInfo();
		}else{
			showRefundInfo();
		}
	}

	private void initViews() {
		((ImageView)findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		((TextView)findViewById(R.id.kk_title_text)).setText(R.string.kk_refund_after_sales);
		TextView service =((TextView)findViewById(R.id.right_bt_text));
		if(refundType ==1){
			service.setText(getString(R.string.kk_customer_service));
		}else if(refundType ==2){
			service.setText(getString(R.string.kk_contact_platform_buyer));
		}
		service.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (refundType ==1) {
					RoomCommonUtils.showSellerContactMenu(OrderRefundActivity.this,orderInfo);
				} else if (refundType == 2) {
					RoomCommonUtils.showBuyerContactMenu(OrderRefundActivity.this,orderInfo);
				}
			}
		});
		moneyText = (TextView)findViewById(R.id.refund_money_tv);
		reasonText = (TextView)findViewById(R.id.refund_reason_tv);
		proofText = (TextView)findViewById(R.id.refund_proof_tv);
		// Hidden by default and shown only when the refund has no proof images.
		proofText.setVisibility(View.GONE);
		proofGrid = (GridView)findViewById(R.id.proof_grid);
		// The three columns match the division by 3 in the adapter's item width.
		proofGrid.setNumColumns(3);
		proofGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		scheduleLine = findViewById(R.id.schedule_line);
		scheduleCircle = (ImageView) findViewById(R.id.schedule_circle);
		scheduleText = (TextView) findViewById(R.id.schedule_tv);
		adapter =  new RefundImageAdapter(this);
		proofGrid.setAdapter(adapter);
	}

	private void showRefundInfo() {
		if(orderInfo != null){
			RefundInfo refundInfo = orderInfo.refundInfo;
			if(refundInfo != null){
				// The price is divided by 100 and shown with two decimals, for example a
				// refundPrice of 1999 becomes "¥19.99".
				moneyText.setText("¥"+String.format("%.2f",refundInfo.refundPrice/100.0));
				if(!TextUtils.isEmpty(refundInfo.refundDesc)){
					reasonText.setText(refundInfo.refundDesc);
				}else{
					reasonText.setText(getString(R.string.kk_none));
				}
				ArrayList<RefundImage> urls = refundInfo.refundUrls;
				// A null or empty list leaves the grid empty and shows the proof text instead.
				if(urls != null && urls.size() != 0 ){
					adapter.setRefundImages(urls);
				}else {
					proofText.setVisibility(View.VISIBLE);
				}
			}
			// State 5 greys out the schedule line, circle and text, and state 6 draws them in the
			// style colours. Any other state keeps the layout's defaults.
			if (orderInfo.orderState == 5) {
				scheduleLine.setBackgroundResource(R.color.kk_dddddd);
				scheduleCircle.setBackgroundResource(R.drawable.kk_frame_circle_dddddd_bg);
				scheduleText.setTextColor(ContextCompat.getColor(this, R.color.kk_999999));
			} else if (orderInfo.orderState == 6) {
				scheduleLine.setBackgroundResource(R.color.kk_style_color);
				scheduleCircle.setBackgroundResource(R.drawable.kk_solid_circle_ff8400_bg);
				scheduleText.setTextColor(ContextCompat.getColor(this, R.color.kk_333333));
			}
		}
	}

	/**
	 * Does nothing when orderNo is null or empty, and shows nothing if the request fails. On
	 * success the fetched order replaces orderInfo, so the contact menus also use it from then on.
	 */
	private void loadOrderInfo() {
		if(!TextUtils.isEmpty(orderNo)){
			TaskRegistry.getInstance().submit(new OrderInfoRequest(this, orderNo, new ResultCallback<GenericParser<OrderInfo>>() {
				@Override
				public void onResult(GenericParser<OrderInfo> orderInfoGenericParser) throws Exception {
					if (orderInfoGenericParser.isSuccess()) {
						orderInfo = orderInfoGenericParser.getData();
						showRefundInfo();
					}
				}
			}));
		}
	}

	public class RefundImageAdapter  extends BaseAdapter {
		private ArrayList<RefundImage> refundImages;
		private Context context;

		public RefundImageAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Copies the elements into the adapter's own list, so later changes to the caller's list
		 * do not reach the grid. The argument must not be null, since addAll would throw.
		 */
		public void setRefundImages(ArrayList<RefundImage> refundImages) {
			if(this.refundImages == null){
				this.refundImages = new ArrayList<>();
			}else {
				this.refundImages.clear();
			}
			this.refundImages.addAll(refundImages);
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// Before the first setRefundImages call the list is null, so the grid shows no cells.
			return refundImages == null ? 0 : refundImages.size();
		}

		@Override
		public Object getItem(int position) {
			return refundImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_order_refund_adapter_item, parent, false);
				viewHolder=new ViewHolder();
				viewHolder.body = (RelativeLayout) convertView
						.findViewById(R.id.body);
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.image);
				viewHolder.addView  = (RelativeLayout) convertView
						.findViewById(R.id.add_view);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams) viewHolder.body.getLayoutParams();
			// Each cell is a square a third of the screen width less 56 dp. For example, on a 1080
			// px screen where 56 dp is 168 px, the result is (1080-168)/3 = 304 px.
			params.width =  (AppConfig.screenWidth-CommonUtil.dpToPxCtx(context,56.0F))/3;
			params.height = params.width;
			viewHolder.body.setLayoutParams(params);
			// Visibility is set on every bind, so a reused view is reset to the same state as a
			// new one.
			viewHolder.addView.setVisibility(View.GONE);
			viewHolder.image.setVisibility(View.VISIBLE);

			String url = refundImages.get(position).phoneSmall;
			// With an empty url no load is started and the image is cleared, so a recycled view
			// does not keep showing the previous image.
			if(!TextUtils.isEmpty(url)){
				Glide.with(context).load(url).asBitmap().into(viewHolder.image);
			}else{
				viewHolder.image.setImageDrawable(null);
			}
			// A new listener is set on every bind so that it captures this cell's position, not
			// that of the view's earlier use.
			viewHolder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Builds a thumbnail for every image, not just the tapped one, with its
						// small and big urls and zero sizes. viewStart then opens the viewer at
						// the tapped image.
						ArrayList<Thumbnail> thumbnails = new ArrayList<>();
						for (RefundImage image : refundImages){
							Thumbnail thumbnail = new Thumbnail(image.phoneSmall,image.phoneBig,0,0);
							thumbnails.add(thumbnail);
						}
						// The viewer class is looked up by name at run time. If it is not found,
						// the stack trace is printed and nothing opens.
						Intent intent = new Intent(context, Class.forName("com.galmeto.meshow.imageviewer.DynamicPhotoViewer"));
						intent.putExtra("dynamic_img", thumbnails);
						intent.putExtra("viewStart", position);
						context.startActivity(intent);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}
		/**
		 * Kept in the view's tag so that a reused view skips the findViewById lookups.
		 */
		class ViewHolder{
			RelativeLayout body;
			ImageView image;
			RelativeLayout addView;
		}
	}




}
