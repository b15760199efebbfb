/*
 * Pairs a nobility id with the user's state code for it.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

@Keep
public class NobilityState {
    public int nobilityId;
    public int nobilityState;
}
