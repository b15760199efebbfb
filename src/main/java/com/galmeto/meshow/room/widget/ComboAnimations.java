/*
 * Builds frame-by-frame combo animations by turning numbered drawable names into resource ids
 * through ResUtil and passing the id arrays to FrameAnimator. The level-up animation always has 18
 * frames. The number-background animation takes its frame count from levelLimits and ends on a
 * transparent frame.
 */
package com.galmeto.meshow.room.widget;

import android.widget.ImageView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.FrameAnimator;
import com.galmeto.kkcommon.util.ResUtil;

public class ComboAnimations {
    /**
     * Indexed by level minus one. Each entry plus one is the number of background frames for that
     * level.
     */
    final static int[] levelLimits = new int[]{10, 10, 9, 12, 12, 20};

    public static FrameAnimator createLevelUpAnimation(ImageView imageView, final int level) {
        Integer[] frameIds = new Integer[18];
        for (int i = 0; i < frameIds.length; i++) {
            // Frame names run from index 0 to 17. For example, level 2 resolves kk_combo_lvup_2_0
            // through kk_combo_lvup_2_17.
            frameIds[i] = ResUtil.getDrawableId("kk_combo_lvup_" + level + "_" + i);
        }
        final int speed = 50;
        return new FrameAnimator<>(imageView, frameIds, speed);
    }

    public static FrameAnimator createNumberBackgroundAnimation(ImageView imageView, final int level) {

        final int frameCount;
        // A level from 1 to the table length reads levelLimits[level - 1] plus one frame.
        // Every other level gets 10 frames.
        if (level > 0 && level <= levelLimits.length) {
            frameCount = levelLimits[level - 1] + 1;
        } else {
            frameCount = 10;
        }
        Integer[] frameIds = new Integer[frameCount + 1];
        for (int i = 0; i < frameCount; i++) {
            // Drawable names are one-based while array slots are zero-based, so slot i holds frame
            // i + 1.
            frameIds[i] = ResUtil.getDrawableId("kk_combo_number_bg_lv" + level + "_" + (i + 1));
        }

        // The last loaded frame is replaced by a transparent color so the sequence ends with a
        // cleared background. For example, level 3 gives 9 + 1 = 10 frames, and slot 9, which held
        // frame _10, becomes transparent.
        frameIds[frameCount - 1] = R.color.transparent;
        final int speed = 50;
        final int duration = 10;
        return new FrameAnimator<Integer>(imageView, frameIds, speed, duration) {
            @Override
            protected void showFrame(ImageView imageView, Integer drawableId) {
                // Each frame id is applied as the view's background resource.
                imageView.setBackgroundResource(drawableId);
            }
        };
    }
}
