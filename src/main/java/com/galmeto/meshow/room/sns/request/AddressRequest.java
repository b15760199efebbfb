/*
 * ForegroundHttpTask that requests an address list: type, name, page and count feed the URL built
 * by SnsUrlBuilder2, and the reply is parsed by NewsListParser2. Two requests are equal when
 * superclass state and these four fields all match.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.NewsListParser2;

public class AddressRequest extends ForegroundHttpTask {

	String name;
	/**
	 * page and count are passed to the URL unchanged; no range check is made here.
	 */
	int page,count;
	int type;

	public AddressRequest(Context ctx, int type, String name, int page, int count, ResultCallback<NewsListParser2> callback) {
		super(ctx, callback);
		this.name = name;
		this.page = page;
		this.count = count;
		this.type = type;
	}

	@Override
	public String getUrl() {
		return SnsUrlBuilder2.getAddressUrl(type,name,page,count);
	}

	@Override
	public BaseParser createResult() {
		return new NewsListParser2();
	}

	public boolean isEnabled()
	{
		return true;
	}


	@Override
	public int getId() {
		return 20006024;
	}
	
	/**
	 * Compares type, page, count and name.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Superclass state is compared first, so a mismatch there ends the check before any field
		// here is read.
		if (!super.equals(o)) return false;

		AddressRequest that = (AddressRequest) o;

		if (type != that.type) return false;
		if (page != that.page) return false;
		if (count != that.count) return false;
		// A null name equals only another null name.
		return name != null ? name.equals(that.name) : that.name == null;

	}

	@Override
	public int hashCode() {
		// Hashes name (0 when null), then type, page and count, matching the fields equals checks.
		int result = super.hashCode();
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + type;
		result = 31 * result + page;
		result = 31 * result + count;
		return result;
	}
}
