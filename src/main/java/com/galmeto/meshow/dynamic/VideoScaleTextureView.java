/*
 * Sets a TextureView transform that shows a video frame either center-cropped or fitted inside the
 * view, at a given rotation. Both methods normalize the rotation and swap the view's sides for 90
 * and 270. They then shrink the view-filling texture back to the video's own size, centered in the
 * view, scale it about the view center and rotate it.
 */
package com.galmeto.meshow.dynamic;

import android.content.Context;
import android.graphics.Matrix;
import android.view.TextureView;

public class VideoScaleTextureView  extends TextureView {


    public VideoScaleTextureView(Context context) {
        super(context);
    }

    public void applyCenterCrop(final int videoWidth, final int videoHeight, int videoRotation) {
        // Brings negative angles into range: -90 becomes 270.
        videoRotation = (videoRotation + 360) % 360;

        int width = getWidth();
        int height = getHeight();
        if (videoRotation == 90 || videoRotation == 270) {
            width = getHeight();
            height = getWidth();
        }

        final float scaleX = width / (float) videoWidth;
        final float scaleY = height / (float) videoHeight;

        Matrix matrix = new Matrix();
        // Crop takes the larger ratio so that the frame covers the view: a 1920x1080 video in a
        // 1080x1920 view gets max(0.5625, 1.78), about 1.78, and its sides are cut.
        float scale = Math.max(scaleX, scaleY);
        matrix.preTranslate((getWidth() - videoWidth)/2, (getHeight() - videoHeight) / 2);
        matrix.preScale((float) videoWidth / getWidth(), (float) videoHeight / getHeight());
        matrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
        if (videoRotation > 0) {
            matrix.postRotate(videoRotation, getWidth() / 2, getHeight() / 2);
        }
        setTransform(matrix);
        postInvalidate();
    }

    public void applyFitCenter(final int videoWidth, final int videoHeight, int videoRotation) {
        videoRotation = (videoRotation + 360) % 360;

        int width = getWidth();
        int height = getHeight();
        if (videoRotation == 90 || videoRotation == 270) {
            width = getHeight();
            height = getWidth();
        }

        final float scaleX = width / (float) videoWidth;
        final float scaleY = height / (float) videoHeight;

        Matrix matrix = new Matrix();
        matrix.preTranslate((getWidth() - videoWidth) / 2, (getHeight() - videoHeight) / 2);
        matrix.preScale((float) videoWidth / getWidth(), (float) videoHeight / getHeight());
        // Fit takes the smaller ratio; for the same sizes, 0.5625 scales the width to 1080 and
        // leaves bars above and below.
        if(scaleX >= scaleY) {
            matrix.postScale(scaleY, scaleY, getWidth() / 2, getHeight() / 2);
        } else {
            matrix.postScale(scaleX, scaleX, getWidth() / 2, getHeight() / 2);
        }

        if (videoRotation > 0) {
            matrix.postRotate(videoRotation, getWidth() / 2, getHeight() / 2);
        }
        setTransform(matrix);
        postInvalidate();
    }
}
