/*
 * Fetches details for one wish-list goods item, given user id and goods id, from
 * ApiUrls.getWishGoodsUrl as a foreground task, and parses them into a GenericParser typed to
 * WishGoodsDetailsBean.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.struct.WishGoodsDetailsBean;

public class WishGoodsDetailsRequest extends ForegroundHttpTask {

    private long userId;
    private long goodsId;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public WishGoodsDetailsRequest(Context context, long userId, long goodsId,
            ResultCallback<GenericParser<WishGoodsDetailsBean>> callback) {
        super(context, callback);
        this.userId = userId;
        this.goodsId = goodsId;
    }

    @Override
    public String getUrl() {
        // userId comes before goodsId; both are required for the URL.
        return ApiUrls.getWishGoodsUrl(userId, goodsId);
    }

    public GenericParser<WishGoodsDetailsBean> createParser() {
        // Anonymous subclass so the WishGoodsDetailsBean type argument is recorded in the generic
        // superclass.
        return new GenericParser<WishGoodsDetailsBean>() {
        };
    }

    @Override
    public int getId() {
        return 51050504;
    }

    @Override
    public boolean reset() {
        // Always true, like the other wish-list requests in this package.
        return true;
    }
}
