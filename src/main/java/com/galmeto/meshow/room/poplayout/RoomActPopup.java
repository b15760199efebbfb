/*
 * Shows a popup listing room members, with each row showing an avatar, nickname and level icon,
 * and a status line chosen by the member's priority: a countdown with an animated arrow, a clock
 * time, or an offline label. After construction, initViews must run before setBaseTime or
 * refreshVisibleItems, and before onShow can do anything, because it creates the adapter, the list
 * references and the handler. setBaseTime stores the reference time that the countdown and
 * clock-time rows are computed from and redraws the list. refreshVisibleItems rebinds the visible
 * countdown row in place. In vertical mode a row tap goes to the item listener; in horizontal mode
 * it closes the popup, and each dismissal calls the listener's onActClick.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.struct.RoomMember;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RoomActPopup extends BasePopupWindow implements RoomEventListener.VisibilityListener {
    private final Context context;
    private final View contentView;
    private boolean vertical = false;
    private PopupHandler handler;
    private ActAdapter adapter;
    /**
     * Kept by reference from the constructor; the adapter reads it live, so changes appear on the
     * next redraw.
     */
    private ArrayList<RoomMember> members;
    /**
     * Reference time in milliseconds that member startTime values are measured from; it is 0 until
     * setBaseTime runs.
     */
    private long baseTime;
    private CustomProgressDialog loadingDialog;
    private ListView memberList;
    private View emptyView;
    RoomCallbacks.ActItemListener listener;


    /**
     * Holds the popup only weakly, so a pending delayed message does not keep a closed popup in
     * memory. Message 3 switches the window to the right-fade animation and applies it with
     * update.
     */
    private static class PopupHandler extends Handler {

        private WeakReference<RoomActPopup> reference;

        public PopupHandler(RoomActPopup popupWindow) {
            reference = new WeakReference<RoomActPopup>(popupWindow);
        }

        @Override
        public void dispatchMessage(Message msg) {
            RoomActPopup window = reference.get();
            if (window != null) {
                switch (msg.what) {
                    case 3:
                        window.setAnimationStyle(R.style.AnimationRightFade);
                        window.update();
                        break;

                }
            }
        }
    }


    public RoomActPopup(Context context, View view) {
        super(view);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.context = context;
        this.contentView = view;
    }

    public RoomActPopup(Context context, RoomCallbacks.ActItemListener listener, ArrayList<RoomMember> members, boolean vertical) {
        this(context, LayoutInflater.from(context).inflate(R.layout.kk_room_act_pop, null));
        this.vertical = vertical;
        this.members = members;
        this.listener = listener;
    }

    @Override
    public void onShow() {
        // The handler is null until initViews runs, so an earlier show skips the switch. Clearing
        // any pending message first leaves only one switch queued when onShow repeats within 400
        // ms.
        if (handler != null) {
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 400);
        }
    }

    @Override
    public void onHide() {
        setAnimationStyle(0);
        update();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        // The listener is told after each dismissal, including taps on the left button and, in
        // horizontal mode, on a row.
        super.dismiss();
        if (listener != null) {
            listener.onActClick();
        }
    }

    public void initViews() {

        ImageView back = (ImageView) contentView.findViewById(R.id.left_bt);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RoomActPopup.this.dismiss();
                }
            });

        }

        emptyView = contentView.findViewById(R.id.error_txt);
        memberList = (ListView) contentView.findViewById(R.id.mem_list);
        adapter = new ActAdapter(context, memberList, vertical);
        memberList.setAdapter(adapter);

        TextView title = (TextView) contentView.findViewById(R.id.kk_title_text);
        title.setText(context.getString(R.string.kk_meshow_room_actpop_title));
        handler = new PopupHandler(this);
        // members must be non-null here. An empty list shows the error text in place of the list.
        if (members.size() == 0) {
            memberList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            memberList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        // Closing any current dialog first keeps at most one loading dialog on screen; Back can
        // cancel it, but a touch outside cannot.
        hideLoading();
        loadingDialog = new CustomProgressDialog(context);
        loadingDialog.setMessage(context.getString(R.string.kk_loading));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    public void setBaseTime(long baseTime) {
        // Ends the loading state begun by showLoading and repeats the empty check from initViews,
        // since members may have been filled in since then.
        hideLoading();
        if (members.size() == 0) {
            memberList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            memberList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        // notifyDataSetChanged only schedules a redraw, so rows are rebound after this method
        // returns and read the new baseTime.
        adapter.notifyDataSetChanged();
        this.baseTime = baseTime;
    }

    public void refreshVisibleItems() {
        adapter.refreshVisibleItems(memberList);
    }

    class ActAdapter extends BaseAdapter implements StateListener {
        private final String tag = "RoomActAdapter";
        private Context context;
        private final boolean vertical;

        public ActAdapter(Context context, ListView list, boolean vertical) {
            this.context = context;
            this.vertical = vertical;
        }


        @Override
        public int getCount() {
            return members != null ? members.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            if (members != null && members.size() > position) {
                return members.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The member's user id serves as the row id; a null entry yields 0.
            long id = 0;
            if (members != null) {
                RoomMember detail = members.get(position);
                if (detail != null) {
                    id = detail.getUserId();
                }
            }
            return id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ActViewHolder holder;
            View view = convertView;
            // Both row layouts must contain every id that bindViewHolder reads, since a reused
            // view reaches them only through the holder kept in its tag.
            if (convertView == null) {
                holder = new ActViewHolder();
                if (vertical) {
                    view = LayoutInflater.from(context).inflate(R.layout.kk_meshow_prog_room_act_item, parent, false);
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.kk_meshow_prog_hori_room_act_item, parent, false);
                }
                bindViewHolder(view, holder);
                view.setTag(holder);
            } else {
                holder = (ActViewHolder) convertView.getTag();
            }
            final RoomMember user = (RoomMember) getItem(position);
            if (user != null) {
                final ImageView avatar = holder.avatar;
                // The avatar is decoded as a square of 40 units scaled by density (80 pixels at
                // density 2.0) and set on the captured ImageView when ready.
                Glide.with(context.getApplicationContext()).load(user.getAvatarUrl())
                        .asBitmap().override((int) (40 * AppConfig.density), (int) (40 * AppConfig.density)).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        avatar.setImageBitmap(resource);
                    }
                });

                holder.nameView.setText(user.getNickName());
                // The state (priority) 0 is the counting-down state and the only one with the animated arrow;
                // any other state, such as 2 or -1, shows the offline label.
                if (user.priority == 0) {
                    holder.timeView.setText(formatLeftTime(user.startTime));
                    holder.timeView.setTextColor(context.getResources().getColor(R.color.kk_style_color));
                    holder.arrowView.setVisibility(View.VISIBLE);

                    // A fresh AnimationDrawable is fetched and started on each bind of a countdown
                    // row, so the arrow animates in recycled views too.
                    AnimationDrawable drawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.kk_rank_play_img);
                    holder.arrowView.setBackgroundDrawable(drawable);
                    drawable.start();

                } else if (user.priority == 1) {
                    // startTime is an offset from baseTime, so the clock time is their sum.
                    holder.timeView.setText(formatTime(baseTime + user.startTime));
                    holder.timeView.setTextColor(context.getResources().getColor(R.color.kk_999999));
                    holder.arrowView.setVisibility(View.GONE);

                } else {

                    holder.timeView.setText(context.getString(R.string.kk_meshow_act_offline));
                    holder.timeView.setTextColor(context.getResources().getColor(R.color.kk_999999));
                    holder.arrowView.setVisibility(View.GONE);
                }
                // scaleDimenAlt maps the level to the drawable resource shown below. The cast
                // requires the icon's parent to be a RelativeLayout in both row layouts.
                int userLevel = CommonUtil.scaleDimenAlt(user.level);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.levelIcon.getLayoutParams();
                params.width = (int) (30 * AppConfig.density);
                holder.levelIcon.setLayoutParams(params);
                holder.levelIcon.setVisibility(View.VISIBLE);
                holder.levelIcon.setImageResource(userLevel);

                // Click listeners are set again on each bind so they capture the member now shown
                // in this row.
                if (vertical) {
                    holder.contentArea.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onActItemSelected(user);
                            }
                        }
                    });
                } else {
                    View.OnClickListener dismissListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            RoomActPopup.this.dismiss();
                        }
                    };
                    view.findViewById(R.id.left_area).setOnClickListener(dismissListener);
                    view.findViewById(R.id.right_area).setOnClickListener(dismissListener);
                }
            }


            return view;
        }

        public void refreshVisibleItems(ListView list) {
            if (list != null) {
                // Positions map to child indexes by subtracting the first visible position, e.g.
                // with positions 4 to 9 on screen, position 6 is child 2.
                int start = list.getFirstVisiblePosition();
                int end = list.getLastVisiblePosition();
                for (int i = start; i <= end; i++) {
                    RoomMember user = (RoomMember) list.getItemAtPosition(i);
                    if (user != null) {
                        if (user.priority == 0) {
                            View child = list.getChildAt(i - start);
                            // Passing the existing child as convertView makes getView rebind that
                            // row in place. The loop stops after the first countdown row.
                            getView(i, child, list);
                            break;
                        }
                    }
                }
            }
        }

        private String formatLeftTime(long time) {
            Calendar calendar = Calendar.getInstance();
            // Subtracting the time elapsed since baseTime leaves what remains. With baseTime 10
            // 000 ms ago and a startTime of 75 000, 65 000 ms remain, which is 65 s and shows as 1
            // minute; a startTime of 45 000 gives 35 s.
            time -= (calendar.getTimeInMillis() - baseTime);
            String leftTime = null;
            long second = time / 1000;
            // A remainder of -1000 ms or less returns null, which clears the row's text.
            // Remainders from -999 to 999 ms all give 0 seconds, because integer division
            // truncates toward zero.
            if (second >= 0) {
                if (second < 60) {
                    leftTime = String.format(context.getString(R.string.kk_meshow_room_leftsecond), second);
                } else {

                    // Minutes round down, so 119 seconds still shows as 1 minute.
                    long minute = second / 60;
                    leftTime = String.format(context.getString(R.string.kk_meshow_room_leftminute), minute);
                }
            }

            return leftTime;
        }

        /**
         * Formats a millisecond timestamp as 24-hour HH:mm in the default time zone with US-locale
         * digits, e.g. 14 hours 5 minutes after local midnight gives 14:05.
         */
        String formatTime(long time) {
            Date date = null;
            try {
                date = new Date(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.US);
            String dateTime = dateFormat.format(date);

            return dateTime;
        }

        class ActViewHolder {

            ImageView avatar;
            TextView nameView;
            ImageView levelIcon;
            TextView timeView;
            ImageView arrowView;
            View contentArea;
        }

        private void bindViewHolder(View view, ActViewHolder holder) {
            holder.avatar = (ImageView) view.findViewById(R.id.user_avatar);
            holder.nameView = (TextView) view.findViewById(R.id.user_name);
            holder.levelIcon = (ImageView) view.findViewById(R.id.a_lv);
            holder.timeView = (TextView) view.findViewById(R.id.timeView);
            holder.arrowView = (ImageView) view.findViewById(R.id.item_arrow);
            holder.contentArea = view.findViewById(R.id.user_content);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onBegin() {
        }

        @Override
        public void onEnd() {
        }
    }

}
