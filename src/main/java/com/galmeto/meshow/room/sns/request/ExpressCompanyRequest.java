/*
 * HttpTask subclass built without a Context that looks up express companies for a keyword and
 * parses the reply into ExpressCompanyBean items with a GenericParser.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.meshow.room.struct.ExpressCompanyBean;

public class ExpressCompanyRequest extends ForegroundHttpTask {
	public String keyword;

	@Override
	public BaseParser createResult() {
		return createParser();
	}

	public ExpressCompanyRequest(String keyword, ResultCallback<GenericParser<ExpressCompanyBean>> callback) {
		super(callback);
		this.keyword = keyword;
	}

	@Override
	public String getUrl() {
		// The URL is an absolute external address rather than one from SnsUrlBuilder2, with the
		// keyword appended as the text parameter.
		return "http://www.kuaidi100.com/autonumber/autoComNum?text=" + keyword;
	}

	public GenericParser<ExpressCompanyBean> createParser() {
		return new GenericParser<ExpressCompanyBean>() {
		};
	}

	@Override
	public int getId() {
		return 999900003;
	}

	public boolean isEnabled() {
		return true;
	}
}
