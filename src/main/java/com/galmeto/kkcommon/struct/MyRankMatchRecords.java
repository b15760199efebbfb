package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

import java.util.ArrayList;

/**
 * Portrait paths in the list are joined to pathPrefix.
 */
@Keep
public class MyRankMatchRecords {
    /**
     * The list of match records
     */
    public ArrayList<MyRankMatchRecordInfo> ladderMatchRecordList;

    /**
     * portrait PathPrefix
     */
    public String pathPrefix;
}
