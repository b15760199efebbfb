package com.galmeto.kkcommon;

/**
 * The device's screen values under the name the room lists use: the static values are
 * AppConfig's (screenWidth, density).
 */
public class DeviceInfo extends AppConfig {
}
