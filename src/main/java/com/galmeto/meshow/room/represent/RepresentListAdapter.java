/*
 * Backs a list of represent entries and shows at most the first eight. setItems swaps the whole
 * list under lock, and getView binds a possibly recycled row: a rank icon or number, a title badge
 * styled by ranking, the nickname, an avatar loaded through Glide with a gender default, fan and
 * share counts, the onlooker count, and a click that reports the entry's user id. Every read and
 * write of the list holds lock.
 */
package com.galmeto.meshow.room.represent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.RoundAngleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.struct.RepresentItem;

import java.util.ArrayList;
import java.util.List;

public class RepresentListAdapter extends BaseAdapter {

    /**
     * Replaced only by setItems, which keeps the old contents when given null or an empty list.
     */
    private List<RepresentItem> items = new ArrayList<>();
    private ItemClickListener itemClickListener;

    private Object lock = new Object();
    private Context context;

    private int cursor = 0;

    public RepresentListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<RepresentItem> newItems) {
        if (newItems == null || newItems.size() == 0)
            return;
        synchronized (lock) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    public int getCount() {
        synchronized (lock) {
            // Caps rows at eight: with 12 items the list shows 8, and the last 4 are never bound.
            return items.size() > 8 ? 8 : items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        synchronized (lock) {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids do not follow an entry across setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        synchronized (lock) {
            ViewHolder item;
            // Inflates and caches a ViewHolder only for a new row; a recycled row reuses the
            // holder in its tag, along with whatever it last showed.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_room_represent_list_item, parent, false);
                item = new ViewHolder(convertView);
                convertView.setTag(item);
            } else {
                item = (ViewHolder) convertView.getTag();
            }

            final RepresentItem itemData = items.get(position);
            // When this returns -1 neither branch below runs, so the row keeps the icon, number
            // and title layout from its previous use.
            int anchorIdx = RoomCommonUtils.getSmallRankIcon(position);
            if (anchorIdx != -1) {
                if (position < 3) {
                    //前三名设第几名的图片
                    item.anchorIndex.setVisibility(View.VISIBLE);
                    //前三名设第几名的图片
                    item.anchorIndex.setImageResource(anchorIdx);
                    item.anchorText.setText("");
                    // The top three give the title badge a fixed 37dp width and a 5dp right
                    // margin, show the icon returned for their position and clear the number text.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (item.titleName.getLayoutParams());
                    lp.width = CommonUtil.dpToPx(37);
                    lp.setMargins(0, 0, CommonUtil.dpToPx(5), 0);
                    item.titleName.setLayoutParams(lp);


                    // Ranking 1 gets the first badge style, 2 and 3 share the second, and any
                    // other ranking keeps the recycled view's badge; the badge text is the identity.
                    if (itemData.ranking == 1) {
                        item.titleName.setBackgroundResource(R.drawable.kk_represent_1_bg);
                        item.titleName.setText(itemData.identity);
                        item.titleName.setTextColor(context.getResources().getColor(R.color.kk_f8e81c));

                    } else if (itemData.ranking == 2 || itemData.ranking == 3) {
                        item.titleName.setBackgroundResource(R.drawable.kk_represent_2_bg);
                        item.titleName.setText(itemData.identity);
                        item.titleName.setTextColor(context.getResources().getColor(R.color.kk_d9e1ff));
                    }

                } else {
                    item.anchorIndex.setVisibility(View.GONE);
                    // Other positions show a 1-based number, so position 4 shows "5", and the
                    // title badge collapses to zero width with no margins.
                    item.anchorText.setText(String.valueOf(position + 1));

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (item.titleName.getLayoutParams());
                    lp.width = 0;
                    lp.setMargins(0, 0, 0, 0);
                    item.titleName.setLayoutParams(lp);
                }
            }

            item.name.setText(itemData.nickname);

            int defAvarar;
            // Gender 1 picks the men default avatar; any other value picks the women one.
            if (itemData.gender == 1)// men
                defAvarar = ResUtil.getDrawableId("kk_head_avatar_men");
            else
                defAvarar = ResUtil.getDrawableId("kk_head_avatar_women");

            // With a portrait, the default shows as a placeholder while it loads; without one, the
            // default drawable itself is loaded. The application context ties the request to the
            // app rather than to the hosting screen.
            if (itemData.portrait128 != null) {
                Glide.with(context.getApplicationContext())
                        .load(itemData.portrait128)
                        .asBitmap()
                        .centerCrop()
                        .placeholder(defAvarar)
                        .into(item.avatar);
            } else {
                Glide.with(context.getApplicationContext())
                        .load(Integer.valueOf(defAvarar))
                        .asBitmap()
                        .into(item.avatar);
            }

            // Each count is a prefix string, then the number, then a unit string, joined with no
            // separator.
            item.absorbFansCount.setText(context.getResources().getString(R.string.kk_absorb_fans_count) + itemData.absorbFansCount + context.getResources().getString(R.string.kk_person));
            item.shareCount.setText(context.getResources().getString(R.string.kk_share_count) + itemData.shareCount + context.getResources().getString(R.string.kk_time));
            item.watchNum.setText(itemData.onlookersCount + "");

            // A fresh listener for each bind captures this row's item; setItemClickListener must
            // be called before any row is clicked, because it is invoked directly.
            item.itemBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(itemData.userId);
                }
            });

            return convertView;
        }
    }

    /**
     * Holds the row's views, looked up once at inflation, so rebinding skips repeated findViewById
     * calls.
     */
    static class ViewHolder {
        RoundAngleImageView avatar;
        TextView name;
        TextView titleName;
        TextView absorbFansCount;
        TextView shareCount;
        View itemBg;
        ImageView anchorIndex;
        TextView watchNum;
        TextView anchorText;

        ViewHolder(View rootView) {
            avatar = (RoundAngleImageView) rootView.findViewById(R.id.avatar);
            name = (TextView) rootView.findViewById(R.id.name);
            titleName = (TextView) rootView.findViewById(R.id.title_name);
            absorbFansCount = (TextView) rootView.findViewById(R.id.absorb_fans_count);
            shareCount = (TextView) rootView.findViewById(R.id.share_count);
            itemBg = rootView.findViewById(R.id.item_bg);
            anchorIndex = (ImageView) rootView.findViewById(R.id.anchor_idx);
            watchNum = (TextView) rootView.findViewById(R.id.watch_num);
            anchorText = (TextView) rootView.findViewById(R.id.txt_anchor);
        }

    }

    /**
     * Receives the userId of the clicked entry.
     */
    public interface ItemClickListener {
        public void onItemClick(long userId);
    }

}
