// Stand-in for the device-security SDK's string helper (shortened name b.a.a.a.a): blank checks.
package com.alipay.b.a.a.a;

public final class a_2 {
    private a_2() {
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean a(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** True for text with at least one non-whitespace character. */
    public static boolean b(String s) {
        return !a(s);
    }
}
