/*
 * Turns a list of room members into ranked rows for a ListView and shows at most the first eight.
 * setItems replaces the backing list and refreshes the view. getView inflates or reuses a row,
 * stores its position as a tag on the row background, and fills in the avatar, name, level icons,
 * nobility icon, rank badge or number, and an amount chosen by rankType. A tap on a row reads that
 * tag back and passes the member's user id to the listener. As a StateListener, onCancel redraws
 * the rows and onEnd drops the context and the list.
 */
package com.galmeto.meshow.room.rank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ImageLoaderHelper;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.RoundAngleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.ArrayList;
import java.util.List;

public class RankListAdapter2 extends BaseAdapter implements StateListener {
    private final String tag = RankListAdapter2.class.getSimpleName();
    Context context;
    private ArrayList<RoomMember> items;
    /**
     * Set to the list size by setItems; getCount works out its own value from items and does not
     * read this field.
     */
    private int count;
    /**
     * A value of 1 shows each member's money and records stat code 32201 on a tap; any other value
     * shows the rank value and records 32202.
     */
    private final int rankType;
    private RoomCallbacks.RankListener itemClickListener;

    /**
     * Holds the row's child views so a recycled row can be bound without calling findViewById
     * again; it is stored as the row view's tag.
     */
    public class ViewHolder {
        RoundAngleImageView avatar;
        TextView name;
        ImageView rLevel;
        ImageView aLevel;
        View itemBg;
        View lightBg;
        ImageView rankIdx;
        TextView moneyText;
        TextView rankText;
        ImageView nobilityIcon;
    }

    public RankListAdapter2(Context context, int rankType) {
        this.context = context;
        items = new ArrayList<RoomMember>();
        this.rankType = rankType;
    }

    /**
     * Copies the given references into the adapter's own list, so later changes to the caller's
     * list are not seen until the next call; null leaves the adapter empty.
     */
    public void setItems(List<RoomMember> addList) {
        items.clear();
        if(addList == null) {
            count = 0;
            notifyDataSetChanged();
        }else {
            DebugLog.info(tag, "addList.size=" + addList.size());
            items.addAll(addList);
            count = items.size();
            notifyDataSetChanged();
        }
    }

