/*
 * Marker interface with no methods; GameListener bounds its model type by it.
 */
package com.galmeto.nativegame;

public interface GameModel {}
