/*
 * Shows the user's posters in a grid and lets them upload a new one, or act on an existing one
 * according to its state. The presenter loads and changes posters and reports back through the
 * PosterView callbacks, which update the list and show toasts. A new poster goes through a chain
 * of activity results: gallery pick or camera shot, then a square crop into cropFile, then
 * uploadPhoto. The upload's outcome arrives later through MessageCenter as message type 206, which
 * reloads the list. The flag deleting is shared between the re-upload dialog and the presenter
 * callbacks to decide whether a toast is shown.
 */
package com.galmeto.meshow.main;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.mvp.MvpBinding;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.download.DownloadRequest;
import com.galmeto.kkcommon.download.UploadManager2;
import com.galmeto.kkcommon.struct.Photo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.ContextMenu;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkcommon.widget.CustomGridView;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.struct.PosterItem;
import com.galmeto.upload.UploadTask2;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@MvpBinding
public class PostersListActivity extends BaseMvpActivity<PosterView, PosterPresenter> implements MessageCenter.MessageListener, PosterView {
	private final String TAG = PostersListActivity.class.getSimpleName();

	private RelativeLayout titleLayout;
	private CustomGridView postersList;
	private RelativeLayout rootLayout;

	private PosterAdapter adapter;
	/**
	 * The same list object is handed to the adapter, so onPosterDeleted edits item states in place
	 * and then re-sets it.
	 */
	private ArrayList<PosterItem> posters;
	private String msgListenerId;

	/**
	 * Both camera shots and crop outputs are written into this directory.
	 */
	private File cameraDir;
	/**
	 * Set by takePhoto and read back when TAKE_REQUEST returns, because the camera writes to this
	 * path rather than returning the image.
	 */
	private File photoFile;
	/**
	 * Named just before each crop starts and read when the crop returns; it is saved in the
	 * instance state so it survives recreation while the crop app is open.
	 */
	private File cropFile;
	private CustomProgressDialog progressDialog;

	/**
	 * The pick and take requests each lead into their own crop request, so the four codes tell
	 * onActivityResult which step has finished.
	 */
	private final int PICK_REQUEST = 3021, CROP_PICK_REQUEST = 3022, TAKE_REQUEST = 3023, CROP_TAKE_REQUEST = 3024;

	private long reuploadPosterId;
	/**
	 * Recorded before the set request so that onPosterDeleted can find the chosen item when the
	 * presenter answers.
	 */
	private long selectedPosterId;

	private final String brandXiaomi = "Xiaomi";
	private final String brandMeizu = "Meizu";

