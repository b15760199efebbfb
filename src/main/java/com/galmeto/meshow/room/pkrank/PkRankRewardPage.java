/*
 * Drives the season reward tab: a header with the season name and gold pool, the ranked list
 * through PkRankRewardAdapter, an empty-state text, and a prompt panel that the icon opens and a
 * tap on the body closes. The views are wired once during construction. Callers then push data
 * through showSeasonInfo and showRewards, and onInit blanks the header and empties the adapter. A
 * tap on a row becomes that entry's userId and goes to OnUserClickListener.
 */
package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.CurrentSeasonInfo;
import com.galmeto.kkcommon.struct.SeasonStrongestKingInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.goldtask.GoldTaskViewBase;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

/**
 * 奖励榜单
 */
public class PkRankRewardPage extends GoldTaskViewBase {
    private Context context;
    private LinearLayout bodyLayout;
    private LinearLayout promptContent;
    private ImageView promptIcon;

    private TextView seasonNameText;
    private TextView goldPoolText;

    private RecyclerView rewardRecycler;
    private PkRankRewardAdapter rewardAdapter;
    private TextView emptyText;

    /**
     * May be null; row taps are then dropped.
     */
    private OnUserClickListener listener;

    public PkRankRewardPage(Context context, View view) {
        super(context, view);
        this.context = context;
        initViews();
    }

    public void setOnUserClickListener(OnUserClickListener listener){
        this.listener = listener;
    }

    /**
     * Every other method uses the fields assigned here, so this must run before any data is shown.
     */
    private void initViews(){

        bodyLayout = (LinearLayout) findViewById(R.id.body_ll);
        promptIcon = (ImageView) findViewById(R.id.prompt_iv);

        promptContent = (LinearLayout) findViewById(R.id.prompt_content);

        seasonNameText = (TextView) findViewById(R.id.season_name);
        goldPoolText = (TextView) findViewById(R.id.gold_pool);
        emptyText = (TextView) findViewById(R.id.empty_tv);
        rewardRecycler = (RecyclerView) findViewById(R.id.pk_rank_reward_rv);

        rewardRecycler.setItemAnimator(new DefaultItemAnimator());
        rewardRecycler.setLayoutManager(new LinearLayoutManager(context));
        rewardAdapter = new PkRankRewardAdapter(context);
        // Connects the adapter to the page listener; entries that are null, or taps made while no
        // listener is set, are ignored.
        rewardAdapter.setOnRewardClickListener(new PkRankRewardAdapter.OnRewardClickListener() {
            @Override
            public void onRewardClick(SeasonStrongestKingInfo info) {
                if (listener != null && info != null){
                    listener.onUserClick(info.userId);
                }
            }
        });
        rewardRecycler.setAdapter(rewardAdapter);

        // The icon only opens the prompt. Closing it is done by the body click handler below.
        promptIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptContent.setVisibility(View.VISIBLE);
            }
        });

        // A tap on the body hides the prompt only while it is visible; otherwise it does nothing.
        bodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (promptContent.getVisibility() == View.VISIBLE){
                    promptContent.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A null seasonInfo leaves the header untouched, and an empty season name keeps the previous
     * text. The gold pool is always rewritten, with a trailing space.
     */
    public void showSeasonInfo(CurrentSeasonInfo seasonInfo){
        if (seasonInfo != null){
            if (!TextUtils.isEmpty(seasonInfo.seasonName)){
                seasonNameText.setText(seasonInfo.seasonName);
            }

            goldPoolText.setText(CommonUtil.formatCount(seasonInfo.goldPool) + " ");
        }
    }

    private void clearSeasonInfo(){
        seasonNameText.setText("");
        goldPoolText.setText("");
    }

    /**
     * A null or empty list swaps in the empty text without calling setRewards, so the adapter
     * keeps its earlier rows hidden behind it.
     */
    public void showRewards(ArrayList<SeasonStrongestKingInfo> list){

        if (list == null || list.size() == 0){
            emptyText.setVisibility(View.VISIBLE);
            rewardRecycler.setVisibility(View.GONE);
        }else {
            emptyText.setVisibility(View.GONE);
            rewardRecycler.setVisibility(View.VISIBLE);
            rewardAdapter.setRewards(list);
        }
    }

    /**
     * Blanks both header texts and empties the adapter.
     */
    @Override
    protected void onInit() {
        super.onInit();
        clearSeasonInfo();
        if (rewardAdapter != null){
            rewardAdapter.clear();
        }
    }

    public interface OnUserClickListener{
        void onUserClick(long userId);
    }
}
