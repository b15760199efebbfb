package com.galmeto.fillmoney;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.kkfillmoney.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Finds, checks and installs the Alipay secure-pay plugin. A newer plugin is looked for in the APK
 * that ships in the app's assets.
 */
public class AlipayPluginHelper {

    private static final String PLUGIN_PACKAGE = "com.alipay.android.app";
    private static final String PLUGIN_ASSET = "alipay_plugin.apk";

    private final Context context;

    public AlipayPluginHelper(Context context) {
        this.context = context;
    }

    public boolean isInstalled() {
        try {
            context.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the system installer for the APK at apkPath. */
    public void installFromFile(Context ctx, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        ctx.startActivity(intent);
    }

    /**
     * Copies the bundled plugin to the temp APK path and returns that path when its version is
     * newer than currentVersion; null when there is no bundled plugin or it is not newer.
     */
    public String checkPluginVersion(String currentVersion) {
        File target = new File(AppConfig.tempApkPath);
        if (!copyAsset(target)) {
            return null;
        }
        PackageInfo info = getPackageInfo(context, target.getPath());
        if (info == null || compareVersions(info.versionName, currentVersion) <= 0) {
            return null;
        }
        return target.getPath();
    }

    /** Asks the user to install (or update to) the plugin at fileName, on the UI thread. */
    public void installPlugin(final Activity activity, final String fileName, final boolean isUpdate) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(activity);
                builder.setTitle(isUpdate ? R.string.alipay_plugin_confirm_update : R.string.alipay_plugin_confirm_install);
                builder.setMessage(isUpdate ? R.string.alipay_plugin_confirm_update_hint : R.string.alipay_plugin_confirm_install_hint);
                builder.setPositiveButton(isUpdate ? R.string.alipay_plugin_confirm_update : R.string.alipay_plugin_confirm_install,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                installFromFile(activity, fileName);
                            }
                        });
                builder.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    /** Reads the package info of an APK file; null when it is not a readable package. */
    public static PackageInfo getPackageInfo(Context context, String apkPath) {
        return context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
    }

    private boolean copyAsset(File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(PLUGIN_ASSET);
            out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignore) {
            }
        }
    }

    /** Compares dotted version strings part by part, e.g. "3.1.2" > "3.1". */
    private static int compareVersions(String a, String b) {
        String[] pa = a == null ? new String[0] : a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parsePart(pa[i]) : 0;
            int vb = i < pb.length ? parsePart(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parsePart(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
