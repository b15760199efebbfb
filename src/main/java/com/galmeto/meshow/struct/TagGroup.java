/*
 * Serializable tag group identified by its comma-separated tagsCsv. Equality and hashing use only
 * that string, and getTagArray splits it on first use and caches the result.
 */
package com.galmeto.meshow.struct;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class TagGroup implements Serializable {
    private static final long serialVersionUID = -8121551370231136669L;

    public String title;
    public List<String> items;
    public long startTime;
    public int sort;
    public long count;

    public String tagsCsv;
    private String[] tagArray;

    public TagGroup() {
        tagsCsv = "";
    }

    public String[] getTagArray() {
        // The split is cached, so a later change to tagsCsv is not reflected. A null or empty
        // string yields null, and "a,b" yields two elements.
        if (tagArray == null && !TextUtils.isEmpty(tagsCsv)) {
            tagArray = tagsCsv.split(",");
        }
        return tagArray;
    }

    public boolean hasCount() {
        return count > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TagGroup tagGroup = (TagGroup) o;
        return tagsCsv.equals(tagGroup.tagsCsv);
    }

    @Override
    public int hashCode() {
        return tagsCsv.hashCode();
    }
}
