/*
 * Asks the home launcher, through the legacy install-shortcut broadcast, to put a desktop icon for
 * the app. The icon carries the app's desk name and icon, and tapping it starts the given activity
 * class.
 */
package com.galmeto.meshow.util;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.galmeto.bang1.R;

public class IntentUtils {

    public static void createShortcut(Context context,Class<?>clazz) {
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建
        shortcutintent.putExtra("duplicate", false);
        // 需要现实的名称
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME,context.getString(R.string.app_desk_name));
        // 快捷图片
        Parcelable icon = Intent.ShortcutIconResource.fromContext(context,R.drawable.app_icon);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // ACTION_MAIN with CATEGORY_LAUNCHER makes the shortcut start clazz the way the app's own
        // launcher icon would.
        Intent intent1 = new Intent(Intent.ACTION_MAIN);
        intent1.addCategory(Intent.CATEGORY_LAUNCHER);
        // 点击快捷图片，运行的程序主入口
        intent1.setClass(context,clazz);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent1);
        // 发送广播
        context.sendBroadcast(shortcutintent);
    }


}
