/*
 * Base class for one scrolling marquee entry that is shown as an OpenGL textured quad. Subclasses
 * build a bitmap in prepare using the shared paint set up here, plus helpers for time text, icon
 * scaling and vertical centering. The buffer helpers supply a quad's vertices, texture coordinates
 * and two-triangle indices, and loadTexture uploads the bitmap and returns the texture name. The
 * owner calls draw on the GL thread, invalidateTexture to force a re-upload, and release to free
 * resources. Items sort by priority through compareTo, and the owner sets xOffset, index and
 * timestamp.
 */
package com.galmeto.kkcommon.room.flyway;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.text.TextPaint;
import android.util.TypedValue;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

public abstract class MarqueeItem implements Comparable
{
	private final String tag = "MarqueeItem";
	protected Context context;
	protected RunwayListener listener;
	protected boolean visible;
	protected float xOffset;
	protected Paint paint;
	protected int index;
	protected long timestamp;
	/**
	 * Only zero versus positive matters to compareByPriority, so any two positive values compare
	 * equal.
	 */
	public int priority;

	/**
	 * Throws ClassCastException when given anything that is not a MarqueeItem.
	 */
	public int compareTo(Object another)
	{
		return compareByPriority((MarqueeItem) another);
	}

	public MarqueeItem(Context context,boolean needBlur)
	{
		this.context = context;
		paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(CommonUtil.dpToPx(12));
		// Replaces the dp size set just above by treating 12 as sp, so the user's font scale
		// applies to marquee text.
		setTextSize(12);
		if(needBlur)
		{
			// SOLID keeps the glyphs opaque and adds a 12 pixel blur outside their edges.
			paint.setMaskFilter(new BlurMaskFilter(12, BlurMaskFilter.Blur.SOLID));
		}
	}

	//prepare the item data, fetch the necessary resources
	public abstract void prepare();

	public void setListener(RunwayListener runwayListener)
	{
		listener = runwayListener;
	}

	public float getXOffset()
	{
		return xOffset;
	}

	public void setXOffset(float xOffset)
	{
		this.xOffset = xOffset;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}


	protected String formatTime(long timeStamp)
	{
		// Builds a new formatter on each call; timeStamp is epoch milliseconds, shown as 24-hour
		// hours and minutes in the default time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		return simpleDateFormat.format(timeStamp);
	}

	/**
	 * Shrinks only bitmaps taller than one pixel below the marquee height and keeps the aspect
	 * ratio; smaller, empty or null bitmaps pass through unchanged. For example, with a height of
	 * 40 a 90 by 60 bitmap gets ratio 39/60 = 0.65 and becomes 58 by 39.
	 */
	protected Bitmap scaleBitmap(Bitmap bitmap)
	{
		if(bitmap == null)
		{
			return null;
		}
		float scaleHeight = MarqueeView.marqueeHeight - 1;
		DebugLog.verbose(tag,"BitmatH = "+(float) bitmap.getHeight()+",BitmatW = "+bitmap.getWidth());
		DebugLog.verbose(tag,"scaleH = "+scaleHeight);
		float ratio ;
		float bitmatH = (float) bitmap.getHeight();
		float bitmatW = bitmap.getWidth();
		if(bitmatW > 0 && bitmatH > 0 && scaleHeight < bitmatH)
		{
			DebugLog.info(tag,"do scale");
			ratio = scaleHeight / bitmatH;
			Matrix matrix = new Matrix();
			matrix.postScale(ratio,ratio);
			return Bitmap.createScaledBitmap(bitmap,(int)(ratio*bitmatW),(int)scaleHeight,true);
		}else
		{
			return bitmap;
		}
	}


	/**
	 * Gives the top y that centers a bitmap in a 24 dp band starting 2 dp down. At density 2 a 28
	 * px icon gets (48 - 28) / 2 + 4 = 14; a null bitmap or one at least 48 px tall gets 4.
	 */
	protected float centerBitmapY(Bitmap bitmap)
	{
		if(bitmap == null)
		{
			return AppConfig.density *2;
		}
		float height = bitmap.getHeight();
		float itemHeight = 28 * AppConfig.density - AppConfig.density * 2*2;
		if(itemHeight > height)
		{
			return (itemHeight - height) / 2 + AppConfig.density *2 ;
		}else
		{
			return AppConfig.density * 2;
		}
	}



