/*
 * Computes on-screen sizes for each video layout mode and picks one for the current stream. Each
 * constant carries mutable width, height, top margin and offset. Static fields hold the last
 * rotation, source type, ratio code and video size, so every caller shares one global layout
 * state. selectByVideo sizes all constants from a fixed ratio chosen by source type, then picks
 * one through selectByRotation. computeForSize resizes them from the real decoded size and picks
 * one itself.
 */
package com.galmeto.kkcommon.k;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.LifecycleDispatcher;

public enum LayoutType {
    TYPE_VERT_FULL(false,1),
    TYPE_VERT_TOP_DOWN(false,0),
    TYPE_VERT_LEFT_RIGHT(false,1),
    TYPE_VERT_VR(false,1),
    TYPE_HORI(true,0),
    TYPE_PROGRAM(false,1),
    TYPE_VERT_GAME(false,1),
    TYPE_VERT_PK(false,1),;
    /**
     * Raised by applyLayout and cleared by computeForSize; while it is true, computeForSize
     * recomputes even for an unchanged size.
     */
    public static boolean needsRefresh = true;
    public int topMargin;
    public int width;
    public int height;
    public int weight;
    public int extraOffset = 0;
    public static int rotation;
    public static int sourceType;
    public static int ratioCode;
    /**
     * Last size handled by computeForSize, kept to skip repeat work for the same size.
     */
    static int videoWidth = 0;
    static int videoHeight = 0;


    /**
     * Stores the inputs in static state that selectByRotation and computeForSize later read.
     * Rotation 1 forces 4:3; otherwise the source type picks the ratio, for example type 2 gives
     * 16:9 and any unlisted type gives 9:16.
     */
    public static LayoutType selectByVideo(boolean isBigVideo, int type, int ratio, int rotation) {
        LayoutType.rotation = rotation;
        LayoutType.sourceType = type;
        LayoutType.ratioCode = ratio;
        if (LayoutType.rotation == 1) {
            applyLayout(4,3);
        } else {
            switch (type) {
                case 1:
                case 14:
                    applyLayout(4,3);
                    break;
                case 2:
                    applyLayout(16,9);
                    break;
                case 8:
                    applyLayout(1,1);
                    break;
                case 9:
                    // ratioCode is the ratio argument just stored: 1 gives 16:9, and anything else
                    // gives 9:16.
                    if (LayoutType.ratioCode == 1) {
                        applyLayout(16,9);
                    } else {
                        applyLayout(9,16);
                    }
                    break;
                case 12:
                    applyLayout(27,10);
                    break;
                default:
                    applyLayout(9,16);
                    break;
            }
        }
        return LayoutType.selectByRotation(isBigVideo, LayoutType.rotation);
    }

    /**
     * Only TYPE_HORI is built with the horizontal flag, so this is true for that constant alone.
     */
    public boolean isHorizontal() {
        return isHorizontal == TYPE_HORI.isHorizontal;
    }
    public boolean isProgram() {
        return this.equals(TYPE_PROGRAM);
    }
    /**
     * Checks run in order. A big video gives TYPE_HORI, rotation 1 gives TYPE_VERT_PK, ratioCode 2
     * gives TYPE_VERT_FULL, source 8 gives TYPE_PROGRAM and source 12 gives TYPE_VERT_VR. Every
     * other case ends in TYPE_VERT_LEFT_RIGHT.
     */
    public static LayoutType selectByRotation(boolean isBigVideo, int rotation) {
        LayoutType.rotation = rotation;
        return isBigVideo?TYPE_HORI: (LayoutType.rotation == 1)?TYPE_VERT_PK:(ratioCode == 2) ? TYPE_VERT_FULL: (sourceType == 8) ? TYPE_PROGRAM: (sourceType == 9 || sourceType == 6856)? TYPE_VERT_LEFT_RIGHT: (sourceType == 12) ? TYPE_VERT_VR:((sourceType == 2 || sourceType == 1 || sourceType == 14 || sourceType == 17 || ratioCode == 1) ?TYPE_VERT_LEFT_RIGHT: TYPE_VERT_LEFT_RIGHT);
    }

    private boolean isHorizontal;

    LayoutType(boolean horizontal, int weight) {
        this.isHorizontal = horizontal;
        this.weight = weight;
    }

