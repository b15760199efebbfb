/*
 * Builds a ProductInfo from a code-0 JSON product response. Scalar fields come straight from the
 * top-level object. The banner and detail image arrays become lists of ProductBannerInfo and
 * ProductDetailInfo, and the first banner's URLs are copied onto the product itself. parse returns
 * the numeric TagCode, or -1 when it is missing or empty or a JSONException occurs. getProductInfo
 * stays null until a code-0 response has been parsed.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.struct.ProductBannerInfo;
import com.galmeto.meshow.room.struct.ProductDetailInfo;
import com.galmeto.meshow.room.struct.ProductInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfoParser extends BaseParser {
	
	private final String tag = "ProductInfoParser";
	
	private ProductInfo productInfo;
	
	public ProductInfoParser() {
	}

	public ProductInfo getProductInfo() {
		return productInfo;
	}
	
	@Override
	public long parse(String jsonStr) {
		
		DebugLog.info(tag, "jsonStr->" + jsonStr);
		
		long rc = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String tagCode = getString("TagCode");
				// An empty TagCode leaves rc at -1, which skips all product fields.
				if (!TextUtils.isEmpty(tagCode)) {
					rc = Long.parseLong(tagCode);
				}
				if (rc == 0) {
					// The new object is assigned before its fields are filled. If a later
					// JSONException occurs, getProductInfo returns a partly filled object while
					// parse returns -1.
					productInfo = new ProductInfo();
					productInfo.productId = getLong("productId");
					productInfo.productName = getString("productName");
					productInfo.productPrice = getLong("productPrice");
					productInfo.expressPrice = getLong("expressPrice");
					productInfo.productSpec = getString("productSpec");
					productInfo.productDetailDesc = getString("productDetailDesc");
					productInfo.stockNum = getInt("stockNum");
					// The seller id is read from the actorId key.
					productInfo.sellerId = getLong("actorId");
					productInfo.isValid = getInt("isValid");
					
					if (json.has("productBannerUrls")) {
						JSONArray productBannerUrls = json.getJSONArray("productBannerUrls");
						// The banner list is created only when the array has elements; otherwise
						// productBannerInfos is not assigned here.
						if (productBannerUrls != null && productBannerUrls.length() > 0) {
							productInfo.productBannerInfos = new ArrayList<ProductBannerInfo>();
							for (int i = 0; i < productBannerUrls.length(); i++) {
								JSONObject productBannerUrl = productBannerUrls.getJSONObject(i);
								if (productBannerUrl != null) {
									ProductBannerInfo productBannerInfo = new ProductBannerInfo();
									// A banner without URL keys is still added, so list positions
									// match array positions.
									if (productBannerUrl.has("productUrl")) {
										productBannerInfo.productUrl = productBannerUrl.optString("productUrl");
									}
									if (productBannerUrl.has("productUrlBig")) {
										productBannerInfo.productBigUrl = productBannerUrl.optString("productUrlBig");
									}
									productInfo.productBannerInfos.add(productBannerInfo);
								}
							}
						}
					}
					
					// Only the first banner feeds productUrl and productUrl_big; for example,
					// banners with productUrl "a" then "b" give productUrl "a".
					if (productInfo.productBannerInfos != null && productInfo.productBannerInfos.size() > 0) {
						productInfo.productUrl = productInfo.productBannerInfos.get(0).productUrl;
						productInfo.productUrl_big = productInfo.productBannerInfos.get(0).productBigUrl;
					}
					
					if (json.has("productDetailUrls")) {
						JSONArray productDetailUrls = json.getJSONArray("productDetailUrls");
						if (productDetailUrls != null && productDetailUrls.length() > 0) {
							productInfo.productDetailInfos = new ArrayList<ProductDetailInfo>();
							for (int i = 0; i < productDetailUrls.length(); i++) {
								JSONObject productDetailUrl = productDetailUrls.getJSONObject(i);
								if (productDetailUrl != null) {
									ProductDetailInfo productDetailInfo = new ProductDetailInfo();
									if (productDetailUrl.has("productDetailUrl")) {
										productDetailInfo.productDetailUrl = productDetailUrl.optString("productDetailUrl");
									}
									// A missing width or height key leaves that ProductDetailInfo
									// field at its default value.
									if (productDetailUrl.has("pictureWidth")) {
										productDetailInfo.pictureWidth = productDetailUrl.optInt("pictureWidth");
									}
									if (productDetailUrl.has("pictureHeight")) {
										productDetailInfo.pictureHeight = productDetailUrl.optInt("pictureHeight");
									}
									productInfo.productDetailInfos.add(productDetailInfo);
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
			rc = -1;
		}

		return rc;
	}
}
