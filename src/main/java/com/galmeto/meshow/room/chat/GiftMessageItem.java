/*
 * Builds a gift line and binds it into a chat row. The line runs: sender, give verb, receiver, an
 * optional group count, the gift count and name, the suffix, and a small gift picture. The picture
 * loads asynchronously: the first buildText leaves giftText empty and posts a Glide request. When
 * the bitmap arrives, it is wrapped in a BitmapEmoSpan, buildText runs again to append it, and
 * onBind redraws whichever row is stored in chatItemHolder. Name links report user ids to the
 * listener set by attach.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.room.chat.BitmapEmoSpan;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.room.flyway.HighlightSpan;
import com.galmeto.kkcommon.room.flyway.NameClickListener;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.room.R;

/**
 * 送礼消息条目
 */
public class GiftMessageItem implements ChatCallback<ChatItemViewHolder>, ChatCallback.ListenableItem {

    private static final String TAG = GiftMessageItem.class.getSimpleName();

    private NameClickListener nameClickHelper;
    // 全文buffer
    private SpannableStringBuilder fullText = new SpannableStringBuilder();
    /**
     * Null until the first buildText runs, then empty until the picture arrives, then holds the
     * 'gift' placeholder with its image span.
     */
    private SpannableStringBuilder giftText;
    private SpannableStringBuilder tempText = new SpannableStringBuilder();
    // 发送者
    private RoomMember sender;
    // 接收者
    private RoomMember receiver;
    // 礼物名称
    private String giftName;
    // 礼物数
    private int giftCount;
    // 礼物id
    private int giftId;
    // 礼物数量的后缀
    private String suffix;

    private Context appContext;
    // 接收者是否就是receiverId对应的用户
    private boolean isReceiverSelf;
    // 组合消息条数
    private int groupCount;
    // 保存Viewholder引用,在动画回调时修改
    private ChatItemViewHolder chatItemHolder;
    // 用来回调的用户事件
    private ItemListener clickListener;
    /**
     * Compared with the receiver's id; when they match, the receiver name is left out of the text.
     */
    private long receiverId;
    /**
     * Set once the first recycled-bitmap retry has been made, so a second recycled result does not
     * trigger another retry.
     */
    private boolean giftLoadFailed;

    /**
     * Throws NullPointerException when sender or receiver is null or count is 0 or less.
     * mainHandler must be set before buildText, which starts the picture load through it.
     */
    public GiftMessageItem(Context context, RoomMember sender, RoomMember receiver, String giftName, int giftId, int count, String suffix, int groupCount, long receiverId){
        if(null == sender
                || null == receiver
                || count <= 0){
            throw new NullPointerException("message send from can't be null");
        }

        this.appContext = context.getApplicationContext();
        this.sender = sender;
        this.receiver = receiver;
        this.giftName = giftName;
        this.giftId = giftId;
        this.giftCount = count;
        this.suffix = suffix;
        this.receiverId = receiverId;
        this.groupCount = groupCount;

        if (receiverId == this.receiver.getUserId()) {
            this.isReceiverSelf = true;
        } else {
            this.isReceiverSelf = false;
        }

        mainHandler = new Handler(context.getMainLooper());
        buildText();

    }

