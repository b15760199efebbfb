/*
 * Shows a horizontal row of member avatars with noble medals and loads more members in pages.
 * setup must run first, because it wires the listener, handler, adapter and the scroll load-more
 * hook. setData takes the members loaded so far plus a total. While more remain, it enables
 * load-more and, when fewer than 10 are loaded, posts a delayed loadMore. loadMore asks the
 * listener through onSizeChanged for the next range of at most 10. The adapter shows one extra
 * trailing cell that calls onStart when clicked; member cells call onUserChanged.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

import java.util.ArrayList;

public class NobleTopLineView extends IRecyclerView {
  private final static String TAG = NobleTopLineView.class.getSimpleName();

  private RoomCallbacks.NobleListCallback listener;

  private NobleTopLineAdapter adapter;
  /**
   * Supplied by the caller; loadMoreTask is posted to and removed from it.
   */
  private Handler handler;
  private Runnable loadMoreTask;
  /**
   * Counts loadMore calls since reset; setData posts timed loads only while it is below 2.
   */
  private int loadMoreCount;
  private Context context;

  public NobleTopLineView(Context context) {
    super(context);
    this.context = context;
  }

  public NobleTopLineView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public NobleTopLineView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
  }

  /**
   * Until this runs the adapter is null, and setData does nothing.
   */
  public void setup(RoomCallbacks.NobleListCallback listener, Handler handler) {
    this.listener = listener;
    this.handler = handler;

    loadMoreTask = new Runnable() {
      @Override
      public void run() {
        loadMore();
      }
    };

    setItemAnimator(new DefaultItemAnimator());
    setOnLoadMoreListener(new OnLoadMoreListener(){
      @Override
      public void onLoadMore() {
        loadMore();
      }
    });

    LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    setLayoutManager(manager);
    adapter = new NobleTopLineAdapter(context, this.listener);
    setAdapter(adapter);
  }

  private void loadMore() {
    if (handler != null) {
      // Drops any queued timed load so it does not repeat a load that has just run.
      handler.removeCallbacks(loadMoreTask);
    }
    // Scroll-triggered calls are counted too, so they also use up the two timed loads.
    loadMoreCount++;

    if (listener != null && adapter != null) {
      int gettedCount = adapter.getDataCount();
      // Requests the range from loaded to loaded plus the smaller of missing and 10: 25 of 40
      // loaded asks 25 to 35, and 35 of 40 asks 35 to 40.
      int addCount = adapter.getTotalCount() - gettedCount;
      if (addCount > 0) {
        final int REQUEST_COUNT_PER_TIME = 10;
        if (addCount <= REQUEST_COUNT_PER_TIME) {
          DebugLog.info(TAG, "[adapter getview] add loadMore task:" + gettedCount + "->" + (gettedCount + addCount));
          listener.onSizeChanged(gettedCount, gettedCount + addCount);
        } else {
          DebugLog.info(TAG, "[adapter getview] add loadMore task:" + gettedCount + "->" + (gettedCount + REQUEST_COUNT_PER_TIME));
          listener.onSizeChanged(gettedCount, gettedCount + REQUEST_COUNT_PER_TIME);
        }
      } else {
        // No members are missing, so the call is only logged.
        DebugLog.error(TAG, "[adapter getview] TYPE_LOADMORE but totalMemberCount = " + adapter.getTotalCount() + ",gettedCount = " + gettedCount);
      }
    } else {
      DebugLog.info(TAG, "[adapter getview] add loadMore task: object null");
    }
  }

  public void setData(ArrayList<RoomMember> guests, int totalCount) {
    if (adapter != null) {
      adapter.setData(guests, totalCount);
      if (adapter.getTotalCount() > adapter.getDataCount()) {
        setLoadMoreEnabled(true);
        if (adapter.getDataCount() < 10) {
          // Too few members loaded, retry loading more shortly
          if (loadMoreCount < 2 && handler != null) {
            handler.removeCallbacks(loadMoreTask);
            handler.postDelayed(loadMoreTask, 1000);
          }
        } else {
          // With 10 or more loaded, any queued timed load is dropped and further pages come only
          // from scrolling.
          if (handler != null)
            handler.removeCallbacks(loadMoreTask);
        }
      } else {
        // All members are loaded, so the scroll hook is turned off.
        setLoadMoreEnabled(false);
      }
    }
  }

  /**
   * Call this when the list starts over, so the two timed loads become available again.
   */
  public void reset() {
    loadMoreCount = 0;
    if (handler != null)
      handler.removeCallbacks(loadMoreTask);
  }

  public static class NobleTopLineAdapter extends RecyclerView.Adapter<NobleViewHolder> {
    private final Context context;
    private final RoomCallbacks.NobleListCallback listener;
    private ArrayList<RoomMember> guests;
    private int totalCount;

    public NobleTopLineAdapter(Context c, RoomCallbacks.NobleListCallback listener) {
      this.context = c;
      this.listener = listener;
    }

    public void setData(ArrayList<RoomMember> guests, int totalCount) {
      // The list is stored as given, not copied.
      this.guests = guests;
      this.totalCount = totalCount;
      notifyDataSetChanged();
    }

    @Override
    public NobleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(NobleViewHolder viewHolder, int position) {
      bindHolder(viewHolder, position);
    }

    public NobleViewHolder createHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(context).inflate(R.layout.kk_room_noble_top_line_item, parent, false);
      return new NobleViewHolder(v);
    }

    public void bindHolder(NobleViewHolder holder, int position) {
      final RoomMember member;
      // Positions past the list, namely the trailing extra cell, bind with a null member.
      if (guests != null && position < guests.size()) {
        member = guests.get(position);
      } else {
        member = null;
      }

      // Cancels any earlier image load on the recycled view, so an old image cannot land on the
      // new row.
      Glide.clear(holder.avatar);
      // Stealth members get the fixed stealth head, and their portrait is not loaded.
      if (member != null && member.isStealth()) {
        holder.avatar.setImageResource(R.drawable.kk_room_stealth_head);
      } else {
        int dp34 = CommonUtil.dpToPx(34);
        // Sex 1 uses the male placeholder and any other value the female one.
        int defaultAvatar = (member == null || member.getSex() == 1) ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;
        if (member != null) {
          Glide.with(context.getApplicationContext()).load(member.getPortraitUrl())
              .asBitmap()
              .placeholder(defaultAvatar)
              .override(dp34, dp34)
              .into(holder.avatar);
        } else {
          // The trailing cell shows the noble button image instead of an avatar.
          holder.avatar.setImageResource(R.drawable.kk_room_topline_noble_btn_selector);
        }
      }

      // Looks up the medal of type 2; the icon shows only when it has a URL, a name and a light
      // state of 1.
      UserMedal temp = (member == null) ? null : UserMedal.findByMedalType(member.getMedalList(), 2);
      String bigMedal = (temp != null) ? temp.getIconUrl() : null;
      // An empty bigMedal ends the check first, so temp is not read when it is null.
      if (TextUtils.isEmpty(bigMedal) || TextUtils.isEmpty(temp.getMedalName()) || temp.getLightState() != 1) {
        holder.nobleIcon.setVisibility(View.GONE);
      } else {
        holder.nobleIcon.setVisibility(View.VISIBLE);
        Glide.with(context.getApplicationContext()).load(bigMedal)
            .asBitmap()
            .placeholder(R.drawable.rank_0_n)
            .override((int) (17 * AppConfig.density), (int) (17 * AppConfig.density))
            .into(holder.nobleIcon);
      }

      holder.root.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (NobleTopLineAdapter.this.listener != null) {
            // The final member captured for this position decides the action: null for the
            // trailing cell, otherwise the member shown.
            if (member == null) {
              NobleTopLineAdapter.this.listener.onStart();
            } else {
              NobleTopLineAdapter.this.listener.onUserChanged(member);
            }
          }
        }
      });
    }

    @Override
    public int getItemCount() {
      // One more than the data for the trailing cell, so with no data the row still shows that
      // single cell.
      return guests == null ? 1 : guests.size() + 1;
    }

    public int getDataCount() {
      // Excludes the trailing cell; loadMore and setData compare this with the total.
      return guests == null ? 0 : guests.size();
    }

    public int getTotalCount() {
      return totalCount;
    }
  }

  public static class NobleViewHolder extends RecyclerView.ViewHolder {
    ImageView avatar;
    ImageView nobleIcon;
    View root;

    public NobleViewHolder(View itemLayoutView) {
      super(itemLayoutView);
      root = itemLayoutView.findViewById(R.id.root);
      avatar = (ImageView) itemLayoutView.findViewById(R.id.avatar);
      nobleIcon = (ImageView) itemLayoutView.findViewById(R.id.noble_icon);
    }
  }
}
