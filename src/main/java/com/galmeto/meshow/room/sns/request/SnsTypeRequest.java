/*
 * Builds requests for SnsUrlBuilder2.getTopicListUrl in two kinds, only through createFirst and
 * createSecond, since the constructor is private. HotListParser reads the reply, and equals and
 * hashCode use kind, rowIndex and colIndex on top of the base checks.
 */
package com.galmeto.meshow.room.sns.request;

import com.galmeto.kkcommon.net.manager.ForegroundHttpTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.HotListParser;

public class SnsTypeRequest extends ForegroundHttpTask {
    public static SnsTypeRequest createFirst(int rowIndex, int colIndex, ResultCallback<HotListParser> callback) {
        return new SnsTypeRequest(TYPE_FIRST, rowIndex, colIndex, callback);
    }

    public static SnsTypeRequest createSecond(int rowIndex, int colIndex, ResultCallback<HotListParser> callback) {
        return new SnsTypeRequest(TYPE_SECOND, rowIndex, colIndex, callback);
    }

    private SnsTypeRequest(int kind,  int rowIndex, int colIndex, ResultCallback<HotListParser> callback) {
        super(callback);
        this.kind = kind;
        this.rowIndex = rowIndex;
        this.colIndex = colIndex;
    }

    @Override
    public String getUrl() {
        // The argument order is row, column, then kind, while the constructor takes kind first.
        return SnsUrlBuilder2.getTopicListUrl(rowIndex, colIndex, kind);
    }

    @Override
    public BaseParser createResult() {
        return new HotListParser();
    }

    @Override
    public boolean isForeground() {
        return true;
    }

    @Override
    public int getId() {
        return 20006022;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;

        SnsTypeRequest that = (SnsTypeRequest) o;

        if (kind != that.kind) return false;
        if (rowIndex != that.rowIndex) return false;
        return colIndex == that.colIndex;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + kind;
        // Worked example: base hash h, kind 1, row 2 and column 3 give ((31*h + 1)*31 + 2)*31 + 3,
        // so swapping row and column changes the hash.
        result = 31 * result + rowIndex;
        result = 31 * result + colIndex;
        return result;
    }

    int rowIndex, colIndex;
    private final int kind;
    /**
     * These are the kind values passed by createFirst and createSecond. The kind is copied into a
     * final field at construction, so later changes to these statics do not alter existing
     * requests.
     */
    static int TYPE_FIRST = 0;
    static int TYPE_SECOND = 1;

}
