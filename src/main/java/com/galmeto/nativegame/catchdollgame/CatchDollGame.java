/*
 * Catch-doll module. The base GameModule gets its presenter and model from the overridden factory
 * methods: a ClawDollPanel on the shared view and a CatchDollMessageHandler. start also registers
 * the game's price tiers with GameHelper.
 */
package com.galmeto.nativegame.catchdollgame;

import android.content.Context;
import android.view.View;

import com.galmeto.nativegame.BaseGameController;
import com.galmeto.nativegame.GameHelper;
import com.galmeto.nativegame.GameListener;
import com.galmeto.nativegame.GameModule;
import com.galmeto.nativegame.catchdollnet.CatchDollMessageHandler;
import com.galmeto.nativegame.catchdollui.ClawDollPanel;

public class CatchDollGame extends GameModule {
    @Override
    protected GameListener createPresenter() {
        return createUi();
    }

    @Override
    protected BaseGameController createModel() {
        return createMessageHandler();
    }

    public CatchDollGame(Context context, View view) {
        super(context, view);
    }

    /**
     * These factories are protected, so a subclass can swap the panel or the handler without
     * touching the overrides above.
     */
    protected ClawDollPanel createUi() {
        return new ClawDollPanel(view);
    }

    protected CatchDollMessageHandler createMessageHandler(){
        return new CatchDollMessageHandler();
    }

    @Override
    public void start() {
        // The base start runs before the config is registered; the string holds three lvN groups
        // of twelve prices, and each tier is ten times the one before.
        super.start();
        //注册抓娃娃的配置
        GameHelper.getInstance().addConfigPair("GameCatchDoll","lv1:" + "200,300,500,800,1000,1500,2000,3000,4000,6000,8000,10000"
                + ";lv2:" + "2000,3000,5000,8000,10000,15000,20000,30000,40000,60000,80000,100000" + ";lv3:" + "20000,30000,50000,80000,100000,150000,200000,300000,400000,600000,800000,1000000");
    }

    @Override
    public void stop() {
        super.stop();
    }

}
