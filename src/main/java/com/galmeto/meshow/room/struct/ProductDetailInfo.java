package com.galmeto.meshow.room.struct;

import java.io.Serializable;

/**
 * One detail picture of a product with its size in pixels.
 */
public class ProductDetailInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String productDetailUrl;
    public int pictureWidth;
    public int pictureHeight;
}
