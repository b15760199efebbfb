/*
 * List adapter for a doll room that has two rows: a video panel (type 0) and a record panel (type
 * 1). Each panel is built once in getView, when the list passes no recycled view. The adapter
 * keeps both panels so the fragment can pause, resume, restart or release video through it. A room
 * detail that arrives before the record panel exists is held in a callback and bound once that
 * panel is created. The detail's picture URL is pushed into DollResultDialog's static field and
 * cleared again on release.
 */
package com.galmeto.meshow.room.dollive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.RoomView;
import com.galmeto.kkcommon.util.Callback;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.struct.DataWrapper;
import com.galmeto.meshow.room.struct.DollRoomDetail;

import java.util.ArrayList;
import java.util.List;

public class DollAdapter extends BaseAdapter {
    private Context context;
    private DollLiveFragment fragment;
    private DollVideoHolder videoPanel;
    private DollRecordPanel recordPanel;
    private VideoPanelCreatedListener listener;
    /**
     * Each wrapper's code is used directly as its row view type: 0 for video, 1 for record.
     */
    private List<DataWrapper> items = new ArrayList<DataWrapper>();
    /**
     * The same wrapper instance is kept so hideRecordItem and showRecordItem can remove and re-add
     * exactly this row.
     */
    private DataWrapper recordItem;
    // Binds a detail that arrived before the record panel was created
    private Callback pendingCallback;

    interface VideoPanelCreatedListener {
        void onVideoPanelCreated(DollVideoHolder holder);
    }

    public void setListener(VideoPanelCreatedListener listener) {
        this.listener = listener;
    }

    private LayoutInflater inflater;

    public DollAdapter(Context context, DollLiveFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        inflater = LayoutInflater.from(context);
        DataWrapper w = new DataWrapper();
        w.code = 0;
        items.add(w);

        recordItem = new DataWrapper();
        recordItem.code = 1;
        items.add(recordItem);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every code used in items; getItemViewType has to return values in 0..1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).code;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        switch (getItemViewType(position)) {
            case 0:
                // A non-null convertView is a recycled row whose panel already exists, so it
                // breaks out and is returned unchanged, and no second panel is made.
                if (convertView == null) {
                    v = inflater.inflate(R.layout.kk_doll_video_layout, parent,
                            false);
                    // The panel gets the fragment's room id and control view, so the fragment must
                    // be ready when the first video row is drawn.
                    videoPanel = new DollVideoHolder(context, v, this,
                            fragment.getRoomId(), fragment.getControlView());
                    videoPanel.setRoom((RoomView)fragment.getRoomController());
                    videoPanel.setMachineState(this);
                    if (listener != null) {
                        listener.onVideoPanelCreated(videoPanel);
                    }
                    return v;
                }
                break;
            case 1:
                if (convertView == null) {
                    v = inflater.inflate(R.layout.kk_doll_record_area,
                            parent, false);
                    recordPanel = new DollRecordPanel(context, v, this,
                            fragment.getRoomId());
                    // The record panel is linked to the video panel only if the video row was
                    // built first; if the record row comes first, no link is made here.
                    if (videoPanel != null) {
                        videoPanel.setCallback(recordPanel);
                    }
                    // Runs a detail that was set before this panel existed; the callback sets
                    // pendingCallback back to null itself, so it runs only once.
                    if (pendingCallback != null) {
                        pendingCallback.invoke();
                    }
                    return v;
                }
                break;
        }
        return convertView;
    }

    public void pauseVideo() {
        if (videoPanel != null) {
            videoPanel.pausePolling();
        }
    }

    public void resumeVideo() {
        if (videoPanel != null) {
            videoPanel.resumePolling();
        }
    }

    public void stopVideo() {
        if (videoPanel != null) {
            // Delegates to the video panel's restartPolling; like the other video calls, it does
            // nothing before the video row has been built.
            videoPanel.restartPolling();
        }
    }

    public void releaseVideo() {
        if (videoPanel != null) {
            videoPanel.release();
        }
        // Clears the static URL so a later result dialog no longer loads this room's picture.
        DollResultDialog.setPictureUrl(null);
    }

    public boolean isVideoPlaying() {
        // Gives false until the video panel exists, otherwise whatever claimPrize returns.
        return videoPanel != null ? videoPanel.claimPrize() : false;
    }

    public void hideRecordItem() {
        if (items != null && items.contains(recordItem)) {
            items.remove(recordItem);
            notifyDataSetChanged();
        }
    }

    public void showRecordItem() {
        if (items != null && !items.contains(recordItem)) {
            // Re-adding appends at the end of the list, so the record row sits after the video row
            // again.
            items.add(recordItem);
            notifyDataSetChanged();
        }
    }

    /**
     * The picture URL is stored even when the record panel is not ready. Each call replaces
     * pendingCallback, so only the latest pending detail is bound.
     */
    public void setDetail(final DollRoomDetail detail) {
        if (detail != null) {
            DollResultDialog.setPictureUrl(detail.dollPictureUrl);
        }
        if (recordPanel != null) {
            bindDetail(detail);
        } else {
            pendingCallback = new Callback() {
                @Override
                public void invoke() {
                    bindDetail(detail);
                    pendingCallback = null;
                }
            };
        }
    }

    /**
     * A null detail is skipped; otherwise the detail is shown on the record panel.
     */
    private void bindDetail(DollRoomDetail detail) {
        if (detail != null) {
            recordPanel.showDetail(detail);
            Glide.with(KKCommonApplication.getInstance().getApplicationContext())
                    .load(detail.dollPictureUrl).asBitmap();
        }
    }
}
