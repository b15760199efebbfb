/*
 * Declares an empty public class with no fields or methods.
 */
package com.galmeto.rtc.push;

public class PlaceholderHolder {
}
