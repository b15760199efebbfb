/*
 * Shows the PK ranking screen. It reads an optional serialized own-rank record from the launching
 * intent and builds a PkRankPresenter over the root view. It routes row taps to the user card and
 * forwards the resume, pause and destroy callbacks to the presenter.
 */
package com.galmeto.kkcommon.room.pkrank;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.util.CommonUtil;

/**
 * PK排行榜界面
 */
public class PKRankActivity extends BaseActivity{

    private PkRankPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_pk_rank_layout);

        // Stays null when there is no intent or no such extra, and then showMyRank fetches the
        // record from the server instead.
        UserRankMatchInfo myInfo = null;
        if (getIntent() != null) {
            myInfo = (UserRankMatchInfo) getIntent().getSerializableExtra("my_rank_match_info");
        }
        // The presenter finds all its views in its constructor, so it must be created after
        // setContentView and before refresh or showMyRank are called.
        presenter = new PkRankPresenter(this, findViewById(R.id.rootview));
        presenter.setListener(new PkRankPresenter.RankClickListener() {
            @Override
            public void onMyRankClick(UserRankMatchInfo item) {
                // The listener is passed null-safe; a null record opens no card.
                if (item != null) {
                    CommonUtil.startUserCard(PKRankActivity.this, item.userId, false, false, item.portrait, true);
                }
            }
        });
        // Loads page 1 of the list; the own-rank row is filled separately and does not wait for
        // the list.
        presenter.refresh();
        presenter.showMyRank(myInfo);

        ((ImageView) findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null)
            presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null)
            presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null)
            presenter.onDestroy();
    }
}
