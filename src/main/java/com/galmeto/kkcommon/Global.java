package com.galmeto.kkcommon;

/**
 * The app-wide display and path values under the name some screens use: they are AppConfig's
 * static fields (screenWidth, screenHeight, density, statusBarHeight, pictureCacheDir, ...).
 */
public class Global extends AppConfig {
}
