/*
 * Routes incoming socket JSON messages by integer tag to four abstract callbacks that a subclass
 * implements, after first offering each message to the base listener. Tag 10020011 is parsed with
 * MinRunWayParser, and only the value it extracts reaches onActorIdChanged.
 */
package com.galmeto.meshow.room.sns.listener;

import com.galmeto.kkcommon.net.message.ForwardingMessageListener;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.room.parser.MinRunWayParser;

import org.json.JSONObject;

public abstract class ActorMessageHandler extends ForwardingMessageListener {
    public ActorMessageHandler(SocketListener2 listener) {
        super(listener);
    }

    @Override
    public boolean onJsonWithCode(int tag, JSONObject json) {
        boolean ret;

        // The base class sees the message first; a true result stops dispatch here and is returned
        // unchanged.
        ret = super.onJsonWithCode(tag, json);

        if (ret)
            return ret;

        switch (tag) {
            case 10020001:
                onSessionInfo(json);
                break;
            case 10020003:
                onAudienceUpdate(json);
                break;
            case 10020004:
                onStatusReceived(json);
                break;
            case 10020011:
                // parse() must run before getMinRunWay() is read; the long it yields is what
                // onActorIdChanged receives.
                MinRunWayParser parser = new MinRunWayParser(json);
                parser.parse();
                onActorIdChanged(parser.getMinRunWay());

                break;
            default:
                break;
        }

        // handled messages are still reported as unhandled
        return false;
    }

    public abstract void onSessionInfo(JSONObject json);
    public abstract void onAudienceUpdate(JSONObject json);
    public abstract void onStatusReceived(JSONObject json);
    public abstract void onActorIdChanged(long actorId);
}
