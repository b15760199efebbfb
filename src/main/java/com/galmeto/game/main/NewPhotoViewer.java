/*
 * Full-screen activity that pages through a list of Photo objects passed in the intent extras
 * "photos", "viewStart" and "view_image_type". PhotoPagerAdapter inflates one page per position.
 * Each page takes its bitmap from a position-keyed cache or loads it with Glide. View type 2 shows
 * a report bar with a back button and a page counter. Any other type shows a save button instead.
 * Saving writes the cached bitmap as a JPEG and posts a media scan one second later. onDestroy
 * empties the cache and the photo list shared with the adapter.
 */
package com.galmeto.game.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.galmeto.game.room.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.struct.Photo;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.imageviewer.HackyViewPager;
import com.galmeto.kkcommon.util.imageviewer.PhotoView;
import com.galmeto.kkcommon.widget.CustomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class NewPhotoViewer extends BaseActivity {

	private final String TAG = "NewPhotoViewer";
	private HackyViewPager viewPager;
	private PhotoPagerAdapter adapter;
	private int startIndex;
	private ArrayList<Photo> photos;
	private int viewType;
	private Message pendingMessage;
	private CustomDialog.AlertDialogBuilder loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_photo_viewer);
		viewPager = (HackyViewPager) findViewById(R.id.photoview_scroll);

		// The type defaults to 1. Only 2 is treated specially, and every other value gets the
		// save-button layout.
		viewType = this.getIntent().getIntExtra("view_image_type", 1);
		photos = (ArrayList<Photo>) this.getIntent().getSerializableExtra("photos");
		startIndex = this.getIntent().getIntExtra("viewStart", 0);
		// A missing or empty list shows a dialog and finishes. The return keeps the adapter from
		// being built on an empty list.
		if (photos == null || photos.size() == 0) {
			CommonUtil.showFinishDialog(this, R.string.kk_err_no_photo);
			finish();
			return;
		}

		adapter = new PhotoPagerAdapter(photos, this);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(startIndex);
	}

	@Override
	protected void onDestroy() {
		// The adapter is null when onCreate returned early.
		if (adapter != null) {
			adapter.clearCache();
		}
		if (photos != null) {
			// This is the same list object the adapter holds, so the adapter's count drops to 0
			// after it is cleared.
			photos.clear();
			photos = null;
		}

		pendingMessage = null;
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Builds each page on demand. The page's root view is the key object for its position:
	 * isViewFromObject compares by identity, and destroyItem removes that view.
	 */
	class PhotoPagerAdapter extends PagerAdapter {
		private SparseArray<Bitmap> bitmapCache;
		private ArrayList<Photo> photos;
		private Context context;

		public PhotoPagerAdapter(ArrayList<Photo> photos, Context context) {
			this.photos = photos;
			this.context = context;
			// Holds one bitmap slot per position. Every index starts as null, which the page code
			// treats the same as a cache miss.
			bitmapCache = new SparseArray<Bitmap>();

			for (int i = 0; i < photos.size(); i++) {
				bitmapCache.put(i, null);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			return createPageView(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Inflates a page, configures it for the view type, and either shows the cached bitmap or
		 * starts an asynchronous load. It then adds the page to the container and returns it.
		 */
		public View createPageView(final ViewGroup container, final int position) {

			DebugLog.debug(TAG, "aaaaa instantiateItem");

			View root = View.inflate(context, R.layout.kk_photo_view_item, null);
			final PhotoView pv = (PhotoView) root.findViewById(R.id.img);
			View savePhoto = root.findViewById(R.id.save_photo);
			TextView picIdx = (TextView) root.findViewById(R.id.pic_index);

			if (viewType == 2) {
				root.findViewById(R.id.report_view).setVisibility(View.VISIBLE);
				root.findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
				savePhoto.setVisibility(View.GONE);
				// The counter is one-based. For example, position 0 of 5 photos shows "1/5". It is
				// set only for type 2.
				picIdx.setText((position + 1) + "/" + photos.size());
			} else {
				root.findViewById(R.id.report_view).setVisibility(View.GONE);
				savePhoto.setVisibility(View.VISIBLE);
			}

			final View loadingView = root.findViewById(R.id.loading_view);
			// Attaches the loading view, the save button (not for type 2), the position and the
			// shared cache to the PhotoView, using string resource IDs as tag keys.
			pv.setTag(R.string.kk_family_idx_tag, loadingView);
			if(viewType != 2){
				pv.setTag(R.string.kk_room_men_pos_tag, savePhoto);
			}
			
			pv.setTag(R.string.kk_rank_idx_tag, position);
			pv.setTag(R.string.kk_news_idx_tag, bitmapCache);

			savePhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The click saves only when the slot holds a bitmap that has not been
					// recycled. Otherwise it does nothing.
					if (bitmapCache.get(position) != null && !bitmapCache.get(position).isRecycled()) {
						saveBitmap(bitmapCache.get(position), position);
					}
				}
			});
			// A null or recycled slot means a fresh load is needed. A usable bitmap is shown
			// directly in the else branch.
			if (bitmapCache.get(position) == null || bitmapCache.get(position).isRecycled()) {
				DebugLog.debug(TAG, "aaaaa visible");
				// A non-empty caption is used as the image source instead of photoUrl.
				if (TextUtils.isEmpty(photos.get(position).caption)) {
					Glide.with(context).load(photos.get(position).photoUrl).asBitmap()
							.into(new SimpleTarget<Bitmap>() {
								@Override
								public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
									// When the bitmap arrives, the callback hides the loading
									// view, hands the bitmap to the PhotoView, and then displays
									// it.
									loadingView.setVisibility(View.GONE);
									pv.onBitmapLoaded(bitmap);
									pv.setImageBitmap(bitmap);
								}
					});
				} else {
					Glide.with(context).load(photos.get(position).caption).asBitmap()
								.into(new SimpleTarget<Bitmap>() {

									@Override
									public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
										loadingView.setVisibility(View.GONE);
										pv.onBitmapLoaded(bitmap);
										pv.setImageBitmap(bitmap);
									}
						});
				}
			} else {
				loadingView.setVisibility(View.GONE);
				pv.setImageBitmap(bitmapCache.get(position));
				DebugLog.debug(TAG, "aaaaa gone");

				if(viewType != 2){
					savePhoto.setVisibility(View.VISIBLE);
				}
			}
			container.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return root;
		}

		/**
		 * Returns without writing when the list, the entry or its photoUrl is missing.
		 */
		private void saveBitmap(Bitmap bm, int position) {

			if (photos == null || photos.get(position) == null
					|| TextUtils.isEmpty(photos.get(position).photoUrl))
				return;
			File imgDirFile = new File(AppConfig.myPhotoDir + AppConfig.bangFolderName);
			if (!imgDirFile.exists()) {
				// The result of mkdirs is not checked. If the directory is still missing,
				// createNewFile throws an IOException, which is handled by the catch below.
				imgDirFile.mkdirs();
			}
			String imgFileName = AppConfig.myPhotoDir + AppConfig.bangFolderName
					+ photos.get(position).photoUrl.hashCode() + ".jpg";
			File imgFile = new File(imgFileName);

			if (imgFile.exists()) {
				CommonUtil.showShortToast(context,
						NewPhotoViewer.this.getString(R.string.kk_save_image) + imgFileName);
				return;
			}

			try {
				imgFile.createNewFile();
				FileOutputStream out = new FileOutputStream(imgFile);
				try {
					// Uses JPEG quality 90. The finally block closes the stream even if compress
					// or flush throws.
					bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.flush();
				} finally {
					out.close();
				}

				CommonUtil.showShortToast(context,
						NewPhotoViewer.this.getString(R.string.kk_save_image) + imgFileName);

				// The file path travels as the message's obj. The scan runs 1000 ms later through
				// scanHandler.
				Message msg = scanHandler.obtainMessage(0, imgFile.toString());
				scanHandler.sendMessageDelayed(msg, 1000);
			} catch (FileNotFoundException e) {
				CommonUtil.showShortToast(context, NewPhotoViewer.this
						.getString(R.string.kk_failed_save_image));
				e.printStackTrace();
			} catch (IOException e) {
				CommonUtil.showShortToast(context, NewPhotoViewer.this
						.getString(R.string.kk_failed_save_image));
				e.printStackTrace();
			}
		}

		@SuppressLint("HandlerLeak")
		Handler scanHandler = new Handler() {
			// Overriding dispatchMessage means every message, whatever its what code, triggers a
			// scan of msg.obj. The no-argument Handler is bound to the looper of the thread that
			// creates the adapter.
			@Override
			public void dispatchMessage(Message msg) {
				MediaScannerConnection.scanFile(PhotoPagerAdapter.this.context,
						new String[] { msg.obj.toString() }, null, null);
			}
		};

		/**
		 * Called from onDestroy. The cache field is null after this.
		 */
		public void clearCache() {
			bitmapCache.clear();
			bitmapCache = null;
		}

	}

	@Override
	public void onBackPressed() {
		// The type-2 back button also routes here, so both exits play the same close animation.
		this.finish();
		this.overridePendingTransition(R.anim.kk_photoview_close_enter, R.anim.kk_photoview_close_exit);
	}
}
