// Stand-in for the QQ wallet SDK's IOpenApi: the app's handle on the QQ client for payments.
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {
    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String apiName);

    /** Hands a payment order to the QQ client; false when no client takes it. */
    boolean execApi(PayApi api);

    /** Passes an answer that the QQ client put in the intent to the listener; false when the intent holds none. */
    boolean handleIntent(Intent intent, IOpenApiListener listener);
}
