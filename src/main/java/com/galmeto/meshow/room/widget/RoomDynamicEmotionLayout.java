/*
 * Horizontal two-row grid of animated emotions for the room, with a "none" entry always at
 * position 0. On construction the list is requested through TaskRegistry, stored in
 * DownloadManager2 and pushed to the adapter on the main looper. Tapping a row either selects it
 * at once ("none" or already downloaded) or starts a download through DownloadManager2 and selects
 * it. Selections reach EmotionSelectListener from the download callback and from adapter binding,
 * and notifiedEmotion keeps the same item from being reported twice in a row. Each report also
 * writes the index to AppSettings, where the next list can restore it.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.NoticeTask;
import com.galmeto.kkcommon.room.parser.EmoticonListParser;
import com.galmeto.kkcommon.struct.AnimationsListDownloadInfo;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.DownloadManager2;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

public class RoomDynamicEmotionLayout extends LinearLayout {

    private final static String TAG = RoomDynamicEmotionLayout.class.getSimpleName();

    private Context context;
    private EmotionSelectListener listener;
    private RecyclerView recyclerView;
    private RelativeLayout loadingLayout;
    private ArrayList<AnimationsListDownloadInfo> emotionData;
    private EmotionAdapter adapter;
    private DownloadManager2 downloadManager;
    /**
     * Main-looper handler; adapter changes triggered from network or download callbacks are posted
     * through it.
     */
    private Handler handler;
    /**
     * Span count 2 with horizontal orientation gives two rows that scroll sideways.
     */
    private GridLayoutManager layoutManager = new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false);
    /**
     * When true, setExpressionData selects the row index saved in AppSettings instead of "none".
     */
    private boolean needShowLastSaved = false;
    /**
     * When false, saveSelectedIndex stores 0 instead of the chosen position.
     */
    private boolean needSaveSelectedIndex = false;
    /**
     * The selected item whose selection was last reported, so rebinding does not report it again.
     */
    private volatile AnimationsListDownloadInfo notifiedEmotion;

    // Inflates the layout through the full constructor
    public RoomDynamicEmotionLayout(Context context) {
        this(context, null);
    }

    public RoomDynamicEmotionLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomDynamicEmotionLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.kk_meshow_room_dynamic_emotion_layout, this);
        initViews();
    }

    /**
     * Read only when data is applied in setExpressionData, so changing it afterwards does not
     * affect the rows already shown.
     */
    public void setIsNeedShowLastSaved(boolean needShow) {
        needShowLastSaved = needShow;
    }

    public void setIsNeedSaveSelectedIndex(boolean needSave) {
        needSaveSelectedIndex = needSave;
    }

    public interface EmotionSelectListener {
        void onEmotionSelected(AnimationsListDownloadInfo zip);
    }

    public void setListener(EmotionSelectListener listener) {
        this.listener = listener;
    }

    //初始化组件
    private void initViews() {
        // Runnables posted here run on the UI thread, whatever thread the callbacks come from.
        handler = new Handler(context.getMainLooper());
        downloadManager = DownloadManager2.getInstance();

        recyclerView = (RecyclerView) findViewById(R.id.kk_room_tietu_type_expression);
        loadingLayout = (RelativeLayout) findViewById(R.id.kk_room_tietu_preview_loading);
        loadingLayout.setVisibility(GONE);
        adapter = new EmotionAdapter(context, emotionData);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        //初始化结束

        //点击事件
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                DebugLog.debug(TAG, "llll onItemClick position = " + position);
                final AnimationsListDownloadInfo info = adapter.getItem(position);
                // Row 0 is "none" and has nothing to download; selecting it rebinds the row, and
                // the bind reports null to the listener.
                if (position == 0) {
                    adapter.selectItem(position);
                } else if (!info.isDownloading) {
                    // downLoadStatus 1 means the row is ready: selectItem rebinds it and
                    // bindViewHolder reports it, e.g. tapping downloaded row 2 reports row 2 once
                    // even if it is rebound later.
                    if (info.downLoadStatus == 1) {
                        adapter.selectItem(position);
                    } else {
                        // Marks the row as downloading and selected first, so its spinner shows
                        // and other rows lose selection while it loads.
                        adapter.startDownload(position);
                        downloadManager.loadPreAnimation(info, new DownloadManager2.AnimationLoadCallback() {
                            @Override
                            public void onReady() {
                                DebugLog.debug(TAG, "llll onZipSuccess");
                                if (listener != null) {
                                    // Reported only if the row is still selected; tapping another
                                    // row during the download clears isSelected here, so a late
                                    // finish does not replace the newer choice.
                                    if (info.isSelected) {
                                        // Set before calling the listener so the rebind caused by
                                        // markItemDownloaded sees this item as already reported.
                                        notifiedEmotion = info;
                                        listener.onEmotionSelected(info);
                                        saveSelectedIndex(position);
                                        StatRemark.insertRemark407(info.getAnimationPreZipName());
                                    }
                                }

                                // Marking the item downloaded rebinds it; the item was just
                                // reported, so the bind does not call the listener again.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.markItemDownloaded(position);
                                    }
                                }, 500);
                            }

                            @Override
                            public void onNothingToDo() {
                                // No report is made here; marking the row downloaded rebinds it,
                                // and because the row is still selected and not yet reported,
                                // bindViewHolder calls the listener.
                                DebugLog.debug(TAG, "llll onDownloadSuccess");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.markItemDownloaded(position);
                                    }
                                });
                            }

                            @Override
                            public void onError() {
                                // The row goes back to status 0, which shows the download icon
                                // again so a tap can retry; its selection is left as is.
                                DebugLog.debug(TAG, "llll onFail");
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.markItemFailed(position);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
        //点击设置结束

        if (emotionData == null || emotionData.size() == 0) {
            //get data
            loadEmotionData();
        }

    }

    public ArrayList<AnimationsListDownloadInfo> getEmotionData() {
        return emotionData;
    }

    /**
     * Can be called from any thread; the adapter update is posted to the main looper.
     */
    public void setEmotionData(ArrayList<AnimationsListDownloadInfo> data) {
        this.emotionData = data;
        notifyEmotionDataChanged();
    }

    /**
     * Does nothing until both the data and the adapter exist; the posted run also hides the
     * loading spinner if it is showing.
     */
    private void notifyEmotionDataChanged() {
        if (emotionData != null && adapter != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // setExpressionData replaces the adapter's list and adds the "none" row.
                    adapter.setExpressionData(emotionData);
                    adapter.notifyDataSetChanged();
                    if (null != loadingLayout && loadingLayout.getVisibility() == VISIBLE) {
                        loadingLayout.setVisibility(GONE);
                    }
                }
            });
        }
    }

    /**
     * Called from initViews during construction, before emotionData can be assigned, so every new
     * layout requests the list once.
     */
    public void loadEmotionData() {
        // The spinner is hidden once the request completes, whether it succeeds or fails.
        loadingLayout.setVisibility(VISIBLE);
        //loading data
        TaskRegistry.getInstance().submit(new NoticeTask(new ResultCallback<EmoticonListParser>() {
            @Override
            public void onResult(EmoticonListParser task) throws Exception {
                // The list is stored in DownloadManager2 first, and emotionData then takes the
                // list that manager returns; the cast requires it to be an ArrayList.
                if (task.isSuccess()) {
                    DownloadManager2.getInstance().setPreZipInfos(task.getEmoticons());
                    emotionData = (ArrayList<AnimationsListDownloadInfo>)DownloadManager2.getInstance().getPreZipInfos();
                    notifyEmotionDataChanged();
                } else {
                    // On failure only the spinner is hidden; emotionData stays null and the grid
                    // stays empty, without even the "none" row.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(GONE);
                        }
                    });
                }
            }
        }));
    }

    /**
     * Keeps its own list, emotions, whose row 0 is the "none" entry; click, download and saved
     * positions all index this list, so row i maps to emotionData entry i-1.
     */
    private class EmotionAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private ArrayList<AnimationsListDownloadInfo> emotions = new ArrayList<>();
        private Context context;
        private OnItemClickListener itemClickListener;

        public EmotionAdapter(Context context, ArrayList<AnimationsListDownloadInfo> list) {
            this.context = context;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            itemClickListener = listener;
        }

        /**
         * Rebuilds the rows: it copies the given list, prepends a fresh selected "none" entry,
         * then optionally restores the saved index. Example: 5 emotions and a saved count of 3
         * give 6 rows with row 3 selected, while a saved count of 0 or 6 leaves "none" selected.
         */
        public void setExpressionData(ArrayList<AnimationsListDownloadInfo> expressions) {
            DebugLog.debug(TAG, "llll setExpressionData");
            emotions.clear();
            if (expressions != null) {
                emotions.addAll(expressions);
            }
            AnimationsListDownloadInfo tietu = new AnimationsListDownloadInfo();
            tietu.animationId = 0;
            tietu.isSelected = true;
            emotions.add(0, tietu);

            if (needShowLastSaved) {
                if (AppSettings.getInstance().getPendingCount() > 0 && AppSettings.getInstance().getPendingCount() < emotions.size()) {
                    emotions.get(0).isSelected = false;
                    emotions.get(AppSettings.getInstance().getPendingCount()).isSelected = true;
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createExpressionHolder(parent, viewType);
        }

        public ExpressionViewHolder createExpressionHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.kk_plugin_tietu_expression_item, parent, false);
            ExpressionViewHolder holder = new ExpressionViewHolder(v);
            // Each item view routes taps to the adapter's onClick, which reads the position stored
            // by setTag during binding.
            v.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((ExpressionViewHolder) holder, position);
        }

        /**
         * Binding has side effects: a selected item that is "none" or downloaded calls the
         * listener, saves its index and records a stat, unless that item was the last one
         * reported.
         */
        public void bindViewHolder(ExpressionViewHolder holder, final int position) {
            final AnimationsListDownloadInfo info = emotions.get(position);
            DebugLog.debug(TAG, "llll onBindViewHolder" + " || position = " + position + "|| isDownloading = " + info.isDownloading + "|| isSelected = " + info.isSelected + "|| download success? " + (info.downLoadStatus == 1));
            if (position == 0) {
                Glide.with(context.getApplicationContext()).load(R.drawable.kk_tietu_expression_none).centerCrop().into(holder.previewImage);
                holder.downloadIcon.setVisibility(GONE);
                holder.progressBar.setVisibility(GONE);
                // Binding "none" while it is selected reports null, so the listener learns that no
                // emotion is chosen; the guard stops repeated rebinds from reporting it again.
                if (info.isSelected && info != notifiedEmotion) {
                    notifiedEmotion = info;
                    if (listener != null) {
                        listener.onEmotionSelected(null);
                    }

                    saveSelectedIndex(0);
                    StatRemark.insertRemark407(null);
                }
            } else {
                Glide.with(context.getApplicationContext()).load(info.previewUrl).centerCrop().into(holder.previewImage);
                if (info.isDownloading) {
                    //显示下载中的进度
                    holder.progressBar.setVisibility(VISIBLE);
                    holder.downloadIcon.setVisibility(GONE);
                } else {
                    holder.progressBar.setVisibility(GONE);
                    // Status 0 means the row is not downloaded or its download failed, so the
                    // download icon is shown.
                    if (info.downLoadStatus == 0) {
                        holder.downloadIcon.setVisibility(VISIBLE);
                    } else if (info.downLoadStatus == 1) {
                        holder.downloadIcon.setVisibility(GONE);

                        //自动触发和点击触发listener都有
                        if (listener != null) {
                            // Only downloaded rows report from binding; a selected row that is
                            // still downloading is reported later by onReady or by the rebind
                            // after onNothingToDo.
                            if (info.isSelected && info != notifiedEmotion) {
                                notifiedEmotion = info;
                                listener.onEmotionSelected(info);

                                saveSelectedIndex(position);
                                StatRemark.insertRemark407(info.getAnimationPreZipName());
                            }
                        }
                    }
                }
            }

            //设置view的选中状态
            holder.previewImage.setSelected(info.isSelected);

            // Holders are reused, so the tag is refreshed on every bind to keep taps mapped to the
            // row currently shown.
            holder.itemView.setTag(position);
        }

        public AnimationsListDownloadInfo getItem(int position) {
            return emotions.get(position);
        }

        /**
         * Selecting here deselects every other row and rebinds, so the previous choice loses its
         * highlight while the new item downloads.
         */
        public void startDownload(int position) {
            DebugLog.debug(TAG, "llll onItemDownloadStart position = " + position);
            emotions.get(position).isDownloading = true;
            emotions.get(position).isSelected = true;
            selectItem(position);
        }

        /**
         * The rebind is what lets bindViewHolder report a selected row once its download
         * completes.
         */
        public void markItemDownloaded(int position) {
            DebugLog.debug(TAG, "llll onItemDownloadComplete position = " + position);
            emotions.get(position).isDownloading = false;
            emotions.get(position).downLoadStatus = 1;//下载成功
            notifyDataSetChanged();
        }

        public void markItemFailed(int position) {
            emotions.get(position).isDownloading = false;
            emotions.get(position).downLoadStatus = 0;//下载失败
            notifyDataSetChanged();
        }

        /**
         * Exactly one row is left selected; the full rebind is what triggers the listener report
         * for a selected downloaded row or "none".
         */
        public synchronized void selectItem(int position) {

            int count = emotions.size();
            for (int i = 0; i < count; i++) {
                if (i == position) {
                    emotions.get(i).isSelected = true;
                } else {
                    emotions.get(i).isSelected = false;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return emotions.size();
        }

        public class ExpressionViewHolder extends RecyclerView.ViewHolder {

            private ImageView previewImage;
            private ImageView downloadIcon;
            private ProgressBar progressBar;

            public ExpressionViewHolder(View itemView) {
                super(itemView);

                previewImage = (ImageView) itemView.findViewById(R.id.tietu_expression_img);
                downloadIcon = (ImageView) itemView.findViewById(R.id.tietu_expression_download_img);
                progressBar = (ProgressBar) itemView.findViewById(R.id.tietu_expression_progress);
            }
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, (Integer) v.getTag());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Negative positions are ignored. With saving off, 0 is stored, which setExpressionData treats
     * as "none"; for example, choosing row 4 stores 4 only when needSaveSelectedIndex is true.
     */
    private void saveSelectedIndex(int position) {
        if (position >= 0) {
            AppSettings.getInstance().setPendingCount(needSaveSelectedIndex ? position : 0);
        }
    }
}