    private void buildText() {
        // Cleared first because this runs again when the picture arrives and rebuilds the whole
        // line.
        fullText.clear();
        String nickname = sender.getNickname();
        long senderId = sender.getUserId();
        String receiverNickname = receiver.getNickname();
        fullText.append(nickname);
        HighlightSpan span = new HighlightSpan() {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
                if (null != clickListener)
                    clickListener.onIdEvent(sender.getUserId());
            }
        };
        if (sender.getUserType() == 100004) {
            span.setColor(COLOR_PINK);
        } else {
            span.setColor(COLOR_AMBER);
        }
        // The sender link covers the whole buffer, which holds only the nickname at this point.
        fullText.setSpan(span, 0, fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Start of the receiver name: the nickname length plus the give string length; for
        // example, 'Ann' and a 2-char verb give offset 5.
        int offsetPos = nickname.length();
        if (isReceiverSelf) {
            fullText.append(ResUtil.getStringById(R.string.kk_give_out));

        } else {
            fullText.append(ResUtil.getStringById(R.string.kk_give));
            offsetPos += ResUtil.getStringById(R.string.kk_give).length();

            fullText.append(receiverNickname);
            HighlightSpan span2 = new HighlightSpan() {
                @Override
                public void onClick(View widget) {
                    super.onClick(widget);
                    if (null != clickListener)
                        clickListener.onIdEvent(receiver.getUserId());
                }
            };
            if (receiver.getUserType() == 100004) {
                span2.setColor(COLOR_PINK);
            } else {
                span2.setColor(COLOR_AMBER);
            }
            fullText.setSpan(span2, offsetPos, fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            fullText.append(ResUtil.getStringById(R.string.kk_give_out));
        }

        // A group count is shown only when it is above 1; for example, 3 appends '3' plus the
        // kk_group string in white.
        if (groupCount > 1) {
            fullText.append(groupCount + ResUtil.getStringById(R.string.kk_group));
            fullText.setSpan(new ForegroundColorSpan(Color.WHITE), fullText.length() - (groupCount + ResUtil.getStringById(R.string.kk_group)).length(), fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The int count is joined directly in front of the name; for example, 5 and 'Rose' give
        // '5Rose'.
        fullText.append(giftCount + giftName);
        fullText.append(suffix);
        // The first pass starts the load. Later passes append a space and the picture, which is
        // still empty if the load has not finished.
        if (null == giftText) {
            giftText = new SpannableStringBuilder();
            loadGiftImage(false);
        } else {
            fullText.append(" ").append(giftText);
        }
    }

    /**
     * Bound to the main looper in the constructor, so the Glide request starts on the main thread
     * whichever thread built the item, as Glide's into() requires.
     */
    private Handler mainHandler;
    /**
     * 拉取礼物图片
     */
    private void loadGiftImage(final boolean needRecreate) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Glide.with(appContext.getApplicationContext()).load(GiftManager.getInstance().getLockedIconUrl(giftId)).asBitmap()
                        .skipMemoryCache(needRecreate).into(new SimpleTarget<Bitmap>() {

                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                    // The empty giftText check stops a second callback from adding
                                    // the image again once it has been added.
                                    if (giftText.length() == 0 && resource != null) {
                                        giftText = new SpannableStringBuilder();
                                        int height = CommonUtil.dip2px(17.0F);
                                        // Scales to 17dp high and keeps the aspect ratio; for
                                        // example, a 100x50 bitmap with 17dp = 51px gives a width
                                        // of 102.
                                        int width = resource.getWidth() * height / resource.getHeight();
                                        // A recycled bitmap can't be scaled, so the load is
                                        // retried once, bypassing the memory cache. giftText stays
                                        // empty, so the retry's callback passes the check above.
                                        if (resource.isRecycled()) {
                                            if (!giftLoadFailed) {
                                                DebugLog.info("dbg", "尝试非缓存拿");
                                                giftLoadFailed = true;
                                                loadGiftImage(true);
                                            }
                                        } else {
                                            Bitmap result = Bitmap.createScaledBitmap(resource, width, height, true);
                                            BitmapDrawable bd = new BitmapDrawable(appContext.getResources(), result);
                                            bd.setGravity(Gravity.CENTER);
                                            bd.setBounds(0, 0, width, height);
                                            giftText.append("gift").setSpan(new BitmapEmoSpan(bd),
                                                    0, "gift".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            // Rebuilds the line with the picture and redraws the
                                            // current row; onBind does nothing when chatItemHolder
                                            // is null.
                                            buildText();
                                            onBind(chatItemHolder);
                                        }
                                    }
                                }
                            }
                        );
            }
        });
    }


    @Override
    public void onBind(ChatItemViewHolder holder) {
        // The null that unbinds this item from a recycled row drops the row, so a late gift picture
        // doesn't rewrite another message.
        chatItemHolder = holder;
        // Besides AvatarLoader, Glide also loads sender.getAvatarUrl() into the same view when
        // that URL is not empty. The text view is made non-clickable and given LinkMovementMethod
        // so taps reach the name links, and white colors the text outside them.
        if(holder != null){
            AvatarLoader loader = new AvatarLoader(sender);
            loader.setAvatar(holder.avatar);
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new NameClickListener.NameClickDispatcher(nameClickHelper).onNameClick(sender);
                }
            });
            if(null != sender.roles && sender.roles.size() > 0){
                holder.badgeView.setVisibility(View.VISIBLE);
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(sender.getAvatarUrl())) {
                Glide.with(appContext.getApplicationContext()).load(sender.getAvatarUrl()).asBitmap().into( holder.avatar);
            }
            holder.chatItemView.setClickable(false);
            holder.chatItemView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.chatItemView.setText(fullText);
            holder.chatItemView.setTextColor(Color.WHITE);
        }
    }

    /**
     * Clears all three buffers. giftText is non-null here because the constructor's buildText
     * creates it.
     */
    @Override
    public void onClear() {
        tempText.clear();
        fullText.clear();
        giftText.clear();
    }

    @Override
    public void attach(ItemListener l) {
        clickListener = l;
    }
}