    /**
     * Example with screenWidth 1080 and 16:9: TYPE_HORI becomes 1920x1080, TYPE_VERT_LEFT_RIGHT
     * becomes 1080x607 and TYPE_VERT_VR becomes 2160x1215.
     */
    protected static void applyLayout(int w, int h) {
        LayoutType type = TYPE_HORI;
        type.height = AppConfig.screenWidth;
        type.width = (int) (AppConfig.screenWidth * 1.0f * w / h);
        type = TYPE_HORI;
        type.topMargin = (0);
        type = TYPE_VERT_TOP_DOWN;
        type.height = (AppConfig.fallbackWidth);
        type.width = ((int) (AppConfig.fallbackWidth * 1.0f * w / h));
        type = TYPE_VERT_TOP_DOWN;
        type.topMargin = (0);
        type = TYPE_VERT_LEFT_RIGHT;
        type.width = (AppConfig.screenWidth);
        type.height = (int) (AppConfig.screenWidth * 1.0f * h / w);
        type = TYPE_VERT_LEFT_RIGHT;
        type.topMargin = (CommonUtil.dpToPx(83.0f));
        type = TYPE_VERT_VR;
        type.width = (AppConfig.screenWidth * 2);
        type.height = ((int) (AppConfig.screenWidth * 2.0f * h / w));
        type = TYPE_VERT_VR;
        type.topMargin = (CommonUtil.dpToPx(95.0f));

        type = TYPE_VERT_FULL;
        type.width =(AppConfig.screenWidth);
        type.height = (AppConfig.fallbackWidth);
        type = TYPE_VERT_FULL;
        type.topMargin = (0);

        type = TYPE_PROGRAM;
        type.width = (AppConfig.screenWidth);
        type.height = (int) (AppConfig.screenWidth * 1.0f * h / w);
        type = TYPE_PROGRAM;
        type.topMargin = (CommonUtil.dpToPx(83.0f));

        type = TYPE_VERT_GAME;
        // Game height is what remains after the status bar, a 75dp band and screenWidth*495/750
        // pixels. When the ratio-based width is narrower than the screen, extraOffset holds the
        // leftover minus 2px; otherwise the width is clamped to the screen.
        type.height = (AppConfig.fallbackWidth - CommonUtil.getStatusBarHeight(CommonUtil.getAppContext()) - CommonUtil.dpToPx(75.0f) - (AppConfig.screenWidth * 495 / 750));
        type.width = ((int) (type.height * 1.0f * w / h));
        if (type.width < AppConfig.screenWidth) {
            type.extraOffset = (AppConfig.screenWidth - type.width - 2);
        } else {
            type.extraOffset = (0);
            type.width = AppConfig.screenWidth;
        }
        type = TYPE_VERT_GAME;
        type.topMargin = (CommonUtil.dpToPx(75.0f));

        // The PK layout ignores w and h here and is full width at a 4:3 height.
        type = TYPE_VERT_PK;
        type.height = (AppConfig.screenWidth * 3 / 4);
        type.width = AppConfig.screenWidth;
        type = TYPE_VERT_PK;
        type.topMargin = (CommonUtil.dpToPx(83.0f));
        needsRefresh = true;
    }
    /** Sizes all layouts for a w:h video. */
    public static void setRatio(int w, int h) {
        applyLayout(w, h);
    }

