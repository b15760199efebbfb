/*
 * ForegroundHttpTask that sends a user id with city, district and street to the contact URL and
 * reads the reply with a ResultFlagParser.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.ResultFlagParser;

public class ContactRequest extends ForegroundHttpTask {

	private long userId;
	private String city;
	private String district;
	private String street;

	@Override
	public BaseParser createResult() {
		return createParser();
	}

	/**
	 * The address parts are stored as given, and no setters exist, so the request is fixed once
	 * built.
	 */
	public ContactRequest(Context context, long userId, String city, String district, String street, ResultCallback<ResultFlagParser> callback) {
		super(context, callback);
		this.userId = userId;
		this.city = city;
		this.district = district;
		this.street = street;
	}

	@Override
	public String getUrl() {
		// All four values go to SnsUrlBuilder2 as stored; null strings are passed through without
		// checks here.
		return SnsUrlBuilder2.getContactUrl(userId, city, district, street);
	}

	public ResultFlagParser createParser() {
		return new ResultFlagParser();
	}

	@Override
	public int getId() {
		return 51060208;
	}

	public boolean isEnabled()
	{
		return true;
	}
}
