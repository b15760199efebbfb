/*
 * Shows a ranking screen made of a title bar with only the back button and an AnswerRankPanel
 * built on the rank root view. The panel's loading is resumed, paused and released along with the
 * activity's resume, pause and destroy.
 */
package com.galmeto.meshow.room.answer;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.answer.preview.AnswerRankPanel;

public class AnswerRankActivity extends BaseActivity {
    private static final String TAG = AnswerRankActivity.class.getSimpleName();
    private AnswerRankPanel rankView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_meshow_answer_rank_activity_layout);

        initViews();
    }

    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.kk_title_text);
        titleText.setText(R.string.kk_meshow_answer_rank_title);

        ImageView titleBack = (ImageView) findViewById(R.id.left_bt);
        titleBack.setOnClickListener(new View.OnClickListener() {
            // Before the normal back handling, sets the justLoggedIn flag on the activity
            // callback, cast to BaseActivityCallback.
            public void onClick(View v) {
                ((BaseActivityCallback) callback).justLoggedIn.set(true);
                onBackPressed();
            }
        });

        View rightBt = findViewById(R.id.right_bt);
        // INVISIBLE rather than GONE, so the button still takes its space in the title bar.
        rightBt.setVisibility(View.INVISIBLE);

        rankView = new AnswerRankPanel(this, findViewById(R.id.answer_rank_root));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (rankView != null) {
            rankView.resumeLoading();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (rankView != null) {
            rankView.pauseLoading();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (rankView != null) {
            rankView.release();
        }
    }
}
