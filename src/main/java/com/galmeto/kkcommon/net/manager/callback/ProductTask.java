/*
 * Requests monthly data for the category, type and name given at construction and parses the reply
 * with a new BountyHistoryParser. The three fields go to ApiUrls.getMonthlyDataUrl in that order.
 * This class does not override equals or hashCode, so none of the fields takes part in equality.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.BountyHistoryParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class ProductTask extends ForegroundHttpTask {
    private int categoryId;
    private int typeId;
    private String name;

    /**
     * catId is stored as categoryId; name is kept as given, null included.
     */
    public ProductTask(Context context, int catId, int typeId, String name, ResultCallback<BountyHistoryParser> callback) {
        super(context, callback);
        this.categoryId = catId;
        this.typeId = typeId;
        this.name = name;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getMonthlyDataUrl(categoryId, typeId, name);
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public BountyHistoryParser createParser() {
        return new BountyHistoryParser();
    }

    @Override
    public int getId() {
        return 51050207;
    }

    @Override
    public boolean reset() {
        return true;
    }

}
