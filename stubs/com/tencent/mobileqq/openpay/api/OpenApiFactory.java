// Stand-in for the QQ wallet SDK's OpenApiFactory: hands out an IOpenApi that finds no QQ client, so nothing gets paid.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public class OpenApiFactory {
    private OpenApiFactory() {
    }

    public static IOpenApi getInstance(Context context, String appId) {
        return new NoClientApi();
    }

    /** Acts as the SDK does on a device without QQ: no client, no pay API, no answers. */
    private static final class NoClientApi implements IOpenApi {
        @Override
        public boolean isMobileQQInstalled() {
            return false;
        }

        @Override
        public boolean isMobileQQSupportApi(String apiName) {
            return false;
        }

        @Override
        public boolean execApi(PayApi api) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IOpenApiListener listener) {
            // only the QQ client puts payment answers into intents, and it is not there
            return false;
        }
    }
}
