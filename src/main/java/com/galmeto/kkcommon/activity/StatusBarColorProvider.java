package com.galmeto.kkcommon.activity;

/**
 * Lets an activity supply a status bar color; zero means no color is requested.
 */
public interface StatusBarColorProvider {
    int getStatusBarColor();
}
