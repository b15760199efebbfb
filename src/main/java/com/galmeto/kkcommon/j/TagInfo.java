package com.galmeto.kkcommon.j;

import java.io.Serializable;

/**
 * Tag with its id, name, count and sort order.
 */
public class TagInfo implements Serializable {

    public int tagId;

    /** The id of the downloaded package. */
    public int id;

    public String tagName;

    public int count;

    public int sortOrder;
}
