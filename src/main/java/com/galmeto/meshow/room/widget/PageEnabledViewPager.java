package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager where swiping can be turned off while pages can still be changed in code.
 */
public class PageEnabledViewPager extends ViewPager
{
  private boolean pagingEnabled = true;

  public PageEnabledViewPager(Context paramContext)
  {
    super(paramContext);
  }

  public PageEnabledViewPager(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    // When disabled, touches are neither consumed nor intercepted, so children still get them.
    if (this.pagingEnabled)
      return super.onTouchEvent(paramMotionEvent);
    return false;
  }

  public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent)
  {
    if (this.pagingEnabled)
      return super.onInterceptTouchEvent(paramMotionEvent);
    return false;
  }

  public void setPageEnabled(boolean paramBoolean)
  {
    this.pagingEnabled = paramBoolean;
  }
}
