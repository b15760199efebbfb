/*
 * Joins the non-empty contents of a RoomPost list into one COLOR_MINT line. itemType and linkUrl
 * come from the first posts that supply them, and "  >>" is appended when a link exists and more
 * is not forbidden. getCount returns itemType and getLabel returns the link. onBind shows a fixed
 * drawable in the avatar view together with the text.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

public class TagListChatItem implements ChatCallback<ChatItemViewHolder>, ChatCallback.LabelledItem {

	private static final String TAG = TagListChatItem.class.getSimpleName();
	private SpannableStringBuilder textBuilder = new SpannableStringBuilder();
	private int itemType;
	private String linkUrl;
	private boolean hideMore = false;
	private Context context;

	public TagListChatItem(Context context, ArrayList<RoomPost> posts, int authorId, OnEmoSelectListener listener, boolean forbidMore) {
		this.context = context.getApplicationContext();
		// hideMore must be set before buildText, which reads it.
		hideMore = forbidMore;
		buildText(context, posts);
	}

	private void buildText(Context context, ArrayList<RoomPost> posts) {
		SpannableStringBuilder builder = textBuilder;
		if (posts != null && posts.size() != 0) {
			// The builder is still empty here, so offsets start at 0.
			int lastEnd = builder.length();

			builder.setSpan(new ForegroundColorSpan(COLOR_MINT), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			for (RoomPost post : posts) {
				if (post != null) {
					String text = post.getContent();
					if (text != null && !TextUtils.isEmpty(text)) {
						// 0 means unset, so the first post with a non-zero type sets itemType and
						// the first non-null mobile URL sets linkUrl.
						if (itemType == 0) {
							itemType = post.getType();
						}

						if (linkUrl == null) {
							linkUrl = post.getMobileUrl();
						}

						// For example, the contents "ab", "" and "cde" give "abcde" with spans 0–2
						// and 2–5. The empty one is skipped.
						builder.append(text);
						builder.setSpan(new ForegroundColorSpan(COLOR_MINT), lastEnd, text.length() + lastEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						lastEnd = text.length() + lastEnd;
					}
				}
			}

			int lastStart = builder.length();
			// When appended, "  >>" adds 4 characters, and the span below covers them. Otherwise
			// that span is empty.
			if (!hideMore && !TextUtils.isEmpty(linkUrl)) {
				builder.append("  ");
				builder.append(">>");
			}

			builder.setSpan(new ForegroundColorSpan(COLOR_MINT), lastStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// A null or empty list leaves the text empty, itemType at 0 and linkUrl null.
			builder.append("");
		}
	}

	@Override
	public void onBind(ChatItemViewHolder holder) {
		if (holder != null) {
			// Glide loads the drawable resource id as a bitmap into the avatar view.
			Glide.with(context.getApplicationContext()).load(Integer.valueOf(R.drawable.kk_room_bottom_info)).asBitmap()
					.into(holder.avatar);
			holder.chatItemView.setClickable(false);
			holder.chatItemView.setHighlightColor(0);
			holder.chatItemView.setMovementMethod(LinkMovementMethod.getInstance());
			holder.chatItemView.setText(textBuilder);
		}
	}

	@Override
	public void onClear() {
		textBuilder.clear();
	}

	@Override
	public int getCount() {
		// Returns 0 when no post supplied a non-zero type.
		return itemType;
	}

	@Override
	public String getLabel() {
		// Returns null when no post supplied a mobile URL.
		return linkUrl;
	}
}
