/*
 * Searches rooms by a typed keyword and lists the matches, each row opening either a room or the
 * owner's page. The search button and the retry link both build a ServerTask for the keyword and
 * add it to requester. onMsg treats a message of type 10002008 as the search reply: it fills
 * RoomAdapter, then posts to uiHandler, which switches the result area between list, empty text
 * and error text. RoomAdapter loads avatars from a file cache keyed by URL hash and keeps decoded
 * bitmaps behind soft references. onStop pauses loading and recycles those bitmaps, onResume
 * unpauses, and onDestroy unregisters from MessageCenter and tears the adapter down.
 */
package com.galmeto.meshow.main.liveroom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.Global;
import com.galmeto.kkcommon.activity.BaseListActivity;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.download.DownloadManager2;
import com.galmeto.kkcommon.download.DownloadTask;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.PendingRequestQueue;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.HttpManager;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers with MessageCenter in onCreate using this listener and unregisters in onDestroy with
 * the returned token.
 */
public class RoomSearch extends BaseListActivity implements MessageCenter.MessageListener {

	private final String TAG = "RoomSearch";

	private ListView resultList;

	private View divider;

	private RoomAdapter adapter;

	private ProgressBar progressBar;

	private TextView errorInfo;

	private TextView titleText;

	private EditText searchEdit;

	private Button searchButton;

	private ImageView clearButton;

	/**
	 * Created in onCreate and nulled in onDestroy; every visibility change onMsg asks for goes
	 * through it as one of the three message codes below.
	 */
	private Handler uiHandler;

	/**
	 * Token returned by registerListener; onDestroy needs it to unregister.
	 */
	private String msgToken;

	/**
	 * Last keyword actually sent; the search button skips a repeat of it, and the retry link
	 * resends it.
	 */
	private String keyword;

	/**
	 * The three what-codes below each select one state of the result area in uiHandler.
	 */
	private final int msgError = 2;

	private final int msgEmpty = 3;

