package com.galmeto.daemon;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Both helpers act on a component in this app's own package, named by the class name in cls.
 */
public class ComponentSwitch {

    public static void setComponentEnabled(Context context, String cls) {
        ComponentName cn = new ComponentName(context.getPackageName(), cls);

        PackageManager pm = context.getPackageManager();
        // COMPONENT_ENABLED_STATE_DEFAULT restores the manifest's enabled value. DONT_KILL_APP
        // keeps the app process running through the change.
        pm.setComponentEnabledSetting(cn,
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP);
    }

    public static boolean isComponentEnabled(Context context, String cls) {
        ComponentName cn = new ComponentName(context.getPackageName(), cls);

        PackageManager pm = context.getPackageManager();
        // True only for the DEFAULT state. An explicit ENABLED setting returns false.
        return pm.getComponentEnabledSetting(cn) == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
    }
}
