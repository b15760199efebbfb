// Stand-in for the Qiniu SDK's AutoZone: the storage region chosen by the SDK rather than fixed.
package com.qiniu.android.common;

public class AutoZone {
    public static final AutoZone autoZone = new AutoZone();
}
