/*
 * Sets a TextureView transform so that a content buffer of the given size and rotation either
 * fills the whole view with its edges cropped, or fits inside the view with bars. Both methods
 * build the matrix in the same order. Swapping the view sides for 90 or 270 degrees lets the
 * ratios compare against the rotated content. The matrix then undoes the default stretch to show
 * the content at native size centred, scales about the centre, rotates about the centre, applies
 * the transform and invalidates. Both read getWidth/getHeight, so they only give sensible results
 * after layout.
 */
package com.galmeto.meshow.room.screencapture;

import android.content.Context;
import android.graphics.Matrix;
import android.view.TextureView;

public class ScaledTextureView extends TextureView {
    public ScaledTextureView(Context context) {
        super(context);
    }

    public void setCropTransform(int width, int height, int rotation) {
        // Maps -90 to 270 and keeps 0..359 unchanged. Inputs below -360 stay negative and are then
        // never rotated, because of the rotation > 0 check.
        rotation = (rotation + 360) % 360;
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        if (rotation == 90 || rotation == 270) {
            viewWidth = getHeight();
            viewHeight = getWidth();
        }

        float widthRatio = ((float) viewWidth) / width;
        float heightRatio = ((float) viewHeight) / height;
        // The larger ratio makes the content cover the view. For example, a 1080x1920 view with
        // 540x540 content gives ratios 2 and about 3.56; scaling by 3.56 makes the content 1920
        // wide, so the sides are cropped.
        float ratio = Math.max(widthRatio, heightRatio);
        Matrix matrix = new Matrix();
        matrix.preTranslate((getWidth() - width) / 2, (getHeight() - height) / 2);
        matrix.preScale((float) width / getWidth(), (float) height / getHeight());
        matrix.postScale(ratio, ratio, getWidth() / 2, getHeight() / 2);
        if (rotation > 0)
            matrix.postRotate(rotation, getWidth() / 2, getHeight() / 2);
        setTransform(matrix);
        postInvalidate();
    }

    public void setFitTransform(int width, int height, int rotation) {
        rotation = (rotation + 360) % 360;
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        if (rotation == 90 || rotation == 270) {
            viewWidth = getHeight();
            viewHeight = getWidth();
        }

        float widthRatio = ((float) viewWidth) / width;
        float heightRatio = ((float) viewHeight) / height;

        Matrix matrix = new Matrix();
        matrix.preTranslate((getWidth() - width) / 2, (getHeight() - height) / 2);
        matrix.preScale((float) width / getWidth(), (float) height / getHeight());
        // The smaller ratio makes the content fit. With the same 1080x1920 view and 540x540
        // content, scaling by 2 gives 1080x1080, with empty bands above and below.
        if (widthRatio >= heightRatio)
            matrix.postScale(heightRatio, heightRatio, getWidth() / 2, getHeight() / 2);
        else
            matrix.postScale(widthRatio, widthRatio, getWidth() / 2, getHeight() / 2);
        if (rotation > 0)
            matrix.postRotate(rotation, getWidth() / 2, getHeight() / 2);
        setTransform(matrix);
        postInvalidate();
    }
}
