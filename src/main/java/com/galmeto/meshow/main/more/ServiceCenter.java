/*
 * Hosts two tabs, FeedBack and ServerServiceCenter, in a TabHost whose own indicators are empty
 * views, and draws its own labels and a sliding indicator instead. userClick and serviceClick
 * switch tabs through selectTab, which sets currentTab and the label colours. They then animate
 * the indicator from lastTab to currentTab, and only afterwards update lastTab, so the animation
 * starts from the previous tab.
 */
package com.galmeto.meshow.main.more;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.util.StatRemark;

public class ServiceCenter extends TabActivity {

	private RelativeLayout.LayoutParams indicatorParams;
	private View indicatorView;// 指示器view
	private int lastTab; // 最后选中的tab
	private int currentTab; // 当前选中的tab
	private static int inactiveColor = Color.parseColor("#626262");
	private static int activeColor = Color.parseColor("#f4645e");
	private TextView titleView;
	private TextView userTab;
	private TextView serviceTab;
	/**
	 * Left margin of the indicator. With screenWidth 1080 and density 3 it is (540 - 180) / 2 =
	 * 180 pixels.
	 */
	private final int indicatorMargin = (int) ((AppConfig.screenWidth / 2 - 60.0F * AppConfig.density) / 2.0F);

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_service_center);

		initViews();

	}

	private void animateIndicator(int indicatorTo) {
		// A slide still running from an earlier tap is cleared, so the new slide always starts
		// from lastTab's offset.
		indicatorView.clearAnimation();
		if (indicatorView.getAnimation() == null || indicatorView.getAnimation().hasEnded()) {
			// 开始移动
			int indicatorFrom = lastTab * (AppConfig.screenWidth) / 2;
			int indicatorEnd = indicatorTo * (AppConfig.screenWidth) / 2;
			TranslateAnimation anim = new TranslateAnimation(indicatorFrom, indicatorEnd, 0, 0);
			anim.setDuration(250);// 动画持续时间
			anim.setFillAfter(true);
			anim.setFillEnabled(true);
			indicatorView.startAnimation(anim);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.kk_title_text);
		titleView.setText(getString(R.string.kk_customer_service_center_title));

		indicatorView = findViewById(R.id.tab_service_idx_view);

		ImageView leftButton = (ImageView) findViewById(R.id.left_bt);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The left button finishes the activity whichever tab is current.
				if (currentTab == 0) {
					finish();
				}
				if (currentTab == 1) {
					finish();
				}
			}
		});

		findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);

		userTab = (TextView) findViewById(R.id.tab_user);
		serviceTab = (TextView) findViewById(R.id.tab_service);

		TabHost tabhost = getTabHost();
		View viewUser = new View(this);
		Intent ifeed = new Intent(this, FeedBack.class);
		tabhost.addTab(tabhost.newTabSpec("user").setIndicator(viewUser).setContent(ifeed));

		View viewService = new View(this);
		Intent iknown = new Intent(this, ServerServiceCenter.class);
		tabhost.addTab(tabhost.newTabSpec("service").setIndicator(viewService).setContent(iknown));
		// On creation currentTab is 0, so the user tab is selected, and the indicator animates
		// from 0 to 0, placing it without movement.
		selectTab(currentTab);
		animateIndicator(currentTab); // 触发一次指针动画init
		lastTab = currentTab;

		indicatorParams = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
		indicatorParams.leftMargin = indicatorMargin;
		indicatorView.setLayoutParams(indicatorParams);

	}

	public void userClick(View view) {
		// Tapping the tab already shown does nothing and reports no stat.
		if (currentTab != 0) {
			selectTab(0);
			animateIndicator(currentTab); // 触发一次指针动画init
			lastTab = currentTab;
			StatRemark.report(this, "170", "17001");
		}
	}

	public void serviceClick(View view) {
		if (currentTab != 1) {
			selectTab(1);
			animateIndicator(currentTab); // 触发一次指针动画init
			lastTab = currentTab;
			StatRemark.report(this, "171", "17101");
		}
	}

	private void selectTab(int i) {
		TabHost tabhost = getTabHost();
		String Tab = null;
		switch (i) {
		case 0:
			currentTab = 0;
			Tab = "user";
			userTab.setTextColor(activeColor);
			serviceTab.setTextColor(inactiveColor);
			break;
		case 1:
			currentTab = 1;
			Tab = "service";
			userTab.setTextColor(inactiveColor);
			serviceTab.setTextColor(activeColor);
			break;
		default:
			break;
		}
		// An index other than 0 or 1 changes neither the tab nor currentTab.
		if (Tab != null) {
			tabhost.setCurrentTabByTag(Tab);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Message type 2000 is sent only when pausing without finishing, as ServerServiceCenter
		// also does.
		if (!isFinishing()) {
			AppMessage msg = new AppMessage(2000, 0L, 0, null, null, null);
			MessageCenter.getInstance().sendMessage(msg);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the whole tab host rather than switching tabs.
		finish();
	}
}
