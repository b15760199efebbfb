// Stand-in for the QQ wallet SDK's PayApi: a payment order to hand to the QQ client.
package com.tencent.mobileqq.openpay.data.pay;

public class PayApi {
    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String nonce;
    /** Seconds since the epoch. */
    public long timeStamp;
    public String bargainorId;
}
