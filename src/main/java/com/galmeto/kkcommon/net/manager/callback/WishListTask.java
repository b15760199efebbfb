/*
 * Requests one page of a list through ApiUrls.getActorListUrlPlaceholder and parses it into
 * WishGoodsBean with a GenericParser. It uses the same bean type as WishGoodsTask but does not
 * post-process the items.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.struct.WishGoodsBean;

public class WishListTask extends ForegroundHttpTask {

    private int page;

    public WishListTask(Context context, int page, ResultCallback<GenericParser<WishGoodsBean>> callback) {
        super(context, callback);
        this.page = page;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getActorListUrlPlaceholder(page);
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public GenericParser<WishGoodsBean> createParser() {
        // Empty anonymous subclass: the braces keep WishGoodsBean recorded as the superclass type
        // argument at run time.
        return new GenericParser<WishGoodsBean>() {

        };
    }

    @Override
    public int getId() {
        return 51050501;
    }

    @Override
    public boolean reset() {
        return true;
    }
}
