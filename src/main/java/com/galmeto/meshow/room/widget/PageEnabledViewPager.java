/*
 * Provides a ViewPager whose swipe paging can be switched off through setPageEnabled; only touch
 * handling is gated.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PageEnabledViewPager extends ViewPager
{
  private boolean pagingEnabled = true;

  public PageEnabledViewPager(Context context)
  {
    super(context);
  }

  public PageEnabledViewPager(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public boolean onTouchEvent(MotionEvent ev)
  {
    // When paging is disabled, returning false here and in onInterceptTouchEvent means the pager
    // neither consumes nor steals touches, so its children still receive them.
    if (this.pagingEnabled)
      return super.onTouchEvent(ev);
    return false;
  }

  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    if (this.pagingEnabled)
      return super.onInterceptTouchEvent(ev);
    return false;
  }

  public void setPageEnabled(boolean enabled)
  {
    this.pagingEnabled = enabled;
  }
}
