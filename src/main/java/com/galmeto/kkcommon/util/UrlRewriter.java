package com.galmeto.kkcommon.util;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Points a stream url at another host (a backup or nearer CDN node).
 */
public class UrlRewriter {

    /**
     * The url with its host replaced by host (which may carry a port). Only when enabled, and only
     * for a url that has a host; otherwise null, and the caller keeps its url.
     */
    public static String rewriteUrl(String host, String url, boolean enabled) {
        if (!enabled || TextUtils.isEmpty(host) || TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String authority = uri.getEncodedAuthority();
        if (TextUtils.isEmpty(authority)) {
            return null;
        }
        return uri.buildUpon().encodedAuthority(host).build().toString();
    }
}
