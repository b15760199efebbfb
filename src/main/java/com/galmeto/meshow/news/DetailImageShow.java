/*
 * Shows one image, whose address arrives in the Intent extra "url", on a titled screen with a back
 * button and a share button. onCreate builds the views and image loader before loading, and
 * finishes when the extra is missing. The share button checks the network, sends visitors to
 * login, and otherwise shows a SharePopup inside a RoomPopper created in initViews. Results from
 * the Tencent SDK are passed back through onActivityResult.
 */
package com.galmeto.meshow.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.popup.SharePopup;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.image.ImageLoader;
import com.galmeto.kkcommon.util.image.ResizingImageLoader;
import com.galmeto.meshow.AppSettings;
import com.tencent.tauth.Tencent;

/**
 *
 * 大图页面
 */
public class DetailImageShow extends BaseActivity {
	
	private String url = null;
	private ImageLoader imageLoader;
	private ImageView newsImage;
	/**
	 * Size in dp of the loader's target; initViews scales it by AppConfig.density, so density 2.0
	 * gives 228 by 148 pixels.
	 */
	private final int imageWidth = 114;
	private final int imageHeight = 74;
	private RoomPopper dialogManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_news_notifyview);

		// initViews runs before the null check, so views are set up even for an activity that then
		// finishes.
		url = getIntent().getStringExtra("url");

		initViews();
		if (url != null) {
			imageLoader.loadImage(url,newsImage);
		} else
			finish();
	}

	private void initViews() {
	
		imageLoader=new ResizingImageLoader(this, (int) (imageWidth * AppConfig.density), (int) (imageHeight
				* AppConfig.density));
		imageLoader.setLoadingImage(R.drawable.kk_family_bill_bg);
		
		
		((TextView)findViewById(R.id.kk_title_text)).setText(R.string.kk_news_notice);
		((Button) findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		((Button) findViewById(R.id.right_bt)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A network type of 0 is treated as no connection.
				if (CommonUtil.getNetworkType(DetailImageShow.this) == 0) {
					Toast.makeText(DetailImageShow.this, R.string.kk_error_no_network, Toast.LENGTH_SHORT)
								.show();
				} else {
					
					// Visitors are sent to login unless the popup is already showing.
					if(AppSettings.getInstance().isVisitor()){
						if(!dialogManager.isShowing()){
							openLogin();
						}
						return;
					}
					showRechargeDialog();
				}
			}
		});

		newsImage = (ImageView)findViewById(R.id.news_image);
		newsImage.setVisibility(View.VISIBLE);
		// Created last in initViews, before any click can reach the share handler that reads it.
		dialogManager = new RoomPopper(findViewById(android.R.id.content));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(imageLoader!=null){
			// Empties the loader's cache when the screen is destroyed, then drops the loader.
			if(imageLoader.getImageCache()!=null){
				imageLoader.getImageCache().clear();
			}
			imageLoader = null;
		}
	}

	private void openLogin() {
		CommonUtil.startLogin(DetailImageShow.this);
	}

	private void showRechargeDialog(){
		PhotoAlbum photoAlbum = AppSettings.getInstance().getPhotoAlbum();
		SharePopup shareDialog = new SharePopup(this, photoAlbum, 5);
		shareDialog.setCloseListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogManager.dismiss();
			}
		});
		dialogManager.setContent(shareDialog);
		dialogManager.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each request code routes the result to its own listener in CommonUtil: 10103 to
		// qqShareListener and 10104 to qqLoginListener; other codes are ignored.
		if(requestCode == 10103)
			Tencent.onActivityResultData(requestCode, resultCode, data, CommonUtil.qqShareListener);
		if(requestCode == 10104)
			Tencent.onActivityResultData(requestCode, resultCode, data, CommonUtil.qqLoginListener);
	}
}
