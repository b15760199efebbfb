/*
 * Pairs a type with a state; isActive is true only when state is 1.
 */
package com.galmeto.meshow.struct;

public class StatusInfo {
    public int type;
    public int state;

    public boolean isActive() {
        return state == 1;
    }
}
