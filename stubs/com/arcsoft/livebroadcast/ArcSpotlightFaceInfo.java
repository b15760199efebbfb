// Stand-in for the ArcSoft Spotlight SDK's ArcSpotlightFaceInfo: face count, orientation angles, 101 outline points and face rectangles, all allocated up front for the tracker to fill.
package com.arcsoft.livebroadcast;

import android.graphics.Point;
import android.graphics.Rect;

public class ArcSpotlightFaceInfo
{
    public static final int OUTLINE_POINT_COUNT = 101;
    public static final int MAX_FACES = 4;

    public int faceCount;
    /** Yaw, pitch and roll in degrees. */
    public float[] faceOrientations;
    public Point[] faceOutlinePoints;
    public Rect[] faceRects;

    public ArcSpotlightFaceInfo() {
        this.faceOrientations = new float[3];
        this.faceOutlinePoints = new Point[OUTLINE_POINT_COUNT];
        for (int i = 0; i < this.faceOutlinePoints.length; i++) {
            this.faceOutlinePoints[i] = new Point();
        }
        this.faceRects = new Rect[MAX_FACES];
        for (int i = 0; i < this.faceRects.length; i++) {
            this.faceRects[i] = new Rect();
        }
    }
}
