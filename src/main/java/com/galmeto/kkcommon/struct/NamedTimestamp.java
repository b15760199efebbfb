/*
 * A name and a timestamp with matching equals and hashCode, so instances work as keys in
 * hash-based collections.
 */
package com.galmeto.kkcommon.struct;

public class NamedTimestamp {
    public String name;
    public long timestamp;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NamedTimestamp that = (NamedTimestamp) o;

        if (timestamp != that.timestamp) return false;
        // Two null names count as equal, and hashCode maps a null name to 0.
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }
}
