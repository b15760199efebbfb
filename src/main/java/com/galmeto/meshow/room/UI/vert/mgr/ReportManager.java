/*
 * Runs a user report from the menu through to the server. showReportMenu or startReport picks a
 * path by the record's type. For type 2, the chosen level is submitted at once as a
 * ProfileRequest. For type 1, a screen-capture permission is requested, and the host must pass the
 * result to onActivityResult. That starts a one-frame capture that is saved as a JPEG and
 * uploaded; completion arrives through MessageCenter as message 206, and onMsg then submits the
 * copied reportInfo with the photo URL as its detail. Outcomes reach ReportCallback, and release
 * must be called to unregister and stop capture.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.ProfileRequest;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.download.DownloadRequest;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.struct.Photo;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.ReportContextMenu;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.upload.UploadTask2;

import java.nio.ByteBuffer;

public class ReportManager implements MessageCenter.MessageListener {

	private static final String TAG = ReportManager.class.getSimpleName();
	private VirtualDisplay virtualDisplay;
	private Context context;
	protected ReportContextMenu reportDialog;
	private String listenerId;
	/**
	 * Copy of the record being reported with a screenshot; it is built when projection is
	 * requested and read again when the upload completes, and only timestamp, title, type, level
	 * and start time are copied into it.
	 */
	private RecordInfo reportInfo;
	private MediaProjectionManager projectionManager;
	private ImageReader imageReader;
	/**
	 * Capture grant obtained in onActivityResult; it outlives each single capture and is stopped
	 * only in release.
	 */
	private MediaProjection mediaProjection;
	/**
	 * Runs the delayed frame grab; release sets it to null, after which captureScreen returns
	 * without doing anything.
	 */
	private Handler handler;


	public void setListener(ReportCallback listener) {
		this.listener = listener;
	}

	/**
	 * Receives the server outcome of both submit paths; it may be null, in which case a success
	 * still shows a toast and a failure goes unreported.
	 */
	protected ReportCallback listener;
	
	public ReportManager(Context context) {
		this.context = context;		
		listenerId = MessageCenter.getInstance().registerListener(this);
		// new Handler() binds to the Looper of the constructing thread, so the manager has to be
		// built on a thread that has one, normally the UI thread.
		handler = new Handler();	
	}

	private void captureScreen() {
		// Needs a projection from onActivityResult; context is cast to Activity below to read the
		// display density, so it must be an Activity.
		if (mediaProjection == null || context == null || handler == null) {
			return;
		}
		if (imageReader == null) {
			// Created once and reused until releaseCapture closes it; it buffers at most two
			// images.
			imageReader = ImageReader.newInstance(AppConfig.screenWidth,  AppConfig.getScreenWidth(), 1, 2);
		}
		final DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);		
		// Mirrors the default display onto the reader's surface; after the 300 ms delay,
		// acquireLatestImage takes the newest mirrored frame.
		virtualDisplay = mediaProjection.createVirtualDisplay("screen-mirror", AppConfig.screenWidth,  AppConfig.getScreenWidth(), metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR , imageReader.getSurface(), null, null);
		handler.postDelayed(new Runnable() {						
			@Override
			public void run() {
				//时间到开始截屏				
				Image image = imageReader.acquireLatestImage();
				if (image != null) {
					int width = image.getWidth();
					int height = image.getHeight();					
					Image.Plane[] planes = image.getPlanes();
					ByteBuffer buffer = planes[0].getBuffer();
					int bufferPixelStride = planes[0].getPixelStride();
					int rowStride = planes[0].getRowStride();
					// Rows may be padded past the visible width, so the bitmap is sized to the
					// full row. For example, rowStride 4352, pixel stride 4 and width 1080 give
					// (4352 - 4320) / 4 + 1080 = 1088 columns.
					int paddingWidth = (rowStride - bufferPixelStride * width)/bufferPixelStride + width;
					Bitmap bitmap = Bitmap.createBitmap(paddingWidth, height, Bitmap.Config.ARGB_8888);
					bitmap.copyPixelsFromBuffer(buffer);					
					// Crops off the padding columns so the saved image is exactly width by height.
					bitmap = Bitmap.createBitmap(bitmap,0,0,  width, height);					
					String path = AppConfig.pictureCacheDir + System.currentTimeMillis() + ".jpg";
					CommonUtil.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, 80);
					DownloadRequest uploadRequest = new DownloadRequest(path, 7);
					uploadRequest.setContext(context);
					// Starts uploading the saved file; completion is not handled here but comes
					// back to onMsg as a message.
					UploadTask2.create().startUpload(uploadRequest);
					
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
					image.close();
					// Only a frame that was read leads here; display and reader are then released,
					// while the projection is kept.
					releaseCapture();					
				}				
			}
		}, 300);
		
	}

	/**
	 * 提交举报内容给服务器
	 * @param url
	 */
	private void commitReport(String url) {
		// reportInfo exists only after a projection request; without it, or without a URL, nothing
		// is sent.
		if (reportInfo != null && url != null && context != null) {
			reportInfo.setDetail(url);			
			TaskRegistry.getInstance().submit(new ProfileRequest(new ResultCallback<SimpleParser>() {
				@Override
				public void onResult(SimpleParser parser) throws Exception {
					if (parser.isSuccess()) {
						CommonUtil.reportStat(context, reportInfo.getLevel());
						CommonUtil.showShortToastById(context, R.string.kk_user_report_success);
						if (listener != null) {
							listener.onReportSuccess();
						}
					} else if (listener != null) {
						// A failed response reaches only the listener, with the parser's code; no
						// toast is shown.
						listener.onReportError(parser.getCode());
					}
				}
			}, reportInfo));
		}
	}

	/**
	 * Type 2 path: sends the record as given, with the level that handleOption set and no
	 * screenshot detail.
	 */
	private void sendReport(final RecordInfo info) {
		if (info != null && context != null) {
			TaskRegistry.getInstance().submit(new ProfileRequest(new ResultCallback<SimpleParser>() {
				@Override
				public void onResult(SimpleParser parser) throws Exception {
					if (parser.isSuccess()) {
						CommonUtil.reportStat(context, info.getLevel());
						CommonUtil.showShortToastById(context, R.string.kk_user_report_success);
						if (listener != null) {
							listener.onReportSuccess();
						}
					} else if (listener != null) {
						listener.onReportError(parser.getCode());
					}
				}
			}, info));
		}
	}

	@Override
	public void onMsg(AppMessage msg) {
		// The rc check comes first, so a message carrying one of these codes never reaches the
		// type switch.
		if (msg.getRc() == 30001005L
				|| msg.getRc() == 30001007L) {
			//被踢下线(token失效)
			CommonUtil.showReloginDialog(context, null, context.getString(R.string.kk_error_http_invalid_token), false);
		} else
		switch (msg.getMessageType()) {
		case 206: // 举报截图上传完成
			try {
				// A payload that is not a Photo is logged and ignored; a null payload is skipped.
				Photo photo = (Photo)msg.getData();
				if (photo != null) {
					commitReport(photo.photoUrl);
				}
			} catch (ClassCastException e) {				
				e.printStackTrace();
			}			
			break;

		default:
			break;
		} 
	}
	
	public void releaseCapture() {
		// Nulls what it closes so the next captureScreen builds a fresh reader; a second call
		// finds nothing to release.
		if (Build.VERSION.SDK_INT>=21) {
			if (virtualDisplay != null) {
				virtualDisplay.release();
				virtualDisplay = null;
			}
			if (imageReader != null) {
				imageReader.close();
				imageReader = null;
			}	
		}
		
	}

	/**
	 * 这里判断用户是否登录
	 * 再判断是什么类型的举报
	 * 再拼接参数执行举报操作
	 */
	public void showReportMenu(final RecordInfo info, final BaseRoomFragment fragment, final RoomPopper popup) {
		// Each call replaces reportDialog, so dismissDialog reaches only the most recent menu.
		reportDialog = new ReportContextMenu(context);
		reportDialog.addItem(R.string.kk_user_report_title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportDialog.dismiss();
				// A logged-out flag or an empty token both count as not logged in; with no
				// fragment, the click just ends.
				if (AppSettings.getInstance().isLoggedOut()||TextUtils.isEmpty(AppSettings.getInstance().getToken())) {
					//没有登录，弹出登录框
					if (fragment != null) {
						CommonUtil.showLogin(fragment.getRoom());
					}
					return;
				}
					// Types other than 1 and 2 open no options but still record the stat below.
					switch (info.getType()) {
						case 1:
							reportWithFragment(info, fragment, popup);
							break;
						case 2:
							reportWithFragmentDialog(info, fragment, popup);
							break;
						default:
							break;
				}
				StatRemark.insertPage(context, "327", "32701");
			}
		}).show();
		reportDialog.setReportReason(0);
	}
	
	/**
	 * Activity variant of the projection request; it uses request code 6 where the fragment path
	 * uses 5, and onActivityResult treats both the same.
	 */
	public void requestProjection(RecordInfo info, Activity activity) {
		if (Build.VERSION.SDK_INT>=21 && activity != null && info != null) {
			projectionManager = (MediaProjectionManager)activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			Intent intent = projectionManager.createScreenCaptureIntent();			
			activity.startActivityForResult(intent, 6);
			reportInfo = new RecordInfo();
			reportInfo.setTimestamp(info.timestamp);
			reportInfo.setTitle(info.title);
			reportInfo.setType(info.type);
			reportInfo.setLevel(info.level);
			reportInfo.setStartTime(info.startTime);
		}
	}

	public void reportWithFragment(final RecordInfo info, final Fragment fragment, final RoomPopper popup) {
		// Skips the menu when the activity is gone or finishing, so no dialog is attached to a
		// dead window.
		if (fragment != null &&  fragment.getActivity() != null && !fragment.getActivity().isFinishing() && info != null) {
			showOptionsDialog(info, fragment, popup);
		}			
	}

	private void closePopup(RoomPopper popup) {
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
	}


	/**
	 * The four items map to levels 1 to 4 in order; each click applies its level, closes the room
	 * popup if it is showing, and dismisses this menu.
	 */
	private void showOptionsDialog(final RecordInfo info, final Fragment fragment, final RoomPopper popup) {
		reportDialog = new ReportContextMenu(context);
		reportDialog.addItem(R.string.kk_user_report_red, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleOption(1, info, fragment);
				closePopup(popup);
				reportDialog.dismiss();
			}
		});
		reportDialog.addItem(R.string.kk_user_report_yellow, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleOption(2, info, fragment);
				closePopup(popup);
				reportDialog.dismiss();
			}
		});
		reportDialog.addItem(R.string.kk_user_report_green, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleOption(3, info, fragment);
				closePopup(popup);
				reportDialog.dismiss();
			}
		});
		reportDialog.addItem(R.string.kk_user_report_other, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleOption(4, info, fragment);
				closePopup(popup);
				reportDialog.dismiss();
			}
		});

		reportDialog.showTitle();
		reportDialog.show();
		reportDialog.setReportReason(2);
	}

	private void handleOption(int level, RecordInfo info, Fragment fragment) {
		// The level is set before the switch so that the copy made in
		// requestProjectionFromFragment carries it; picking the second item gives level 2 on both
		// info and reportInfo.
		info.setLevel(level);
		switch (info.getType()) {
			case 1:
				requestProjectionFromFragment(info, fragment);
				break;
			case 2:
				sendReport(info);
				break;
			default:
				break;
		}
	}

	/**
	 * Reached only from handleOption, whose callers have already checked info and fragment for
	 * null.
	 */
	private void requestProjectionFromFragment(RecordInfo info, Fragment fragment) {
		if (Build.VERSION.SDK_INT>=21) {
			reportInfo = new RecordInfo();
			reportInfo.setTimestamp(info.timestamp);
			reportInfo.setTitle(info.title);
			reportInfo.setType(info.type);
			reportInfo.setLevel(info.level);
			reportInfo.setStartTime(info.startTime);
			projectionManager = (MediaProjectionManager)fragment.getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			Intent intent = projectionManager.createScreenCaptureIntent();
			// Started from the fragment, so the result arrives in that fragment's
			// onActivityResult, which must forward it here with code 5.
			fragment.startActivityForResult(intent, 5);
		}
	}

	public void reportWithFragmentDialog(RecordInfo info, Fragment fragment, RoomPopper popup) {
		if (info != null && fragment != null) {
			showOptionsDialog(info, fragment, popup);
		}
	}

	/**
	 * Unlike showReportMenu, this entry point has no login check; types other than 1 and 2 do
	 * nothing.
	 */
	public void startReport(RecordInfo info, Fragment fragment) {
		if (info != null && fragment != null) {
			dispatchReport(info, fragment);
		}
	}
	private void dispatchReport(RecordInfo info, Fragment fragment) {
		switch (info.getType()) {
			case 1:
				reportWithFragment(info, fragment, null);
				break;
			case 2:
				reportWithFragmentDialog(info, fragment, null);
				break;
			default:
				break;
		}
	}


	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		if (data != null&&Build.VERSION.SDK_INT>=21) { //执行截屏			
			switch (requestCode) {
			case 6:
			case 5: //跳转到系统权限			
				if (projectionManager != null) {
					mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, data);
				}				
				// captureScreen returns at once if no projection was obtained.
				captureScreen();
				break;	
			default:
				break;
			}		
		}
	}

	/**
	 * 停止截屏，关闭权限，释放资源
	 */
	public void release() {
		if (mediaProjection != null) {
			mediaProjection.stop();
			mediaProjection = null;
		}
		MessageCenter.getInstance().unregisterListener(listenerId); //使用完后必须取消注册
		if (handler != null) { //防止内存泄漏
			// Cancels a pending 300 ms capture, and the null handler stops any later captureScreen
			// call.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		// Runs after the projection has stopped, closing any display and reader still open.
		releaseCapture();
		if (listener != null) {
			listener = null;
		}
	}
	public void dismissDialog() {
		if (reportDialog != null) {
			reportDialog.dismiss();
		}
	}

	public interface ReportCallback {
		void onReportSuccess();
		/**
		 * Receives the parser's code of a failed response.
		 */
		void onReportError(long errCode);
	}
}
