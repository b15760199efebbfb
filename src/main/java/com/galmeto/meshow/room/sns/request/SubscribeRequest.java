/*
 * Fetches user info for one id through SnsUrlBuilder2.getUserInfoByIdUrl and parses it with a
 * LoginResultHolder built with false. The constructor wraps the caller's callback. When a result
 * succeeds and belongs to the current user, AppSettings is updated before the caller's onResult
 * runs, so stored settings already hold the new info. Equality and hashing cover the id and the
 * flag.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.LoginResultHolder;

public class SubscribeRequest extends ForegroundHttpTask {

    private boolean flag;
    /**
     * A boxed Long: getUrl unboxes it with longValue, so building the URL needs a non-null id,
     * while equals and hashCode accept null.
     */
    private Long id;

    public SubscribeRequest(Context context, Long id, boolean flag, ResultCallback<LoginResultHolder> callback) {
        // The base class receives this wrapper, not the caller's callback. The caller's callback
        // is captured and called from inside the wrapper.
        super(context, new ResultCallback<LoginResultHolder>() {
            @Override
            public void onResult(LoginResultHolder data) throws Exception {
                // refresh the stored user info when the result belongs to the current user
                if (data.isSuccess()) {
                    PhotoAlbum photoAlbum = data.userInfo;
                    if (AppSettings.getInstance().isCurrentUser(photoAlbum.getUserId())) {
                        AppSettings.getInstance().updateUserInfo(photoAlbum);
                    }
                }
                // Reached whether or not the result succeeded, after any settings update.
                callback.onResult(data);
            }
        });
        this.flag = flag;
        this.id = id;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final SubscribeRequest that = (SubscribeRequest) o;

        // flag affects equality and hashing, while the URL depends on id alone.
        if (flag != that.flag) return false;
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (flag ? 1 : 0);
        return result;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    @Override
    public boolean needLogin() {
        return true;
    }

    @Override
    public int getId() {
        return 10005001;
    }

    @Override
    public String getUrl() {
        return SnsUrlBuilder2.getUserInfoByIdUrl(id.longValue());
    }

    public LoginResultHolder createParser() {
        return new LoginResultHolder(false);
    }

}