    // Shows at most 8 entries
    @Override
    public int getCount() {
        // items is null once onEnd has run. For example, 12 members give 8 rows, 5 members give 5
        // rows, and after onEnd the result is 0.
        int count;
        if (items == null) {
            count = 0;
        } else if (items != null && items.size() >= 8) {
            count = 8;
        } else {
            count = items.size();
        }
        return count;

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder ;
        // Only a fresh row gets a holder and a click listener, and reused rows keep both, so any
        // per-position data must go through the tag set below rather than be captured in the
        // listener.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.kk_date_room_rank_list_item, parent, false);

            holder = new ViewHolder();
            holder.avatar = (RoundAngleImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.rLevel = (ImageView) convertView.findViewById(R.id.r_lv);
            holder.aLevel= (ImageView) convertView.findViewById(R.id.a_lv);
            holder.itemBg = convertView.findViewById(R.id.item_bg);
            holder.lightBg = convertView.findViewById(R.id.light_bg);
            holder.rankIdx = (ImageView) convertView.findViewById(R.id.rank_idx);
            holder.moneyText = (TextView) convertView.findViewById(R.id.money_text);
            holder.rankText = (TextView) convertView.findViewById(R.id.txt_rank);
            holder.nobilityIcon = (ImageView) convertView.findViewById(R.id.kk_rank_nobility_icon);

            holder.itemBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the position from the latest bind, so a recycled row reports
                    // the member it now shows; the range check drops a tag that points past a list
                    // that has since shrunk.
                    int idx = (Integer)view.getTag(R.string.kk_rank_idx_tag);
                    if (idx >= 0 && idx < items.size()) {
                        RoomMember item = items.get(idx);
                        if (item != null) {
                            DebugLog.debug(tag, "onClcik");
                            if (itemClickListener != null) {
                                itemClickListener.onUserSelected(item.getUserId());
                            }

                            if(rankType == 1)
                                StatRemark.insertPage("322", "32201");
                            else
                                StatRemark.insertPage("322", "32202");
                        }
                    }


                    }
                });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // This is set on every bind, for new and reused rows alike, so the click handler always
        // reads the position that is currently shown.
        holder.itemBg.setTag(R.string.kk_rank_idx_tag, position);

        RoomMember item = items.get(position);
        if (item != null){
            ImageLoaderHelper.loadAvatar(context, item.getGender(), CommonUtil.dpToPx(45.0F),item.getPortrait(),holder.avatar);
            holder.name.setText(item.getNickname());
            setNobilityIcon(item, holder.nobilityIcon);

            // On the flag-1 path, a level lookup of -1 hides the view, so a recycled row does not
            // keep its previous icon.
            if(item.getActorFlag() == 1) {
                int aLevelResid = CommonUtil.scaleDimenAlt(item.actorLevel);
                if (aLevelResid != -1) {
                    holder.aLevel.setVisibility(View.VISIBLE);
                    holder.aLevel.setImageResource(aLevelResid);
                } else {
                    holder.aLevel.setVisibility(View.GONE);
                }
            }else {
                holder.aLevel.setVisibility(View.GONE);
            }

            // A rich level maps to an icon resource, and -1 means there is none; the view is then
            // hidden so a recycled row does not keep an old icon.
            int rLevelResid = CommonUtil.scaleDimen(item.getRichLevel());
            if (rLevelResid != -1) {
                holder.rLevel.setVisibility(View.VISIBLE);
                holder.rLevel.setImageResource(rLevelResid);
            } else {
                holder.rLevel.setVisibility(View.GONE);
            }

                // For example, positions 0 to 2 show the returned image with empty text, while
                // position 4 with a result other than -1 hides the image and shows "5".
                int rankIdx = RoomCommonUtils.getRankIconResId(position);
                if(rankIdx != -1){
                    holder.rankText.setVisibility(View.VISIBLE);

                    if(position <3){
                        holder.rankIdx.setVisibility(View.VISIBLE);
                        holder.rankIdx.setImageResource(rankIdx);
                        holder.rankText.setText("");
                    } else {
                        holder.rankIdx.setVisibility(View.GONE);
                        holder.rankText.setText(String.valueOf(position+1));
                    }

                }else {
                    // The non -1 path makes rankText visible again, so a recycled row that once
                    // hit this branch shows its text when rebound.
                    holder.rankIdx.setVisibility(View.GONE);
                    holder.rankText.setVisibility(View.GONE);
                }

                // A positive amount is formatted by CommonUtil.formatNumber; zero or a negative
                // amount is written as "0".
                if(rankType == 1) {
                    if(item.getMoney()>0){
                        holder.moneyText.setText(CommonUtil.formatNumber(item.getMoney()));
                        holder.moneyText.setVisibility(View.VISIBLE);
                    } else {
                        holder.moneyText.setText("0");
                    }
                } else {
                    if(item.getRankValue()>0){
                        holder.moneyText.setText(CommonUtil.formatNumber(item.getRankValue()));
                        holder.moneyText.setVisibility(View.VISIBLE);
                    } else {
                        holder.moneyText.setText("0");
                    }
                }
            }

        return convertView;
    }

    /**
     * Shows a drawable named after the progress of the member's type-2 medal, so progress 3 gives
     * kk_nobility_icon_lv3; if the member has no such medal, the icon is hidden.
     */
    private void setNobilityIcon(RoomMember user, ImageView imageView){
        final UserMedal userMedal = UserMedal.findByMedalType(user.getMedals(), 2);
        if (userMedal != null) {
            try {
                // An exception from the name lookup or from setImageResource is swallowed, and the
                // icon keeps its previous image and visibility.
                imageView.setImageResource(ResUtil.getDrawableId("kk_nobility_icon_lv" + userMedal.getProgress()));
                imageView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        } else
            imageView.setVisibility(View.GONE);
    }


    @Override
    public void onCancel() {
        notifyDataSetChanged();
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onEnd() {
        // Releases the context and the list. After this, getCount returns 0, and setItems would
        // fail on the null list.
        context = null;
        count = 0;
        if (items != null){
            items.clear();
        }
        items = null;

    }

    /**
     * The listener may be null; a tap then only records the stat page.
     */
    public void setItemClickListener(RoomCallbacks.RankListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
