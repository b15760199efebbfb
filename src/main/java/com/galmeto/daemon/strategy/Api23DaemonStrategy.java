package com.galmeto.daemon.strategy;

/**
 * API 23 to 25 use the same file watcher as API 22.
 */
public class Api23DaemonStrategy extends Api22DaemonStrategy {
}
