/*
 * Stores and reads single string values in two places: a named store reached through d.c with a
 * Context, and a one-key JSON object kept both as a system property and as a file on external
 * storage. Writes pass the value through c.a and reads pass the stored text through c.b, each with
 * c.a() as first argument. Every method swallows exceptions, so callers see null on reads, or
 * nothing happening on writes, instead of an error.
 */
package com.alipay.apmobilesecuritysdk.g;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class a_2 {
   /**
    * Returns null when context is null, either name is empty by the helper's test, nothing is
    * stored (the read defaults to ""), or the read or c.b throws.
    */
   public static String a(final Context context, final String storeName, final String key) {
      String result = null;
      if (context != null && !com.alipay.b.a.a.a.a_2.a(storeName)) {
         if (!com.alipay.b.a.a.a.a_2.a(key)) {
            try {
               final String stored = com.alipay.b.a.a.d.c.a(context, storeName, key, "");
               if (!com.alipay.b.a.a.a.a_2.a(stored)) {
                  result = com.alipay.b.a.a.a.a.c.b(com.alipay.b.a.a.a.a.c.a(), stored);
               }
            }
            catch (Exception ex) {
            }
            return result;
         }
      }
      return null;
   }
   
   public static String a(final String name, final String key) {
      if (!com.alipay.b.a.a.a.a_2.a(name) && !com.alipay.b.a.a.a.a_2.a(key)) {
         try {
            // Each call reads and parses the whole content for name; a missing key makes getString
            // throw, which ends in null.
            final String content = com.alipay.b.a.a.d.a_2.a(name);
            if (!com.alipay.b.a.a.a.a_2.a(content)) {
               final String string = new JSONObject(content).getString(key);
               if (!com.alipay.b.a.a.a.a_2.a(string)) {
                  return com.alipay.b.a.a.a.a.c.b(com.alipay.b.a.a.a.a.c.a(), string);
               }
            }
            return null;
         }
         catch (Exception ex) {
            return null;
         }
      }
      return null;
   }
   
   /**
    * Only the given key is handed over, in a one-entry map; a null context or a failing transform
    * or write drops the value silently.
    */
   public static void a(final Context context, final String storeName, final String key, final String value) {
      if (!com.alipay.b.a.a.a.a_2.a(storeName) && !com.alipay.b.a.a.a.a_2.a(key)) {
         if (context != null) {
            try {
               final String encrypted = com.alipay.b.a.a.a.a.c.a(com.alipay.b.a.a.a.a.c.a(), value);
               final Map<String, String> hashMap = new HashMap<String, String>();
               hashMap.put(key, encrypted);
               com.alipay.b.a.a.d.c.a(context, storeName, hashMap);
            }
            catch (Exception ex) {}
         }
      }
   }
   
   public static void a(final String name, final String key, final String value) {
      if (com.alipay.b.a.a.a.a_2.a(name)) {
         return;
      }
      if (!com.alipay.b.a.a.a.a_2.a(key)) {
         try {
            final String encrypted = com.alipay.b.a.a.a.a.c.a(com.alipay.b.a.a.a.a.c.a(), value);
            // The object holds this one key only, so a later call with the same name but another
            // key replaces the property and overwrites the file rather than merging, e.g. writing
            // k1 then k2 leaves just {"k2": ...}.
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(key, encrypted);
            final String content = jsonObject.toString();
            // A failure to set the property is caught on its own, so the file write below still
            // runs.
            try {
               if (!com.alipay.b.a.a.a.a_2.a(content)) {
                  System.setProperty(name, content);
               }
            }
            catch (Throwable t) {}
            // also mirrored to a file under .SystemConfig on external storage
            if (com.alipay.b.a.a.d.b_2.a()) {
               final String relativePath = ".SystemConfig" + File.separator + name;
               if (com.alipay.b.a.a.d.b_2.a()) {
                  final File file = new File(Environment.getExternalStorageDirectory(), relativePath);
                  // Parent directories are created only when the file is missing, and the result
                  // of mkdirs is not checked; a failed create shows up only as the FileWriter
                  // failing, which is swallowed.
                  if (!file.exists()) {
                     file.getParentFile().mkdirs();
                  }
                  final String absolutePath = file.getAbsolutePath();
                  final File file2 = new File(absolutePath);
                  FileWriter fileWriter = null;
                  try {
                     // Append is false, so any earlier content of the file is replaced.
                     fileWriter = new FileWriter(file2, false);
                     fileWriter.write(content);
                  }
                  catch (Exception ex2) {
                  }
                  finally {
                     if (fileWriter != null) {
                        try {
                           fileWriter.close();
                        }
                        catch (IOException ex3) {}
                     }
                  }
               }
            }
         }
         catch (Exception ex4) {
         }
      }
   }
}
