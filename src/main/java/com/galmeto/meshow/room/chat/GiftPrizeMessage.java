/*
 * Builds a mint-coloured chat line announcing a gift prize: a congratulation, the member's
 * nickname, the string passed as nickname, a gift icon, the gift count, a times-prize phrase and
 * the formatted money. The icon arrives later. The first refreshText creates an empty giftSpan and
 * starts loadGiftImage, which fetches the gift's locked icon through Glide, puts it in a span and
 * calls refreshText again so the icon is included. Every refreshText ends by re-binding the holder
 * stored by onBind, so a row already on screen picks up the new text.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.galmeto.kkcommon.room.chat.BitmapEmoSpan;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.room.chat.ChatItemViewHolder;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.room.R;

public class GiftPrizeMessage implements ChatCallback<ChatItemViewHolder>, ChatCallback.UserItem {
    private static final String TAG = GiftPrizeMessage.class.getSimpleName();
    private long money;
    private RoomMember user;
    private String nickname;
    public int giftCount;
    private Context context;
    private SpannableStringBuilder baseText = new SpannableStringBuilder();
    private SpannableStringBuilder text = new SpannableStringBuilder();
    private ChatItemViewHolder holder;
    private SpannableStringBuilder giftSpan;

    public int position;
    public boolean visible;
    public String senderName;
    private int giftId;

    public GiftPrizeMessage(Context context, RoomMember user, String nickname, int giftCount, long money, int giftId, String senderName, int position, boolean visible) {
        this.visible = visible;
        this.senderName = senderName;
        this.position = position;
        this.giftId = giftId;
        init(context, user, nickname, giftCount, money, false);
    }

    private void init(Context context, RoomMember user, String nickname, int giftCount, long money, boolean passivity) {
        this.context = context.getApplicationContext();
        this.user = user;
        this.nickname = nickname;
        this.giftCount = giftCount;
        this.money = money;

        refreshText();
    }

    private void refreshText() {
        // Locks text and giftSpan while the line is rebuilt, since the second rebuild comes from
        // the Glide callback rather than the constructor.
        synchronized (this) {
            // Clearing first lets refreshText run again without duplication: the rebuild after the
            // icon arrives replaces the whole line instead of appending a second copy.
            text.clear();
            String congratulations = context.getString(R.string.kk_congratulations);
            text.append(congratulations);
            String nickname = user.getNickname();
            text.append(" ");
            text.append(nickname);
            text.append(" ");
            String congratulationsGet = context.getString(R.string.kk_congratulations_get);
            text.append(congratulationsGet);
            String name = this.nickname;
            text.append(name);
            int giftNameIdx = text.length() - name.length();
            int iconstart = text.length();

            //类型图标
            if(null == giftSpan){
                giftSpan = new SpannableStringBuilder();
                loadGiftImage();
            } else {
                text.append(giftSpan);
            }

            // The count follows the icon directly, e.g. the icon and then "3".
            text.append("" + giftCount);

            String timesPrize = context.getString(R.string.kk_times_prize);
            text.append(timesPrize);
            String getValue = context.getString(R.string.kk_get_value);
            text.append(getValue);
            String moneyString = CommonUtil.formatNumber(money);
            text.append(moneyString);
            int moneyIdx = text.length() - moneyString.length();
            int moneyStart = text.length();
            text.append(ResUtil.getString2("kk_money"));
            // The whole line is coloured by one span. Because text is cleared on each rebuild, the
            // span is set again over the new length.
            text.setSpan(new ForegroundColorSpan(COLOR_MINT),
                    0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Pushes the new text to the holder bound now; does nothing if none is bound.
        onBind(holder);
    }

    private void loadGiftImage() {
        // Glide's into() has to run on the main thread, so the request is posted to the main
        // looper whichever thread built the message.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String lockedIconUrl = GiftManager.getInstance().getLockedIconUrl(giftId);
                Glide.with(context.getApplicationContext()).load(lockedIconUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                        String tag = "gift";
                        // Skips rebuilding if the icon span was already built, so a second
                        // delivery of the bitmap does not add a second icon.
                        if(giftSpan.length() == 0){
                            giftSpan = new SpannableStringBuilder();

                            int maxIconWidth = CommonUtil.dpToPxCtx(context, 17.0F);
                            int baseHeight = resource.getHeight();
                            int baseWidth = resource.getWidth();

                            // Scales the bitmap to a height of 17dp and keeps its aspect ratio.
                            // For example, with 17dp = 51px, a 60x40 bitmap gets width 60*51/40 =
                            // 76 after integer division.
                            int realWidth = baseWidth * maxIconWidth / baseHeight;
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(resource, realWidth, maxIconWidth, true);

                            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), scaledBitmap);
                            drawable.setGravity(Gravity.CENTER);
                            drawable.setBounds(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());

                            // The four-character word "gift" is only a placeholder: BitmapEmoSpan
                            // draws the drawable in its place.
                            giftSpan.append(tag).setSpan(new BitmapEmoSpan(drawable),0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // giftSpan is no longer empty, so this rebuild appends the icon and
                            // pushes the new text to the bound row.
                            refreshText();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBind(ChatItemViewHolder holder) {
        // The null that unbinds this item from a recycled row drops the row, so a late gift picture
        // doesn't rewrite another message.
        this.holder = holder;
        if (holder != null) {
            Glide.with(context.getApplicationContext()).load(Integer.valueOf(R.drawable.kk_room_bottom_info)).asBitmap().into(holder.avatar);
            // isLinkable returns false here, so this branch runs only in a subclass that overrides
            // it.
            if (isLinkable()) {
                holder.chatItemView.setClickable(false);
                holder.chatItemView.setMovementMethod(LinkMovementMethod.getInstance());
            }
            holder.chatItemView.setText(text);
        }
    }

    public boolean isLinkable() {
        return false;
    }

    @Override
    public void onClear() {
        baseText.clear();
        text.clear();
    }

    @Override
    public UserInfo2 getUser() {
        // The RoomMember given to the constructor is returned as the UserInfo2 the interface asks
        // for.
        return user;
    }
}
