// Stand-in for the device-security SDK's client factory (shortened name b.a.a.c.b): its client reaches no service, so reports get no answer.
package com.alipay.b.a.a.c;

import android.content.Context;

import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;

public final class b_2 {
    private b_2() {
    }

    /** A client for the service at the given gateway address. */
    public static a_2 a(Context context, String gateway) {
        return new OfflineClient();
    }

    /** Sends nothing: a report gets no answer and no upload is taken. */
    private static final class OfflineClient implements a_2 {
        @Override
        public DeviceDataReportResult a(DeviceDataReportRequest request) {
            return null;
        }

        @Override
        public boolean a(String data) {
            return false;
        }
    }
}
