/*
 * Shows a centred popup with a swipeable pager of badges taken from a TimelineItem's backup list,
 * plus a formatted play-time figure and the item's avatar on every page. setDateInfo must run
 * before createView, because createView sizes the page indicator from hatList and opens the pager
 * on the last unlocked page. The view is inflated once and cached in rootView until release()
 * clears it. show() hands this object to the RoomPopper, and the close icon or dismiss() hides it
 * again. unlockCount, from TimelineItem.findIndexByTime, decides which pages render as unlocked.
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
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoaderHelper;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.CustomIndicator;
import com.galmeto.meshow.room.R;

import java.util.List;

public class DateFramePop implements PopupContent {


    private RoomPopper listener;

    private Context context;
    private View rootView;


    private View closeIcon;
    private TextView weekNumText;
    private CustomIndicator indicator;
    private TimelineItem dateInfo;
    private List<RoomBadge> hatList;
    private DateFramePagerAdapter hatAdapter;
    /**
     * Number of leading badges treated as unlocked; a page whose index is below it shows the
     * unlocked image and label.
     */
    private int unlockCount;

    public DateFramePop(Context context, RoomPopper popupController) {
        this.context = context;
        this.listener = popupController;
    }

    public void dismiss() {
        // Only dismisses when the popper reports it is showing, so calling dismiss on a hidden
        // popup does nothing.
        if (listener.isShowing())
            listener.dismiss();
    }

    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        if (rootView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rootView = inflater.inflate(R.layout.kk_date_frame_pop, null);
            indicator = (CustomIndicator) rootView.findViewById(R.id.indicator);
            weekNumText = (TextView) rootView.findViewById(R.id.week_num);
            // The text is filled only when the view is first inflated, so a later setDateInfo call
            // is not reflected until release() drops the cached view.
            if (null != dateInfo) {
                weekNumText.setText(CommonUtil.formatNumber(dateInfo.playTime));
            }
            ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.view_page);
            hatAdapter = new DateFramePagerAdapter();
            viewPager.setAdapter(hatAdapter);
            indicator.setCount(hatList.size());
            // Opens on the last unlocked page: with unlockCount 3 the pager starts on index 2.
            viewPager.setCurrentItem(unlockCount - 1);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {}

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // During a drag ViewPager reports the leftmost visible page here, so the
                    // indicator follows the swipe instead of waiting for the page to settle.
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
        listener.setContent(this);
        listener.showAlignedTop(Gravity.CENTER);
    }

    @Override
    public void release() {
        rootView = null;
    }

    @Override
    public int getWidth() {
        // Reports 0; a fixed 295 by 307 dp size is supplied separately by getDefaultWidth and
        // getDefaultHeight.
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

    public void setDateInfo(TimelineItem timelineItem) {
        // The badge list and unlock count come from the same item, and the item itself is kept for
        // the play time and the avatar.
        hatList = timelineItem.getBackupList();
        unlockCount = timelineItem.findIndexByTime();
        this.dateInfo = timelineItem;
    }


    /**
     * Builds one page per badge in hatList. Each page view is also its own key object, so
     * isViewFromObject compares identity and destroyItem simply removes that view.
     */
    class DateFramePagerAdapter extends PagerAdapter {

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
            // Inflated without attaching, so it can be added to the container explicitly below and
            // returned as the page key.
            View view = LayoutInflater.from(context).inflate(R.layout.kk_date_hat_pop_item, container, false);
            ImageView hatIcon = (ImageView) view.findViewById(R.id.hat_icon);
            TextView hatName = (TextView) view.findViewById(R.id.hat_name);
            TextView hatState = (TextView) view.findViewById(R.id.hat_state);
            CircleImageView avatar = (CircleImageView) view.findViewById(R.id.avatar);
            avatar.setBorderWidth(0);
            // A null badge leaves the icon, name and state at their layout defaults.
            if (null != roomBadge) {
                // Example: with unlockCount 2, pages 0 and 1 load the badge's text image and the
                // unlocked label. Page 2 loads url2 and shows the formatted startTime followed by
                // the unlock hint.
                if (unlockCount > position) {
                    // override fixes the decoded bitmap at 132 by 108 dp, whatever the source
                    // size.
                    Glide.with(context).load(roomBadge.text).asBitmap()
                                    .override(CommonUtil.dpToPx(132.0f), CommonUtil.dpToPx(108.0f)).into(hatIcon);
                    hatName.setText(roomBadge.badgeName);
                    hatState.setText(R.string.kk_date_unlock);
                } else {
                    Glide.with(context).load(roomBadge.url2).asBitmap()
                                    .override(CommonUtil.dpToPx(132.0f), CommonUtil.dpToPx(108.0f)).into(hatIcon);
                    hatName.setText(roomBadge.badgeName);
                    hatState.setText(CommonUtil.formatNumber(roomBadge.startTime)
                                    + CommonUtil.getStringRes(R.string.kk_date_to_rich_unlock));
                }
            }
            if (null != dateInfo) {
                // Every page shows the same avatar, from the stored TimelineItem, loaded at 90 dp.
                ImageLoaderHelper.loadAvatar(context, dateInfo.getGender(), CommonUtil.dpToPx(90.0f), dateInfo.getAvatarUrl(), avatar);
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
