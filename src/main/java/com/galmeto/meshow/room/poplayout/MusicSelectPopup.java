/*
 * A popup window that lists music entries, each a NoticeMessage whose save directory plus folder
 * name locates its files. It previews the selected entry by looping the first .mp3 found in that
 * folder. selectedIndex is shared by the item click handler, the adapter's highlight and the
 * confirm button. Confirming passes the chosen entry to the listener and stores its roomId in
 * AppSettings, so setMusicList preselects it next time. The MediaPlayer is created in the
 * constructor, stopped and reset on every dismiss, and freed only by release. The expected order
 * is construct, setMusicList, user selection, then confirm or close, with release once the popup
 * is no longer used.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.struct.NoticeMessage;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicSelectPopup extends BasePopupWindow {
	private static final String TAG = MusicSelectPopup.class.getSimpleName();
    private TextView titleRightText;
    private ListView musicList;
    private MusicListAdapter adapter;
    private MusicSelectListener listener;
    private MediaPlayer mediaPlayer;
    /**
     * Resolved during construction, before the constructor body runs, and applied to the title bar
     * in setupTitleBar.
     */
    private int titleBgColor = ResUtil.getColor2(R.color.kk_13121B);
    private int titleTextColor = ResUtil.getColor2(R.color.kk_C3C6CD);
    private View contentView;
    private Context context;
    /**
     * Index of the highlighted entry. It starts at 0, so the first entry is preselected unless a
     * stored roomId matches another one.
     */
    int selectedIndex = 0;
    public interface MusicSelectListener {
        void onConfirm(NoticeMessage music);
        void onClose();
    }

    /**
     * playMusic prepares asynchronously, so playback starts here once preparation finishes.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
			ImLogger.info(TAG,"MusicService play ** onPrepared");
            mp.start();
        }
    };
    /**
     * Loops the preview by seeking back to the start and playing again.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
			ImLogger.info(TAG,"MusicService play ** onCompleted");
            mp.seekTo(0);
            mp.start();
        }
    };

    /**
     * Passes the inflated layout to the superclass and keeps it for the view lookups in initViews.
     * Field initializers, including itemClickListener, run right after super and before initViews
     * needs them.
     */
    private MusicSelectPopup(View contentView, Context context) {
        super(contentView);
        this.context = context;
        this.contentView = contentView;
        setAnimationStyle(R.style.KKRoomPopupLoginAnimation);
    }

    /**
     * The listener is stored after the chained constructor but before any click can happen. The
     * dismiss listener stops the preview without freeing the player, so later playMusic calls can
     * reuse it.
     */
    public MusicSelectPopup(Context context, MusicSelectListener listener) {
        this(LayoutInflater.from(context).inflate(R.layout.kk_dance_music_list, null), context);
        this.listener = listener;
        initViews();
        initPlayer();
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                stopMusic();
            }
        });
    }

    private void initViews() {
        setupTitleBar();
        musicList = (ListView) contentView.findViewById(R.id.music_list);
        adapter = new MusicListAdapter(context);
        musicList.setAdapter(adapter);
        musicList.setOnItemClickListener(itemClickListener);
    }

    private void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
        }
    }

    /**
     * Expects a directory; a missing path or a plain file plays nothing. Any exception from file
     * access or the player is caught and printed, and the call returns without starting playback.
     */
    public void playMusic(String path) {
		ImLogger.info(TAG,"playMusic ** path = " + path);
        if (!TextUtils.isEmpty(path) && mediaPlayer != null) {
            try {
                String mp3Path = null;
                // the path is a folder; the first mp3 file inside it is played
                File file = new File(path);
                if (file.exists() && file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files.length == 0) {
                        return;
                    }
                    // Takes the first entry whose name ends in lowercase ".mp3". File.listFiles
                    // gives no ordering guarantee, so with several mp3 files the choice depends on
                    // the file system.
                    for (int i = 0; i < files.length; i++) {
                        File musicFile = files[i];
                        if (musicFile.exists() && musicFile.getName().endsWith(".mp3")) {
                            mp3Path = musicFile.getAbsolutePath();
                            break;
                        }
                    }
                    if (!TextUtils.isEmpty(mp3Path)) {
                        // Stopping and resetting returns the player to its idle state, which
                        // setDataSource requires even when a preview is already loaded.
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(mp3Path);
                        mediaPlayer.prepareAsync();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike releasePlayer, this keeps the player after reset so it can be given a new source.
     */
    private void stopMusic() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }
    }

    /**
     * After this, mediaPlayer is null and playMusic returns without playing.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Picks what to preview. First it takes the entry at selectedIndex if that index is in range.
     * It then overrides this with the first entry whose roomId equals the stored dance music id,
     * and that entry also becomes selectedIndex. Example: with three entries, selectedIndex 0 and
     * the stored id on the entry at 2, selectedIndex becomes 2 and that entry's folder plays.
     */
    public void setMusicList(List<NoticeMessage> list) {
        if (list != null) {
			int length = list.size();
			String musicPath = null;
			if (length > 0 && selectedIndex < length) {
				NoticeMessage music;
				if (selectedIndex < length) {
					music = list.get(selectedIndex);
				} else {
					music = list.get(0);
				}
				// The save dir and folder name are joined as they are, without adding a separator.
				musicPath = music.getSaveDir() + music.getFolderName();

			}
			// If no roomId matches, selectedIndex keeps its value. If that value is past the end,
			// for example 4 for a three-entry list, nothing plays and confirm does nothing because
			// of its range check.
			for (int i = 0; i < length; i++) {
				NoticeMessage music = list.get(i);
				if (music.roomId == AppSettings.getInstance().getDanceMusicSelectId()) {
					selectedIndex = i;
					musicPath = music.getSaveDir() + music.getFolderName();
					break;
				}
			}
			titleRightText.setEnabled(selectedIndex >= 0);
			adapter.setMusicList(list);
			if (!TextUtils.isEmpty(musicPath)) {
				playMusic(musicPath);
			}
        }
    }

    private void setupTitleBar() {
        RelativeLayout titleLayout = (RelativeLayout) contentView.findViewById(R.id.music_select_title);
        titleLayout.setBackgroundColor(titleBgColor);
        ImageView backView = (ImageView) contentView.findViewById(R.id.left_bt);
        backView.setImageResource(R.drawable.kk_meshow_short_video_close_btn);
        // Closing dismisses first, which stops the preview, and then tells the listener.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        titleRightText = (TextView) contentView.findViewById(R.id.right_bt_text);
        titleRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The range check guards against a selectedIndex left over from a longer list.
                if (selectedIndex >= 0 && adapter != null && selectedIndex < adapter.getCount()) {
                    if (listener != null) {
                        NoticeMessage music = adapter.getMusic(selectedIndex);
                        listener.onConfirm(music);
                        // setMusicList matches this saved roomId to preselect the entry next time.
                        // The id is saved only when a listener is set, while dismiss runs either
                        // way.
                        AppSettings.getInstance().setDanceMusicSelectId(music.roomId);
                    }
                    dismiss();
                }
            }
        });
        // Centers the confirm text in the title bar and clears its margins.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleRightText.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(0, 0, 0, 0);
        titleRightText.setLayoutParams(params);
        titleRightText.setText(R.string.kk_start);
        titleRightText.setEnabled(selectedIndex >= 0);
        ColorStateList textColor = context.getResources().getColorStateList(R.color.kk_music_select_right_text_seletor);
        if (textColor != null) {
            titleRightText.setTextColor(textColor);
        }
        TextView title = (TextView) contentView.findViewById(R.id.kk_title_text);
        title.setText(R.string.kk_select_music);
        title.setTextColor(titleTextColor);
    }

    /**
     * Clears the context and view references and frees the player; after this, playMusic does
     * nothing.
     */
    public void release() {
        context = null;
        contentView = null;
        releasePlayer();
    }

    private class MusicListAdapter extends BaseAdapter {
        List<NoticeMessage> musicList = new ArrayList<>();
        private Context context;
        private Object lock = new Object();

        public MusicListAdapter(Context ctx) {
            context = ctx;
        }

        public void setMusicList(List<NoticeMessage> list) {
            // Keeps the caller's list itself rather than a copy, so later changes to that list
            // appear after the next refresh.
            musicList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return musicList.size();
        }

        @Override
        public Object getItem(int position) {
            return getMusic(position);
        }

        /**
         * Positions past the end give null instead of throwing, and the item click handler checks
         * for that null.
         */
        public NoticeMessage getMusic(int position) {
            return position >= musicList.size() ? null : musicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            synchronized (lock) {
                View view;
                final MusicItemHolder holder;
                // Reuses the holder stored in a recycled row's tag, or inflates a new row and
                // stores a new holder in it.
                if (convertView != null) {
                    view = convertView;
                    holder = (MusicItemHolder) view.getTag();
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.kk_dance_music_select_item, parent, false);
                    holder = new MusicItemHolder(view);
                    view.setTag(holder);
                }
                NoticeMessage music = musicList.get(position);
                if (music != null) {
                    // Every styling property is reset first because a recycled row may have been
                    // the highlighted one; only the row at selectedIndex is then restyled.
                    holder.selectedIcon.setVisibility(View.GONE);
                    holder.lineLayout.setBackgroundColor(ResUtil.getColor2(R.color.kk_10EDEDED));
                    holder.nameText.setText(music.title);
                    holder.authorText.setText(music.content);
                    // musicLength is a duration in seconds, e.g. 95 becomes 95000 ms before
                    // formatting.
                    holder.tagText.setText(CommonUtil.formatDurationShort2(music.musicLength * 1000L));
                    holder.selectedIcon.setVisibility(View.GONE);
                    holder.selectedIcon.setImageResource(0);
                    holder.nameText.setTextColor(ResUtil.getColor2(R.color.kk_ededed));
                    if (selectedIndex == position) {
                        holder.lineLayout.setBackgroundResource(R.drawable.kk_bg_ffd630_to_00ff9800);
                        holder.selectedIcon.setVisibility(View.VISIBLE);
                        holder.nameText.setTextColor(ResUtil.getColor2(R.color.kk_style_color));
                        holder.selectedIcon.setImageResource(R.drawable.kk_music_selected);
                    }
                }
                return view;
            }
        }

        class MusicItemHolder {
            ImageView selectedIcon;
            TextView nameText;
            TextView authorText;
            TextView tagText;
            ImageView lineLayout;

            public MusicItemHolder(View view) {
                selectedIcon = (ImageView) view.findViewById(R.id.right_image);
                nameText = (TextView) view.findViewById(R.id.music_name);
                authorText = (TextView) view.findViewById(R.id.music_author);
                tagText = (TextView) view.findViewById(R.id.tag);
                lineLayout = (ImageView) view.findViewById(R.id.line_layout);
            }
        }
    }


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Tapping the entry that is already selected does nothing, so its preview is not
            // restarted.
            if (selectedIndex != position) {
                selectedIndex = position;
                NoticeMessage music = adapter.getMusic(selectedIndex);
                if (music != null) {
                    String musicPath = music.getSaveDir() + music.getFolderName();
                    // Starts the preview of the newly tapped entry; the notifyDataSetChanged that
                    // follows redraws the rows so the highlight moves.
                    playMusic(musicPath);
                }
                titleRightText.setEnabled(selectedIndex >= 0);
                adapter.notifyDataSetChanged();
            }
        }
    };
}
