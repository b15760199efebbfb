/*
 * Plain pair of a name and a long value.
 */
package com.galmeto.meshow.struct;

public class NamedValue {
    public String name;
    public long value;
}
