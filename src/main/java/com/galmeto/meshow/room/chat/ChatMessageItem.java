/*
 * Builds one chat line as a styled text buffer when the item is constructed, then draws it into a
 * recycled row on bind. The constructor copies the sender's fields first. buildMessage then
 * appends, in order, a stealth or role icon, any type-2 medal icons spliced in after that prefix,
 * a level icon, the clickable sender name with an optional @receiver, and, when showAvatar is
 * false, the message body with keyword links. Each icon is a placeholder word covered by a
 * BitmapEmoSpan. onBind keeps the holder so that an animated image loaded later reaches the
 * current row, and every click span reports to the listener set by attach.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.room.chat.AnimatedEmoSpan;
import com.galmeto.kkcommon.room.chat.BitmapEmoSpan;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.room.flyway.HighlightSpan;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.image.ImageLoader;
import com.galmeto.kkcommon.util.image.LoadingAnimation;
import com.galmeto.kkcommon.util.image.callback.ImageLoadCallback;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 普通聊天消息
 */
public class ChatMessageItem implements ChatCallback<ChatItemViewHolder>, ChatCallback.ListenableItem {

    private static final String TAG = ChatMessageItem.class.getSimpleName();
    public  static final int DEFAULT_TEXT_COLOR = Color.parseColor("#474747"); // 聊天消息默认文本颜色

    // 每一个聊天消息组件都能追踪到来源对象
    public final RoomMember sourceMessage;

    // 聊天文本buffer,最终会呈现到界面
    private SpannableStringBuilder messageText = new SpannableStringBuilder();

    private SpannableStringBuilder tempText = new SpannableStringBuilder();

    // 是否是神秘人
    private boolean isStealth = false;

    // 用户身份
    private int roomRole = 0;

    // 身份标识
    private ArrayList<Integer> badges;

    // 用户等级
    private int richLevel;

    /**
     * Copied from sender.guardLevel and used as the level only for roomRole 3, where a positive
     * value picks an actor-level icon 27dp wide.
     */
    private int guardLevel;

    // 名字前缀的长度
    private int prefixLength = 0;

    // 头像地址
    private String avatarUrl;

    // 用户Id
    private long senderUserId;

    /**
     * Application context, so an item kept in the chat list holds no Activity; it is also used for
     * drawables, colors and Glide.
     */
    private Context appContext;

    // 是否显示头像(控制表情显示与否)
    private boolean showAvatar;

    // 保存Viewholder引用,在动画回调时修改
    private ChatItemViewHolder chatItemHolder;

    // 用户类型
    private int userType;
    // 需要接收响应的事件
    private ItemListener clickListener;
    // 动画表情
    private LoadingAnimation animatedDrawable;
    // 房间号
    private int roomId;

    /**
     * Maps a keyword found in the message to a user id. The six-argument constructor leaves it
     * null, and buildMessage skips keyword links when it is null or empty.
     */
    private HashMap<String, Long> keywordUserIds;

    /**
     * Throws NullPointerException when sender is null. Every sender field is copied before
     * buildMessage runs, because buildMessage reads roomRole, userType, guardLevel, richLevel,
     * showAvatar and keywordUserIds from fields rather than from its arguments.
     */
    public ChatMessageItem(Context context, RoomMember sender, RoomMember receiver, CharSequence msg, boolean showAvatar, int roomId, boolean showException, HashMap<String, Long> keywordUserIds){
        if(null == sender){
            throw new NullPointerException("message send from can't be null");
        }

        this.appContext = context.getApplicationContext();
        this.sourceMessage = sender;
        this.avatarUrl = sender.getAvatarUrl();
        this.richLevel = sender.getRichLevel();
        this.guardLevel = sender.guardLevel;
        this.userType = sender.getUserType();
        this.isStealth = sender.isStealth();
        this.badges = sender.roles;
        this.roomRole = sender.identity;
        this.senderUserId = sender.getUserId();
        this.showAvatar = showAvatar;
        this.roomId = roomId;
        this.keywordUserIds = keywordUserIds;

        buildMessage(sender, receiver, msg);
    }

