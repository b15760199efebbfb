/*
 * Sorts by rank but is equal, and hashes, by key alone. Two items with the same rank therefore
 * compare as 0 even when their keys differ.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.NonNull;

public class RankedItem implements Comparable {
    public int rank;
    public long timestamp;
    public int key;
    public String name;
    public String label;
    public String summary;


    @Override
    public int compareTo(@NonNull Object obj) {
        return compareByRank((RankedItem) obj);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        RankedItem that = (RankedItem) o;
        return key == that.key;
    }

    @Override
    public int hashCode() {
        return key;
    }

    public int compareByRank(@NonNull RankedItem other) {
        // Ascending by rank: rank 3 against 5 gives -2, so 3 sorts first. A null other compares as
        // 0.
        return other != null ?
                rank - other.rank : 0;
    }
}
