package com.galmeto.meshow.room.struct;

import java.io.Serializable;

/**
 * One banner picture of a product, small and large.
 */
public class ProductBannerInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String productUrl;
    public String productBigUrl;
}
