/*
 * Base adapter that adds a video area on top of LoadMoreAdapter paging. When the row of
 * getVideoViewType first needs a view, it inflates the area and, one second later, builds a
 * One2OneSlotManager over the area's three layouts. Every playback control goes through that
 * manager and does nothing until it exists. The Handler created here is shared with subclasses,
 * and destroy clears it.
 */
package com.galmeto.meshow.main.one2one;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.bang1.R;
import com.galmeto.bangim.app.common.CallLauncher;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.dynamic.adapter.LoadMoreAdapter;

public abstract class One2OneLoader<T> extends LoadMoreAdapter<T> {
    private One2OneSlotManager videoManager;
    /**
     * Created on the thread that constructs the adapter, which needs a Looper. Subclasses post
     * their own delayed work on it as well.
     */
    protected Handler handler;

    private OnLoadListener readyListener;
    private One2OneTouchHint videoHolder;

    public void setReadyListener(OnLoadListener listener) {
        this.readyListener = listener;
    }

    public One2OneLoader(Context context) {
        super(context);
        handler = new Handler();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public abstract int getVideoViewType();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        if (v != null) {
            // default loading more
            return v;
        }

        int itemViewType = getItemViewType(position);
        // Only a fresh inflation sets the area up. A recycled video row falls through to the null
        // return, and each new inflation replaces videoManager and videoHolder.
        if (itemViewType == getVideoViewType()) {
            if (convertView == null) {
                final View root = inflater.inflate(R.layout.kk_1v1_video_area, parent, false);
                // Setup runs 1000 ms after inflation. Until then videoManager is null and every
                // control below does nothing. destroy drops this runnable if it has not run yet.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        videoManager = new One2OneSlotManager(context);
                        videoManager.bindLayouts((One2OneLayout) root.findViewById(R.id.video_layout_1),
                                (One2OneLayout) root.findViewById(R.id.video_layout_2),
                                (One2OneLayout) root.findViewById(R.id.video_layout_3)
                        );
                        videoManager.setClickListener(new One2OneSlotManager.SlotClickListener() {
                            @Override
                            public void onSlotClick(RoomNode node, View layout) {
                                CallLauncher.startCall(context, node, 0);
                            }
                        });
                        videoManager.setUpdateListener(new One2OneSlotManager.UpdateListener() {
                            @Override
                            public void onUpdated() {
                                // videoHolder is assigned during inflation, a second before this
                                // listener is registered.
                                videoHolder.showHint();
                            }
                        });

                        startPlay();
                        if (readyListener != null) {
                            readyListener.onVideoReady();
                        }
                    }
                }, 1000);

                root.findViewById(R.id.change_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (videoManager != null) {
                            // The change button does nothing to the slots until the delayed setup
                            // has run, but it still records the stat.
                            videoManager.loadSlots(true);
                        }

                        StatRemark.insertPage(context, "501", "50107");
                    }
                });
                videoHolder = new One2OneTouchHint(root, handler);
                return root;
            }
        }

        // Null tells the subclass's getView that nothing was built here, so for a recycled video
        // row it hands back convertView.
        return null;
    }

    public void pause() {
        if (videoManager != null) {
            videoManager.stopSlots();
        }
    }

    public void startPlay() {
        if (videoManager != null) {
            videoManager.resumeSlots();
        }
    }

    public void removeUser(long roomId, String nickname) {
        if (videoManager != null) {
            videoManager.removeUser(roomId);
        }
    }

    public void fillSlots() {
        if (videoManager != null) {
            videoManager.onRefreshClick();
        }
    }

    public void onServerConnected() {
        if (videoManager != null) {
            videoManager.syncRoomUsers();
        }
    }

    public void setConnected(boolean connected) {
        if (videoManager != null) {
            videoManager.setActive(connected);
        }
    }

    public void resume() {
        startPlay();
    }

    /**
     * removeCallbacksAndMessages(null) drops everything pending on the shared handler, including
     * the setup runnable and the subclass's delayed onLoadError.
     */
    public void destroy() {
        if (videoManager != null) {
            videoManager.pauseSlots();
        }

        handler.removeCallbacksAndMessages(null);
    }

    public interface OnLoadListener {
        void onVideoReady();
    }
}
