/*
 * Reads a payment signing response into public fields: the order id, the maximum payable amount
 * and the data to be signed.
 */
package com.galmeto.kkcommon.parser;

import android.text.TextUtils;

import org.json.JSONObject;

public class PaySignParser extends BaseParser
{
	public int maxAmount;// 最大可支付金额
	public String orderId;// 订单号
	public String signData;// 待签名的数据

	@Override
	public long parse(String jsonString)
	{
		long ret = -1;
		try
		{
			json = new JSONObject(jsonString);

			// TagCode failures are caught separately so that the remaining fields are still read.
			try
			{
				String code = getString3("TagCode");
				ret = Long.parseLong(code);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			signData = getString3("signData");
			// A non-empty signData counts as success and overrides whatever TagCode said.
			if (!TextUtils.isEmpty(signData))
				ret = 0;

			maxAmount = getInt2("maxamount");
			orderId = getString3("orderId");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ret;
	}


	/**
	 * Drops the parsed JSON; the fields already read stay set.
	 */
	public void release()
	{
		json = null;
	}
}
