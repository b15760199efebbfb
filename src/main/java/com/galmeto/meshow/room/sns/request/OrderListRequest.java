/*
 * Fetches one page of orders filtered by type and status. The four constructor ints feed getUrl
 * through SnsUrlBuilder2, and createResult returns a GenericParser typed to OrderList. equals and
 * hashCode compare those same four ints on top of the base class's own equality, so two requests
 * for the same page and filter count as equal.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.struct.OrderList;

public class OrderListRequest extends ForegroundHttpTask {

    private int type;
    /**
     * Public, unlike the other fields, so code outside the class can read or change it; a change
     * alters both the URL and the result of equals.
     */
    public int pageIndex;
    private int pageSize;
    private int status;
  	@Override
  	public  BaseParser createResult() {
		return createParser();
	}

 	public OrderListRequest(Context context, int type, int pageIndex, int pageSize, int status, ResultCallback<GenericParser<OrderList>> callback) {
		super(context, callback);
		this.type = type;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.status = status;
	}

 	@Override
 	public String getUrl() {
		return SnsUrlBuilder2.getOrderListUrl(type, pageIndex, pageSize, status);
	}

	public GenericParser<OrderList> createParser() {
		// Anonymous subclass, as in OrderInfoRequest, so OrderList stays readable from the class's
		// generic superclass.
		return new GenericParser<OrderList>(){};
	}

 	@Override
 	public int getId() {
		return 51060504;
	}

 	@Override
 	public boolean equals(Object o) {
 		if (this == o) return true;
 		if (o == null || getClass() != o.getClass()) return false;
 		// Base-class equality is checked first, so requests that the superclass tells apart never
 		// match here, even with equal fields.
 		if (!super.equals(o)) return false;

 		OrderListRequest that = (OrderListRequest) o;

 		if (type != that.type) return false;
 		if (pageIndex != that.pageIndex) return false;
 		if (pageSize != that.pageSize) return false;
 		return status == that.status;

 	}

 	@Override
 	public int hashCode() {
 		// Each field is folded in with factor 31 after the base hash. With base hash 0, type 1,
 		// pageIndex 2, pageSize 20 and status 0 the result is ((1·31+2)·31+20)·31+0 = 32333. Equal
 		// requests get equal hashes because the same four fields feed both methods.
 		int result = super.hashCode();
 		result = 31 * result + type;
 		result = 31 * result + pageIndex;
 		result = 31 * result + pageSize;
 		result = 31 * result + status;
 		return result;
 	}
}
