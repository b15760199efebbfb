package com.galmeto.meshow.main.videoedit;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.meshow.room.sns.httpparser.VideoMusicParser;
import com.galmeto.meshow.room.sns.request.ProfileRequest;
import com.galmeto.meshow.room.struct.MusicInfo;
import com.galmeto.meshow.room.struct.VideoBgm;

import java.util.ArrayList;
import java.util.List;

/**
 * Background music picker of ShortVideoActivity. The tracks come from the server one page at a
 * time. A tap previews a track through the listener (the activity's MusicService plays and caches
 * it) and a second tap stops it. A previewed track can be used once it is cached; "no music"
 * chooses none.
 */
public class MusicSelectPopup extends PopupWindow {

    private static final int PAGE_SIZE = 20;

    public interface MusicSelectListener {
        /** The popup went away. */
        void onDismiss();

        /** Preview this track. */
        void onMusicSelected(String musicUrl);

        /** Stop the preview. */
        void onPlayStop();

        /** Whether the track is fully cached. */
        boolean isDownloaded(String url);

        /** The track at this url finished caching. */
        void onMusicRemoved(String localPath);

        /** The track to record with; both are null for no music. */
        void onMusicChosen(String musicUrl, String localPath);

        /** Where the cached copy of the track is played from. */
        String getMusicPath(String url);
    }

    private final Context context;
    private final MusicSelectListener listener;
    private final List<MusicInfo> musics = new ArrayList<MusicInfo>();
    private final MusicAdapter adapter = new MusicAdapter();
    private ListView listView;
    private MusicInfo playing;
    private int pageNo = 1;
    private int totalCount;
    private boolean loading;
    private boolean released;

    public MusicSelectPopup(Context context, MusicSelectListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_short_video_music_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        this.listener = listener;
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        View root = getContentView();
        listView = (ListView) root.findViewById(R.id.music_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMusicClick(musics.get(position));
            }
        });
        root.findViewById(R.id.music_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.findViewById(R.id.music_none).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPreview();
                if (MusicSelectPopup.this.listener != null) {
                    MusicSelectPopup.this.listener.onMusicChosen(null, null);
                }
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                stopPreview();
                if (MusicSelectPopup.this.listener != null) {
                    MusicSelectPopup.this.listener.onDismiss();
                }
            }
        });
    }

    /** Shows the picker at the bottom of parent; the first page is loaded on first show. */
    public void showPopup(View parent) {
        if (musics.isEmpty()) {
            loadPage(1);
        }
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void loadPage(final int page) {
        if (loading) {
            return;
        }
        loading = true;
        TaskRegistry.getInstance().submit(new ProfileRequest(context, page, PAGE_SIZE, new ResultCallback<VideoMusicParser>() {
            @Override
            public void onResult(VideoMusicParser parser) {
                loading = false;
                if (released || !parser.isSuccess()) {
                    return;
                }
                pageNo = page;
                totalCount = parser.getTotalCount();
                for (VideoBgm bgm : parser.getBgms()) {
                    MusicInfo info = new MusicInfo();
                    info.setIndex(musics.size());
                    info.setMusicName(bgm.getBgmName());
                    info.setMusicAuthor(bgm.getBgmAuthor());
                    info.setMusicTag(bgm.getBgmTag());
                    info.setUrl(bgm.getBgmUrl());
                    info.setLoaded(listener != null && listener.isDownloaded(bgm.getBgmUrl()));
                    musics.add(info);
                }
                adapter.notifyDataSetChanged();
            }
        }));
    }

    private void onMusicClick(MusicInfo music) {
        if (music == playing) {
            stopPreview();
        } else {
            stopPreview();
            playing = music;
            music.setPlaying(true);
            if (listener != null) {
                listener.onMusicSelected(music.getUrl());
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void stopPreview() {
        if (playing != null) {
            playing.setPlaying(false);
            playing = null;
            if (listener != null) {
                listener.onPlayStop();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /** The track at url is now cached, so it can be used. */
    public void onMusicDownloaded(String url) {
        for (MusicInfo music : musics) {
            if (music.getUrl() != null && music.getUrl().equals(url)) {
                music.setLoaded(true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** Back in the foreground: the track being previewed plays again. */
    public void onActivityResume() {
        if (playing != null && isShowing() && listener != null) {
            listener.onMusicSelected(playing.getUrl());
        }
    }

    /** The preview must not go on in the background. */
    public void onActivityPause() {
        if (playing != null && listener != null) {
            listener.onPlayStop();
        }
    }

    public void release() {
        released = true;
        dismiss();
        musics.clear();
    }

    private class MusicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return musics.size();
        }

        @Override
        public Object getItem(int position) {
            return musics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_short_video_music_item, parent, false);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.music_name);
                holder.author = (TextView) convertView.findViewById(R.id.music_author);
                holder.use = (TextView) convertView.findViewById(R.id.music_use);
                holder.loading = (ProgressBar) convertView.findViewById(R.id.music_loading);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MusicInfo music = musics.get(position);
            holder.name.setText(music.getMusicName());
            holder.author.setText(music.getMusicAuthor());
            // A previewed track shows a spinner until it is cached, then its "use" button.
            holder.loading.setVisibility(music.isPlaying() && !music.isLoaded() ? View.VISIBLE : View.GONE);
            holder.use.setVisibility(music.isPlaying() && music.isLoaded() ? View.VISIBLE : View.GONE);
            holder.use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMusicChosen(music.getUrl(), listener.getMusicPath(music.getUrl()));
                    }
                }
            });
            // The next page is asked for when the last row comes into view.
            if (position == musics.size() - 1 && musics.size() < totalCount) {
                loadPage(pageNo + 1);
            }
            return convertView;
        }
    }

    static class ViewHolder {
        TextView name;
        TextView author;
        TextView use;
        ProgressBar loading;
    }
}
