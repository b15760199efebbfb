package com.galmeto.meshow.room.struct;

import java.io.Serializable;

/**
 * A picture attached to a refund request, small and large.
 */
public class RefundImage implements Serializable {
    private static final long serialVersionUID = 1L;

    public String phoneSmall;
    public String phoneBig;
}
