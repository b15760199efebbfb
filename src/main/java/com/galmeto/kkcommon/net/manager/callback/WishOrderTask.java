/*
 * Requests one page of wish orders and parses the reply with a GenericParser of
 * WishGoodsOrderBean. The page number and page size go to ApiUrls.getWishStateUrl in that order.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.struct.WishGoodsOrderBean;

public class WishOrderTask extends ForegroundHttpTask {

    private int page;
    private int pageSize;

    /**
     * Both ints are stored as given; no range check is made on either value here.
     */
    public WishOrderTask(Context context, int page,int pageSize, ResultCallback<GenericParser<WishGoodsOrderBean>> callback) {
        super(context, callback);
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getWishStateUrl(page, pageSize);
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public GenericParser<WishGoodsOrderBean> createParser() {
        // Anonymous subclass with no overrides, so the reply is parsed with the plain
        // GenericParser behaviour.
        return new GenericParser<WishGoodsOrderBean>() {
        };
    }

    @Override
    public int getId() {
        return 51050507;
    }

    @Override
    public boolean reset() {
        return true;
    }
}
