/*
 * Backs a ListView of news items with one extra trailing load-more row, and pages by sending
 * handler messages. appendNews adds each fetched page and recomputes count, the number of rows the
 * ListView sees. While loadMoreEnabled is set, getItemViewType makes the last row the load-more
 * row. Binding that row in getView sends the next request once, guarded by loadingMore, and
 * appendNews or onLoadMoreFailed must be called afterwards to release the guard. Normal rows show
 * an item's text, image, read flag and time, with click wiring chosen by listMode. onEnd, from
 * StateListener, releases the image caches and detaches the list.
 */
package com.galmeto.meshow.news;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.struct.BaseItem;
import com.galmeto.kkcommon.struct.ExtendedLetter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.image.ImageLoader;
import com.galmeto.kkcommon.util.image.ImageWorker;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.ArrayList;

/**
 * Adapter for news list
 */
public class NewsAdapter2 extends BaseAdapter implements StateListener {

    private final String tag = NewsAdapter2.class.getSimpleName();
    private Context context;
    private ListView listView;
    private OnClickListener itemClickListener;
    private OnLongClickListener itemLongClickListener;
    private OnLongClickListener textLongClickListener;

    /**
     * Compared against 40, 50 and 60 in getView to pick each row's listeners and visible views;
     * the default -1 matches none of them, so rows get both the click and the long click listener.
     */
    private int listMode = -1;

    private int imageWidth = 0;
    private int imageHeight = 0;
    private ImageWorker imageLoader;

    // load more
    private final int typeNormal = 0;
    private final int typeLoadMore = 1;

    /**
     * Taken from the hasMore flag of each non-empty page and turned off again by a short page;
     * while true, the last row is the load-more row and loadMore sends requests.
     */
    private boolean loadMoreEnabled;

    /**
     * Set true when binding the load-more row sends a request; appendNews and onLoadMoreFailed
     * clear it, and until then rebinding that row sends nothing more.
     */
    private boolean loadingMore; // whether is doing loading more

    private boolean loadMoreFailed; // whether load more failed

    /**
     * Kept apart from newsList.size(): it is one larger while a load-more row is shown, and
     * removeItem and clear adjust it by hand.
     */
    private int count; // count of the adapter(news + loadmore item if exists)

    /**
     * Only read by appendNews, which empties the list before adding when it is true; an empty or
     * null page sets it back to false.
     */
    private boolean refreshing; // clear the list before appending

    private Handler handler; // handler for this list
    /**
     * Remembered from the last non-empty page and used by loadMore as the message code.
     */
    private int listType;
    private ArrayList<BaseItem> newsList; // data for this list

    public NewsAdapter2(Context context, int listMode, ListView listView, Handler handler) {

        this.context = context;
        this.listMode = listMode;
        this.listView = listView;
        if (listView != null && context != null) {
            listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
            listView.setDividerHeight(CommonUtil.dpToPxCtx(context, 11.0F));
            listView.setPadding(0, CommonUtil.dpToPxCtx(context, 11.0F), 0, 0);
        }
        this.handler = handler;
        // calculate the width of news image 
        imageWidth = (int) (AppConfig.screenWidth - 20.0F * AppConfig.density);
        imageHeight = imageWidth * 230 / 600;

        initImageLoader();

        newsList = new ArrayList<BaseItem>();
    }

    private void initImageLoader() {
        imageLoader = new ImageLoader(context, imageWidth, imageHeight);
        imageLoader.setLoadingImage(R.drawable.kk_bg_eeeeee);
    }

    /**
     * Add news to list
     * 
     * @param aNews News list added
     * @param aType News list type
     */
    public void appendNews(ArrayList<BaseItem> aNews, int aType, boolean hasMore) {
        // A null or empty page only clears loadingMore and refreshing; count and the list stay as
        // they were, and nothing is redrawn.
        if (aNews != null && aNews.size() != 0) {
            loadMoreEnabled = hasMore;
            listType = aType;
            loadMoreFailed = false;
            loadingMore = false;

            // clear news list while refreshing
            if (refreshing) {
                newsList.clear();
            }

            // record count before adding new
            int before = newsList.size();
            int size = aNews.size();
            DebugLog.verbose(tag, "appendRooms->" + before + " + " + size);
            newsList.addAll(aNews);

            // Set news total number 
            int newCount = newsList.size();
            int newSize = aNews.size();
            // A page of 20 or more keeps load-more on when hasMore allows it and adds one row for
            // it; e.g. 40 stored items with hasMore give count 41, and position 40 becomes the
            // load-more row.
            if (newSize >= 20) {
                count = newCount;

                if (loadMoreEnabled) {
                    count++;
                }
            } else if (newSize == 0) {
                DebugLog.error(tag, "get news data size 0");
            } else {
                // A short page ends the list, so load more is turned off and the last news item
                // stays a normal row.
                loadMoreEnabled = false;
                // For example, 20 stored items followed by a page of 7 give count 27, with no
                // load-more row.
                count = newCount;
            }

            DebugLog.verbose(tag, "count = " + count);

            // The redraw happens only after count is final, so the ListView never reads a count
            // out of step with newsList.
            notifyDataSetChanged();
        } else {
            loadingMore = false;
            refreshing = false;
        }
    }

