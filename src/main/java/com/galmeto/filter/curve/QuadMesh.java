package com.galmeto.filter.curve;

/**
 * The full-screen quad the filters draw, and its texture coordinates for each camera rotation.
 */
public class QuadMesh {

    /**
     * Clip-space corners as a triangle strip: bottom-left, bottom-right, top-left, top-right.
     */
    public static final float[] VERTEX_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Texture coordinates matching VERTEX_COORDS for an upright image (texture origin at the top).
     */
    public static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    public static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };

    public static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };

    public static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    private QuadMesh() {
    }

    /**
     * Texture coordinates for the given rotation, mirrored horizontally and/or vertically after
     * rotating.
     */
    public static float[] getTextureCoords(Rotation2 rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] rotated;
        switch (rotation) {
            case ROTATION_90:
                rotated = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                rotated = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                rotated = TEXTURE_ROTATED_270;
                break;
            default:
                rotated = TEXTURE_NO_ROTATION;
                break;
        }
        float[] coords = rotated.clone();
        if (flipHorizontal) {
            for (int i = 0; i < coords.length; i += 2) {
                coords[i] = flip(coords[i]);
            }
        }
        if (flipVertical) {
            for (int i = 1; i < coords.length; i += 2) {
                coords[i] = flip(coords[i]);
            }
        }
        return coords;
    }

    private static float flip(float value) {
        return value == 0.0f ? 1.0f : 0.0f;
    }
}
