/*
 * Builds a URL on a fixed pull host from a stream id and parses the reply with ResourcePathParser.
 * Tasks compare by stream id on top of the inherited equality.
 */
package com.galmeto.kkcommon.net.manager.callback;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ResourcePathParser;

public class PullIpRequest extends HttpTask {


    @Override
    public int getId() {
        return 4002;
    }

    @Override
    public String getUrl() {
        return "http://pull-ip.livestream.example/" + streamId + "?get_url=5";
    }

    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public ResourcePathParser createParser() {
        return new ResourcePathParser();
    }

    long streamId;

    @Override
    public int hashCode() {
        // Same fold as Long.hashCode: for streamId 4294967297 the halves 1 and 1 XOR to 0, so the
        // term added is 0.
        return super.hashCode() * 31 + (int) (streamId ^ (streamId >>> 32));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || !(!super.equals(o) || getClass() != o.getClass())
                && streamId == ((PullIpRequest) o).streamId;
    }

}
