/*
 * Hosts the rule tab. It inflates kk_pk_rank_rule_layout and keeps one PkRankRuleModel and one
 * PkRankRuleView in the inherited model and controller fields. The rule web page is loaded the
 * first time onPause runs. The locked flag stops later onPause calls from reloading until onEnd
 * clears it.
 */
package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.goldtask.BaseGoldTaskView;
import com.galmeto.meshow.goldtask.GoldTaskBase;
import com.galmeto.meshow.goldtask.GoldTaskViewBase;
import com.galmeto.meshow.room.R;

/**
 * PK排位赛规则
 */
public class PkRankRulePage extends BaseGoldTaskView {
    private Context context;

    public PkRankRulePage(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected GoldTaskViewBase createController(View view) {
        return createRuleView(view);
    }

    @Override
    protected GoldTaskBase createModel() {
        return createRuleModel();
    }

    @Override
    protected View createView(LayoutInflater in) {
        return in.inflate(R.layout.kk_pk_rank_rule_layout,null);
    }

    @Override
    public void onPause() {
        DebugLog.verbose("pkrank","PKRankRulePage---onPageSelected");
        // Loads only when no load has been done since the last onEnd and the controller exists,
        // then sets locked.
        if (!locked && controller != null){
            ((PkRankRuleView)controller).loadRulePage();
            locked = true;
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onEnd() {
        super.onEnd();
        locked = false;
    }

    /**
     * Creates the model lazily; later calls return the same instance.
     */
    protected PkRankRuleModel createRuleModel(){
        if (model == null){
            model = new PkRankRuleModel();
        }
        return (PkRankRuleModel)model;
    }

    /**
     * Creates the controller lazily around the given view; later calls ignore the view and return
     * the existing instance.
     */
    protected PkRankRuleView createRuleView(View view){
        if (controller == null){
            controller = new PkRankRuleView(context,view);
        }

        return (PkRankRuleView) controller;
    }

}
