/*
 * Feeds a list view of IM conversations: a row is inflated once into a ViewHolder and is then
 * filled when UserInfoCache answers with the peer's user info. getItemViewType splits rows into
 * special system accounts (type 0) and ordinary peers (type 1), and bindViews uses that type to
 * hide the title and time, then picks a badge and shows the summary, unread count and a marker for
 * the conversation with one's own id. The holder's peer field ties a row to the conversation it
 * currently shows, so a late answer for a recycled row is dropped.
 */
package com.galmeto.meshow.im;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.galmeto.bangim.ImAccountRange;
import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.app.common.ChatUtils;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.bangim.app.common.UserInfoCache;
import com.galmeto.bangim.app.common.conversation.ConversationListManager;
import com.galmeto.bangim.app.common.gift.GiftMessageInfo;
import com.galmeto.bangim.frame.model.ConversationItem;
import com.galmeto.bangim.frame.model.CustomMessage;
import com.galmeto.bangim.frame.model.Message2;
import com.galmeto.kkcommon.CircleCropTransform;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;
import com.tencent.TIMMessageStatus;

import java.util.ArrayList;

/**
 * 会话列表数据Adapter
 */
public class ConversationListAdapter extends ArrayAdapter<ConversationItem> {
    private final String TAG = ConversationListAdapter.class.getSimpleName();

    private Context context;

    /**
     * The adapter starts with an empty list, so rows appear only after items are added through
     * ArrayAdapter's own methods; the context is kept for inflation, resources and time
     * formatting.
     */
    public ConversationListAdapter(Context context) {
        super(context, R.layout.kk_meshow_im_conversatiion_list_item, new ArrayList<ConversationItem>());
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the two values getItemViewType returns, 0 and 1, so the list keeps a
        // separate recycle pool for each, even though both inflate the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The peer id is parsed to a numeric IM id and checked against ImAccountRange's special
        // accounts; those rows are type 0 and all others are type 1.
        ConversationItem item = getItem(position);
        if (ImAccountRange.isSpecialAccount(ChatUtils.parseImId(item.getPeer()))) {
            // 特殊帐号 系统消息特殊处理
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row inflates the layout and finds its child views; a recycled convertView
        // already carries its holder as its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_im_conversatiion_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.rootView = convertView.findViewById(R.id.root_view);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.head);
            holder.levelView = (ImageView) convertView.findViewById(R.id.level);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.nickname);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.countView = (TextView) convertView.findViewById(R.id.count);
            holder.lastTimeView = (TextView) convertView.findViewById(R.id.lastTime);
            holder.privateChatView = (TextView) convertView.findViewById(R.id.tvPrivateChat);
            convertView.setTag(holder);
        }

