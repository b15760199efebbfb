/*
 * Renders live rooms as a two-column grid inside a list, with each list row holding a left and a
 * right room card. getView inflates or reuses a row, sizes each card's images from the screen
 * width, then calls bindItem once per side. Subclasses decide which room sits on each side, which
 * view types this adapter draws, what extra per-row work onBindRow does, and how a clicked room
 * maps back to a position. bindItem sets the tab label, the connect-status icon, the Glide
 * thumbnail or GIF, the rest or playback label and the member-count text; the last of these
 * follows listType. Each asynchronous image load compares a view tag with the room it was started
 * for, so a result that arrives after the view has been rebound is ignored.
 */
package com.galmeto.meshow.main.homeFrag.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.DeviceInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.util.widget.CornerImageView;

import java.text.DecimalFormat;

/**
 * T is the room type that subclasses hand back for each row side; bindItem reads its fields
 * directly.
 */
public abstract class RoomListAdapter<T extends RoomNode> extends LoadMoreAdapter {

    /**
     * Width-to-height ratio of a card image, about 1.111, so the height comes out as 0.9 of the
     * width.
     */
    private final double ratio = 5d / 4.5;
    protected LayoutInflater inflater;
    protected Context context;
    protected int itemWidth;
    protected int itemHeight;
    protected OnItemClickListener listener;
    /**
     * Captured once in the constructor; isListViewType only compares against this array.
     */
    private int[] viewTypes;
    /**
     * -1 matches no case in bindItem's listType switch, so until setListType is called the default
     * member-count rules apply.
     */
    private int listType = -1;

    public RoomListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Runs inside the superclass constructor, before any subclass field initializers, so a
        // subclass's getViewTypes must not rely on its own instance fields.
        viewTypes = getViewTypes();
        initSizes();
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化项图片、遮罩区域等尺寸
     */
    protected void initSizes() {
        // Two columns share the screen width minus 6dp of gaps. For example, a 1080px screen at
        // density 3 gives dp2px 18, so (1080 - 18) / 2 = 531 for the width, and 531 / 1.111 is
        // about 477 for the height.
        itemWidth = (DeviceInfo.screenWidth - CommonUtil.dp2px(context, 6f)) / 2;
        itemHeight = (int) (itemWidth / ratio);
    }

    /**
     * 设置列表类型，决定人数一栏的显示规则
     * @param listType 列表类型
     */
    public void setListType(int listType) {
        this.listType = listType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view returned by the superclass is discarded, so only the effects of this call
        // matter here.
        super.getView(position, convertView, parent);
        int type = getItemViewType(position);
        ViewHolder holder;
        if (isListViewType(type)) {
            if (convertView == null) {
                holder = new ViewHolder();

                // Inflating with attachToRoot false takes the layout params from the parent
                // without adding the row to it; the list attaches the returned view itself.
                convertView = inflater.inflate(R.layout.kk_room_list_item_2, parent, false);
                holder.leftItem = convertView.findViewById(R.id.roomitem2_1);
                holder.leftName = (TextView) holder.leftItem.findViewById(R.id.room_name);
                holder.leftMemCount = (TextView) holder.leftItem.findViewById(R.id.room_mem_count);
                holder.leftThumb = (CornerImageView) holder.leftItem.findViewById(R.id.room_thumb);
                holder.leftMask = (ImageView) holder.leftItem.findViewById(R.id.room_mask);
                holder.leftCover = (ImageView) holder.leftItem.findViewById(R.id.room_cover);
                holder.leftConnectStatus = (ImageView) holder.leftItem.findViewById(R.id.room_onlive_connect_status);
                holder.leftTab = (TextView) holder.leftItem.findViewById(R.id.left_tab);
                holder.leftSignature = (TextView) holder.leftItem.findViewById(R.id.room_signature);
                holder.leftPlayIcon = (TextView) holder.leftItem.findViewById(R.id.room_play_icon);
                // The thumb, mask and cover of each card get the same itemWidth by itemHeight so
                // they stack exactly. This sizing happens only at inflation, so recycled rows keep
                // the sizes they were first given.
                LayoutParams leftParams = holder.leftThumb.getLayoutParams();
                leftParams.width = itemWidth;
                leftParams.height = itemHeight;
                holder.leftThumb.setLayoutParams(leftParams);
                holder.leftThumb.setShadeBackground(R.drawable.kk_corner_shade);
                leftParams = holder.leftMask.getLayoutParams();
                leftParams.width = itemWidth;
                leftParams.height = itemHeight;
                holder.leftMask.setLayoutParams(leftParams);
                leftParams = holder.leftCover.getLayoutParams();
                leftParams.width = itemWidth;
                leftParams.height = itemHeight;
                holder.leftCover.setLayoutParams(leftParams);
                holder.rightItem = convertView.findViewById(R.id.roomitem2_2);
                holder.rightName = (TextView) holder.rightItem.findViewById(R.id.room_name);
                holder.rightMemCount = (TextView) holder.rightItem.findViewById(R.id.room_mem_count);
                holder.rightPlayIcon = (TextView) holder.rightItem.findViewById(R.id.room_play_icon);
                holder.rightThumb = (CornerImageView) holder.rightItem.findViewById(R.id.room_thumb);
                holder.rightMask = (ImageView) holder.rightItem.findViewById(R.id.room_mask);
                holder.rightCover = (ImageView) holder.rightItem.findViewById(R.id.room_cover);
                holder.rightConnectStatus = (ImageView) holder.rightItem.findViewById(R.id.room_onlive_connect_status);
                holder.rightTab = (TextView) holder.rightItem.findViewById(R.id.right_tab);
                holder.rightSignature = (TextView) holder.rightItem.findViewById(R.id.room_signature);
                LayoutParams rightParams = holder.rightThumb.getLayoutParams();
                rightParams.width = itemWidth;
                rightParams.height = itemHeight;
                holder.rightThumb.setLayoutParams(rightParams);
                holder.rightThumb.setShadeBackground(R.drawable.kk_corner_shade);
                rightParams = holder.rightMask.getLayoutParams();
                rightParams.width = itemWidth;
                rightParams.height = itemHeight;
                holder.rightMask.setLayoutParams(rightParams);
                rightParams = holder.rightCover.getLayoutParams();
                rightParams.width = itemWidth;
                rightParams.height = itemHeight;
                holder.rightCover.setLayoutParams(rightParams);
                // Storing the holder lets a recycled convertView skip all the findViewById lookups
                // above.
                convertView.setTag(holder);
            } else {
                if (convertView.getTag() instanceof ViewHolder) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    return null;
                }
            }

        } else {
            return null;
        }

