// Stand-in for the IRecyclerView library: a RecyclerView with pull-to-refresh, header views and load-more.
package com.aspsine.irecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * setIAdapter wraps the adapter in four more rows: position 0 holds the refresh header, 1 the
 * header views, then come the adapter's items, then an (empty) footer row and last the load-more
 * footer.
 */
public class IRecyclerView extends RecyclerView {
    private final FrameLayout refreshHeaderContainer;
    private final LinearLayout headerViewContainer;
    private final LinearLayout footerViewContainer;
    private final FrameLayout loadMoreFooterContainer;

    private View refreshHeaderView;
    private View loadMoreFooterView;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean refreshEnabled;
    private boolean loadMoreEnabled;
    private boolean refreshing;
    private boolean pulling;
    private float lastY;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeaderContainer = new FrameLayout(context);
        refreshHeaderContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerViewContainer = new LinearLayout(context);
        headerViewContainer.setOrientation(LinearLayout.VERTICAL);
        headerViewContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerViewContainer = new LinearLayout(context);
        footerViewContainer.setOrientation(LinearLayout.VERTICAL);
        footerViewContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadMoreFooterContainer = new FrameLayout(context);
        loadMoreFooterContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadMoreFooterContainer.setVisibility(GONE);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }
        });
    }

    public void setIAdapter(Adapter adapter) {
        setAdapter(new WrapperAdapter(adapter));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        loadMoreFooterContainer.setVisibility(enabled && loadMoreFooterView != null ? VISIBLE : GONE);
    }

    public void setRefreshHeaderView(View view) {
        if (refreshHeaderView != null) {
            refreshHeaderContainer.removeView(refreshHeaderView);
        }
        refreshHeaderView = view;
        if (view != null) {
            refreshHeaderContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight()));
        }
    }

    /** Replaces the load-more footer; null leaves none. */
    public void setLoadMoreFooterView(View view) {
        loadMoreFooterContainer.removeAllViews();
        loadMoreFooterView = view;
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            loadMoreFooterContainer.addView(view);
        }
        setLoadMoreEnabled(loadMoreEnabled);
    }

    public void setLoadMoreFooterView(int layoutRes) {
        setLoadMoreFooterView(LayoutInflater.from(getContext()).inflate(layoutRes, loadMoreFooterContainer, false));
    }

    /** Adds a view to the header row, below the ones added before. */
    public void addHeaderView(View view) {
        headerViewContainer.addView(view);
        Adapter adapter = getAdapter();
        if (adapter instanceof WrapperAdapter) {
            adapter.notifyItemChanged(1);
        }
    }

    /**
     * true opens the refresh header and tells the refresh listener; false closes it once a
     * refresh is done.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (!this.refreshing && refreshEnabled && refreshHeaderView != null) {
                startRefresh();
            }
        } else if (this.refreshing) {
            this.refreshing = false;
            setHeaderOffset(0);
            if (refreshHeaderView instanceof RefreshTrigger) {
                ((RefreshTrigger) refreshHeaderView).onComplete();
                ((RefreshTrigger) refreshHeaderView).onReset();
            }
        }
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderOffset(headerHeight());
        if (refreshHeaderView instanceof RefreshTrigger) {
            ((RefreshTrigger) refreshHeaderView).onRefresh();
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    /**
     * Dragging down while the list is at its top pulls the refresh header out by half the finger's
     * travel; letting go past the header's height starts a refresh, else the header closes.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!refreshEnabled || refreshing || refreshHeaderView == null) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = e.getY() - lastY;
                lastY = e.getY();
                int offset = currentOffset();
                if ((dy > 0 && !canScrollVertically(-1)) || offset > 0) {
                    int next = Math.max(0, offset + (int) (dy / 2));
                    if (!pulling && next > 0) {
                        pulling = true;
                        if (refreshHeaderView instanceof RefreshTrigger) {
                            ((RefreshTrigger) refreshHeaderView).onStart(false, headerHeight(), headerHeight());
                        }
                    }
                    setHeaderOffset(next);
                    if (refreshHeaderView instanceof RefreshTrigger) {
                        ((RefreshTrigger) refreshHeaderView).onMove(false, true, next);
                    }
                    if (next > 0) {
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (refreshHeaderView instanceof RefreshTrigger) {
                        ((RefreshTrigger) refreshHeaderView).onRelease();
                    }
                    if (currentOffset() > headerHeight()) {
                        startRefresh();
                    } else {
                        setHeaderOffset(0);
                        if (refreshHeaderView instanceof RefreshTrigger) {
                            ((RefreshTrigger) refreshHeaderView).onReset();
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    /** Once scrolling stops with the last row in sight, the load-more listener is told. */
    private void checkLoadMore() {
        if (!loadMoreEnabled || refreshing || onLoadMoreListener == null) {
            return;
        }
        Adapter adapter = getAdapter();
        LayoutManager manager = getLayoutManager();
        if (adapter == null || manager == null || adapter.getItemCount() == 0) {
            return;
        }
        int last = -1;
        if (manager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            for (int p : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
        }
        if (last == adapter.getItemCount() - 1) {
            onLoadMoreListener.onLoadMore();
        }
    }

    private int headerHeight() {
        ViewGroup.LayoutParams lp = refreshHeaderView.getLayoutParams();
        if (lp != null && lp.height > 0) {
            return lp.height;
        }
        refreshHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return refreshHeaderView.getMeasuredHeight();
    }

    private int currentOffset() {
        return refreshHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderOffset(int height) {
        ViewGroup.LayoutParams lp = refreshHeaderContainer.getLayoutParams();
        lp.height = height;
        refreshHeaderContainer.setLayoutParams(lp);
    }

    private static boolean isWrapperType(int viewType) {
        return viewType >= WrapperAdapter.REFRESH_HEADER && viewType <= WrapperAdapter.LOAD_MORE_FOOTER;
    }

    private class WrapperAdapter extends Adapter<ViewHolder> {
        static final int REFRESH_HEADER = Integer.MIN_VALUE;
        static final int HEADER = Integer.MIN_VALUE + 1;
        static final int FOOTER = Integer.MIN_VALUE + 2;
        static final int LOAD_MORE_FOOTER = Integer.MIN_VALUE + 3;

        private final Adapter inner;

        WrapperAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + 2, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + 2, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + 2, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + 2, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + 4;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return REFRESH_HEADER;
            }
            if (position == 1) {
                return HEADER;
            }
            int data = inner.getItemCount();
            if (position == data + 2) {
                return FOOTER;
            }
            if (position == data + 3) {
                return LOAD_MORE_FOOTER;
            }
            return inner.getItemViewType(position - 2);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View container;
            switch (viewType) {
                case REFRESH_HEADER:
                    container = refreshHeaderContainer;
                    break;
                case HEADER:
                    container = headerViewContainer;
                    break;
                case FOOTER:
                    container = footerViewContainer;
                    break;
                case LOAD_MORE_FOOTER:
                    container = loadMoreFooterContainer;
                    break;
                default:
                    return inner.onCreateViewHolder(parent, viewType);
            }
            if (container.getParent() instanceof ViewGroup) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
            return new ViewHolder(container) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!isWrapperType(holder.getItemViewType())) {
                inner.onBindViewHolder(holder, position - 2);
            }
        }

        /** In a grid the four extra rows take the whole width; other rows keep their span. */
        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) manager;
                final GridLayoutManager.SpanSizeLookup original = grid.getSpanSizeLookup();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (isWrapperType(getItemViewType(position))) {
                            return grid.getSpanCount();
                        }
                        return original != null ? original.getSpanSize(position) : 1;
                    }
                });
            }
            inner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (isWrapperType(holder.getItemViewType())) {
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
                }
            } else {
                inner.onViewAttachedToWindow(holder);
            }
        }
    }
}
