/*
 * Previews a captured photo from the "img_path" extra, with a front or back overlay picked by the
 * "ori" extra. "Use" finishes with RESULT_OK, which the camera screen turns into returning its
 * saved path. "Reset" and back finish without a result, so the camera screen stays open for
 * another shot.
 */
package com.galmeto.meshow.push.apply;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.meshow.push.R;

public class ApplyShowPicActivity extends BaseActivity implements View.OnClickListener {

	private ImageView picView;
	private String imagePath;
	private int orientation;
	
	private final int frontOrientation = 11;
	private final int backOrientation = 12;
	
	private ImageView frontView;
	private ImageView backView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_activity_apply_show_pic);
		
		orientation = getIntent().getIntExtra("ori", 0);
		
		initViews();
	}
	
	
	private void initViews() {
		
		frontView = (ImageView) findViewById(R.id.kk_apply_pic_show_front);
		backView = (ImageView) findViewById(R.id.kk_apply_pic_show_back);
		
		imagePath = getIntent().getStringExtra("img_path");
		picView = (ImageView) findViewById(R.id.kk_apply_pic_show_iamge);
		// The img_path string is parsed straight into a Uri for the image view.
		picView.setImageURI(Uri.parse(imagePath));
		
		findViewById(R.id.kk_apply_pic_show_reset_tv).setOnClickListener(this);
		findViewById(R.id.kk_apply_pic_show_use_tv).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Any ori other than frontOrientation, including the default 0, shows the back overlay.
		if (orientation == frontOrientation) {
			frontView.setVisibility(View.VISIBLE);
			backView.setVisibility(View.GONE);
		} else {
			frontView.setVisibility(View.GONE);
			backView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.kk_apply_pic_show_reset_tv) {
			onBackPressed();
		} else if (id == R.id.kk_apply_pic_show_use_tv) {
			// No data is attached, because the caller already holds the file path.
			setResult(RESULT_OK);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
