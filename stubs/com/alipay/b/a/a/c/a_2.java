// Stand-in for the device-security SDK's service client (shortened name b.a.a.c.a).
package com.alipay.b.a.a.c;

import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;

public interface a_2 {
    /** Sends a device report; null when no answer came. */
    DeviceDataReportResult a(DeviceDataReportRequest request);

    /** Uploads the given data; true when the service took it. */
    boolean a(String data);
}
