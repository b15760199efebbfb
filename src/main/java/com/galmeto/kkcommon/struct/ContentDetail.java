/*
 * Serializable description of one content entry, whose state is read through status and payType
 * checks instead of raw codes.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.List;

public class ContentDetail implements Serializable {
    private static final long serialVersionUID = 7139361964454707636L;
    public int typeId;
    public String title;
    public long startTime;
    public long endTime;
    public List<String> images;
    public String link;
    public String note;
    public String description;
    public List<ExtraItem> items;
    public List<ExtraItem> extraItems;
    public List<String> tags;
    public List<Long> ids;
    public int payType;
    public Price price;
    public String cover;
    public int status;
    public int rating;
    public List<KeyedItem> keyedItems;

    /**
     * status -1, 3 and 1 make isCancelled, isFinished and isPending true respectively; any other
     * status, such as 0 or 2, makes all three false.
     */
    public boolean isCancelled() {
        return status == -1;
    }

    public boolean isFinished() {
        return status == 3;
    }

    public boolean isPending() {
        return status == 1;
    }

    /**
     * payType 0 selects isFree and 1 selects isPaid; any other value makes both false.
     */
    public boolean isFree() {
        return payType == 0;
    }

    public boolean isPaid() {
        return payType == 1;
    }
}