	public abstract int getItemType();

	public abstract Long getRoomId();

	public abstract int getLayer();

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}



	/**
	 * Returns 1 when only this item has a positive priority, -1 when only the other does, and 0
	 * otherwise. An ascending sort therefore places zero-priority items before positive ones, and
	 * a negative priority compares 0 against anything.
	 */
	public int compareByPriority(MarqueeItem another)
	{

		if(this.priority > 0 && another.priority == 0)
		{
			return 1;
		}else if(this.priority == 0 && another.priority > 0)
		{
			return -1;
		}else
		{
			return 0;
		}
	}

	public void setTextSize(float size)
	{

		applyTextSize(TypedValue.COMPLEX_UNIT_SP, size);

	}

	/**
	 * Converts size in the given TypedValue unit to pixels using the context's display metrics, or
	 * the system's when context is null. For example, 12 sp at density 2 and font scale 1 gives 24
	 * px.
	 */
	public void applyTextSize(int unit, float size)
	{
		Context c = context;
		Resources r;

		if (c == null)
			r = Resources.getSystem();
		else
			r = c.getResources();

		setPaintTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
	}

	private void setPaintTextSize(float size) {
		// Skips the paint update when the size is already the same.
		if (size != paint.getTextSize()) {
			paint.setTextSize(size);
		}
	}

	protected FloatBuffer createFloatBuffer(float[] data)
	{
		// Four bytes per float; GL client arrays need a direct buffer in native byte order.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(data.length * 32 / 8);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
		floatBuffer.put(data);
		// Rewinds so GL reads from the first float.
		floatBuffer.position(0);
		return floatBuffer;
	}

	/**
	 * Spans x from xOffset to xOffset + width and centers y on the origin. Width 100, height 40
	 * and offset 10 give x 10 to 110 and y -20 to 20.
	 */
	protected FloatBuffer createQuadVertices(float width, float height, float xOffset)
	{
		float[] data =
				{
						xOffset, -height / 2,//x,y , 左下
						xOffset + width, -height / 2,//x,y , 右下
						xOffset, height / 2,//x,y ,左上
						xOffset + width, height / 2,//x,y , 右上
				};
		return createFloatBuffer(data);
	}

	protected ShortBuffer createIndexBuffer()
	{
		// Six shorts of two bytes each; indices 0,1,2 and 1,2,3 are the two triangles covering the
		// quad.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(2 * 6);
		byteBuffer.order(ByteOrder.nativeOrder());
		ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
		shortBuffer.put(new short[]
				{
						0, 1, 2, 1, 2, 3
				});
		shortBuffer.position(0);
		return shortBuffer;
	}


	protected abstract void invalidateTexture();

	protected abstract void reloadTexture(GL10 gl);

	/**
	 * Returns 0 without touching GL when the bitmap is null. After a successful upload the bitmap
	 * is recycled, so the caller must rebuild it before any later upload or draw.
	 */
	protected int loadTexture(Bitmap textBitmap,GL10 gl)
	{
		int textureId = 0;
		if(textBitmap != null)
		{
			int[] textureArray = new int[1];
			GLES20.glGenTextures(1, textureArray, 0);
			textureId = textureArray[0];
			GLES20.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, textBitmap, 0);
			//设置环绕和过滤方式
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

			// Clamping stops sampling at the borders from wrapping to the opposite edge.
			GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
			//纹理已上传，回收位图
			textBitmap.recycle();
		}
		return textureId;
	}

	protected abstract void draw(GL10 gl);

	/**
	 * Smallest power of two at least size, starting from 2: 0 or 1 gives 2, 100 gives 128, and 128
	 * stays 128.
	 */
	protected int nextPowerOfTwo(int size)
	{
		int n = 2;
		while (n < size)
		{
			n *= 2;
		}
		return n;
	}


	protected abstract float getItemWidth();



	protected abstract void release();

	@Override
	public abstract boolean equals(Object o);

	@Override
	public abstract String toString();

}
