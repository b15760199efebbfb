/*
 * Holds one statistics request: a target URL, optional values for the If-Modified-Since and ETag
 * conditional headers, and a parameter map that callers fill in place.
 */
package com.calsario;

import java.util.HashMap;

public class StatRequest {

    /**
     * 统计URL 格式为http://your.domain?param1=value10&param2=value2&...
     */
    private String url;

    /**
     * http请求header If-Modified-Since项
     */
    private String modifiedSince;

    /**
     * http请求header Etag项
     */
    private String etag;

    /**
     * 默认为空
     */
    private String extra;

    /**
     * http请求的param参数，以及参数的值
     */
    private HashMap<String, String> params;

    public StatRequest() {
    }

    /**
     * Leaves params null; getParams creates the map when it is first needed.
     */
    public StatRequest(String url, String modifiedSince, String etag, String extra) {

        this.url = url;
        this.modifiedSince = modifiedSince;
        this.etag = etag;
        this.extra = extra;

    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    // getters
    public String getModifiedSince() {
        return modifiedSince;
    }

    public String getEtag() {
        return etag;
    }


    /**
     * Creates the map on first use, so this never returns null. Callers get the live map, so their
     * puts change this request, and a non-empty map makes the collector send a POST.
     */
    public HashMap<String, String> getParams() {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        return params;
    }


    @Override
    public String toString() {
        // Falls back to Object's identity string when no URL is set.
        return url != null ? url : super.toString();
    }
}
