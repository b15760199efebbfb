/*
 * Value object whose equals and hashCode both cover all four fields, treating two null texts as
 * equal.
 */
package com.galmeto.meshow.struct;

public class EntryInfo {
    public int type;
    public int id;
    public String text;
    public long time;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EntryInfo that = (EntryInfo) o;
        if (type != that.type || id != that.id || time != that.time) return false;
        return text != null ? text.equals(that.text) : that.text == null;
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + id;
        result = 31 * result + (text != null ? text.hashCode() : 0);
        // Folds the long into an int by xoring its two halves: time 2^32 + 1 has halves 1 and 1,
        // so it contributes 0.
        result = 31 * result + (int) (time ^ (time >>> 32));
        return result;
    }
}
