/*
 * Supplies the content of a popup that shows one person's avatar, nickname and follow button,
 * taken from a GiftBundle, along with up to two room cards. createView inflates and fills the
 * layout once and caches it. Every tap is forwarded to a RecommendPopupListener, which decides
 * what happens next, including closing the popup. The follow button only reports the current
 * isFollowed value, and the caller pushes the new state back through setFollowed. The PopupContent
 * getters report a transparent background, animation style 0 and a focusable window.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.R;

public class RecommendPopup implements PopupContent {
    /**
     * Static, so one value is shared by every instance. -1 marks it as unset, and the getter turns
     * it into 0 on first use.
     */
    protected static int defaultWidth = -1;
    protected static int defaultHeight = -1;
    private View contentView;
    private RecommendPopupListener listener;
    Context context;
    private final GiftBundle giftBundle;
    RoomNode room1;
    RoomNode room2; // 也许没有

    private ImageView avatarView;
    private TextView nameView;
    private TextView followView;
    private View room1Panel;
    private View room2Panel;

    /**
     * Sets the follow button's look and is passed unchanged to onFollowClick; only the constructor
     * and setFollowed change it.
     */
    boolean isFollowed;

    public void setListener(RecommendPopupListener listener) {
        this.listener = listener;
    }

    public interface RecommendPopupListener {
        void onFollowClick(boolean isFollowed);

        void onClose();

        void onRoomClick(RoomNode roomInfo);
    }

    /**
     * Either room may be null, which hides that room's panel.
     */
    public RecommendPopup(GiftBundle giftBundle, boolean isFollowd, Context context, RoomNode room1, RoomNode room2) {
        this.isFollowed = isFollowd;
        this.context = context;
        this.giftBundle = giftBundle;
        this.room1 = room1;
        this.room2 = room2;
    }

    @Override
    public View createView() {
        // Built only on the first call; later calls return the cached view without re-reading
        // giftBundle or the rooms.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.kk_room_recommand_pop, null);
            contentView.setFocusable(true);
            // 关闭
            ImageView closeBtn = contentView.findViewById(R.id.close_btn);
            if (closeBtn != null) {
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records a stat entry and notifies the listener; closing the popup is
                        // left to the listener.
                        StatRemark.insertPage(RecommendPopup.this.context, "311", "31101");
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                });
            }

            // 头像、昵称与关注按钮
            avatarView = contentView.findViewById(R.id.avatar);
            nameView = contentView.findViewById(R.id.name);
            followView = contentView.findViewById(R.id.follow);
            // Gender 1 selects the male default avatar and any other value the female one. The
            // default stays visible when the URL is empty.
            int resId = giftBundle.getGender() == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;
            avatarView.setImageDrawable(context.getResources().getDrawable(resId));
            String url = giftBundle.getAvatarUrl();
            if (!TextUtils.isEmpty(url)) {
                // Decoded at 60 dp square; at density 3.0 both sides become 180 pixels.
                Glide.with(context.getApplicationContext()).load(url).asBitmap().override((int) (AppConfig.density * 60.0f), (int) (AppConfig.density * 60.0f)).into(avatarView);
            }

            nameView.setText(giftBundle.getNickname());
            refreshFollowButton();
            followView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the state before the tap; this handler does not flip isFollowed.
                        listener.onFollowClick(isFollowed);
                    }
                }
            });

            // 推荐房间
            room1Panel = contentView.findViewById(R.id.room1panel);
            room2Panel = contentView.findViewById(R.id.room2panel);
            bindRoomPanel(room1Panel, room1);
            bindRoomPanel(room2Panel, room2);
        }
        return contentView;
    }

    private void bindRoomPanel(View container, RoomNode room) {
        // A layout without the panel is skipped, and a null room hides its panel; this is how a
        // missing second room is handled.
        if (container == null) {
            return;
        }
        if (room == null) {
            container.setVisibility(View.GONE);
            return;
        }
        TextView roomName = container.findViewById(R.id.name);
        TextView roomTheme = container.findViewById(R.id.room_name);
        TextView memCount = container.findViewById(R.id.follow_num);
        TextView leftTab = container.findViewById(R.id.left_tab);
        ImageView cover = container.findViewById(R.id.head);
        roomName.setText(room.roomName);
        roomTheme.setText(room.roomTheme);
        memCount.setText(String.valueOf(room.curMembers));
        // 10000 or more members switches the count icon to the flame drawable, while 9999 keeps
        // the member icon.
        if (room.curMembers >= 10000) {
            memCount.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.kk_room_flame_count_left), null, null, null);
        } else {
            memCount.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.kk_room_mem_count_left), null, null, null);
        }

        Glide.with(context.getApplicationContext()).load(room.roomThumbSmall).asBitmap()
                .override((int) (AppConfig.density * 60.0f), (int) (AppConfig.density * 60.0f)).into(cover);
        // Records a stat entry with the room id, then hands the whole RoomNode to the listener.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatRemark.insertRoom2Remark(context, "311", "31103", room.roomId, "", "");
                if (listener != null) {
                    listener.onRoomClick(room);
                }
            }
        });

        int roomIcon = room.roomIcon;
        // A non-empty side label always wins. Without one, roomIcon 0, 3 or 9 hides the tab, 6
        // shows the week-star label, and any other value leaves the tab as the layout set it.
        if (TextUtils.isEmpty(room.sideLabelContent)) {
            switch (roomIcon) {
                case 0:
                case 3:
                case 9:
                    leftTab.setVisibility(View.GONE);
                    break;
                case 6:
                    leftTab.setVisibility(View.VISIBLE);
                    leftTab.setText(R.string.kk_week_star);
                    leftTab.setBackgroundResource(R.drawable.kk_room_tab_start_bg);
                    break;
                default:
                    break;
            }
        } else {
            leftTab.setVisibility(View.VISIBLE);
            leftTab.setText(room.sideLabelContent);
            leftTab.setBackgroundResource(R.drawable.kk_room_tab_start_bg);
        }
    }

    private void refreshFollowButton() {
        // A followed state shows the disabled grey style; otherwise the active style with dark
        // text.
        if (isFollowed) {
            followView.setText(context.getString(R.string.kk_dynamic_status_attentioned));
            followView.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.kk_button_circle_solid_40_disable));
            followView.setTextColor(ResUtil.getColor2(R.color.kk_999999));
        } else {
            followView.setText(context.getString(R.string.kk_dynamic_status_attention));
            followView.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.kk_button_circle_solid_40));
            followView.setTextColor(ResUtil.getColor2(R.color.kk_333333));
        }
    }

    @Override
    public void release() {

    }

    @Override
    public int getWidth() {
        // Only ever set to 0 here, so the width reported is 0 unless another class assigns the
        // field.
        if (defaultWidth == -1) {
            defaultWidth = 0;
        }

        return defaultWidth;
    }

    @Override
    public int getHeight() {
        if (defaultHeight == -1) {
            defaultHeight = 0;
        }

        return defaultHeight;
    }

    @Override
    public int getDefaultWidth() {
        return AppConfig.screenWidth;
    }

    @Override
    public int getDefaultHeight() {
        return AppConfig.fallbackWidth;
    }

    @Override
    public int getAnimationStyle() {
        return 0;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.transparent);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    /**
     * followView exists only after createView, so this must not be called before it.
     */
    public void setFollowed(boolean followed) {
        this.isFollowed = followed;
        refreshFollowButton();
    }
}
