/*
 * Shows a centred popup with a swipeable pager of badges from a TimelineItem's segment list. The
 * first unlockCount pages are marked unlocked, and the rest show the startTime value beside the
 * unlock hint. setHatInfo must run before createView, which sizes the page indicator from hatList
 * and opens on the last unlocked page. The view is inflated once and cached until release() clears
 * it. show() only hands this object to the RoomPopper when at least one badge is unlocked, and
 * each page selection is logged through StatRemark.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.RoomBadge;
import com.galmeto.kkcommon.struct.TimelineItem;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CustomIndicator;
import com.galmeto.meshow.room.R;

import java.util.List;

public class DateHatPop implements PopupContent {

    public DateHatPop(Context context, RoomPopper popupController) {
        this.context = context;
        this.listener = popupController;
    }

    public void dismiss() {
        // Dismisses only while the popper reports it is showing; otherwise the call has no effect.
        if (listener.isShowing())
            listener.dismiss();
    }

    private RoomPopper listener;

    private Context context;
    private View rootView;

    private View closeIcon;
    private CustomIndicator indicator;
    private List<RoomBadge> hatList;
    private DateHatPagerAdapter hatAdapter;
    /**
     * Count of leading segments that are unlocked, from TimelineItem.findCurrentIndex. It gates
     * show() and splits the pages into unlocked and locked ones.
     */
    private int unlockCount;

    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        if (rootView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rootView = inflater.inflate(R.layout.kk_date_hat_pop, null);
            indicator = (CustomIndicator) rootView.findViewById(R.id.indicator);
            ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.view_page);
            hatAdapter = new DateHatPagerAdapter();
            viewPager.setAdapter(hatAdapter);
            indicator.setCount(hatList.size());
            // With unlockCount 4 the pager starts on index 3, the last unlocked badge.
            viewPager.setCurrentItem(unlockCount - 1);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Runs each time a different page becomes selected and logs a fixed pair of
                    // codes.
                    StatRemark.insertPage("324", "32401");
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Follows the leftmost visible page while dragging, so the indicator moves
                    // with the swipe.
                    indicator.setCurrentPosition(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {}
            });

            closeIcon = rootView.findViewById(R.id.close_icon);
            closeIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != listener)
                        listener.dismiss();
                }
            });
        }
        rootView.setFocusable(true);

        return rootView;
    }

    public void show() {
        // 当有可以点亮的勋章才展开
        if (unlockCount > 0) {
            listener.setContent(this);
            listener.showAlignedTop(Gravity.CENTER);
        }
    }

    @Override
    public void release() {
        rootView = null;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getDefaultWidth() {
        return CommonUtil.dpToPx(295.0f);
    }

    @Override
    public int getDefaultHeight() {
        return CommonUtil.dpToPx(307.0f);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        return ResUtil.getDrawableById(R.drawable.kk_bg_transparent);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }


    public void setHatInfo(TimelineItem timelineItem) {
        // Only the segment list and the unlock count are kept; the TimelineItem itself is not
        // stored.
        hatList = timelineItem.getSegments();
        unlockCount = timelineItem.findCurrentIndex();
    }

    /**
     * One page per segment. The inflated page view doubles as the key object, which is why
     * isViewFromObject checks identity and destroyItem removes that same view.
     */
    class DateHatPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return null == hatList ? 0 : hatList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final RoomBadge roomBadge = hatList.get(position);
            // Inflated unattached so it can be added to the container explicitly and returned as
            // the key.
            View view = LayoutInflater.from(context).inflate(R.layout.kk_date_hat_pop_item, container, false);
            ImageView hatIcon = (ImageView) view.findViewById(R.id.hat_icon);
            TextView hatName = (TextView) view.findViewById(R.id.hat_name);
            TextView hatState = (TextView) view.findViewById(R.id.hat_state);
            // A null badge leaves the page's icon and texts at their layout defaults.
            if (null != roomBadge) {
                // Example: with unlockCount 1, page 0 loads the text image and the unlocked label.
                // Page 1 loads url2 and shows startTime, concatenated without formatting, before
                // the unlock hint.
                if (unlockCount > position) {
                    // The placeholder drawable is set on the request; no size override is applied
                    // here.
                    Glide.with(context).load(roomBadge.text).asBitmap()
                                    .placeholder(R.drawable.kk_date_load_hat_fail).into(hatIcon);
                    hatName.setText(roomBadge.badgeName);
                    hatState.setText(R.string.kk_date_unlock);
                } else {
                    Glide.with(context).load(roomBadge.url2).asBitmap()
                                    .placeholder(R.drawable.kk_date_load_hat_fail).into(hatIcon);
                    hatName.setText(roomBadge.badgeName);
                    hatState.setText(roomBadge.startTime + ResUtil.getStringById(R.string.kk_date_to_unlock));
                }
            }
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
