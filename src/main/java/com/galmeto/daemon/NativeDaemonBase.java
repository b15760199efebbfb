package com.galmeto.daemon;

import android.content.Context;
import android.support.annotation.Keep;

@Keep
public class NativeDaemonBase {

    protected Context mContext;

    public NativeDaemonBase(Context base) {
        this.mContext = base;
    }

    protected void onDaemonDead () {
        DaemonStrategy.StrategyHolder.getStrategy().release();
    }
}
