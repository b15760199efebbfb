/*
 * Extends PinnedSectionListView so that pinned rows are recognized through the adapter's view
 * types. When the first visible row is pinned, drawing is limited to drawHeader, and header
 * configuration is skipped for a pinned section position.
 */
package com.galmeto.meshow.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public class HomePinnedSectionListView extends PinnedSectionListView {
  public HomePinnedSectionListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override protected void dispatchDraw(Canvas canvas) {
    int pos = getFirstVisiblePosition();
    // In this case only drawHeader runs, because super.dispatchDraw is not called.
    if(isPinnedPosition(getAdapter(), pos)) {
      drawHeader(canvas);
    } else {
      super.dispatchDraw(canvas);
    }
  }

  @Override void configureHeader(int position, int section, int offset) {
    if(!isPinnedPosition(getAdapter(), section)) {
      super.configureHeader(position, section, offset);
    }
  }

  /**
   * Returns false for a null adapter or for one that does not implement PinnedSectionAdapter.
   * Otherwise it maps the position to its view type and asks the adapter; for example, if position
   * 5 has view type 2 and type 2 is pinned, the result is true. Being static synchronized, it
   * locks on the class.
   */
  public static synchronized boolean isPinnedPosition(ListAdapter adapter, int position) {
    if(adapter == null || !(adapter instanceof PinnedSectionAdapter) ) {
      return false;
    } else {
      PinnedSectionAdapter sectionAdapter = (PinnedSectionAdapter) adapter;
      int viewType = adapter.getItemViewType(position);
      return sectionAdapter.isItemViewTypePinned(viewType);
    }
  }

  public interface PinnedSectionAdapter extends PinnedItemCallback{
    boolean isItemViewTypePinned(int viewType);
  }
}
