/*
 * Opens one play section: it reads the play type, category id, post and title from the launching
 * Intent, reports a page-view statistic for the type, and puts the matching fragment into
 * view_content. The same values are passed to the child fragment as a Bundle. The activity
 * registers itself with KKCommonApplication in onCreate and unregisters in onDestroy.
 */
package com.galmeto.meshow.main.playtogether;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.main.one2one.One2OneFragment;

/**
 * 魔力玩派
 */
public class PlayActivity extends FragmentActivity {

    private int playType;
    private int playCataId;
    private String playPost;
    private String playTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KKCommonApplication.getInstance().pushActivity(this);
        setContentView(R.layout.kk_activity_play_together);
        Intent intent = getIntent();
        // Missing extras fall back to 0 for the two numbers and null for the two strings.
        playType = intent.getIntExtra("key_play_type", 0);
        playCataId = intent.getIntExtra("key_play_cataId", 0);
        playPost = intent.getStringExtra("key_play_post");
        playTitle = intent.getStringExtra("key_play_title");
        // 上报页面进入，记录消息来源
        reportPlayType();

        showFragment(playType);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the pushActivity call in onCreate.
        KKCommonApplication.getInstance().popActivity(this);
    }

    //根据玩派类型显示相应fragment
    private void showFragment(int playType) {
        // Type 1 gets a One2OneFragment without arguments, types 2 and 5 get their own
        // sub-fragments, and every other type, including 0 from a missing extra, gets a
        // HallInfoFragment.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (playType) {
            case 1://1对1
                One2OneFragment one2OneFragment = new One2OneFragment();
                transaction.replace(R.id.view_content, one2OneFragment);
                break;
            case 2:
                PlaySubFragment playSubFragment = PlaySubFragment.newInstance(buildArguments());
                transaction.replace(R.id.view_content, playSubFragment);
                break;
            case 5:
                AudioSubFragment audioSubFragment = AudioSubFragment.newInstance(buildArguments());
                transaction.replace(R.id.view_content, audioSubFragment);
                break;
            default:
                transaction.replace(R.id.view_content, HallInfoFragment.newInstance(buildArguments()));
                break;
        }
        transaction.commit();
    }

    /**
     * 生成子fragment参数
     */
    private Bundle buildArguments() {
        // These keys must match the ones the child fragments read, such as
        // AudioSubFragment.readArguments.
        Bundle bundle = new Bundle();
        bundle.putString("data_post", playPost);
        bundle.putInt("data_cataid", playCataId);
        bundle.putString("data_title", playTitle);
        bundle.putInt("data_type", playType);
        return bundle;
    }

    private void reportPlayType() {
        // Types 1 to 8 each report their own page code under 433; any other type reports nothing.
        switch (playType) {
            case 1:
                StatRemark.insertPage(this, "433", "43301");
                break;
            case 2:
                StatRemark.insertPage(this, "433", "43303");
                break;
            case 3:
                StatRemark.insertPage(this, "433", "43302");
                break;
            case 4:
                StatRemark.insertPage(this, "433", "43304");
                break;
            case 5:
                StatRemark.insertPage(this, "433", "43306");
                break;
            case 6:
                StatRemark.insertPage(this, "433", "43305");
                break;
            case 7:
                StatRemark.insertPage(this, "433", "43307");
                break;
            case 8:
                StatRemark.insertPage(this, "433", "43308");
                break;
        }
    }

}