    /**
     * Copies the same fields in the same order as the constructor above, with keyword links driven
     * by keywordUserIds.
     */
    public ChatMessageItem(Context context, RoomMember sender, RoomMember receiver, CharSequence msg, boolean showAvatar, int roomId, HashMap<String, Long> keywordUserIds){
        if(null == sender){
            throw new NullPointerException("message send from can't be null");
        }

        this.appContext = context.getApplicationContext();
        this.sourceMessage = sender;
        this.avatarUrl = sender.getAvatarUrl();
        this.richLevel = sender.getRichLevel();
        this.guardLevel = sender.guardLevel;
        this.userType = sender.getUserType();
        this.isStealth = sender.isStealth();
        this.badges = sender.roles;
        this.roomRole = sender.identity;
        this.senderUserId = sender.getUserId();
        this.showAvatar = showAvatar;
        this.roomId = roomId;
        this.keywordUserIds = keywordUserIds;

        buildMessage(sender, receiver, msg);
    }

    /**
     * Leaves keywordUserIds null, so buildMessage appends the body with no keyword links.
     */
    public ChatMessageItem(Context context, RoomMember sender, RoomMember receiver, CharSequence msg, boolean showAvatar, int roomId){
        if(null == sender){
            throw new NullPointerException("message send from can't be null");
        }

        this.appContext = context.getApplicationContext();
        this.sourceMessage = sender;
        this.avatarUrl = sender.getAvatarUrl();
        this.richLevel = sender.getRichLevel();
        this.guardLevel = sender.guardLevel;
        this.userType = sender.getUserType();
        this.isStealth = sender.isStealth();
        this.badges = sender.roles;
        this.roomRole = sender.identity;
        this.senderUserId = sender.getUserId();
        this.showAvatar = showAvatar;
        this.roomId = roomId;

        buildMessage(sender, receiver, msg);
    }

