package com.galmeto.meshow.main.more;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.meshow.AppSettings;

/**
 * IM settings opened from the settings (request code 1) and from the IM views: who may send private
 * messages (1 all, 2 the users followed, 3 from an actor or rich level on). Leaving the screen hands
 * the choice back as im_setting_type, im_setting_limit_actor_level and im_setting_limit_rich_level;
 * the caller sends it to the server and stores it.
 */
public class ImSettingActivity extends BaseActivity {
    private RadioGroup typeGroup;
    private EditText actorLevelEdit;
    private EditText richLevelEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_more_im_setting);
        initTitleBar(R.string.more_setting_im);
        typeGroup = (RadioGroup) findViewById(R.id.im_setting_type);
        actorLevelEdit = (EditText) findViewById(R.id.im_setting_actor_level);
        richLevelEdit = (EditText) findViewById(R.id.im_setting_rich_level);
        int type = AppSettings.getInstance().getImSettingType();
        typeGroup.check(type == 2 ? R.id.im_setting_attention : type == 3 ? R.id.im_setting_limit : R.id.im_setting_all);
        actorLevelEdit.setText(String.valueOf(AppSettings.getInstance().getImLimitActorLevel()));
        richLevelEdit.setText(String.valueOf(AppSettings.getInstance().getImLimitRichLevel()));
    }

    @Override
    public void onBackPressed() {
        int checked = typeGroup.getCheckedRadioButtonId();
        Intent data = new Intent();
        data.putExtra("im_setting_type", checked == R.id.im_setting_attention ? 2 : checked == R.id.im_setting_limit ? 3 : 1);
        data.putExtra("im_setting_limit_actor_level", level(actorLevelEdit));
        data.putExtra("im_setting_limit_rich_level", level(richLevelEdit));
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    private int level(EditText edit) {
        String text = edit.getText().toString().trim();
        return TextUtils.isDigitsOnly(text) && !TextUtils.isEmpty(text) ? Integer.parseInt(text) : 1;
    }
}
