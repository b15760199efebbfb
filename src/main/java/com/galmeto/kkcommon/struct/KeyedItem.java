/*
 * Serializable id-and-name entry whose equals and hashCode use only id, so name and selected never
 * affect set or map lookups.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class KeyedItem implements Serializable {
    private static final long serialVersionUID = 7282812978533488981L;

    public long id;
    public String name;
    public boolean selected = false;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        KeyedItem keyedItem = (KeyedItem) obj;
        return id == keyedItem.id;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones: id 4294967297 gives 4294967297 ^ 1 =
        // 4294967296, which casts to 0.
        return (int) (id ^ (id >>> 32));
    }
}
