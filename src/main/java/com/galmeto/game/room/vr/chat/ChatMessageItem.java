/*
 * Builds the styled text for one chat bubble: the sender nickname, then a recipient or a colon,
 * then highlighted keywords, then the body in white. All formatting happens once in the
 * constructor, into messageText. onBind copies that text and the sender's avatar into both sides
 * of a ChatViewHolder, and onClear empties the builders.
 */
package com.galmeto.game.room.vr.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.galmeto.game.room.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.flyway.HighlightSpan;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.image.LoadingAnimation;

import java.util.HashMap;
import java.util.Map;

public class ChatMessageItem implements ChatCallback<ChatViewHolder> {

	private static final String TAG = ChatMessageItem.class.getSimpleName();

	private Context context;
	
	/**
	 * The sender of the message; ChatListManager reads its user id to choose the bubble
	 * background.
	 */
	public final RoomMember message;

	private LoadingAnimation timer;
	private SpannableStringBuilder textBuffer = new SpannableStringBuilder();
	private SpannableStringBuilder messageText = new SpannableStringBuilder();
	private String senderName;
	private long senderId;

	private HashMap<String, Long> keywordMap;
	
	public ChatMessageItem(Context context, RoomMember from, RoomMember to,
			CharSequence text,HashMap<String, Long> keywordMap) {
		// A null sender is rejected at once, because every later step reads it.
		if (from == null) {
			throw new NullPointerException("message send from can't be null");
		}
		this.context = context;
		this.message = from;

		this.senderName = message.getName();
		this.senderId = message.getUserId();
		
		this.keywordMap = keywordMap;
		appendMessage(from, to, text);
	}
	public ChatMessageItem(Context context, RoomMember from, RoomMember to,
			CharSequence text) {
		this(context,from,to,text,null);
	}
	

	private void appendMessage(RoomMember from, RoomMember to, CharSequence text) {
		appendSenders(from, to);
		
		// plaintext holds the part of the body still to be shown once keywords are cut out. Its
		// length is later used to index back into text.
		String plaintext = text.toString();

		if(keywordMap!=null && keywordMap.size()>0){
			for(Map.Entry<String, Long> entry : keywordMap.entrySet()){
				String key = entry.getKey();
				Long value = entry.getValue();
				// A keyword counts only when a space follows it. Every such occurrence is cut from
				// plaintext, and the keyword is written once, in amber, after the sender part.
				// Example: body "VIP hi" with key "VIP" leaves plaintext as "hi" and appends "VIP
				// ".
				if(plaintext.contains(key + " ")){
				
					plaintext = plaintext.replace(key + " ", "");
					messageText.append(key + " ");
					HighlightSpan pictureHighlightSpan = new HighlightSpan() {
						@Override
						public void onClick(View widget) {
						
						}
					};
					pictureHighlightSpan.setColor(COLOR_AMBER);
					messageText.setSpan(pictureHighlightSpan, 
							messageText.length() - key.length() - 1,
							messageText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				}
			}
		}
		
		// append actual chat message
		messageText.append(text.subSequence(text.length()
				- plaintext.length(), text.length()));
		// The body appended above is the last plaintext.length() characters of text, which keeps
		// text's emoticon spans. It matches the leftover words when the cut keywords were at the
		// front, as in "VIP hi". This span paints just those characters white.
		messageText.setSpan(new ForegroundColorSpan(Color.WHITE),
				messageText.length() - plaintext.length(), messageText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
	}

	private void appendSenders(RoomMember from, RoomMember to) {
		// append name---appendSenders
		final String senderName = from.getNickName();
		final long senderId = from.getUserId();
		messageText.append(senderName);
	
		// configure sender color
		HighlightSpan senderHightlightSpan = new HighlightSpan() {
			@Override
			public void onClick(View widget) {
                //点击消息不跳转
            }   
		};
		// The local user's name is drawn in kk_00d8c9 and everyone else's in kk_4cbff5; the colon
		// below uses the same choice.
		if (senderId == CommonSetting.getInstance().getUserId())
			senderHightlightSpan
					.setColor(context.getResources().getColor(R.color.kk_00d8c9));
		else
			senderHightlightSpan
					.setColor(context.getResources().getColor(R.color.kk_4cbff5));

		messageText.setSpan(senderHightlightSpan, messageText.length()
				- senderName.length(), messageText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// if message has a recipient....
		if (to != null) {
			// Paints up to the last three characters written so far in white. Math.max keeps the
			// start at zero when the name is shorter than three characters.
			messageText.setSpan(new ForegroundColorSpan(Color.WHITE),
					Math.max(0, messageText.length() - 3), messageText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			String recipientName = to.getNickName();
			long recipientId = to.getUserId();
			messageText.append(recipientName);
			// No setColor call is made for the recipient span, unlike the sender span.
			HighlightSpan recipientHightlightSpan = new HighlightSpan() {
				@Override
				public void onClick(View widget) {
	                //点击消息不跳转
				}	 
				
			};
		
			messageText.setSpan(recipientHightlightSpan, messageText.length()
					- recipientName.length(), messageText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			messageText.append(":");
			if (senderId == CommonSetting.getInstance().getUserId()) {
				messageText.setSpan(new ForegroundColorSpan(
					context.getResources().getColor(R.color.kk_00d8c9)), messageText.length()
						- 1, messageText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				messageText.setSpan(new ForegroundColorSpan(
					context.getResources().getColor(R.color.kk_4cbff5)), messageText.length()
						- 1, messageText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	@Override
    public void onBind(ChatViewHolder vh) {
    	// The same avatar and text go to both the left and right views, and a null holder is
    	// ignored.
    	if(vh!=null){
			new ChatCallback.AvatarLoader(message).setAvatar(vh.leftHead);
			new ChatCallback.AvatarLoader(message).setAvatar(vh.rightHead);
			vh.leftContent.setText(messageText);
			vh.rightContent.setText(messageText);
    	}
	}

	@Override
	public void onClear() {
		// Empties both builders and stops any timer, so the item shows no text if it is bound
		// again afterwards.
		textBuffer.clear();
		messageText.clear();
		if (timer != null) {
			timer.stop();
		}
		timer = null;
	}

	public static final int DEFAULT_TEXT_COLOR = Color.parseColor("#474747");
}
