/*
 * Binds search result rows in a list adapter. Subclasses choose a layout through getLayoutId,
 * where 0 selects the shared base row, and setItems fills the list that getView reads each row
 * from. getView reuses a ViewHolder kept in the row's tag and sets the live state, level icon,
 * counts and optional interest tags from a SearchInterestBean. loadAvatar then fetches the
 * portrait with Glide, at a size and from a source that also depend on getLayoutId. As a
 * StateListener, onBegin and onEnd recycle the soft-referenced bitmap cache, and onEnd also drops
 * the list, context and presenter.
 */
package com.galmeto.meshow.main.search.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.ScreenInfo;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.mvp.BasePresenter;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.widget.SearchInterestFlowLayout;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索页adapter基础类
 */

public abstract class BaseSearchAdapter extends BaseAdapter implements StateListener {
    /**
     * Read in getView both when inflating and when binding, so a subclass must set it in its
     * constructor before any row is built. When it is false the interest flow layout is never
     * looked up or touched.
     */
    protected boolean showComments = false;

    /**
     * Backing list for getCount and getItem; SearchAdapter appends to it directly, and onEnd sets
     * it to null.
     */
    protected List<SearchInterestBean> items;
    private HashMap<String, SoftReference<Bitmap>> bitmapCache;
    /**
     * Returning 0 gives the base row layout, the 45dp avatar from portrait_path_48 and no history
     * divider. Any other value is inflated as the row layout, enables the history divider and uses
     * the 90dp avatar that prefers roomThumb_small.
     */
    abstract int getLayoutId();

    private BasePresenter presenter;

    /**
     * Put in front of portrait_path_48 when that path does not start with "http". It is empty
     * until setPortraitPrefix is called, so relative paths are used as given.
     */
    private String portraitPrefix ="";

