package com.galmeto.meshow.push.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmeto.meshow.push.R;

/**
 * An ImageView that draws its image through a {@link BitmapShader}, cropped to a circle, with an
 * optional border. Only {@link android.widget.ImageView.ScaleType#CENTER_CROP} is supported.
 */
public class CircleDownloadImageView extends ImageView {
    /**
     * Public and also settable through setDownLoadResultListener; the interface declares no
     * methods.
     */
    public DownloadResultListener listener;

    /**
     * The scale type of this view is set to CENTER_CROP in the base constructor.
     */
    private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;

    /**
     * The config used when a Drawable has to be converted to a Bitmap.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * The base constructor may set an image before this view has been initialized. This value
     * stores whether we tried to refresh the shader before the view was ready.
     */
    private boolean pendingShaderUpdate;

    /**
     * The {@link RectF} instance representing the area inside the border, in which the Bitmap is
     * drawn. Used for calculations with the {@link Canvas}.
     */
    private final RectF imageRect = new RectF();

    /**
     * The (same) {@link RectF} instance representing this View. Used for calculations with the
     * {@link Canvas}.
     */
    private final RectF viewRect = new RectF();

    /**
     * A {@link Matrix} used for manipulating the look of the Bitmap. Used to control the
     * translation and scaling of the Bitmap.
     */
    private final Matrix shaderMatrix = new Matrix();

    /**
     * The {@link Paint} used when filling the Bitmap.
     */
    private final Paint fillPaint = new Paint();

    /**
     * The {@link Paint} used when stroking the borders.
     */
    private final Paint borderPaint = new Paint();

    /**
     * The {@link BitmapShader} that applies the texture of the {@link Bitmap} to what we draw.
     */
    private BitmapShader shader;

    /**
     * The actual {@link Bitmap} currently being drawn.
     */
    private Bitmap bitmap;

    /**
     * The radius of the filling circle.
     */
    private float fillRadius;

    /**
     * The radius of the border stroke.
     */
    private float borderRadius;

    /**
     * The border color.
     */
    private int borderColor = Color.BLACK;

    /**
     * Border stroke width in pixels. When it is 0, onDraw skips the border circle and imageRect
     * fills the whole view.
     */
    private int borderWidth = 0;

    /**
     * The height of the current Bitmap.
     */
    private int bitmapHeight;

    /**
     * The width of the current Bitmap.
     */
    private int bitmapWidth;

    private boolean drawDefaultHead = false;

    /**
     * False until init() runs. The ImageView constructor can set an image before this class's
     * field initializers run (imageRect, shaderMatrix and the paints are still null then), so
     * updateShader defers while this is false. pendingShaderUpdate and bitmap have no
     * initializers, so values written during super() are kept. Giving them one, even "= false",
     * would reset them after super().
     */
    private boolean viewReady;

    private Context context;

    public CircleDownloadImageView(Context context) {
        super(context);
        this.context=context;
        init();
    }

