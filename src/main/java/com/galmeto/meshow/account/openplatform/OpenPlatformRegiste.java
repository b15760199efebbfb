/*
 * Drives the screen shown while an open-platform account is being set up: it takes the
 * OpenPlatformLoginer from the launching intent, shows a logo for its platform type, asks it to
 * fetch the profile and then reacts to results arriving through MessageCenter. Message type 301,
 * which QqLoginer dispatches after its profile request, leads to startRegister or a retry dialog.
 * Type 10001006 either opens RegisterSuccess with forwarded extras or offers to retry
 * registration, and 2109 merges returned binding data into a GenericOpenLogin before registering.
 * The listener is registered in onCreate and removed in onDestroy, where the loginer is also
 * cleared.
 */
package com.galmeto.meshow.account.openplatform;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.account.GenericOpenLogin;
import com.galmeto.meshow.account.RegisterSuccess;
import com.galmeto.meshow.account.UserLogin;
import com.galmeto.meshow.room.struct.ChatRoomMessage;

import java.util.ArrayList;

public class OpenPlatformRegiste extends BaseActivity implements MessageCenter.MessageListener{
	private final String TAG = "OpenPlatformRegisting";
	private ProgressBar progressBar;
	private TextView statusText;
	private OpenPlatformLoginer loginer;
	private String listenerId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kk_openpaltform_registe);
		// The loginer comes in as a serialized extra; if it is absent a finish dialog is shown
		// and setup stops here.
		loginer = (OpenPlatformLoginer) getIntent().getSerializableExtra("loginer");
		if(loginer == null){
			CommonUtil.showFinishDialog(this, R.string.kk_init_failed);
			return;
		}
		// Registration comes before fetchUserInfo so the results that call leads to are delivered
		// to onMsg.
		listenerId = MessageCenter.getInstance().registerListener(this);
		ImageView logo_icon = (ImageView) findViewById(R.id.loading_logo);
		// Type codes without a case leave the logo as the layout sets it; 1 is the code QqLoginer
		// returns.
		switch (loginer.getPlatformType()) {
		case 1:
			logo_icon.setImageResource(R.drawable.kk_qq_loading_logo);
			break;
		case 2:
			logo_icon.setImageResource(R.drawable.kk_weibo_loading_logo);
			break;
		case 20:
			logo_icon.setImageResource(R.drawable.kk_weixin_loading_logo);
			break;
		case 23:
			logo_icon.setImageResource(R.drawable.kk_alipay_regist_loading);
			break;
		}
		progressBar = (ProgressBar) findViewById(R.id.reg_progress);
		statusText = (TextView) findViewById(R.id.reg_txt);
		// Starts the flow; everything after this is driven by onMsg.
		loginer.fetchUserInfo(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// listenerId is the handle returned by registerListener in onCreate.
		MessageCenter.getInstance().unregisterListener(listenerId);
		listenerId = null;
		// clear() lets the loginer drop its fetched data; QqLoginer, for example, nulls its user
		// info.
		if (loginer != null) {
			loginer.clear();
		}
		loginer = null;
	}

	@Override
	public void onMsg(AppMessage msg) {
		DebugLog.info(TAG, "onMsg->"+msg.getMessageType());
		// Profile result: rc -1 means failure, and any other rc moves on to registration.
		if (msg.getMessageType() == 301) {
			if (msg.getRc() == -1) {
				progressBar.setVisibility(View.GONE);
				statusText.setText(R.string.get_userinfo_failed);
				CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
				builder.setTitle(R.string.app_name);
				builder.setMessage(getString(R.string.get_userinfo_failed));
				// Retry repeats only the profile fetch, restoring the progress bar and the syncing
				// text first.
				builder.setPositiveButton(R.string.kk_retry, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressBar.setVisibility(View.VISIBLE);
						statusText.setText(R.string.userinfo_syncing);
						loginer.fetchUserInfo(OpenPlatformRegiste.this);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.create().show();
			} else {
				DebugLog.verbose(TAG, "get userinfo success and registe");
				// The screen finishes right after handing off to startRegister, which for
				// QqLoginer starts another activity.
				loginer.startRegister(this);
				finish();
			}
		} else if (msg.getMessageType() == 10001006) {
			// Registration result: any non-zero rc is an error, shown with the hParam text in the
			// status line and the ErrorMessages text for that rc in the dialog.
			if (msg.getRc() != 0) {
				progressBar.setVisibility(View.GONE);
				statusText.setText(msg.getHParam());
				CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
				builder.setTitle(R.string.app_name);
				builder.setMessage(ErrorMessages.getErrorMessage(msg.getRc()));
				builder.setPositiveButton(R.string.kk_retry, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressBar.setVisibility(View.VISIBLE);
						statusText.setText(R.string.userinfo_syncing);
						// Retry here repeats registration rather than the profile fetch.
						loginer.startRegister(OpenPlatformRegiste.this);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.create().show();
			} else {
				// On success the client id is rechecked and the just-registered flag set, then
				// RegisterSuccess is opened with extras carried over from this screen's intent.
				AppSettings.getInstance().resetClientIdIfChanged();
				
				AppSettings.getInstance().setJustRegistered(true);
				// The message's lParam is forwarded as the canInvite extra.
				int canInvite = msg.getLParam();
				Intent intentStart = new Intent(this,RegisterSuccess.class);
				String backClass = getIntent().getStringExtra("backClass");
				long roomID = getIntent().getLongExtra("roomId", 0);
				if (backClass != null) {
					intentStart.putExtra("backClass", backClass);
				}
				
				// A roomId of 0 is treated as absent, so the extra is forwarded only for non-zero
				// values.
				if (roomID != 0) {
					intentStart.putExtra("roomId", roomID);
				}
				
				// The payload is expected to be an ArrayList and is copied into a new list before
				// being put in the intent.
				if (msg.getData() != null) {
					ArrayList recommendList = new ArrayList<>(
							(ArrayList) msg.getData());
					DebugLog.info(TAG, "roomList->" + recommendList.size());
					intentStart.putExtra("rooms", recommendList);
				}
				
				intentStart.putExtra("canInvite", canInvite);
				intentStart.putExtra(UserLogin.loginFromKey, getIntent().getStringExtra(UserLogin.loginFromKey));
				startActivity(intentStart);
				finish();
			}
		} else if (msg.getMessageType() == 2109) {
			// Binding result: it needs rc 0 and a payload; otherwise the progress bar is hidden
			// and showRetryDialog offers a new profile fetch.
			if (msg.getRc() == 0 && msg.getData() != null) {
				ChatRoomMessage bindInfo = (ChatRoomMessage) msg.getData();
				// This path requires the loginer to be a GenericOpenLogin.
				GenericOpenLogin genericLoginer = (GenericOpenLogin) loginer;
				DebugLog.info("OpenPlatformRegisting", "getToken==" + bindInfo.token);
				// The token already held by the loginer replaces the one in the reply, so the
				// stored login info keeps the existing token with the reply's other fields.
				bindInfo.token = genericLoginer.getLoginInfo().token;
				DebugLog.info("OpenPlatformRegisting", "getToken==" + bindInfo.token);
				genericLoginer.setLoginInfo(bindInfo);
				genericLoginer.startRegister(this);
				finish();
			} else {
				progressBar.setVisibility(View.GONE);
				showRetryDialog();
			}
		}
	}
	
	/**
	 * Same choices as the failed-profile case of type 301, without changing the status text: retry
	 * fetches the profile again, and cancel finishes the activity.
	 */
	private void showRetryDialog(){
		CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(getString(R.string.get_userinfo_failed));
		builder.setPositiveButton(R.string.kk_retry, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressBar.setVisibility(View.VISIBLE);
				statusText.setText(R.string.userinfo_syncing);
				loginer.fetchUserInfo(OpenPlatformRegiste.this);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create().show();
	}
}
