/*
 * Integer keys naming preview preprocessing effects, passed as key to PreviewEngine.setPreprocess
 * and setBeautyPara; values run from 1 to 14 with 11 and 12 unassigned.
 */
package com.galmeto.engine.live;

public  class PreprocessFlag {
    public static final int BEAUTY = 1;
    public static final int STICK = 2;
    public static final int STICKARRAY = 3;
    public static final int GESTURE = 4;
    public static final int COMMON = 5;
    public static final int FILTER = 6;
    public static final int BLUR = 7;
    public static final int COLOR = 8;
    public static final int THINNING = 9; // 瘦脸
    public static final int ENLARGING = 10; // 瘦下巴
    public static final int RUDDY = 13;		// 红润，唇，脸
    public static final int STYLE = 14;		// 妆容
}
