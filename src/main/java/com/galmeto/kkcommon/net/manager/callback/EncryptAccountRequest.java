/*
 * Requests a third-party app token for a user as a foreground task, passing userId, token and
 * platform to ApiUrls.getThirdAppTokenUrl and parsing the reply into a GenericParser typed to
 * EncryptAccount.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.struct.EncryptAccount;

public class EncryptAccountRequest extends ForegroundHttpTask {

    private String token;
    private long userId;
    private int platform;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public EncryptAccountRequest(Context context, long userId, String token, int platform,
            ResultCallback<GenericParser<EncryptAccount>> callback) {
        super(context, callback);
        this.userId = userId;
        this.token = token;
        this.platform = platform;
    }

    @Override
    public String getUrl() {
        // Argument order here is userId, token, platform, not the constructor's userId, token,
        // platform plus callback order of the caller's call site.
        return ApiUrls.getThirdAppTokenUrl(userId, token, platform);
    }

    public GenericParser<EncryptAccount> createParser() {
        // Anonymous subclass so the EncryptAccount type argument stays in the class's generic
        // superclass.
        return new GenericParser<EncryptAccount>() {
        };
    }

    @Override
    public int getId() {
        // Unlike most tasks in this package, reset is not overridden here, so ForegroundHttpTask's
        // own reset applies.
        return 51090302;
    }
}
