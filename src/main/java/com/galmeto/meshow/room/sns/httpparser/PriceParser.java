/*
 * Builds a Price with unit and amount from a reply whose TagCode is 0. It returns the code, or -1
 * on a missing TagCode or any exception.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.struct.Price;

import org.json.JSONObject;

/**
 * 价格解析器，解析出价格及其单位
 */
public class PriceParser extends BaseParser {
	
	/**
	 * Null until the first successful parse. Each success replaces it with a new Price, and
	 * failures leave it unchanged.
	 */
	private Price price;
	
	public Price getPrice() {
		return price;
	}

    @Override
    public long parse(String jsonString)
    {
        long tag = -1;
        try
        {
            json = new JSONObject(jsonString);
            if (json.has("TagCode"))
            {
                String tagString = json.getString("TagCode");
                if (tagString != null)
                    tag = Long.parseLong(tagString);
                if (tag == 0)
                {
                	price = new Price();
                	price.unit = getInt2("unit");
                	// The amount is read from the key "price", not "amount".
                	price.amount = getLong2("price");
                }
            }
        }
        catch (Exception e)
        {
        	ThrowableExtension.printStackTrace(e);
        	tag = -1;
        }
        return tag;
    }
}
