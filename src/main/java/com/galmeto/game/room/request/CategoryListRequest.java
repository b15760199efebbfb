/*
 * Requests one page of rooms for a category, with the URL built by RoomListUrls and the response
 * parsed by RoomListParser.
 */
package com.galmeto.game.room.request;

import com.galmeto.game.room.source.RoomSource;
import com.galmeto.kkcommon.net.manager.HttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.RoomListParser;

public class CategoryListRequest extends HttpTask {
    private RoomSource.SourceType source;
    private int cataId;
    private int start;
    private int offset;

    public CategoryListRequest(ResultCallback<RoomListParser> callback, int cataId,
            RoomSource.SourceType source, int start, int offset) {
        super(callback);
        this.cataId = cataId;
        this.source = source;
        this.start = start;
        this.offset = offset;
    }

    @Override
    public String getUrl() {
        return RoomListUrls.buildRoomListUrl(cataId, start, offset, source);
    }

    @Override
    public BaseParser createResult() {
        return new RoomListParser();
    }

    @Override
    public boolean reset() {
        return true;
    }

    @Override
    public int getId() {
        // Matches the FuncTag that RoomListUrls puts into the URL.
        return 20010302;
    }

    /**
     * Two requests are equal only when the superclass agrees and the category, source and page
     * window all match, so different pages of one category stay distinct.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        CategoryListRequest that = (CategoryListRequest) o;

        if (start != that.start) return false;
        if (offset != that.offset) return false;
        if (cataId != that.cataId) return false;
        // SourceType is an enum, so identity comparison is exact.
        return source == that.source;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + start;
        result = 31 * result + offset;
        result = 31 * result + cataId;
        // Same fields as equals(), so equal requests hash alike; a null source adds 0.
        result = 31 * result + (source != null ? source.hashCode() : 0);
        return result;
    }
}
