// Stand-in for the QQ wallet SDK's PayResponse: the QQ client's answer to a payment.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
    /** Serial number of the order that was paid. */
    public String serialNumber;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
