// Stand-in for the device-security SDK's report answer (shortened name b.a.a.c.a.b), filled from DeviceDataReportResult.
package com.alipay.b.a.a.c.a;

public class b_2 {
    /** success */
    public boolean a;
    /** result code */
    public String b;
    /** apdid */
    public String c;
    /** token */
    public String d;
    /** server time */
    public String e;
    /** version */
    public String f;
    /** vkey switch */
    public String g;
    /** first character of the bug-track switch, "0" by default */
    public String h;
    /** app list version */
    public String i;
    /** "0" by default */
    public String j;
}
