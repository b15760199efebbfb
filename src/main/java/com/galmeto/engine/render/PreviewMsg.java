/*
 * Defines one public static int constant with the value 0x10000001.
 */
package com.galmeto.engine.render;

public class PreviewMsg {
    public static final int KKPREVIEW_FACEINFO_MSG = 0x10000001;
}