    /**
     * Leaves loadMoreEnabled and listType as they were.
     */
    public void clear() {
        newsList.clear();
        count = 0;
        notifyDataSetChanged();

    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Should be called while loading more is failed to tell me
     */
    public void onLoadMoreFailed() {
        // The redraw rebinds the load-more row, which then shows the failure text instead of
        // sending another request.
        loadingMore = false;
        loadMoreFailed = true;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnClickListener l) {
        itemClickListener = l;
    }

    public void setItemLongClickListener(OnLongClickListener l) {
        itemLongClickListener = l;

    }

    /**
     * Remove a data item from list
     * 
     * @param position Position of item
     */
    public void removeItem (int position) {
        // position indexes newsList and must be below getDataSize(), or remove throws; lowering
        // count by one keeps any load-more row last.
        newsList.remove(position);
        count--;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;// normal type and load more type
    }

    @Override
    public int getCount() {
        return count;
    }

    public int getDataSize() {
        return newsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives null for every position; items are reached through getNewsAt or the tags that
        // getView puts on each row's views.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        int type = typeNormal;
        if (loadMoreEnabled) {
            // Only the final row can be load-more, and only while loadMoreEnabled holds; e.g.
            // count 41 makes position 40 the load-more row.
            if (position == count - 1) {
                type = typeLoadMore;
            }
            DebugLog.verbose(tag, "getItemViewType_" + position + " = " + type);
        }
        return type;
    }

    @Override
    public View getView(int aPosition, View aConvertView, ViewGroup aParent) {

        int type = getItemViewType(aPosition);

        ViewHolder viewHolder;
        // ListView recycles views by getItemViewType, so a reused view comes from a row of the
        // same type and its tagged holder has the fields this type needs.
        if (aConvertView == null) {

            viewHolder = new ViewHolder();

            switch (type) {
                case typeNormal:
                    aConvertView = LayoutInflater.from(context).inflate(R.layout.kk_news_notify_item, aParent, false);

                    viewHolder.rootView = aConvertView.findViewById(R.id.root_view);
                    viewHolder.moreView = aConvertView.findViewById(R.id.news_viewmore);
                    viewHolder.titleView = (TextView) aConvertView.findViewById(R.id.news_title);
                    viewHolder.readFlagView = (ImageView) aConvertView.findViewById(R.id.news_readflag);
                    viewHolder.timeView = (TextView) aConvertView.findViewById(R.id.news_time);
                    viewHolder.imageView = (ImageView) aConvertView.findViewById(R.id.news_image);
                    viewHolder.messageView = (TextView) aConvertView.findViewById(R.id.news_message);
                    break;
                case typeLoadMore:
                    aConvertView = LayoutInflater.from(context).inflate(R.layout.kk_room_list_loadmore, aParent, false);
                    viewHolder.loadingProgress = (ProgressBar) aConvertView.findViewById(R.id.loading_more_progress);
                    viewHolder.loadingInfo = (TextView) aConvertView.findViewById(R.id.loading_more_info);
                    break;
                default:
                    break;
            }

            aConvertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) aConvertView.getTag();
        }

        if (type == typeLoadMore) {
            DebugLog.verbose(tag, "mIsLoadingMore = " + loadingMore + " , mIsLoadingMoreFailed = " + loadMoreFailed);
            // Acts only when no request is pending. After a failure it shows the failure text once
            // and clears loadMoreFailed, so the next bind of this row sends a new request.
            if (!loadingMore) {
                if (loadMoreFailed) {
                    viewHolder.loadingProgress.setVisibility(View.GONE);
                    viewHolder.loadingInfo.setVisibility(View.VISIBLE);
                    viewHolder.loadingInfo.setText(R.string.kk_load_failed);
                    loadMoreFailed = false;
                } else {
                    // Set before the request so that binds of this row during the request send
                    // nothing.
                    loadingMore = true;
                    viewHolder.loadingProgress.setVisibility(View.VISIBLE);
                    viewHolder.loadingInfo.setVisibility(View.VISIBLE);
                    viewHolder.loadingInfo.setText(R.string.kk_loading);
                    loadMore(newsList.size(), 20);
                }
            }
        } else {

            // Normal rows sit below newsList.size(), since only the row past the data can be
            // load-more.
            BaseItem msg = newsList.get(aPosition);
            if (msg != null) {
                DebugLog.verbose(tag, "msgnode = " + msg);

                // Made visible on every bind because the mode 60 and mode 50 checks below may have
                // hidden it on a recycled view.
                viewHolder.moreView.setVisibility(View.VISIBLE);

                // The item goes on both clickable views, and the position on rootView, under
                // resource-id keys, so code holding the clicked View can read them with
                // getTag(key).
                viewHolder.moreView.setTag(R.string.kk_news_idx_tag, msg);
                viewHolder.rootView.setTag(R.string.kk_news_idx_tag, msg);
                viewHolder.rootView.setTag(R.string.kk_news_position_tag, aPosition);

                viewHolder.titleView.setText(msg.subtitle);

                if (msg.status == 1) {
                    viewHolder.readFlagView.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.readFlagView.setVisibility(View.VISIBLE);
                }

                viewHolder.timeView.setText(RoomCommonUtils.formatTimeAgo(context, msg.startTime));

                // title is used as the image URL here; a null title hides the image, and the size
                // is set on each bind so every image row is imageWidth by imageHeight.
                if (msg.title != null) {
                    String url = msg.title;
                    viewHolder.imageView.setVisibility(View.VISIBLE);
                    imageLoader.loadImage(url, viewHolder.imageView);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
                    params.height = imageHeight;
                    params.width = imageWidth;
                    viewHolder.imageView.setLayoutParams(params);
                } else {
                    viewHolder.imageView.setVisibility(View.GONE);
                }

                if (msg.icon != null) {
                    viewHolder.messageView.setText(msg.icon);
                    // API 11 and up makes the text selectable. Older versions put the text in the
                    // view's tag and attach textLongClickListener, which therefore has to be set
                    // before rows are bound.
                    if (Build.VERSION.SDK_INT >= 11) {
                        viewHolder.messageView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        viewHolder.messageView.setTextIsSelectable(true);
                    } else { // older versions: text is handled by the long click listener
                        viewHolder.messageView.setTag(viewHolder.messageView.getText());
                        viewHolder.messageView.setOnLongClickListener(textLongClickListener);
                    }
                } else {
                    viewHolder.messageView.setText(null);
                }

                if (viewHolder.rootView != null) {
                    // In mode 60 only ExtendedLetter items get a click listener; other items have
                    // it cleared so a recycled view does not keep one from an earlier row.
                    if (listMode == 60 && msg instanceof ExtendedLetter) {
                        viewHolder.rootView.setOnClickListener(itemClickListener);
                    } else if (listMode == 60) {
                        viewHolder.rootView.setOnClickListener(null);
                    }

                    // Outside mode 60 every row gets itemClickListener; the long click listener is
                    // set except in modes 40 and 60.
                    if (listMode != 60) {
                        viewHolder.rootView.setOnClickListener(itemClickListener);
                    }

                    if (listMode != 40 && listMode != 60) {
                        viewHolder.rootView.setOnLongClickListener(itemLongClickListener);
                    }
                }

                if (viewHolder.moreView != null) {
                    if (listMode == 60 && msg instanceof ExtendedLetter) {
                        viewHolder.moreView.setOnClickListener(itemClickListener);
                    } else if (listMode == 60) {
                        viewHolder.moreView.setOnClickListener(null);
                    }

                    if (listMode != 60) {
                        viewHolder.moreView.setOnClickListener(itemClickListener);
                    }

                    if (listMode != 40 && listMode != 60) {
                        viewHolder.moreView.setOnLongClickListener(itemLongClickListener);
                    }
                }

                // hide viewmore when the letter has no note
                if (listMode == 60 && msg instanceof ExtendedLetter) {
                    if (TextUtils.isEmpty(((ExtendedLetter) msg).note)) viewHolder.moreView.setVisibility(View.GONE);
                }

                // hide viewmore for list mode 50
                if (listMode == 50) viewHolder.moreView.setVisibility(View.GONE);
            }
        }

        return aConvertView;
    }