	/**
	 * True only from the re-upload choice until the next onPosterAdded or onPosterSelected; while
	 * it is true, onPosterAdded skips its toast.
	 */
	private boolean deleting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_posters);
		rootLayout = (RelativeLayout) findViewById(R.id.root);

		title(R.string.kk_my_posters);
		cameraDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
		// Created up front because the camera and crop output paths both point into it.
		cameraDir.mkdirs();
		// Without this restore, a crop result that arrives after recreation would find cropFile
		// null, and the CROP cases would fail on getAbsolutePath.
		if (savedInstanceState != null && savedInstanceState.getString("cropFile") != null) {
			cropFile = new File(savedInstanceState.getString("cropFile"));
		}

		// Registered before the list loads so upload results reach onMsg; the returned id is kept
		// so onDestroy can unregister.
		msgListenerId = MessageCenter.getInstance().registerListener(this);

		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (cropFile != null) {
			outState.putString("cropFile", cropFile.getAbsolutePath());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.verbose(TAG, ">>>onDestroy");

		if (msgListenerId != null) {
			MessageCenter.getInstance().unregisterListener(msgListenerId);
			msgListenerId = null;
		}
		// Dismissing here keeps a showing upload dialog from outliving its window when the
		// activity is destroyed mid-upload.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	private void initViews() {
		postersList = (CustomGridView) findViewById(R.id.posters_list);

		titleLayout = (RelativeLayout)findViewById(R.id.userdynameic_title);
		titleLayout.setBackgroundResource(R.color.kk_ffffff);
		adapter = new PosterAdapter(this);
		adapter.setOnPosterClickListener(itemClickListener);
		adapter.setOnAddClickListener(addClickListener);
		postersList.setAdapter(adapter);

		reloadPosters();
	}

	private void reloadPosters() {
		presenter.loadPosters();
	}

	private void deletePoster(long posterId) {
		presenter.deletePoster(posterId);
	}

	OnClickListener itemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The item comes from the view's tag, and its state picks the action: 1 allows delete
			// only, 2 allows set or delete, 3 opens the re-upload dialog, and any other value,
			// such as the 4 given by onPosterDeleted, does nothing.
			PosterItem poster = (PosterItem) v.getTag();

			switch (poster.state) {
				case 1: {
					showDeleteMenu(poster);
				}
				break;
				case 2: {
					showItemMenu(poster);
				}
				break;
				case 3: {
					showReuploadDialog(poster);
				}
				break;
			}
		}
	};

	OnClickListener addClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			showPickDialog();
		}
	};

	@Override
	public void onPostersLoaded(ArrayList<PosterItem> allPosters) {
		// Only the reference is kept, so later state changes act on the same list the adapter
		// shows.
		posters = allPosters;
		adapter.setPosters(posters);
	}

	@Override
	public void onPosterDeleted() {
		setResult(17);
		CommonUtil.showShortToastById(this, R.string.kk_poster_set_success);
		// A probe item carrying only the id lets indexOf find the selected poster through
		// PosterItem.equals. With states [2, 4, 2] and the third poster selected, j is 2; the loop
		// turns index 1 back to 2, then index 2 becomes 4, which gives [2, 2, 4]. At most one item
		// holds state 4 afterwards.
		PosterItem tmp = new PosterItem();
		tmp.posterId = selectedPosterId;
		if (posters != null) {
			int j = posters.indexOf(tmp);
			if (j != -1) {
				for (int i = 0; i < posters.size(); i++) {
					if (posters.get(i).state == 4) {
						posters.get(i).state = 2;
						break;
					}
				}
				posters.get(j).state = 4;
			}
			adapter.setPosters(posters);
		}
	}

	@Override
	public void onPosterAdded() {
		setResult(17);
		// When deleting is set, this call follows a re-upload choice, so the toast is skipped; the
		// list reloads either way and the flag is cleared.
		if (!deleting) {
			CommonUtil.showShortToastById(this, R.string.kk_poster_delete_success);
		}
		reloadPosters();
		deleting = false;
	}

	@Override
	public void onPosterSelected(long errorCode) {
		// The error code is turned into a message for the toast, and the flag is cleared so a
		// failed re-upload does not silence the next call.
		setResult(18);
		CommonUtil.showShortToast(this, ErrorMessages.getErrorMessage(errorCode));
		deleting = false;
	}

	private void showReuploadDialog(final PosterItem poster) {
		// Both buttons call presenter.addPoster with this poster's id. The re-upload button also
		// sets deleting, to keep onPosterAdded silent, and then opens the pick menu so a
		// replacement can be chosen.
		CommonUtil.createDialog(this, getString(R.string.kk_poster_sorry), poster.title, getString(R.string.kk_poster_reupload), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				reuploadPosterId = poster.posterId;
				deleting = true;
				presenter.addPoster(reuploadPosterId);
				showPickDialog();
			}
		}, getString(R.string.kk_poster_delete), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				presenter.addPoster(poster.posterId);
			}
		}, true);
	}

	private void showPickDialog() {
		// The three guards run in order, and the first one that fails shows its toast without
		// opening the menu.
		if (!CommonUtil.isSdCardMounted()) {
			CommonUtil.showShortToastById(this, R.string.kk_no_sdcard);
			return;
		}

		if (AppSettings.getInstance().getLoginInfo() == null) {
			CommonUtil.showShortToastById(this, R.string.kk_login_not_yet);
			return;
		}

		if (CommonUtil.getNetworkType(this) == 0) {
			CommonUtil.showShortToastById(this, R.string.kk_error_no_network);
			return;
		}

		final ContextMenu menu = new ContextMenu(this);
		menu.setColorStyle(1);
		menu.addItem(R.string.kk_poster_album, new OnClickListener() {

			@Override
			public void onClick(View v) {
				pickFromGallery();
				menu.dismiss();
			}
		}).addItem(R.string.kk_poster_take, new OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto();
				menu.dismiss();
			}
		}).show();
	}

	private void showItemMenu(final PosterItem item) {
		final ContextMenu menu = new ContextMenu(this);
		menu.setColorStyle(1);
		menu.addItem(R.string.kk_set_poster, new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedPosterId = item.posterId;
				deletePoster(item.posterId);
				menu.dismiss();
			}
		}).addItemWithColor(R.string.kk_delete, R.color.kk_ff0000, new OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.dismiss();
				deleting = false;
				confirmDelete(item);
			}
		}).show();
	}

	private void showDeleteMenu(final PosterItem item) {
		final ContextMenu menu = new ContextMenu(this);
		menu.setColorStyle(1);
		menu.addItemWithColor(R.string.kk_delete, R.color.kk_ff0000, new OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.dismiss();
				deleting = false;
				confirmDelete(item);
			}
		}).show();
	}

	private void confirmDelete(final PosterItem item) {
		CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(
				this);
		builder.setMessage(R.string.kk_poster_delete_ensure);
		builder.setPositiveButton(R.string.kk_poster_sure,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						presenter.addPoster(item.posterId);
					}
				});
		builder.setNegativeButton(R.string.kk_cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		builder.create().show();

	}

	private void pickFromGallery() {
		DebugLog.info(TAG, "doPickPhotoFromGallery");
		String brand = Build.BRAND;

		// Below API 19 a GET_CONTENT chooser is used; from 19 an ACTION_PICK on MediaStore's
		// external images. Both return under PICK_REQUEST.
		if (Build.VERSION.SDK_INT < 19) {
			Intent getAlbum = new Intent();
			getAlbum.setAction(Intent.ACTION_GET_CONTENT);
			getAlbum.setType("image/*");
			startActivityForResult(Intent.createChooser(getAlbum, "选择图片"), PICK_REQUEST);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(Intent.createChooser(intent, "选择图片"), PICK_REQUEST);
		}
	}

	/**
	 * The name carries the time to the millisecond, so each photo or crop gets its own path.
	 */
	private String createPhotoName() {
		Date date = new Date(System.currentTimeMillis());
		// Locale.US keeps the formatted digits ASCII whatever the device locale is.
		String photoName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(date)
				+ ".jpg";
		return photoName;
	}

	private void takePhoto() {
		DebugLog.info(TAG, "doTakePhoto");
		try {
			// If no app handles the capture intent, the ActivityNotFoundException is only logged
			// and nothing else happens.
			photoFile = new File(cameraDir, createPhotoName());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			intent.putExtra("return-data", true);
			startActivityForResult(intent, TAKE_REQUEST);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void uploadPhoto(File commentFile, int uploadType) {
		// Both a null file and a path with no file behind it end here with a toast, and no request
		// or dialog is created.
		if (commentFile == null || !commentFile.exists()) {
			CommonUtil.showShortToastById(this, R.string.kk_error_file_not_found);
			return;
		}

		// The upload type travels with the request and returns as the message's lParam, which
		// handleUploadResult compares with 1.
		final DownloadRequest request = new DownloadRequest(commentFile.getAbsolutePath(), uploadType);
		progressDialog = new CustomProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(getResources().getString(R.string.kk_uploading));
		progressDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				DebugLog.info(TAG, " ==>ProgressDialog onCancel");
				// The cancel toast shows only if UploadManager2 reports that the task was actually
				// cancelled.
				if (!UploadManager2.getInstance().cancelTask(request)) {
					return;
				}
				CommonUtil.showShortToastById(PostersListActivity.this, R.string.kk_upload_cancel);
			}
		});
		request.setContext(this);
		request.setPercentView(progressDialog);
		// The dialog is set as the request's percent view so upload progress can show in it; it
		// stays up until handleUploadResult dismisses it.
		UploadTask2.create().startUpload(request);
		progressDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as the user backing out, skips every step.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case PICK_REQUEST:
					if (data == null || data.getData() == null) {
						CommonUtil.showShortToastById(this, R.string.kk_error_file_not_found);
						break;
					}
					// A fresh crop path is named before the crop starts, and the CROP_PICK_REQUEST
					// case reads it back.
					cropFile = new File(cameraDir, createPhotoName());
					Uri uri = data.getData();
					// The resolved path is only checked for null; the crop is given the original
					// uri.
					String imagePath = CommonUtil.getRealPathFromUri(this, uri);
					DebugLog.info(TAG, "get gallery imgpath->" + imagePath);
					if (imagePath == null) {
						CommonUtil.showShortToastById(this, R.string.kk_error_file_not_found);
						break;
					}
					try {
						// The crop is square (4 by 4), and the output is written to cropFile as
						// JPEG instead of being returned in the intent.
						Intent intent = new Intent("com.android.camera.action.CROP");
						intent.setDataAndType(uri, "image/*");
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", 4);
						intent.putExtra("aspectY", 4);
						intent.putExtra("scale", true);
						intent.putExtra("return-data", false);
						intent.putExtra("output", Uri.fromFile(cropFile));
						intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
						intent.putExtra("noFaceDetection", true);
						startActivityForResult(intent, CROP_PICK_REQUEST);
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtil.showShortToastById(this, R.string.kk_upload_failed);
					}

					break;
				case CROP_PICK_REQUEST:
					if (CommonUtil.getNetworkType(this) == 0) {
						CommonUtil.showShortToastById(this, R.string.kk_error_no_network);
						break;
					}
					// The size limit is 5 * 1024 * 1024 = 5,242,880 bytes; a larger crop is
					// refused before any upload starts.
					if (CommonUtil.getFileSize(cropFile.getAbsolutePath()) > 5 * 1024 * 1024) {
						CommonUtil.showShortToastById(this, R.string.kk_poster_too_large);
						break;
					}
					uploadPhoto(cropFile, 1);

					break;
				case TAKE_REQUEST:
					if (photoFile == null || !photoFile.exists()) {
						CommonUtil.showShortToastById(this, R.string.kk_error_file_not_found);
						return;
					}
					cropFile = new File(cameraDir, createPhotoName());
					try {

						Intent intent = new Intent("com.android.camera.action.CROP");
						intent.setDataAndType(Uri.fromFile(photoFile), "image/*");
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", 4);
						intent.putExtra("aspectY", 4);
						intent.putExtra("scale", true);
						intent.putExtra("return-data", false);
						intent.putExtra("output", Uri.fromFile(cropFile));
						intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
						intent.putExtra("noFaceDetection", true);
						startActivityForResult(intent, CROP_TAKE_REQUEST);
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtil.showShortToastById(this, R.string.kk_upload_failed);
					}

					break;
				case CROP_TAKE_REQUEST:
					if (CommonUtil.getNetworkType(this) == 0) {
						CommonUtil.showShortToastById(this, R.string.kk_error_no_network);
						break;
					}
					uploadPhoto(cropFile, 1);

					break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onMsg(final AppMessage message) {
		DebugLog.info(TAG, "onMsg->" + message.getMessageType());
		// These return codes show the relogin dialog unless the activity is finishing, and stop
		// all further handling.
		if (message.getRc() == 30001005L || message.getRc() == 30001007L) {
			if (!isFinishing()) {
				CommonUtil.showReloginDialog(this, getString(R.string.app_name), getString(R.string.kk_error_http_invalid_token), false);
			}
			return;
		}

		// This return code shows the update dialog only while this activity is on top.
		if (message.getRc() == 20001006L && CommonUtil.isActivityTop(this)) {
			CommonUtil.showUpdateDialog(this);
			return;
		}

		// Only message type 206 is handled here, as the result of an upload started by
		// uploadPhoto.
		switch (message.getMessageType()) {
			case 206:
				handleUploadResult(message);
				break;
		}
	}

	private void handleUploadResult(AppMessage message) {
		// The dialog is reset and closed before the result is checked, so it closes on success and
		// on failure.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.setProgress(0);
			progressDialog.dismiss();
		}
		final long uploadRc = message.getRc();
		DebugLog.verbose(TAG, "uploadRc=" + uploadRc);

		// A return code of 0 with a Photo payload counts as success. Only lParam 1, the type
		// uploadPhoto sends, sets the result, shows the toast and reloads the list.
		if (uploadRc == 0) {
			DebugLog.info(TAG, "upload success->");
			Photo photo = (Photo) message.getData();
			if (photo == null) {
				DebugLog.error(TAG, "no photo data");
				CommonUtil.showShortToastById(this, R.string.kk_poster_upload_failed);
				return;
			}
			DebugLog.info(TAG, "uploadtask.getUploadType()=" + message.getLParam());
			if (1 == message.getLParam()) {
				setResult(17);
				CommonUtil.showShortToastById(this, R.string.kk_poster_upload_success);
				reloadPosters();
			}
		} else {
			CommonUtil.showShortToastById(this, R.string.kk_poster_upload_failed);
		}
	}
}