        // 数据和视图初始化
        int type = getItemViewType(position);
        // The holder is read from the tag on both paths and binding always runs, so every view
        // bindViews touches has to be set again for recycled rows.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        bindData(holder, type, getItem(position));
        return convertView;
    }

    /**
     * Caches a row's child views; peer records which conversation the row was last bound to and is
     * what the user-info callback compares against.
     */
    static class ViewHolder {
        String peer;
        View rootView;
        protected ImageView avatarView;
        protected ImageView levelView;
        protected TextView nicknameView;
        protected TextView lastTimeView;
        protected TextView countView;
        protected TextView titleView;
        protected TextView privateChatView;
    }



    /**
     * The peer is stored on the holder before UserInfoCache is asked, so if the row is reused for
     * another conversation before the answer arrives, the peer check in the callback fails.
     */
    private void bindData(final ViewHolder holder, final int viewType, final ConversationItem item) {
        DebugLog.verbose(TAG, "fillData " + viewType + " , " + item.getPeer());
        holder.peer = item.getPeer();
        UserInfoCache.getInstance().getUserInfo(item.getPeer(), new UserInfoCache.UserInfoCallback() {
            @Override
            public void onUserInfoLoaded(UserInfo2 userInfo) {
                // Views are bound only while a context is held, and by the answer for the row's own conversation.
                if (context != null && item.getPeer().equals(holder.peer)) {
                    bindViews(holder, viewType, item, userInfo);
                }
            }
        });
    }

    /**
     * Fills a row in a fixed order: visibility by type, avatar, badge, nickname, summary with an
     * optional send-fail icon, time, unread count, and last the own-conversation check, which can
     * overwrite the summary and count set earlier. The avatar is loaded with Glide from
     * userInfo.getName() through the application context and cropped to a circle, with a
     * placeholder picked by whether getUserId() equals 1.
     */
    private void bindViews(final ViewHolder holder, int viewType, ConversationItem item, UserInfo2 userInfo) {
        boolean isOfficialOrAuthorized = false;
        // System rows leave isOfficialOrAuthorized false, so their badge comes from state, actor
        // tag or level.
        if (viewType == 0) {
            // 系统消息特殊显示，不显示title
            holder.titleView.setVisibility(View.GONE);
            holder.lastTimeView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.lastTimeView.setVisibility(View.VISIBLE);

            // White is set first and replaced for pinned items, so a recycled row that was pinned
            // before loses the highlight.
            holder.rootView.setBackgroundResource(R.color.kk_background_white);
            if (item.isPinned()) {
                holder.rootView.setBackgroundResource(R.color.kk_fffeec);
            }
            // Peers whose IM id is in ImAccountRange's range get the official icon, which beats
            // every other badge.
            isOfficialOrAuthorized = ImAccountRange.isInRange(ChatUtils.parseImId(item.getPeer()));
        }

        // 头像
        Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                .load(userInfo.getName())
                .bitmapTransform(new BitmapTransformation[]{new CircleCropTransform(KKCommonApplication.getInstance().getApplicationContext())})
                .placeholder(userInfo.getUserId() == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women)
                .into(holder.avatarView);
        //Level.
        if (isOfficialOrAuthorized) {
            holder.levelView.setVisibility(View.VISIBLE);
            holder.levelView.setImageResource(R.drawable.kk_room_offical_icon);
        } else {
            // After the official check, a state-based role icon wins; otherwise actor-tagged users
            // get an icon from scaleDimenAlt of getType and everyone else one from scaleDimen of
            // getLevel, and a result of 0 or less hides the view. For example state 6 maps to -1
            // and falls through to the level path.
            int resIcon = resolveBadgeIcon(userInfo.getState());
            if (resIcon > 0) {
                holder.levelView.setVisibility(View.VISIBLE);
                holder.levelView.setImageResource(resIcon);
            } else {
                if (userInfo.getActorTag() == 1){
                    int resId = CommonUtil.scaleDimenAlt(userInfo.getType());
                    if (resId > 0) {
                        holder.levelView.setVisibility(View.VISIBLE);
                        holder.levelView.setImageResource(resId);
                    } else {
                        holder.levelView.setVisibility(View.GONE);
                    }
                }else {
                    int resId = CommonUtil.scaleDimen(userInfo.getLevel());
                    if (resId > 0) {
                        holder.levelView.setVisibility(View.VISIBLE);
                        holder.levelView.setImageResource(resId);
                    } else {
                        holder.levelView.setVisibility(View.GONE);
                    }
                }
            }
        }

        // 昵称
        holder.nicknameView.setText(userInfo.getRemark());

        // 内容
        int sendFailure = item.getLastMessage() != null ? item.getLastMessage().getTimMessage().status().ordinal() : 0;
        // A missing last message counts as ordinal 0; a last message whose status is SendFail gets
        // the failure icon before its summary.
        if (sendFailure == TIMMessageStatus.SendFail.ordinal()) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.kk_base_im_send_fail);
            // setCompoundDrawables draws with the drawable's own bounds, so a 30-by-30 pixel box
            // is set here; a drawable with empty bounds would not show.
            drawable.setBounds(0, 0, 30, 30);
            holder.titleView.setCompoundDrawables(drawable, null, null, null);
            holder.titleView.setCompoundDrawablePadding(CommonUtil.dpToPxCtx(context, 4.0F));

            holder.titleView.setText(buildSummary(item));
        } else {
            // Clearing the drawables is needed because a recycled row may still carry the failure
            // icon of another conversation.
            holder.titleView.setCompoundDrawables(null, null, null, null);
            holder.titleView.setText(buildSummary(item));
        }
        // 最新一条消息时间
        holder.lastTimeView.setText(ChatUtils.formatTime(context, item.getSortKey()));
        // 未读消息数量
        long count = item.getUnreadCount();
        // The text is capped, so 150 shows "99+" and 42 shows "42"; the badge is hidden at 0 or
        // below.
        String countStr = count > 99 ? "99+" : String.valueOf(count);
        holder.countView.setText(countStr);
        holder.countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // The own id prefers ConversationListManager's user id and falls back to the login uid
        // when that id is 0 or negative.
        long myId = ConversationListManager.getInstance().getUserId() > 0
                ? ConversationListManager.getInstance().getUserId()
                : ConversationListManager.getInstance().getLoginUid();

        // Rows for any other peer, or rows bound while no own id is known, hide the private-chat
        // marker and stop here.
        if (myId <= 0 || myId != ChatUtils.parseImId(item.getPeer())) {
            holder.privateChatView.setVisibility(View.GONE);
            return;
        }
        // For the conversation with one's own id, an empty history shows the item's own summary,
        // hides the count and shows the marker; once a last message exists the marker is hidden
        // and the summary set above stays.
        if (item.getLastMessage() == null) {
            holder.titleView.setText(item.getSummary());
            holder.countView.setVisibility(View.GONE);
            holder.privateChatView.setVisibility(View.VISIBLE);
        } else {
            holder.privateChatView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps states 4, 5, 7, 8 and 9 to the official, agency, inspector, training and operating
     * icons; every other state, -1 included, returns -1, which bindViews reads as no role badge.
     */
    private int resolveBadgeIcon(int state) {
        int resIcon = -1;
        if (state != -1) {
            switch (state) {
                case 4:
                    resIcon = R.drawable.kk_room_offical_icon; //官方
                    break;
                case 5:
                    resIcon = R.drawable.kk_room_agency_icon; //经纪人
                    break;
                case 7:
                    resIcon = R.drawable.kk_room_inspector_icon; //监察员
                    break;
                case 8:
                    resIcon = R.drawable.kk_room_training_icon; //培训
                    break;
                case 9:
                    resIcon = R.drawable.kk_room_operating_icon; //运营
                    break;

            }
        }
        return resIcon;
    }

    /**
     * Builds the text under the nickname: empty when there is no last message, the message's own
     * summary for non-custom messages, and a choice by custom type for custom ones.
     */
    private CharSequence buildSummary(ConversationItem item) {
        Message2 msg = item.getLastMessage();
        if (msg == null) {
            return "";
        }

        DebugLog.debug(TAG, "getSummary = " + msg.getSummary());
        if (msg instanceof CustomMessage) {
            int type = ((CustomMessage) msg).getCustomType();
            // Type 2 is summarized through GiftMessageInfo built from the underlying TIM message,
            // 3 and 4 get the video-talk string from the IM SDK's context as a prefix, 6 and 7 use
            // the summary as it is, and any other type shows the not-supported string.
            if (type == 2) {
                return new GiftMessageInfo(msg.getTimMessage()).getSummary().toString();
            } else if (type == 3 || type == 4) {
                return ImSdk.getContext().getString(com.galmeto.bangim.R.string.kk_video_talking) + msg.getSummary().toString();
            } else if (type == 6) {
                return msg.getSummary().toString();
            } else if (type == 7) {
                return msg.getSummary().toString();
            } else {
                return CommonUtil.getStringRes(R.string.kk_im_not_support); //"暂不支持该消息类型";
            }
        } else {
            return msg.getSummary();
        }
    }
}
