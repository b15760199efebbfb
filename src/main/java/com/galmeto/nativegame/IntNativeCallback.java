/*
 * Fixes ValueCallback's value type to Integer for native callbacks.
 */
package com.galmeto.nativegame;

public abstract class IntNativeCallback extends ValueCallback<Integer> {
}
