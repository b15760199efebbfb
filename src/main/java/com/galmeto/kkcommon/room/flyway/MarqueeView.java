/*
 * A GLSurfaceView that hosts one marquee renderer, chosen by setMarqueeType (1 for FlyWayRenderer,
 * 2 for FlowRenderer), and shows or hides a separate layout view with it. addItem queues the item
 * in the renderer and posts a show (message 2) or hide (message 1) to the handler; updateRunway
 * decides from the VisibilityChecker, the renderer's queue and marqueeRunning. Renderer callbacks
 * are wrapped to track marqueeRunning, post a hide when a marquee ends and run a sweep animation
 * on flowView near the end of repeating items. setLayout must precede any show or hide, and
 * setMarqueeType any updateRunway with a checker, since layoutView and renderer are used there
 * without null checks.
 */
package com.galmeto.kkcommon.room.flyway;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.DebugLog;

public class MarqueeView extends GLSurfaceView {
    private final String logTag = MarqueeView.class.getSimpleName();
    private View layoutView;
    private MarqueeRenderer renderer;
    public MarqueeListener marqueeListener;
    RunwayListener runwayListener;
    VisibilityChecker visibilityChecker;
    private float viewWidth;
    /**
     * 29 dp in pixels, e.g. 87 px at density 3.
     */
    public static final float marqueeHeight = 29f * AppConfig.density;
    private float initialTranslationX;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread creating the
     * view. Runnables posted with post have what 0, fall through to super and still run, which
     * startFlow relies on.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hideRunway();
                    break;
                case 2:
                    updateRunway();
                    break;
                default:
                    super.dispatchMessage(msg);
            }
        }
    };
    private int bgAlpha;
    private Context context;
    private boolean marqueeRunning;
    private ObjectAnimator flowAnimator;
    private ImageView flowView;


    public MarqueeView(Context context) {
        super(context);
        bgAlpha = 8;
        initGl();
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgAlpha = 8;
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MarqueeView);
        // The attribute sets bgAlpha, the EGL alpha bits, defaulting to 8.
        bgAlpha = a.getInt(R.styleable.MarqueeView_bg_alpha, 8);
        a.recycle();
        initGl();
    }

    /**
     * The current translation is saved so showRunway can restore it after a hide has moved the
     * layout away.
     */
    public void setLayout(View layout) {
        this.layoutView = layout;
        this.initialTranslationX = layoutView.getTranslationX();
    }

    public void setShowByHoriOrVert(VisibilityChecker visibilityChecker) {
        this.visibilityChecker = visibilityChecker;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DebugLog.verbose(logTag, "onFinishInflate");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A width set through setViewWidth overrides the parent's measure specs and comes with the
        // fixed marqueeHeight.
        if (viewWidth > 0) {
            setMeasuredDimension((int) viewWidth, (int) marqueeHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    public void syncWidth() {
        if (renderer != null) {
            if (renderer instanceof FlyWayRenderer) {
                FlyWayRenderer flyWayRenderer = (FlyWayRenderer) renderer;
                // FlyWayRenderer.screenWidth is static, so this changes the width used by every
                // FlyWayRenderer; before layout getWidth returns 0.
                FlyWayRenderer.screenWidth = getWidth();
            }
        }
    }

    private void showRunway() {
        DebugLog.debug("flyway", "onRunway show");
        setVisibility(VISIBLE);
        layoutView.setTranslationX(initialTranslationX);
        if (runwayListener != null) {
            runwayListener.onRunwayShow();
        }
    }

    public void updateRunway() {
        if (visibilityChecker != null) {
            // Shown while items are queued or a marquee is still running; otherwise hidden through
            // hideRunway, which notifies runwayListener.
            if (visibilityChecker.shouldShow()) {

                if (renderer.getItems().size() > 0) {
                    showRunway();
                } else {
                    if (marqueeRunning) {
                        showRunway();
                    } else {
                        hideRunway();
                    }
                }
            } else {
                // Unlike hideRunway, this branch does not notify runwayListener.
                DebugLog.debug("flyway", "onRunway hide");
                setVisibility(GONE);
                layoutView.setTranslationX(-AppConfig.fallbackWidth * 2);
            }
        } else {
            showRunway();
        }
    }

    public void hideRunway() {
        DebugLog.debug("flyway", "onRunway hide");
        setVisibility(GONE);
        // showRunway undoes this by restoring the translation saved in setLayout.
        layoutView.setTranslationX(-AppConfig.fallbackWidth * 2);
        if (runwayListener != null) {
            runwayListener.onRunwayHide();
        }
    }


    public void setBgAlpha(int bgAlpha) {
        // The EGL config was already chosen in the constructor, so a later call only changes the
        // field.
        this.bgAlpha = bgAlpha;
    }

    private void initGl() {
        if (isInEditMode()) {
            return;
        }
        // The alpha bits come from bgAlpha, so it must be set before this runs, and the config
        // chooser has to be in place before setRenderer.
        setEGLConfigChooser(8, 8, 8, bgAlpha, 16, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        setZOrderOnTop(true);

    }


    public void setViewWidth(int width) {
        viewWidth = width;
    }


    public interface MarqueeListener {

        void onMarqueeStart(MarqueeItem marqueeItem);

        void onMarqueeRepeat(int repeatedCount);

        void onMarqueeEnd();

        void onMarqueeNearEnd(MarqueeItem item);
    }

    public void setMargueeListener(MarqueeListener listener) {
        this.marqueeListener = listener;
    }

    public void setMarqueeType(int type) {
        // Only types 1 and 2 create a renderer; GLSurfaceView allows setRenderer once, so this may
        // be called only once per view.
        switch (type) {
            case 1:
                renderer = new FlyWayRenderer(context);
                break;
            case 2:
                renderer = new FlowRenderer(this, context);
                break;
        }
        // These callbacks come from the renderer's onDrawFrame on the GL thread, so view changes
        // are posted to the handler instead of made here.
        renderer.addListener(new MarqueeListener() {
            @Override
            public void onMarqueeStart(MarqueeItem marqueeItem) {
                DebugLog.verbose(logTag, "onMarqueeStart");
                marqueeRunning = true;
                if (marqueeListener != null) {
                    marqueeListener.onMarqueeStart(marqueeItem);
                }
            }

            @Override
            public void onMarqueeRepeat(int repeatedCount) {
                DebugLog.verbose(logTag, "onMarqueeRepeat:" + repeatedCount);
                if (marqueeListener != null) {
                    marqueeListener.onMarqueeRepeat(repeatedCount);
                }
            }

            @Override
            public void onMarqueeEnd() {
                DebugLog.verbose(logTag, "onMarqueeEnd");
                if (marqueeListener != null) {
                    marqueeListener.onMarqueeEnd();
                }
                Handler h = handler;
                if (h != null) {
                    // A pending show is dropped so it cannot reopen the runway after this hide.
                    h.removeMessages(2);
                    h.sendEmptyMessage(1);
                }
                marqueeRunning = false;
            }

            @Override
            public void onMarqueeNearEnd(MarqueeItem item) {
                // Items whose index is 2 or more get the sweep; FlyWayRenderer sends this callback
                // only for types 2 to 5.
                if (item != null && item.getIndex() >= 2) {
                    startFlow();
                }
            }
        });
        setRenderer(renderer);
    }

    private void startFlow() {
        Handler h = handler;
        if (flowView != null && h != null) {
            h.post(new Runnable() {
                @Override
                public void run() {

                    // The animator is built once, so its start and end positions use the widths
                    // measured on the first sweep.
                    if (flowAnimator == null) {
                        // Slides flowView from just left of this view (minus its own width) to
                        // this view's right edge in 1500 ms.
                        flowAnimator = ObjectAnimator.ofFloat(flowView, "translationX", -flowView.getWidth(), getWidth());
                        flowAnimator.setDuration(1500);
                        flowAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                flowView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                flowView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    flowView.setVisibility(View.VISIBLE);
                    DebugLog.debug("flyway", "start flow");
                    flowAnimator.start();
                }
            });

        }
    }

    public void addItem(MarqueeItem item, boolean show) {
        if (item != null) {
            // Each request removes the opposite pending message, so only the latest show or hide
            // stays queued.
            if (show) {
                handler.removeMessages(1);
                handler.sendEmptyMessage(2);
            } else {
                handler.removeMessages(2);
                handler.sendEmptyMessage(1);
            }
            if (renderer != null) {
                renderer.addItem(item);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // super.onPause pauses the GL thread first; stop then calls invalidateTexture on the
        // renderer's current item or items under its lock.
        if (renderer != null) {
            renderer.stop();
        }
    }

    public MarqueeItem getFlyWayMarqueeCurItem() {
        // Returns null for the flow renderer, which keeps no single current item.
        if (renderer != null && (renderer instanceof FlyWayRenderer)) {
           return ((FlyWayRenderer) renderer).getCurrentItem();
        }
        return null;
    }

    public void setZOrder(boolean isOnTop) {
        setZOrderOnTop(isOnTop);
    }

    public void setRunwayListener(RunwayListener runwayListener) {
        this.runwayListener = runwayListener;
    }

    public void setFlowView(ImageView flowAnim) {
        this.flowView = flowAnim;
    }

    /**
     * After this the handler is null, so a later addItem throws; start() here
     * clears the renderer's queue and current item.
     */
    public void release() {
        if (handler != null) {
            // Passing null removes every pending show, hide and posted flow runnable.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (renderer != null) {
            renderer.start();
        }
        context = null;
    }

    public interface RunwayListener {
        void onRunwayShow();

        void onRunwayHide();
    }

    public interface VisibilityChecker {
        boolean shouldShow();
    }
}
