/*
 * Shows a two-column ranking for a PK match. setRankLists sorts each side's RoomInfo2 list in
 * descending order of its time field, copies the entries into the adapter's own lists and redraws.
 * getView then binds entry N of both lists into one item view. The row count is fixed at five, so
 * a side with fewer than five entries fills its remaining rows with a placeholder. Both halves of
 * a row share one view holder, and a tap on an avatar reports that entry's roomId to the listener
 * given at construction.
 */
package com.galmeto.meshow.room.rank;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.room.chat.ChatCallback;
import com.galmeto.kkcommon.struct.RoomInfo2;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PkUserRankAdapter extends BaseAdapter {

    private Context context;
    /**
     * Adapter-owned lists that setRankLists refills. They are created in the constructor and never
     * reassigned, so they are never null.
     */
    private ArrayList<RoomInfo2> leftList;
    private ArrayList<RoomInfo2> rightList;
    /**
     * Put in front of each entry's icon to form the address that Glide loads.
     */
    private String avatarPrefix;
    /**
     * May be null; both tap handlers check it before calling.
     */
    private RoomCallbacks.OnUserClickListener clickListener;

    public PkUserRankAdapter(Context context, String avatarPrefix, RoomCallbacks.OnUserClickListener clickListener) {
        this.context = context;
        this.leftList = new ArrayList<>();
        this.rightList = new ArrayList<>();
        this.avatarPrefix = avatarPrefix;
        this.clickListener = clickListener;
    }

    /**
     * Both arguments must be non-null, because Collections.sort runs on them directly, and the
     * caller's lists are reordered in place before they are copied. Example: times 100, 300, 200
     * sort to 300, 200, 100. Equal times keep their input order because the sort is stable.
     */
    public void setRankLists(ArrayList<RoomInfo2> leftRankList, ArrayList<RoomInfo2> rightRankList) {
        Collections.sort(leftRankList, new Comparator<RoomInfo2>() {
            @Override
            public int compare(RoomInfo2 lhs, RoomInfo2 rhs) {
                return compareByContribution(lhs, rhs);
            }

            public int compareByContribution(RoomInfo2 lhs, RoomInfo2 rhs) {
                // Comparing rhs to lhs, instead of lhs to rhs, gives descending order.
                return Long.valueOf(rhs.time).compareTo(Long.valueOf(lhs.time));
            }
        });
        Collections.sort(rightRankList, new Comparator<RoomInfo2>() {
            @Override
            public int compare(RoomInfo2 lhs, RoomInfo2 rhs) {
                return compareByContribution(lhs, rhs);
            }

            public int compareByContribution(RoomInfo2 lhs, RoomInfo2 rhs) {
                // The same descending rule as the left side, so both columns rank the same way.
                return Long.valueOf(rhs.time).compareTo(Long.valueOf(lhs.time));
            }
        });
        // Clearing before addAll replaces the previous ranking instead of appending to it.
        this.leftList.clear();
        this.rightList.clear();
        this.leftList.addAll(leftRankList);
        this.rightList.addAll(rightRankList);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Fixed at five rows whatever the list sizes are. Entries past index 4 are never shown,
        // and a side with two entries shows placeholders in rows 3 to 5.
        return 5;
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
        PkRankViewHolder vh;
        // A new item view is inflated and its ten child views are looked up once. A recycled view
        // reuses the holder stored in its tag.
        if (convertView == null) {
            vh = new PkRankViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.kk_room_pk_user_rank_item, parent, false);
            vh.leftHead = (CircleImageView) convertView.findViewById(R.id.left_head);
            vh.leftRankLevel = (TextView) convertView.findViewById(R.id.left_rank_level);
            vh.leftRichImg = (ImageView) convertView.findViewById(R.id.left_rich_img);
            vh.leftName = (TextView) convertView.findViewById(R.id.left_name);
            vh.leftContribution = (TextView) convertView.findViewById(R.id.left_contribution);

            vh.rightHead = (CircleImageView) convertView.findViewById(R.id.right_head);
            vh.rightRankLevel = (TextView) convertView.findViewById(R.id.right_rank_level);
            vh.rightRichImg = (ImageView) convertView.findViewById(R.id.right_rich_img);
            vh.rightName = (TextView) convertView.findViewById(R.id.right_name);
            vh.rightContribution = (TextView) convertView.findViewById(R.id.right_contribution);
            convertView.setTag(vh);
        } else {
            vh = (PkRankViewHolder) convertView.getTag();
        }

        // This half is filled only when this side has an entry at this index; otherwise the
        // placeholder branch below runs.
        if (leftList != null && leftList.size() > position) {
            final RoomInfo2 roomInfo = leftList.get(position);
            if (roomInfo != null) {
                // A type of 1 selects the male default avatar; any other value falls back to the
                // female one.
                int genderHeader = R.drawable.kk_head_avatar_women;
                if (roomInfo.type == 1) {
                    genderHeader = R.drawable.kk_head_avatar_men;
                }
                // The default is set first, so it stays in place when icon is empty and also
                // serves as Glide's placeholder while the image loads.
                vh.leftHead.setImageResource(genderHeader);
                if (!TextUtils.isEmpty(roomInfo.icon)) {
                    Glide.with(context.getApplicationContext()).load(avatarPrefix + roomInfo.icon).asBitmap()
                             .placeholder(genderHeader).into(vh.leftHead);
                }
                // A new listener is set on each bind, replacing the one from any earlier row this
                // view showed. It captures this entry's roomId.
                vh.leftHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener!=null){
                            clickListener.onUserClick(roomInfo.roomId);
                        }
                    }
                });
                // The placeholder branch hides these views, so they are made visible again here
                // for recycled views.
                vh.leftRankLevel.setVisibility(View.VISIBLE);
                // Ranks are one-based: position 0 shows "1".
                vh.leftRankLevel.setText(String.valueOf(position + 1));
                // status is passed through CommonUtil.scaleDimen to get the drawable shown in the
                // rich image view.
                int richIcon = CommonUtil.scaleDimen(roomInfo.status);
                vh.leftRichImg.setVisibility(View.VISIBLE);
                vh.leftRichImg.setImageResource(richIcon);
                // The name is passed through ChatCallback.TextTruncator.truncate with the value 6
                // before it is shown.
                vh.leftName.setText(ChatCallback.TextTruncator.truncate(roomInfo.name,6));
                vh.leftContribution.setVisibility(View.VISIBLE);
                // The time field is shown as the contribution, formatted by
                // CommonUtil.formatCountCompact and inserted into the kk_pk_money string.
                vh.leftContribution.setText(context.getString(R.string.kk_pk_money, CommonUtil.formatCountCompact(roomInfo.time)));
            }
        } else {
            // The placeholder branch clears the click listener, so an empty slot in a recycled
            // view does not fire with the previous entry's roomId.
            vh.leftHead.setImageResource(R.drawable.pk_user_rank_anchor_no_people_img);
            vh.leftHead.setOnClickListener(null);
            vh.leftRankLevel.setVisibility(View.GONE);
            vh.leftRichImg.setVisibility(View.GONE);
            vh.leftName.setText(context.getResources().getString(R.string.kk_pk_user_rank_no_people));
            vh.leftContribution.setVisibility(View.GONE);
        }

        // The right half follows the same rules as the left for the avatar, tap, rank, level icon,
        // name, amount and placeholder.
        if (rightList != null && rightList.size() > position) {
            final RoomInfo2 roomInfo = rightList.get(position);
            if (roomInfo != null) {
                int genderHeader = R.drawable.kk_head_avatar_women;
                if (roomInfo.type == 1) {
                    genderHeader = R.drawable.kk_head_avatar_men;
                }
               vh.rightHead.setImageResource(genderHeader);
                if (!TextUtils.isEmpty(roomInfo.icon)) {
                    Glide.with(context.getApplicationContext()).load(avatarPrefix + roomInfo.icon).asBitmap()
                            .placeholder(genderHeader).into(vh.rightHead);
                }
                vh.rightHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener!=null){
                            clickListener.onUserClick(roomInfo.roomId);
                        }
                    }
                });
                vh.rightRankLevel.setVisibility(View.VISIBLE);
                vh.rightRankLevel.setText(String.valueOf(position + 1));
                int richIcon = CommonUtil.scaleDimen(roomInfo.status);
                vh.rightRichImg.setVisibility(View.VISIBLE);
                vh.rightRichImg.setImageResource(richIcon);
                vh.rightName.setText(ChatCallback.TextTruncator.truncate(roomInfo.name,6));
                vh.rightContribution.setVisibility(View.VISIBLE);
                vh.rightContribution.setText(context.getString(R.string.kk_pk_money, CommonUtil.formatCountCompact(roomInfo.time)));
            }
        } else {
            vh.rightHead.setImageResource(R.drawable.pk_user_rank_anchor_no_people_img);
            vh.rightHead.setOnClickListener(null);
            vh.rightRankLevel.setVisibility(View.GONE);
            vh.rightRichImg.setVisibility(View.GONE);
            vh.rightName.setText(context.getResources().getString(R.string.kk_pk_user_rank_no_people));
            vh.rightContribution.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Non-static inner holder for the five views of each half. It is created once per inflated
     * view and kept in that view's tag.
     */
    class PkRankViewHolder {
        CircleImageView leftHead;
        TextView leftRankLevel;
        ImageView leftRichImg;
        TextView leftName;
        TextView leftContribution;

        CircleImageView rightHead;
        TextView rightRankLevel;
        ImageView rightRichImg;
        TextView rightName;
        TextView rightContribution;
    }
}
