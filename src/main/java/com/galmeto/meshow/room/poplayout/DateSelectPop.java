/*
 * Shows a full-screen picker of guest seats: a grid of ordinary seats, plus one special seat drawn
 * by its own holder in a view outside the grid. Tapping an occupied seat that isn't the current
 * user stores its position in the adapter's selectedIndex and rebinds the seats, so the heart icon
 * marks the choice. The OK button passes that index to the OnSeatSelectListener and dismisses;
 * cancel, or OK with nothing chosen, only dismisses. The adapter is built inside createView
 * because its constructor looks up the special seat's view in rootView. Button taps and selections
 * are logged through StatRemark.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.TimelineItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoaderHelper;
import com.galmeto.kkcommon.util.ImageUrlUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.DateVertFragment;
import com.galmeto.meshow.room.UI.vert.mgr.DateRoomManager;
import com.galmeto.meshow.room.UI.vert.mgr.date.DateSponsorHelper;
import com.galmeto.meshow.room.UI.vert.mgr.date.DateWave;

import java.util.List;

public class DateSelectPop implements PopupContent {
    public DateSelectPop(Context context, RoomPopper popupController, DateVertFragment roomView,
                    List<TimelineItem> guests2, OnSeatSelectListener onSeatSelectListener) {
        this.context = context;
        this.listener = popupController;
        this.guests = guests2;
        this.onSeatSelectListener = onSeatSelectListener;
        this.roomView = roomView;
        // The fragment's mic listener supplies the DateRoomManager that the adapter asks for a
        // speaking seat when counting cells.
        guestManager = roomView.createMicListener();
    }

    public void dismiss() {
        if (listener.isShowing())
            listener.dismiss();
    }

    /**
     * True only when a popper exists and reports it is showing.
     */
    public boolean canDismiss() {
        return listener != null ? (listener.isShowing() ? true : false) : false;
    }

    private RoomPopper listener;

    private Context context;
    private View rootView;

    private GridView gridView;
    private DateVertFragment roomView;
    private DateRoomManager guestManager;
    private SeatGridAdapter seatAdapter;
    private List<TimelineItem> guests;

    /**
     * Shared by the cancel button and by OK when nothing is selected, so both paths dismiss and
     * log the same codes.
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null != listener)
                listener.dismiss();

            StatRemark.insertPage("325", "32504");
        }
    };
    /**
     * Receives the chosen index from the OK button; it is set once in the constructor.
     */
    OnSeatSelectListener onSeatSelectListener;

    @SuppressLint("InflateParams")
    @Override
    public View createView() {
        if (rootView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rootView = inflater.inflate(R.layout.kk_date_select_move_the_object_pop, null);
            rootView.findViewById(R.id.cancel_btn).setOnClickListener(cancelClickListener);
            rootView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // -1 is the adapter's initial value, meaning no seat has been tapped yet.
                    if (seatAdapter.selectedIndex == -1) {
                        cancelClickListener.onClick(v);
                    } else {
                        onSeatSelectListener.onSeatSelected(seatAdapter.selectedIndex);
                        // The listener is notified before the popup closes.
                        DateSelectPop.this.dismiss();

                        StatRemark.insertPage("325", "32502");
                    }
                }
            });

            gridView = (GridView) rootView.findViewById(R.id.grid_view);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
            // The grid is three quarters of the screen width tall. With a 1080 px wide screen that
            // is 810 px, and resizeItem makes each cell half of that, 405 px, so two rows fill the
            // grid.
            params.height = (int) (AppConfig.screenWidth * 3.0f / 4.0f);
            params.topMargin = roomView.getTopMarginOffset();
            gridView.setLayoutParams(params);
            // Created only after rootView exists, since the adapter constructor binds the special
            // seat from a view inside rootView.
            seatAdapter = new SeatGridAdapter(context, guests);
            gridView.setAdapter(seatAdapter);
            // Called explicitly so the special seat, which the grid itself never draws, is bound
            // and marked on first display.
            seatAdapter.notifyDataSetChanged();
        }
        rootView.setFocusable(true);

        return rootView;
    }

    public void show() {
        listener.setContent(this);
        // Shown over the root view rather than aligned by gravity, matching the MATCH_PARENT
        // default size.
        listener.showAtRootView();
    }

    @Override
    public void release() {
        // Drops the cached layout and the fragment reference, so the next createView inflates
        // anew.
        rootView = null;
        roomView = null;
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
        // Fills the parent in both directions.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDefaultHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKShowPopAnimation;
    }

    @Override
    public Drawable getBackground() {
        return ResUtil.getDrawableById(R.drawable.kk_date_vert_fragment_background);
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    /**
     * Caches the views of one seat cell and stores itself as the cell's tag, so getView can reuse
     * it for recycled cells.
     */
    class SeatHolder {

        View itemView;
        CircleImageView avatar;
        View nameBar;
        TextView positionText;
        TextView nameText;
        ImageView hatIcon;
        ImageView frame;
        View micClose;
        DateWave waveView;
        ImageView heartIcon;
        ImageView emojiView;
        TextView heatText;
        FrameLayout nameBarLeft;

        public SeatHolder(View convertView) {
            itemView = convertView;
            avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
            avatar.setBorderWidth(0);
            nameBar = convertView.findViewById(R.id.name_bar);
            positionText = (TextView) convertView.findViewById(R.id.position);
            nameText = (TextView) convertView.findViewById(R.id.guest_name);
            hatIcon = (ImageView) convertView.findViewById(R.id.hat);
            emojiView = (ImageView) convertView.findViewById(R.id.emoji_view);
            heatText = (TextView) convertView.findViewById(R.id.heat_posi);
            micClose = convertView.findViewById(R.id.mic_close);

            waveView = (DateWave) convertView.findViewById(R.id.wave_view);
            heartIcon = (ImageView) convertView.findViewById(R.id.heart_select);
            nameBarLeft = (FrameLayout) convertView.findViewById(R.id.name_bar_left);
            frame = (ImageView) convertView.findViewById(R.id.frame);

            convertView.setTag(this);
        }

        /**
         * pos is the grid index for ordinary seats and the item's own position for the special
         * seat; the heart shows only when it equals selectedIndex.
         */
        public void updateHeart(int pos, int selectedIndex) {
            if (pos == selectedIndex) {
                heartIcon.setVisibility(View.VISIBLE);
            } else {
                heartIcon.setVisibility(View.GONE);
            }
        }

        public void resizeItem() {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Half the grid height: three quarters of the screen width, divided by 2.
            params.height = (int) (AppConfig.screenWidth * 3.0f / 4.0f / 2);
            itemView.setLayoutParams(params);
        }

        /**
         * Hides every per-guest overlay and restarts the wave view after its delay; nameBar is
         * null-checked, unlike the other views.
         */
        public void clearState() {
            if (itemView != null) {
                hatIcon.setVisibility(View.GONE);
                if (null != nameBar) {
                    nameBar.setVisibility(View.GONE);
                }
                heatText.setVisibility(View.GONE);
                micClose.setVisibility(View.GONE);
                heartIcon.setVisibility(View.GONE);
                frame.setVisibility(View.GONE);
                waveView.restartDelayed();
            }
        }

        public void bind(final TimelineItem item) {
            if (item != null) {
                // An empty seat is reset through clearState, which also hides the heart that
                // updateHeart may have just shown. An ordinary empty seat keeps its avatar view
                // with a circle background, while the special seat hides the avatar.
                if (item.isEmpty()) {

                    clearState();
                    if (!item.isSpecial()) {
                        avatar.setVisibility(View.VISIBLE);
                        avatar.setBackgroundResource(R.drawable.kk_bg_with_circle_4d000000);
                    } else {
                        avatar.setVisibility(View.GONE);
                    }
                } else {
                    hatIcon.setVisibility(View.GONE);
                    if (null != nameBar) {
                        positionText.setVisibility(View.VISIBLE);
                        nameBar.setVisibility(View.VISIBLE);
                        // The current user's seat uses the self styling whatever the gender. For
                        // other users, gender 1 selects the male drawables and any other value
                        // selects the female ones.
                        if (item.getUserId() == CommonSettings.getInstance().getUserId()) {
                            nameBarLeft.setBackgroundResource(R.drawable.kk_position_self_bg);
                            nameBar.setBackgroundResource(R.drawable.kk_date_self);
                            positionText.setTextColor(context.getResources().getColor(R.color.kk_black_100));
                        } else {
                            if (item.getGender() == 1) {
                                nameBarLeft.setBackgroundResource(R.drawable.kk_position_bg);
                                nameBar.setBackgroundResource(R.drawable.kk_date_male);
                                positionText.setTextColor(context.getResources().getColor(R.color.kk_29BEFF));
                            } else {
                                nameBarLeft.setBackgroundResource(R.drawable.kk_position_bg);
                                nameBar.setBackgroundResource(R.drawable.kk_date_female);
                                positionText.setTextColor(context.getResources().getColor(R.color.kk_FF297C));
                            }
                        }
                        // Evaluated left to right, so position 0 first becomes the number 1 and
                        // then the string "1".
                        positionText.setText(item.position + 1 + "");

                    }
                    // Names are shortened through truncateText with a limit of 4.
                    nameText.setText(CommonUtil.truncateText(item.getNickName(), 4));
                    avatar.setVisibility(View.VISIBLE);

                    ImageLoaderHelper.loadAvatar(context, item.getGender(), CommonUtil.dpToPx(60.0f),
                                    ImageUrlUtil.getSizedUrl(item.getAvatarUrl(), ImageUrlUtil.ImageSize.TYPE_128_128), avatar);

                    // A frame image appears only for ordinary seats whose isEnded() is true and
                    // for which findByTime() returns a non-null result; the image is decoded at 88
                    // by 72 dp.
                    if (!item.isSpecial() && item.isEnded()) {
                        if (null != item.findByTime()) {
                            Glide.with(context).load(item.findByTime().url).asBitmap()
                                            .override(CommonUtil.dpToPx(88.0f), CommonUtil.dpToPx(72.0f)).into(frame);
                            frame.setVisibility(View.VISIBLE);
                        } else {
                            frame.setVisibility(View.GONE);
                        }
                    } else {
                        frame.setVisibility(View.GONE);
                    }
                }
            }


            // A new listener replaces the old one on each bind. Taps on empty seats or on the
            // user's own seat are ignored. Otherwise selectedIndex becomes the item's position,
            // and notifyDataSetChanged redraws the hearts and rebinds the special seat.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!item.isEmpty() && item.getUserId() != CommonSettings.getInstance().getUserId()) {
                        seatAdapter.selectedIndex = item.position;
                        StatRemark.insertRemarkArgs("325", "32501",
                                        new String[] {"userId", item.getUserId() + ""});
                        seatAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

    }

    /**
     * Holds the special seat's view, which lives outside the grid. The view is sized to
     * TimelineItem.cellSize by rowHeight and pulled up one row height through a negative top
     * margin, and the cast requires its parent to be a RelativeLayout.
     */
    class TyrantSeatHolder extends SeatHolder {

        public TyrantSeatHolder(View convertView) {
            super(convertView);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) convertView.getLayoutParams();
            layoutParams.width = TimelineItem.cellSize;
            layoutParams.height = TimelineItem.rowHeight;
            layoutParams.topMargin = -TimelineItem.rowHeight;
            convertView.setLayoutParams(layoutParams);
            // Sets the wave's top gap to 38 dp for this seat only.
            waveView.setTopGap(CommonUtil.dpToPx(38.0f));
        }

        @Override
        public void bind(TimelineItem item) {
            super.bind(item);
        }

        /**
         * When empty, the special seat still shows a name: the sponsor's name truncated to 4, or a
         * fixed prompt string when DateSponsorHelper reports no sponsor.
         */
        @Override
        public void clearState() {
            super.clearState();
            nameText.setVisibility(View.VISIBLE);
            if (DateSponsorHelper.isSponsorEmpty()) {
                nameText.setText(R.string.kk_date_i_sponsor);
            } else {
                nameText.setText(CommonUtil.truncateText(DateSponsorHelper.getSponsorName(), 4));
            }
        }
    }

    private class SeatGridAdapter extends BaseAdapter {
        /**
         * Position of the selected seat, or -1 before any tap. The OK button reads it, and
         * updateHeart compares against it.
         */
        public int selectedIndex = -1;
        List<TimelineItem> guests;
        Context context;
        private TyrantSeatHolder tyrantHolder;

        @Override
        public Object getItem(int position) {
            return getGuest(position);
        }

        public SeatGridAdapter(Context context, List<TimelineItem> guests) {
            this.guests = guests;
            this.context = context;
            tyrantHolder = new TyrantSeatHolder(rootView.findViewById(R.id.tyrant_seat_root));
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // the special seat is shown by its own holder outside the grid
            for (TimelineItem timelineItem : guests) {
                // Only the first special item found is bound. Its heart is updated before bind, so
                // for an empty special seat clearState hides the heart again.
                if (null != timelineItem && timelineItem.isSpecial()) {
                    tyrantHolder.updateHeart(timelineItem.position, selectedIndex);
                    tyrantHolder.bind(timelineItem);
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            // One fewer cell when the room manager reports a speaking seat; otherwise every guest
            // gets a cell. For example, 9 guests with a speaking seat give 8 cells.
            return null == guestManager.getDateManager().getSpeakingSeat() ? guests.size() : guests.size() - 1;
        }

        public TimelineItem getGuest(int pos) {
            return guests.get(pos);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SeatHolder holder;
            // A new cell is inflated and resized only here; recycled cells keep their holder,
            // taken from the tag, and their height.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_date_grid_item, parent, false);

                holder = new SeatHolder(convertView);

                holder.resizeItem();

            } else {
                holder = (SeatHolder) convertView.getTag();
            }

            // updateHeart runs before bind, so bind's clearState can hide the heart again for
            // empty seats.
            holder.updateHeart(position, selectedIndex);
            holder.bind(guests.get(position));
            return convertView;
        }


    }


    /**
     * Receives selectedIndex, which holds the position field of the tapped item.
     */
    public interface OnSeatSelectListener {
        void onSeatSelected(int index);
    }

}
