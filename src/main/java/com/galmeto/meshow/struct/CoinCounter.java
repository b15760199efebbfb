/*
 * Serializable holder of a boxed coin total, which may be null, and a count.
 */
package com.galmeto.meshow.struct;

import java.io.Serializable;

public class CoinCounter implements Serializable {

    private static final long serialVersionUID = -7208923933295024453L;

    public Long totalCoins;
    public int count;

}
