package com.galmeto.multidex.multidex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.galmeto.kkcommon.KKCommonApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Loads the APK's secondary dex files (classes2.dex, classes3.dex, ...) into the app's class
 * loader on VMs without multidex support (Dalvik). Each dex is copied into its own zip under
 * the code cache; the copies are made again only when the APK's CRC changes. ART loads all dex
 * files itself, so there nothing is done.
 */
public final class MultiDex {

    private static final String PREFS = "multidex.version";
    private static final String KEY_CRC = "crc";
    private static final String KEY_COUNT = "dex.number";
    private static final String DEX_DIR = "secondary-dexes";

    private MultiDex() {
    }

    public static synchronized void install(Context context) {
        if (KKCommonApplication.isDebugging || isVMMultidexCapable(System.getProperty("java.vm.version"))) {
            KKCommonApplication.isDebugging = true;
            return;
        }
        try {
            ApplicationInfo info = context.getApplicationInfo();
            File apk = new File(info.sourceDir);
            File dexDir = new File(info.dataDir, DEX_DIR);
            dexDir.mkdirs();
            List<File> files = extract(context, apk, dexDir);
            ClassLoader loader = context.getClassLoader();
            Object pathList = findField(loader, "pathList").get(loader);
            ArrayList<IOException> suppressed = new ArrayList<IOException>();
            Object[] extra = makeDexElements(pathList, new ArrayList<File>(files), dexDir, suppressed);
            expandArray(pathList, "dexElements", extra);
            KKCommonApplication.isDebugging = true;
        } catch (Exception e) {
            throw new RuntimeException("MultiDex installation failed: " + e.getMessage(), e);
        }
    }

    /**
     * ART reports a VM version of 2.1 or higher.
     */
    static boolean isVMMultidexCapable(String vmVersion) {
        if (vmVersion == null) {
            return false;
        }
        String[] parts = vmVersion.split("\\.");
        try {
            int major = Integer.parseInt(parts[0]);
            int minor = parts.length > 1 ? Integer.parseInt(parts[1].replaceAll("\\D.*", "")) : 0;
            return major > 2 || (major == 2 && minor >= 1);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static List<File> extract(Context context, File apk, File dexDir) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long crc = ZipCrcReader.computeFileCrc(apk);
        List<File> files = new ArrayList<File>();
        if (prefs.getLong(KEY_CRC, -1) == crc) {
            int count = prefs.getInt(KEY_COUNT, 1);
            for (int i = 2; i <= count; i++) {
                File file = new File(dexDir, "classes" + i + ".zip");
                if (!file.isFile()) {
                    files.clear();
                    break;
                }
                files.add(file);
            }
            if (files.size() == count - 1) {
                return files;
            }
        }
        ZipFile zip = new ZipFile(apk);
        try {
            int i = 2;
            ZipEntry entry;
            while ((entry = zip.getEntry("classes" + i + ".dex")) != null) {
                File out = new File(dexDir, "classes" + i + ".zip");
                copyToZip(zip, entry, out);
                files.add(out);
                i++;
            }
            prefs.edit().putLong(KEY_CRC, crc).putInt(KEY_COUNT, i - 1).commit();
        } finally {
            zip.close();
        }
        return files;
    }

    private static void copyToZip(ZipFile apk, ZipEntry dex, File out) throws IOException {
        InputStream in = apk.getInputStream(dex);
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(out));
        try {
            ZipEntry classesDex = new ZipEntry("classes.dex");
            classesDex.setTime(dex.getTime());
            zos.putNextEntry(classesDex);
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                zos.write(buffer, 0, n);
            }
            zos.closeEntry();
        } finally {
            zos.close();
            in.close();
        }
    }

    private static Object[] makeDexElements(Object pathList, ArrayList<File> files, File optimizedDir,
                                            ArrayList<IOException> suppressed) throws Exception {
        try {
            Method m = findMethod(pathList, "makeDexElements", ArrayList.class, File.class, ArrayList.class);
            return (Object[]) m.invoke(pathList, files, optimizedDir, suppressed);
        } catch (NoSuchMethodException e) {
            Method m = findMethod(pathList, "makeDexElements", ArrayList.class, File.class);
            return (Object[]) m.invoke(pathList, files, optimizedDir);
        }
    }

    private static void expandArray(Object owner, String name, Object[] extra) throws Exception {
        Field field = findField(owner, name);
        Object[] original = (Object[]) field.get(owner);
        Object[] combined = (Object[]) Array.newInstance(original.getClass().getComponentType(),
                original.length + extra.length);
        System.arraycopy(original, 0, combined, 0, original.length);
        System.arraycopy(extra, 0, combined, original.length, extra.length);
        field.set(owner, combined);
    }

    private static Field findField(Object instance, String name) throws NoSuchFieldException {
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Method findMethod(Object instance, String name, Class<?>... types) throws NoSuchMethodException {
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(name);
    }
}
