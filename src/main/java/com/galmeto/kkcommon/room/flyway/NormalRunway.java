/*
 * Renders one scrolling marquee message as a single OpenGL ES 1.x textured quad. The constructor
 * parses the '#'-delimited message into a RunwayLine of text and icon RunwayItems, then fixes the
 * item width and the texture size. When draw runs with a GL10, it calls reloadTexture, which calls
 * prepare to paint the items into an ARGB bitmap, builds the vertex, index and texture-coordinate
 * buffers and uploads the bitmap. The lock field guards this state against release and
 * getItemWidth. release drops the bitmap and the texture id, so the next draw rebuilds both.
 */
package com.galmeto.kkcommon.room.flyway;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.util.ResUtil;

import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class NormalRunway extends MarqueeItem{

	private static final int WHITE = Color.parseColor("#ffffff");
	private static final int TRANSLUCENT_WHITE = Color.parseColor("#80ffffff"); //半透明白色 (AARRGGBB)
	
	public final String label;
	public final String tag4;
	
	private String text;
	private final int id;
	private final long expireTime;
	private final int speed;
	
	private float itemWidth;
	private int bitmapWidth;
	private int bitmapHeight;

	/**
	 * Guards the bitmap, the buffers and the texture fields; draw, release and getItemWidth take
	 * it, and reloadTexture runs under it when draw calls it.
	 */
	private Object lock = new Object();
	private Bitmap bitmap;
	private Buffer vertexBuffer;
	private Buffer texCoordBuffer;
	private ShortBuffer indexBuffer;
	private int textureId;
	private boolean textureLoaded;
	
	/**
	 * Set once building the texture throws and never cleared, so from then on draw returns at once
	 * and this item is never drawn again.
	 */
	private boolean loadFailed;
	RunwayLine items;
	
	public NormalRunway(Context ctx, int id, long expireTime, int speed, String text, int index, String label, String tag4, long timestamp) {
		super(ctx, false);
		
		this.id = id;
		this.expireTime = expireTime;
		this.speed = speed;
		this.text = text;
		this.index = index;
		this.timestamp = timestamp;
		this.label = label;
		this.tag4 = tag4;
		
		buildItems();
	}

	/**
	 * 对跑道消息进行分析,先将其分为纯文本和含有图标的物体
	 */
	private void buildItems() {
		// Fake bold is switched off before any text is measured, so the RunwayItem widths fit the
		// glyphs prepare later draws with the same paint.
		paint.setFakeBoldText(false);
		items = new RunwayLine();
		// The pattern is a backslash followed by n, so literal escape sequences are removed, not
		// real newline characters.
		text = text.replace("\\n", "");
		String[] par = text.split("#");
		//text.split("#")过程中当最后一个字符为"#时"会丢弃最后一个字符
		for(int i=0; i<par.length; ++i) {
			String item = par[i];
			Log.d("hsw", "Normal Runway +" + item);
			if (i <par.length-1 || text.endsWith("#")) {//原串没有以"#"结尾的话因为丢失, 无法判断字符串长度与末尾字符是否需要分割
				if ((i&1)==1) { //偶数位放置的为文字,奇数放text=img
					// A markup segment without '=' becomes white text; with '=' only the first two
					// parts are read, and keys other than alv, rlv and nobilityId add nothing.
					String[] pair = item.split("=");
					if (pair.length==1)
						items.add(new RunwayItem(2, item, paint));
					else {
						String key = pair[0];
						String value = pair[1];
						if (key.equals("alv")) { //房间等级
							// Integer.parseInt throws NumberFormatException on a non-numeric level
							// and nothing here catches it; a level whose resId is not above 0 is
							// simply skipped.
							int resId = ResUtil.getActorLevelResId(Integer.parseInt(value));
							if (resId>0) {
								BitmapDrawable drawable = (BitmapDrawable)ResUtil.getDrawableById(resId);
								items.add(new RunwayItem(3, drawable.getBitmap()));
							}
						} else if (key.equals("rlv")) { //用户等级
							int resId = ResUtil.getLevelResId(Integer.parseInt(value));
							if(resId>0) {
								BitmapDrawable drawable = (BitmapDrawable)ResUtil.getDrawableById(resId);
								items.add(new RunwayItem(3, drawable.getBitmap()));
							}
						} else if (key.equals("nobilityId")) {
							try {
								// Any exception while loading the nobility icon is swallowed, so
								// that icon is just left out of the line.
								BitmapDrawable drawable = (BitmapDrawable)ResUtil.getDrawable2("kk_nobility_icon_lv"+value);
								items.add(new RunwayItem(3, drawable.getBitmap()));
							} catch(Exception e) {}
						}
					}
				} else
					items.add(new RunwayItem(1, item, paint));
			} else {
				items.add(new RunwayItem(1, item, paint));
			}
		}
		
		// itemWidth is the drawn width, including the gaps RunwayLine adds between adjacent icons;
		// the bitmap size passes this width and MarqueeView.marqueeHeight through nextPowerOfTwo.
		itemWidth = items.getWidth();
		bitmapWidth = nextPowerOfTwo((int)items.getWidth());
		bitmapHeight = nextPowerOfTwo((int)MarqueeView.marqueeHeight);
	}

	@Override
	protected void draw(GL10 gl) {
		synchronized (lock) {
			if (loadFailed) {
				return;
			}

			// A nonzero id while textureLoaded is false is deleted from GL and reset, so the
			// reload below starts from id 0.
			if (!textureLoaded && textureId > 0) {
				int[] textures = new int[] { textureId };
				gl.glDeleteTextures(1, textures, 0);
				textureId = 0;
			}

			// After release, or before the first frame, the id is 0, so the bitmap and the buffers
			// are rebuilt here, where a GL10 is at hand.
			if (textureId == 0) {
				reloadTexture(gl);
			}

			// Texturing and both client arrays are enabled only for this one draw call and are
			// switched off again right after it.
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
	}

	@Override
	protected void invalidateTexture() {

	}

	@Override
	protected void reloadTexture(GL10 gl) {
		// Nothing happens while a texture id is held; draw calls this only once the id is 0.
		if (textureId == 0) {
			// prepare recreates the bitmap after release has recycled it; if prepare returns early
			// on OutOfMemoryError, bitmap stays null and loadTexture is handed null.
			if(bitmap == null || bitmap.isRecycled()) {
				prepare();
			}
			
			try {
				vertexBuffer = createQuadVertices(itemWidth, MarqueeView.marqueeHeight, xOffset);
				indexBuffer = createIndexBuffer();
				// u and v are the fractions of the bitmap the content fills, so the padding beyond
				// it is not sampled; itemWidth 300 in a 512-wide bitmap gives u = 300/512 ≈ 0.59.
				final float u = itemWidth / bitmapWidth;
				final float v = MarqueeView.marqueeHeight / bitmapHeight;

				final float[] TEXTURE_COORDS_QUAD = new float[] { 0, v, u, v, 0, 0, u, 0 };
				texCoordBuffer = createFloatBuffer(TEXTURE_COORDS_QUAD);
				
				textureId = loadTexture(bitmap, gl);
				textureLoaded = true;
			} catch (Exception e) {
				textureLoaded = false;
				loadFailed = true;
			}
		}
	}


	@Override
	protected float getItemWidth() {
		synchronized (lock) {
			return itemWidth;
		}
	}

	@Override
	protected void release() {
		synchronized (lock) {
			// The bitmap is recycled only while it is still live and is then dropped, so the next
			// reload has to call prepare.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			bitmap = null;

			if (vertexBuffer != null) {
				vertexBuffer.clear();
			}

			if (texCoordBuffer != null) {
				texCoordBuffer.clear();
			}

			if (indexBuffer != null) {
				indexBuffer.clear();
			}

			// Only the id is cleared here, with no GL call; the next draw then builds a new
			// texture.
			textureId = 0;
		}
	}

	@Override
	public String toString() {
		return text;
	}

	@Override
	public boolean equals(Object o) {
		return false;
	}

	@Override
	public Long getRoomId() {
		return expireTime;
	}

	@Override
	public int getItemType() {
		return id;
	}

	@Override
	public int getLayer() {
		return speed;
	}

	@Override
	public void prepare() {
		Bitmap wrapBitmap = null;
		float left = 0;

		Log.v("NormalRunway", "init wrapBitmap = " + bitmapWidth + " x " + bitmapHeight + "  itemWidth = " + itemWidth);

		try {
			// On OutOfMemoryError or a null bitmap the method returns early and leaves the bitmap
			// field as it was.
			wrapBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
			if (wrapBitmap == null)
				return;
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			return;
		}
		
		Canvas canvas = new Canvas(wrapBitmap);
		// y is the text baseline passed to drawText, scaled by screen density.
		int y = (int) (19 * AppConfig.density);
		RunwayItem current = null;
		RunwayItem last = null;
		if (items.items != null) {
			for (int i=0; i<items.items.size(); ++i) {
				current = items.items.get(i);
				switch(current.type) {
				case 1: //alpha
					paint.setColor(TRANSLUCENT_WHITE);
					canvas.drawText(current.text, left, y, paint);
					left += current.width;
					break;
				case 2:
					paint.setColor(WHITE);
					canvas.drawText(current.text, left, y, paint);
					left += current.width;
					break;
				// Between two consecutive icons a gap of 5 density-scaled pixels goes before the
				// second, the same amount RunwayLine.add counts; two 40-pixel icons at density 2
				// span 40 + 10 + 40 = 90.
				case 3:
					paint.setColor(WHITE);
					float top = centerBitmapY(current.image);
					float offset = 0;
					if (last!=null && last.type==3) {
						offset = 5.0f*AppConfig.density;
					}
					left += offset;
					canvas.drawBitmap(current.image, left, top, paint);
					left += current.width;
					break;
				}
				last = current;
			}
		}
		
		// The new bitmap is stored only after every item has been painted.
		bitmap = wrapBitmap;
	}
	
	/**
	 * One segment of a message; text items take their width from paint.measureText and image items
	 * (type 3) from the bitmap's width.
	 */
	public static class RunwayItem {
		String text;

		int type;
		float width;

		Bitmap image;
		
		public RunwayItem(int type, String text, Paint paint) {
			this.text = text;
			this.type = type;
			width = paint.measureText(text);
		}
		
		public RunwayItem(int type, Bitmap image) {
			this.type = type;
			this.image = image;
			this.width = image.getWidth();
		}
		
	}
	
	/**
	 * Collects items in order and sums their width; the list is created on the first add, so it
	 * stays null when the message splits into no parts (for example "#"), which prepare checks.
	 */
	public static class RunwayLine {
		public ArrayList<RunwayItem> items;
		private RunwayItem last;
		
		float width = 0;
		public void add(RunwayItem item) {
			if (items == null)
				items = new ArrayList<RunwayItem>();
			width += item.width;
			// An icon that follows an icon adds 5 density-scaled pixels of spacing, the same gap
			// prepare draws.
			if (item.type==3 && last.type==3)
				width += 5.0f*AppConfig.density;
			items.add(item);
			last = item;
		}
		
		public float getWidth() {
			return width;
		}
	}
}