    public static LayoutType selectForSize(int w, int h) {
        return  LayoutType.computeForSize(w, h, false);
    }
    /**
     * Returns null when either dimension is 0. Otherwise it resizes every constant from the real
     * video size and returns the layout to use.
     */
    public static LayoutType computeForSize(int w, int h, boolean force) {
        if (h != 0 && w != 0) {
            // unchanged size and nothing to refresh: keep the current layout
            if (!force && !TYPE_HORI.needsRefresh && videoWidth == w && videoHeight == h) {
                return null;
            }
            int screenHeight;
            // When LifecycleDispatcher reports 0, the height is AppConfig.fallbackWidth minus the
            // status bar height.
            if (LifecycleDispatcher.getScreenHeight() == 0) {
                screenHeight = AppConfig.fallbackWidth - CommonUtil.getStatusBarHeight(CommonUtil.getAppContext());
            } else {
                screenHeight = LifecycleDispatcher.getScreenHeight();
            }

            videoHeight = h;
            videoWidth = w;
            LayoutType.needsRefresh = false;
            // A frame counts as wide when h is under 70% of w. For 1280x720 the test is 896 > 720,
            // so ratioCode is 2; for 720x1280 it is 504, so ratioCode is 1.
            if (w * 0.7 > h) {
                ratioCode = 2;
            } else {
                ratioCode = 1;
            }
            LayoutType type = TYPE_VERT_PK;
            type.height = (int) (AppConfig.screenWidth * 1.0f * w / h);
            type.width = AppConfig.screenWidth;
            type = TYPE_VERT_PK;
            type.topMargin = (CommonUtil.dpToPx(83.0f));

            // Same game sizing as in applyLayout, but based on screenHeight, with width from h/w
            // and a 10dp gap in extraOffset.
            type = TYPE_VERT_GAME;
            type.height = (screenHeight - CommonUtil.dpToPx(75.0f) - (AppConfig.screenWidth * 495 / 750));
            type.width = ((int) (type.height * 1.0f * h / w));

            if (type.width < AppConfig.screenWidth) {
                type.extraOffset = (AppConfig.screenWidth - type.width - CommonUtil.dpToPx(10.0f));
            } else {
                type.extraOffset = (0);
                type.width = (AppConfig.screenWidth);
            }
            type = TYPE_VERT_GAME;
            type.topMargin = (CommonUtil.dpToPx(75.0f));

            // TYPE_HORI gets a real size only when the video is wider than the screen; otherwise
            // both values are -1.
            if (w > AppConfig.screenWidth) {
                type = TYPE_HORI;
                type.height = AppConfig.screenWidth;
                type.width = ((int) (AppConfig.screenWidth * 1.0f * h / w));
            } else {
                type = TYPE_HORI;
                type.height = -1;
                type.width = -1;
            }

            // With screenWidth 1080 and a 1280x720 video, height is 1080/720*1280+1 = 1921.
            type = TYPE_VERT_LEFT_RIGHT;
            type.width = (AppConfig.screenWidth);
            type.height = ((int) (AppConfig.screenWidth * 1.0f / h * w + 1));
            type = TYPE_VERT_LEFT_RIGHT;
            type.topMargin = (CommonUtil.dpToPx(83.0f));

            type = TYPE_VERT_VR;
            type.width = (AppConfig.screenWidth * 2);
            // Twice the left-right size, shifted left by one screen width through a negative
            // extraOffset.
            type.height = (int) (2.0f * AppConfig.screenWidth / h * w + 1);
            type.extraOffset = -AppConfig.screenWidth;

            type = TYPE_VERT_TOP_DOWN;
            type.height = (screenHeight);
            type.width = (AppConfig.fallbackWidth * 1 * h / w);

            // Starts from the left-right size and grows to at least screenHeight. If that makes it
            // wider than tall, it falls back to screen width with a height of screenWidth*w/h.
            type = TYPE_VERT_FULL;
            type.height = TYPE_VERT_LEFT_RIGHT.height;
            type.width = TYPE_VERT_LEFT_RIGHT.width;
            if (type.height < screenHeight) {
                type.height = screenHeight;
                type.width = (screenHeight * 1 * h / w);
            }
            if (type.width > type.height) {
                type.width = AppConfig.screenWidth;
                type.height = ((int) (AppConfig.screenWidth * 1.0f * w / h));
            }
            // For w > h the program layout copies the full layout; otherwise it is a screenWidth
            // square placed 83dp from the top.
            if (w > h) {
                TYPE_PROGRAM.height = (type.height);
                TYPE_PROGRAM.width = (type.width);
                TYPE_PROGRAM.topMargin = (0);
            } else {
                TYPE_PROGRAM.height = (AppConfig.screenWidth);
                TYPE_PROGRAM.width = (AppConfig.screenWidth);
                TYPE_PROGRAM.topMargin = (CommonUtil.dpToPx(83.0f));
            }

            LayoutType selected;
            // sourceType is the value last stored by selectByVideo. Types 8 and 12 keep fixed
            // layouts, and every other type follows the same wide test used for ratioCode.
            switch (sourceType) {
                case 8:
                    selected = TYPE_PROGRAM;
                    break;
                case 12:
                    selected = TYPE_VERT_VR;
                    break;
                default:
                    selected = (w * 0.7 > h) ? TYPE_VERT_FULL: TYPE_VERT_LEFT_RIGHT;
                    break;
            }

            return selected;
        } else {
            return null;
        }
    }
}
