/*
 * Requests the wish bar for a room and parses it into a WishGoodsBean. It then copies the bean's
 * actor id onto every item in the bean's goods list, so each item carries that id.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.struct.WishGoodsBean;
import com.galmeto.kkcommon.struct.WishGoodsDetailsBean;

public class WishGoodsTask extends ForegroundHttpTask {

    private long id;

    public WishGoodsTask(Context context, long roomId, ResultCallback<GenericParser<WishGoodsBean>> callback) {
        super(context, callback);
        this.id = roomId;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getWishBarUrl(id);
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public GenericParser<WishGoodsBean> createParser() {
        // Anonymous subclass that overrides onParsed to post-process the parsed bean.
        return new GenericParser<WishGoodsBean>() {
            @Override
            protected void onParsed(WishGoodsBean result) {
                // The base parsing step runs first and the items are updated afterwards; a null
                // result skips the loop.
                super.onParsed(result);
                if (result != null) {
                    for (WishGoodsDetailsBean detailsBean : result.getCwishGoodsList()) {
                        // Each item is changed in place; no new list is built.
                        detailsBean.setActorId(result.getActorId());
                    }
                }

            }
        };
    }

    @Override
    public int getId() {
        return 51050503;
    }

    @Override
    public boolean reset() {
        return true;
    }
}
