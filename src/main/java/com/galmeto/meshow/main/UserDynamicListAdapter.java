/*
 * Extends the shared dynamic list adapter for a user's dynamics with a pinned tab header and a
 * footer that shows a no-more note or, when only the header entry is present, an add-dynamic
 * prompt. Row types come from getViewTypeAt in the base class first, then from the footer rule and
 * each item's index field; getView likewise lets the base class build its rows and handles only
 * the header and add footer here. Deleting and clearing change items, and clearing also calls
 * stopPlayback.
 */
package com.galmeto.meshow.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.dynamic.IndexedValue;
import com.galmeto.meshow.dynamic.adapter.DynamicListAdapter;
import com.galmeto.meshow.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.meshow.util.widget.PinnedSectionListView;

import java.util.Iterator;

public class UserDynamicListAdapter extends DynamicListAdapter implements PinnedSectionListView.PinnedItemCallback {

    public interface ListSectionClickListener {
        public void onNormalTabClicked();

        public void onImageTabClicked();
    }

    /**
     * Gets taps on the header's two tabs; set through setLoadMoreListener.
     */
    public ListSectionClickListener sectionListener;

    private View.OnClickListener addClickListener;

    /**
     * True when the dynamics are the viewer's own, which turns the empty footer into an add
     * prompt.
     */
    private boolean isSelf;
    
    private boolean headerVisible = true;

	/**
	 * The list starts with its top margin hidden.
	 */
	public UserDynamicListAdapter(Context context, boolean isSelf, ListView listView) {
        super(context, listView);
        addClickListener = null;
        this.isSelf = isSelf;
        this.setTopMarginHidden(true);
    }

    public void setAddClickListener(View.OnClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }

    /**
     * View types: 0 header, 1 dynamic, 2 load more, 3 no more, 4 add; getViewTypeCount returns 5.
     */
    @Override
    public int getLoadMoreViewType() {
        return 2;
    }

    @Override
    public int getNoMoreViewType() {
        return 3;
    }

    public int getAddViewType() {
        return 4;
    }

    @Override
    protected boolean isCommentPosition(int position) {
        return position == 1;
    }

    @Override
    protected int getDefaultViewType() {
        return 6;
    }

    @Override
    protected boolean isDynamicViewType(int viewType) {
        // Row type 0 is the section header; the dynamics come as type 1.
        return viewType == 1;
    }

    @Override
    public int getItemViewType(int position) {
        // A type other than -1 from the base class wins; otherwise the last row becomes the footer
        // once nothing more can load, with the add prompt when items holds only one entry, and
        // other rows take the index of the item at the same position.
        int type = super.getViewTypeAt(position);
        if(type == -1) {
            if(!hasMore && position == count - 1) {
                if(items.size() == 1) {
                    type = getAddViewType();
                } else {
                    type = getNoMoreViewType(); // last
                }
            } else if(position < items.size()) {
                type = items.get(position).index;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getInitialOffset() {
        return 0;
    }

    @Override
    public int getPageSize() {
        return 10;
    }

    /**
     * The argument is a view type, not a row position.
     */
    protected boolean isSectionType(int position) {
        return position == 0;
    }

    protected boolean isAddType(int position) {
        return position == 4;
    }

    public void setLoadMoreListener(ListSectionClickListener l) {
        this.sectionListener = l;
    }

    /**
     * Unlike the grid, this removes only the first FeedInfo with the given timestamp, notifies and
     * stops; other value types are skipped.
     */
    @Override
    public void removeDynamic(long timestamp) {
        Iterator<IndexedValue> iterator = items.iterator();
        while (iterator.hasNext()) {
            IndexedValue iv = iterator.next();
            if(iv.value != null && iv.value instanceof FeedInfo) {
                if(((FeedInfo)iv.value).timestamp == timestamp) {
                    iterator.remove();
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    public void clearItems() {
        if(null != items) {
            items.clear();
        }
        // Clearing also calls the base adapter's stopPlayback; the list is not notified here.
        stopPlayback();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null view from the base class is returned unchanged; only the header and add
        // footer are built here.
        View view = super.getView(position, convertView, parent);
        if( null != view ) {
            convertView = view;
        } else {
            int type = getItemViewType(position);
            if (isSectionType(type)) {
                LoadMoreAdapter.ViewHolder sectionHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_nameusercard_section, parent, false);
                    sectionHolder = new LoadMoreAdapter.ViewHolder();
                    sectionHolder.firstView = convertView.findViewById(R.id.nomal_dynamic);
                    sectionHolder.secondView = convertView.findViewById(R.id.image_dynamic);
                    convertView.setTag(sectionHolder);
                } else {
                    sectionHolder = (LoadMoreAdapter.ViewHolder) convertView.getTag();
                }
                // The list marks the first, normal tab as selected, the reverse of the grid.
                sectionHolder.firstView.setSelected(true);
                sectionHolder.secondView.setSelected(false);
                sectionHolder.firstView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != sectionListener) {
                            sectionListener.onNormalTabClicked();
                        }
                    }
                });
                sectionHolder.secondView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (null != sectionListener) {
                            sectionListener.onImageTabClicked();
                        }
                    }
                });
            } else if (isAddType(type)) {
                AddDynamicFooterHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_nameusercard_add_dynamic, parent, false);
                    holder = new AddDynamicFooterHolder();
                    holder.noDynamicLayout = (LinearLayout) convertView.findViewById(R.id.no_dynamic_ll);
                    holder.addDynamicLayout = (LinearLayout) convertView.findViewById(R.id.add_dynamic_ll);
                    holder.addButton = (Button) convertView.findViewById(R.id.add_dynamic);
                    convertView.setTag(holder);
                } else {
                    holder = (AddDynamicFooterHolder) convertView.getTag();
                }

                // The add button shows only with a sunshine balance; owners get it wired to
                // addClickListener, others see the empty note and the listener is cleared for
                // recycled rows.
                if (AppSettings.getInstance().hasSunshineBalance()) {
                    holder.addButton.setVisibility(View.VISIBLE);
                } else {
                    holder.addButton.setVisibility(View.GONE);
                }

                if (isSelf) {
                    //提示用户添加新鲜事
                    holder.noDynamicLayout.setVisibility(View.GONE);
                    holder.addDynamicLayout.setVisibility(View.VISIBLE);
                    holder.addButton.setOnClickListener(addClickListener);
                } else {
                    holder.noDynamicLayout.setVisibility(View.VISIBLE);
                    holder.addDynamicLayout.setVisibility(View.GONE);
                    holder.addButton.setOnClickListener(null);
                }
            } else {
            	// Other unhandled types yield no view.
            	convertView = null;
            }
        }
        return convertView;
    }

    /**
     * Row 0 is the pinned header, 40dp high (120px at density 3).
     */
    @Override
    public boolean isPinnedPosition(int position) {
        return position == 0;
    }

    @Override
    public int getHeaderHeight() {
        return CommonUtil.dpToPxCtx(context, 40);
    }

    @Override
    public void onHeaderAttached(View header) {
    }

    /**
     * Views of the add-dynamic footer, kept in the row's tag for reuse.
     */
    public static class AddDynamicFooterHolder {
        public LinearLayout noDynamicLayout;
        public LinearLayout addDynamicLayout;
        public Button addButton;
    }

}
