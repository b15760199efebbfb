package com.galmeto.game.room.vr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * Wave-style progress view.
 */
public class VRWaveView extends View {

    public static final int defaultFrontColor = Color.parseColor("#efc055");
    public static final int defaultBackColor = Color.parseColor("#efc055");
    public static final WaveShape defaultShape = WaveShape.CIRCLE;

    private boolean showWave;

    private BitmapShader waveShader;
    private Matrix shaderMatrix;
    private Paint wavePaint;
    private Paint borderPaint;

    private double waveFrequency;
    private float amplitude;
    private float centerY;
    private float viewWidth;
    private float amplitudeRatio = 0.05f;
    private float waveLengthRatio = 1.0f;
    private float waterLevelRatio = 0.5F;
    private float waveShiftRatio = 0.f;

    private int frontColor = defaultFrontColor;
    private int backColor = defaultBackColor;
    private int frontAlpha = 145;
    private int backAlpha = 61;
    private WaveShape shape = defaultShape;

    public enum WaveShape {
        CIRCLE, SQUARE
    }

    public VRWaveView(Context context) {
        super(context);
        initPaints();

    }

    public VRWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public VRWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Init paints
     */
    private void initPaints() {
        shaderMatrix = new Matrix();

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
    }

    /**
     * @return Wave horizontal shift ratio, between 0 and 1.0
     */
    public float getWaveShiftRatio() {
        return waveShiftRatio;
    }

    /**
     * @param waveShiftRatio Horizontal shift ratio, between 0 and 1.0
     */
    public void setWaveShiftRatio(float waveShiftRatio) {
        if (this.waveShiftRatio != waveShiftRatio) {
            this.waveShiftRatio = waveShiftRatio;

            invalidate();
        }
    }

    /**
     * @return Water level ratio, between 0 and 1.0
     */
    public float getWaterLevelRatio() {
        return waterLevelRatio;
    }

    /**
     * @param waterLevelRatio Water level ratio, between 0 and 1.0
     */
    public void setProgress(float waterLevelRatio) {
        // Setting the current value again is ignored while the wave shows. A ratio of 0 only hides
        // the wave and keeps the previous level, so the wave reappears at that level when shown again.
        if (this.waterLevelRatio != waterLevelRatio || !showWave) {
            if (waterLevelRatio == 0) {
                setShowWave(false);
                invalidate();
            } else {
                setShowWave(true);
                this.waterLevelRatio = waterLevelRatio;
                invalidate();
            }
        }
    }

    /**
     * @return Amplitude ratio, between 0 and 1
     */
    public float getAmplitudeRatio() {
        return amplitudeRatio;
    }

    /**
     * @param amplitudeRatio Amplitude ratio, between 0 and 1
     */
    public void setAmplitudeRatio(float amplitudeRatio) {
        if (this.amplitudeRatio != amplitudeRatio) {
            this.amplitudeRatio = amplitudeRatio;

            invalidate();
        }
    }

    /**
     * @return Wave length ratio, between 0 and 1
     */
    public float getWaveLengthRatio() {
        return waveLengthRatio;
    }

    /**
     * @param waveLengthRatio Wave length ratio
     */
    public void setWaveLengthRatio(float waveLengthRatio) {
        // No invalidate here, so the change shows on the next redraw.
        this.waveLengthRatio = waveLengthRatio;
    }

    /**
     * Show or hide the wave
     */
    public void setShowWave(boolean isShow) {
        showWave = isShow;
    }
    /**
     * @param shapeType Wave-spirit shape.
     */
    public void setShapeType(WaveShape shapeType) {
        this.shape = shapeType;

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        buildWaveShader();
    }

    /**
     * Build wave shader, called when layout changed.
     */
    private void buildWaveShader() {
        // One full sine period spans the view width, with amplitude 5% of the height around the
        // middle. Example: a 200x100 view gives amplitude 5 and centerY 50. createBitmap below
        // needs a non-zero width and height.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        waveFrequency = 2 * Math.PI / (getWidth());
        amplitude = getHeight() * 0.05f;
        centerY = getHeight() * 0.5f;
        viewWidth = getWidth();

        Bitmap wave = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas waveCanvas = new Canvas(wave);
        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);

        // One column past the width, so the last pixel column is drawn too. waveY is sized to
        // match.
        final int endX = getWidth() + 1;
        final int endY = getHeight() + 1;

        final float[] waveY = new float[endX];

        paint.setColor(frontColor);
        paint.setAlpha(frontAlpha);
        for (int beginX = 0; beginX < endX; beginX++) {
            double wx = beginX * waveFrequency;
            float beginY = (float) (centerY + amplitude * Math
                    .sin(wx));
            waveCanvas.drawLine(beginX, beginY, beginX, endY, paint);

            waveY[beginX] = beginY;
        }
        String mColor1 = "#dba236";
        String mColor2 = "#fefb53";

        paint.setShader(new LinearGradient(0, 0, 0, getHeight(),
                Color.parseColor(mColor1), Color.parseColor(mColor2),
                Shader.TileMode.REPEAT));
        paint.setColor(backColor);
        paint.setAlpha(backAlpha);

        // The back wave is the front wave shifted a quarter width. The index wraps modulo endX so
        // it stays inside waveY.
        final int wave2Shift = (int) (viewWidth / 4);
        for (int beginX = 0; beginX < endX; beginX++) {
            waveCanvas.drawLine(beginX, waveY[(beginX + wave2Shift) % endX],  beginX, endY, paint);
        }

        // REPEAT horizontally lets the shift translation tile the wave seamlessly. CLAMP
        // vertically extends the edge rows when the water level moves.
        waveShader = new BitmapShader(wave, Shader.TileMode.REPEAT,
                Shader.TileMode.CLAMP);
        wavePaint.setShader(waveShader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // modify paint shader according to mShowWave state
        if (showWave && waveShader != null) {
            // first call after mShowWave, assign it to our paint
            if (wavePaint.getShader() == null) {
                wavePaint.setShader(waveShader);
            }

            // sacle shader according to waveLengthRatio and amplitudeRatio
            // this decides how many waves to draw in current batch
            shaderMatrix.setScale(waveLengthRatio / 1, amplitudeRatio / 0.05f, 0, centerY);
            // translate shader according to waveShiftRatio and waterLevelRatio
            // this is how we achieve wave roll effect
            shaderMatrix.postTranslate(waveShiftRatio * getWidth(), (0.5f - waterLevelRatio) * getHeight());
            // assign matrix to invalidate the shader
            waveShader.setLocalMatrix(shaderMatrix);

            float borderWidth = borderPaint == null ? 0 : borderPaint
                    .getStrokeWidth();

            switch (shape) {
                case CIRCLE:
                    if (borderWidth > 0) {
                        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (getWidth() - borderWidth) / 2f - 1f, borderPaint);
                    }

                    float radius = getWidth() / 2f - borderWidth;
                    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
                            radius, wavePaint);
                    break;
                case SQUARE:
                    if (borderWidth > 0) {
                        canvas.drawRect(borderWidth / 2f, borderWidth / 2f,
                                getWidth() - borderWidth / 2f - 0.5f,
                                getHeight() - borderWidth / 2f - 0.5f,
                                borderPaint);
                    }
                    canvas.drawRect(borderWidth, borderWidth,
                            getWidth() - borderWidth,
                            getHeight() - borderWidth, wavePaint);
                    break;
            }
        } else {
            // The shader is removed while hidden. The branch above puts it back on the first draw
            // after the wave is shown.
            wavePaint.setShader(null);
        }
    }
}
