/*
 * Holds one lazily created instance with a text value that starts empty; getInstance returns that
 * same instance after the first call.
 */
package com.galmeto.basic.settings;

public class AppSettings {

    public static boolean enabled = true;
    private static AppSettings instance;

    private String text;

    private AppSettings() {
        text = "";
    }

    public static AppSettings getInstance() {
        if (instance == null) instance = new AppSettings();
        return instance;
    }


    public String getText() {
        return text;
    }
}
