/*
 * Shows contact options for support, with title and tip texts picked from the "From" intent extra.
 * The phone row opens the dialer with the service number. The QQ row opens a QQ chat only when the
 * QQ app is installed and shows a toast otherwise.
 */
package com.galmeto.meshow.main.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.account.findpwd.FindPwdTypeActivity;
import com.galmeto.meshow.room.util.RoomCommonUtils;

public class CustomerServiceActivity extends BaseActivity{

    private String fromPage;
    private String titleText;
    private String tipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_customer_service);
        // The extra may be absent, in which case fromPage is null.
        fromPage = getIntent().getStringExtra("From");
        initViews();
    }

    private void initViews(){
        // Only the simple class name of the find-password screen selects the second set of texts;
        // a null or any other extra gives the default ones.
        if(TextUtils.equals(fromPage, FindPwdTypeActivity.class.getSimpleName())){
            titleText = getString(R.string.kk_find_pwd_failed_btn_tip);
            tipText = getString(R.string.kk_customer_service_tip2);
        }else {
            titleText = getString(R.string.forget);
            tipText = getString(R.string.kk_customer_service_tip1);
        }
        initTitleBar(titleText);
        ((TextView)findViewById(R.id.kk_service_tip)).setText(tipText);
        findViewById(R.id.kk_cus_ser_phone_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callServicePhone();
            }
        });
        findViewById(R.id.kk_cus_ser_qq_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQq();
            }
        });
        findViewById(R.id.kk_cus_ser_wechat_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWeChat();
            }
        });
        ((TextView)findViewById(R.id.kk_service_phone_num)).setText(String.valueOf(KKCommonApplication.servicePhone));
    }

    public void callServicePhone() {
        // ACTION_DIAL only fills in the number in the dialer; the user still places the call, so
        // no call permission is needed.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + KKCommonApplication.servicePhone)));
    }

    public void openQq() {
        // The package check keeps the chat URI from being launched when QQ is absent, and a toast
        // is shown instead.
        boolean isInstall = RoomCommonUtils.isPackageInstalled(this,"com.tencent.mobileqq");
        if(isInstall){
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("mqqwpa://im/chat?chat_type=crm&uin=123456789&version=1&src_type=web&web_src=http:://www.live-site.example")));
        }else{
            CommonUtil.showShortToastById(this, R.string.kk_qq_not_install);
        }
    }

    public void openWeChat(){
    }
}
