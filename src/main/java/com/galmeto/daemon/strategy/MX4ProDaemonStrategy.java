package com.galmeto.daemon.strategy;

/**
 * The MX4 Pro on API 21 takes the file watcher of API 22.
 */
public class MX4ProDaemonStrategy extends Api22DaemonStrategy {
}
