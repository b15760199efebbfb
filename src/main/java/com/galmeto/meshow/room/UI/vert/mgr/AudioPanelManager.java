/*
 * Keeps the voice-room mic slots on screen, using a fixed list of six slots in the inner
 * AudioMicAdapter. The slots are shown as one large avatar when exactly one member is seated, and
 * as a grid when two or more are. Callers add and remove members and push mute and volume changes;
 * each change updates the adapter, and then refreshAudioView picks the layout from the seated
 * count. addData and removeMember keep seated members at the front of the list with placeholders
 * behind them, which is what lets the single layout read slot 0. Mic states recorded through
 * addToMicQueue reach the slots whichever of addToMicQueue or addAudioMember runs first.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bangim.frame.util.ImLogger;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.RoomEventListener;
import com.galmeto.kkcommon.struct.ConfigFlags;
import com.galmeto.kkcommon.struct.GiftBundle;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.view.AudioWave;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音房间麦位布局显示
 */
public class AudioPanelManager extends BaseRoomPresenter implements com.galmeto.meshow.room.UI.vert.mgr.RoomEventListener.HostListener {

    private static final String TAG = AudioPanelManager.class.getSimpleName();

    private View rootView;
    private Context context;
    private RelativeLayout audioArea;
    private GridView audioGrid;
    private AudioMicAdapter adapter;

    private ImageView singleActorLeftBg;
    private ImageView singleActorRightBg;
    private View singleActorLayout;
    private View micCloseView;
    private CircleImageView singleActorIcon;
    private AudioWave singleActorWave;

    private RoomEventListener room;
    private AudioPanelListener listener;
    /**
     * Id of the member last shown in the single layout; it stays -1 until showSingleActor sets it,
     * and the avatar click is ignored while it is not positive.
     */
    private long singleActorUserId = -1L;
    /**
     * Set at construction and read by getView to choose between the nickname and the owner label
     * on autoPlay slots.
     */
    private boolean roomOwner = false;
    /**
     * Members recorded by addToMicQueue, only those with state 2. syncMuteState reads them when a
     * member is added to the panel, and onNewRoom and release empty the list.
     */
    private List<RoomMember> micQueue = new ArrayList<>();

    /**
     * Views are looked up at once in initViews, so root must already contain the audio area, the
     * grid and the single-actor layout.
     */
    public AudioPanelManager(Context ctx, View root, RoomEventListener room, AudioPanelListener l, boolean isRoomOwner) {
        ImLogger.info(TAG, "AudioPannelManager create");
        context = ctx;
        this.room = room;
        this.rootView = root;
        this.listener = l;
        this.roomOwner = isRoomOwner;

        initViews();
    }