        // Either side may be null; a null right side is how a row with a single room is
        // represented.
        T left = getLeftItem(position);
        T right = getRightItem(position);

        if (left != null) {
            bindItem(holder, left, true, position);
        }

        if (right != null) {
            bindItem(holder, right, false, position);
            holder.rightItem.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the empty right slot's space in the row layout.
            holder.rightItem.setVisibility(View.INVISIBLE);
        }

        // Called after both sides are bound, so a subclass can adjust or override anything
        // bindItem set.
        onBindRow(position, convertView, holder.leftItem, holder.rightItem);

        return convertView;
    }

    /**
     * A linear scan of the types captured at construction; a null array makes every type
     * unhandled.
     */
    private boolean isListViewType(int t) {
        if (viewTypes != null) {
            for (int i : viewTypes) {
                if (t == i)
                    return true;
            }
        }

        return false;
    }

    private void bindItem(ViewHolder holder, final T room, boolean isLeft, int position) {
        // Images are decoded at a fixed 272 by 272 box, separate from the on-screen itemWidth and
        // itemHeight; fitCenter keeps the aspect ratio within that box.
        final int imageWidth = 272;
        final int imageHeight = 272;
        // roomIcon acts as the channel type for the tab switch below.
        int t = room.roomIcon;

        View item = isLeft ? holder.leftItem : holder.rightItem;
        TextView tab = isLeft ? holder.leftTab : holder.rightTab;
        final CornerImageView thumb = isLeft ? holder.leftThumb : holder.rightThumb;
        final ImageView connectStatus = isLeft ? holder.leftConnectStatus : holder.rightConnectStatus;
        TextView memCount = isLeft ? holder.leftMemCount : holder.rightMemCount;
        TextView playIcon = isLeft ? holder.leftPlayIcon : holder.rightPlayIcon;
        TextView signature = isLeft ? holder.leftSignature : holder.rightSignature;
        TextView name = isLeft ? holder.leftName : holder.rightName;

        // A server tag text takes priority over the channel-type tag. Channel types other than 6
        // hide the tab.
        if (TextUtils.isEmpty(room.sideLabelContent)) {
            // 处理直播间频道标签
            switch (t) {
                case 6:
                    // 周星标签
                    tab.setVisibility(View.VISIBLE);
                    tab.setText(R.string.kk_week_star);
                    tab.setBackgroundResource(R.drawable.kk_room_tab_bg_orange);
                    break;
                // These types hide the tab in the same way as the default case.
                case 0:
                case 3:
                case 9:
                    tab.setVisibility(View.GONE);
                    break;
                default:
                    tab.setVisibility(View.GONE);
                    break;
            }
        } else {
            // Color codes 1, 2 and 3 map to red, orange and gray; any other value falls back to
            // red.
            switch (room.sideLabelColor) {
                case 1:
                    tab.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
                    break;
                case 2:
                    tab.setBackgroundResource(R.drawable.kk_room_tab_bg_orange);
                    break;
                case 3:
                    tab.setBackgroundResource(R.drawable.kk_room_tab_bg_gray);
                    break;
                default:
                    tab.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
                    break;
            }
            tab.setVisibility(View.VISIBLE);
            tab.setText(room.sideLabelContent);
        }

        // VR 私密直播间
        if (room.playState > 0 && room.roomMode == 13) {
            // This runs after both tab branches, so a playing room in mode 13 always shows the VR
            // private label, replacing any server or week-star tag.
            tab.setVisibility(View.VISIBLE);
            tab.setText(context.getString(R.string.kk_vr_private_on_live));
            tab.setBackgroundResource(R.drawable.kk_room_tab_bg_red);
        }


        // 处理直播间连麦状态图标
        if (TextUtils.isEmpty(room.modeLabelPath)) {
            // Clearing the tag makes any pending icon load started for an earlier room fail its
            // identity check.
            connectStatus.setTag(R.id.room_onlive_connect_status, null);
            connectStatus.setVisibility(View.GONE);
        } else {
            connectStatus.setTag(R.id.room_onlive_connect_status, room);
            connectStatus.setVisibility(View.VISIBLE);
            // The application context keeps the load from being bound to an activity lifecycle;
            // a result that arrives after the view has been recycled for another room is dropped.
            Glide.with(context.getApplicationContext()).load(room.modeLabelPath).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (connectStatus.getTag(R.id.room_onlive_connect_status) != room) {
                        return;
                    }
                    // The bitmap is scaled by density / 3, so its pixels are treated as 3x assets.
                    // For example, a 90px-wide image on a density 2 device is shown at 60px.
                    int w = (int) (bitmap.getWidth() * DeviceInfo.density / 3f);
                    int h = (int) (bitmap.getHeight() * DeviceInfo.density / 3f);
                    // The new size is written into the existing params object, and setImageBitmap
                    // follows.
                    LayoutParams lp = connectStatus.getLayoutParams();
                    lp.width = w;
                    lp.height = h;
                    connectStatus.setImageBitmap(bitmap);
                }
            });
        }

        // 处理直播间预览图
        thumb.setTag(R.id.room_thumb, room);
        // For a GIF room, a static frame is loaded first: roomGifStatic if set, otherwise
        // roomThumbSmall. That bitmap then becomes both the placeholder and the error image of the
        // GIF load, so the card shows the frame instead of the default background while the GIF
        // loads or if it fails.
        if (!TextUtils.isEmpty(room.roomGif)) {
            Glide.with(context.getApplicationContext())
                    .load(TextUtils.isEmpty(room.roomGifStatic) ? room.roomThumbSmall : room.roomGifStatic)
                    .asBitmap()
                    .placeholder(R.drawable.kk_live_room_bg_4)
                    .error(R.drawable.kk_live_room_bg_4)
                    .override(imageWidth, imageHeight)
                    .fitCenter()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<?
                                super Bitmap> glideAnimation) {
                            // Tagged with the room just before loading; a recycled thumb now bound
                            // to another room rejects this frame and skips the GIF request.
                            if (thumb.getTag(R.id.room_thumb) != room) {
                                return;
                            }
                            BitmapDrawable holder = new BitmapDrawable(context.getResources(), resource);
                            // DiskCacheStrategy.SOURCE caches the original downloaded GIF data
                            // rather than a resized result.
                            Glide.with(context.getApplicationContext()).load(room.roomGif)
                                    .asGif()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .placeholder(holder)
                                    .error(holder)
                                    .override(imageWidth, imageHeight)
                                    .fitCenter()
                                    .into(thumb.getPictureView());
                        }
                    });
        } else {
            // Without a GIF, the small thumbnail loads straight into the picture view, using the
            // same default drawable as placeholder and error image.
            Glide.with(context.getApplicationContext())
                    .load(room.roomThumbSmall)
                    .asBitmap()
                    .placeholder(R.drawable.kk_live_room_bg_4)
                    .error(R.drawable.kk_live_room_bg_4)
                    .override(imageWidth, imageHeight)
                    .fitCenter()
                    .into(thumb.getPictureView());
        }

        // 处理直播间休息中或者录播状态
        int state = room.playState;
        // A room counts as resting when playState is 0 and either liveFlag is negative, or
        // liveFlag is 0 and there is no city. For example, playState 0, liveFlag 0 and an empty
        // cityName shows the play-back label for a favorite room and the rest label otherwise, and
        // hides the member count.
        if (state == 0 && (room.liveFlag < 0 || (room.liveFlag == 0 && TextUtils.isEmpty(room.cityName)))) {
            playIcon.setVisibility(View.VISIBLE);
            if (room.isFavorite) {
                playIcon.setText(R.string.kk_play_back);
            } else {
                playIcon.setText(R.string.kk_rest);
            }
            memCount.setVisibility(View.GONE);
        } else {
            playIcon.setVisibility(View.GONE);
            memCount.setVisibility(View.VISIBLE);
            // Recycled TextViews may still carry the highlighted style from another room, so it is
            // reset before the listType rules apply.
            setHighlight(memCount, false);
        }

        // 根据页面的列表类型设置不同的人数显示规则
        switch (this.listType) {
            // For list types 42 and 1156 the field always holds a highlighted city, or the default
            // city string when cityName is empty, whatever the play state.
            case 42:
            case 1156:
                setHighlight(memCount, true);
                if (!TextUtils.isEmpty(room.cityName)) {
                    memCount.setText(room.cityName);
                } else {
                    memCount.setText(context.getResources().getString(R.string.kk_room_cityname_default));
                }
                break;
            default:
                // Outside those list types, a positive liveFlag is shown as a distance, a zero
                // liveFlag with a city shows the highlighted city, and otherwise the member count
                // is shown only while playState is nonzero.
                if (room.liveFlag > 0) {
                    memCount.setText(formatDistance(room.liveFlag));
                } else {
                    // 无距离时显示城市
                    if (room.liveFlag == 0 && !TextUtils.isEmpty(room.cityName)) {
                        // 显示城市时高亮
                        setHighlight(memCount, true);
                        memCount.setText(room.cityName);
                    } else {
                        if (state != 0) {
                            memCount.setText(CommonUtil.formatCount(room.curMembers));
                        }
                    }
                }
                break;
        }

        signature.setText(room.signature);
        // Names longer than 16, as measured by CommonUtil.getTextLength, are passed to
        // CommonUtil.truncateText with 7.
        if (!TextUtils.isEmpty(room.roomName) && CommonUtil.getTextLength(room.roomName) > 16) {
            // 如果直播间名称长度大于 16 则截取显示
            name.setText(CommonUtil.truncateText(room.roomName, 7));
        } else {
            // 小于等于 16 的显示完整名称
            name.setText(room.roomName);
        }
        // The click looks up the room's position through indexOfRoom when the click happens,
        // instead of capturing the row position, so it follows the adapter's data at click time.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int pos = indexOfRoom(room);
                    listener.onItemClick(room, pos);
                }
            }
        });
    }

    /**
     * Highlighted text is black, 14sp and fake-bold; normal text is gray, 10sp and not bold. Both
     * paths set all three properties so recycled views never keep a mixed style.
     */
    private void setHighlight(TextView tv, boolean h) {
        if (h)
        {
            tv.setTextColor(ResUtil.getColor(R.color.kk_000000));
            tv.setTextSize(14f);
            tv.getPaint().setFakeBoldText(true);
        }
        else
        {
            tv.setTextColor(ResUtil.getColor(R.color.kk_a9a9a9));
            tv.setTextSize(10f);
            tv.getPaint().setFakeBoldText(false);
        }
    }

    /**
     * Values under 1000 are shown as whole meters and larger ones as kilometers with one decimal.
     * For example, 999 gives "999m", 1000 gives "1.0km" and 1234 gives "1.2km".
     */
    private String formatDistance(int distance) {
        if (distance < 1000) {
            return distance + "m";
        } else {
            DecimalFormat format = new DecimalFormat("0.0");
            return format.format(distance / 1000f) + "km";
        }
    }

    /**
     * Returns the item view types that getView draws; any other type gets a null view.
     */
    protected abstract int[] getViewTypes();

    /**
     * Maps a bound room back to the position reported to the click listener.
     */
    protected abstract int indexOfRoom(T item);

    /**
     * Returns the room for the left card of the given row, or null to skip binding it.
     */
    protected abstract T getLeftItem(int position);

    /**
     * Returns the room for the right card of the given row; null hides that card.
     */
    protected abstract T getRightItem(int position);

    /**
     * Hook for extra per-row work, given the row view and both card views.
     */
    protected abstract void onBindRow(int position, View convertView, View leftView, View rightView);


    /**
     * Holds the views of both cards in a row, cached on the row via setTag.
     */
    static class ViewHolder {

        public View leftItem, rightItem;
        public CornerImageView leftThumb, rightThumb;
        public TextView leftName, rightName;
        public TextView leftMemCount, rightMemCount;
        public TextView leftTab, rightTab;
        public TextView leftSignature, rightSignature;
        public TextView leftPlayIcon, rightPlayIcon;
        public ImageView leftCover, rightCover;
        public ImageView leftMask, rightMask;
        public ImageView leftConnectStatus, rightConnectStatus;
    }

    /**
     * Callback for card clicks. The listener field uses the raw type, so the room reaches the
     * callback without a type check.
     */
    public interface OnItemClickListener<T> {
        public void onItemClick(T item, int position);
    }
}
