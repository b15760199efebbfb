/*
 * Pairs a debug command name with the action that DebugMenu runs for it.
 */
package com.galmeto.meshow.main.debug;

public class DebugItem {
  String name;
  Runnable action;

  public DebugItem(String name, Runnable action) {
    this.name = name;
    this.action = action;
  }
}
