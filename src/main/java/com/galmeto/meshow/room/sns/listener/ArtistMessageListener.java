/*
 * Routes three artist socket tags to abstract callbacks after the parent ForwardingMessageListener
 * has had the first try at each message. Two tags build an ArtistListParser from the JSON, call
 * parse() and hand the parser itself to a callback. The third reads the artist id and the earnings
 * total straight from the JSON. onJsonWithCode returns true for a tag the parent takes or one of
 * these three, and false for any other tag.
 */
package com.galmeto.meshow.room.sns.listener;

import com.galmeto.kkcommon.net.message.ForwardingMessageListener;
import com.galmeto.kkcommon.net.message.SocketListener2;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.sns.date.ArtistListParser;

import org.json.JSONObject;

public abstract class ArtistMessageListener extends ForwardingMessageListener {
    public ArtistMessageListener(SocketListener2 delegate) {
        super(delegate);
    }

    @Override
    public boolean onJsonWithCode(int tag, JSONObject json) {
        if(super.onJsonWithCode(tag, json))
            return true;

        boolean ret = true;
        switch (tag) {
            case 10010395: {
                DebugLog.info("GuestMessageInListener", "GuestMessageInListener receive ROOM_ARTIST_RECEIVER_INFO ");
                ArtistListParser parser = new ArtistListParser(json);
                parser.parse();
                onArtistReceiverInfo(parser);
                break;
            }
            case 10010396: {
                ArtistListParser parser = new ArtistListParser(json);
                parser.parse();
                onArtistInfoReceived(parser);
                break;
            }
            case 10010397:  {
                // optLong yields 0 for a missing or non-numeric key, so a subclass can receive
                // artistId or earnTotal of 0.
                long artistId = json.optLong("artistId");
                long earnTotal = json.optLong("earnTotal");
                onArtistEarningsChanged(artistId, earnTotal);
                break;
            }
            default:
                ret = false;
                break;
        }
        return ret;
    }

    public abstract void onArtistReceiverInfo(ArtistListParser parser);

    public abstract void onArtistInfoReceived(ArtistListParser parser);

    public abstract void onArtistEarningsChanged(long artistId, long earnTotal);
}
