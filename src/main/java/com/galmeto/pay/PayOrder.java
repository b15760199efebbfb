/*
 * Order fields that AlipayActivity fills in before requesting a signed order.
 */
package com.galmeto.pay;

public class PayOrder {

    public long money;
    public String payType;
    public String goodId;
    public long roomId;
    public int source;
}
