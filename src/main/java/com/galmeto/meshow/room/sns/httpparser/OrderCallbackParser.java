/*
 * Reads an order reply. With TagCode 0 it keeps orderId and callback; with any other code it reads
 * a maxamount limit instead. The code is returned, or -1 if TagCode is missing.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.kkcommon.parser.BaseParser;

import org.json.JSONObject;

public class OrderCallbackParser extends BaseParser{
	public String orderId;
	public String callback;
	
	public int maxAmount;
	
	/**
	 * Drops only the parsed JSON; orderId, callback and maxAmount keep their values.
	 */
	public void clear(){
		this.json = null;
	}
	
	@Override
	public long parse(String jsonString) {
		long tag = -1;
		try {
			json = new JSONObject(jsonString);
	        if (json.has("TagCode"))
	        {
	            String tagString = json.getString("TagCode");
	            if (tagString != null)
	                tag = Long.parseLong(tagString);
	            
	            if (tag != 0){
	            	maxAmount = getInt2("maxamount");
	            }else {
	            	orderId = getString3("orderId");
	            	callback = getString3("callback");
	            }
	        }
		} catch (Exception e) {
			// tag is not reset here, so an exception raised after TagCode was parsed still returns
			// that code. A non-numeric TagCode leaves -1.
			ThrowableExtension.printStackTrace(e);
		}
		return tag;
	}

}
