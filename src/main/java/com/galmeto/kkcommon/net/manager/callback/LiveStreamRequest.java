/*
 * Asks a fixed live-stream host for a channel's stream path and parses the reply with
 * ResourcePathParser. Tasks compare by channel id on top of the inherited equality.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ResourcePathParser;

public class LiveStreamRequest extends HttpTask {

    @Override
    public int getId() {
        return 4001;
    }

    @Override
    public String getUrl() {
        // Built here rather than through ApiUrls; the channel id forms the path and a fixed query
        // parameter follows.
        return "http://fms.livestream.example/" + channelId + "?get_url=3";
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public ResourcePathParser createParser() {
        return new ResourcePathParser();
    }

    long channelId;

    public LiveStreamRequest(long channelId, ResultCallback<ResourcePathParser> callback) {
        super(callback);
        this.channelId = channelId;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // >>> binds tighter than ^, so this folds the high 32 bits onto the low ones, the same as
        // Long.hashCode.
        return hash * 31 + (int) (this.channelId ^ channelId >>> 32);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || !(!super.equals(obj) || this.getClass() != obj.getClass())
                && this.channelId == ((LiveStreamRequest) obj).channelId;

    }

}
