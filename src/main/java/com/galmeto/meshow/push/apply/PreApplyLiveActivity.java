/*
 * Lets the user choose a personal or a family live application; each button loads its target
 * screen by class name, starts it for a result and records a stat. The shared
 * ApplyLiveHelper.loaded flag is cleared on creation. When any started screen returns, this screen
 * closes only if that flag has been set to true in the meantime. The personal button shows only
 * when the app config enables personal applications.
 */
package com.galmeto.meshow.push.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.apply.ApplyLiveHelper;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.push.R;

public class PreApplyLiveActivity extends BaseActivity
{
    public static final String TAG = PreApplyLiveActivity.class.getSimpleName();
    private ApplyLiveHelper applyConfig;
    private Button personalButton,familyButton;
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.kk_activity_pre_apply_live);
        initViews();
        bindClickListeners();
    }
    private void bindClickListeners()
    {
    	personalButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// If the class can't be found, the exception is printed, nothing opens and no
					// stat is recorded, since the stat comes after the start.
					Intent intent = new Intent(PreApplyLiveActivity.this, Class.forName("com.galmeto.meshow.zmcert.ApplyPersonalActivity"));
					// Only the personal screen gets this extra, with TAG as both key and value.
					intent.putExtra(TAG, TAG);
					startActivityForResult(intent, 0);
					StatRemark.insertPage(PreApplyLiveActivity.this,"203","20302");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
    	
    	familyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(PreApplyLiveActivity.this, Class.forName("com.galmeto.meshow.zmcert.ApplyFamilyActivity"));
					startActivityForResult(intent, 0);
					StatRemark.insertPage(PreApplyLiveActivity.this,"203","20303");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
    }

    private void initViews()
    {
    	findViewById(R.id.title_bar).setBackgroundColor(getResources().getColor(R.color.kk_ffffff));
    	ImageView left = (ImageView)findViewById(R.id.left_bt);
    	TextView title = (TextView)findViewById(R.id.kk_title_text);
    	applyConfig = ApplyLiveHelper.getInstance();
    	// Clearing the flag here means a true value in onActivityResult must have been set after
    	// this screen opened.
    	applyConfig.loaded = false;
    	personalButton = (Button) findViewById(R.id.kk_pre_apply_personal_btn);
    	familyButton = (Button) findViewById(R.id.kk_pre_apply_famliy_btn);
    	if (left != null) {
    		left.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
    	if (title != null) {
    		title.setText(ResUtil.getString(R.string.main_apply_live_title));
		}
    	if (AppSettings.getInstance().getAppConfig().isPersonalApplyEnabled()) {
    		personalButton.setVisibility(View.VISIBLE);
		}else {
			personalButton.setVisibility(View.GONE);
		}
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request and result codes are ignored; only the shared flag decides whether this
		// screen closes.
		if (applyConfig.loaded && !isFinishing()) {
			finish();
		}
	}
}
