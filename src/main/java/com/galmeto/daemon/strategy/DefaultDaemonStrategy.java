package com.galmeto.daemon.strategy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.galmeto.daemon.ComponentSwitch;
import com.galmeto.daemon.DaemonConfig;
import com.galmeto.daemon.DaemonStrategy;

/**
 * Keeps the pair of processes alive by having each one start the other's service: the primary
 * process starts the assist service, the assist process starts the primary service.
 */
public class DefaultDaemonStrategy implements DaemonStrategy {

    protected DaemonConfig config;

    @Override
    public boolean isSupported(Context context) {
        return true;
    }

    @Override
    public void release() {
        if (config != null && config.listener != null) {
            config.listener.onDaemonDead();
        }
    }

    /**
     * Runs in the primary process.
     */
    @Override
    public void start(Context context, DaemonConfig config) {
        this.config = config;
        startPeer(context, config.secondary);
        if (config.listener != null) {
            config.listener.onServiceStart(context);
        }
    }

    /**
     * Runs in the assist process.
     */
    @Override
    public void stop(Context context, DaemonConfig config) {
        this.config = config;
        startPeer(context, config.primary);
        if (config.listener != null) {
            config.listener.onAssistStart(context);
        }
    }

    protected void startPeer(Context context, DaemonConfig.ProcessConfig peer) {
        if (!ComponentSwitch.isComponentEnabled(context, peer.receiverName)) {
            ComponentSwitch.setComponentEnabled(context, peer.receiverName);
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), peer.serviceName));
        try {
            context.startService(intent);
        } catch (Exception e) {
            // background start refused by the system
            e.printStackTrace();
        }
    }
}
