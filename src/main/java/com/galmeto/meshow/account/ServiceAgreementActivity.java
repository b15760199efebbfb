/*
 * Shows a titled page of HTML-formatted text, by default the service agreement, whose title and
 * body string resources an intent can replace with the extras "resTitleId" and "resId".
 */
package com.galmeto.meshow.account;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.util.KkHtmlTagHandler;
import com.galmeto.kkcommon.util.StatRemark;

public class ServiceAgreementActivity extends BaseActivity {
    private static final String TAG = ServiceAgreementActivity.class.getSimpleName();

    int titleResId = R.string.kk_meshow_agreement_title;
    int contentResId = R.string.service_agreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_service_agreement);
        // A missing extra falls back to the same resource as the field's initial value.
        titleResId = getIntent().getIntExtra("resTitleId", R.string.kk_meshow_agreement_title);
        contentResId = getIntent().getIntExtra("resId", R.string.service_agreement);
        initViews();
    }

    /**
     * Hides the right title button and fills the title and body; the body string is parsed as HTML
     * with no image getter and KkHtmlTagHandler for tags Html does not handle itself.
     */
    private void initViews() {
        ImageView left = (ImageView) findViewById(R.id.left_bt);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRemark.insertPage(ServiceAgreementActivity.this, "58","98");
                finish();
            }
        });
        findViewById(R.id.right_bt).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.kk_title_text)).setText(titleResId);
        ((TextView) findViewById(R.id.textView)).setText(Html.fromHtml(getString(contentResId), null, new KkHtmlTagHandler()));

    }


    @Override
    protected void onResume() {
        // Set before super.onResume so the page name is already in place when the base class
        // resumes.
        BaseActivityCallback.pageName="58";
        super.onResume();
    }
}
