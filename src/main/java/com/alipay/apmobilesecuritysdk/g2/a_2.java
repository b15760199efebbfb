/*
 * Contract for the report client: turns a c request into a b_2 response, and submits a string.
 */
package com.alipay.apmobilesecuritysdk.g2;

import com.alipay.b.a.a.c.a.c;

import org.json.JSONException;

public interface a_2
{
    com.alipay.b.a.a.c.a.b_2 a(c p0) throws InterruptedException;
    
    boolean a(String p0) throws JSONException;
}
