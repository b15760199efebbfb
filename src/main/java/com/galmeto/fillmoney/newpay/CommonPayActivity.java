/*
 * Base activity for payment screens. It reads the room id from the launching intent and offers
 * helpers to open a web page, report success with payBundle, open the failure screen or show an
 * error toast. Subclasses set payBundle before notifyPaySuccess so its values reach the success
 * screen.
 */
package com.galmeto.fillmoney.newpay;

import android.content.Intent;
import android.os.Bundle;

import com.galmeto.fillmoney.PayFailActivity;
import com.galmeto.fillmoney.PaySuccessActivity;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkfillmoney.R;
import com.galmeto.meshow.ActionWebview;

public class CommonPayActivity  extends BaseActivity {
	protected long roomId;
	protected Bundle payBundle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		readRoomId();
	}
	private void readRoomId(){
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent.
		this.roomId = intent.getLongExtra("PaymentMethods.roomid", 0);
	}

	protected void openActionWebview(String url) {
		Intent wintent = new Intent(this, ActionWebview.class);
		wintent.putExtra("ActionWebview.url", url);
		wintent.putExtra("ActionWebview.title", getString(R.string.activity_notify));
		startActivity(wintent);
	}
	protected void notifyPaySuccess(){
		Intent intent = new Intent(this, PaySuccessActivity.class);
		// Without a payBundle, the success screen starts with no extras.
		if (this.payBundle != null) {
			intent.putExtras(this.payBundle);
		}
		// The result comes back with request code 18.
		startActivityForResult(intent, 18);
	}
	protected void handlePayFailure(){
		Intent intent = new Intent(this, PayFailActivity.class);
		startActivity(intent);
	}

	protected void showPayError(String msg) {
		CommonUtil.showShortToast(this, msg);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
