/*
 * Shows a signing guide page on the ActionWebview base with its own layout, and keeps the
 * agreement URL from the "sign_url" extra. Tapping next opens a plain ActionWebview on that URL
 * with the agreement title and then closes the guide; the left button only closes it.
 */
package com.galmeto.meshow.payee.signAgreement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galmeto.bang1.R;
import com.galmeto.meshow.ActionWebview;

public class SignGuideWebView extends ActionWebview implements View.OnClickListener {

    private static final String TAG = SignGuideWebView.class.getSimpleName();
    private String signUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        signUrl = getIntent().getStringExtra("sign_url");
        initViews3();
    }

    @Override
    protected int getLayout() {
        return R.layout.kk_payee_sign_agreement_guide;
    }

    private void  initViews3(){
        // Hides the base screen's right text button; only btn_next gets this activity as its click
        // listener here.
        findViewById(R.id.right_bt_text).setVisibility(View.GONE);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_bt:
                finish();
                break;
            case R.id.btn_next:
                // The URL and title go to the new screen through the "ActionWebview.url" and
                // "ActionWebview.title" extras.
                Intent signWebview = new Intent(this, ActionWebview.class);
                signWebview.putExtra("ActionWebview.url", signUrl);
                signWebview.putExtra("ActionWebview.title", getString(R.string.kk_payee_sign_agreement_title));
                startActivity(signWebview);
                finish();
            default:
                break;
        }
    }
}
