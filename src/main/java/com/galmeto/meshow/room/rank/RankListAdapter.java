/*
 * Feeds a ListView with ranking rows kept in the adapter's own list of RoomUserInfo records.
 * setList replaces the rows, updateItem changes one row's total in place and clearList empties
 * them, and each then calls notifyDataSetChanged so getView redraws. getCount reports itemCount, a
 * counter those methods keep in step with the list, not the list size itself. getView reuses rows
 * through a ViewHolder and tags each row with its position, so the one click listener made per
 * inflated row can find the record it shows and pass its userId to the RankListener. userId picks
 * the row to highlight, and rankType picks star or rich level icons.
 */
package com.galmeto.meshow.room.rank;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.RoomConstants;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.room.RoomManager;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.RoundAngleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.struct.RoomUserInfo;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.ArrayList;
import java.util.List;

public class RankListAdapter extends BaseAdapter implements StateListener
{
    private final String tag = RankListAdapter.class.getSimpleName();
    private Context context;
    /**
     * Value returned by getCount. Every method that changes items sets it again, and onEnd sets it
     * to 0, so it must be updated whenever items changes.
     */
    private int itemCount;
    private ArrayList<RoomUserInfo> items;
    /**
     * The row whose userId equals this value shows the lightBg highlight; with 0 only a record
     * whose userId is 0 would match.
     */
    private long userId;
    /**
     * 1 selects star level icons in getView; any other value selects rich level icons.
     */
    private int rankType;
    private RoomCallbacks.RankListener listener;
    /**
     * Fully transparent colour (0), used as the row background only in the loaded/room-source case
     * at the end of getView.
     */
    private Drawable defaultBackground;

    public RankListAdapter(Context context, long userId, int rankType)
    {
        this.context = context;
        items = new ArrayList<>();
        this.userId = userId;
        this.rankType = rankType;

        defaultBackground = new ColorDrawable(0);
    }

    /**
     * Replaces the whole list. On null input the old rows are cleared and the list is shown empty.
     */
    public void setList(List<RoomUserInfo> data)
    {
        // The caller's list is copied into items by addAll, so later adds or removes on it do not
        // change the rows; the RoomUserInfo objects themselves are shared.
        items.clear();
        if (data != null)
        {
            DebugLog.info(tag, "addList.size=" + data.size());
            items.addAll(data);
        }
        itemCount = items.size();
        notifyDataSetChanged();
    }

    /**
     * Copies only total into the first row with the same userId; order and other fields stay, so a
     * higher total does not move the row. A null record or userId 0 is ignored, while an unmatched
     * id still causes a redraw.
     */
    public void updateItem(RoomUserInfo data)
    {
        if (data != null && data.userId != 0)
        {
            DebugLog.info(tag, "updateList=" + data.userId);
            if (!items.isEmpty())
            {
                for (RoomUserInfo it : items)
                {
                    if (it.userId == data.userId)
                    {
                        it.total = data.total;
                        break;
                    }
                }
            }
            itemCount = items.size();
            notifyDataSetChanged();
        }
    }

