// Stand-in for the device-security SDK's shared-content reader (shortened name b.a.a.d.a): reads what apmobilesecuritysdk.g.a_2 writes.
package com.alipay.b.a.a.d;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

public final class a_2 {
    private a_2() {
    }

    /**
     * The content kept under the name: the system property of this process first, else the file
     * .SystemConfig/name on external storage; null when neither holds it.
     */
    public static String a(String name) {
        String value = System.getProperty(name);
        if (value != null && value.length() > 0) {
            return value;
        }
        if (!b_2.a()) {
            return null;
        }
        File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig" + File.separator + name);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
