/*
 * Shows a bottom popup with two tabs: an emotion panel handled by RoomDynamicEmotionLayout and a
 * horizontal list of downloadable animation packages driven by the inner TietuAdapter. The
 * constructor reads package info from DownloadManager2 before any view exists; createView inflates
 * once, wires tabs and list, then picks a tab by simulating a click. Clicking a list row clears
 * the choice through the leading "none" row, selects a package that is ready, or starts a download
 * whose callbacks are posted back to the main looper to update that row. Choices go out through
 * TietuListener and are saved in AppSettings as the current selected id, and setLocked disables
 * the word tab.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.struct.AnimationsListDownloadInfo;
import com.galmeto.kkcommon.util.DownloadManager2;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkpush.PushSettings;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.widget.HorizontalListView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.widget.RoomDynamicEmotionLayout;

import java.util.ArrayList;
import java.util.List;

public class TietuPopup implements View.OnClickListener, PopupContent {
    public static final String TAG = TietuPopup.class.getSimpleName();
    private Context context;
    private int tabIndex = 0;
    /**
     * Passed to the emotion layout only while the view is first created, so it has to be set
     * before createView.
     */
    private boolean needShowLastSaved = false;
    /**
     * While true, the word tab ignores clicks and keeps the locked text color applied by
     * setLocked.
     */
    private boolean isLocked = false;
    private HorizontalListView tietuListView;
    private TextView expressionButton;
    private TextView wordButton;
    private View rootView;
    private RoomDynamicEmotionLayout emotionLayout;
    private TietuListener listener;
    private DownloadManager2 downloadManager;
    private TietuAdapter tietuAdapter;
    /**
     * The raw package list; the adapter keeps its own list holding the same info objects plus an
     * extra "none" row in front.
     */
    private List<AnimationsListDownloadInfo> tietuData;
    /**
     * Handler on the context's main looper, used to move view updates from setLocked and download
     * callbacks onto the UI thread.
     */
    private Handler mainHandler;
    private View bottomBar;

    public TietuPopup(Context context, TietuListener listener) {
        this.context = context;
        this.listener = listener;
        downloadManager = DownloadManager2.getInstance();
        mainHandler = new Handler(this.context.getMainLooper());
        // Runs before any view exists, so setTietuData here only stores the list; the adapter and
        // buttons are still null.
        loadTietuData();
    }

    @Override
    public void onClick(View v) {
        // The emotion tab always highlights itself, but resets the word tab's look only when
        // unlocked, so the locked color stays in place.
        if (v.getId() == R.id.expression_texture_btn) {
            expressionButton.setBackgroundResource(R.drawable.kk_meshow_push_room_beauty_btn);
            expressionButton.setTextColor(context.getResources().getColor(R.color.kk_style_color));
            expressionButton.setSelected(true);
            if (!isLocked) {
                wordButton.setTextColor(Color.WHITE);
                wordButton.setBackgroundResource(R.color.kk_black_85);
            }
            // Emotion data is loaded lazily, the first time this tab is opened with an empty
            // panel.
            if (emotionLayout == null || emotionLayout.getEmotionData() == null || emotionLayout.getEmotionData().size() == 0) {
                emotionLayout.loadEmotionData();
            }
            emotionLayout.setVisibility(View.VISIBLE);
            tietuListView.setVisibility(View.GONE);
            StatRemark.insertPage("407", "40700");
        } else if (v.getId() == R.id.word_texture_btn) {
            // When locked the click is dropped entirely, so both tabs and the visible panel stay
            // as they were.
            if (isLocked) {
                return;
            }
            wordButton.setBackgroundResource(R.drawable.kk_meshow_push_room_beauty_btn);
            wordButton.setTextColor(context.getResources().getColor(R.color.kk_style_color));
            expressionButton.setSelected(false);
            expressionButton.setTextColor(Color.WHITE);
            expressionButton.setBackgroundResource(R.color.kk_black_85);
            // Package info is reloaded only when the current list is null or empty.
            if (tietuData == null || tietuData.size() == 0) {
                loadTietuData();
            }
            emotionLayout.setVisibility(View.GONE);
            tietuListView.setVisibility(View.VISIBLE);
            StatRemark.insertPage("408", "40800");
        }
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
        // The flag changes at once but the color is applied later on the main thread; once
        // unlocked, the color follows whether the list panel is visible, matching the highlight
        // onClick gives the word tab.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (wordButton != null) {
                    if (isLocked) {
                        wordButton.setTextColor(context.getResources().getColor(R.color.kk_333333));
                    } else {
                        if (tietuListView != null && tietuListView.getVisibility() == View.VISIBLE) {
                            wordButton.setTextColor(context.getResources().getColor(R.color.kk_style_color));
                        } else {
                            wordButton.setTextColor(Color.WHITE);
                        }
                    }
                }
            }
        });
    }

    /**
     * 加载贴图信息
     */
    public void loadTietuData() {
        // Reads through the DownloadManager2 singleton directly; the downloadManager field comes
        // from the same getInstance call.
        tietuData = DownloadManager2.getInstance().getZipInfos();
        setTietuData(tietuData);
    }

    public void setTietuData(List<AnimationsListDownloadInfo> data) {
        ImLogger.debug(TAG, "llll setTietuChoiceData");
        this.tietuData = data;
        // Before createView there is no adapter, so the data waits in tietuData and is handed over
        // when the adapter is built.
        if (tietuAdapter != null) {
            tietuAdapter.setData(tietuData);
        }
        // Shows the list unless the emotion tab is selected; before createView the buttons are
        // null and nothing changes.
        if (expressionButton != null && !expressionButton.isSelected()) {
            tietuListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置表情包数据
     */
    public void setExpressionData(ArrayList<AnimationsListDownloadInfo> data) {
        ImLogger.debug(TAG, "llll setExpressionData");
        // Before createView the emotion layout does not exist, so the data is dropped.
        if (emotionLayout != null) {
            emotionLayout.setEmotionData(data);
        }
    }

    public void setNeedShowLastSaved(boolean showLastSaved) {
        this.needShowLastSaved = showLastSaved;
    }

    private RoomDynamicEmotionLayout.EmotionSelectListener emotionListener = new RoomDynamicEmotionLayout.EmotionSelectListener() {
        @Override
        public void onEmotionSelected(AnimationsListDownloadInfo info) {
            if (listener != null) {
                listener.onEmotionClicked(info);
            }
        }
    };
    /**
     * Call this to initialize view.
     */
    @Override
    public View createView() {
        // Views are inflated and wired only once; later calls reuse them but still rerun the tab
        // choice below.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_room_tietu_pop_layout, null);
            tietuListView = (HorizontalListView) rootView.findViewById(R.id.kk_room_tietu_choice_list);
            emotionLayout = (RoomDynamicEmotionLayout) rootView.findViewById(R.id.kk_room_emotion_layout);
            emotionLayout.setIsNeedShowLastSaved(needShowLastSaved);
            emotionLayout.setListener(emotionListener);
            expressionButton = (TextView) rootView.findViewById(R.id.expression_texture_btn);
            wordButton = (TextView) rootView.findViewById(R.id.word_texture_btn);
            bottomBar = rootView.findViewById(R.id.kk_room_tietu_bottom);
            expressionButton.setOnClickListener(this);
            wordButton.setOnClickListener(this);

            // An empty list keeps the adapter usable when no package info has been loaded yet; it
            // then shows only the "none" row.
            if (tietuData == null) {
                tietuData = new ArrayList<>();
            }
            tietuAdapter = new TietuAdapter(context, tietuData);
            tietuListView.setAdapter(tietuAdapter);
            tietuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    ImLogger.debug(TAG,"llll onItemClick");
                    if (tietuAdapter != null) {
                        final AnimationsListDownloadInfo clickInfo = (AnimationsListDownloadInfo) tietuAdapter.getItem(position);
                        // Row 0 is the "none" entry that setData inserts, so clicking it clears
                        // the current choice instead of loading anything.
                        if(position == 0){
                            tietuAdapter.selectItem(position);
                        }else if (clickInfo.zipStatus == 1 && !clickInfo.isDownloading) {
                            //download success
                            ImLogger.debug(TAG, "llll setSelect");
                            tietuAdapter.selectItem(position);
                        } else {
                            // A second click while this row is downloading is ignored, so only one
                            // load per row runs at a time.
                            if(clickInfo.isDownloading) return;
                            tietuAdapter.setDownloading(position);
                            // Each callback posts its adapter update to mainHandler, so the row
                            // flags and notifyDataSetChanged run on the main thread whatever
                            // thread calls back.
                            downloadManager.loadAnimation(clickInfo, new DownloadManager2.AnimationLoadCallback() {
                                @Override
                                public void onReady() {
                                    ImLogger.debug(TAG, "llll onZipSuccess");
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            tietuAdapter.onDownloadComplete(position);
                                        }
                                    });
                                }

                                @Override
                                public void onError() {
                                    ImLogger.debug(TAG, "llll onFail");
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            tietuAdapter.onDownloadFailed(position);
                                        }
                                    });
                                }

                                // This case only logs and leaves the row's flags as they are.
                                @Override
                                public void onNothingToDo() {
                                    ImLogger.debug(TAG, "llll onDownloadSuccess");
                                }
                            });
                        }
                    }
                }
            });
        }
        // Emotions are offered only with the front camera on an SDK level above 19; otherwise the
        // bar and panel are hidden and the word tab is opened. performClick runs onClick, so the
        // chosen tab is highlighted and its data loaded, except that a locked word tab ignores the
        // click.
        if (PushSettings.getInstance().isFrontCamera() && Build.VERSION.SDK_INT > 19) {
            bottomBar.setVisibility(View.VISIBLE);
            emotionLayout.setVisibility(View.VISIBLE);
            expressionButton.performClick();
        } else {//不展示表情包功能
            bottomBar.setVisibility(View.GONE);
            emotionLayout.setVisibility(View.GONE);
            wordButton.performClick();
        }

        return rootView;
    }

    @Override
    public void release() {
        // Selection flags are cleared without notifyDataSetChanged, so rows lose their highlight
        // only on the next redraw; the id saved in AppSettings is left untouched.
        if (tietuAdapter != null) {
            tietuAdapter.clearSelection();
        }
    }

    @Override
    public int getWidth() {
        // Both explicit sizes are 0; getDefaultWidth and getDefaultHeight supply full width and
        // wrap-content height.
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getDefaultHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getDefaultWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public Drawable getBackground() {
        return new ColorDrawable(context.getResources().getColor(R.color.kk_black_75));
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    /**
     * Adapter over its own list of package infos with a "none" row at index 0; per-row isSelected,
     * zipStatus and isDownloading live on the info objects themselves, shared with tietuData.
     */
    private class TietuAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<AnimationsListDownloadInfo> items = new ArrayList<AnimationsListDownloadInfo>();
        public TietuAdapter(Context context, List<AnimationsListDownloadInfo> items) {
            this.context = context;
            setData(items);
        }

        /**
         * A null list is ignored and the old rows stay. Otherwise the rows are rebuilt with a
         * fresh, selected "none" row (zipStatus 1) in front, so source index i shows at position
         * i+1; three packages give four rows, with the second package at position 2.
         */
        public void setData(List<AnimationsListDownloadInfo> items) {
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);

                AnimationsListDownloadInfo none = new AnimationsListDownloadInfo();
                none.animationId = 0;
                none.animationName = context.getResources().getString(R.string.kk_none);
                none.isSelected = true;
                none.zipStatus = 1;

                this.items.add(0, none);
                notifyDataSetChanged();
            }
        }

        /**
         * Position 0 saves -1 in AppSettings, reports onTietuCleared(null) and leaves only the
         * "none" row selected. Any other position becomes the only selected row, and its pre-zip
         * name is parsed as the saved id: "12" gives 12, while a non-numeric name gives -1.
         */
        public void selectItem(int position){
            int count = items.size();
            int id = -1;
            if(position == 0){
                AppSettings.getInstance().setShareCurrentSelectTietuId(-1);
                listener.onTietuCleared(null);
                for (int i = 0; i < count; i++) {
                    items.get(i).isSelected = false;
                }
                items.get(0).isSelected = true;
                StatRemark.insertPage("408", "40801");
                notifyDataSetChanged();
            } else {
                for (int i = 0; i < count; i++) {
                    if (i == position) {
                        items.get(i).isSelected = true;
                        try {
                            id = Integer.parseInt(items.get(i).getAnimationPreZipName());
                        } catch (Exception e) {
                            e.printStackTrace();
                            id = -1;
                        }
                        AppSettings.getInstance().setShareCurrentSelectTietuId(id);
                        // The id is saved either way, but the listener call and the stat with row
                        // position and animationId happen only when a listener is set.
                        if(listener != null) {
                            listener.onTietuSelected(items.get(i));
                            StatRemark.insertRemark408(i, items.get(i).animationId);
                        }
                    } else {
                        items.get(i).isSelected = false;
                    }
                }
                notifyDataSetChanged();
            }
        }

        public void clearSelection() {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).isSelected = false;
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null rather than throwing.
            if (position < 0 || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_plugin_tietu_choice_item, null);
                h = new ViewHolder();
                h.iconView = (ImageView) convertView.findViewById(R.id.kk_tietu_icon);
                h.titleView = (TextView) convertView.findViewById(R.id.kk_tietu_title);
                h.downloadIcon = (ImageView) convertView.findViewById(R.id.tietu_word_download_img);
                h.progressBar = (ProgressBar) convertView.findViewById(R.id.kk_tieti_word_progress);
                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
            }

            if (position < items.size()) {
                AnimationsListDownloadInfo item = items.get(position);
                if (item != null) {
                    // The "none" row gets a fixed icon. Because of view recycling, rows at other
                    // positions keep whatever background a reused view last had. Their icon is
                    // always loaded from the preview URL, and a missing URL clears it.
                    if (position == 0) {
                        h.downloadIcon.setVisibility(View.GONE);
                        h.iconView.setImageResource(R.drawable.kk_tietu_word_none);
                        h.iconView.setBackgroundResource(R.drawable.kk_plugin_tietu_icon_bg);
                    }
                    if (item.animationName != null) {
                        h.titleView.setText(item.animationName);
                        h.titleView.setTextColor(item.isSelected ?
                                TietuPopup.this.context.getResources().getColor(R.color.kk_style_color) :
                                Color.WHITE);
                    }
                    if (item.previewUrl != null || position != 0) {
                        Glide.with(context.getApplicationContext()).load(item.previewUrl)
                                .into(h.iconView);
                    }
                    h.iconView.setSelected(item.isSelected);
                    // The download badge shows while zipStatus is anything but 1; during a
                    // download the progress bar takes its place.
                    if (item.zipStatus == 1) {
                        h.downloadIcon.setVisibility(View.GONE);
                    } else {
                        h.downloadIcon.setVisibility(View.VISIBLE);
                    }
                    if (item.isDownloading) {
                        h.progressBar.setVisibility(View.VISIBLE);
                        h.downloadIcon.setVisibility(View.GONE);
                    } else {
                        h.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }

        /**
         * Marks the row busy so the badge turns into a progress bar and further clicks are ignored
         * until a callback resets it.
         */
        public void setDownloading(int position) {
            AnimationsListDownloadInfo info = (AnimationsListDownloadInfo) getItem(position);
            info.isDownloading = true;
            notifyDataSetChanged();
        }

        public void onDownloadComplete(int position) {
            AnimationsListDownloadInfo info = (AnimationsListDownloadInfo) getItem(position);
            info.isDownloading = false;
            // zipStatus 1 makes the next click select the row instead of loading again.
            info.zipStatus = 1;
            notifyDataSetChanged();
        }

        public void onDownloadFailed(int position) {
            AnimationsListDownloadInfo info = (AnimationsListDownloadInfo) getItem(position);
            info.isDownloading = false;
            // zipStatus 0 brings back the download badge, and the next click retries the load.
            info.zipStatus = 0;
            notifyDataSetChanged();
        }

        public class ViewHolder {
            ImageView iconView;
            TextView titleView;
            ImageView downloadIcon;
            ProgressBar progressBar;
        }
    }

    /**
     * onTietuCleared receives null from selectItem; onEmotionClicked carries the emotion picked in
     * the emotion panel.
     */
    public interface TietuListener {
        void onTietuSelected(AnimationsListDownloadInfo tietuInfo);
        void onTietuCleared(AnimationsListDownloadInfo tietuInfo);
        void onEmotionClicked(AnimationsListDownloadInfo emotionInfo);
    }
}
