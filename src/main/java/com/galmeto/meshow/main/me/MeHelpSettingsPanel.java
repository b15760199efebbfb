/*
 * Wires the help and settings rows of a given root view. The help tap opens an external chat
 * through a custom-scheme URI when a specific package is installed, or shows a toast otherwise.
 * The settings tap opens SettingActivity. Each tap records a stat page event, and the class holds
 * no state beyond its context and root view.
 */
package com.galmeto.meshow.main.me;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.main.more.SettingActivity;
import com.galmeto.meshow.room.util.RoomCommonUtils;

class MeHelpSettingsPanel implements View.OnClickListener {

    private Context context;
    private View rootView;

    MeHelpSettingsPanel(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        initListeners();
    }

    /**
     * Both ids must exist in rootView; a null lookup would fail at setOnClickListener during
     * construction.
     */
    private void initListeners() {
        View helpPanel = rootView.findViewById(R.id.me_help_panel);
        View setPanel = rootView.findViewById(R.id.me_set_panel);
        helpPanel.setOnClickListener(this);
        setPanel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_help_panel:
                //链接到qq
                if (RoomCommonUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("mqqwpa://im/chat?chat_type=crm&uin=123456789"));
                    context.startActivity(intent);
                } else {
                    CommonUtil.showShortToastById(context, R.string.kk_qq_not_install);
                }
                // Recorded on both branches, including when only the toast was shown.
                StatRemark.insertPage(context, "217", "21711");
                break;

            case R.id.me_set_panel:
                Intent intent = new Intent(context, SettingActivity.class);
                context.startActivity(intent);
                StatRemark.insertPage(context, "217", "21712");
                break;
        }
    }
}
