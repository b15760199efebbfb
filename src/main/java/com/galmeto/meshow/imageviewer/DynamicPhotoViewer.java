/*
 * Full-screen pager activity that shows the Thumbnail list passed under "dynamic_img", starting at
 * the "viewStart" page, with a row of indicator images below it. onCreate reads the extras and
 * finishes at once when the list is null or empty. Otherwise it draws the indicators, then
 * attaches the inner adapter and a page listener that keeps currentIndex in step with the visible
 * page. The adapter shares the activity's list, builds one page per position, loads each image
 * through Glide unless a usable cached bitmap exists, and offers a save menu on long press.
 * onDestroy releases the bitmap cache, the list and any open dialog.
 */
package com.galmeto.meshow.imageviewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.struct.Thumbnail;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.imageviewer.HackyViewPager;
import com.galmeto.kkcommon.util.imageviewer.PhotoView;
import com.galmeto.kkcommon.widget.ContextMenu;
import com.galmeto.kkcommon.widget.CustomDialog.AlertDialogBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DynamicPhotoViewer extends BaseActivity {

	private final String tag = "DynamicPhotoViewer";
	private HackyViewPager viewPager;
	private LinearLayout indexLayout;
	private ArrayList<Thumbnail> photos;
	private DynamicPhotoAdapter adapter;

	/**
	 * Index of the page on screen: it starts from "viewStart" (default 0) and onPageSelected
	 * updates it. updateIndicator highlights this entry, and saveBitmap takes its file name from
	 * this photo.
	 */
	private int currentIndex;
	private Message message;
	private AlertDialogBuilder dialog;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.kk_meshow_dynamic_viewer);

		viewPager = (HackyViewPager) findViewById(R.id.photoview_scroll);
		indexLayout = (LinearLayout) findViewById(R.id.idx_layout);

		photos = (ArrayList<Thumbnail>) getIntent().getSerializableExtra("dynamic_img");
		currentIndex = getIntent().getIntExtra("viewStart", 0);

		// A null or empty list ends the activity before the adapter is built, so adapter stays
		// null and onDestroy skips clearBitmaps.
		if (photos == null || photos.size() == 0) {
			CommonUtil.showFinishDialog(this, R.string.kk_err_no_photo);
			finish();
			return;
		}
		// The indicators are drawn from the start index before the pager exists; later redraws
		// come from onPageSelected.
		updateIndicator();

		adapter = new DynamicPhotoAdapter(photos, this);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentIndex);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keep currentIndex current, because saveBitmap reads the photo title from it
				// rather than from the long-pressed page's position.
				currentIndex = position;
				updateIndicator();

			}

		});
	}

	/**
	 * Rebuilds the whole indicator row on every call: one ImageView per photo, with only the
	 * currentIndex entry selected. For example, 3 photos at index 1 give normal, selected, normal.
	 * A single photo hides the row, and a negative index returns before touching the row.
	 */
	private void updateIndicator() {
	
		if (photos == null || photos.size() == 0 || currentIndex < 0) {
			return;
		}
		if (photos.size() == 1) {
			indexLayout.setVisibility(View.GONE);
		} else {
			indexLayout.setVisibility(View.VISIBLE);
		}

		// Old indicators are removed first, so repeated page changes do not keep adding views.
		indexLayout.removeAllViews();
		for (int i = 0; i < photos.size(); i++) {
			ImageView imageView = createIndicatorView();
			indexLayout.addView(imageView);
			if (currentIndex == i) {
				imageView.setImageResource(R.drawable.kk_dynamic_photo_idx_selected);
			} else {
				imageView.setImageResource(R.drawable.kk_dynamic_photo_idx_normal);
			}
		}
	}

	private ImageView createIndicatorView() {
		ImageView view = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins of 7 density-scaled pixels on each side: at density 2.0 that is 14 px per side,
		// so neighbouring indicators sit 28 px apart.
		params.setMargins((int) (7 * AppConfig.density), 0, (int) (7 * AppConfig.density), 0);
		view.setLayoutParams(params);
		return view;
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			adapter.clearBitmaps();
		}
		// This is the same list the adapter reads, because the adapter constructor stores it in
		// this field. Clearing it therefore also empties the adapter's count.
		if (photos != null) {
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
		// Called after finish so that the close animations replace the default exit transition.
		overridePendingTransition(R.anim.kk_photoview_close_enter, R.anim.kk_photoview_close_exit);
	}

	class DynamicPhotoAdapter extends PagerAdapter {

		/**
		 * One slot per page position, all set to null at construction. The cache is handed to each
		 * PhotoView as a tag, and createPage shows a slot's bitmap only if it is non-null and not
		 * recycled.
		 */
		private SparseArray<Bitmap> bitmaps;
		private Context context;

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

		public DynamicPhotoAdapter(ArrayList<Thumbnail> photos, Context context) {
			// Stores the list in the activity's field rather than a field of its own, so the
			// adapter and the activity always read the same list.
			DynamicPhotoViewer.this.photos = photos;
			this.context = context;
			bitmaps = new SparseArray<Bitmap>();
			for (int i = 0; i < photos.size(); i++) {
				bitmaps.put(i, null);
			}
		}

		private void showSaveMenu(final Bitmap bitmap) {
			// A one-item menu: choosing it saves the given bitmap and then dismisses the menu.
			final ContextMenu menu = new ContextMenu(context);
			menu.setColorStyle(1);
			menu.addItemWithId(R.string.kk_dynamic_save_photo, R.color.kk_style_color, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveBitmap(bitmap);
					menu.dismiss();
				}
			}, R.id.save_img).show();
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
		 * Builds one page. The loading view, the position and the bitmap cache are stored as tags
		 * on the PhotoView, keyed by resource ids. The page then shows either the cached bitmap or
		 * the loading view while Glide fetches the image.
		 */
		public View createPage(ViewGroup container, final int idx) {
			final View view = View.inflate(context, R.layout.kk_dynamic_photo_view_item, null);
			final PhotoView photoView = (PhotoView) view.findViewById(R.id.img);
			// 图片索引
			final TextView picIndex = (TextView) view.findViewById(R.id.pic_index);

			photoView.setTag(R.string.kk_family_idx_tag, view.findViewById(R.id.loading_view));
			photoView.setTag(R.string.kk_rank_idx_tag, idx);
			photoView.setTag(R.string.kk_news_idx_tag, bitmaps);
			photoView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					if (bitmaps.get(idx) != null && !bitmaps.get(idx).isRecycled()) {
						showSaveMenu(bitmaps.get(idx));
					}
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
			if (bitmaps.get(idx) != null && !bitmaps.get(idx).isRecycled()) {
				DebugLog.debug(tag, "aaaaa gone");
				view.findViewById(R.id.loading_view).setVisibility(View.GONE);
				photoView.setImageBitmap(bitmaps.get(idx));
			} else {
				DebugLog.debug(tag, "aaaaa visible");
				final View loadView = view.findViewById(R.id.loading_view);
				// Glide decodes to a size capped by screenWidth and fallbackWidth. When the image
				// arrives it hides the loading view and passes the bitmap to onBitmapLoaded before
				// setting it. This callback does not write the bitmap into the cache.
				Glide.with(context).load(photos.get(idx).getUrl()).asBitmap().override(AppConfig.screenWidth, AppConfig.fallbackWidth).into(new SimpleTarget<Bitmap>() {
					@Override
					public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
						loadView.setVisibility(View.GONE);
						photoView.onBitmapLoaded(bitmap);
						photoView.setImageBitmap(bitmap);
					}
				});

			}

			// The -1 values are MATCH_PARENT for width and height. The returned view is the key
			// that isViewFromObject compares by identity.
			container.addView(view, -1, -1);
			return view;
		}

		/**
		 * The file name is the hash code of the current photo's title plus ".jpg", so the same
		 * title always maps to the same file. A negative hash simply gives a name starting with
		 * "-". An empty title returns with no message, and an existing file only shows its path in
		 * a toast without being rewritten.
		 */
		public void saveBitmap(final Bitmap bitmap) {
			if (photos == null || photos.get(currentIndex) == null)
				return;
			if (TextUtils.isEmpty(photos.get(currentIndex).getTitle()))
				return;

			File filePic;
			File dir = new File(AppConfig.myPhotoDir + AppConfig.malaFolderName);
			if (!dir.exists()) {
				// The mkdirs result is not checked; if the folder cannot be made, createNewFile or
				// the stream throws and the catch blocks show the failure toast.
				dir.mkdirs();
			}

			String str = AppConfig.myPhotoDir + AppConfig.malaFolderName + photos.get(currentIndex).getTitle().hashCode() + ".jpg";
			filePic = new File(str);
			if (filePic.exists()) {
				CommonUtil.showShortToast(context, getString(R.string.kk_save_image) + str);
				return;
			}
			FileOutputStream fos = null;
			try {
				filePic.createNewFile();
				fos = new FileOutputStream(filePic);
				// JPEG at quality 90. The stream is also closed in finally if compress or flush throws.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.flush();
				fos.close();
				// Clearing fos after a normal close keeps the finally block from closing the
				// stream a second time.
				fos = null;
				CommonUtil.showShortToast(context, getString(R.string.kk_save_image) + str);
				Message message = scanHandler.obtainMessage(0, filePic.toString());
				// The media scan runs on scanHandler one second after the write.
				scanHandler.sendMessageDelayed(message, 1000);
			} catch (FileNotFoundException e) {
				CommonUtil.showShortToast(context, getString(R.string.kk_failed_save_image));
				e.printStackTrace();
			} catch (IOException e) {
				CommonUtil.showShortToast(context, getString(R.string.kk_failed_save_image));
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void clearBitmaps() {
			// After this call bitmaps is null, so no page may be created afterwards; only
			// onDestroy calls it.
			bitmaps.clear();
			bitmaps = null;
		}
	}

}
