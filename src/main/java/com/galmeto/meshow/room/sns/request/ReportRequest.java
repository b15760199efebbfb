/*
 * ForegroundHttpTask that sends a name, phone and code to the report-apply URL and reads the reply
 * with a SimpleParser.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class ReportRequest extends ForegroundHttpTask {

	private String name;
	private String phone;
	private String code;

	@Override
	public BaseParser createResult() {
		// Returns a fresh parser from createParser.
		return createParser();
	}

	public ReportRequest(Context context, String name, String phone, String code, ResultCallback<SimpleParser> callback) {
		super(context, callback);
		this.name = name;
		this.phone = phone;
		this.code = code;
	}

	@Override
	public String getUrl() {
		// The three strings go into the URL in name, phone, code order as stored, with no checks
		// here.
		return SnsUrlBuilder2.getReportApplyUrl(name, phone, code);
	}

	public SimpleParser createParser() {
		return new SimpleParser();
	}

	@Override
	public int getId() {
		return 51060505;
	}

	@Override
	public boolean isEnabled()
	{
		return true;
	}
}
