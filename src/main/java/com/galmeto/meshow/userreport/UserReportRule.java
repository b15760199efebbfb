/*
 * Shows the report rules screen: a titled page whose back button finishes it, with the rule body
 * displayed as HTML. The right-hand button is set INVISIBLE rather than GONE, so it still keeps
 * its space in the title bar layout.
 */
package com.galmeto.meshow.userreport;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.meshow.room.util.RoomCommonUtils;

public class UserReportRule extends BaseActivity {

	private TextView ruleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_user_report_rule);
		
		((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_user_report_rule_title);
		findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);
		ImageView leftImage = (ImageView) findViewById(R.id.left_bt);
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserReportRule.this.finish();
			}
		});
		
		ruleText = (TextView) findViewById(R.id.report_rule);
		// The rule text comes from RoomCommonUtils.readRuleText and is rendered through
		// Html.fromHtml.
		ruleText.setText(Html.fromHtml(RoomCommonUtils.readRuleText(this)));
	}
}
