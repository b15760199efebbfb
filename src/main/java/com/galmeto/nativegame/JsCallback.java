/*
 * Runnable that also receives a result as a JSON string through onResult.
 */
package com.galmeto.nativegame;

public interface JsCallback extends Runnable {
    void onResult(String json);
}
