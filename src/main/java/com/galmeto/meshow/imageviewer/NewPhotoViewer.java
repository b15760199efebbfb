/*
 * Full-screen pager activity for the Photo list passed under "photos", starting at "viewStart", in
 * a mode set by the "view_image_type" extra (default 1). Mode 2 gives each page a report bar with
 * a back button, a position label and a delete control, and hides the save button. Any other mode
 * shows the save button instead. The inner adapter builds each page and loads its image through
 * Glide from the caption when that is non-empty, otherwise from photoUrl. Confirming a delete
 * dispatches an AppMessage through MessageCenter and closes the viewer. Saving writes a JPEG and
 * schedules a media scan.
 */
package com.galmeto.meshow.imageviewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.struct.Photo;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.imageviewer.HackyViewPager;
import com.galmeto.kkcommon.util.imageviewer.PhotoView;
import com.galmeto.kkcommon.widget.CustomDialog.AlertDialogBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class NewPhotoViewer extends BaseActivity {
	
	private final String tag = "NewPhotoViewer";
	private HackyViewPager viewPager;
	private ArrayList<Photo> photos;
	private NewPhotoAdapter adapter;
	
	/**
	 * No page listener updates this index, so after onCreate only a page's save button changes it,
	 * just before saveBitmap reads it.
	 */
	private int currentIndex;
	private Message message;
	private AlertDialogBuilder dialog;
	/**
	 * 2 selects the report and delete layout; any other value selects the save layout.
	 */
	private int viewType;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.kk_meshow_photo_viewer);

		viewPager = (HackyViewPager) findViewById(R.id.photoview_scroll);
		
		viewType = getIntent().getIntExtra("view_image_type", 1);

		photos = (ArrayList<Photo>) getIntent().getSerializableExtra("photos");
		currentIndex = getIntent().getIntExtra("viewStart", 0);

		// A null or empty list finishes the activity before the adapter exists, so onDestroy skips
		// clearBitmaps.
		if (photos == null || photos.size() == 0) {
			CommonUtil.showFinishDialog(this, R.string.kk_err_no_photo);
			finish();
			return;
		}
		adapter = new NewPhotoAdapter(photos, this);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentIndex);

	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			adapter.clearBitmaps();
		}
		if (photos != null) {
			// The adapter holds this same list object, so clearing it here also empties the
			// adapter.
			photos.clear();
			photos = null;
		}		
		message = null;
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.kk_photoview_close_enter, R.anim.kk_photoview_close_exit);
	}
	
	class NewPhotoAdapter extends PagerAdapter{
		
		private SparseArray<Bitmap> bitmaps;
		private Context context;
		/**
		 * Shadows the activity's field of the same name, but the constructor sets it to the same
		 * list object.
		 */
		private ArrayList<Photo> photos;

		@SuppressLint("HandlerLeak")
		Handler scanHandler = new Handler() {
			public void dispatchMessage(Message msg) {
				MediaScannerConnection.scanFile(context, new String[] { msg.obj.toString() }, null, null);
			}
		};

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPage(container, position);
		}
		
		public NewPhotoAdapter(ArrayList<Photo> photos, Context context) {
			this.photos = photos;
			this.context = context;
			bitmaps = new SparseArray<Bitmap>();
			for (int i = 0; i < photos.size(); i++) {
				bitmaps.put(i, null);
			}
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Inflates one page and switches its controls by viewType. It tags the PhotoView with the
		 * loading view, the position and the bitmap cache, and in save mode also with the save
		 * button. It then shows the cached bitmap or starts a Glide load.
		 */
		public View createPage(ViewGroup container, final int idx) {
			DebugLog.debug(tag, "aaaaa instantiateItem");
			final View view = View.inflate(context, R.layout.kk_photo_view_item, null);
			final PhotoView photoView = (PhotoView) view.findViewById(R.id.img);
			final View savePhotoView = view.findViewById(R.id.save_photo);
			//图片索引
			final TextView picIndex = (TextView) view.findViewById(R.id.pic_index);
			
			final ImageView deleteImg = (ImageView)view.findViewById(R.id.delete_image);
			
			if(viewType == 2){
				view.findViewById(R.id.report_view).setVisibility(View.VISIBLE);
				view.findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
				savePhotoView.setVisibility(View.GONE);
				// The label is 1-based: position 0 of 5 photos reads "1/5".
				picIndex.setText((idx + 1) + "/" + photos.size());
			}else{
				view.findViewById(R.id.report_view).setVisibility(View.GONE);
				savePhotoView.setVisibility(View.VISIBLE);
			}
			
			// The delete listener is attached in every mode but acts only when viewType is 2.
			deleteImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(viewType == 2){
						DebugLog.info(tag, "positio1n==" + idx);
						showDeleteDialog(photos.get(idx),idx);
					}
				}
			});

			photoView.setTag(R.string.kk_family_idx_tag, view.findViewById(R.id.loading_view));
			// The save button is attached to the PhotoView as a tag only in save mode, where that
			// button exists on screen.
			if(viewType != 2){
				photoView.setTag(R.string.kk_room_men_pos_tag, savePhotoView);
			}
			photoView.setTag(R.string.kk_rank_idx_tag, idx);
			photoView.setTag(R.string.kk_news_idx_tag, bitmaps);
			savePhotoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bitmaps.get(idx) != null && !bitmaps.get(idx).isRecycled()) {
						// saveBitmap picks the photo by currentIndex, so the button first points
						// it at its own page.
						currentIndex = idx;
						saveBitmap(bitmaps.get(idx));
					}
				}
			});
			final View loadView = view.findViewById(R.id.loading_view);
			// A cached slot is used only when it is non-null and not recycled; the save button is
			// shown again only in save mode.
			if (bitmaps.get(idx) != null && !bitmaps.get(idx).isRecycled()) {
				DebugLog.debug(tag, "aaaaa gone");
				photoView.setImageBitmap(bitmaps.get(idx));
				loadView.setVisibility(View.GONE);
				if(viewType != 2){
					savePhotoView.setVisibility(View.VISIBLE);
				}
			} else {
				DebugLog.debug(tag, "aaaaa visible");
				// A non-empty caption is used as the load source; otherwise photoUrl is loaded.
				// Either way, the callback hides the loading view and passes the bitmap to the
				// PhotoView.
				if(TextUtils.isEmpty(photos.get(idx).caption)){
					Glide.with(context).load(photos.get(idx).photoUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
							loadView.setVisibility(View.GONE);
							photoView.onBitmapLoaded(bitmap);
							photoView.setImageBitmap(bitmap);
						}
					});
				}else{
					Glide.with(context).load(photos.get(idx).caption).asBitmap().into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
							loadView.setVisibility(View.GONE);
							photoView.onBitmapLoaded(bitmap);
							photoView.setImageBitmap(bitmap);
						}
					});
					
				}
				
			}

			// The -1 values are MATCH_PARENT for both dimensions. The same view is returned as the
			// page key for isViewFromObject.
			container.addView(view, -1, -1);
			return view;
		}

		@SuppressLint("ResourceAsColor")
		private void showDeleteDialog(final Photo photo,final int position) {
			// The dialog is rebuilt on every call, so its callbacks keep this call's photo and
			// position.
			dialog = null;
			if(dialog == null){
				dialog = new AlertDialogBuilder(NewPhotoViewer.this);
				dialog.setMessage(R.string.kk_user_report_delete_pic);
				dialog.setTitle(R.string.kk_user_report_delete_confirm);
				dialog.setPositiveButton(R.string.kk_delete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The message carries the page position and the photo to MessageCenter
						// listeners. Calling onBackPressed then finishes the viewer with the close
						// animation.
						AppMessage message = new AppMessage(8, 0l, position, null, null, photo);
						MessageCenter.getInstance().dispatch(message);
						onBackPressed();
					}
				});
				dialog.setPositiveColor(R.color.kk_style_color);
				dialog.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// Not cancelable, so only the delete or cancel button closes the dialog.
				dialog.setCancelable(false);
			}
			dialog.create().show();
		}

		/**
		 * The name is the URL's hash code plus ".jpg". The same URL always gives the same path, so
		 * a second save only shows that path in a toast.
		 */
		private void saveBitmap(final Bitmap bitmap) {
			// Uses the activity's currentIndex, which the save button sets to its own page,
			// so the name comes from that page's photoUrl. An empty URL skips the save
			// without any message.
			if (photos == null || photos.get(currentIndex) == null)
				return;
			if (TextUtils.isEmpty(photos.get(currentIndex).photoUrl))
				return;

			File filePic;
			File dir = new File(AppConfig.myPhotoDir + AppConfig.malaFolderName);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			String str = AppConfig.myPhotoDir + AppConfig.malaFolderName + photos.get(currentIndex).photoUrl.hashCode() + ".jpg";
			filePic = new File(str);
			if (filePic.exists()) {
				CommonUtil.showShortToast(context, getString(R.string.kk_save_image) + str);
				return;
			}
			try {
				filePic.createNewFile();
				FileOutputStream fos = new FileOutputStream(filePic);
				// The inner finally closes the stream even when compress or flush throws. The
				// exception then reaches the outer catches, which show the failure toast.
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
					fos.flush();
				} finally {
					fos.close();
				}
				CommonUtil.showShortToast(context, getString(R.string.kk_save_image) + str);
				Message message = scanHandler.obtainMessage(0, filePic.toString());
				// The gallery scan is posted one second later through scanHandler.
				scanHandler.sendMessageDelayed(message, 1000);
			} catch (FileNotFoundException e) {
				CommonUtil.showShortToast(context, getString(R.string.kk_failed_save_image));
				e.printStackTrace();
			} catch (IOException e) {
				CommonUtil.showShortToast(context, getString(R.string.kk_failed_save_image));
				e.printStackTrace();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void clearBitmaps() {
			// Leaves bitmaps null, so no page may be built afterwards; only onDestroy calls this.
			bitmaps.clear();
			bitmaps = null;
		}
	}

}