    public CircleDownloadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        borderWidth = 0;
        // Only the attribute constructors replace the default border colour; the single-argument
        // constructor keeps Color.BLACK.
        borderColor=context.getResources().getColor(R.color.kk_background_white);
        init();
    }

    public CircleDownloadImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Initializes the view.
     */
    private void init() {
        // Calls the base method because the override below only validates and never applies the
        // type.
        super.setScaleType(SCALE_TYPE);
        viewReady = true;

        // Applies the image the base constructor set before viewReady was true.
        if (pendingShaderUpdate) {
            updateShader();
            pendingShaderUpdate = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The base constructor passes an XML scaleType through this method, so any value other
        // than centerCrop (or null) throws during inflation.
        if (scaleType != SCALE_TYPE) {
            throw new IllegalArgumentException(
                    String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Don't draw anything without a drawable.
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // The centre uses integer division, so odd sizes shift it half a pixel; for example, a
            // width of 101 gives 50.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, fillRadius, fillPaint);
            // Drawn after the fill so the stroke lies over the image edge.
            if (borderWidth != 0) {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radii and matrix depend on the view size, so they are rebuilt on every size change.
        updateShader();
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Sets the border color of the view.
     *
     * @param borderColor Color of the border
     */
    public void setBorderColor(int borderColor) {
        // Returning here skips a redundant invalidate.
        if (borderColor == this.borderColor) {
            return;
        }
        this.borderColor = borderColor;

        // Only the paint changes, so the shader does not need rebuilding.
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    /**
     * Sets the border width of the view.
     *
     * @param width Width of the border in pixels
     */
    public void setBorderWidth(int width) {
        if (width == this.borderWidth) {
            return;
        }
        this.borderWidth = width;
        // Width changes the radii and imageRect, so a full updateShader is needed rather than just
        // invalidate().
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Also reached from the base constructor for android:src, before init(), which is why
        // updateShader defers then.
        bitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Converts from the drawable the base class resolved from the resource.
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    /**
     * Converts the given {@link Drawable} to a {@link Bitmap}, or returns {@code null} if the
     * drawable is {@code null} or the Bitmap could not be allocated.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap result = null;
        if (drawable != null) {
            // Returns the drawable's own bitmap rather than drawing into a new one.
            if (drawable instanceof BitmapDrawable) {
                result = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    Bitmap bitmap;

                    // ColorDrawable has no intrinsic size, so one pixel of the colour is used; the
                    // CLAMP shader stretches it over the circle.
                    if (drawable instanceof ColorDrawable) {
                        bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
                    } else {
                        // Sized to the drawable's intrinsic width and height; a drawable with no
                        // intrinsic size is rejected by createBitmap and caught below.
                        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight(), BITMAP_CONFIG);
                    }

                    Canvas canvas = new Canvas(bitmap);
                    // Bounds must cover the canvas, or the drawable paints into the wrong area.
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    result = bitmap;
                } catch (OutOfMemoryError e) {
                    // Bitmap is too large
                } catch (IllegalArgumentException e) {
                    // Drawable has no intrinsic size
                }
            }
        }
        // A null result makes updateShader return early without touching the paints.
        return result;
    }

    /**
     * Does all appropriate calculations and processing to the {@link #shader},
     * {@link #fillPaint}, and {@link #borderPaint} members. If the view is not ready yet, the
     * update is deferred via {@link #pendingShaderUpdate}.
     */
    private void updateShader() {
        // Deferred while the base constructor is still running; see viewReady.
        if (!viewReady) {
            pendingShaderUpdate = true;
            return;
        }

        // Return if we can't create a shader for the image.
        if (bitmap == null) {
            return;
        }

        // Start creating the shader now
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // We'll use a custom matrix with the shaders.
        fillPaint.setAntiAlias(true);
        // The shader is attached now, and updateShaderMatrix sets the local matrix on this same
        // object.
        fillPaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        // Store the dimensions of the Bitmap
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        // Before the first layout these sizes are 0; onSizeChanged repeats the whole calculation.
        viewRect.set(0f, 0f, getWidth(), getHeight());

        // Calculate the image rectangle.
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2.0f,
                (viewRect.width() - borderWidth) / 2.0f);
        // The stroke is centred on borderRadius, so its outer edge meets the view edge and its
        // inner edge meets imageRect. For a 100x100 view with border 4: borderRadius is 48 (stroke
        // 46..50), imageRect is 4..96, and fillRadius is 46.
        imageRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth,
                viewRect.height() - borderWidth);
        fillRadius = Math.min((imageRect.height() / 2.0f), (imageRect.width() / 2.0f));

        updateShaderMatrix();
        invalidate();
    }

    /**
     * Sets scale and translation values on the shader matrix so that the Bitmap is
     * center-cropped inside {@link #imageRect}, and applies it to the shader.
     */
    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying, which avoids division. A relatively wider
        // bitmap is scaled to the height and centred horizontally. For 200x100 into 92x92: scale
        // is 0.92, width becomes 184, and dx is -46.
        if (bitmapWidth * imageRect.height() > imageRect.width() * bitmapHeight) {
            scale = imageRect.height() / (float) bitmapHeight;
            dx = (imageRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = imageRect.width() / (float) bitmapWidth;
            dy = (imageRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Translation is applied after scaling, so offsets are in view pixels. The int cast rounds
        // positive values but truncates negative ones toward zero (-46 + 0.5 gives -45). The
        // borderWidth offset moves the bitmap into imageRect.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        // The local matrix maps the bitmap into the view coordinates used by drawCircle.
        shader.setLocalMatrix(shaderMatrix);
    }


    public void setDrawDefaultHead(boolean drawDef) {
        drawDefaultHead = drawDef;
    }

    private void setDefaultAvatar(int gender) {
        // Only 1 selects the first avatar; every other value, including 0, selects the second.
        if (gender == 1) {
            setImageResource(R.drawable.kk_head_avatar_men);
        } else {
            setImageResource(R.drawable.kk_head_avatar_women);
        }
    }

    public void setDownLoadResultListener(DownloadResultListener listener) {
        this.listener = listener;
    }

    public interface DownloadResultListener {
    }
}
