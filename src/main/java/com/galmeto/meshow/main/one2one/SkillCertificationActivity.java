package com.galmeto.meshow.main.one2one;

import android.os.Bundle;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;

/**
 * Skill certification screen. Opened bare for a new skill, or with the skill to edit as a
 * ContentDetail under the extra "key_skill".
 */
public class SkillCertificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_skill_certification);
        initTitleBar(R.string.kk_skill_chat_aut);
    }
}
