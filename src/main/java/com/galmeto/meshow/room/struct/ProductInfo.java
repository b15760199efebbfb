package com.galmeto.meshow.room.struct;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A shop product; prices are in cents.
 */
public class ProductInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public long productId;
    public String productName;
    public long productPrice;
    public long expressPrice;
    public String productSpec;
    public String productDetailDesc;
    public int stockNum;
    public long sellerId;
    public int isValid;
    public int productCount;
    public String productUrl;  // first banner picture
    public String productUrl_big;  // first banner picture, large
    public ArrayList<ProductBannerInfo> productBannerInfos;
    public ArrayList<ProductDetailInfo> productDetailInfos;
}
