package com.galmeto.kkcommon.j;

import java.io.Serializable;

/**
 * Tag with its id, name, count and sort order.
 */
public class TagInfo implements Serializable {

    public int tagId;

    public String tagName;

    public int count;

    public int sortOrder;
}
