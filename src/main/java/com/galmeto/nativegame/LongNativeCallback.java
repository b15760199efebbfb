/*
 * Fixes ValueCallback's type to Long; CatchDollHelper decodes these packed values.
 */
package com.galmeto.nativegame;

public abstract class LongNativeCallback extends ValueCallback<Long> {
}
