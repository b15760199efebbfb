/*
 * Shows a static screen whose title, info text and tips come from the launching intent's "title",
 * "info" and "tips" extras. Each one is applied only when it is non-empty, so otherwise the
 * layout's own text stays.
 */
package com.galmeto.meshow.push.apply;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.meshow.push.R;

public class ApplingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_activity_apply_appling);
		
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
			initTitleBar(title);
		}
		
		String info = getIntent().getStringExtra("info");
		if (!TextUtils.isEmpty(info)) {
			((TextView)findViewById(R.id.info)).setText(info);
		}
		
		// Read as a CharSequence so that styled text keeps its spans.
		CharSequence tips = getIntent().getCharSequenceExtra("tips");
		if (!TextUtils.isEmpty(tips)) {
			((TextView)findViewById(R.id.tips)).setText(tips);
		}
	}
	
}
