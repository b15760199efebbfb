/*
 * Shows the recharged amount after a successful payment. A gift row linking to a first-charge web
 * page appears only when both a gift package and first-charge info were passed in. A banner image
 * comes from the other-activity info and opens its link when tapped. All data comes from the
 * launching intent's extras. finish is overridden so every close through it reports RESULT_OK to
 * the caller.
 */
package com.galmeto.fillmoney;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.j.SectionInfo;
import com.galmeto.kkcommon.j.TagInfo;
import com.galmeto.kkcommon.struct.AdInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkfillmoney.R;
import com.galmeto.meshow.ActionWebview;

public class PaySuccessActivity extends BaseActivity {
    private final String tag = PaySuccessActivity.class.getSimpleName();
    private TextView moneyNumText;
    private TextView contributionText;
    private TextView giftText;
    private TextView rightButtonText;
    private LinearLayout giftLayout;
    private long xiubi;
    private SectionInfo giftPackage;
    private AdInfo otherActivityInfo;
    private AdInfo firstChargeInfo;
    private ImageView bannerView;
    private View giftView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_charge_success_layout);
        initViews();
        bindData();
    }

    private void bindData() {
        // Without extras, xiubi stays 0 and every info object stays null, so only the formatted
        // amount is shown.
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            xiubi = extra.getLong("xiubi");
            giftPackage = (SectionInfo) extra.getSerializable("package");
            otherActivityInfo = (AdInfo) extra.getSerializable("mOtherActivity");
            firstChargeInfo = (AdInfo) extra.getSerializable("mFirstChargeActivity");
        }
        moneyNumText.setText(CommonUtil.formatNumber(xiubi));
        // With no gift package, the banner separator line is made visible instead.
        if (null == giftPackage) {
            findViewById(R.id.kk_pay_success_banner_line).setVisibility(View.VISIBLE);
        }

        // Both this block and the next use the same condition: the gift view and the gift row
        // appear only when the package and the first-charge info are both present.
        if (null != giftPackage && null != firstChargeInfo) {
            findViewById(R.id.kk_pay_success_gift_view).setVisibility(View.VISIBLE);
        }

        if (null != giftPackage && null != firstChargeInfo) {
            DebugLog.info(tag, giftPackage.total + "");
            giftLayout.setVisibility(View.VISIBLE);
            // Built as prefix string + total + suffix string; a total of 3, for example, sits
            // between the two resource texts.
            giftText.setText(getString(R.string.kk_pay_success_gift) + giftPackage.total + getString(R.string.kk_pay_success_gift_package));
            giftLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PaySuccessActivity.this, ActionWebview.class);
                    intent.putExtra("ActionWebview.url", firstChargeInfo.linkUrl);
                    intent.putExtra("ActionWebview.title", getString(R.string.activity_notify));
                    intent.putExtra("com.galmeto.meshow.ActionWebview.shareContent", firstChargeInfo.shareContent);
                    intent.putExtra("com.galmeto.meshow.ActionWebview.shareImageUrl", firstChargeInfo.shareImageUrl);
                    intent.putExtra("com.galmeto.meshow.ActionWebview.shareUrl", firstChargeInfo.shareUrl);
                    startActivity(intent);
                    // Goes through the overridden finish, so RESULT_OK is set before closing.
                    finish();
                }
            });

            // Each stored TagInfo whose id equals giftPackage.pageSize gets count set to 1;
            // entries that don't match are untouched, and no match changes nothing.
            for (TagInfo locInfo: CommonSettings.getInstance().getDownloadTasks()) {
                if (locInfo.id == giftPackage.pageSize) {
                    locInfo.count = 1;
                }
            }
        }

        if (otherActivityInfo != null) {
            // The banner image is loaded as a bitmap only when other-activity info was passed in;
            // otherwise the ImageView keeps its layout content.
            Glide.with(this).load(otherActivityInfo.imageUrl).asBitmap().into(bannerView);
        }
    }

    private void initViews() {
        // The left button is hidden, so the right-hand finish label is the screen's on-screen
        // exit.
        findViewById(R.id.left_bt).setVisibility(View.GONE);
        TextView titleView = (TextView) findViewById(R.id.kk_title_text);
        titleView.setText(R.string.kk_charge_result);

        rightButtonText = (TextView) findViewById(R.id.right_bt_text);
        rightButtonText.setText(R.string.kk_finish);
        rightButtonText.setTextColor(getResources().getColor(R.color.kk_474747));
        rightButtonText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        moneyNumText = (TextView) findViewById(R.id.kk_pay_success_money_num);
        contributionText = (TextView) findViewById(R.id.kk_pay_success_money_contribution);
        giftText = (TextView) findViewById(R.id.kk_pay_success_money_gift);
        giftLayout = (LinearLayout) findViewById(R.id.kk_pay_success_gift_ll);
        giftView = findViewById(R.id.kk_pay_success_gift_view);

        bannerView = (ImageView) findViewById(R.id.kk_pay_success_banner);
        bannerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap does nothing when there is no info object or its link is null or empty.
                if (otherActivityInfo != null && !TextUtils.isEmpty(otherActivityInfo.linkUrl)) {
                    Intent intent = new Intent(PaySuccessActivity.this, ActionWebview.class);
                    intent.putExtra("ActionWebview.url", otherActivityInfo.linkUrl);
                    intent.putExtra("ActionWebview.title", getString(R.string.activity_notify));
                    intent.putExtra("com.galmeto.meshow.ActionWebview.shareContent", otherActivityInfo.shareContent);
                    intent.putExtra("com.galmeto.meshow.ActionWebview.shareImageUrl", otherActivityInfo.shareImageUrl);
                    intent.putExtra("com.galmeto.meshow.ActionWebview.shareUrl", otherActivityInfo.shareUrl);
                    startActivity(intent);
                    StatRemark.insertPage(PaySuccessActivity.this, "67", "6701");
                    PaySuccessActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void finish() {
        // The result is set before super.finish so it is delivered; this covers the back press,
        // the right-hand button and both link taps.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