    public BaseSearchAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        bitmapCache = new HashMap<>();
    }

    public void setPresenter(BasePresenter presenter) {
        this.presenter = presenter;
    }

    private boolean paused;
    private Context context;

    /**
     * Replaces the contents only for a non-empty list; null or an empty list leaves the current
     * rows and triggers no refresh.
     */
    public void setItems(ArrayList<SearchInterestBean> items) {
        if (items != null && items.size() != 0 ) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            View view;
            if(getLayoutId()==0) {
                view = LayoutInflater.from(context).inflate(R.layout.kk_meshow_search_item_base,parent,false);
            } else {
                view = LayoutInflater.from(context).inflate(getLayoutId(),parent,false);
            }
            viewHolder = new ViewHolder();
            viewHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
            viewHolder.levelIcon = (ImageView) view.findViewById(R.id.rich_or_actor_lv);
            viewHolder.nickName = (TextView) view.findViewById(R.id.nick_name);
            viewHolder.arrow = (ImageView) view.findViewById(R.id.item_arrow);
            viewHolder.onlineCount = (TextView)view.findViewById(R.id.online_count);//在线人数
            viewHolder.fansCount = (TextView) view.findViewById(R.id.fans_count);//粉丝人数
            viewHolder.lastPlayTime = (TextView) view.findViewById(R.id.last_play_time);
            viewHolder.historyLine = (ImageView)view.findViewById(R.id.search_history_line);
            // interestLayout is only looked up for adapters that show comments and stays null
            // otherwise; the binding step below checks the same flag before using it.
            if (showComments) {
                viewHolder.interestLayout = (SearchInterestFlowLayout) view.findViewById(R.id.search_interest_flow_layout);
            }
            view.setTag(viewHolder);
            convertView = view;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SearchInterestBean item = (SearchInterestBean) getItem(position);
        if (item != null) {
            viewHolder.nickName.setText(item.nickname);

            // actorTag 1 with liveType above 0 shows the playing animation, and liveType 0 shows
            // the last play time; a negative liveType hides the play time, online count and
            // arrow.
            if (item.actorTag == 1) {
                if (item.liveType > 0) {//表示直播
                    viewHolder.lastPlayTime.setVisibility(View.GONE);
                    viewHolder.onlineCount.setVisibility(View.VISIBLE);
                    viewHolder.arrow.setVisibility(View.VISIBLE);
                    // A fresh frame animation is loaded and started on each bind of a live row,
                    // and it is set as the arrow's background rather than its image.
                    AnimationDrawable frameAnim = (AnimationDrawable) context.getResources().getDrawable(R.drawable.kk_rank_play_img);//设置动画的背景图片
                    // setBackground only exists from API 16, so API 15 and lower use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT <= 15) {
                        viewHolder.arrow.setBackgroundDrawable(frameAnim);
                    } else {
                        viewHolder.arrow.setBackground(frameAnim);
                    }
                    frameAnim.start();

                } else if (item.liveType == 0) {//不在直播
                    String timeDesc = RoomCommonUtils.formatPlayTime(context, item.lastTime);
                    if (!TextUtils.isEmpty(timeDesc)) {
                        viewHolder.lastPlayTime.setVisibility(View.VISIBLE);
                        viewHolder.lastPlayTime.setText(String.format(context.getString(R.string.last_play_time), timeDesc));
                    } else {
                        viewHolder.lastPlayTime.setVisibility(View.GONE);
                    }
                    viewHolder.onlineCount.setVisibility(View.GONE);
                    viewHolder.arrow.setVisibility(View.GONE);
                } else {
                    viewHolder.lastPlayTime.setVisibility(View.GONE);
                    viewHolder.onlineCount.setVisibility(View.GONE);
                    viewHolder.arrow.setVisibility(View.GONE);
                }
            } else {
                viewHolder.lastPlayTime.setVisibility(View.GONE);
                viewHolder.onlineCount.setVisibility(View.GONE);
                viewHolder.arrow.setVisibility(View.GONE);
            }

            int levelRes = 0;
            // Actors (actorTag 1) get the icon for actorLevel and everyone else the one for
            // richLevel; the icon is made visible in both cases.
            if (item.actorTag == 1) {
                levelRes = ResUtil.getActorLevelIcon(item.actorLevel);
                viewHolder.levelIcon.setVisibility(View.VISIBLE);
                viewHolder.levelIcon.setImageResource(levelRes);
            } else {
                levelRes = ResUtil.getRichLevelIcon(item.richLevel);
                viewHolder.levelIcon.setVisibility(View.VISIBLE);
                viewHolder.levelIcon.setImageResource(levelRes);
            }

            // The text is set on every row, even when the branch above has hidden the view.
            viewHolder.onlineCount.setText(String.format(context.getString(R.string.online_count_num), item.onlineCount + ""));

            // Fans show only for a nonzero count on a live row. For example, fansCount 120 with
            // liveType 1 shows, the same count with liveType 0 hides, and a count of 0 always
            // hides.
            if (item.fansCount == 0) {
                viewHolder.fansCount.setVisibility(View.GONE);
            } else {
                if(item.liveType > 0) {
                    viewHolder.fansCount.setVisibility(View.VISIBLE);
                    viewHolder.fansCount.setText(String.format(context.getString(R.string.fans_count_num), item.fansCount + ""));
                } else {
                    viewHolder.fansCount.setVisibility(View.GONE);
                }
            }

            loadAvatar(viewHolder.avatar, item);

            if (showComments) {
                // Each comment's text becomes one tag, in order. A null or empty comment list
                // hides the layout so that tags from a recycled row do not remain.
                if (item.comments != null && item.comments.size() > 0) {
                    List<String> titles = new ArrayList<>();
                    titles.clear();
                    for (int i = 0; i < item.comments.size(); i++) {
                        titles.add(item.comments.get(i).comment);
                    }
                    viewHolder.interestLayout.setVisibility(View.VISIBLE);
                    viewHolder.interestLayout.setTexts(titles, null);
                } else {
                    viewHolder.interestLayout.setVisibility(View.GONE);
                }
            }

            if(getLayoutId()!=0) {
                // Every row except the last shows the divider, but a lone row at position 0 keeps
                // it. With 3 items, positions 0 and 1 show it and position 2 hides it; with 1
                // item, position 0 shows it.
                if (position == 0 || position != getCount()-1) {
                    viewHolder.historyLine.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.historyLine.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * Works out a default drawable from gender, a URL and a pixel size, then hands all three to
     * Glide, which shows the default while loading and on error.
     */
    private void loadAvatar(final ImageView imageView, final SearchInterestBean item) {

        //头像尺寸
        final int iconSize;
        final int defaultIcon;
        // Gender 0 maps to the women's avatar, 1 to the men's, and any other value to the unisex
        // one.
        switch (item.gender) {
            case 0:
                defaultIcon = R.drawable.kk_head_avatar_women;
                break;
            case 1:
                defaultIcon = R.drawable.kk_head_avatar_men;
                break;
            default:
                defaultIcon = R.drawable.kk_head_avatar_nosex;
        }

        //头像地址
        String avatarUrl;
        // Non-base layouts prefer the room thumbnail when it is non-empty and fall back to the
        // portrait path.
        if(getLayoutId()!=0 && !TextUtils.isEmpty(item.roomThumb_small)) {
            avatarUrl = item.roomThumb_small;
        } else {
            // A null portrait becomes an empty URL. A path starting with "http" is used as is; any
            // other path is prefixed, so prefix "p/" and path "a.jpg" give "p/a.jpg".
            avatarUrl = item.portrait_path_48 == null? "" : item.portrait_path_48.startsWith("http") ? item.portrait_path_48 : portraitPrefix + item.portrait_path_48;
        }

        // The size is in dp scaled by density: with density 2.0, 90dp overrides to 180px and 45dp
        // to 90px.
        if(getLayoutId()!=0)
            iconSize = (int) (90 * ScreenInfo.density);
        else
            iconSize = (int) (45 * ScreenInfo.density);

        Glide
                .with(context)
                .load(avatarUrl)
                .asBitmap()
                .placeholder(defaultIcon)
                .override(iconSize, iconSize)
                .error(defaultIcon)
                .into(imageView);

    }
    @Override
    public void onCancel() {
        paused = false;
    }

    @Override
    public void onBegin() {
        // Recycles the cached bitmaps, then notifies the list so that the visible rows rebind.
        paused = true;
        recycleBitmaps();
        notifyDataSetChanged();
    }

    @Override
    public void onEnd() {
        paused = true;
        recycleBitmaps();
        if (items != null) {
            items.clear();
        }
        items = null;
        context = null;
        bitmapCache = null;
        presenter = null;
    }

    /**
     * 设置头像地址前缀
     */
    public void setPortraitPrefix(String portraitPrefix){
        this.portraitPrefix = portraitPrefix;
    }

    /**
     * Holds a row's child views and lives in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    class ViewHolder {
        ImageView avatar;
        TextView nickName;
        ImageView levelIcon;//用户等级
        ImageView arrow;//房间播放状态
        TextView onlineCount;//在线人数
        TextView fansCount;//粉丝数
        TextView lastPlayTime;
        ImageView historyLine;
        SearchInterestFlowLayout interestLayout;
    }

    /**
     * Empties the list and refreshes, which setItems never does because it ignores empty input.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Recycles each bitmap whose soft reference is still live and that is not already recycled,
     * then empties the map.
     */
    private void recycleBitmaps() {
        for(SoftReference<Bitmap> bitmapRef : bitmapCache.values()) {
            if(bitmapRef != null) {
                Bitmap bitmap = bitmapRef.get();
                if(bitmap != null && !bitmap.isRecycled())
                    bitmap.recycle();
            }
        }
        bitmapCache.clear();
    }
}
