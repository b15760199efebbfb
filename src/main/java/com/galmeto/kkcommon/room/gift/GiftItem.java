/*
 * Holds a gift's id, name and rank, and compares and orders items by id alone. compareTo casts its
 * argument to GiftItem and delegates to compareWith. equals accepts an object whose class has the
 * same simple name and the same id, and hashCode returns the id, so equal items hash alike.
 */
package com.galmeto.kkcommon.room.gift;

import android.support.annotation.NonNull;

public class GiftItem implements Comparable {
    @Override
    public int compareTo(@NonNull Object another) {
        return compareWith((GiftItem) another);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Returns -1 when the other id is larger, 1 when it is smaller, and 0 when the ids are equal.
     */
    public int compareWith(@NonNull GiftItem another) {
        if (another.getId() > id)
            return -1;
        if (another.getId() < id)
            return 1;
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o.getClass().getSimpleName().equals(getClass().getSimpleName())) {
            GiftItem another = (GiftItem) o;
            if (another.getId() == id) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        return id;
    }

    private int id;
    private String name;
    /**
     * rank stays -1 until setRank is called.
     */
    private int rank = -1;
}
