/*
 * Adapts a c request into a DeviceDataReportRequest, sends it through a shared client, and maps
 * the DeviceDataReportResult into a b_2 response. The instance and the client are static and set
 * together by a(Context, String), which must run first, or both instance methods find the client
 * field null.
 */
package com.alipay.apmobilesecuritysdk.g2;

import android.content.Context;

import com.alipay.b.a.a.c.a.c;
import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;

import org.json.JSONException;

public final class b_2 implements a_2
{
    private static a_2 a;
    private static com.alipay.b.a.a.c.a_2 b;
    
    static {
        b_2.a = null;
        b_2.b = null;
    }
    
    /**
     * Builds the instance only on the first call with a non-null context; later calls return it
     * unchanged and ignore s, and a null context returns null without creating anything.
     */
    public static a_2 a(final Context context, final String s) {
        if (context != null) {
            if (b_2.a == null) {
                com.alipay.b.a.a.c.a_2 client;
                if (context != null) {
                    client = com.alipay.b.a.a.c.b_2.a(context, s);
                }
                else {
                    client = null;
                }
                b_2.b = client;
                b_2.a = new b_2();
            }
            return b_2.a;
        }
        return null;
    }
    
    @Override
    public final com.alipay.b.a.a.c.a.b_2 a(final c data) throws InterruptedException {
        final DeviceDataReportRequest deviceDataReportRequest = new DeviceDataReportRequest();
        deviceDataReportRequest.os = data.a();
        deviceDataReportRequest.apdid = data.b();
        deviceDataReportRequest.pubApdid = data.c();
        deviceDataReportRequest.priApdid = data.d();
        deviceDataReportRequest.token = data.e();
        deviceDataReportRequest.umidToken = data.f();
        deviceDataReportRequest.version = data.g();
        deviceDataReportRequest.lastTime = data.h();
        deviceDataReportRequest.dataMap = data.i();
        final DeviceDataReportResult result = b_2.b.a(deviceDataReportRequest);
        com.alipay.b.a.a.c.a.b_2 response = new com.alipay.b.a.a.c.a.b_2();
        // A null result gives a null response rather than an empty one.
        if (result != null) {
            response.a = result.success;
            response.b = result.resultCode;
            response.c = result.apdid;
            response.d = result.token;
            response.e = result.currentTime;
            response.f = result.version;
            response.g = result.vkeySwitch;
            response.i = result.appListVer;
            final String bugTrackSwitch = result.bugTrackSwitch;
            // h and j default to "0"; h takes the switch's first character only when the helper b
            // accepts the string and it is non-empty, e.g. "10" gives "1", while j stays "0" here.
            response.h = "0";
            response.j = "0";
            // only the first character of the switch string is used
            if (com.alipay.b.a.a.a.a_2.b(bugTrackSwitch) && bugTrackSwitch.length() > 0) {
                response.h = "" + bugTrackSwitch.charAt(0);
            }
        }
        else {
            response = null;
        }
        return response;
    }
    
    @Override
    public final boolean a(final String s) throws JSONException {
        return b_2.b.a(s);
    }
}
