/*
 * Builds a real-name authentication request as a foreground HTTP task and parses each reply into a
 * new ZmCertResult. The URL is made from the constructor's business, merchant, auth-type and user
 * values plus a fixed scheme string.
 */
package com.galmeto.meshow.zmcert.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.zmcert.result.ZmCertResult;

public class ZmCertRequest extends ForegroundHttpTask {
	private int bizType, merchantType, authType;
	private long userId;
	private String bizNo;
	private String merchantId;
	/**
	 * The same for every instance, and always passed as the scheme argument of the URL.
	 */
	private String schemeUrl = "bang1.zhima://zhima";

	public ZmCertRequest(Context context, ResultCallback<ZmCertResult> callback,
							int bizType, String bizNo, String merchantId, int merchantType, int authType, long userId) {
		super(context, callback);
		this.bizType = bizType;
		this.bizNo = bizNo;
		this.merchantId = merchantId;
		this.merchantType = merchantType;
		this.authType = authType;
		this.userId = userId;
	}

	/**
	 * merchantType is not set here, so it stays at 0 and the URL carries 0 for it.
	 */
	public ZmCertRequest(Context context, ResultCallback<ZmCertResult> callback,
							int bizType, String bizNo, String merchantId, int authType, long userId) {
		super(context, callback);
		this.bizType = bizType;
		this.bizNo = bizNo;
		this.merchantId = merchantId;
		this.authType = authType;
		this.userId = userId;
	}
	@Override
	public String getUrl() {
		// The field values set by the constructor, plus the fixed scheme, go into the URL in this
		// argument order.
		return ApiUrls.getRealNameAuthUrl(bizType, bizNo, merchantId, schemeUrl, merchantType, authType, userId);
	}

	@Override
	public int getId() {
		return 52020101;
	}

	@Override
    public BaseParser createResult() {
        return newResult();
	}

	/**
	 * Nothing is cleared; the constructor values stay in place.
	 */
	@Override
	public boolean reset() {
		return true;
	}

    /**
     * Each call returns a new, empty parser, so values parsed from one reply never carry over into
     * another.
     */
    public ZmCertResult newResult() {
        return new ZmCertResult();
    }
}
