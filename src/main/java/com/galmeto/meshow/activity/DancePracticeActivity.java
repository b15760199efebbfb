package com.galmeto.meshow.activity;

import android.os.Bundle;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;

/**
 * The dance practice screen that the play-together hall opens. The code names only its layout,
 * kk_dance_pratice_activity; what the practice itself does lives in the push room's dance mode.
 */
public class DancePracticeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_dance_pratice_activity);
    }
}
