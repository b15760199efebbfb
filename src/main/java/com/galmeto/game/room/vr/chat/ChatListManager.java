/*
 * Shows chat and gift lines as a vertical feed of bubbles that scrolls up one item at a time.
 * showChatMessage and showSystemMessage format a parsed message into a ChatMessageItem and enqueue
 * it. The handler loop takes one queued item every 250 ms and passes it to addDanmaView.
 * addDanmaView inflates and binds the item, appends it, scrolls by its height and hides older
 * items beyond about 100dp. The queue is shared by enqueue, the handler and clearAll under
 * queueLock.
 */
package com.galmeto.game.room.vr.chat;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.game.room.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.room.parser.ChatMessageParser2;
import com.galmeto.kkcommon.room.parser.GiftSendParser;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.EmoManager;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;

import java.util.ArrayList;

public class ChatListManager {

	private static final String TAG = ChatListManager.class.getSimpleName();
	
	private Context context;
	private FadingScrollView scrollView;
	private LinearLayout container;
	
	/**
	 * This handler has no explicit Looper, so it runs on the looper of the thread that builds the
	 * manager. Message 16 drives a repeating drain: each pass takes at most one item and always
	 * reschedules itself 250 ms later, even when the queue is empty. The loop stops only when
	 * clearAll removes pending 16 messages.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 16:
				synchronized (queueLock) {
					if(messageQueue.size()>0){
						ChatCallback msg0 = messageQueue.remove(0);
						addDanmaView(msg0);
					}
					sendEmptyMessageDelayed(16, 250);
				}
				break;
			}
		}
	};
	
	public ChatListManager(Context appContext,FadingScrollView scrollView) {
		this.context = appContext;
		this.scrollView  = scrollView;
		
		// The scroll view must contain a LinearLayout with id kk_vr_danma_parent, and new items
		// are appended to it.
		container = (LinearLayout) scrollView.findViewById(R.id.kk_vr_danma_parent);
		scrollView.setOnTouchListener(null);
		container.setOnTouchListener(null);
	}
	
	/**
	 * The item must be a ChatMessageItem, because the cast below reads its sender. A sender id
	 * equal to the logged-in user id picks the self background; any other id picks the other
	 * background.
	 */
	public void addDanmaView(ChatCallback msg0) {
		View chatListItem = LayoutInflater.from(context).inflate(R.layout.kk_vr_chat_list_item, container, false);
		ChatViewHolder vh = new ChatViewHolder();
		vh.leftContainer = chatListItem.findViewById(R.id.content_view);
		vh.leftHead = (CircleImageView) chatListItem.findViewById(R.id.head);
		vh.leftContent = (TextView) chatListItem.findViewById(R.id.content);
		vh.leftHead.setDrawBackground(false);
		
		vh.rightContainer = chatListItem.findViewById(R.id.content_view_right);
		vh.rightHead = (CircleImageView) chatListItem.findViewById(R.id.head_right);
		vh.rightContent = (TextView) chatListItem.findViewById(R.id.content_right);
		vh.rightHead.setDrawBackground(false);
		
		int background = ((ChatMessageItem) msg0).message.getUserId() == CommonSetting.getInstance().getUserId()?R.drawable.kk_vr_danma_bg_self: R.drawable.kk_vr_danma_bg_other;
		// recycle runs before onBind, so the reset does not wipe out the text and avatars that
		// onBind sets.
		vh.recycle(background);

		msg0.onBind(vh);
		
		chatListItem.setAlpha(1.0f);
		chatListItem.startAnimation(AnimationUtils.loadAnimation(context, R.anim.kk_vr_danma_in_out));
		container.addView(chatListItem, container.getChildCount());

		// Measures with unspecified specs to get the new item's height before any layout pass,
		// because the scroll distance must equal that height.
		chatListItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) );
		int measuredHeight = chatListItem.getMeasuredHeight();
		scrollView.scrollWithListener(0, measuredHeight, 200, new FadingScrollView.ScrollEndListener() {
			
			@Override
			public void onScrollEnd() {
			
				// Runs once after the 200 ms scroll ends and removes the items hidden by the
				// height pass below. The loop stops before index 0, so the first child is never
				// removed.
				int count = container.getChildCount();
				for (int i = count-1; i > 0; i--) {
					View v = container.getChildAt(i);
					if(View.INVISIBLE==v.getVisibility()){
						container.removeView(v);
					}
				}		
			}
		});
		
		// Walks from the newest item back, adding each height plus a 4dp margin. Once the total
		// passes 100dp, that item and every older one are hidden. Example: three 30dp items give
		// totals of 34, 68, then 102, so the third newest and all older items turn invisible.
		int childCount = container.getChildCount();
		int sum = 0;
		int margin = CommonUtil.dpToPxCtx(context, 4);
		int maxHeight = CommonUtil.dpToPxCtx(context, 100);
		for (int i = childCount -1 ; i > 0 ; i--) {
			View iChatListItem = container.getChildAt(i);
			int h = iChatListItem.getMeasuredHeight() + margin;
			sum += h;
			if(sum>maxHeight){
				iChatListItem.clearAnimation();
				iChatListItem.setVisibility(View.INVISIBLE);
			}
		}
	}

	
	private ArrayList<ChatCallback> messageQueue = new ArrayList<ChatCallback>();
	private Object queueLock = new Object();
	

	public void setDanmaVisible(boolean isVisible) {
		scrollView.setVisibility(isVisible?View.VISIBLE:View.INVISIBLE);
	}

	/**
	 * Posts message 16 only when none is pending, so repeated calls do not start extra drain
	 * loops.
	 */
	public void enqueue(ChatCallback msg) {
		final int what = 16;
		synchronized (queueLock) {
			messageQueue.add(msg);
			if (!handler.hasMessages(what)) {
				handler.sendEmptyMessage(what);
			}
		}
	}

	/**
	 * Drops queued items and stops the drain loop; the next enqueue starts it again. Child 0 is
	 * kept here, just as in the scroll callback.
	 */
	public void clearAll() {
		synchronized (queueLock) {
			messageQueue.clear();
			handler.removeMessages(16);
		}
		int count = container.getChildCount();
		for (int i = count-1; i > 0; i--) {
			View v = container.getChildAt(i);
			container.removeView(v);
		}
	}
	
	/**
	 * The text color depends on whether the local user's id matches the gift's sender or receiver.
	 */
	public void showChatMessage(GiftSendParser giftSendParser){
		RoomMember sender = giftSendParser.getSender();
		RoomMember recipient = null;
		if (giftSendParser.getReceiver() != null) {
			recipient = giftSendParser.getReceiver();
		}
		boolean isVisitor = false;
		if (sender != null) {
			if (sender.getUserId() == CommonSetting.getInstance().getUserId()) {
				isVisitor = true;
			}
		}
		if (recipient != null) {
			if (recipient.getUserId() == CommonSetting.getInstance().getUserId()) {
				isVisitor = true;
			}
		}
		int textColor = Color.parseColor("#474747");
		if (isVisitor) {
			textColor = ChatMessageItem.DEFAULT_TEXT_COLOR;
		}
		
		// Line feeds and carriage returns become spaces so the bubble stays on one line. The
		// parser's content is changed in place.
		String content = giftSendParser.getContent();
		if (!TextUtils.isEmpty(content)) {
			giftSendParser.setContent(content.replace("\n", " "));
			giftSendParser.setContent(giftSendParser.getContent().replace("\r", " "));
		}
		
		// Uses the animated emoticon set when the default-emoticon setting is on, and the static
		// set otherwise.
		EmoManager em = CommonSetting.getInstance().isDefaultEmoSet() ? EmoManager
				.getAnimated(context) : EmoManager.getStatic(context);
		CharSequence contentText = em.applyEmoSpans(giftSendParser.getContent(),
				textColor);
		enqueue(new ChatMessageItem(context, sender, recipient,
							contentText));
	}
	
	public void showSystemMessage(ChatMessageParser2 chatMessageParser){
		RoomMember sender = chatMessageParser.getSenderUser();
		RoomMember recipient = null;
		if (chatMessageParser.getReceiverUser() != null) {
			recipient = chatMessageParser.getReceiverUser();
		}
		boolean isAdmin = false;
		if (sender != null) {
			if (sender.getUserId() == CommonSetting.getInstance().getUserId()) {
				isAdmin = true;
			}
		}
		if (recipient != null) {
			if (recipient.getUserId() == CommonSetting.getInstance().getUserId()) {
				isAdmin = true;
			}
		}
		boolean isFansRank = chatMessageParser.isFansRank();
		int textColor;
		// If the local user is the sender or recipient, the text is default grey, unless the chat
		// type is 2. Otherwise fans-rank messages are red and all others are black.
		if (isAdmin && 2 != chatMessageParser.getChatType()) {
			textColor = ChatMessageItem.DEFAULT_TEXT_COLOR;
		} else if (isFansRank){
			textColor = Color.parseColor("#fe2a1a");
		} else {
			textColor = Color.BLACK;
		}
		
		String content = chatMessageParser.getContent();
		if (!TextUtils.isEmpty(content)) {
			chatMessageParser.setContent(content.replace("\n", " "));
			chatMessageParser.setContent(chatMessageParser.getContent().replace("\r", " "));
		}
		
		EmoManager em = CommonSetting.getInstance().isDefaultEmoSet() ? EmoManager
				.getAnimated(context) : EmoManager.getStatic(context);
		CharSequence contentText = em.applyEmoSpans(chatMessageParser.getContent(),
				textColor);
		// Only chat types 0 and 1 are queued, and any other type is formatted and then dropped.
		// For these types, the parser's replace map becomes the item's keyword map.
		switch (chatMessageParser.getChatType()) {
			case 0:
			case 1:
				enqueue(new ChatMessageItem(context, sender,
						recipient, contentText, chatMessageParser.getReplaceMap()));
				break;
		}
	}
}
