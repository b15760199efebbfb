/*
 * Marquee entry for a gift message that draws one bitmap from left to right. The segments are the
 * time, the sender's icons and name, the send-to text, the receiver's icons and name, the group
 * count, the count, prefix, suffix and the gift icon, and the bitmap is shown as a textured quad.
 * The constructor runs prepare, which measures every segment, sizes a power-of-two bitmap and
 * draws into it. The gift icon arrives later from Glide on the main thread; its callback rebuilds
 * the bitmap under lock and reports the new width to the listener. On the GL thread, draw deletes
 * a stale texture and calls reloadTexture, which re-prepares the bitmap when needed and uploads
 * it.
 */
package com.galmeto.kkcommon.room.flyway;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class MarqueeMessageItem extends MarqueeItem
{
	private  static  final int COLOR_WHITE = Color.parseColor("#ffffff");
	private  static  final  int COLOR_HALF_WHITE = Color.parseColor("#80ffffff");
	/**
	 * Bitmap from the last prepare; loadTexture recycles it after upload, so it is usable only
	 * until the next texture build.
	 */
	private Bitmap textBitmap;
	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;
	private ShortBuffer indexBuffer;
	/**
	 * Measured content width in pixels, including extraSpace; it sets the quad width and,
	 * truncated, the bitmap width.
	 */
	private float itemWidth;
	/**
	 * False means the current textureId is stale and draw must delete it before drawing.
	 */
	private boolean textureLoaded;
	/**
	 * 0 means no texture exists yet for this item.
	 */
	private int textureId;
	/**
	 * Gift icon scaled by scaleBitmap; the Glide callback writes it on the main thread.
	 */
	private Bitmap remoteBitmap;
	/**
	 * Guards the bitmap, width and texture state shared by the main-thread Glide callback and the
	 * GL thread.
	 */
	private Object lock = new Object();
	/**
	 * Once set by a failed texture build, draw returns immediately from then on.
	 */
	private boolean loadFailed;
	int nobilityWidth = 0;
	int receiverNobilityWidth = 0;
	/**
	 * 5 dp of gap added for each present segment that gets trailing room, then summed into
	 * itemWidth.
	 */
	private float extraSpace;
	private int wrapBitmapWidth;
	private int wrapBitmapHeight;
	/**
	 * Gap in pixels drawn after each icon and after the send-to text.
	 */
	private int spacing = CommonUtil.dpToPx(3);
	private final String className = MarqueeMessageItem.class.getSimpleName();
	Handler handler;
	Bitmap levelIcon = null;
	Bitmap nobilityIcon = null;
	Bitmap receiverLevelIcon = null;
	Bitmap receiverNobilityIcon = null;

	private int itemType;
	private long roomId;
	private int layer;
	private long sendTime;
	public RoomMember sender;
	public RoomMember receiver;
	public int count;
	public int groupCount;
	public MessageContent content;
	/** How many times the marquee may run; 0 means no limit was given. */
	private int marqueeMaxCount;
	/** The total worth of the gifts the message tells of. */
	private long totalMoney;


	/**
	 * Both itemType and layer go through RoomModes.normalizeType before being stored. prepare runs
	 * last, so every field it reads must already be set above it.
	 */
	public MarqueeMessageItem(Context context,int itemType, long roomId, int layer, long sendTime, int count, int groupCount, RoomMember sender, RoomMember receiver, MessageContent content)
	{
		super(context,false);
		this.itemType = RoomConstants.RoomModes.normalizeType(itemType);
		setLayer(RoomConstants.RoomModes.normalizeType(layer));
		this.roomId = roomId;
		this.sendTime = sendTime;
		this.count = count;
		this.sender = sender;
		this.groupCount = groupCount;
		this.receiver = receiver;
		this.content = content;
		this.levelIcon = null;
		this.nobilityIcon = null;
		this.receiverLevelIcon = null;
		this.receiverNobilityIcon = null;
		prepare();
	}


	@Override
	public void prepare()
	{
		DebugLog.verbose(className,"prepareSrc " + nobilityIcon +"," + receiverNobilityIcon);
		String timeString = null;
		float timeWidth = 0;
		float senderLevelIconWidth = 0;
		float receiverLevelIconWidth = 0;
		float senderNameWidth = 0;
		float receiverNameWidth = 0;
		float remoteIconWidth = 0;
		float bonusDesciptionWidth = 0;
		float bonusAmountIconWidth = 0;
		float groupCountWidth = 0;
		float countWidth = 0;
		float prefixWidth = 0;
		float suffixWidth = 0;
		float textWidth = 0;
		itemWidth = 0;
		extraSpace = 0;
		nobilityWidth = 0;
		receiverNobilityWidth = 0;
		paint.setFakeBoldText(false);
		// The bitmap height is rounded up from this full marquee height to a power of two.
		float textHeight = MarqueeView.marqueeHeight;
		//测量各个部分的宽度
		//时间
		if(sendTime > 0)
		{
			// Time appears only for a positive sendTime; the trailing space separates it from the
			// next segment.
			timeString = formatTime(sendTime) + " ";
			timeWidth = paint.measureText(timeString);
		}
		//第一个人的等级Icon（如果有的话）
		if(sender.isVerified())
		{
			// A verified sender shows only the stealth icon, with no level or nobility icon; an
			// OutOfMemoryError here leaves levelIcon unchanged.
			try {
				levelIcon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.kk_room_stealth_v_icon)).getBitmap();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			if(levelIcon != null)
			{
				senderLevelIconWidth = levelIcon.getWidth();
				//加上Icon右边的空白
				extraSpace += 5 * AppConfig.density;
			}
		}else
		{

			// Otherwise the icon comes from the sender's level, followed by a nobility icon when
			// any medal has type 2.
			int levelResId = ResUtil.getLevelResId(sender.getLevel());
			levelIcon = ((BitmapDrawable) context.getResources().getDrawable(levelResId)).getBitmap();
			if(levelIcon != null)
			{
				senderLevelIconWidth = levelIcon.getWidth();
				//加上Icon右边的空白
				extraSpace += 5 * AppConfig.density;
			}
			ArrayList<UserMedal> medals = sender.getMedals();
			if(medals != null&& medals.size()>0){
				for(int i = 0;i<medals.size();i++){
					UserMedal userMedal = medals.get(i);
					if(userMedal.getMedalType() == 2){
						// When several medals have type 2, the last one in the list wins.
						nobilityIcon = BitmapFactory.decodeResource(KKCommonApplication.getInstance().getResources(), ResUtil.getDrawableId("kk_nobility_icon_lv"+userMedal.getMedalLevel()));
					}
				}
			}
			if(nobilityIcon != null)
			{
				// Scaled to a fixed 42 by 14 dp, whatever the source size.
				nobilityIcon= Bitmap.createScaledBitmap(nobilityIcon, CommonUtil.dpToPxCtx(context, 42), CommonUtil.dpToPxCtx(context, 14), true);
				nobilityWidth = nobilityIcon.getWidth();
				extraSpace += 5 * AppConfig.density;
			}

		}
		//第二个人的等级Icon和贵族Icon（如果有的话）
		if(receiver.isVerified())
		{
			try {
				receiverLevelIcon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.kk_room_stealth_v_icon)).getBitmap();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			if(receiverLevelIcon != null)
			{
				receiverLevelIconWidth = receiverLevelIcon.getWidth();
				//加上Icon右边的空白
				extraSpace += 5 * AppConfig.density;
			}
		}else
		{
			int levelResId2 = ResUtil.getLevelResId(receiver.getLevel());
			//主播使用主播等级图标
			if(receiver.getRole() == 1)
			{
				// Role 1 swaps the user level icon for one based on actorLevel.
				levelResId2 = ResUtil.getActorLevelResId(receiver.actorLevel);
			}
			receiverLevelIcon =  ((BitmapDrawable) context.getResources().getDrawable(levelResId2)).getBitmap();
			if(receiverLevelIcon != null)
			{
				receiverLevelIconWidth = receiverLevelIcon.getWidth();
			}
			//主播贵族图标
			ArrayList<UserMedal> medals = receiver.getMedals();
			if(medals != null&& medals.size()>0){
				for(int i = 0;i<medals.size();i++){
					UserMedal userMedal = medals.get(i);
					if(userMedal.getMedalType() == 2){
						receiverNobilityIcon = BitmapFactory.decodeResource(KKCommonApplication.getInstance().getResources(), ResUtil.getDrawableId("kk_nobility_icon_lv"+userMedal.getMedalLevel()));
					}
				}
			}
			if(receiverNobilityIcon != null)
			{
				receiverNobilityIcon= Bitmap.createScaledBitmap(receiverNobilityIcon, CommonUtil.dpToPxCtx(context, 42), CommonUtil.dpToPxCtx(context, 14), true);
				receiverNobilityWidth = receiverNobilityIcon.getWidth();
				extraSpace += 5 * AppConfig.density;
			}
		}

		//第一个人的名字
		if(sender.getNickname() != null)
		{
			senderNameWidth = paint.measureText(sender.getNickname());
		}

		//送给的描述
		String sendToDescription = ResUtil.getStringById(R.string.kk_send_to);
		if(sendToDescription != null)
		{
			bonusDesciptionWidth = paint.measureText(sendToDescription);
			extraSpace += 5 * AppConfig.density;
		}

		//第二个人名字
		if(receiver.getNickname() != null)
		{
			receiverNameWidth = paint.measureText(receiver.getNickname());
		}

		//组合数量
		if (groupCount > 1) {
			// Shown only for more than one group; groupCount 3 measures "3" followed by the
			// kk_group string.
			groupCountWidth = paint.measureText(groupCount + ResUtil.getStringByName("kk_group"));
		}
		//数量
		if(count > 0)
		{
			// The count is shown only when it is positive.
			countWidth = paint.measureText(count+ "");
		}

		//前缀
		if(content.prefix != null)
		{
			prefixWidth = paint.measureText(content.prefix);
		}
		//后缀
		if(content.suffix != null)
		{
			suffixWidth = paint.measureText(content.suffix);
		}
		//礼物icon
		String url = GiftManager.getInstance().getLockedIconUrl(content.giftId);
		if(!TextUtils.isEmpty(url))
		{
			// A load starts only when no usable icon is held, so the re-prepare run from the
			// callback does not fetch again.
			if(remoteBitmap == null || remoteBitmap.isRecycled())
			{
				if(handler == null)
				{
					// Glide requests are posted to the main thread; the handler is created once
					// and reused.
					handler = new Handler(Looper.getMainLooper());
				}
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>()
						{
							@Override
							public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
							{
								// Runs on the main thread; the prepare inside resetBitmap reads
								// remoteBitmap and so includes the icon.
								remoteBitmap = scaleBitmap(resource);
								int width = 0;
								if(remoteBitmap != null && !remoteBitmap.isRecycled())
								{
									synchronized (lock)
									{
										// Held under lock so that draw and getItemWidth on the GL
										// thread never see a half-rebuilt bitmap or width.
										resetBitmap();
										if(remoteBitmap != null)
										{
											width = remoteBitmap.getWidth();
										}
									}
									if(listener != null)
									{
										// Called outside the lock with the icon width, so the
										// listener can re-layout the item.
										listener.onUpdate(MarqueeMessageItem.this,width);
									}
								}

							}
						});
					}
				});
			}

			// On the first prepare the icon is usually still loading, so it counts as width 0
			// while its extra space is still added.
			if(remoteBitmap != null && !remoteBitmap.isRecycled()){
				remoteIconWidth = remoteBitmap.getWidth();
			}else
			{
				remoteIconWidth = 0;
			}
			extraSpace += 5 * AppConfig.density;
		}else
		{
			remoteIconWidth = 0;
		}

		if(visible)
		{
		}
		// Sum of all segment widths plus gaps; for example, segments totalling 290.5 px plus an
		// extraSpace of 30 give 320.5.
		itemWidth = extraSpace + timeWidth + senderLevelIconWidth + receiverLevelIconWidth +nobilityWidth+receiverNobilityWidth
				+ senderNameWidth + bonusDesciptionWidth + receiverNameWidth + countWidth + prefixWidth
				+ suffixWidth + remoteIconWidth + bonusAmountIconWidth + textWidth + groupCountWidth;

		// Texture dimensions are rounded up to powers of two: 320.5 truncates to 320 and becomes
		// 512, and a 40 px height becomes 64.
		wrapBitmapWidth = nextPowerOfTwo((int)itemWidth);
		wrapBitmapHeight = nextPowerOfTwo((int)textHeight);
		DebugLog.verbose(className, "init wrapBitmap = " + wrapBitmapWidth + " x " + wrapBitmapHeight + "  itemWidth = " + itemWidth);

		Bitmap bitmap ;
		try
		{
			// If allocation fails, textBitmap keeps its previous value and nothing is drawn.
			bitmap = Bitmap.createBitmap(wrapBitmapWidth, wrapBitmapHeight, Bitmap.Config.ARGB_8888);
			if(bitmap == null)
			{
				return;
			}
		} catch (OutOfMemoryError e)
		{
			e.printStackTrace();
			return;
		}
		Canvas canvas = new Canvas(bitmap);
		// Every text segment uses a baseline 19 dp below the bitmap's top.
		int itemHeight =(int)( 19 * AppConfig.density );
		// Advances past each drawn segment; icons and the send-to text also add spacing.
		float startX = 0;

		//画时间
		if(timeWidth > 0)
		{
			paint.setColor(COLOR_HALF_WHITE);
			canvas.drawText(timeString, startX, itemHeight, paint);
			startX += timeWidth;
		}
		//画第一个人等级
		if(senderLevelIconWidth > 0)
		{
			paint.setColor(COLOR_WHITE);
			float descY = centerBitmapY(levelIcon);
			// centerBitmapY places each icon vertically in the band.
			canvas.drawBitmap(levelIcon,startX,descY,paint);
			startX += senderLevelIconWidth + spacing;
		}
		//画第一个人贵族
		if(nobilityWidth > 0){
			paint.setColor(COLOR_WHITE);
			float descY = centerBitmapY(nobilityIcon);
			canvas.drawBitmap(nobilityIcon,startX,descY,paint);
			startX += nobilityWidth + spacing;
		}
		//画第一个人名字
		if(senderNameWidth > 0)
		{
			paint.setColor(COLOR_WHITE);
			canvas.drawText(sender.getNickname(),startX,itemHeight,paint);
			startX += senderNameWidth;
		}
		//画"送给"描述
		if(bonusDesciptionWidth > 0)
		{
			paint.setColor(COLOR_HALF_WHITE);
			canvas.drawText(sendToDescription, startX, itemHeight, paint);
			startX += bonusDesciptionWidth + spacing;
		}
		//画第二个人等级
		if(receiverLevelIconWidth > 0)
		{
			paint.setColor(COLOR_WHITE);
			float descY = centerBitmapY(receiverLevelIcon);
			canvas.drawBitmap(receiverLevelIcon,startX,descY,paint);
			startX += receiverLevelIconWidth + spacing;
		}
		//画第二个人贵族
		if(receiverNobilityWidth > 0){
			paint.setColor(COLOR_WHITE);
			float descY = centerBitmapY(receiverNobilityIcon);
			canvas.drawBitmap(receiverNobilityIcon,startX,descY,paint);
			startX += receiverNobilityWidth + spacing;
		}

		//画第二个人名字
		if(receiverNameWidth > 0)
		{
			paint.setColor(COLOR_WHITE);
			canvas.drawText(receiver.getNickname(),startX,itemHeight,paint);
			startX += receiverNameWidth;
		}
		//画组合数量
		if(groupCountWidth > 0)
		{
			paint.setColor(COLOR_HALF_WHITE);
			canvas.drawText(groupCount +  ResUtil.getStringByName("kk_group"), startX, itemHeight, paint);
			startX += groupCountWidth;
		}
		//画数量
		if(countWidth > 0)
		{
			paint.setColor(COLOR_HALF_WHITE);
			canvas.drawText(count + "", startX, itemHeight, paint);
			startX += countWidth;
		}

		//画前缀
		if(prefixWidth > 0)
		{
			paint.setColor(COLOR_HALF_WHITE);
			canvas.drawText(content.prefix,startX,itemHeight,paint);
			startX += prefixWidth;
		}
		//画后缀
		if(suffixWidth > 0)
		{
			paint.setColor(COLOR_HALF_WHITE);
			canvas.drawText(content.suffix,startX,itemHeight,paint);
			startX += suffixWidth;
		}
		//画Remote的Icon
		if(remoteBitmap != null && !remoteBitmap.isRecycled())
		{
			// Drawn only when the icon is already loaded, the same check that counted its width
			// into itemWidth.
			paint.setColor(COLOR_WHITE);
			float remoteDescY = centerBitmapY(remoteBitmap);
			canvas.drawBitmap(remoteBitmap, startX, remoteDescY, paint);
			startX += remoteIconWidth + spacing;
		}
		//画旁观文字
		if(bonusAmountIconWidth > 0)
		{
			paint.setColor(COLOR_WHITE);
			paint.setFakeBoldText(true);
			canvas.drawText(context.getString(R.string.kk_room_onlookers), startX, itemHeight, paint);
			startX += textWidth;
		}
		//画旁观icon
		if(textWidth > 0)
		{
			paint.setColor(COLOR_WHITE);
			Bitmap textIcon = null;
			float textDescY = centerBitmapY(textIcon);
			canvas.drawBitmap(textIcon,startX,textDescY,paint);
		}
		// Set only after all drawing has finished.
		textBitmap = bitmap;
	}

	/**
	 * The old texture is marked stale here. The next draw deletes it on the GL thread and uploads
	 * a fresh texture.
	 */
	private void resetBitmap()
	{
		if(textBitmap != null && !textBitmap.isRecycled())
		{
			// Recycled first because prepare allocates a replacement.
			textBitmap.recycle();
		}
		textBitmap = null;
		// Re-measures with the newly loaded gift icon included.
		prepare();
		// With no texture yet there is nothing stale, and the next draw builds a texture anyway.
		if(textureId > 0)
		{
			textureLoaded = false;
			if(vertexBuffer != null)
			{
				// clear only resets position and limit; reloadTexture replaces these buffers in
				// any case.
				vertexBuffer.clear();
			}
			if(texCoordBuffer != null)
			{
				texCoordBuffer.clear();
			}
			if(indexBuffer != null)
			{
				indexBuffer.clear();
			}
		}
	}

	@Override
	protected void draw(GL10 gl)
	{

		synchronized (lock)
		{
			if(loadFailed)
			{
				return;
			}

			// The delete must come before the reload, because reloadTexture only acts when
			// textureId is 0.
			if(!textureLoaded && textureId > 0)
			{
				int[] textureArray = new int[1];
				textureArray[0] = textureId;
				gl.glDeleteTextures(1,textureArray,0);
				textureId = 0;
			}
			if(textureId == 0)
			{
				reloadTexture(gl);
			}
			// Texturing and both client arrays are on only for this draw and are turned off again
			// after it.
			gl.glEnable(GL10.GL_TEXTURE_2D);

			//使用纹理
			gl.glBindTexture(GL10.GL_TEXTURE_2D,textureId);
			//启用顶点数组
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			//启用纹理坐标数组
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			//指定顶点数据
			gl.glVertexPointer(2,GL10.GL_FLOAT,0,vertexBuffer);
			//指定纹理坐标数据
			gl.glTexCoordPointer(2,GL10.GL_FLOAT,0,texCoordBuffer);
			//绘制图形，用6个顶点数组索引顺序来绘制一个多边形
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
	}

	@Override
	protected void reloadTexture(GL10 gl)
	{
		DebugLog.verbose(className, "reLoadTexture");

		if (textureId == 0)
		{
			// loadTexture recycles textBitmap after each upload, so every reload after the first
			// redraws it through prepare.
			if (textBitmap == null || textBitmap.isRecycled())
			{
				prepare();
			}
			try
			{
				vertexBuffer = createQuadVertices(itemWidth, MarqueeView.marqueeHeight, xOffset);
				indexBuffer = createIndexBuffer();
				// Picks only the used part of the padded bitmap: 320.5 / 512 ≈ 0.626 and 40 / 64 =
				// 0.625.
				float texS = itemWidth / wrapBitmapWidth;
				float texT = MarqueeView.marqueeHeight / wrapBitmapHeight;
				// Bitmap row 0 becomes texture t = 0, so the top vertices take t = 0 and the image
				// is not flipped.
				texCoordBuffer = createFloatBuffer(new float[]
				{
						//S,T
						//贴图的正确位置方式
						0, texT,
						texS, texT,
						0, 0,
						texS, 0,
				});
				// A null textBitmap yields 0 here, so the next draw tries again.
				textureId = loadTexture(textBitmap, gl);
				textureLoaded = true;
			} catch (Exception e)
			{
				// Any exception stops this item from drawing for good through loadFailed.
				textureLoaded = false;
				loadFailed = true;
			}
		}
	}

	/**
	 * Locked because the Glide callback changes itemWidth through prepare.
	 */
	@Override
	protected float getItemWidth()
	{
		synchronized (lock)
		{
			return itemWidth;
		}
	}



	/**
	 * giftId selects the icon URL; prefix and suffix are drawn after the count. It does not
	 * override equals, so items match on content only when they share the same instance.
	 */
	public static class MessageContent
	{
		public int giftId;
		public String prefix;
		public String suffix;
	}

	@Override
	public String toString()
	{
		return "" + sender.getNickname() + " send " + receiver.getNickname()
				+ count + content.prefix + content.suffix + "," + timestamp + ",roomId = " + roomId;
	}

	/**
	 * Compares count, type, room, layer, send time, both members and content; groupCount and the
	 * timestamp from setTimestamp are not compared.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		MarqueeMessageItem item = (MarqueeMessageItem) o;

		if (count != item.count)
			return false;
		if (itemType != item.itemType)
			return false;
		if (roomId != item.roomId)
			return false;
		if (layer != item.layer)
			return false;
		if(sendTime != item.sendTime)
		{
			return false;
		}
		if (receiver != null ? !receiver.equals(item.receiver) : item.receiver != null)
			return false;

		if (sender != null ? !sender.equals(item.sender) : item.sender != null)
			return false;
		return content != null ? content.equals(item.content) : item.content == null;

	}

	@Override
	public int hashCode()
	{
		// Combines the same fields as equals with multiplier 31; each long folds its upper 32 bits
		// into the lower 32 with xor.
		int result = count;
		result = 31 * result + (receiver != null ? receiver.hashCode() : 0);
		result = 31 * result + (sender != null ? sender.hashCode() : 0);
		result = 31 * result + (content != null ? content.hashCode() : 0);
		result = 31 * result + itemType;
		result = 31 * result + (int) (roomId ^ (roomId >>> 32));
		result = 31 * result + layer;
		// Because >>> binds tighter than ^, this matches the roomId line.
		result = 31 * result + (int) (sendTime ^ sendTime >>> 32);
		return result;
	}

	/**
	 * Frees both bitmaps and resets textureId to 0, so a later draw rebuilds the bitmap and
	 * texture through reloadTexture.
	 */
	@Override
	protected void release()
	{
		synchronized (lock)
		{
			if (remoteBitmap != null && !remoteBitmap.isRecycled())
			{
				remoteBitmap.recycle();
			}
			remoteBitmap = null;

			if (textBitmap != null && !textBitmap.isRecycled())
			{
				textBitmap.recycle();
			}
			textBitmap = null;

			if(vertexBuffer != null)
			{
				vertexBuffer.clear();
			}
			if(texCoordBuffer != null)
			{
				texCoordBuffer.clear();
			}
			if(indexBuffer != null)
			{
				indexBuffer.clear();
			}
			//重置纹理id
			textureId = 0;
		}
	}


	@Override
	protected void invalidateTexture()
	{
		// The next draw deletes the current texture and uploads a new one.
		textureLoaded = false;
	}

	@Override
	public Long getRoomId()
	{
		return roomId;
	}

	public int getItemType()
	{
		return itemType;
	}

	@Override
	public int getLayer()
	{
		return layer;
	}

	public void setLayer(int layer)
	{
		this.layer = layer;
	}

	public void setMarqueeMaxCount(int marqueeMaxCount)
	{
		this.marqueeMaxCount = marqueeMaxCount;
	}

	public void setTotalMoney(long totalMoney)
	{
		this.totalMoney = totalMoney;
	}
}
