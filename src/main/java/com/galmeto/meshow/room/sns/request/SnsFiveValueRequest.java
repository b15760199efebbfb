/*
 * Fetches a room list from the CDN URL that SnsUrlBuilder2.getRoomListCdnUrl builds from kind,
 * source, start, count and enabled, and parses it with a new RoomListParser. The three
 * constructors fill fewer and fewer fields. Any field a constructor skips keeps its Java default,
 * and getUrl sends that default.
 */
package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.RoomListParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;

public class SnsFiveValueRequest extends ForegroundHttpTask {
    private int kind;
    private int source;
    private int start;
    private int count;
    /**
     * Only the first constructor sets this; the other two leave it false.
     */
    private boolean enabled;

    @Override
    public  BaseParser createResult() {
		return createParser();
	}

    public SnsFiveValueRequest(Context context, ResultCallback<RoomListParser> callback, int kind, int source, int start, int count,
			boolean enabled) {
		super(context, callback);
		this.kind = kind;
		this.source = source;
		this.start = start;
		this.count = count;
		this.enabled = enabled;
    }

    public SnsFiveValueRequest(Context context, ResultCallback<RoomListParser> callback, int kind, int source, int start, int count) {
			super(context, callback);
			this.kind = kind;
			this.source = source;
			this.start = start;
			this.count = count;
	}


    /**
     * Uses the base constructor without a Context and sets only kind and source, so start and
     * count are 0 and enabled is false in the URL; for example, kind 3 and source 1 give
     * getRoomListCdnUrl(3, 1, 0, 0, false).
     */
    public SnsFiveValueRequest(ResultCallback<RoomListParser> callback, int kind, int source) {
			super(callback);
			this.kind = kind;
			this.source = source;
	}

 	@Override
 	public String getUrl() {
        return SnsUrlBuilder2.getRoomListCdnUrl(kind,source, start,count,enabled);
	}

 	public RoomListParser createParser() {
		return new RoomListParser();
	}

 	@Override
 	public boolean shouldNotify() {
		return true;
	}

	@Override
	public int getId() {
		return 55000002;
	}
}
