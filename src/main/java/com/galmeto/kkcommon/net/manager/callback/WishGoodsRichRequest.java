/*
 * Fetches goods data for a user, given goods id and a type code, from
 * ApiUrls.getWishListByActorUrl as a foreground task, and parses it into a GenericParser typed to
 * WishGoodsRichBean.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.struct.WishGoodsRichBean;

public class WishGoodsRichRequest extends ForegroundHttpTask {

    private long userId;
    private long goodsId;
    /**
     * Passed through to the URL unchanged; this class assigns no meaning to its values.
     */
    private int richType;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public WishGoodsRichRequest(Context context, long userId, long goodsId, int richType,
            ResultCallback<GenericParser<WishGoodsRichBean>> callback) {
        super(context, callback);
        this.userId = userId;
        this.goodsId = goodsId;
        this.richType = richType;
    }

    @Override
    public String getUrl() {
        // Order is userId, goodsId, richType, matching the constructor.
        return ApiUrls.getWishListByActorUrl(userId, goodsId, richType);
    }

    public GenericParser<WishGoodsRichBean> createParser() {
        // Anonymous subclass so the WishGoodsRichBean type argument stays available in the generic
        // superclass.
        return new GenericParser<WishGoodsRichBean>() {
        };
    }

    @Override
    public int getId() {
        return 51050505;
    }

    @Override
    public boolean reset() {
        return true;
    }

}