    // 组装消息,我是谁,我发什么?
    private void buildMessage(RoomMember sender, RoomMember receiver, CharSequence msg){

        // Set only when roomRole is 10, and passed on to appendSenderName for its color choice.
        boolean isGuard = false;

        // Runs once on the fresh buffer, so the span from 0 to 5 covers exactly the word isMys and
        // leaves its trailing space as a gap after the icon.
        if(sender.isStealth()){
            String s = "isMys ";
            messageText.append(s);
            BitmapDrawable bd = (BitmapDrawable) appContext.getResources().getDrawable(R.drawable.kk_room_stealth_v_icon);
            bd.setGravity(Gravity.CENTER);
            // Icons are drawn 14dp square; with AppConfig.density 3.0 that is 42 by 42 pixels.
            bd.setBounds(0, 0, (int) (14 * AppConfig.density), (int) (14 * AppConfig.density));
            BitmapEmoSpan span = new BitmapEmoSpan(bd);
            messageText.setSpan(span, 0, s.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Role icons appear only for non-stealth senders. roomRole 2 further splits on userType,
        // and roles 1 and 6 and any unlisted value get no icon.
        if(!sender.isStealth()){
            // 设置身份
            int identifyResource = 0;
            switch (roomRole) {
                case 3:
                    identifyResource = R.drawable.kk_room_owner_icon;
                    break;
                case 2:
                    if (userType == 100001) {
                        identifyResource = R.drawable.kk_room_admin2_icon;
                    } else if(userType == 100004){
                        identifyResource = R.drawable.kk_room_admin3_icon;
                    } else {
                        identifyResource = R.drawable.kk_room_admin1_icon;
                    }
                    break;
                case 10:
                    isGuard = true;
                    identifyResource = R.drawable.kk_room_guard_icon;
                    break;
                case 7:
                    identifyResource =  R.drawable.kk_room_inspector_icon;
                    break;
                case 8:
                    identifyResource =  R.drawable.kk_room_training_icon;
                    break;
                case 9:
                    identifyResource = R.drawable.kk_room_operating_icon;
                    break;
                case 4:
                    identifyResource = R.drawable.kk_room_offical_icon;
                    break;
                case 5:
                    identifyResource = R.drawable.kk_room_agency_icon;
                    break;
                case 1:
                case 6:
                default:

                    break;
            }

            // Appends a placeholder word and covers all of it but the trailing space; for example,
            // 'ident ' (6 chars) on an empty buffer gets a span from 0 to 5.
            if (identifyResource != 0 && identifyResource > 0) {
                String s = "ident ";
                messageText.append(s);
                BitmapDrawable bd = (BitmapDrawable) appContext.getResources().getDrawable(identifyResource);
                bd.setGravity(Gravity.CENTER);
                bd.setBounds(0, 0, (int) (14 * AppConfig.density), (int) (14 * AppConfig.density));
                BitmapEmoSpan span = new BitmapEmoSpan(bd);
                messageText.setSpan(span, messageText.length() - s.length(), messageText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Marks the end of the stealth or role icon; appendMedals inserts nobility icons at this
        // offset, ahead of the level icon and the name.
        prefixLength = messageText.length();

        // 设置徽章
        appendMedals(sender);

        // 设置等级
        int levelResource = 0, resourceWidth = 0;
        // Role 3 takes its level from guardLevel and shows an icon only when guardLevel is above
        // 0. Every other role uses richLevel when it is 0 or more. A value of -1 means no level
        // icon.
        if (!sender.isStealth()) {
            if (roomRole == 3) {
                if(guardLevel > 0) {
                    levelResource = ResUtil.getActorLevelResId(guardLevel);
                    resourceWidth = (int) (27 * AppConfig.density);
                } else {
                    levelResource = -1;
                }
            } else {
                if (richLevel >= 0) {
                    levelResource = ResUtil.getLevelResId(richLevel);
                    resourceWidth = RoomCommonUtils.getRankIconWidth(richLevel);
                } else {
                    levelResource = -1;
                }
            }

            // 添加等级图片
            if (levelResource != -1) {
                BitmapDrawable bd = (BitmapDrawable) appContext.getResources().getDrawable(levelResource);
                bd.setGravity(Gravity.CENTER);
                // The width comes from the branch above (27dp, or the rank-specific width); the
                // height stays 14dp.
                bd.setBounds(0, 0, resourceWidth, (int) (14 * AppConfig.density));
                String s = "richLv ";
                messageText.append(s);
                BitmapEmoSpan span = new BitmapEmoSpan(bd);
                messageText.setSpan(span, messageText.length() - s.length(), messageText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // The name and receiver follow the icons, so they land after any medal inserted at
        // prefixLength.
        appendSenderName(sender, receiver, isGuard);

        // With showAvatar on, the body is not appended at all, and bindContent shows an image in
        // avatarView instead.
        if(!showAvatar){
            String str = msg.toString();
            SpannableStringBuilder body = new SpannableStringBuilder(msg);

            // Each keyword found in the text is removed from both the plain copy and the spanned
            // body (every 'key ' occurrence), then appended ahead of the body as an amber link
            // that reports its mapped user id. For example, msg 'Ann hi' with {Ann→42} gives 'Ann
            // ' as a link, then the body 'hi'.
            if (keywordUserIds != null && keywordUserIds.size() > 0) {
                for (Map.Entry<String, Long> entry : keywordUserIds.entrySet()) {
                    String key = entry.getKey();
                    final Long userId = entry.getValue();
                    if (str.contains(key)) {
                        str = str.replace(key + " ", "");
                        // Searching again from idx after each delete finds the next occurrence,
                        // because the text after it has shifted left by key.length()+1.
                        for (int idx = body.toString().indexOf(key + " "); idx >= 0; idx = body.toString().indexOf(key + " ", idx)) {
                            body.delete(idx, idx + key.length() + 1);
                        }
                        messageText.append(key + " ");
                        HighlightSpan span = new HighlightSpan() {
                            @Override
                            public void onClick(View widget) {
                                if (null != clickListener) {
                                    clickListener.onIdEvent(userId);
                                }
                            }
                        };
                        span.setColor(COLOR_AMBER);
                        messageText.setSpan(span, messageText.length() - key.length() - 1, messageText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // Appends a copy of msg with the removed keywords deleted. This keeps any spans in
            // msg, such as emoticons, which the String copy lost.
            messageText.append(body);

            // 聊天消息默认白色字体
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.WHITE);
            // str had the same removals as body, so its length marks where the body starts; in the
            // 'Ann hi' example str is 'hi' and the white span covers the last 2 chars.
            messageText.setSpan(colorSpan, messageText.length() - str.length(), messageText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * For each medal of type 2, rebuilds messageText as prefix + nobility icon + rest, so the icon
     * sits after the stealth or role icon. prefixLength is not advanced, so with several such
     * medals each new icon goes in front of the ones added before it. subSequence keeps the spans
     * of the copied ranges.
     */
    private void appendMedals(RoomMember sender) {
        ArrayList<UserMedal> medals = sender.getMedals();
        if (null != medals && medals.size() > 0) {
            for (int i = 0; i < medals.size(); i++) {
                UserMedal medal = sender.getMedals().get(i);
                if (medal.getMedalType() == 2) {
                    SpannableStringBuilder clone = new SpannableStringBuilder();

                    // The drawable is looked up by a name built from the medal progress; for
                    // example, progress 3 gives kk_nobility_icon_lv3. The icon is sized 42 by
                    // 14dp.
                    BitmapDrawable bd = (BitmapDrawable) ResUtil.getDrawable2("kk_nobility_icon_lv" + medal.getProgress());
                    bd.setGravity(Gravity.CENTER);
                    bd.setBounds(0, 0,
                            (int) (42 * AppConfig.density), (int) (14 * AppConfig.density));
                    if (prefixLength > 0) {
                        clone.append(messageText.subSequence(0, prefixLength));
                    }

                    int startPos = clone.length();
                    String s = "reCharge ";
                    clone.append(s);
                    BitmapEmoSpan span = new BitmapEmoSpan(bd);
                    // The span covers 'reCharge' (8 chars) from startPos and leaves the trailing
                    // space as a gap.
                    clone.setSpan(span,
                            startPos, startPos + "reCharge".length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (prefixLength == 0) {
                        clone.append(messageText);
                    } else {
                        clone.append(messageText.subSequence(prefixLength, messageText.length()));
                    }

                    // Replaces the buffer reference, so later appends in buildMessage go to this
                    // new builder.
                    messageText = clone;
                }
            }
        }
    }

    private void appendSenderName(final RoomMember sender, final RoomMember receiver, boolean isGuard) {

        final String senderName = sender.getNickname() + ":";
        final long senderId = sender.getUserId();
        messageText.append(senderName);

        HighlightSpan senderSpan = new HighlightSpan() {
            @Override
            public void onClick(View widget) {
                if (null != clickListener) {
                    clickListener.onIdEvent(sender.getUserId());
                }
            }
        };
        // userType 100004 and stealth senders get the pink kk_ff0084 name color; the other
        // branches use the normal name color.
        if (sender.getUserType() == 100004
                || sender.isStealth()) {
            senderSpan.setColor(appContext.getResources().getColor(R.color.kk_ff0084));
        } else if (isGuard) {
            senderSpan.setColor(appContext.getResources().getColor(R.color.kk_message_normal_name));
        } else {
            senderSpan.setColor(appContext.getResources().getColor(R.color.kk_message_normal_name));
        }

        messageText.setSpan(senderSpan, messageText.length() - senderName.length(), messageText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (receiver != null) {
            final String receiverName = "@" + receiver.getNickname() + " ";
            messageText.append(receiverName);

            HighlightSpan span = new HighlightSpan() {
                @Override
                public void onClick(View widget) {
                    if (null != clickListener) {
                        clickListener.onIdEvent(receiver.getUserId());
                    }
                }
            };
            span.setColor(appContext.getResources().getColor(R.color.kk_message_normal_name));
            messageText.setSpan(span, messageText.length() - receiverName.length(), messageText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Does nothing for a null holder. Otherwise it saves the holder for the animation callback,
     * then either fills the image or attaches animated spans, then sets the avatar and the text.
     * The avatar click reports the whole sender via onUserEvent, while name links report only ids
     * via onIdEvent.
     */
    @Override
    public void onBind(ChatItemViewHolder holder) {

        if (holder != null) {
            chatItemHolder = holder;
            bindContent(holder);

            AvatarLoader loader = new AvatarLoader(sourceMessage);
            loader.setAvatar(holder.avatar);
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != clickListener) {
                        clickListener.onUserEvent(sourceMessage);
                    }
                }
            });
            // Shows the badge when the sender has roles and hides it otherwise.
            if(null != sourceMessage.roles && sourceMessage.roles.size() > 0){
                holder.badgeView.setVisibility(View.VISIBLE);
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }
            // The text comes from the buffer built in the constructor; after onClear it is empty.
            holder.chatItemView.setText(messageText);
        }
    }

    /**
     * With showAvatar on, avatarView shows an image whose URL is CommonSettings extra text 1 +
     * roomId + extra text 2. When animated emoticons are enabled and the file at
     * CommonUtil.buildCacheKey(roomId) exists, the decoded animation is cached in
     * animatedDrawable, so later binds only restart it.
     */
    private void bindContent(ChatItemViewHolder holder){
        if(showAvatar){

            holder.avatarView.setVisibility(View.VISIBLE);
            if(AppSettings.getInstance().isAnimatedEmoEnabled()){
                if(null == animatedDrawable){
                    Glide.with(appContext.getApplicationContext()).load(CommonSettings.getInstance().getExtraText1() + roomId
                            + CommonSettings.getInstance().getExtraText2()).asBitmap()
                            .into( holder.avatarView);
                    String path = CommonUtil.buildCacheKey(roomId);
                    // Without that cached file, the static Glide image stays and animatedDrawable
                    // remains null, so the next bind requests both again.
                    if(new File(path).exists()){
                        ImageLoader.getInstance().load("file://" + path, holder.avatarView, new ImageLoader.ImageLoadOptions(9999, true, false), new ImageLoadCallback(){
                            @Override
                            public void onLoaded(LoadingAnimation drawable) {
                                super.onLoaded(drawable);
                                animatedDrawable = drawable;
                                // Uses chatItemHolder, the row bound most recently, rather than
                                // the holder passed to this call, because the load can finish
                                // after the row has been rebound.
                                chatItemHolder.avatarView.setImageDrawable(animatedDrawable);
                            }

                        });
                    }
                } else {
                    // Stopping and then starting restarts the animation from the beginning on the
                    // new row.
                    animatedDrawable.stop();
                    chatItemHolder.avatarView.setImageDrawable(animatedDrawable);
                    animatedDrawable.start();
                }
            } else {
                Glide.with(appContext.getApplicationContext()).load(CommonSettings.getInstance().getExtraText1() + roomId
                        + CommonSettings.getInstance().getExtraText2()).asBitmap()
                        .into( holder.avatarView);
            }
        } else {
            // Outside avatar mode, each AnimatedEmoSpan in the text is pointed at this row's
            // TextView so its frames redraw there.
            AnimatedEmoSpan[] spans = messageText.getSpans(0, messageText.length(), AnimatedEmoSpan.class);
            if(null != spans){
                for( AnimatedEmoSpan span : spans){
                    if(null != holder){
                        span.attachView(holder.chatItemView);
                    } else {
                        span.attachView(null);
                    }
                }
            }
        }
    }

    /**
     * Empties both buffers, then stops and drops the animation so the next bind in avatar mode
     * loads it again. The text is built only in the constructor, so a cleared item binds as empty.
     */
    @Override
    public void onClear() {
        tempText.clear();
        messageText.clear();
        if(null != animatedDrawable){
            animatedDrawable.stop();
        }
        animatedDrawable = null;
    }

    /**
     * Every link and the avatar click read this listener at tap time.
     */
    @Override
    public void attach(ItemListener l) {
        clickListener = l;
    }
}
