/*
 * Applies one progress value to a view on the thread it is posted to. A TextView, given a context,
 * shows the loading string followed by the percent; a ProgressBar takes the value directly; a
 * ProgressDialog takes it only between 1 and 99; any other object is only logged.
 */
package com.galmeto.kkcommon.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.DebugLog;

public class PercentRunnable implements Runnable {
	
	private final String logTag = "PercentRunnable";
	
	private int percent = 0;
	private Object percentView;
	private Context context;
	
	public PercentRunnable(Context context, int percent, Object atPercent) {
		this.context = context;
		this.percent = percent;
		percentView = atPercent;
	}

	@Override
	public void run() {
		DebugLog.info("PercentRunnable", "runnable==>" + percent + ", percentView=" + percentView);
		if (percentView != null) {
			if (percentView instanceof TextView) {
				if (context != null)
					((TextView)percentView).setText(context.getString(R.string.kk_loading)+percent + "%");
			} else if (percentView instanceof ProgressBar) {
				((ProgressBar) percentView).setProgress(percent);
			} else if (percentView instanceof ProgressDialog) {
				if (percent > 0 && percent < 100)
					((ProgressDialog) percentView).setProgress(percent);
			} else {
				DebugLog.verbose("PercentRunnable", "==>illegal View");
			}
		}
		
	}

}
