/*
 * Callback with one method that receives a single boolean value.
 */
package com.galmeto.meshow.room;

public interface BooleanCallback {
    void onValue(boolean value);
}
