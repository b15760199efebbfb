package com.galmeto.meshow.push.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.popup.PopupContent;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The pusher's mic list: users asking for the mic (state 1) can be accepted, users on the mic
 * (state 2) can be muted or taken off. An accepted user stays "pending up" until the server
 * reports state 2 for him.
 */
public class MicListPopup implements PopupContent {

	/** Hands the popup the bottom bar's current on-mic list when it is built. */
	public interface MicListSource {
		ArrayList<RoomMember> getMicList();
	}

	private final Context context;
	private final MicListSource source;
	/** Program rooms cannot open the mic; the empty view then says so. */
	private final boolean programMode;
	private RoomCallbacks.RoomCallback listener;

	private View contentView;
	private ListView listView;
	private TextView emptyView;

	private final List<RoomMember> micList = new ArrayList<RoomMember>();
	private final HashSet<Long> pendingUps = new HashSet<Long>();
	/** Mic state per user as reported by updateMicMute: 0 muted, 1 speaking. */
	private final HashMap<Long, Integer> muteStates = new HashMap<Long, Integer>();
	private boolean micEnabled;
	private int micMode;

	public MicListPopup(Context context, MicListSource source, boolean programMode) {
		this.context = context;
		this.source = source;
		this.programMode = programMode;
	}

	public void setListener(RoomCallbacks.RoomCallback listener) {
		this.listener = listener;
	}

	public void setMicList(List<RoomMember> list) {
		micList.clear();
		if (list != null)
			micList.addAll(list);
		refresh();
	}

	public void setMicEnabled(boolean enabled) {
		micEnabled = enabled;
		refresh();
	}

	/** The bottom bar style; style 3 shows the list without the mute buttons (audio-only push). */
	public void setMicMode(int mode) {
		micMode = mode;
		refresh();
	}

	public void clearPendingUps() {
		pendingUps.clear();
	}

	public void removePendingUp(long userId) {
		pendingUps.remove(userId);
	}

	public void updateMicMute(long userId, int micState) {
		muteStates.put(userId, micState);
		refresh();
	}

	private void refresh() {
		if (contentView == null)
			return;
		adapter.notifyDataSetChanged();
		if (!micEnabled || micList.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			if (programMode)
				emptyView.setText(R.string.kk_meshow_push_in_prog_not_enable_mic_tip);
			else
				emptyView.setText(micEnabled ? R.string.kk_mic_list : R.string.kk_close_mic_list);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public View createView() {
		contentView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_push_mic_pop, null);
		listView = (ListView) contentView.findViewById(R.id.mic_list);
		emptyView = (TextView) contentView.findViewById(R.id.tips);
		listView.setAdapter(adapter);
		if (source != null && micList.isEmpty())
			setMicList(source.getMicList());
		else
			refresh();
		return contentView;
	}

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return micEnabled ? micList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return micList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_push_mic_list_item, parent, false);
			final RoomMember member = micList.get(position);
			final long userId = member.getUserId();
			((TextView) convertView.findViewById(R.id.name)).setText(member.getNickname());
			TextView stateView = (TextView) convertView.findViewById(R.id.mic_state);
			View accept = convertView.findViewById(R.id.accept);
			View kick = convertView.findViewById(R.id.refuse);
			View mute = convertView.findViewById(R.id.mute);

			boolean onMic = member.state == 2;
			boolean pending = pendingUps.contains(userId);
			stateView.setText(onMic ? R.string.kk_meshow_mic_status_connected_timing : R.string.kk_meshow_mic_status_requesting);
			// An applicant already accepted waits for the server, so he cannot be accepted twice.
			accept.setVisibility(!onMic && !pending ? View.VISIBLE : View.GONE);
			kick.setVisibility(onMic || pending ? View.VISIBLE : View.GONE);
			mute.setVisibility(onMic && micMode != 3 ? View.VISIBLE : View.GONE);
			Integer micState = muteStates.get(userId);
			final boolean muted = micState != null && micState == 0;
			mute.setSelected(muted);

			accept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener == null)
						return;
					if (!listener.canAcceptMic()) {
						CommonUtil.showToastSafely(context.getString(R.string.kk_allow_mic_tip));
						return;
					}
					pendingUps.add(userId);
					listener.onUserMicChanged(userId, true);
					notifyDataSetChanged();
				}
			});
			kick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener == null)
						return;
					pendingUps.remove(userId);
					listener.onUserMicChanged(userId, false);
				}
			});
			mute.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onUserMicMuted(userId, !muted);
				}
			});
			return convertView;
		}
	};

	@Override
	public boolean isFocusable() {
		return true;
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
	public void release() {
		contentView = null;
	}

	@Override
	public int getDefaultWidth() {
		return LayoutParams.MATCH_PARENT;
	}

	@Override
	public int getDefaultHeight() {
		return LayoutParams.WRAP_CONTENT;
	}

	@Override
	public int getAnimationStyle() {
		return R.style.KKRoomPopupLoginAnimation;
	}

	@Override
	public Drawable getBackground() {
		return context.getResources().getDrawable(R.color.kk_black_75);
	}
}