	private final int msgResult = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_room_search);
		initViews();
		msgToken = MessageCenter.getInstance().registerListener(this);

		// Each case sets the visibility of the list, divider, progress bar and info text together,
		// so exactly one state shows at a time.
		uiHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case msgError:
					resultList.setVisibility(View.GONE);
					divider.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					errorInfo.setVisibility(View.VISIBLE);
					String errorTips = getString(R.string.kk_please_retry);
					// The server error text is followed by the retry tip; String.valueOf turns a
					// null obj into the text "null".
					String errorText = String.valueOf(msg.obj) + errorTips;
					SpannableString errorSpannable = new SpannableString(
							errorText);
					ClickableSpan clicker = new ClickableSpan() {

						@Override
						public void onClick(View widget) {
							DebugLog.info(TAG, "txt onClick and retry");
							resultList.setVisibility(View.GONE);
							divider.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
							errorInfo.setVisibility(View.VISIBLE);
							errorInfo.setText(R.string.kk_loading);
							ServerTask task = HttpManager.getInstance()
									.buildBindRequest(keyword);
							// buildBindRequest may return null; then nothing is sent and the
							// "loading" state stays on screen.
							if (task != null) {
								requester.addRequest(task);
							}

						}
					};
					// Only the span starting at CommonUtil.spanStart(length) is clickable, so just the
					// trailing retry hint reacts to taps; LinkMovementMethod below is needed for
					// the span to receive clicks.
					errorSpannable.setSpan(clicker, CommonUtil.spanStart(errorSpannable
							.length()), errorSpannable.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					errorInfo.setText(errorSpannable);
					errorInfo.setMovementMethod(LinkMovementMethod
							.getInstance());
					break;
				case msgEmpty:
					resultList.setVisibility(View.GONE);
					divider.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					errorInfo.setVisibility(View.VISIBLE);
					// arg1 carries a string resource id, so setText(int) looks the text up.
					errorInfo.setText(msg.arg1);
					break;
				case msgResult:
					resultList.setVisibility(View.VISIBLE);
					divider.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					errorInfo.setVisibility(View.GONE);
					break;
				}
			}
		};
		// Nothing in the result area shows until the first search.
		resultList.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		errorInfo.setVisibility(View.GONE);
	}

	/**
	 * Setting empty text fires afterTextChanged, which hides the clear button again.
	 */
	public void onClear(View v) {
		if (searchEdit != null) {
			searchEdit.setText("");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.onCancel();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (adapter != null) {
			adapter.onBegin();
		}
	}

	/**
	 * Must run before the Handler or any click listener touches the view fields; onCreate calls it
	 * first.
	 */
	private void initViews() {
		titleText = (TextView) findViewById(R.id.kk_title_text);
		titleText.setText(R.string.search_title);
		ImageView backButton = (ImageView) findViewById(R.id.left_bt);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtil.hideSoftInput(RoomSearch.this, searchEdit);
				finish();
			}
		});
		View rightButton = findViewById(R.id.right_bt);
		rightButton.setVisibility(View.INVISIBLE);

		resultList = getListView();
		divider = findViewById(R.id.line);
		adapter = new RoomAdapter(this);
		resultList.setAdapter(adapter);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		errorInfo = (TextView) findViewById(R.id.error_info);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchButton = (Button) findViewById(R.id.search_btn);
		this.clearButton = (ImageView) findViewById(R.id.search_clear);
		clearButton.setVisibility(View.GONE);

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only non-empty text that differs from keyword starts a request; tapping search
				// twice for "abc" sends one request, even if the first failed.
				if (searchEdit.getText().length() > 0) {
					String newKeyword = searchEdit.getText().toString();
					if (!TextUtils.isEmpty(newKeyword)
							&& !newKeyword.equals(keyword)) {
						keyword = newKeyword;
						resultList.setVisibility(View.GONE);
						divider.setVisibility(View.GONE);
						// The title shows the keyword between curly quotes after the search title.
						titleText.setText(getString(R.string.search_title)
								+ "“" + keyword + "”");
						progressBar.setVisibility(View.VISIBLE);
						errorInfo.setVisibility(View.VISIBLE);
						errorInfo.setText(R.string.searching);
						CommonUtil.hideSoftInput(RoomSearch.this, searchEdit);
						ServerTask task = HttpManager.getInstance()
								.buildBindRequest(keyword);
						if (task != null) {
							requester.addRequest(task);
						}
					}
				}
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable e) {
				// The clear button is visible only while the field holds text.
				if (searchEdit.getText().length() <= 0) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageCenter.getInstance().unregisterListener(msgToken);
		msgToken = null;
		if (adapter != null) {
			adapter.onEnd();
		}
		adapter = null;
		if (resultList != null) {
			resultList.setAdapter(null);
		}
		resultList = null;
		progressBar = null;
		errorInfo = null;
		uiHandler = null;
		requester.flushRequests();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// getItemId is always 0, so the row is looked up by position.
		RoomNode room = (RoomNode) adapter.getItem(position);
		enterRoom(room);
	}

	private void enterRoom(RoomNode item) {
		// The user's own room with a bind count of zero or less opens the apply page in a web view
		// instead of the room.
		if (item.userId == AppSettings.getInstance().getCurrentUserId()
				&& CommonSettings.getInstance().getRoomBindCount() <= 0) {
			Intent intent = new Intent(this, ActionWebview.class);
			intent.putExtra("ActionWebview.url",
					SnsUrlBuilder2.getApplyActorUrl());
			intent.putExtra("ActionWebview.title",
					getString(R.string.my_liveroom_request));
			startActivity(intent);
		} else {
			try {
				Global.loginCount = 13;
				Intent intent = CommonUtil.buildEnterRoomIntent(this, item.userId,
						item.roomId, item.roomSource, item.streamType,
						item.enterFrom);
				// lastUpdateTime holds the last entered user id; at 0 no flag is added and it
				// stays 0. With it at 42, tapping user 42 reorders the existing screen to the
				// front, while tapping user 7 uses SINGLE_TOP and stores 7.
				if (Global.lastUpdateTime != 0) {
					if (Global.lastUpdateTime == item.userId) {
						Global.lastUpdateTime = item.userId;
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					} else if (Global.lastUpdateTime != item.userId) {
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						Global.lastUpdateTime = item.userId;
					}
				}
				CommonUtil.enterRoom(this, intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Keeps its own copy of the results and a separate row count; the StateListener callbacks act
	 * as resume (onCancel), pause (onBegin) and teardown (onEnd).
	 */
	class RoomAdapter extends BaseAdapter implements StateListener {

		private Context context;

		private ArrayList<RoomNode> items;

		/**
		 * getCount returns this rather than items.size(); setData sets it, and onEnd zeroes it
		 * once items is gone.
		 */
		private int count;

		/**
		 * While true, loadAvatar shows only default avatars.
		 */
		private boolean paused;

		/**
		 * Decoded avatars keyed by URL; soft references let the collector reclaim them under
		 * memory pressure.
		 */
		private HashMap<String, SoftReference<Bitmap>> bitmapCache;

		RoomAdapter(Context context) {
			this.context = context;
			this.items = new ArrayList<RoomNode>();
			this.bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
		}

		/**
		 * A null or empty list is ignored and leaves the previous results shown. The elements are
		 * copied into items, so onMsg clearing its own list afterwards does not empty the adapter.
		 */
		void setData(ArrayList<RoomNode> data) {
			if (data == null || data.size() == 0) {
				return;
			}
			items.clear();
			items.addAll(data);
			count = items.size();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored in the tag of a recycled row to avoid repeated findViewById
			// calls.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.kk_meshow_my_fans_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				viewHolder.levelView = (ImageView) convertView
						.findViewById(R.id.a_lv);
				viewHolder.arrowView = (ImageView) convertView
						.findViewById(R.id.item_arrow);
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.richLevelView = (ImageView) convertView
						.findViewById(R.id.r_lv);
				viewHolder.luckIdText = (TextView) convertView
						.findViewById(R.id.luck_id);
				viewHolder.liveStateText = (TextView) convertView
						.findViewById(R.id.live_state);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final RoomNode item = items.get(position);
			viewHolder.nameText.setText(item.roomName);
			// -1 means no icon; INVISIBLE keeps the icon's space so row layout stays aligned.
			int levelResId = CommonUtil.getActorLevelIcon(item.actorLevel);
			if (levelResId != -1) {
				viewHolder.levelView.setVisibility(View.VISIBLE);
				viewHolder.levelView.setImageResource(levelResId);
			} else {
				viewHolder.levelView.setVisibility(View.INVISIBLE);
			}
			int richLevelResId = CommonUtil.getRichLevelIcon(item.richLevel);
			if (richLevelResId != -1) {
				viewHolder.richLevelView.setVisibility(View.VISIBLE);
				viewHolder.richLevelView.setImageResource(richLevelResId);
			} else {
				viewHolder.richLevelView.setVisibility(View.INVISIBLE);
			}
			loadAvatar(viewHolder.avatar, item);
			// Only a positive luckId is shown.
			if (item.luckId > 0) {
				viewHolder.luckIdText.setVisibility(View.VISIBLE);
				viewHolder.luckIdText.setText(String.valueOf(item.luckId));
			} else {
				viewHolder.luckIdText.setVisibility(View.GONE);
			}
			// The live label shows only for playState 1 or 2.
			if (item.playState == 1 || item.playState == 2) {
				viewHolder.liveStateText.setVisibility(View.VISIBLE);
			} else {
				viewHolder.liveStateText.setVisibility(View.GONE);
			}
			// Set again on every bind so a recycled row opens the page of the item it now shows.
			viewHolder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					long userId = item.userId;
					CommonUtil.openUserPage(context, userId,
							false, false, item.avatar, item.isActor());
				}
			});
			return convertView;
		}

		private void loadAvatar(ImageView avatarView, RoomNode item) {
			Bitmap bitmap = null;
			int defaultAvatarId;
			// sex 1 selects the men's default; any other value selects the women's.
			if (item.sex == 1) {
				defaultAvatarId = R.drawable.kk_head_avatar_men;
			} else {
				defaultAvatarId = R.drawable.kk_head_avatar_women;
			}
			String url = item.avatar;
			// While paused, with no URL, or when CommonUtil.canLoadImages() says no, the gender default
			// is shown and nothing is read or downloaded.
			if (paused || url == null || "".equals(url) || !CommonUtil.canLoadImages()) {
				avatarView.setImageResource(defaultAvatarId);
				return;
			}
			final String url_ = url;
			boolean isDownloading = false;
			// A queued URL may have a partly written file, so the default shows instead of reading
			// it.
			if (DownloadManager2.getInstance().isQueued(url)) {
				isDownloading = true;
			}
			String picDir = Global.pictureCacheDir;
			if (!url.startsWith("http://") || isDownloading) {
				DebugLog.debug(TAG, "url->" + url);
				avatarView.setImageResource(defaultAvatarId);
				return;
			}
			// The cache file name is the URL's hashCode appended to the cache directory, which can
			// be negative, e.g. "-12345".
			File thumbFile = new File(picDir + url.hashCode());
			if (thumbFile.exists()) {
				// Decodes only when the URL has no entry or its bitmap was reclaimed.
				if (bitmapCache.get(url_) == null
						|| bitmapCache.get(url_).get() == null) {
					try {
						bitmap = BitmapFactory.decodeFile(thumbFile
								.getAbsolutePath());
					} catch (Exception e) {
						DebugLog.error(TAG, "" + e.getMessage());
						e.printStackTrace();
					}
					if (bitmap != null) {
						bitmapCache.put(url_, new SoftReference<Bitmap>(bitmap));
					}
				}
				// If the file exists but fails to decode, nothing was put for this URL and
				// get(url_) returns null here, so the default avatar is shown for that
				// row.
				SoftReference<Bitmap> ref = bitmapCache.get(url_);
				Bitmap bmp = ref != null ? ref.get() : null;
				if (bmp != null) {
					avatarView.setImageBitmap(bmp);
				} else {
					avatarView.setImageResource(defaultAvatarId);
				}
			} else {
				// A missing file starts a download and the row shows the default until it is drawn
				// again, for example by the type 202 redraw in onMsg.
				DownloadTask task = new DownloadTask(url,
						thumbFile.getAbsolutePath());
				DownloadManager2.getInstance().startDownload(task);
				avatarView.setImageResource(defaultAvatarId);
			}
		}

		class ViewHolder {
			ImageView avatar;

			ImageView arrowView;

			TextView nameText;

			ImageView levelView;

			ImageView richLevelView;

			TextView luckIdText;

			TextView liveStateText;
		}

		@Override
		public void onCancel() {
			paused = false;
			notifyDataSetChanged();
		}

		@Override
		public void onBegin() {
			paused = true;
			clearBitmaps();
			notifyDataSetChanged();
		}

		/**
		 * Recycles each still-live bitmap, then empties the map; callers redraw with paused set so
		 * no row keeps drawing a recycled bitmap.
		 */
		private void clearBitmaps() {
			for (SoftReference<Bitmap> sfBmp : bitmapCache.values()) {
				if (sfBmp != null) {
					Bitmap bmp = sfBmp.get();
					if (bmp != null && !bmp.isRecycled()) {
						bmp.recycle();
					}
				}
			}
			bitmapCache.clear();
		}

		@Override
		public void onEnd() {
			paused = true;
			clearBitmaps();
			if (items != null) {
				items.clear();
			}
			items = null;
			count = 0;
			context = null;
			bitmapCache = null;
		}
	}

	@Override
	public void onMsg(AppMessage msg) {
		DebugLog.debug(TAG, "onMsg->" + msg.getMessageType());
		// token rejected by the server: ask the user to log in again
		if (msg.getRc() == 30001005L
				|| msg.getRc() == 30001007L) {
			if (!isFinishing()) {
				CommonUtil.showReloginDialog(this, getString(R.string.app_name),
						getString(R.string.kk_error_http_invalid_token), false);
			}
			return;
		}
		// Any type other than 202 and 10002008 is ignored.
		switch (msg.getMessageType()) {
		case 202:
			// With rc 0, redraws rows so avatars whose files now exist can be shown.
			if (adapter != null && msg.getRc() == 0L)
				adapter.notifyDataSetChanged();
			break;
		case 10002008: {
			long rc = msg.getRc();
			Message m;
			if (rc == 0L) {
				ArrayList<RoomNode> rooms = (ArrayList<RoomNode>) msg
						.getData();
				// The log runs before the null check below, so it guards against a null payload
				// itself and lets that case reach the empty branch.
				DebugLog.info(TAG, "search rooms size=" + (rooms == null ? 0 : rooms.size()));
				if (rooms == null || rooms.size() == 0) {
					// An empty or null result shows the no-room text; arg1 holds its resource id.
					m = uiHandler.obtainMessage(msgEmpty);
					m.what = msgEmpty;
					m.arg1 = R.string.no_room_finded;
					if (uiHandler != null)
						uiHandler.sendMessage(m);
					return;
				}
				// The adapter is filled before msgResult makes the list visible.
				adapter.setData(rooms);
				if (uiHandler != null)
					uiHandler.sendEmptyMessage(msgResult);
				rooms.clear();
			} else {
				DebugLog.error(TAG, "search room failed->" + rc);
				// A non-zero rc becomes a text from ErrorMessages shown with the clickable retry
				// tip.
				m = uiHandler.obtainMessage(msgError);
				m.what = msgError;
				m.obj = ErrorMessages.getErrorMessage(rc);
				if (uiHandler != null)
					uiHandler.sendMessage(m);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Holds the pending search ServerTasks; as a field initializer it exists before onCreate, and
	 * onDestroy flushes it.
	 */
	private PendingRequestQueue requester = new PendingRequestQueue();

}