    public void setListener(RoomCallbacks.RankListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        return itemCount;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    /**
     * Redraws only when the highlighted id really changes, so rows can move their lightBg.
     */
    public void setUserId(long data)
    {
        if (userId != data)
        {
            userId = data;
            notifyDataSetChanged();
        }
    }

    public void clearList()
    {
        if (items != null)
        {
            itemCount = 0;
            items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.kk_alter_room_rank_list_item, parent, false);
            holder = new ViewHolder();
            holder.avatar = (RoundAngleImageView) convertView.findViewById(R.id.avatar);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.richLevelIcon = (ImageView) convertView.findViewById(R.id.r_lv);
            holder.itemBg = convertView.findViewById(R.id.item_bg);
            holder.lightBg = convertView.findViewById(R.id.light_bg);
            holder.rankIcon = (ImageView) convertView.findViewById(R.id.rank_idx);
            holder.moneyText = (TextView) convertView.findViewById(R.id.money_text);
            holder.rankText = (TextView) convertView.findViewById(R.id.txt_rank);
            holder.nobilityIcon = (ImageView) convertView.findViewById(R.id.kk_rank_nobility_icon);
            // Made once per inflated row, not per bind; it reads the position from the tag set on
            // every bind, so a reused row reports the record it shows now.
            holder.itemBg.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int idx = (Integer) v.getTag(R.string.kk_rank_idx_tag);
                    // Bounds check covers a tag left from a position that no longer exists after
                    // the list shrank or was cleared.
                    if (items != null && idx >= 0 && idx < items.size())
                    {
                        RoomUserInfo info = items.get(idx);
                        if (info != null)
                        {
                            DebugLog.debug(tag, "onClcik");
                            if (listener != null)
                            {
                                listener.onUserSelected(info.userId);
                            }
                        }
                    }
                }
            });
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Runs on every bind, reused views included, so the click listener always sees the current
        // position.
        holder.itemBg.setTag(R.string.kk_rank_idx_tag, position);
        RoomUserInfo info = items.get(position);
        if (null != info)
        {
            setNobilityIcon(info, holder.nobilityIcon);
            int defaultAvatar;
            // gender 0 picks the women default avatar; any other value picks the men one.
            if (info.gender == 0)
            {
                defaultAvatar = ResUtil.getDrawableId("kk_head_avatar_women");
            } else
            {
                defaultAvatar = ResUtil.getDrawableId("kk_head_avatar_men");
            }

            // The default is set before Glide loads, so a reused row does not keep showing the
            // previous user's portrait.
            holder.avatar.setImageResource(defaultAvatar);
            RoundAngleImageView tarImg = holder.avatar;
            // Decodes at a 45 dp square; at density 2.0 that is 90 by 90 pixels.
            Glide.with(context.getApplicationContext())
                    .load(info.portrait).asBitmap().placeholder(defaultAvatar)
                    .override((int) (45 * AppConfig.density), (int) (45 * AppConfig.density))
                    .into(tarImg);
            holder.nameText.setText(info.nickname);

            int levelResId;
            if (rankType == 1)
            {
                levelResId = CommonUtil.getStarLevelIcon(info.level);

            } else
            {
                levelResId = CommonUtil.getRichLevelIcon(info.level);
            }

            // -1 means the helper has no icon for this level, and the icon is hidden.
            if (levelResId != -1)
            {
                holder.richLevelIcon.setVisibility(View.VISIBLE);
                holder.richLevelIcon.setImageResource(levelResId);
            } else
            {
                holder.richLevelIcon.setVisibility(View.GONE);
            }

            // Positions 0 to 2 show a medal image with empty text; later positions show a 1-based
            // number, so position 3 shows "4". If the helper returns -1, both views are hidden.
            int rankResId = RoomCommonUtils.getRankIconResId(position);
            if (rankResId != -1)
            {
                holder.rankText.setVisibility(View.VISIBLE);
                if (position < 3)
                {
                    holder.rankIcon.setVisibility(View.VISIBLE);
                    holder.rankIcon.setImageResource(rankResId);
                    holder.rankText.setText("");
                } else
                {
                    holder.rankIcon.setVisibility(View.GONE);
                    holder.rankText.setText(String.valueOf(position + 1));
                }
            } else
            {
                holder.rankIcon.setVisibility(View.GONE);
                // rankText is hidden here and made visible again in the branch above.
                holder.rankText.setVisibility(View.GONE);
            }

            if (userId == info.userId)
            {
                holder.lightBg.setVisibility(View.VISIBLE);
            } else
            {
                holder.lightBg.setVisibility(View.GONE);
            }

            // Positive totals go through formatNumber; zero or negative totals show "0".
            if (info.total > 0)
            {
                holder.moneyText.setText(CommonUtil.formatNumber(info.total));
                holder.moneyText.setVisibility(View.VISIBLE);
            } else
            {
                holder.moneyText.setText("0");
            }

            // When the app is not loaded and the current room's source has flag two, the row
            // background is set to the transparent drawable.
            if (!KKCommonApplication.getInstance().isLoaded()
                    && RoomConstants.RoomCategories.hasFlagTwo(RoomManager.getInstance().getCurrentRoom().getRoom().getRoomSource()))
            {
                holder.itemBg.setBackgroundDrawable(defaultBackground);
            }
        }

        return convertView;
    }

    @Override
    public void onBegin()
    {

    }

    /**
     * Releases the context and rows; itemCount is set to 0 so getCount reports an empty list.
     */
    @Override
    public void onEnd()
    {
        context = null;
        itemCount = 0;
        if (null != items)
        {
            items.clear();
        }
        items = null;
    }

    @Override
    public void onCancel()
    {
        notifyDataSetChanged();
    }

    /**
     * Views found once per inflated row and kept in that row's tag, so later binds skip
     * findViewById.
     */
    public class ViewHolder
    {
        RoundAngleImageView avatar;
        TextView nameText;
        ImageView richLevelIcon;
        View itemBg;
        View lightBg;
        ImageView rankIcon;
        TextView moneyText;
        TextView rankText;
        ImageView nobilityIcon;
    }

    /**
     * Looks up the medal of type 2 in the user's medals and uses its progress value to form a
     * drawable name. If no such medal exists the icon is hidden; if the lookup or setImageResource
     * throws, the icon keeps its previous image and visibility.
     */
    private void setNobilityIcon(RoomUserInfo user, ImageView imgV)
    {
        UserMedal userMedal = UserMedal.findByMedalType(user.getMedals(), 2);
        if (userMedal != null)
        {
            try
            {
                imgV.setImageResource(ResUtil.getDrawableId("kk_nobility_icon_lv" + userMedal.getProgress()));
                imgV.setVisibility(View.VISIBLE);
            } catch (Exception e)
            {
            }
        } else
        {
            imgV.setVisibility(View.GONE);
        }
    }
}
