package com.galmeto.daemon;

import android.content.Context;
import android.os.Build;

import com.galmeto.daemon.strategy.Api22DaemonStrategy;
import com.galmeto.daemon.strategy.Api23DaemonStrategy;
import com.galmeto.daemon.strategy.DefaultDaemonStrategy;
import com.galmeto.daemon.strategy.MX4ProDaemonStrategy;
import com.galmeto.daemon.strategy.MiDaemonStrategy;

public interface DaemonStrategy {
    boolean isSupported(Context context);

    void release();

    void start(Context context,  DaemonConfig config);

    void stop(Context context, DaemonConfig config);

    /**
     * The strategy is created on the first getStrategy call and the same instance is returned
     * after that.
     */
    class StrategyHolder {

        private static DaemonStrategy instance;

        static DaemonStrategy getStrategy() {
            if (instance != null) return instance;

            // Chosen by API level. 21 picks by model, 22 gets Api22, 23 to 25 share Api23, and any
            // other level, lower or higher, goes through the default branch.
            switch (Build.VERSION.SDK_INT) {
                case Build.VERSION_CODES.LOLLIPOP:

                    // Exact match that ignores case: "mx4 pro" matches, "MX4" does not.
                    if ("MX4 Pro".equalsIgnoreCase(Build.MODEL))
                        instance = new MX4ProDaemonStrategy();
                    else
                        instance = new DefaultDaemonStrategy();

                    break;
                case Build.VERSION_CODES.LOLLIPOP_MR1:
                    instance = new Api22DaemonStrategy();
                    break;
                case Build.VERSION_CODES.M:
                case Build.VERSION_CODES.N:
                case Build.VERSION_CODES.N_MR1:
                    instance = new Api23DaemonStrategy();
                    break;
                default:

                    // Prefix test on the lower-cased model, so "MI 6" and "Mix 2" both match. The
                    // null checks guard toLowerCase.
                    if (Build.MODEL != null && Build.MODEL.toLowerCase().startsWith("mi"))
                        instance = new MiDaemonStrategy();
                    else if (Build.MODEL != null && Build.MODEL.toLowerCase().startsWith("a31"))
                        instance = new DefaultDaemonStrategy();
                    else if (Build.BRAND != null && Build.BRAND.toLowerCase().startsWith("smartisan"))
                        instance = new DefaultDaemonStrategy();
                    else
                        instance = new DefaultDaemonStrategy();
                    break;
            }
            return instance;
        }
    }
}
