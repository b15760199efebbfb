/*
 * Runs the app's self-update flow. checkVersion sends a version query through HttpManager.
 * onCheckResult takes the parsed reply and either shows toasts (manual checks) or opens an update
 * dialog when a newer build with a download URL is offered. The dialog's OK button calls
 * startDownload, which does one of three things: installs an APK already on disk, opens the
 * download provider's settings screen, or enqueues a DownloadManager request whose id is kept in
 * AppSettings. A lazily registered receiver matches the completion broadcast to that id and calls
 * onApkDownloadComplete, which installs only when the APK's package and signatures match the
 * running app. The single shared instance holds apkPath, updateState and the receiver across these
 * calls.
 */
package com.galmeto.meshow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.parser.VersionCheckParser;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.meshow.room.sns.HttpManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@SuppressLint("ResourceAsColor") public class UpdateManager {
	
	/**
	 * Read once when the instance is built and sent with every version query.
	 */
	private final int sdkVersion = Build.VERSION.SDK_INT;
	/**
	 * Cached on the first checkVersion; 0 here means the code has not been read yet.
	 */
	private int versionCode;
	private String versionName;
	
	/**
	 * Target file of the current update; onApkDownloadComplete returns early while it is empty.
	 */
	private String apkPath;
	
	/**
	 * Static and shared; when true, each outcome of the check is reported with a toast, while
	 * background checks only log failures.
	 */
	private static boolean manualCheck;
	
	private ProgressDialog progressDialog;
	/**
	 * Non-null only while registered, so registerDownloadReceiver never registers a second
	 * receiver.
	 */
	private BroadcastReceiver downloadReceiver; //监听下载完成后的广播
	
	private static UpdateManager instance;
	
	private final static String TAG = "UpdateManager";
	
	private CustomDialog loadingDialog;
	/**
	 * 0 不检查版本。2 正在检查版本
	 */
	private int updateState = 0;
	/**
	 * Time of the last accepted back press on a forced-update dialog; starts at 0, so the first
	 * press always just shows the toast.
	 */
	private long lastBackPressTime = 0;
	/**
	 * Set by the close button so that the cancel listener skips its "97" record; reset to false
	 * after each show.
	 */
	private boolean closedByUser;
	/**
	 * Last URL passed to startDownload, compared by isDownloadUrl.
	 */
	private String downloadUrl;
	
	
	/**
	 * Creates the shared instance on first use; every field below lives on this one object.
	 */
	public static UpdateManager getInstance()
	{
		if(instance == null)
		{
			instance = new UpdateManager();
		}
		
		return instance;
	}
	
	/**
	 * Resetting to 0 is what lets the next checkVersion call pass its guard.
	 */
	public void onCheckComplete() {
		DebugLog.info(TAG, "onCheckComplete");
		updateState = 0;
		
	}
	
	public void checkVersion(boolean isManual, Context context) {
        // While a query is outstanding (state 2), repeat calls are dropped. The state returns to 0
        // through onCheckComplete, the dialog's close button or an install launch.
        if (updateState == 3 || updateState == 2) {
            DebugLog.error(TAG, "the versionChecking is already in..." + updateState);
            return;
        }
        DebugLog.info(TAG,"checkVersion-" + isManual);
        updateState = 2;
        setManualCheck(isManual);
        if(versionName == null) {
        	versionName = getVersionName(context);
        }
        if(versionCode == 0) {
        	versionCode = CommonUtil.getVersionCode();
        }
        HttpManager.getInstance().buildSearchRequest(versionName, versionCode, sdkVersion);   
    }
	
	/**
	 * 检查最新版本回调
	 * @param context
	 * @param errCode
	 * @param parser
	 */
	public void onCheckResult(Context context, long errCode, VersionCheckParser parser) {
		
		// The in-progress state is cleared first, so every branch below leaves checkVersion usable
		// again.
		UpdateManager.getInstance().onCheckComplete();
		// A failed manual check clears the manual flag and shows the failure text plus the message
		// for errCode; a failed background check is only logged.
		if (errCode != 0 && isManualCheck()) {// 手工检测
			setManualCheck(false);
			DebugLog.info(TAG, "check version error");
			CommonUtil.showShortToast(context, context.getString(R.string.soft_check_failed) + ","
					+ ErrorMessages.getErrorMessage(errCode));
		} else if (errCode != 0) {
			DebugLog.info(TAG, "check version error in background");
		} else {
			AppSettings.getInstance().setSunshineEnabled(false);
			int newVersionCode = parser.getLatestVersionCode();
			String newVersionName = parser.getLatestVersionName();
			String desc = parser.getLatestVersionDesc();
			String url = parser.getLatestVersionUrl();
			// A result of 1 is handled below as already current. Any other value with a non-empty
			// URL opens the dialog, and showUpdateDialog treats 3 as a mandatory update.
			int updateFlag = parser.getCheckResult();
			
			if (updateFlag == 1) // 当前版本已经是最新
			{
				AppSettings.getInstance().setUpdateFlag(false);
				if(isManualCheck()) {
					CommonUtil.showShortToastById(context, R.string.soft_check_newest);
				}
			} else {
				DebugLog.info(TAG, "-----------version info-------------");
				DebugLog.info(TAG, "newVersionName = " + newVersionName);
				DebugLog.info(TAG, "desc = " + desc);
				DebugLog.info(TAG, "url = " + url);
				DebugLog.info(TAG, "updateFlag = " + updateFlag);
				if (TextUtils.isEmpty(url) == false) {
				    // No dialog is shown on an Activity that is finishing, since its window is
				    // going away.
				    if(!(context instanceof Activity && ((Activity)context).isFinishing())) {
				    getInstance().showUpdateDialog(context, newVersionName, newVersionCode, desc, url, updateFlag);
				    }
				} else {
					// With no URL, a manual check reports failure and a background check ends
					// silently.
					if (isManualCheck()) {
						CommonUtil.showShortToast(context, context.getString(R.string.soft_check_failed));
					}
				}
			}
		}
	}
	
	public static boolean isManualCheck() {
		return manualCheck;
	}

	public static void setManualCheck(boolean flag) {
		UpdateManager.manualCheck = flag;
	}

	/**
	 * Records the pending update in AppSettings and then builds the dialog. For updateFlag 3 the
	 * dialog cannot be cancelled, the close view is hidden and the back key leads to exit. For
	 * other values the dialog is cancellable and closable.
	 */
	public void showUpdateDialog(final Context context, final String versionName,
			final int versionCode, String desc, final String url, int updateFlag) {
		
		AppSettings.getInstance().setUpdateFlag(true);
		AppSettings.getInstance().setUpdateVersion(versionName);
		boolean btnEnable = updateFlag != 3;
		
		// This return happens after the update flag and version were saved, so they stay set even
		// when no dialog appears.
		if (context instanceof Activity) {
			if (!CommonUtil.isActivityTop((Activity) context)) {
				DebugLog.info(TAG, "showUpdateDialog getCurrentoContext is not top acty");
				return;
			}
		}
		
		DebugLog.info(TAG, "showUpdateDialog");
		
		final Dialog dialog = new Dialog(context, R.style.Theme_KKDialog);
		dialog.setCanceledOnTouchOutside(btnEnable);
		dialog.setCancelable(btnEnable);
		View view = LayoutInflater.from(context).inflate(R.layout.kk_update_dialog, null);
		((TextView) view.findViewById(R.id.ver)).setText("(" + versionName + ")");
		((TextView) view.findViewById(R.id.content)).setText(Html.fromHtml(desc) + "");
		View close = view.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Must be set before cancel(), because cancelling leads to the OnCancelListener,
				// which reads this flag.
				closedByUser = true;
				dialog.cancel();
				// Closing the dialog also frees checkVersion to run again.
				updateState = 0;
				StatRemark.insertPage(context, "56", "7201");
			}
		});
		close.setVisibility(btnEnable ? View.VISIBLE : View.GONE);
		if (!btnEnable) {
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
			    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			        if (keyCode == KeyEvent.KEYCODE_BACK) {
			        	if(event.getAction() == KeyEvent.ACTION_UP) {
	                        long backPressTime = System.currentTimeMillis();
	                        // Only key releases count. Example: a press at t=10000 shows the toast
	                        // and is consumed. A press at t=11500 (1500 < 2000) exits the app and
	                        // kills the process. A press at t=13000 instead would toast again and
	                        // restart the window.
	                        if ((backPressTime - lastBackPressTime) >= 2000) {
	                            CommonUtil.showShortToast(context, context.getString(R.string.quit_again_toast));
	                            lastBackPressTime = backPressTime;
	                            return true;
	                        }
			            MeshowApp.getInstance().exitApp();
			        	android.os.Process.killProcess(android.os.Process.myPid());
                        return false;
	                    }
			        }
			        return false;
			    }
			});
		}
		Button button = (Button) view.findViewById(R.id.ok_btn);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a forced update the dialog stays open and the button is disabled showing the
				// downloading text, so the user cannot leave it.
				boolean disimissDialog = true;
				AppSettings.getInstance().setAppUpdate(true);
				if (updateFlag == 3) {
					disimissDialog = false;
				} 
				if (disimissDialog == false) {
					button.setText(R.string.kk_soft_update_downloading);
					button.setEnabled(false);
				}
				
				// A download that is already pending or running under the stored reference is not
				// started again, and the dialog is dismissed as usual.
				if (TextUtils.isEmpty(url)) {
					CommonUtil.showShortToastById(context, R.string.load_err_no_url);
				} else if (!isDownloadInProgress(context, AppSettings.getInstance().getAppUpdateReference())
						&& !startDownload(context, url, versionCode, updateFlag)) {
					// startDownload returns false when the DownloadManager settings screen was
					// opened or no external storage is available, so the dialog stays up for
					// another try.
					disimissDialog = false;
				}
				if (disimissDialog) {
					dialog.dismiss();
				}
				StatRemark.insertPage(context, "56", "5602");
			}
		});
		// Records "97" only for cancels not caused by the close button, such as the back key or a
		// touch outside.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if(!closedByUser) {
					StatRemark.insertPage(context, "56", "97");
				}
			}
		});
		dialog.setContentView(view);
		dialog.show();
		// Reset after show so that a flag left over from an earlier dialog cannot suppress this
		// dialog's cancel record.
		closedByUser = false;
		StatRemark.insertPage(context, "56", "99");;
	}

	/**
	 * Reached from startDownload when the file already exists and from the completion receiver. It
	 * dismisses any progress dialogs and verifies the file's signer. A mismatching file is deleted
	 * and the update stays flagged as pending; a matching file goes to the package installer.
	 */
	public void onApkDownloadComplete(Context context) {
		DebugLog.info(TAG, ">>onApkDownloadComplete");	
		if(loadingDialog != null && loadingDialog.isShowing()) {
		    loadingDialog.dismiss();
		}
        if(progressDialog != null &&  progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
		if(TextUtils.isEmpty(apkPath)) {
			DebugLog.error(TAG, "???!!! apkPath = " + apkPath);
			return;
		}
		
		// Cleared before the checks and set back to true on each failure path, so it stays false
		// only when the installer is launched.
		AppSettings.getInstance().setUpdateFlag(false);
		File apkFile = new File(apkPath);
		if (apkFile != null && apkFile.exists() && !isApkFromSameSigner(context, apkFile)) {
			DebugLog.error(TAG, "apk package or signature does not match ->" + apkPath);
			apkFile.delete();
			AppSettings.getInstance().setUpdateFlag(true);
			return;
		}
		if (apkFile != null && apkFile.exists()) {
			// Launching the installer ends the update cycle, so checkVersion may run again.
			updateState = 0;
			Intent intentForInstallInstall = new Intent(Intent.ACTION_VIEW);
			intentForInstallInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentForInstallInstall.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
			context.startActivity(intentForInstallInstall);
		} else {
			DebugLog.error(TAG, "we need install apk but cann't find apkFile??->" + apkPath);
			AppSettings.getInstance().setUpdateFlag(true);
		}
	}
	
	/**
	 * The receiver handles only the broadcast whose id matches the stored reference; after
	 * handling, it clears the reference and unregisters itself.
	 */
	private void registerDownloadReceiver(final Context context) {
		if(downloadReceiver == null) {
			downloadReceiver = new BroadcastReceiver() {
				
				@Override
		        public void onReceive(Context context, Intent intent) {
		            // The default of -1 never equals a stored reference, which is 0 when none is
		            // set and otherwise an enqueue id.
		            long downloadCompletedId = intent.getLongExtra("extra_download_id", -1);
		            DebugLog.info(TAG, "download complete ID = " + downloadCompletedId);
		            if (AppSettings.getInstance().getAppUpdateReference() == downloadCompletedId) {
		            	// When apkPath is empty, as after onCreateListen re-attached to an earlier
		            	// download, the path is recovered from the download's local URI. This
		            	// happens only if the status is successful.
		            	if(TextUtils.isEmpty(apkPath)) {
			                DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
			                Cursor c = dm.query(new DownloadManager.Query().setFilterById(downloadCompletedId));
			                if (c != null) {
			                	try {
			                		if (c.moveToFirst() && c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
			                			String localUri = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
			                			if (localUri != null) {
			                				apkPath = Uri.parse(localUri).getPath();
			                			}
			                		}
			                	} finally {
			                		c.close();
			                	}
			                }
		            	}
		                onApkDownloadComplete(context);
		                // The reference is cleared and the receiver removed, so a repeated
		                // broadcast for the same id is not handled twice.
		                AppSettings.getInstance().setAppUpdateReference(0);
		                unregisterDownloadReceiver(context);
		            }
				}
			};
			
			// Registered on the given context; release must be called with a context that can
			// unregister it.
			IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			context.registerReceiver(downloadReceiver, filter);	
		}
	}
	
	private void unregisterDownloadReceiver(Context context) {
		if(downloadReceiver != null) {
			context.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
	}
	
	/**
	 * A positive reference means an earlier download was enqueued. handleDownloadStatus
	 * re-attaches to it or clears it.
	 */
	public void onCreateListen(Context context) {
		long updateReference = AppSettings.getInstance().getAppUpdateReference();
		if(updateReference > 0) {
			handleDownloadStatus(context, updateReference);
		}
	}
	
	public void release(Context context) {
		unregisterDownloadReceiver(context);
	}
	
	/**
	 * Returns false only when the settings screen was opened or no external cache directory
	 * exists. It returns true on every other path, including an immediate install.
	 */
	public boolean startDownload(Context context, String url, int versionCode, int updateFlag) {
		boolean startDownload = true;
		downloadUrl = url;
		if(CommonUtil.isSdCardMounted()) {
			// The file name carries the version code; for example, code 120 gives storageRoot +
			// "update_120.apk", so a repeat attempt for the same version finds the earlier file.
			apkPath = AppConfig.storageRoot + "update_" + versionCode + ".apk";
		} else {
			File cacheDir = context.getExternalCacheDir();
			if (cacheDir == null) {
				return false;
			}
			apkPath = cacheDir.getPath() + "/update_" + versionCode + ".apk";
		}
		DebugLog.info(TAG, "apkPath = " + apkPath);
		File apkFile = new File(apkPath);
		// A file that fails the package or signature check is deleted, so it is downloaded again
		// rather than installed.
		if (apkFile != null && apkFile.exists() && !isApkFromSameSigner(context, apkFile)) {
			DebugLog.error(TAG, "existing apk package or signature does not match ->" + apkPath);
			apkFile.delete();
		}

		if (apkFile != null && apkFile.exists()) { //判断这个文件是否存在
			onApkDownloadComplete(context);
		} else if(!isDownloadManagerEnabled(context)) {
			// If opening the settings screen throws, the result stays true, so the caller
			// dismisses the dialog without a download.
			try {
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);  
				intent.setData(Uri.parse("package:com.android.providers.downloads"));  
				context.startActivity(intent);
				startDownload = false;
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		} else {

			DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);   
	        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
	        request.setTitle(context.getString(R.string.soft_update_notification_title));
	        request.setDescription(context.getString(R.string.soft_update_notification_content));
	        request.allowScanningByMediaScanner();
	        request.setVisibleInDownloadsUi(true);
	        // For a forced update the notification remains after completion; otherwise it shows
	        // only while downloading.
	        request.setNotificationVisibility(updateFlag == 3
	        		? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
	        		: DownloadManager.Request.VISIBILITY_VISIBLE);
	        request.setDestinationUri(Uri.fromFile(apkFile));
	        // The enqueue id is stored in AppSettings so that the receiver and onCreateListen can
	        // match it later.
	        AppSettings.getInstance().setAppUpdateReference(dm.enqueue(request));
			registerDownloadReceiver(context);;
			
		}
		return startDownload;
	}
	

	/**
	 * True only when the archive parses, names this app's package, both signature arrays are
	 * non-empty and the two sets are equal, ignoring order and duplicates. Any exception yields
	 * false.
	 */
	private boolean isApkFromSameSigner(Context context, File apkFile) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !context.getPackageName().equals(archive.packageName)
					|| archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The three disabled states count as disabled; any other setting counts as enabled. An
	 * exception, such as the provider package being absent, leaves the result false.
	 */
	private boolean isDownloadManagerEnabled(Context context) {
		boolean enabled = false;
		try {
			int enableSetting = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
			if(enableSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED 
					|| enableSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
					|| enableSetting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
				enabled = false;
			} else {
				enabled = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return enabled;
		
	}
	
	/**
	 * Returns 0 for an id of 0 or less, a null cursor or an empty result. 0 is none of the
	 * DownloadManager status constants, so callers' switches fall through.
	 */
	private int queryDownloadStatus(Context context, long id) {
		int status = 0;
		
		if(id <= 0) {
			return status;
		}
		//表示当id已经存在的情况下执行以下操作
		DownloadManager.Query query = new DownloadManager.Query() //创建一个query对象
                    .setFilterById(id);//设置要查询的文件的id
       
            DownloadManager mDm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = null;
            try {
            	cursor = mDm.query(query);    
                if (cursor != null){  
                    if(!cursor.moveToFirst()) {  
                        return status;  
                    }  
                    status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));  
                } 
            } finally {
            	if (cursor != null) {
            		cursor.close();
            	}
            }    
        
		return status;
	}
	
	/**
	 * Pending or running downloads get the receiver again. A paused download is removed and its
	 * reference cleared. Successful or failed downloads only clear the reference. A status of 0
	 * leaves the reference untouched.
	 */
	private boolean handleDownloadStatus(Context context, long id) {
		boolean isDownloading = false;
		int status = queryDownloadStatus(context, id);
		switch(status) {
		
		case DownloadManager.STATUS_PENDING :
		case DownloadManager.STATUS_RUNNING :
			isDownloading = true;
			registerDownloadReceiver(context);
			break;
		
		case DownloadManager.STATUS_PAUSED :
			DownloadManager mDm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			mDm.remove(id);
			AppSettings.getInstance().setAppUpdateReference(0);
			break;
			
		case DownloadManager.STATUS_SUCCESSFUL :
			AppSettings.getInstance().setAppUpdateReference(0);
			break;
			
		case DownloadManager.STATUS_FAILED :
			AppSettings.getInstance().setAppUpdateReference(0);
			break;
		}
		
		return isDownloading;
	}
	
	/**
	 * Same status query as handleDownloadStatus but with no side effects.
	 */
	private boolean isDownloadInProgress(Context context, long id) {
		boolean isDownloading = false;
		int status = queryDownloadStatus(context, id);
		switch(status) {
		case DownloadManager.STATUS_RUNNING :
		case DownloadManager.STATUS_PENDING :
			isDownloading = true;
			break;
		}
		
		return isDownloading;
	}
	
	public boolean isDownloadUrl(String url) {
		// False whenever no download has been started in this instance.
		return downloadUrl != null && downloadUrl.equals(url);
	}
	
    /**
     * Never returns null: a missing name or any lookup failure gives an empty string. checkVersion
     * caches that value because it re-reads only when the field is null.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
			if(versionName == null || versionName.length() <= 0) {
				versionName = "";
			}
		} catch (Exception e) {
			DebugLog.error("VersionInfo", "Exception");
		}
        return versionName;
    }
}
