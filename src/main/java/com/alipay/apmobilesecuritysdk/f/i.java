/*
 * Keeps process-wide state in static fields guarded by the class lock: five strings and a map of
 * cached token strings. The strings are filled together from a b_2 (three of them) or a c (all
 * five), read back one at a time or rebuilt as a new c through g(), and wiped by h(). Cache keys
 * always get the prefix "apdidTokenCache", so a(String, String) and a(String) must be given the
 * same bare key to meet.
 */
package com.alipay.apmobilesecuritysdk.f;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class i {
   private static String a;
   private static String b;
   private static String c;
   private static String d;
   private static String e;
   private static Map<String, String> f;

   static {
      a = "";
      b = "";
      c = "";
      d = "";
      e = "";
      f = new HashMap<String, String>();
   }

   /**
    * Returns the cached value only if the map holds the prefixed key and the helper b accepts the
    * value; any other case yields "" rather than null.
    */
   public synchronized static String a(final String key) {
      final String cacheKey = "apdidTokenCache" + key;
      String cached;
      if (i.f.containsKey(cacheKey)) {
         if (com.alipay.b.a.a.a.a_2.b(cached = i.f.get(cacheKey))) {
            return cached;
         }
      }
      return "";
   }

   public synchronized static void a() {
   }

   public synchronized static void a(final b_2 info) {
      // A null argument leaves every field as it was; fields d and e are never touched by this
      // overload.
      if (info != null) {
         i.a = info.a();
         i.b = info.b();
         i.c = info.c();
      }
   }

   public synchronized static void a(final c info) {
      if (info != null) {
         i.a = info.a();
         i.b = info.b();
         i.d = info.d();
         i.e = info.e();
         i.c = info.c();
      }
   }

   public synchronized static void a(final String key, final String value) {
      final String cacheKey = "apdidTokenCache" + key;
      if (i.f.containsKey(cacheKey)) {
         i.f.remove(cacheKey);
      }
      i.f.put(cacheKey, value);
   }

   /**
    * Compares now with the time h.c reads for the key; because of the absolute value, a stored
    * time up to a day in the future also counts, e.g. 3600000 ms ahead gives 3600000 < 86400000
    * and true. Anything thrown while reading is passed to a_2.a and the result is false.
    */
   public synchronized static boolean a(final Context context, final String key) {
      try {
         // fresh when the stored time lies within one day of now
         if (Math.abs(System.currentTimeMillis() - h.c(context, key)) < 86400000L) {
            return true;
         }
      } catch (Throwable t) {
         com.alipay.apmobilesecuritysdk.c.a_2.a(t);
      }
      return false;
   }

   public synchronized static String b() {
      return i.a;
   }

   /**
    * Setters are synchronized, like the getters, so they take the class lock.
    */
   public synchronized static void b(final String value) {
      i.a = value;
   }

   public synchronized static String c() {
      return i.b;
   }

   public synchronized static void c(final String value) {
      i.b = value;
   }

   public synchronized static String d() {
      return i.d;
   }

   /**
    * Setters and getters pair by field, not by letter: d(String) writes the field f() returns,
    * e(String) the one d() returns, and f(String) the one e() returns.
    */
   public synchronized static void d(final String value) {
      i.c = value;
   }

   public synchronized static String e() {
      return i.e;
   }

   public synchronized static void e(final String value) {
      i.d = value;
   }

   public synchronized static String f() {
      return i.c;
   }

   public synchronized static void f(final String value) {
      i.e = value;
   }

   /**
    * Fields go to the c constructor in the order a, b, c, d, e, the same fields a(c) reads back
    * through its getters.
    */
   public synchronized static c g() {
      return new c(i.a, i.b, i.c, i.d, i.e);
   }

   /**
    * Synchronized; clears the cache and resets all five fields to "".
    */
   public synchronized static void h() {
      i.f.clear();
      i.a = "";
      i.b = "";
      i.d = "";
      i.e = "";
      i.c = "";
   }
}