    public BaseItem getNewsAt(int aPosition) {

        // Out-of-range positions give null, including the load-more row at index getDataSize().
        if (aPosition < newsList.size() && aPosition >= 0) {
            return newsList.get(aPosition);
        }
        return null;
    }

    /**
     * Holds views for either row type; only the fields of the layout that was inflated are filled.
     */
    private static class ViewHolder {
        View rootView;
        View moreView;
        TextView titleView;
        TextView timeView;
        ImageView readFlagView;
        TextView messageView;
        ImageView imageView;

        // for load more
        ProgressBar loadingProgress;
        TextView loadingInfo;
    }

    /**
     * Sends an empty message whose code is listType, and only for types 12 and 13; nothing is sent
     * once loadMoreEnabled is off.
     */
    private void loadMore(int aPosition, int aCount) {
        if (loadMoreEnabled) {
            switch (listType) {
                case 12:
                    handler.sendMessage(handler.obtainMessage(12));
                    break;
                case 13:
                    handler.sendMessage(handler.obtainMessage(13));
                    break;
            }
        }
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onCancel() {
        notifyDataSetChanged();
    }

    @Override
    public void onEnd() {
        // Afterwards the adapter has no context or image loader and cannot bind rows again.
        if (imageLoader != null) {
            if (imageLoader.getImageCache() != null) {
                imageLoader.getImageCache().clearCaches();
            }

            imageLoader = null;
        }
        context = null;
        listView.setAdapter(null);
        count = 0;
        newsList.clear();
    }

    /**
     * Used only below API 11, where message text gets a long click instead of being selectable.
     */
    public void setTextLongClickListener(OnLongClickListener click) {
        this.textLongClickListener = click;
    }

}
