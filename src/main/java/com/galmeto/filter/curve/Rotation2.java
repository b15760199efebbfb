package com.galmeto.filter.curve;

/**
 * Clockwise rotation of the camera image, in steps of 90 degrees.
 */
public enum Rotation2 {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /**
     * The rotation in degrees.
     */
    public int asInt() {
        switch (this) {
            case ROTATION_90:
                return 90;
            case ROTATION_180:
                return 180;
            case ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The rotation for 0, 90, 180 or 270 degrees (360 counts as 0).
     */
    public static Rotation2 fromInt(int degrees) {
        switch (degrees) {
            case 0:
            case 360:
                return NORMAL;
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            default:
                throw new IllegalStateException(degrees + " is an unknown rotation. Needs to be either 0, 90, 180 or 270!");
        }
    }
}
