/*
 * Fixes ValueCallback's value type to String for native callbacks.
 */
package com.galmeto.nativegame;

public abstract class StringNativeCallback extends ValueCallback<String> {
}