    private void initViews() {
        audioArea = rootView.findViewById(R.id.audio_area);
        audioGrid = rootView.findViewById(R.id.audio_grid);

        adapter = new AudioMicAdapter();
        audioGrid.setAdapter(adapter);
        // Grid clicks are passed on to the adapter, which ignores placeholder slots.
        audioGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    adapter.onItemClicked(position);
                }
            }
        });

        singleActorLeftBg = rootView.findViewById(R.id.audio_single_actor_left_bg);
        singleActorRightBg = rootView.findViewById(R.id.audio_single_actor_right_bg);
        singleActorLayout = rootView.findViewById(R.id.audio_single_actor_layout);
        micCloseView = rootView.findViewById(R.id.single_mic_close);
        // The icon and the wave are looked up inside the single-actor layout rather than the whole
        // root.
        singleActorIcon = singleActorLayout.findViewById(R.id.single_actor_icon);
        singleActorIcon.setDrawBackground(false);
        singleActorWave = singleActorLayout.findViewById(R.id.single_actor_wave);
        singleActorWave.setSize(CommonUtil.dpToPx(110));

        singleActorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleActorUserId > 0 && listener != null) {
                    listener.onMemberAvatarClick(singleActorUserId);
                }
            }
        });
        singleActorWave.setCicleGender(1);
    }

    public void setAreaVisible(boolean isVisible) {
        // Returns early when the area is already in the requested state, so repeated calls make no
        // visibility change.
        if ((audioArea.getVisibility() == View.VISIBLE) == isVisible) {
            return;
        }
        audioArea.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void addAudioMember(ConfigFlags member) {
        ImLogger.info(TAG, "addAudioMember member = " + member + " ** before  member .isMicMuted" + member.allowShare);
        if (member.settings != null) {
            ImLogger.info(TAG, "addAudioMember member.memberInfo.getUserId() = " + member.settings.getUserId());
        }
        // The area is shown and the saved mic state is copied onto the member before the adapter
        // gets it, so the first draw already shows the right mic-closed icon.
        if (adapter != null) {
            setAreaVisible(true);
            syncMuteState(member);
            ImLogger.info(TAG, "addAudioMember ** after  member .isMicMuted" + member.allowShare);
            adapter.addData(member);
            refreshAudioView();
        }
    }

    public void removeAudioMember(long userId) {
        ImLogger.info(TAG, "removeAudioMember userId = " + userId);
        if (adapter != null) {
            adapter.removeMember(userId);
            // When the last member leaves, the whole area is hidden and refreshAudioView is
            // skipped, so the inner single and grid views keep their last visibility inside the
            // hidden area.
            if (adapter.getMemberCount() == 0) {
                setAreaVisible(false);
            } else {
                refreshAudioView();
            }
        }
    }

    public void clearMembers() {
        if (adapter != null) {
            adapter.clearAll();
            setAreaVisible(false);
        }
    }

    public int getAudioMemberCount() {
        return adapter == null ? 0 : adapter.getMemberCount();
    }

    public void updateMicMuted(final long userId, final boolean isMuted) {
        // Posted to the main thread because it changes adapter data and views. The flag goes into
        // allowShare, the same field that shows the mic-closed icon and blocks the wave.
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setMemberMuted(userId, isMuted);
                    refreshAudioView();
                }
            }
        });
    }

    private void refreshAudioView() {
        if (adapter == null) {
            return;
        }
        // Chooses the layout from the seated count. A count of 0 hides both views. A count of 1
        // shows the single layout with slot 0, which holds the only member because members are
        // kept at the front. Counts of 2 to 6 show the grid.
        if (adapter.getMemberCount() == 0) {
            singleActorLayout.setVisibility(View.GONE);
            audioGrid.setVisibility(View.GONE);
        } else if (adapter.getMemberCount() == 1) {
            showSingleActor(adapter.getMember(0));
        } else {
            showGrid();
        }
    }

    public void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
        if (speakers == null || adapter == null) {
            return;
        }
        // Speaking flags are recomputed for every slot on each callback, and the refresh lets the
        // single layout pick up the new flag too. totalVolume is not read.
        adapter.updateVolumes(speakers);
        refreshAudioView();
    }

    @Override
    protected void onKeyboardVisibility(boolean visible) {
        super.onKeyboardVisibility(visible);
    }

    @Override
    public void onHostIdChanged(long speakerId) {
    }

    @Override
    public void setGameDisabled(boolean isFullVideo) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) audioArea.getLayoutParams();
        // When isFullVideo is false, the area spans the parent width, and addRule with 0 removes
        // the right-align rule. When it is true, the area is pinned right with a 12dp margin and a
        // computed width.
        if (!isFullVideo) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params.rightMargin = 0;
        } else {
            // The difference is computed in ints, multiplied by 9, turned to float by 1f, then
            // divided by 16 and truncated. Example with fallbackWidth 1920, a status bar of 60,
            // dpToPx(75) returning 225 and screenWidth 1080: 1080*495/750 gives 712,
            // 1920-60-225-712 = 923, 923*9 = 8307, and 8307/16 = 519.19, so the width is 519.
            params.width = (int) ((AppConfig.fallbackWidth - CommonUtil.getStatusBarHeight(CommonUtil.getAppContext()) - CommonUtil.dpToPx(75) - AppConfig.screenWidth * 495 / 750) * 9 * 1f / 16);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.rightMargin = CommonUtil.dpToPx(12);
        }
        ImLogger.info(TAG, "fullVideo after  params.width = " + params.width);
        // The params are set again and layout is requested, so the new width takes effect at once.
        audioArea.setLayoutParams(params);
        audioArea.requestLayout();
        audioArea.invalidate();
    }

    /**
     * 同步房间内成员的静音状态
     */
    private void syncMuteState(ConfigFlags member) {
        if (member == null || member.settings == null) {
            return;
        }

        // Linear search by user id where the first match wins. A member with no queued entry keeps
        // the allowShare it arrived with.
        int pos = micQueue.size();
        for (int i = 0; i < pos; i++) {
            ImLogger.info(TAG, "checkAudioMemberState ** member.memberInfo.getUserId() = " + member.settings.getUserId() + " *** mMicQueneList.get(i).getUserId() = " + micQueue.get(i).getUserId() + " *** mMicQueneList.get(i).audioState = " + micQueue.get(i).level2);
            if (member.settings.getUserId() == micQueue.get(i).getUserId()) {
                // A level2 of 0 sets allowShare, which shows the mic-closed icon; any other value
                // clears it.
                member.allowShare = micQueue.get(i).level2 == 0;
                return;
            }
        }
    }

    /**
     * 记录上麦用户，并同步其在麦位上的静音状态
     */
    public void addToMicQueue(RoomMember member) {
        if (member == null) {
            return;
        }
        // Only state 2 entries are recorded; all others are dropped without notice.
        if (member.state != 2) {
            return;
        }
        // contains relies on RoomMember equality, so an entry already in the queue is neither
        // added again nor applied to the slots again.
        if (!micQueue.contains(member)) {
            micQueue.add(member);
            // If the member is already seated, this posted update applies the flag. If not,
            // syncMuteState applies it when addAudioMember runs later.
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null && adapter.getMemberCount() > 0) {
                        adapter.updateMicState(member);
                    }
                }
            });
        }
    }

    /**
     * 只有一位成员上麦时显示单人布局
     */
    private void showSingleActor(ConfigFlags member) {
        // The visibility switch happens before the null check, so a member without settings still
        // replaces the grid with the single layout, unchanged from its last content.
        singleActorLayout.setVisibility(View.VISIBLE);
        audioGrid.setVisibility(View.GONE);
        if (member == null || member.settings == null) {
            return;
        }
        int defIcon;
        // Sex 1 selects the male placeholder and backgrounds; every other value selects the female
        // set.
        if (member.settings.getSex() == 1) {
            defIcon = R.drawable.kk_head_avatar_men;
            singleActorLeftBg.setImageResource(R.drawable.kk_meshow_audio_single_actor_male_left_bg);
            singleActorRightBg.setImageResource(R.drawable.kk_meshow_audio_single_actor_male_right_bg);
        } else {
            defIcon = R.drawable.kk_head_avatar_women;
            singleActorLeftBg.setImageResource(R.drawable.kk_meshow_audio_single_actor_female_left_bg);
            singleActorRightBg.setImageResource(R.drawable.kk_meshow_audio_single_actor_female_right_bg);
        }

        singleActorUserId = member.settings.getUserId();
        Glide.with(KKCommonApplication.getInstance()).load(member.settings.getBigPortraitUrl()).asBitmap().placeholder(defIcon).into(singleActorIcon);
        singleActorLeftBg.setVisibility(View.VISIBLE);
        singleActorRightBg.setVisibility(View.VISIBLE);
        micCloseView.setVisibility(member.allowShare ? View.VISIBLE : View.GONE);
        // The wave runs only while updateVolumes has marked the member as speaking and the
        // mic-closed flag is off; otherwise it is stopped.
        if (member.forceUpdate && !member.allowShare) {
            singleActorWave.setCicleGender(member.settings.getSex());
            singleActorWave.start();
        } else {
            singleActorWave.stop();
        }
    }

    /**
     * 显示多人麦位网格
     */
    private void showGrid() {
        // The wave is stopped before the single layout is hidden, so it does not keep animating
        // off screen.
        singleActorWave.stop();
        singleActorLayout.setVisibility(View.GONE);
        audioGrid.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNewRoom(GiftBundle resetBundle) {
        // With zero members, refreshAudioView hides both inner views, and then the area itself is
        // hidden. The wave and the mic queue are cleared even when the adapter is missing.
        if (adapter != null) {
            adapter.clearAll();
            refreshAudioView();
            setAreaVisible(false);
        }
        singleActorWave.stop();
        micQueue.clear();
    }

    public void release() {
        if (adapter != null) {
            // clearAdapterMembers runs before the listener is dropped, so the listener still
            // receives one last member count of 0.
            adapter.clearAdapterMembers();
        }
        if (this.listener != null) {
            this.listener = null;
        }
        if (micQueue != null) {
            micQueue.clear();
        }
        if (room != null) {
            room = null;
        }
    }

    /**
     * 语音房间麦位布局adapter
     */
    private class AudioMicAdapter extends BaseAdapter {

        /**
         * Holds six entries after construction: seated members first, then placeholders with
         * showHint true.
         */
        private List<ConfigFlags> items;
        /**
         * Number of placeholders in items. getMemberCount is derived as 6 minus this, so it must
         * change in step with every add, remove and clear.
         */
        private int emptySlots = 6;
        /**
         * Mutations of items in addData, removeMember, setMemberMuted, updateVolumes and
         * updateMicState synchronize on this object.
         */
        private Object lock = new Object();
        private LayoutInflater inflater;

        public AudioMicAdapter() {
            initEmptySlots();
            inflater = LayoutInflater.from(context);
        }

        private void initEmptySlots() {
            items = new ArrayList<>(6);
            for (int i = 0; i < 6; i++) {
                ConfigFlags empty = new ConfigFlags();
                empty.showHint = true;
                empty.autoPlay = false;
                items.add(empty);
            }
            //初始空槽个数
            emptySlots = 6;
        }

        /**
         * 添加上麦成员，已在麦位上的成员只更新信息
         */
        public void addData(ConfigFlags item) {
            // Returns without change when all six slots are taken.
            if (item == null || items == null || emptySlots == 0) {
                return;
            }
            synchronized (lock) {
                ImLogger.info(TAG, "addData ** member = " + item.settings);
                boolean hasInPos = false;
                //先遍历集合中是否有跟当前item一样的，如果有则更新，否则直接插入集合
                int n = items.size();
                for (int i = 0; i < n; i++) {
                    ConfigFlags mem = items.get(i);
                    ImLogger.info(TAG, "addData ** mem(" + i + ")= " + mem.settings);
                    // Placeholders are skipped. A seated member with the same user id is only
                    // refreshed, and only when the incoming item is autoPlay.
                    if (mem.showHint || mem.settings == null) {
                        continue;
                    }
                    if (item.settings.getUserId() == mem.settings.getUserId()) {
                        hasInPos = true;
                        if (item.autoPlay) {
                            mem.settings = item.settings;
                            notifyDataSetChanged();
                        }
                    }
                }
                ImLogger.info(TAG, "addData ** hasInPos = " + hasInPos);
                if (!hasInPos) {
                    // A new member takes the place of the last entry, which is a placeholder as
                    // long as members stay at the front and emptySlots is above 0. emptySlots
                    // drops with it.
                    if (items.size() > 0) {
                        int index = items.size() - 1;
                        emptySlots--;
                        items.remove(index);
                    }
                    if (item.autoPlay) {
                        //自动上麦的用户放到第一麦位
                        items.add(0, item);
                    } else {
                        //否则放在不是自动上麦的最后一个位置
                        int index = items.size() - emptySlots;
                        // Because members sit at the front, items.size() - emptySlots is the first
                        // placeholder index. Starting from six placeholders, the first add leaves
                        // size 5 and emptySlots 5 and inserts at 0; the second leaves size 5 and
                        // emptySlots 4 and inserts at 1.
                        items.add(index, item);
                    }

                    if (listener != null) {
                        // The listener receives the new seated count after each new member.
                        listener.onMemberSlotClick(this.getMemberCount());
                    }
                    ImLogger.info(TAG, "AudioMicAdapter addData after mAudioData.size() = " + items.size());
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * 移除用户
         *
         * @param userId 用户id
         */
        public void removeMember(long userId) {
            // Ids of 0 or below are ignored.
            if (items == null || userId <= 0) {
                return;
            }
            synchronized (lock) {
                int index = -1;
                int n = items.size();
                for (int i = 0; i < n; i++) {
                    ConfigFlags info = items.get(i);
                    if (info.settings == null) {
                        continue;
                    }
                    if (info.settings.getUserId() == userId) {
                        index = i;
                        break;
                    }
                }
                // The matched slot is removed and a fresh placeholder is appended at the end,
                // which keeps the remaining members together at the front and in their order.
                if (index >= 0) {
                    items.remove(index);
                    ConfigFlags empty = new ConfigFlags();
                    empty.showHint = true;
                    empty.autoPlay = false;
                    items.add(empty);
                    //空槽增1
                    emptySlots++;
                    if (listener != null) {
                        listener.onMemberSlotClick(this.getMemberCount());
                    }
                }
            }
            // Runs even when no member matched.
            notifyDataSetChanged();
        }

        /**
         * 设置是否静音
         *
         * @param userId  用户id
         * @param isMuted true：静音，false：正常
         */
        public void setMemberMuted(long userId, boolean isMuted) {
            // Returns early when nobody is seated. An unknown id changes nothing but still
            // triggers a redraw.
            if (userId < 0 || items == null || this.getMemberCount() == 0) {
                return;
            }
            synchronized (lock) {
                int pos = items.size();
                for (int i = 0; i < pos; i++) {
                    ConfigFlags mem = items.get(i);
                    if (mem.showHint || mem.settings == null) {
                        continue;
                    }
                    if (mem.settings.getUserId() == userId) {
                        mem.allowShare = isMuted;
                        break;
                    }
                }
                notifyDataSetChanged();
            }
        }

        /**
         * 清空所有成员
         */
        public void clearAll() {
            if (items == null) {
                return;
            }
            // Seated entries are turned back into placeholders in place rather than replaced, so
            // the list keeps six entries. emptySlots returns to 6 and the listener receives 0.
            int n = items.size();
            for (int i = 0; i < n; i++) {
                ConfigFlags item = items.get(i);
                if (!item.showHint) {
                    items.get(i).showHint = true;
                    items.get(i).settings = null;
                    items.get(i).autoPlay = false;
                    items.get(i).forceUpdate = false;
                }
            }
            emptySlots = 6;
            if (listener != null) {
                listener.onMemberSlotClick(this.getMemberCount());
            }
            notifyDataSetChanged();
        }

        /**
         * 更新音量
         */
        public void updateVolumes(IRtcEngineEventHandler.AudioVolumeInfo[] ai) {
            if (items == null || ai == null) {
                return;
            }
            if (items.size() != 0) {
                synchronized (lock) {
                    int n = items.size();
                    for (int i = 0; i < n; i++) {
                        ConfigFlags mem = items.get(i);
                        // Placeholders always have their speaking flag cleared.
                        if ((mem.showHint)) {
                            mem.forceUpdate = false;
                            continue;
                        }
                        // Each occupied slot scans the speaker array. A match on uid, or on uid 0
                        // for the local user's own entry, sets forceUpdate when volume exceeds 30
                        // and stops the scan. Each non-matching entry clears the flag, so a member
                        // absent from the array ends up false. With an empty array the loop never
                        // runs and the previous flag stays.
                        int n2 = ai.length;
                        for (int j = 0; j < n2; j++) {
                            if (mem.settings != null && ((mem.settings.getUserId() == ai[j].uid) || (mem.settings.getUserId() == AppSettings.getInstance().getUserId() && (ai[j].uid == 0)))) {
                                mem.forceUpdate = ai[j].volume > 30;
                                break;
                            } else {
                                mem.forceUpdate = false;
                            }
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        }

        public void updateMicState(RoomMember member) {
            if (member == null) {
                return;
            }
            // Applies the same level2 rule as syncMuteState to the seated member with that id,
            // stopping at the first match.
            if (this.getMemberCount() != 0) {
                synchronized (lock) {
                    int n = items.size();
                    for (int i = 0; i < n; i++) {
                        if (items.get(i).showHint || items.get(i).settings == null) {
                            continue;
                        }
                        if (member.getUserId() == items.get(i).settings.getUserId()) {
                            items.get(i).allowShare = member.level2 == 0;
                            notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }

        /**
         * 获取成员数量,真实上麦用户数量，不包括空麦位
         *
         * @return 成员数量，集合中的空值不算
         */
        public int getMemberCount() {
            // With emptySlots at 4 this returns 2.
            return 6 - emptySlots;
        }

        /**
         * 根据index获取成员
         */
        public ConfigFlags getMember(int index) {
            // Out-of-range indexes give null, which showSingleActor accepts.
            if (index < 0 || index >= items.size()) {
                return null;
            }
            return items.get(index);
        }

        public void clearAdapterMembers() {
            // Goes through the outer adapter field, which is this same adapter once initViews has
            // run.
            if (adapter != null) {
                adapter.clearAll();
            }
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items != null && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AudioMicViewHolder holder;
            // Views are inflated once and reused through the holder stored in the tag. The wave
            // sizes and the 129dp height are set only on inflation, and recycled views keep them.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.kk_meshow_audio_grid_item, parent, false);
                holder = new AudioMicViewHolder();
                holder.emptyPosLayout = convertView.findViewById(R.id.empty_pos_layout);
                holder.emptyPosNum = convertView.findViewById(R.id.empty_pos_num);
                holder.memberLayout = convertView.findViewById(R.id.audio_member_layout);
                holder.memberIcon = convertView.findViewById(R.id.audio_member_icon);
                holder.memberIcon.setDrawBackground(false);
                holder.memberWave = convertView.findViewById(R.id.audio_member_wave);
                holder.memberWave.setSizes(CommonUtil.dpToPx(70), 12, 12);
                holder.memberWave.setCicleGender(1);
                holder.micCloseIcon = convertView.findViewById(R.id.mic_close);
                holder.memberName = convertView.findViewById(R.id.audio_member_name);
                ViewGroup.LayoutParams params = convertView.getLayoutParams();
                //一麦多人的view高度
                params.height = CommonUtil.dpToPx(129);
                convertView.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (AudioMicViewHolder) convertView.getTag();
            }
            ConfigFlags speaker = items.get(position);
            if (holder == null || speaker == null) {
                return convertView;
            }

            // Both branches set the member layout, the placeholder layout and the mic icon,
            // because a recycled view may come from the other state.
            if (speaker.showHint) {
                //空麦
                holder.memberLayout.setVisibility(View.GONE);
                holder.emptyPosLayout.setVisibility(View.VISIBLE);
                holder.micCloseIcon.setVisibility(View.GONE);
                // Placeholders are numbered by position, so with two members seated the first
                // empty slot reads 3.
                holder.emptyPosNum.setText(Integer.toString(position + 1));
                holder.memberWave.stop();
                holder.memberName.setText(context.getResources().getString(R.string.kk_audio_panel_waiting));
                //颜色717482
                holder.memberName.setTextColor(context.getResources().getColor(R.color.kk_717482));
            } else {
                //有用户
                if (speaker.settings != null) {
                    holder.emptyPosLayout.setVisibility(View.GONE);
                    holder.memberLayout.setVisibility(View.VISIBLE);
                    int defIcon = speaker.settings.getSex() == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women;
                    Glide.with(KKCommonApplication.getInstance()).load(speaker.settings.getPortraitUrl()).asBitmap().placeholder(defIcon).into(holder.memberIcon);
                    //自动上麦的麦位在非房主端显示“房主麦位”，否则显示用户昵称
                    if (speaker.autoPlay && !roomOwner) {
                        holder.memberName.setText(context.getResources().getString(R.string.kk_meshow_mic_room_owner_pos_name));
                    } else {
                        holder.memberName.setText(CommonUtil.truncateText(speaker.settings.getNickName(), 6));
                    }
                    //颜色c5c5c5
                    holder.memberName.setTextColor(context.getResources().getColor(R.color.kk_c5c5c5));
                    if (speaker.allowShare) {
                        holder.micCloseIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.micCloseIcon.setVisibility(View.GONE);
                    }
                    // Same rule as the single layout: the wave runs only while the member is
                    // speaking and the mic-closed flag is off.
                    if (speaker.forceUpdate && !speaker.allowShare) {
                        holder.memberWave.setCicleGender(speaker.settings.getSex());
                        holder.memberWave.start();
                    } else {
                        holder.memberWave.stop();
                    }
                }
            }
            return convertView;
        }

        private class AudioMicViewHolder {
            View emptyPosLayout;
            TextView emptyPosNum;
            View memberLayout;
            CircleImageView memberIcon;
            AudioWave memberWave;
            ImageView micCloseIcon;
            TextView memberName;
        }

        private void onItemClicked(int index) {
            // Clicks on placeholders or on entries without settings are ignored.
            if (index >= 0 && index < items.size()) {
                ConfigFlags item = items.get(index);
                if (item.showHint || item.settings == null) {
                    return;
                }
                if (listener != null) {
                    listener.onMemberAvatarClick(item.settings.getUserId());
                }
            }
        }
    }

    /**
     * onMemberSlotClick receives the seated count after adds, removes and clears.
     * onMemberAvatarClick receives the user id of a tapped seated slot or of the single avatar.
     */
    public interface AudioPanelListener {
        void onMemberSlotClick(int memberCount);

        void onMemberAvatarClick(long userId);
    }
}
