/*
 * Fetches a JSON document from a fixed address and reads it with a CodeNameListParser. The URL is
 * a constant string rather than built by SnsUrlBuilder2, and no Context reaches the base HttpTask.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.httpparser.CodeNameListParser;

public class DeliveryMapRequest extends HttpTask {
    @Override
    public BaseParser createResult() {
        return createParser();
    }

    public DeliveryMapRequest(ResultCallback callback) {
        super(callback);
    }

    @Override
    public String getUrl() {
        return "http://apk.media-host.example/share/mobile/json/deliverymap.json";
    }

    public CodeNameListParser createParser() {
        return new CodeNameListParser();
    }

    @Override
    public int getId() {
        return 999900002;
    }
}
