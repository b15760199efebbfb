package com.galmeto.kkcommon.util;

/**
 * Request signatures: the MD5 of a "key:value" string followed by a key (the version code, a
 * topic id, ...).
 */
public class Md5Util2 {

    /** 32 lowercase hex characters of MD5(content + key). */
    public static String encodeMd5(String content, String key) {
        return Md5Util.md5(content + key);
    }
}
