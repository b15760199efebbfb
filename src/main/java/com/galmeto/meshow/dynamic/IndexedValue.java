/*
 * Holds a value together with an int index in two public, mutable fields.
 */
package com.galmeto.meshow.dynamic;

/**
 *  带有索引的值
 */

public class IndexedValue<T> {
    public T value;
    public int index;

    public IndexedValue(T value,int index){
        this.value = value;
        this.index = index;
    }
}
