/*
 * Records in shared settings whether the device runs an x86 Android build. It first checks
 * Build.DISPLAY for either marker and otherwise scans the output of the getprop command line by
 * line, closing the reader and destroying the process afterwards.
 */
package com.galmeto.meshow.room.util;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class X86RomChecker {

    public static void checkX86Rom(){
        // The check is marked as done before the result is known, even if reading getprop fails
        // later.
        com.galmeto.kkcommon.CommonSettings.getInstance().setHasCheckX86(true);
        String display = Build.DISPLAY;
        Log.i("CheckX86Rom", "display => " + display);
        if (!isX86Display(display)) {
            Process process = null;
            BufferedReader br = null;
            try {
                process = Runtime.getRuntime().exec("getprop");
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                boolean isX86 = false;
                while ((line = br.readLine()) != null) {
                    if (isX86Display(line)) {
                        isX86 = true;
                        break;
                    }
                }
                // Reached only when getprop was read without an exception; otherwise setX86 is not
                // called.
                com.galmeto.kkcommon.CommonSettings.getInstance().setX86(isX86);
                Log.i("CheckX86Rom", "isX86 => " + isX86);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (process != null) {
                    process.destroy();
                }
            }
        } else {
            com.galmeto.kkcommon.CommonSettings.getInstance().setX86(true);
        }
    }

    private static boolean isX86Display(String line){
        // Case-sensitive substring match on either of two spellings.
        return line.indexOf("Android-x86") != -1 || line.indexOf("android_x86") != -1;
    }

}
