/*
 * A foreground HTTP task that asks for a certification status and parses the reply into a new
 * ZmCertStatusResult. Its URL is built from a base URL the caller supplies, a business number, a
 * merchant type and a business type.
 */
package com.galmeto.meshow.zmcert.request;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.zmcert.result.ZmCertStatusResult;

public class ZmCertSimpleRequest extends ForegroundHttpTask {
	private int bizType, merchantType;
	private String bizNo;
	private String url;

	/**
	 * Unlike ZmCertRequest, this takes no Context and passes only the callback to the base task.
	 */
	public ZmCertSimpleRequest(ResultCallback<ZmCertStatusResult> callback, String url, String bizNo, int merchantType, int bizType) {
		super(callback);
		this.url = url;
		this.bizNo = bizNo;
		this.merchantType = merchantType;
		this.bizType = bizType;
	}

	/**
	 * merchantType is left at 0 with this overload, and that 0 goes into the URL.
	 */
	public ZmCertSimpleRequest(ResultCallback<ZmCertStatusResult> callback, String url, String bizNo, int bizType) {
		super(callback);
		this.url = url;
		this.bizNo = bizNo;
		this.bizType = bizType;
	}

	@Override
	public String getUrl() {
		return ApiUrls.getCertVerifyUrl(url, bizNo, merchantType, bizType);
	}

	@Override
	public int getId() {
		return 52020102;
	}

	@Override
	public boolean reset() {
		return true;
	}

	@Override
	public BaseParser createResult() {
		return newResult();
	}

	/**
	 * Each call returns a new parser, so no field from an earlier reply survives.
	 */
	public ZmCertStatusResult newResult() {
		return new ZmCertStatusResult();
	}
}
