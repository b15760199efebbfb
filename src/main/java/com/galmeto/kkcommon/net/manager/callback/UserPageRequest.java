/*
 * Sends a user id and page number to ApiUrls.getWishAddUrl as a foreground task and parses the
 * reply with a SimpleParser. It also names a set of result codes that the task machinery is to
 * ignore.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class UserPageRequest extends ForegroundHttpTask {

    private long userId;
    private int page;

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public UserPageRequest(Context context, long userId, int page, ResultCallback<SimpleParser> callback) {
        super(context, callback);
        this.userId = userId;
        this.page = page;
    }

    @Override
    public String getUrl() {
        // The page value is passed through unchanged, with no check on its range.
        return ApiUrls.getWishAddUrl(userId, page);
    }

    public SimpleParser createParser() {
        return new SimpleParser();
    }

    @Override
    public int getId() {
        return 51050502;
    }

    @Override
    public boolean reset() {
        return true;
    }

    /**
     * 愿望清单中忽略的错误码
     */
    @Override
    public long[] getIgnoredCodes() {
        // Held as long because these codes exceed the int range; e.g. 5105050202 is above
        // 2147483647. Zero is in the list along with the four server codes.
        return new long[]{0, 5105050202L, 5105050204L, 5105050206L, 5105050205L};
    }
}
