package com.galmeto.kkcommon.util.anim;

/**
 * Shapes an animation made by PathAnimatorFactory: the range of the sideways drift, the timing
 * curve, and what each animated value does to the view.
 */
public interface PathCallback {

    /** The smallest sideways drift, in pixels. */
    int getMinOffset();

    /** The largest sideways drift, in pixels. */
    int getMaxOffset();

    /** The timing curve: maps the elapsed fraction (0..1) to the progress fraction. */
    float interpolate(float input);

    /** Called with each animated value between the start and end values. */
    void onUpdate(Float value);
}
