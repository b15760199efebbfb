/*
 * Requests a room action for one actor id and parses the reply with a new RedPacketConfigParser.
 * getId returns the ServerCode.LOGIN_CODE constant instead of a literal. The id is combined with
 * the base class state in both equals and hashCode.
 */
package com.galmeto.kkcommon.net.manager.callback;

import android.content.Context;

import com.galmeto.kkcommon.net.ServerCode;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.RedPacketConfigParser;
import com.galmeto.kkcommon.net.manager.ApiUrls;
import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;

public class FavoriteTask extends ForegroundHttpTask {
    /**
     * Boxed Long, so it can be null; hashCode and equals both handle the null case explicitly.
     */
    private Long id;

    public FavoriteTask(Context context, Long actorId,
                        ResultCallback<RedPacketConfigParser> callback) {
        super(context, callback);
        this.id = actorId;
    }

    @Override
    public boolean reset() {
        return true;
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public RedPacketConfigParser createParser() {
        return new RedPacketConfigParser();
    }

    @Override
    public int getId() {
        return ServerCode.LOGIN_CODE;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getRoomActionUrl(id);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // A null id adds 0; otherwise Long.hashCode folds the 64-bit value into an int.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Requires exactly this class, so an instance of a subclass never equals a FavoriteTask.
        if (getClass() != obj.getClass())
            return false;
        FavoriteTask other = (FavoriteTask) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

}
