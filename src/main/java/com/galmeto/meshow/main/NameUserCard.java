/*
 * Shows one user's profile card: a list header with avatar, blurred backdrop, ID, level, medal and
 * VIP badges, follow and fan counts, photo strip, video and playback rows, above a list that
 * switches between a feed tab and an image-grid tab. Results come back on three paths: messages
 * handled in onMsg (profile, props, lucky IDs, tickets, uploads, photo deletions), TaskManager
 * parsers handled in onResult (follow state, likes, comments, poster totals), and TaskRegistry
 * requests whose callbacks fill the video row and both list tabs. onViewNameCard keeps a copy of
 * the profile in userProfile and posts UserCardHandler messages that render it through
 * updateUserInfo, while propCount is reset by requestUserInfo and then summed from several
 * replies. onNewIntent reuses the activity for another user by discarding adapters, header and
 * profile and then running the same load sequence as onCreate. onDestroy undoes the registrations
 * that onCreate makes.
 */
package com.galmeto.meshow.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.bangim.app.common.ChatUtils;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.cfg.ConfigCenter;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.live.RoomChecker;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.download.DownloadManager2;
import com.galmeto.kkcommon.download.DownloadRequest;
import com.galmeto.kkcommon.download.DownloadTask;
import com.galmeto.kkcommon.download.UploadManager2;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.net.manager.callback.PlaybackActorRequest;
import com.galmeto.kkcommon.net.manager.callback.RoomPairTask;
import com.galmeto.kkcommon.net.manager.callback.UserProfileIdRequest;
import com.galmeto.kkcommon.net.manager.callback.VideoListRequest;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.FollowFansParser;
import com.galmeto.kkcommon.parser.GenericParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.parser.UnfollowParser;
import com.galmeto.kkcommon.parser.KeyedParser;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.ComposedMessage;
import com.galmeto.kkcommon.struct.FeedInfo;
import com.galmeto.kkcommon.struct.KeyedItem2;
import com.galmeto.kkcommon.struct.LinkInfo;
import com.galmeto.kkcommon.struct.Photo;
import com.galmeto.kkcommon.struct.PhotoAlbum;
import com.galmeto.kkcommon.struct.UserInfo2;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.struct.VideoInfo2;
import com.galmeto.kkcommon.struct.VideoInfoBean;
import com.galmeto.kkcommon.util.BitmapBlur;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.ContextMenu;
import com.galmeto.kkcommon.widget.CustomProgressDialog;
import com.galmeto.kkcommon.widget.ReportContextMenu;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.discovery.DynamicPublishManager;
import com.galmeto.meshow.dynamic.DynamicLimitPopup;
import com.galmeto.meshow.dynamic.IndexedValue;
import com.galmeto.meshow.dynamic.VideoAutoPlayHelper;
import com.galmeto.meshow.dynamic.VideoPickHandler;
import com.galmeto.meshow.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.meshow.family.FamilyInfoActivity;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.meshow.imageviewer.NewPhotoViewer;
import com.galmeto.meshow.main.episode.VideoListActivity;
import com.galmeto.meshow.main.liveroom.PullToRefresh;
import com.galmeto.meshow.main.myfollow.FansOrFollows;
import com.galmeto.meshow.main.mynamecard.BasePlaybackAdapter;
import com.galmeto.meshow.main.mynamecard.MyNameCardEdit;
import com.galmeto.meshow.main.mynamecard.NameCardPlaybackAdapter;
import com.galmeto.meshow.main.mynamecard.PhotoScroller;
import com.galmeto.meshow.main.mynamecard.PlayBackActivity;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;
import com.galmeto.meshow.room.sns.httpparser.IdHolder;
import com.galmeto.meshow.room.sns.httpparser.UserNewsParser;
import com.galmeto.meshow.room.sns.request.UserRankRequest;
import com.galmeto.meshow.room.struct.PropItem;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.galmeto.meshow.userreport.UserReport;
import com.galmeto.meshow.util.PropsGridView;
import com.galmeto.meshow.util.widget.PinnedSectionListView;
import com.galmeto.meshow.util.widget.PublishDialog;
import com.galmeto.meshow.widget.AddCommentView;
import com.galmeto.meshow.widget.CommentPopupWindow;
import com.galmeto.meshow.widget.DynamicContentCommentMoreView;
import com.galmeto.meshow.widget.DynamicContentCommentView;
import com.galmeto.upload.UploadTask2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Plays three listener roles at once: MessageCenter delivers AppMessages to onMsg, TaskManager
 * delivers parsers to onResult, and DynamicPublishManager reports publish events, of which only
 * onPublished does any work.
 */
public class NameUserCard extends BaseActivity implements MessageCenter.MessageListener, ResultCallback<BaseParser>,
		DynamicPublishManager.PublishListener {
	private ImageView userInfoButton;
	private ImageView backButton;
	private CustomProgressDialog loadingDialog;
	private ImageView avatarView;
	private ImageView avatarBgView;
	private ImageView roomPlayIcon;
	private ImageView sexIcon;
	private TextView familyMedalText;
	private ImageView nobilityIcon;
	private ImageView vipIcon;
	private TextView attentionButton;
	private TextView nameText;
	private TextView cityText;
	private TextView idText;
	private ImageView actorLevelImage;
	private ImageView richLevelImage;
	private TextView followsCountText;
	private TextView fansCountText;
	private TextView actorFansCountText;
	private View actorFansView;
	private View middleView;
	private View fansView;
	private View chargeView;
	private View photoView;
	private RelativeLayout playBackLayout;
	private RelativeLayout playBackTitle;
	/**
	 * Offset for the next image-grid page. refreshNews sets it to 0 and each grid reply adds the
	 * number of feed items received, not the number of grid cells built from them.
	 */
	public int postCount;
	/**
	 * Read from the "userId" extra with -1 as the default; onCreate finishes the activity when it
	 * stays -1, and most requests below are keyed by it.
	 */
	private long userId;
	/**
	 * When true, the first successful follow queues a task-completion request and then clears this
	 * flag, so that request is sent at most once.
	 */
	private boolean isTask;
	/**
	 * Avatar URL handed in by the caller, used to show a picture before the profile arrives.
	 * updateUserInfo skips reloading when the profile portrait matches it under isSameImage.
	 */
	private String headUrl;
	private File cameraDir;
	private File photoFile;
	private CustomProgressDialog attentionDialog;
	private CustomProgressDialog uploadDialog;
	private UserCardHandler cardHandler;
	private boolean isRoomIn;
	private TextView playBackText;
	private TextView playBackCount;
	private RecyclerView playBackView;
	private NameCardPlaybackAdapter playBackAdapter;
	private View followFanGroup;
	private RoomPopper popupWindowHelper;
	private TextView roomPlayText;
	private View photoLayout;
	private PhotoScroller photoScroller;
	private TextView photoCountText;
	private TextView propCountText;
	private TextView posterCountText;
	private View videoLayout;
	private TextView videoCountText;
	/**
	 * Filled by requestVideoList and forwarded to VideoListActivity when the video row is tapped;
	 * both stay untouched when the video request fails.
	 */
	private int videoCount;
	private List<VideoInfoBean.VideoInfoListBean> videoList;
	private Bitmap blurBitmap;
	private View topView;
	private long liveState;
	private UserInfo2 userProfile;
	/**
	 * nextPlayTime and lastPlayTime are copied from the profile in updateUserInfo, compared with
	 * System.currentTimeMillis() to choose the live-status text, and zeroed by onNewIntent.
	 */
	private long nextPlayTime;
	private long lastPlayTime;
	/**
	 * True between onPause/onStop and onResume/onNewIntent. Upload, deletion, poster and follow
	 * handlers check it to avoid touching the UI, or to re-request data instead, while the card is
	 * not in front.
	 */
	private boolean activityPaused;
	/**
	 * Keys returned by TaskManager.register and MessageCenter.register; onDestroy needs them to
	 * unregister.
	 */
	private String taskCallbackKey;
	private View rootView;
	private String messageListenerKey;
	private PullToRefresh pullToRefresh;
	private PinnedSectionListView bodyList;
	private View headerView;
	/**
	 * Full-screen preview for the image grid. It is only ever given the image-only list from
	 * filterImages, so positions in it differ from positions in postItems whenever videos are
	 * present.
	 */
	private PhotoPreviewDialog pageController;
	private TextView topGuide;
	private UserDynamicListAdapter dynamicAdapter;
	private UserDynamicGridAdapter postAdapter;
	private CommentPopupWindow commentWindow;
	private View anchorView;
	private List<ComposedMessage> cachedItems;
	/**
	 * Flat list of grid entries, one per video feed or per image, indexed by the Integer tag that
	 * postItemClickListener reads. A first-page load clears it and a load-more appends to it,
	 * mirroring the grid adapter.
	 */
	private ArrayList<ComposedMessage> postItems;
	private ImageView moreButton;
	private TextView titleText;
	private final String TAG = NameUserCard.class.getSimpleName();
	/**
	 * 16 means nothing pending; a child activity returning result code 15 sets 15, and onResume
	 * then re-requests user info and resets it to 16.
	 */
	private int refreshState = 16;
	/**
	 * Same scheme for posters: result code 17 sets 17, and onResume then calls requestPosters and
	 * resets it to 18.
	 */
	private int ownerRefreshState = 18;
	/**
	 * Which tab the list shows. Each tab remembers its own first visible position and pixel top so
	 * updateListAdapter can restore them after a switch.
	 */
	private boolean dynamicTabSelected = true;
	private int dynamicScrollTop = 0;
	private int dynamicScrollPosition = 0;
	private int postScrollTop = 0;
	private int postScrollPosition = 0;
	/**
	 * Times of the last two taps on the title, used to detect a double tap within 300 ms.
	 */
	private long previousTapTime = 0;
	private long currentTapTime = 0;
	/**
	 * Counters for the header labels; propCount collects mount, medals, props, lucky IDs and
	 * tickets, so it must start at 0 before each reload.
	 */
	private int photoCount = 0;
	private int propCount = 0;
	private int posterCount = 0;
	private Bitmap defaultBitmap = null;
	private boolean isSelf = false;
	/**
	 * AVATAR_DOWNLOAD is both the pick mode set by showPickPhotoMenu and the upload type passed to
	 * uploadPhoto; onPhotoUploaded adds the returned photo to the strip only when the message
	 * param equals it.
	 */
	private final int AVATAR_GET_H = 0;
	private final int AVATAR_DOWNLOAD = 2;
	private int pickPhotoType = AVATAR_GET_H;
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; editNameCard uses
	 * code 1, which falls to the default branch there.
	 */
	private final int ACTION_CAPTURE_CAMERA = 3023;
	private final int ACTION_SELECT_GALLERY = 3021;
	private final int ACTION_POSTER_LIST = 3025;
	private final int ACTION_BACK_FROM_FAMILY_INFO = 3024;
	/**
	 * Grows in steps of 5 as playback items near its end are bound (see the OnBindListener);
	 * playBackNoMore stops the growth.
	 */
	private int playBackOffset = 0;
	private boolean playBackNoMore = false;
	private int orangeColor = Color.parseColor("#e67200");
	private int whiteColor = Color.parseColor("#ffffff");
	/**
	 * Collects ServerTasks queued by this card; onDestroy calls flushRequests on it.
	 */
	private PendingRequestQueue taskQueue = new PendingRequestQueue();

	/**
	 * Resets refreshState to 16 so a pending user-info refresh is dropped, then tries to enter the
	 * user's room in non-live mode.
	 */
	private View.OnClickListener taskClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			refreshState = 16;
			enterRoom(false);
			StatRemark.onEvent(NameUserCard.this, "130", "11511");
		}
	};

	/**
	 * Opens the photo viewer on a single photo, preferring the large portrait and falling back to
	 * the normal one. With neither URL, or before the profile has loaded, nothing opens. viewStart
	 * is always 0 because the list holds just this one photo.
	 */
	private View.OnClickListener avatarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			refreshState = 16;
			ArrayList<Photo> photos = new ArrayList<Photo>();
			Photo p = new Photo();
			if (userProfile != null) {
				if (!TextUtils.isEmpty(userProfile.getLargePortraitUrl())) {
					p.photoUrl = userProfile.getLargePortraitUrl();
				} else if (!TextUtils.isEmpty(userProfile.getPortraitUrl())) {
					p.photoUrl = userProfile.getPortraitUrl();
				} else {
					return;
				}
				photos.add(p);

				Intent it = new Intent(NameUserCard.this, NewPhotoViewer.class);
				it.putExtra("photos", photos);
				it.putExtra("viewStart", photos.indexOf(p));
				it.putExtra("recycle", false);
				startActivity(it);
			}
		}
	};

	private View.OnClickListener propClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(NameUserCard.this, PropsListActivity.class);
			intent.putExtra("userid", userId);
			startActivity(intent);
			StatRemark.onEvent(NameUserCard.this, "130", "11515");
		}
	};

	private View.OnClickListener posterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(NameUserCard.this, PostersListActivity.class);
			startActivityForResult(intent, ACTION_POSTER_LIST);
		}
	};

	/**
	 * Tapping a blank area of the props grid opens the same props list as the props row; returning
	 * false leaves the touch unconsumed.
	 */
	private PropsGridView.OnTouchBlankPositionListener propsMoreListener = new PropsGridView.OnTouchBlankPositionListener() {
		@Override
		public boolean onBlankTouch() {
			Intent intent = new Intent(NameUserCard.this, PropsListActivity.class);
			intent.putExtra("userid", userId);
			startActivity(intent);
			return false;
		}
	};

	/**
	 * The view tag is an index into postItems. Video entries (flag true) open the player with the
	 * feed's media fields; image entries open the preview on the image-only list, with the index
	 * shifted past earlier videos by getImageIndex. Example: postItems [image, video, image,
	 * image] and tag 3 give index 2 in the filtered list [image, image, image], which is the same
	 * picture.
	 */
	private View.OnClickListener postItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int p = (Integer) view.getTag();
			if (postItems != null && postItems.size() > p
					&& postItems.get(p) != null) {
				if (postItems.get(p).flag) {
					if (postItems.get(p).payload != null) {
						RoomCommonUtils.openNewsVideoPlayer(NameUserCard.this, postItems.get(p).payload.mediaDuration,
								postItems.get(p).payload.mediaUrl, postItems.get(p).payload.imageUrl,
								postItems.get(p).sender.newsType);
					}
				} else {
					if (pageController != null) {
						pageController.setPhotos(filterImages(postItems), getImageIndex(postItems, p)).show();
					}
				}
			}
		}
	};

	private View.OnClickListener publishClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Publishing goes through a limit check: onAllowed opens the publish dialog in
			// first-step mode, onRestricted shows the limit popup over the root view instead.
			DynamicLimitPopup.getInstance().checkLimits(new DynamicLimitPopup.LimitCallback() {
				@Override
				public void onAllowed() {
					new PublishDialog(NameUserCard.this).createDialog().setFirstStepMode().show();
				}

				@Override
				public void onRestricted(DynamicLimitPopup.LimitFlags info) {
					DynamicLimitPopup.getInstance().show(rootView);
				}
			});
		}
	};

	@SuppressLint("HandlerLeak")
	public Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityPaused) {
				requestUserInfo();
			} else {
				if (uploadDialog != null && uploadDialog.isShowing()) {
					uploadDialog.dismiss();
				}
				photoView.setVisibility(View.VISIBLE);
				Photo photo = (Photo) msg.obj;
				DebugLog.debug(TAG, "getnode " + photo);
				photoScroller.addPhoto(photo);
				photoCount++;
				photoCountText.setText("(" + photoCount + ")");
				AppSettings.getInstance().getPhotoList().add(photo);
				if (userProfile != null) {
					userProfile.getPhotoList().add(photo);
					// UserCardHandler message 1 scrolls the photo strip to its end 400 ms later so
					// the photo just appended comes into view.
					cardHandler.sendEmptyMessageDelayed(1, 400);
					requestUserInfo();
				}
			}
		}
	};

	@Override
	public void onProgress(Long progress, Long total, Long id) {

	}

	@Override
	public void onUploaded(JSONObject object) {

	}

	@Override
	public void onError(Throwable e, JSONObject object) {

	}

	@Override
	public void onPublished(Long id) {
		// A finished publish reloads both tabs from the first page so the new post appears.
		refreshNews();
	}

	@Override
	public void onPublishFailed(Long id) {

	}

	/**
	 * Shows defaultBitmap as the avatar and a blurred copy as the header backdrop; runs for
	 * UserCardHandler message 6 and does nothing while defaultBitmap is null.
	 */
	private void updateDefaultBitmap() {
		if (defaultBitmap != null) {
			DebugLog.debug(TAG, "updateDefBmp ");
			avatarView.setImageBitmap(defaultBitmap);
			avatarBgView.setImageBitmap(BitmapBlur.blur(defaultBitmap));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Intent extras are read only after the root view and publish listener are set up; every
		// early exit below calls finish() before any request or registration, so onDestroy has
		// nothing of its own to undo yet.
		setContentView(R.layout.kk_meshow_nameusercard);
		rootView = findViewById(R.id.root_view);
		popupWindowHelper = new RoomPopper(rootView);
		DynamicPublishManager.getInstance().pushContext(this)
				.addListener(this);
		userId = getIntent().getLongExtra("userId", -1);
		isTask = getIntent().getBooleanExtra("isTask", false);
		isRoomIn = getIntent().getBooleanExtra("isRoomIn", false);
		headUrl = getIntent().getStringExtra("headUrl");
		if (userId == -1) {
			CommonUtil.toastLong(NameUserCard.this, R.string.kk_no_this_user);
			finish();
			return;
		}
		// A network type of 0 is treated as offline, and the card closes rather than showing empty
		// content.
		if (CommonUtil.getNetworkType(NameUserCard.this) == 0) {
			CommonUtil.toastLong(NameUserCard.this, R.string.kk_error_no_network);
			finish();
			return;
		}
		if (userId == AppSettings.getInstance().getUserId()) {
			isSelf = true;
		}

		// Directory for camera captures; takePhoto writes its output file here.
		cameraDir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
		cameraDir.mkdirs();

		// The handler and both registrations must exist before any request is sent, otherwise
		// early replies would arrive with no handler to render them.
		cardHandler = new UserCardHandler(this);
		initViews();
		messageListenerKey = MessageCenter.getInstance().register(this);
		taskCallbackKey = TaskManager.getInstance().register(this);
		attentionDialog = new CustomProgressDialog(this);
		attentionDialog.setCanceledOnTouchOutside(false);
		// loadingDialog is created inside initViews, so this only works because initViews ran
		// above; cancelling it finishes the activity.
		loadingDialog.setMessage(getString(R.string.kk_loading));
		loadingDialog.show();
		requestUserInfo();
		requestPosters();
		refreshNews();

		if (!TextUtils.isEmpty(headUrl)) {
			loadHeadUrlAvatar();
		}
	}

	private void requestUserInfo() {
		// Both counters are rebuilt from scratch by the replies that follow (mount, medals, props,
		// lucky IDs, tickets, poster total); without this reset a pull-to-refresh would add the
		// same items twice.
		propCount = 0;
		posterCount = 0;

		ServerTask infoTask = HttpManager.getInstance().requestRoomEnter(userId);
		if (infoTask != null) {
			taskQueue.addRequest(infoTask);
		}

		ServerTask propTask = HttpManager.getInstance().getUserProps(userId);
		if (propTask != null) {
			taskQueue.addRequest(propTask);
		}

		// The video row is loaded separately through TaskRegistry and stays hidden unless
		// checkVideoAvailable reports success and a true value.
		checkVideoAvailable();
	}

	private void checkVideoAvailable() {
		TaskRegistry.getInstance().submit(new PlaybackActorRequest(userId, new ResultCallback<KeyedParser<Boolean>>() {
			@Override
			public void onResult(KeyedParser<Boolean> result) throws Exception {
				// Only a successful result whose value is true goes on to fetch the list; any
				// other result leaves the video row hidden as createHeaderView set it.
				if (result.isSuccess() && result.getValue()) {
					requestVideoList();
				}
			}
		}));
	}

	private void requestVideoList() {
		// Asks for the user's videos with arguments 0 and 10. On success the row is shown even
		// when the data is null, in which case the count is 0 and the list null.
		TaskRegistry.getInstance().submit(new VideoListRequest(userId, 0, 10, new ResultCallback<GenericParser<VideoInfoBean>>() {
			@Override
			public void onResult(GenericParser<VideoInfoBean> result) throws Exception {
				if (result.isSuccess()) {
					videoLayout.setVisibility(View.VISIBLE);
					videoCount = result.getData() == null ? 0 : result.getData().getCount();
					videoList = result.getData() == null ? null : result.getData().getVideoInfoList();
					if (videoCountText != null) {
						videoCountText.setText("(" + videoCount + ") ");
					}
				}
			}
		}) {
			@Override
			public boolean isRepeatable() {
				return true;
			}
		});
	}

	private void requestPosters() {
		// Poster totals are only fetched on one's own card and only when the stored profile is an
		// actor, matching the poster row that createHeaderView shows in the same case.
		if (userId == AppSettings.getInstance().getUserId() && AppSettings.getInstance().getMyProfile().isActor()) {
			ServerTask task = HttpManager.getInstance().getMyPosters();
			if (task != null) {
				taskQueue.addRequest(task);
			}
		}
	}

	public void goCharRoom(View v) {
		enterRoom(false);
	}

	/**
	 * No network gives a toast; with no profile loaded yet nothing happens. When the card's user
	 * owns the room currently open, has actor tag 1 and the config locks rooms, the card shows a
	 * conflict dialog if RoomChecker.check returns true and otherwise does nothing; every other
	 * case goes on to doEnterRoom.
	 */
	private void enterRoom(boolean isLive) {
		if (CommonUtil.getNetworkType(NameUserCard.this) == 0) {
			CommonUtil.toast(NameUserCard.this, R.string.kk_error_no_network);
			return;
		}
		if (userProfile != null) {
			if (userProfile.getUserId() == CommonSetting.getInstance().getCurrentRoomId() && userProfile.getActorTag() == 1
					&& ConfigCenter.getInstance().getConfig().isRoomLocked()) {
				if (RoomChecker.getInstance().check(NameUserCard.this)) {
					CommonUtil.showMessageDialog(this, R.string.kk_live_conflict_tip);
				}
			} else {
				doEnterRoom(isLive);
			}
		}
	}

	private void doEnterRoom(boolean isLive) {
		// On one's own card with no room of one's own (room id 0 or below), no room is opened:
		// either a conflict dialog or only a stat event.
		if (userProfile.getUserId() ==
				AppSettings.getInstance().getUserId()
				&& AppSettings.getInstance().getRoomId() <= 0) {
			if (RoomChecker.getInstance().check(NameUserCard.this)) {
				CommonUtil.showMessageDialog(this, R.string.kk_live_conflict_tip);
			} else {
				StatRemark.onEvent(this, "130", "11503");
			}
		} else {
			// Every branch below ends with roomId equal to the card user's id; the branches differ
			// only in whether AppConfig.currentRoomId is rewritten, which happens unless it was 0.
			long roomId = 0;
			if (AppConfig.currentRoomId == 0) {
				roomId = userProfile.getUserId();
			} else if (AppConfig.currentRoomId == userProfile.getUserId()) {
				roomId = userProfile.getUserId();
				AppConfig.currentRoomId = userProfile.getUserId();
			} else if (AppConfig.currentRoomId != userProfile.getUserId()) {
				roomId = userProfile.getUserId();
				AppConfig.currentRoomId = userProfile.getUserId();
			}
			try {
				Intent enterRoom = CommonUtil.buildRoomIntent(this, roomId, roomId, userProfile.getRoomSource(),
						userProfile.getScreenType(), null);
				enterRoom.putExtra("enterFrom", CommonUtil.buildEnterFrom(null, "File"));
				// The card closes itself only once onEnter reports that the room was entered; a
				// ClassNotFoundException from building the intent is just printed and the card
				// stays.
				CommonUtil.enterRoom(this, enterRoom, new CommonUtil.EnterCallback() {
					@Override
					public void onEnter() {
						finish();
					}
				});
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent counts as a fresh visit: live state and the paused flag are reset before
		// anything else.
		liveState = 0;
		activityPaused = false;

		long newUserId = intent.getLongExtra("userId", -1);
		// Reopening the same user keeps everything loaded and just redraws the feed rows.
		if (userId == newUserId) {
			dynamicAdapter.notifyDataSetChanged();
			return;
		}
		userId = newUserId;
		DebugLog.debug(TAG, "onNewIntent,userid=" + userId);
		// With an id of -1 the toast is shown and the reload below is skipped.
		if (userId == -1) {
			CommonUtil.toastLong(NameUserCard.this, R.string.kk_no_this_user);
			return;
		}
		if (CommonUtil.getNetworkType(NameUserCard.this) == 0) {
			CommonUtil.toastLong(NameUserCard.this, R.string.kk_error_no_network);
			return;
		}
		// isSelf must be recomputed before initViews, because createHeaderView and the adapters
		// choose their layout from it.
		if (userId == AppSettings.getInstance().getUserId()) {
			isSelf = true;
		} else {
			isSelf = false;
		}

		headUrl = intent.getStringExtra("headUrl");
		// Clears the photo strip and play times so nothing from the previous user is shown while
		// the new profile loads.
		photoScroller.smoothScrollTo(0, 0);

		nextPlayTime = 0;
		lastPlayTime = 0;
		photoScroller.clearPhotos();
		if (userProfile != null) {
			userProfile.release();
		}
		userProfile = null;
		// Adapters are set to null so updateListAdapter, called from initViews, builds new ones
		// with the new isSelf value.
		if (dynamicAdapter != null) {
			dynamicAdapter.clearItems();
			dynamicAdapter = null;
		}
		if (postAdapter != null) {
			postAdapter.clearItems();
			postAdapter = null;
		}

		if (cachedItems != null) {
			cachedItems.clear();
			cachedItems = null;
		}

		if (postItems != null) {
			postItems.clear();
			postItems = null;
		}

		// The old header is removed so createHeaderView adds exactly one new header instead of
		// stacking a second one; bodyList is found again by initViews.
		if (bodyList != null && headerView != null) {
			bodyList.removeHeaderView(headerView);
			bodyList = null;
			headerView = null;
		}
		// From here on the same load sequence as onCreate runs for the new user.
		initViews();
		loadingDialog.setMessage(getString(R.string.kk_loading));
		loadingDialog.show();
		requestUserInfo();
		requestPosters();
		refreshNews();

		if (!TextUtils.isEmpty(headUrl)) {
			loadHeadUrlAvatar();
		}
	}

	private void initViews() {
		// The title bar is bound first, then the header is added to the list before
		// updateListAdapter sets any adapter on it.
		initTitleBar();

		anchorView = findViewById(R.id.anchor);
		topGuide = (TextView) findViewById(R.id.top_guide);
		topGuide.setVisibility(View.GONE);

		// A new preview dialog is created on each call, so after onNewIntent it no longer holds
		// the previous user's images.
		pageController = new PhotoPreviewDialog(this);
		pullToRefresh = (PullToRefresh) findViewById(R.id.refresh_root);
		// Pulling down reloads profile, posters and both tabs; the feed and grid callbacks end the
		// refresh with finishRefresh.
		pullToRefresh.setUpdateHandle(new PullToRefresh.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				requestUserInfo();
				requestPosters();
				refreshNews();
			}

			@Override
			public void onPulling() {
			}

			@Override
			public void onRelease() {
			}
		});

		bodyList = (PinnedSectionListView) findViewById(R.id.body_list);
		bodyList.addHeaderView(createHeaderView());
		// Records the scroll state for whichever tab is shown, starts video autoplay on idle over
		// Wi-Fi, shows the one-time guide and fades the title bar.
		bodyList.setOnScrollListener(new AbsListView.OnScrollListener() {
			int visibleCount;
			float maxDistance = CommonUtil.dp2px(NameUserCard.this, 140);
			int firstVisible = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Position and pixel top are stored per tab on every scroll-state change so
				// updateListAdapter can put the list back when the tab is switched.
				if (dynamicTabSelected) {
					dynamicScrollPosition = firstVisible;
					if (view.getChildCount() > 0) {
						dynamicScrollTop = view.getChildAt(0).getTop();
					}
				} else {
					postScrollPosition = firstVisible;
					if (view.getChildCount() > 0) {
						postScrollTop = view.getChildAt(0).getTop();
					}
				}
				// Autoplay only runs once scrolling has stopped and the device is on Wi-Fi, over
				// child indices 0 to visibleCount - 1 with the feed adapter's player callback.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && CommonUtil.isWifi()) {
					VideoAutoPlayHelper.getInstance().autoPlayVisibleVideo(view, 0, visibleCount - 1, dynamicAdapter.getPlayerCallback());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
				// The guide appears once the first visible row passes index 4 and hides itself
				// after 3 seconds; only that timed hide marks it as shown, so if it was hidden
				// some other way first it can appear again.
				if (firstVisibleItem > 4 && topGuide != null && topGuide.getVisibility() == View.GONE
						&& !CommonSetting.getInstance().isUserCardGuideShown()) {
					topGuide.setVisibility(View.VISIBLE);
					topGuide.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (topGuide.getVisibility() == View.VISIBLE) {
								topGuide.setVisibility(View.GONE);
								CommonSetting.getInstance().setUserCardGuideShown(true);
							}
						}
					}, 3000);
				}
				// fade the title bar in while the header scrolls away
				if (view != null && view.getCount() > 0 && firstVisibleItem == 0
						&& Math.abs(view.getChildAt(0).getTop()) < maxDistance) {
					// Alpha is the header's scroll distance over maxDistance (140 dp): 70 dp
					// scrolled gives 0.5. Past 0.7, that is 98 dp, the more, info and back icons
					// switch to their gray variants; once the header is further away or off-screen
					// the branch below forces full alpha and gray icons.
					if (titleText != null && titleText.getBackground() != null) {
						titleText.setAlpha(Math.abs(view.getChildAt(0).getTop()) / maxDistance);

						if (moreButton != null) {
							if ((Math.abs(view.getChildAt(0).getTop()) / maxDistance) > 0.7) {
								moreButton.setImageResource(R.drawable.title_more_selector_gray);
							} else {
								moreButton.setImageResource(R.drawable.title_more_selector);
							}
						}

						if (userInfoButton != null) {
							if ((Math.abs(view.getChildAt(0).getTop()) / maxDistance) > 0.7) {
								userInfoButton.setImageResource(R.drawable.title_me_info_selector_gray);
							} else {
								userInfoButton.setImageResource(R.drawable.title_me_info_selector);
							}
						}

						if (backButton != null) {
							if ((Math.abs(view.getChildAt(0).getTop()) / maxDistance) > 0.7) {
								backButton.setImageResource(R.drawable.title_left_nevigation_white_selector_gray);
							} else {
								backButton.setImageResource(R.drawable.title_left_nevigation_white_selector);
							}
						}
					}

				} else if (titleText != null && titleText.getBackground() != null) {
					titleText.setAlpha(1);
					if (moreButton != null) {
						moreButton.setImageResource(R.drawable.title_more_selector_gray);
					}
					if (userInfoButton != null) {
						userInfoButton.setImageResource(R.drawable.title_me_info_selector_gray);
					}
					if (backButton != null) {
						backButton.setImageResource(R.drawable.title_left_nevigation_white_selector_gray);
					}
				}
			}
		});
		updateListAdapter();

		// Cancelling the loading dialog, for example with the back key, finishes the card, since
		// it is non-cancelable only for outside touches.
		loadingDialog = new CustomProgressDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}

	/**
	 * Creates each adapter once, wires its listeners, then attaches the adapter of the selected
	 * tab and restores that tab's scroll position. Both tab-click listeners flip
	 * dynamicTabSelected and call back into this method.
	 */
	private void updateListAdapter() {
		if (bodyList != null) {
			if (dynamicAdapter == null) {
				dynamicAdapter = new UserDynamicListAdapter(this, isSelf, bodyList);
				dynamicAdapter.setAddClickListener(publishClickListener);
				// Sharing opens the share popup and dims the window to 0.5; the dismiss listener
				// restores alpha 1.0.
				dynamicAdapter.setShareDynamicListener(new DynamicContentCommentMoreView.ShareDynamicListener() {
					@Override
					public void onShare(FeedInfo item) {
						popupWindowHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
							@Override
							public void onDismiss() {
								CommonUtil.setWindowAlpha(NameUserCard.this, 1.0f);
							}
						});

						CommonUtil.shareNews(NameUserCard.this, popupWindowHelper, item, 9);

						CommonUtil.setWindowAlpha(NameUserCard.this, 0.5f);
					}
				});
				dynamicAdapter.setAddCommentListener(new DynamicContentCommentView.AddCommentListener() {
					@Override
					public void onAddComment(final DynamicContentCommentView commentView, final FeedInfo news) {
						// A single comment window is reused across posts; setUserNews and a new
						// callback point it at the post being commented each time. A rejected
						// comment opens the comment-exist dialog instead of closing the window.
						if (commentWindow == null) {
							commentWindow = new CommentPopupWindow(NameUserCard.this, anchorView, news);
						}
						commentWindow.setUserNews(news);
						commentWindow.setCommentCallBack(new AddCommentView.CommentListener() {
							@Override
							public void onCommentSuccess(VideoInfo2 comment) {
								commentView.updateComment(comment, false);
								commentWindow.dismiss();
							}

							@Override
							public void onCommentRejected(VideoInfo2 comment) {
								commentWindow.showCommentExistDialog(comment, commentView);
							}
						});
						commentWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
						StatRemark.onEvent(NameUserCard.this, "130", "11520");
					}
				});

				// The section-header tab buttons on the feed adapter; the grid adapter gets an
				// identical pair below, so either header can switch tabs.
				dynamicAdapter.setLoadMoreListener(new UserDynamicListAdapter.ListSectionClickListener() {
					@Override
					public void onNormalTabClicked() {
						dynamicTabSelected = true;
						updateListAdapter();
						StatRemark.onEvent(NameUserCard.this, "130", "11517");
					}

					@Override
					public void onImageTabClicked() {
						dynamicTabSelected = false;
						updateListAdapter();
						StatRemark.onEvent(NameUserCard.this, "130", "11518");
					}
				});

				// Feed paging uses the offset and count the adapter asks for, appending to the
				// existing rows.
				dynamicAdapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
					@Override
					public void onRequestMore(int offset, int count) {
						loadDynamicNews(offset, count, true);
					}
				});
			}

			if (postAdapter == null) {
				postAdapter = new UserDynamicGridAdapter(this, isSelf);
				postAdapter.setItemClickListener(postItemClickListener);
				postAdapter.setAddClickListener(publishClickListener);
				postAdapter.setLoadMoreListener(new UserDynamicGridAdapter.GridSectionClickListener() {
					@Override
					public void onNormalTabClicked() {
						dynamicTabSelected = true;
						updateListAdapter();
						StatRemark.onEvent(NameUserCard.this, "130", "11517");
					}

					@Override
					public void onImageTabClicked() {
						dynamicTabSelected = false;
						updateListAdapter();
						StatRemark.onEvent(NameUserCard.this, "130", "11518");
					}
				});

				postAdapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
					@Override
					public void onRequestMore(int offset, int count) {
						// The grid asks for the next page by postCount (feed items received so
						// far) rather than the offset argument, because one feed item can become
						// several grid cells.
						loadPostNews(postCount, count, true);
					}
				});
			}

			// keep the header position when switching between the two tabs
			if (dynamicTabSelected) {
				// On Lollipop and later the pixel top is restored too. If both tabs are at
				// position 0, the feed takes the grid's pixel offset; if the grid is at 0, the
				// feed copies position and offset from it; if only the feed is at 0 and the list
				// has more than 2 rows, it jumps to row 1 at 40 dp. Example: feed at 0, grid at
				// row 5, so the feed opens at row 1 with top 40 dp.
				bodyList.setAdapter(dynamicAdapter);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (dynamicScrollPosition == postScrollPosition && dynamicScrollPosition == 0) {
						dynamicScrollTop = postScrollTop;
					} else if (postScrollPosition == 0) {
						dynamicScrollPosition = postScrollPosition;
						dynamicScrollTop = postScrollTop;
					} else if (dynamicScrollPosition == 0 && bodyList.getCount() > 2) {
						dynamicScrollPosition = 1;
						dynamicScrollTop = CommonUtil.dp2px(this, 40);
					}
					bodyList.setSelectionFromTop(dynamicScrollPosition, dynamicScrollTop);
				} else {
					if (dynamicScrollPosition == postScrollPosition && dynamicScrollPosition == 0 && postScrollTop != 0) {
						if (bodyList.getCount() > 2) {
							dynamicScrollPosition = 1;
							postScrollPosition = 1;
						}
					} else if (dynamicScrollPosition == 0 && postScrollPosition != dynamicScrollPosition
							&& bodyList.getCount() > 2) {
						dynamicScrollPosition = 1;
					}
					bodyList.setSelection(dynamicScrollPosition);
				}
			} else {
				bodyList.setAdapter(postAdapter);
				// Mirror of the feed-tab rules with the roles of the two tabs swapped.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (dynamicScrollPosition == postScrollPosition && dynamicScrollPosition == 0) {
						postScrollTop = dynamicScrollTop;
					} else if (dynamicScrollPosition == 0) {
						postScrollPosition = dynamicScrollPosition;
						postScrollTop = dynamicScrollTop;
					} else if (postScrollPosition == 0 && bodyList.getCount() > 2) {
						postScrollPosition = 1;
						postScrollTop = CommonUtil.dp2px(this, 40);
					}
					bodyList.setSelectionFromTop(postScrollPosition, postScrollTop);
				} else {
					if (dynamicScrollPosition == postScrollPosition && dynamicScrollPosition == 0 && dynamicScrollTop != 0) {
						if (bodyList.getCount() > 2) {
							dynamicScrollPosition = 1;
							postScrollPosition = 1;
						}
					} else if (postScrollPosition == 0 && postScrollPosition != dynamicScrollPosition) {
						postScrollPosition = 1;
					}
					bodyList.setSelection(postScrollPosition);
				}
			}
		}
	}

	/**
	 * A one-item menu: signed-in users go to the report screen, visitors or users without a token
	 * are sent to login, and the menu closes either way.
	 */
	private void showReportMenu() {
		final ReportContextMenu menu = new ReportContextMenu(this);
		menu.addItem(R.string.kk_user_report_title, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AppSettings.getInstance().isVisitor() && !TextUtils.isEmpty(AppSettings.getInstance().getToken())) {
					StatRemark.onEvent(NameUserCard.this, "202", "20201");
					reportUser();
				} else {
					showLogin();
				}
				menu.dismiss();
			}
		}).show();
	}

	/**
	 * Opens the report screen with the card user's id and nickname and report tag 5; before the
	 * profile has loaded nothing happens.
	 */
	private void reportUser() {
		if (userProfile != null) {
			Intent intent = new Intent(this, UserReport.class);
			intent.putExtra("com.galmeto.meshow.room.UserReport.toUserId", userProfile.getUserId());
			if (userProfile != null) {
				intent.putExtra("com.galmeto.meshow.room.UserReport.toUserName", userProfile.getNickname());
			}
			intent.putExtra("com.galmeto.meshow.room.UserReport.reportTag", 5);
			startActivity(intent);

			StatRemark.onEvent(this, "130", "13011");
		}
	}

	private void initTitleBar() {
		moreButton = (ImageView) findViewById(R.id.right_bt_text);
		// The top-right more button opens the report menu; on one's own card updateTitle hides it
		// and updateUserInfo rebinds it to open the card editor.
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatRemark.onEvent(NameUserCard.this, "130", "13013");
				showReportMenu();
			}
		});

		backButton = (ImageView) findViewById(R.id.left_bt);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls the superclass directly, bypassing this class's onBackPressed, so only
				// event "98" is recorded for the title-bar back button, not "97" as well.
				NameUserCard.super.onBackPressed();
				StatRemark.onEvent(NameUserCard.this, "130", "98");
			}
		});

		titleText = (TextView) findViewById(R.id.kk_title_text);

		// double tap on the title scrolls the list back to the top
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Two taps less than 300 ms apart count as a double tap. Both times are then
				// zeroed so a third quick tap starts a new pair, and the saved tab positions are
				// cleared so switching tabs afterwards also starts at the top.
				previousTapTime = currentTapTime;
				currentTapTime = System.currentTimeMillis();
				if (currentTapTime - previousTapTime < 300) {
					currentTapTime = 0;
					previousTapTime = 0;
					if (bodyList != null) {
						bodyList.setSelection(0);
						dynamicScrollPosition = 0;
						postScrollPosition = 0;
						dynamicScrollTop = 0;
						postScrollTop = 0;
					}
				}
			}
		});

		userInfoButton = (ImageView) findViewById(R.id.right_bt);
		userInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current profile along; before it loads, UserProfile is null in the
				// bundle.
				Intent intent = new Intent(NameUserCard.this, UserInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("userid", userId);
				bundle.putSerializable("UserProfile", userProfile);
				intent.putExtras(bundle);
				startActivity(intent);
				StatRemark.onEvent(NameUserCard.this, "130", "11509");
			}
		});

		updateTitle();
	}

	private View createHeaderView() {
		// Inflates the header and stores its child views in fields. Visibility choices here depend
		// on isSelf, so it must be set before this runs.
		headerView = LayoutInflater.from(this).inflate(R.layout.kk_meshow_nameusercard_head, null);
		avatarView = (ImageView) headerView.findViewById(R.id.avatar);
		avatarBgView = (ImageView) headerView.findViewById(R.id.avatar_bg);
		photoLayout = headerView.findViewById(R.id.pthto_layout);
		RelativeLayout rl_prop = (RelativeLayout) headerView.findViewById(R.id.prop_rl);
		TextView tv_prop_title = (TextView) headerView.findViewById(R.id.prop_title);
		propCountText = (TextView) headerView.findViewById(R.id.prop_count);
		RelativeLayout rl_poster = (RelativeLayout) headerView.findViewById(R.id.poster_rl);
		TextView tv_poster_title = (TextView) headerView.findViewById(R.id.poster_title);
		posterCountText = (TextView) headerView.findViewById(R.id.poster_count);
		if (isSelf) {
			tv_prop_title.setText(R.string.kk_prop_me);
			// The poster row is only shown on one's own card when the stored profile has actor tag
			// 1.
			if (AppSettings.getInstance().getMyProfile().getActorTag() == 1) {
				tv_poster_title.setText(R.string.kk_poster_me);
				rl_poster.setVisibility(View.VISIBLE);
			}
		} else {
			tv_prop_title.setText(R.string.kk_prop_ta);
		}

		rl_prop.setOnClickListener(propClickListener);
		rl_poster.setOnClickListener(posterClickListener);
		// The video row passes the count and, when not empty, the first page of videos so the next
		// screen can show them at once.
		headerView.findViewById(R.id.video_rl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(NameUserCard.this, VideoListActivity.class);
				intent.putExtra("id", userId);
				intent.putExtra("count", videoCount);
				if (videoList != null && !videoList.isEmpty()) {
					intent.putParcelableArrayListExtra("list", (ArrayList) videoList);
				}
				startActivity(intent);
			}
		});
		videoCountText = (TextView) headerView.findViewById(R.id.video_count);
		videoLayout = headerView.findViewById(R.id.video_rl);
		videoLayout.setVisibility(View.GONE);

		sexIcon = (ImageView) headerView.findViewById(R.id.sex_icon);
		familyMedalText = (TextView) headerView.findViewById(R.id.family_medal_icon);
		nobilityIcon = (ImageView) headerView.findViewById(R.id.recharge);
		vipIcon = (ImageView) headerView.findViewById(R.id.vip);

		TextView edit = (TextView) headerView.findViewById(R.id.edit_tv);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editNameCard();
				StatRemark.onEvent(NameUserCard.this, "130", "11510");
			}
		});

		LinearLayout attentionChat = (LinearLayout) headerView.findViewById(R.id.attention_chat);
		// One's own card shows the edit button in place of the follow and chat buttons; INVISIBLE
		// keeps their space in the layout.
		if (isSelf) {
			attentionChat.setVisibility(View.INVISIBLE);
			edit.setVisibility(View.VISIBLE);
		} else {
			attentionChat.setVisibility(View.VISIBLE);
			edit.setVisibility(View.INVISIBLE);
		}

		attentionButton = (TextView) headerView.findViewById(R.id.attention);

		TextView chat = (TextView) headerView.findViewById(R.id.chat);
		chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Chat requires a signed-in user with a token and a loaded profile; the
				// conversation id comes from ChatUtils.toImId.
				if (!AppSettings.getInstance().isVisitor() && !TextUtils.isEmpty(AppSettings.getInstance().getToken())) {
					if (userProfile != null) {
						MeshowIMDetailActivity.start(NameUserCard.this, ChatUtils.toImId(userProfile.getUserId()),
								BaseImDetailView.DetailMode.NAMECARD, false);
						StatRemark.onEventWithParam("130", "13012", ChatUtils.toImId(userProfile.getUserId()));
					}
				} else {
					showLogin();
				}
			}
		});

		cityText = (TextView) headerView.findViewById(R.id.city);
		idText = (TextView) headerView.findViewById(R.id.id);
		nameText = (TextView) headerView.findViewById(R.id.name);

		actorLevelImage = (ImageView) headerView.findViewById(R.id.actor_image_start);
		richLevelImage = (ImageView) headerView.findViewById(R.id.rich_image_start);

		photoView = headerView.findViewById(R.id.photo_view);
		photoView.setVisibility(View.GONE);
		playBackLayout = (RelativeLayout) headerView.findViewById(R.id.play_back_layout);
		playBackLayout.setVisibility(View.GONE);
		playBackTitle = (RelativeLayout) headerView.findViewById(R.id.play_back_title);
		playBackText = (TextView) headerView.findViewById(R.id.play_back_text);
		playBackTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(NameUserCard.this, PlayBackActivity.class);
				it.putExtra("key_userId", userId);
				startActivity(it);
				StatRemark.onEvent(NameUserCard.this, "130", "13014");
			}
		});
		playBackCount = (TextView) headerView.findViewById(R.id.play_back_count);
		playBackView = (RecyclerView) headerView.findViewById(R.id.play_back_view);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		playBackView.setLayoutManager(manager);
		// Adds 15 dp before the first playback item and 5 dp after every item.
		playBackView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				if (parent.getChildLayoutPosition(view) == 0) {
					outRect.left = CommonUtil.dp2px(15);
				}
				outRect.right = CommonUtil.dp2px(5);
			}
		});
		playBackAdapter = new NameCardPlaybackAdapter(this);
		playBackAdapter.setOnBindListener(new BasePlaybackAdapter.OnBindListener() {
			@Override
			public void onBind(int position) {
				// When the bound position reaches playBackOffset + 2 the offset grows by 5: with
				// offset 0, binding position 2 sets it to 5, and position 7 then sets 10.
				if (!playBackNoMore && position >= playBackOffset + 2) {
					playBackOffset = playBackOffset + 5;
				}
			}
		});
		playBackView.setAdapter(playBackAdapter);
		roomPlayText = (TextView) headerView.findViewById(R.id.room_play_start);
		roomPlayIcon = (ImageView) headerView.findViewById(R.id.room_play_icon);
		photoScroller = (PhotoScroller) photoView.findViewById(R.id.photo_view).findViewById(R.id.photo_list);
		photoCountText = (TextView) headerView.findViewById(R.id.photo_count);
		followFanGroup = headerView.findViewById(R.id.follow_fan_group);

		actorFansView = headerView.findViewById(R.id.me_act_fansview);
		middleView = headerView.findViewById(R.id.middle_view);
		fansView = headerView.findViewById(R.id.me_fansview);
		chargeView = headerView.findViewById(R.id.me_chargeview);
		actorFansCountText = (TextView) headerView.findViewById(R.id.fans_act_count);
		fansCountText = (TextView) headerView.findViewById(R.id.fans_count);
		followsCountText = (TextView) headerView.findViewById(R.id.follows_count);

		// The initial follower layout comes from the "isActor" extra; updateUserInfo redoes it
		// later from userProfile.isActor().
		if (getIntent().getBooleanExtra("isActor", false)) {
			followFanGroup.setVisibility(View.VISIBLE);
			if (isSelf) {
				actorFansView.setVisibility(View.GONE);
			} else {
				actorFansView.setVisibility(View.VISIBLE);
				fansView.setVisibility(View.GONE);
				middleView.setVisibility(View.GONE);
				chargeView.setVisibility(View.GONE);
			}
		} else {
			if (isSelf) {
				followFanGroup.setVisibility(View.VISIBLE);
			} else {
				followFanGroup.setVisibility(View.GONE);
			}

			actorFansView.setVisibility(View.GONE);
		}

		// Fan and follow counts are only tappable on one's own card; elsewhere the fans text is
		// hidden.
		if (isSelf) {
			fansCountText.setVisibility(View.VISIBLE);
			fansCountText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnViewFans(v);
				}
			});
		} else {
			fansCountText.setVisibility(View.GONE);
		}

		if (isSelf) {
			headerView.findViewById(R.id.me_chargeview)
					.setVisibility(View.VISIBLE);
			followsCountText.setVisibility(View.VISIBLE);
			followsCountText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onMyFollowsClick(v);
				}
			});
		}
		if (isSelf) {
			// The same format string gets a different argument for one's own card and for another
			// user's card.
			playBackText.setText(getResources().getString(R.string.kk_name_card_play_back, "\u6211"));
		} else {
			playBackText.setText(getResources().getString(R.string.kk_name_card_play_back, "TA"));
		}

		topView = headerView.findViewById(R.id.top_view);
		return headerView;
	}

	public void refreshNews() {
		// Both adapters are emptied before the first pages are requested, and postCount is zeroed
		// so the grid starts at offset 0; each tab asks for its own page size, 10 feed items and
		// 20 grid items.
		postAdapter.clearItems();
		dynamicAdapter.clearItems();

		loadDynamicNews(0, 10, false);

		postCount = 0;
		loadPostNews(postCount, 20, false);
	}

	public void loadDynamicNews(int offset, int count, final boolean loadMore) {
		TaskRegistry.getInstance().submit(new UserRankRequest(this, userId, offset, count, new ResultCallback<UserNewsParser>() {
			@Override
			public void onResult(UserNewsParser result) {
				List<IndexedValue> newsData = null;
				// Any failed or empty reply leaves newsData null. A load-more then appends null to
				// the adapter, while a first page still gets the header entry below.
				if (result.getRc() == 0 && result.getNewsList() != null) {
					List<FeedInfo> news = result.getNewsList();
					newsData = new ArrayList<IndexedValue>();
					for (FeedInfo feedInfo : news) {
						// Each feed item is wrapped with view type 1; the header entry inserted
						// below uses type 0.
						newsData.add(new IndexedValue<FeedInfo>(feedInfo, 1));
					}
				}
				if (loadMore) {
					dynamicAdapter.appendItems(newsData);
				} else {
					// position 0 holds the section header
					IndexedValue value = new IndexedValue<>(null, 0);
					if (newsData == null) {
						newsData = new ArrayList<>();
					}
					newsData.add(0, value);

					dynamicAdapter.appendItems(newsData);
				}
				// The refresh indicator is closed on every reply, success or not, and shows the
				// local time of the reply as HH:mm.
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				String date = format.format(System.currentTimeMillis());
				pullToRefresh.finishRefresh(getString(R.string.last_update, date));
			}
		}));
	}

	public void loadPostNews(int offset, int count, final boolean loadMore) {
		TaskRegistry.getInstance().submit(new UserRankRequest(this, userId, offset, count, new ResultCallback<UserNewsParser>() {
			@Override
			public void onResult(UserNewsParser result) {
				List<IndexedValue> newsData = null;
				int size = 0;
				if (result.getRc() == 0 && result.getNewsList() != null) {
					List<FeedInfo> news = result.getNewsList();

					size = news.size();
					// size and postCount count feed items: a page with one video feed and one feed
					// of 3 images gives size 2 and adds 2 to postCount, but builds 4 grid cells.
					postCount += news.size();

					newsData = new ArrayList<IndexedValue>();
					ArrayList<ComposedMessage> cacheList = new ArrayList<>();
					for (FeedInfo feedInfo : news) {
						if (feedInfo == null) {
							continue;
						}
						// A feed with detail becomes one video cell (flag true, payload set);
						// otherwise each image becomes its own cell (flag false, target set).
						// Feeds with neither produce no cell.
						if (feedInfo.detail != null) {
							ComposedMessage composedMessage = new ComposedMessage();
							composedMessage.sender = feedInfo;
							composedMessage.flag = true;
							composedMessage.payload = feedInfo.detail;
							cacheList.add(composedMessage);
							newsData.add(new IndexedValue<ComposedMessage>(composedMessage, 1));
						} else if (feedInfo.imageItems != null && feedInfo.imageItems.size() > 0) {
							for (LinkInfo image : feedInfo.imageItems) {
								ComposedMessage composedMessage = new ComposedMessage();
								composedMessage.sender = feedInfo;
								composedMessage.flag = false;
								composedMessage.target = image;
								cacheList.add(composedMessage);
								newsData.add(new IndexedValue<ComposedMessage>(composedMessage, 1));
							}
						}
					}
					if (postItems == null) {
						postItems = new ArrayList<>();
					}
					// A first page replaces postItems so its indices keep matching the freshly
					// cleared grid.
					if (!loadMore) {
						postItems.clear();
					}
					postItems.addAll(cacheList);
					// An open preview is given the new image list; the second argument is true
					// when this page was full, size >= the adapter's page size.
					if (pageController.isShowing()) {
						pageController.updatePhotos(filterImages(postItems), size >= postAdapter.getPageSize());
					}
				}
				if (loadMore) {
					postAdapter.appendPage(newsData, size);
				} else {
					IndexedValue value = new IndexedValue<>(null, 0);
					if (newsData == null) {
						newsData = new ArrayList<>();
					}
					newsData.add(0, value);
					postAdapter.appendPage(newsData, size);
				}
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				String date = format.format(System.currentTimeMillis());
				pullToRefresh.finishRefresh(getString(R.string.last_update, date));
			}
		}));
	}

	/**
	 * Returns a copy of the list without video entries. Removal runs from the end so earlier
	 * indices are unaffected; null entries are kept.
	 */
	private ArrayList<ComposedMessage> filterImages(ArrayList<ComposedMessage> list) {
		ArrayList<ComposedMessage> imageList = new ArrayList<>();
		if (list == null || list.size() == 0) {
			return imageList;
		}
		imageList.addAll(list);
		for (int i = imageList.size() - 1; i >= 0; i--) {
			if (imageList.get(i) != null && imageList.get(i).flag) {
				imageList.remove(i);
			}
		}
		return imageList;
	}

	/**
	 * Converts a postItems index into an index in filterImages' list by subtracting the videos
	 * that come before it. Example: [video, image, video, image] and position 3 give 3 - 2 = 1.
	 * Negative positions or an empty list give 0.
	 */
	private int getImageIndex(ArrayList<ComposedMessage> list, int position) {
		int noVideoIndex = 0;
		if (position < 0 || list == null || list.size() == 0) {
			return noVideoIndex;
		}

		noVideoIndex = position;

		for (int i = 0; i < list.size() && i < position; i++) {
			if (list.get(i) != null && list.get(i).flag) {
				noVideoIndex--;
			}
		}
		return noVideoIndex;
	}

	private void updateTitle() {
		// The default title and the more button depend on whether this is one's own card; once a
		// profile exists its nickname replaces the title.
		if (userId == AppSettings.getInstance().getUserId()) {
			titleText.setText(R.string.kk_personal_namecard);
			moreButton.setVisibility(View.GONE);
		} else {
			titleText.setText(R.string.kk_room_info_str);
			moreButton.setVisibility(View.VISIBLE);
		}

		if (userProfile != null) {
			titleText.setText(userProfile.getNickname());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityPaused = false;
		// Resuming cancels the photo strip's onBegin state set in onStop.
		if (photoScroller != null) {
			photoScroller.onCancel();
		}

		// Applies the refresh requests recorded in onActivityResult, which Android calls before
		// onResume, and then clears them.
		if (refreshState == 15) {
			requestUserInfo();
			refreshState = 16;
		}

		if (dynamicAdapter != null) {
			dynamicAdapter.resumePlayback();
		}

		if (ownerRefreshState == 17) {
			requestPosters();
			ownerRefreshState = 18;
		}

		StatRemark.onEvent(this, "130", "99");
	}

	/**
	 * onStop sets activityPaused as well as onPause does, so handlers still see a stopped card as
	 * paused.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		activityPaused = true;
		if (photoScroller != null) {
			photoScroller.onBegin();
		}
	}

	private void updatePosterCount() {
		if (posterCountText != null) {
			// Shows the count against a fixed maximum, for example "(3/9)".
			posterCountText.setText("(" + posterCount + "/9)");
		}
	}

	private void updatePropCount() {
		if (propCountText != null) {
			propCountText.setText("(" + propCount + ")");
		}
	}

	private void loadHeadUrlAvatar() {
		String avatarUrl = headUrl;
		if (avatarUrl == null || "".equals(avatarUrl)) {
			return;
		}

		if (!avatarUrl.startsWith("http://") || !CommonUtil.hasSdcard()) {
			return;
		}

		String localPath = AppConfig.imageCachePath + avatarUrl.hashCode();
		DebugLog.debug(TAG, "avatar path = " + localPath);
		if (new File(localPath).exists()) {
			avatarView.setImageURI(Uri.parse(localPath));
			avatarBgView.setImageBitmap(BitmapBlur.blur(BitmapBlur.decodeFile(localPath)));
		} else {
			DownloadTask downloadTask = new DownloadTask(avatarUrl, localPath);
			DownloadManager2.getInstance().startDownload(downloadTask);
		}
	}

	private void updateUserInfo() {
		// Copies times and live state first, because the live-status branch below reads these
		// fields.
		if (userProfile != null) {
			nextPlayTime = userProfile.getNextPlayTime();
			lastPlayTime = userProfile.getLastPlayTime();
			liveState = userProfile.getLiveState();
			String avatarUrl = userProfile.getPortraitUrl();
			DebugLog.debug(TAG, "avatarUrl=" + avatarUrl);
			DebugLog.debug(TAG, "avatar=" + avatarView);

			int cardAvatar;
			if (userProfile.getGender() == 1) {
				cardAvatar = R.drawable.kk_head_avatar_men;
			} else {
				cardAvatar = R.drawable.kk_head_avatar_women;
			}

			if (avatarUrl != null && !"".equals(avatarUrl) && avatarUrl.startsWith("http://")
					&& CommonUtil.hasSdcard()) {
				if (isSelf) {
					AppSettings.getInstance().setPortraitUrl(avatarUrl);
					DebugLog.info(TAG, "avatarUrl---" + avatarUrl);
				}
				if (!isSameImage(avatarUrl, headUrl)) {
					String localPath = AppConfig.imageCachePath + avatarUrl.hashCode();
					DebugLog.debug(TAG, "avatar path = " + localPath);
					if (new File(localPath).exists()) {
						avatarView.setImageURI(Uri.parse(localPath));
						Bitmap bmp = BitmapBlur.blur(BitmapBlur.decodeFile(localPath));
						// If the cached file cannot be decoded, the backdrop falls back to a blur
						// of the gender default while the avatar still uses the file URI.
						if (bmp != null) {
							avatarBgView.setImageBitmap(bmp);
						} else {
							avatarBgView.setImageBitmap(BitmapBlur.blur(BitmapFactory.decodeResource(
									this.getResources(), cardAvatar)));
						}
					} else {
						DownloadTask downloadTask = new DownloadTask(avatarUrl, localPath);
						DownloadManager2.getInstance().startDownload(downloadTask);
					}
				}
			} else if (headUrl == null || "".equals(headUrl) || !headUrl.startsWith("http://")
					|| !CommonUtil.hasSdcard()) {
				avatarView.setImageResource(cardAvatar);
				avatarBgView.setImageBitmap(BitmapBlur.blur(BitmapFactory.decodeResource(getResources(), cardAvatar)));
			}

			nameText.setText(userProfile.getNickname());
			updateTitle();
			Drawable del = null;

			if (userProfile.getGender() == 1) {
				del = ResUtil.getDrawable(ResUtil
						.getDrawableId("kk_namecard_man"));
			} else {
				del = ResUtil.getDrawable(ResUtil
						.getDrawableId("kk_namecard_woman"));
			}
			sexIcon.setImageDrawable(del);

			// Medal type 1 feeds the family badge; its tag carries the family id for the click
			// handler, and a RESULT_OK from the family screen closes this card in
			// onActivityResult.
			UserMedal familyUserMedal = UserMedal.findMedal(userProfile.getMedalList(), 1);

			if (familyUserMedal != null) {
				familyMedalText.setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(familyUserMedal.getName())) {
					familyMedalText.setText(familyUserMedal.getName());
				}

				familyMedalText.setTag(familyUserMedal.getFamilyId());

				familyMedalText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getTag() != null) {
							Intent intent = new Intent(NameUserCard.this, FamilyInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("familyId", (Integer) v.getTag());
							intent.putExtras(bundle);
							startActivityForResult(intent, ACTION_BACK_FROM_FAMILY_INFO);

							StatRemark.onEventWithValue(NameUserCard.this, "130", "13005",
									Integer.valueOf((Integer) v.getTag()).longValue());
						}
					}
				});
			} else {
				familyMedalText.setVisibility(View.GONE);
			}

			// Medal type 2 drives the nobility icon. On one's own card a missing medal is also
			// looked up in the owned-medal list, and the drawable name is built from the medal
			// level.
			UserMedal medal = UserMedal.findMedal(userProfile.getMedalList(), 2);
			if (isSelf && medal == null) {
				medal = UserMedal.findMedal(userProfile.getOwnMedalList(), 2);
			}
			if (medal != null) {
				nobilityIcon.setVisibility(View.VISIBLE);
				int res = ResUtil.getDrawableId("kk_nobility_icon_lv" + medal.getLevel());
				nobilityIcon.setImageResource(res);
			} else {
				nobilityIcon.setVisibility(View.GONE);
			}

			int city = userProfile.getCityId();
			if (city != 0) {
				cityText.setText(CommonUtil.getCityName(this, city, false));
			} else {
				cityText.setText("");
			}

			// Only vipType 100004 and 100001 show an icon, each with its own drawable; any other
			// value hides it.
			int richId = userProfile.getVipType();
			if (richId == 100004) {
				vipIcon.setVisibility(View.VISIBLE);
				vipIcon.setImageResource(R.drawable.kk_super_vip_icon);
			} else if (richId == 100001) {
				vipIcon.setVisibility(View.VISIBLE);
				vipIcon.setImageResource(R.drawable.kk_nomal_vip_icon);
			} else {
				vipIcon.setVisibility(View.GONE);
			}
			updateIdView();

			// -1 from the level helpers means no icon. The actor icon also needs actor tag 1; on
			// failure the actor icon becomes INVISIBLE and the rich icon GONE.
			int actorImage = CommonUtil.getActorLevelIcon(userProfile.actorLevel);
			int richImage = CommonUtil.getRichLevelIcon(userProfile.getRichLevel());

			if (actorImage != -1 && userProfile.getActorTag() == 1) {
				actorLevelImage.setImageResource(actorImage);
			} else {
				actorLevelImage.setVisibility(View.INVISIBLE);
			}
			if (richImage != -1) {
				richLevelImage.setImageResource(richImage);
			} else {
				richLevelImage.setVisibility(View.GONE);
			}

			// Actors always show the follower group; for another actor's card only the actor fan
			// count is visible. Non-actors show it on their own card only. The follows text shows
			// getSortOrder.
			if (userProfile.isActor()) {
				followFanGroup.setVisibility(View.VISIBLE);
				if (isSelf) {
					actorFansView.setVisibility(View.GONE);
					followsCountText.setText("" + userProfile.getSortOrder());
					fansCountText.setText("" + userProfile.getFansCount());
				} else {
					actorFansView.setVisibility(View.VISIBLE);
					fansView.setVisibility(View.GONE);
					middleView.setVisibility(View.GONE);
					chargeView.setVisibility(View.GONE);
					actorFansCountText.setText("" + userProfile.getFansCount());
				}

			} else {

				if (isSelf) {
					followFanGroup.setVisibility(View.VISIBLE);
					fansCountText.setText("" + userProfile.getFansCount());
					followsCountText.setText("" + userProfile.getSortOrder());
				} else {
					followFanGroup.setVisibility(View.GONE);
				}
			}

			ArrayList<Photo> photoList = userProfile.getPhotoList();
			// An empty photo list is still shown on one's own card so a photo can be added; on
			// other users' cards the whole photo section is hidden.
			if (photoList == null || photoList.size() == 0) {
				if (isSelf) {
					photoLayout.setVisibility(View.VISIBLE);
					photoView.setVisibility(View.VISIBLE);

					photoScroller.setPhotoList(photoList, isSelf);
					photoCount = photoList == null ? 0 : photoList.size();
					photoCountText.setText("(" + photoCount + ")");
				} else {
					photoLayout.setVisibility(View.GONE);
				}
			} else {
				photoLayout.setVisibility(View.VISIBLE);
				photoView.setVisibility(View.VISIBLE);
			}

			photoScroller.setPhotoCilckListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					DebugLog.debug(TAG, "photo-" + v.getTag() + " click");
					// A strip view without a tag starts the upload flow, unless photo uploads are
					// restricted; a tagged view is looked up in the profile's list and opened in
					// the viewer, and unknown photos are only logged.
					if (v.getTag() == null) {
						if (CommonUtil.isPhotoUploadRestricted()) {
							CommonUtil.showShortToastById(NameUserCard.this, R.string.kk_chat_check_personal_show);
						} else {
							showPickPhotoMenu();
							StatRemark.onEvent(NameUserCard.this, "130", "11516");
						}
					} else {
						Photo photo = (Photo) v.getTag();
						final int index = userProfile.getPhotoList().indexOf(photo);
						if (index < 0) {
							DebugLog.warn(TAG, "can't find " + photo + " in photoList");
							return;
						}
						DebugLog.debug(TAG, "photo-" + index + " click");
						viewPhoto(index);
						StatRemark.onEvent(NameUserCard.this, "130", "13006");
					}
				}
			});
			photoScroller.setPhotoLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View v) {
					// Long-press actions only exist on one's own card and on real photos;
					// returning true in the other cases consumes the press with no effect.
					if (!isSelf) {
						return true;
					}
					if (v.getTag() == null) {
						return true;
					}
					final Photo photo = (Photo) v.getTag();
					final int index = userProfile.getPhotoList().indexOf(photo);
					if (index < 0) {
						DebugLog.warn(TAG, "can't find " + photo + " in photoList");
						return true;
					}
					ContextThemeWrapper ctw = new ContextThemeWrapper(NameUserCard.this,
							android.R.style.Theme_Light);
					AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
					builder.setTitle(R.string.kk_photo_operation);
					String[] item = new String[] {
							getString(R.string.kk_photo_operation_view),
							getString(R.string.kk_delete) };
					builder.setSingleChoiceItems(new ArrayAdapter<String>(ctw,
							android.R.layout.simple_list_item_1, item), -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							switch (which) {
							case 0:
								viewPhoto(index);
								break;
							case 1:
								deletePhoto(photo);
								break;
							default:
								break;
							}
						}
					});

					AlertDialog dialog = builder.create();
					dialog.show();

					return false;
				}
			});

			// The strip is set again here with the final isSelf value, and the count label is
			// rebuilt from the list size, 0 for a null list.
			photoScroller.setPhotoList(photoList, isSelf);
			photoCount = photoList == null ? 0 : photoList.size();
			photoCountText.setText("(" + photoCount + ")");
			DebugLog.debug(TAG, "mNextPlaytime=" + nextPlayTime);
			DebugLog.debug(TAG, "System.currentTimeMillis()=" + System.currentTimeMillis());
			// liveState 1 and 2 both show live-now. Any other non-zero state shows not-live only
			// on your own card when your actor tag is 0 and you have no room yet; otherwise it
			// shows live-now.
			if (liveState != 0) {
				if (liveState == 1) {
					roomPlayText.setVisibility(View.VISIBLE);
					roomPlayText.setText(getString(R.string.kk_namecard_live_now));
					roomPlayIcon.setImageResource(R.drawable.kk_room_playing_icon);
				} else if (liveState == 2) {
					roomPlayText.setVisibility(View.VISIBLE);
					roomPlayText.setText(getString(R.string.kk_namecard_live_now));
					roomPlayIcon.setImageResource(R.drawable.kk_room_playing_icon);
				} else {
					if (userProfile.getActorTag() == 0 && userProfile.getUserId() == AppSettings
							.getInstance().getUserId()
							&& AppSettings.getInstance().getRoomId() <= 0) {
						roomPlayText.setVisibility(View.VISIBLE);
						roomPlayText.setText(getString(R.string.kk_name_user_card_none_live));
						roomPlayIcon.setImageResource(R.drawable.kk_room_un_play_icon);
					} else {
						roomPlayText.setVisibility(View.VISIBLE);
						roomPlayText.setText(getString(R.string.kk_namecard_live_now));
						roomPlayIcon.setImageResource(R.drawable.kk_room_playing_icon);
					}
				}

			} else if (nextPlayTime != 0 && nextPlayTime > System
					.currentTimeMillis()
					&& lastPlayTime != 0) {
				// With liveState 0, a next time in the future is shown only if a last time also
				// exists; otherwise a past last time is shown, and with neither the not-live text
				// is set.
				String text = getString(R.string.kk_namecard_next_live) + " : ";
				roomPlayText.setText(RoomCommonUtils.formatPlayTime(this, nextPlayTime));
				roomPlayText.setVisibility(View.VISIBLE);
				roomPlayIcon.setImageResource(R.drawable.kk_room_next_play_icon);
			} else if (lastPlayTime != 0 && lastPlayTime < System
					.currentTimeMillis()) {
				// The text and roomPlayText visibility are left unchanged in the final not-live
				// branch, so it keeps whatever visibility it had.
				String text = getString(R.string.kk_namecard_last_live) + " : ";
				roomPlayText.setText(RoomCommonUtils.formatPlayTime(this, lastPlayTime));
				roomPlayText.setVisibility(View.VISIBLE);
				roomPlayIcon.setImageResource(R.drawable.kk_room_last_play_icon);
			} else {
				roomPlayText.setText(getString(R.string.kk_name_user_card_none_live));
				roomPlayIcon.setImageResource(R.drawable.kk_room_un_play_icon);
			}

			headerView.findViewById(R.id.me_taskview).setOnClickListener(taskClickListener);

			avatarView.setOnClickListener(avatarClickListener);

			// On one's own card the more button is rebound to the editor; on other cards the
			// follow button is refreshed from the stored follow list.
			if (userId == AppSettings.getInstance().getUserId()) {
				moreButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editNameCard();
						StatRemark.onEvent(NameUserCard.this, "130", "11502");
					}
				});
			} else {
				updateAttentionButton();
			}

			if (!AppSettings.getInstance().isVisitor() && TextUtils.isEmpty(AppSettings.getInstance().getToken())) {
			}
		}
	}

	private boolean isSameImage(String avatarUrl1, String avatarUrl2) {
		if (TextUtils.isEmpty(avatarUrl2)) {
			return false;
		}
		int index = TextUtils.lastIndexOf(avatarUrl1, '!');
		if (index != -1) {
			avatarUrl1 = avatarUrl1.substring(0, index);
		}
		index = TextUtils.lastIndexOf(avatarUrl2, '!');
		if (index != -1) {
			avatarUrl2 = avatarUrl2.substring(0, index);
		}
		return TextUtils.equals(avatarUrl1, avatarUrl2);
	}

	private void updateIdView() {
		if (userProfile != null) {

			int luckyId = userProfile.getLuckyId();
			// A lucky ID above 0 replaces the user id in the label, with color and icon chosen by
			// lucky-ID type.
			if (luckyId > 0) {
				Drawable decrease = null;
				int luckColor = orangeColor;
				switch (userProfile.getLuckyIdType()) {
				// Types 1, 3 and 4 start from the orange pair and are then refined by the lucky-ID
				// color: 1, 2, 3 and 4 each pick their own color and icon, and any other color
				// keeps the orange pair.
				case 1:
				case 3:
				case 4:
					luckColor = getResources().getColor(R.color.kk_ff9600);
					decrease = getResources().getDrawable(R.drawable.kk_lucky_id_orange);
					if (userProfile.getLuckyIdColor() == 1) {
						luckColor = getResources().getColor(R.color.kk_343434);
						decrease = getResources().getDrawable(R.drawable.kk_lucky_id_black);
						break;
					}
					if (userProfile.getLuckyIdColor() == 2) {
						luckColor = getResources().getColor(R.color.kk_9d12ff);
						decrease = getResources().getDrawable(R.drawable.kk_lucky_id_purple);
						break;
					}
					if (userProfile.getLuckyIdColor() == 3) {
						luckColor = getResources().getColor(R.color.kk_ff2424);
						decrease = getResources().getDrawable(R.drawable.kk_lucky_id_red);
						break;
					}
					if (userProfile.getLuckyIdColor() == 4) {
						luckColor = getResources().getColor(R.color.kk_ff9600);
						decrease = getResources().getDrawable(R.drawable.kk_lucky_id_orange);
					}
					break;
				// Types 40 to 45 share one icon and red text; any other type gets white text and
				// no icon.
				case 40:
				case 41:
				case 42:
				case 43:
				case 44:
				case 45:
					decrease = getResources().getDrawable(R.drawable.kk_meshow_icon_sheng);
					luckColor = Color.RED;
					break;
				default:
					luckColor = whiteColor;
					decrease = null;
					break;
				}
				// The drawable is given its intrinsic size as bounds before it is passed.
				if (decrease != null) {
					decrease.setBounds(0, 0, decrease.getIntrinsicWidth(), decrease.getIntrinsicHeight());
				}
				idText.setCompoundDrawables(decrease, null, null, null);
				idText.setTextColor(luckColor);
				idText.setText("ID:" + luckyId);
			} else {
				idText.setCompoundDrawables(null, null, null, null);
				idText.setText(getString(R.string.kk_meshow_id_) + userProfile.getUserId());
				idText.setTextColor(whiteColor);
			}
		}
	}

	private void editNameCard() {
		Intent intent = new Intent(this, MyNameCardEdit.class);
		// Request code 1 is not matched in onActivityResult, but result codes 15 to 18 from the
		// editor still set the refresh flags.
		startActivityForResult(intent, 1);
	}

	private void viewPhoto(int position) {
		// Opens the viewer on the whole profile photo list starting at the given index.
		ArrayList<Photo> photos = userProfile.getPhotoList();
		Intent it = new Intent(this, NewPhotoViewer.class);
		it.putExtra("photos", photos);
		it.putExtra("viewStart", position);
		startActivity(it);
	}

	private void deletePhoto(Photo photo) {
		DebugLog.debug(TAG, "delete photo ->" + photo);
		// Queues the delete request; the reply is handled by onPhotoDeleted through onMsg type
		// 10001043, which updates the strip and counter.
		ServerTask task = HttpManager.getInstance().deletePhoto(photo);
		if (task != null) {
			taskQueue.addRequest(task);
		}
	}

	private void showPickPhotoMenu() {
		// Checks storage, login token and network before anything else, and then switches the pick
		// mode to AVATAR_DOWNLOAD so the result is uploaded as a strip photo.
		if (!CommonUtil.hasSdcard()) {
			CommonUtil.toast(this, R.string.kk_no_sdcard);
			return;
		}
		if (AppSettings.getInstance().getToken() == null) {
			CommonUtil.toast(this, R.string.kk_login_not_yet);
			return;
		}
		if (CommonUtil.getNetworkType(this) == 0) {
			CommonUtil.toast(this, R.string.kk_error_no_network);
			return;
		}
		pickPhotoType = AVATAR_DOWNLOAD;

		final ContextMenu menu = new ContextMenu(this);
		menu.setColorStyle(1);
		menu.addItemWithId(R.string.kk_take_photo_camera, R.color.kk_style_color,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						takePhoto();
						menu.dismiss();
					}
				}, R.id.group_take_photo)
				.addItemWithId(R.string.kk_take_photo_grallery, R.color.kk_style_color,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						pickPhotoFromGallery();
						menu.dismiss();
					}
				}, R.id.group_photos)
				.show();
	}

	private void takePhoto() {
		DebugLog.debug(TAG, "doTakePhoto");
		try {
			// The target file is kept in photoFile because the camera result does not carry it;
			// onActivityResult uploads that file. A missing camera app is only logged.
			photoFile = new File(cameraDir, createPhotoFileName());
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra("output", Uri.fromFile(photoFile));
			intent.putExtra("return-data", true);
			startActivityForResult(intent, ACTION_CAPTURE_CAMERA);
		} catch (ActivityNotFoundException anf) {
			anf.printStackTrace();
		}
	}

	private void pickPhotoFromGallery() {
		DebugLog.debug(TAG, "doPickPhotoFromGallery");
		// Any image type may be chosen; the returned URI is turned into a path in
		// onActivityResult.
		Intent intent = new Intent("android.intent.action.GET_CONTENT");
		intent.setType("image/*");
		try {
			startActivityForResult(intent, ACTION_SELECT_GALLERY);
		} catch (ActivityNotFoundException anf) {
			anf.printStackTrace();
		}
	}

	/**
	 * The file name carries the date and time down to milliseconds, so each capture gets its own
	 * path in the camera folder.
	 */
	private String createPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(date) + ".jpg";
	}

	private void showLogin() {
		CommonUtil.showLogin(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK handles the pick and family flows; result codes 15 to 18 only set refresh
		// flags that onResume acts on.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ACTION_SELECT_GALLERY:
					if (CommonUtil.getNetworkType(this) == 0) {
						CommonUtil.toast(this, R.string.kk_error_no_network);
						break;
					}

					if (data == null || data.getData() == null) {
						CommonUtil.toast(this, R.string.kk_error_file_not_found);
						break;
					}

					// A URI that cannot be resolved to a path gives the file-not-found toast
					// instead of an upload.
					String targetPath = CommonUtil.getPathFromUri(this, data.getData());

					DebugLog.debug(TAG, "get gallery imgpath->" + targetPath);
					if (targetPath == null) {
						CommonUtil.toast(this, R.string.kk_error_file_not_found);
						break;
					}

					if (pickPhotoType == AVATAR_DOWNLOAD) {
						uploadPhoto(new File(targetPath), AVATAR_DOWNLOAD);
					}
					break;
				case ACTION_CAPTURE_CAMERA:
					if (CommonUtil.getNetworkType(this) == 0) {
						CommonUtil.toast(this, R.string.kk_error_no_network);
						break;
					}

					if (pickPhotoType == AVATAR_DOWNLOAD) {
						uploadPhoto(photoFile, AVATAR_DOWNLOAD);
					}
					break;
				case ACTION_BACK_FROM_FAMILY_INFO:
					// Coming back with RESULT_OK from the family screen closes this card too.
					finish();
					break;
				default:
					break;
			}
		} else if (resultCode == 15) {
			refreshState = 15;
		} else if (resultCode == 16) {
			refreshState = 16;
		} else if (resultCode == 17) {
			ownerRefreshState = 17;
		} else if (resultCode == 18) {
			ownerRefreshState = 18;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void uploadPhoto(File file, int type) {
		// Builds an upload request and a cancelable horizontal progress dialog; the request
		// reports progress into that dialog, cancelling it tries to cancel the upload, and the
		// result arrives in onPhotoUploaded. A missing file only shows a toast.
		if (file != null && file.exists()) {
			final DownloadRequest request = new DownloadRequest(file.getAbsolutePath(), type);

			uploadDialog = new CustomProgressDialog(this);
			uploadDialog.setCanceledOnTouchOutside(false);
			uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			uploadDialog.setCancelable(true);
			uploadDialog.setMessage(getResources().getString(R.string.kk_uploading));
			uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					DebugLog.debug(TAG, " ==>ProgressDialog onCancel");
					if (UploadManager2.getInstance().cancelTask(request)) {
						CommonUtil.toast(NameUserCard.this, R.string.kk_upload_cancel);
					}
				}
			});
			request.setContext(this);
			request.setPercentView(uploadDialog);
			UploadTask2.create().startUpload(request);
			uploadDialog.show();
		} else {
			CommonUtil.toast(this, R.string.kk_error_file_not_found);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DebugLog.info(TAG, ">>>onDestroy");
		// Unregisters from TaskManager and MessageCenter and clears handler messages so no result
		// reaches this destroyed card.
		TaskManager.getInstance().unregister(taskCallbackKey);

		if (attentionDialog != null && attentionDialog.isShowing()) {
			attentionDialog.dismiss();
		}
		attentionDialog = null;

		if (uploadDialog != null && uploadDialog.isShowing()) {
			uploadDialog.dismiss();
		}
		uploadDialog = null;

		if (messageListenerKey != null) {
			MessageCenter.getInstance().unregister(messageListenerKey);
			messageListenerKey = null;
		}

		if (cardHandler != null) {
			cardHandler.removeCallbacksAndMessages(null);
			cardHandler = null;
		}

		// loadingDialog is only set to null when it was still showing.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		avatarView = null;
		avatarBgView = null;
		sexIcon = null;
		nameText = null;
		cityText = null;
		idText = null;
		actorLevelImage = null;
		richLevelImage = null;
		if (photoScroller != null) {
			photoScroller.onEnd();
			photoScroller = null;
		}

		photoCount = 0;
		roomPlayText = null;
		followsCountText = null;
		fansCountText = null;

		// The profile is released and the request queue flushed after the views are dropped.
		if (userProfile != null) {
			userProfile.release();
		}
		userProfile = null;
		taskQueue.flushRequests();

		if (blurBitmap != null) {
			if (!blurBitmap.isRecycled()) {
				blurBitmap.recycle();
			}
			blurBitmap = null;
		}
		if (topView != null) {
			topView.setBackgroundResource(0);
			topView = null;
		}

		// Releases players held by the feed and playback adapters and removes this card from the
		// publish manager.
		if (dynamicAdapter != null) {
			dynamicAdapter.releasePlayer();
		}
		DynamicPublishManager.popContext(this);
		DynamicPublishManager.removeListener(this);
		if (playBackAdapter != null) {
			playBackAdapter.releasePlayer();
		}
	}

	public void OnViewFans(View view) {
		// Opens the fan list only when a profile is loaded and the fan count is above 0;
		// functionTag tells the list screen which list to show.
		if (userProfile == null || userProfile.getFansCount() <= 0) {
			return;
		}
		Intent intent = new Intent(this, FansOrFollows.class);
		intent.putExtra("functionTag", 10003004);
		intent.putExtra("userid", userId);
		intent.putExtra("count", userProfile.getFansCount());
		startActivity(intent);

		StatRemark.onEvent(this, "130", "11513");
	}

	public void onMyFollowsClick(View view) {
		// Same pattern for the follows list, gated on getSortOrder being non-zero and passing it
		// as the count.
		if (userProfile == null || userProfile.getSortOrder() == 0) {
			return;
		}
		Intent intent = new Intent(this, FansOrFollows.class);
		intent.putExtra("functionTag", 10003003);
		intent.putExtra("userid", userId);
		intent.putExtra("count", userProfile.getSortOrder());
		startActivity(intent);

		StatRemark.onEvent(this, "130", "11512");
	}

	@Override
	protected void onPause() {
		activityPaused = true;
		super.onPause();
		// Posts an AppMessage of type 2000 whenever the card pauses without finishing.
		if (!isFinishing()) {
			AppMessage msg = new AppMessage(2000, 0L, 0, null, null, null);
			MessageCenter.getInstance().post(msg);
		}
		if (dynamicAdapter != null) {
			dynamicAdapter.pausePlayback();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		StatRemark.onEvent(this, "130", "97");
	}

	@Override
	public void onMsg(AppMessage msg) {
		DebugLog.debug(TAG, "onMsg->" + msg.getType());
		// Both token-error codes are checked before the message type, so any message carrying them
		// shows the relogin dialog and closes both progress dialogs.
		if (msg.getRc() == 30001005L
				|| msg.getRc() == 30001007L) {
			if (!isFinishing()) {
				CommonUtil.showReloginDialog(NameUserCard.this, getString(R.string.app_name),
						getString(R.string.kk_error_http_invalid_token), false);
			}
			if (attentionDialog != null) {
				attentionDialog.dismiss();
			}
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		} else if (msg.getRc() == 20001006L
				&& CommonUtil.isActivityVisible(NameUserCard.this)) {
			CommonUtil.showWapTip(NameUserCard.this);
			if (attentionDialog != null) {
				attentionDialog.dismiss();
			}
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		} else {
			switch (msg.getType()) {
			case 202:
				onHeadPicDownloaded(msg);
				break;
			case 206:
				onPhotoUploaded(msg);
				break;
			case 10001013:
			case 40000021:
			case 40000022:
				// These three types reload everything, but only on rc 0, and reopen the loading
				// dialog if it was closed.
				if (msg.getRc() == 0) {
					requestUserInfo();
					requestPosters();
					refreshNews();
					if (loadingDialog != null && !loadingDialog.isShowing()) {
						loadingDialog.show();
					}
				}
				break;
			case 10001025:
				DebugLog.debug(TAG, "onMsg->HTTP_LOGOUT");
				break;
			case 10001043:
				onPhotoDeleted(msg);
				break;
			case 10005001:
				onViewNameCard(msg);
				break;
			case 10005002:
				onModifyNameCard(msg);
				break;
			case 10005019:
				onPropList(msg);
				break;
			case 10005037:
				onTicketList(msg);
				break;
			case 10005052:
				onLuckyIdList(msg);
				break;
			default:
				break;
			}
		}
	}

	private void onModifyNameCard(AppMessage msg) {
		// Only one's own card reacts. rc 0 and 30001047 both count as success, but only rc 0
		// copies the nickname; the getLevel value is stored as the city.
		if (!isSelf) {
			return;
		}

		if (attentionDialog != null) {
			attentionDialog.dismiss();
		}
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

		long rc = msg.getRc();
		if (rc == 30001047 || rc == 0) {

			HttpManager.getInstance().requestUserInfo(userId);

			requestUserInfo();
			DebugLog.debug(TAG, "update namecard info success");
			UserInfo2 info = (UserInfo2) msg.getObject();
			DebugLog.debug(TAG, "update name->" + info.getNickname());
			DebugLog.debug(TAG, "update sex->" + info.getGender());
			DebugLog.debug(TAG, "update city->" + info.getLevel());

			if (info.getGender() != -1) {
				AppSettings.getInstance().setGender(info.getGender());
				// Each field is saved in AppSettings first; if no profile has loaded, the method
				// returns there and skips the UI update.
				if (userProfile == null) {
					return;
				}
				userProfile.setGender(info.getGender());
			}
			if (info.getLevel() > 0) {
				AppSettings.getInstance().setCity(info.getLevel());
				if (userProfile == null) {
					return;
				}
				userProfile.setCity(info.getLevel());
			}

			if (rc == 0) {
				String name = info.getNickname();
				if (name != null) {
					AppSettings.getInstance().setNickname(name);
					if (userProfile == null) {
						return;
					}
					userProfile.setNickname(name);
				}
			}

			if (!TextUtils.isEmpty(info.getPortraitUrl())) {
				AppSettings.getInstance().setPortraitUrl(info.getPortraitUrl());
				if (userProfile == null) {
					return;
				}
				userProfile.setPortraitUrl(info.getPortraitUrl());
			}

			updateUserInfo();
		} else {
			if (CommonUtil.isActivityVisible(NameUserCard.this)) {
				CommonUtil.toast(NameUserCard.this, ErrorMessages.getErrorMessage(rc));
			}
		}
	}

	private void onViewNameCard(AppMessage msg) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

		long rc = msg.getRc();
		if (rc == 0) {
			UserInfo2 info = (UserInfo2) msg.getObject();
			// Profile replies for other users are ignored, since this card may receive any user's
			// profile.
			if (info != null && info.getUserId() != userId) {
				return;
			}
			// A copy is kept, so later changes here do not alter the object in the message; on
			// one's own card it also becomes the stored profile and photo list.
			userProfile = info == null ? null : info.copy();
			if (isSelf && userProfile != null) {
				AppSettings.getInstance().setUserProfile((PhotoAlbum) userProfile);
				AppSettings.getInstance().setPhotoList(userProfile.getPhotoList());
			}
			if (userProfile == null) {
				CommonUtil.toastLong(NameUserCard.this, R.string.kk_no_this_user);
			} else {
				if (userProfile != null && isSelf) {
					if (userProfile.getMountId() > 0) {
						// A mount on one's own profile adds 1 to propCount, on top of the medals
						// that countMedals adds.
						propCount++;
					}
				}

				countMedals();
				if (cardHandler != null) {
					// Message 5 refreshes the prop label and 4 renders the profile, both on the
					// handler's thread.
					cardHandler.sendEmptyMessage(5);
				}

				if (cardHandler != null) {
					cardHandler.sendEmptyMessage(4);
				}
			}

			// Lucky IDs are fetched for every card after a successful reply, even when the profile
			// was null; tickets only on one's own card.
			ServerTask luckyTask = HttpManager.getInstance().getUserLuckyIds(userId);
			if (luckyTask != null) {
				taskQueue.addRequest(luckyTask);
			}

			if (userId == AppSettings.getInstance().getUserId()) {
				ServerTask ticketTask = HttpManager.getInstance().getUserTickets(userId);
				if (ticketTask != null) {
					taskQueue.addRequest(ticketTask);
				}
			}
		} else {
			DebugLog.warn(TAG, "view namecard failed ->" + rc);
			if (cardHandler != null) {
				final Message msg2 = new Message();
				msg2.what = 8;
				msg2.obj = rc;
				// On failure the rc is sent as a Long in msg.obj; handler case 8 turns it into an
				// error message toast.
				cardHandler.sendMessage(msg2);
			}
		}
	}

	private void onHeadPicDownloaded(AppMessage msg) {
		DebugLog.debug(TAG, "getHParam->" + msg.getRc());
		if (msg.getRc() == 0) {
			DownloadTask dt = (DownloadTask) msg.getObject();
			if (dt == null) {
				return;
			}
			// A downloaded file can match headUrl, the profile portrait, or both; each match
			// reloads the avatar from the cached file or falls back to a default chosen by the
			// gender stored in AppSettings.
			if (headUrl != null && headUrl.equals(dt.getUrl())) {
				int cardAvatar = 0;
				if (AppSettings.getInstance().getGender() == 1) {
					cardAvatar = R.drawable.kk_head_avatar_men;
				} else {
					cardAvatar = R.drawable.kk_head_avatar_women;
				}
				String localPath = AppConfig.imageCachePath + headUrl.hashCode();
				if (new File(localPath).exists()) {
					avatarView.setImageURI(Uri.parse(localPath));
					avatarBgView.setImageBitmap(BitmapBlur.blur(BitmapBlur.decodeFile(localPath)));
				} else {
					avatarView.setImageResource(cardAvatar);
					avatarBgView.setImageBitmap(BitmapBlur.blur(BitmapFactory.decodeResource(getResources(),
							cardAvatar)));
				}
			}
			if (userProfile != null) {
				String header = userProfile.getPortraitUrl();
				if (header != null && header.equals(dt.getUrl())) {
					int cardAvatar = R.drawable.kk_head_avatar_men;

					if (AppSettings.getInstance().getGender() != 1) {
						cardAvatar = R.drawable.kk_head_avatar_women;
					}

					String localPath = AppConfig.imageCachePath + header.hashCode();
					if (new File(localPath).exists()) {
						avatarView.setImageURI(Uri.parse(localPath));
						avatarBgView.setImageBitmap(BitmapBlur.blur(BitmapBlur.decodeFile(localPath)));
					} else {
						avatarView.setImageResource(cardAvatar);
						avatarBgView.setImageBitmap(BitmapBlur.blur(BitmapFactory.decodeResource(getResources(),
								cardAvatar)));
					}
				}
				// Any downloaded URL is also offered to the photo strip, but only while the card
				// is in front and a profile is loaded.
				if (photoScroller != null && !activityPaused) {
					photoScroller.updatePhotoByUrl(dt.getUrl());
				} else {
					DebugLog.warn(TAG, "updatePhoto but mPhotoScroller=" + photoScroller + ",mActivityPaused="
							+ activityPaused);
				}
			}
		}
	}

	private void onPropList(AppMessage msg) {
		long rc = msg.getRc();

		if (rc != 0) {
			DebugLog.warn(TAG, "get my props failed->" + rc);
			CommonUtil.toast(NameUserCard.this, R.string.kk_get_prop_failed);
			return;
		}

		if (msg.getObject() == null || !(msg.getObject() instanceof ArrayList)) {
			DebugLog.warn(TAG, "get my props failed->on error data");
			CommonUtil.toast(NameUserCard.this, R.string.kk_get_prop_failed);
			return;
		}

		// Each prop adds 1 to propCount; an empty list adds nothing and sends no update.
		List props = (ArrayList) msg.getObject();
		if (props == null || props.size() == 0) {
			DebugLog.debug(TAG, "get my props none...");
			return;
		}
		propCount += props.size();
		if (cardHandler != null) {
			cardHandler.sendEmptyMessage(5);
		}
	}

	private void onPosterCount(long rc, int total) {
		if (activityPaused) {
			return;
		}
		if (rc != 0) {
			DebugLog.warn(TAG, "get my posters failed->" + rc);
			CommonUtil.toast(NameUserCard.this, R.string.kk_get_posters_failed);
			return;
		}
		// A total of -1 is treated as bad data; otherwise posterCount is set, not added, and
		// message 7 updates the label.
		if (total == -1) {
			DebugLog.warn(TAG, "get my posters failed->on error data");
			CommonUtil.toast(NameUserCard.this, R.string.kk_get_posters_failed);
			return;
		}

		posterCount = total;
		if (cardHandler != null) {
			cardHandler.sendEmptyMessage(7);
		}
	}

	private void onPhotoUploaded(AppMessage msg) {
		// While paused, a successful upload only re-requests user info, so the strip is rebuilt
		// from the fresh profile on return.
		if (activityPaused) {
			if (msg.getRc() == 0) {
				requestUserInfo();
			}
			return;
		}
		if (null != uploadDialog && uploadDialog.isShowing()) {
			uploadDialog.setProgress(0);
			uploadDialog.dismiss();
		}

		long uploadRc = msg.getRc();
		DebugLog.info(TAG, "uploadRc=" + uploadRc);
		if (uploadRc == 0) {

			DebugLog.debug(TAG, "upload success->");

			Photo p = (Photo) msg.getObject();
			if (p == null) {
				DebugLog.warn(TAG, "no photo data");
				CommonUtil.toast(NameUserCard.this, R.string.kk_upload_failed);
				return;
			}

			DebugLog.debug(TAG, "uploadtask.getUploadType()=" + msg.getParam());
			// Only uploads started with AVATAR_DOWNLOAD are added to the strip, to AppSettings and
			// to the profile; a new Photo is built from the reply.
			if (AVATAR_DOWNLOAD == msg.getParam()) {

				photoView.setVisibility(View.VISIBLE);

				Photo p2 = new Photo(p);
				DebugLog.debug(TAG, "getnode " + p2);
				photoScroller.addPhoto(p2);
				photoCount++;
				photoCountText.setText("(" + photoCount + ")");

				AppSettings.getInstance().getPhotoList().add(p2);

				if (userProfile != null) {
					userProfile.getPhotoList().add(p2);
					cardHandler.sendEmptyMessageDelayed(1, 400);
					requestUserInfo();
				}

			} else if (msg.getParam() == AVATAR_GET_H) {
			}

		} else if (uploadRc != 20001007L) {
			// Failures other than 20001007 show the message object as the toast text.
			CommonUtil.toast(NameUserCard.this, (String) msg.getObject());
		}
	}

	private void onPhotoDeleted(AppMessage msg) {
		if (activityPaused) {
			return;
		}
		long rc = msg.getRc();
		if (rc == 0) {
			CommonUtil.toast(NameUserCard.this, R.string.kk_delete_photo_success);

			Photo p = (Photo) msg.getObject();
			// Deleting decreases photoCount by 1 and shows the new value; the profile's photo list
			// is left as it is.
			photoScroller.deletePhoto(p);
			photoCount--;
			photoCountText.setText("(" + photoCount + ")");
		} else {
			CommonUtil.toast(NameUserCard.this, getString(R.string.kk_delete_photo_failed) + ":"
					+ rc);
		}
	}

	private void onLuckyIdList(AppMessage msg) {
		long rc = msg.getRc();
		if (rc == 0) {
			List list = (List) msg.getObject();
			// Each lucky ID adds 1 to propCount, and the list is cleared after counting.
			if (list != null && list.size() > 0) {
				propCount += list.size();
				if (cardHandler != null) {
					cardHandler.sendEmptyMessage(5);
				}
				list.clear();
			} else if (isSelf && AppSettings.getInstance().getLuckyIdType() > 0) {
				AppSettings.getInstance().setLuckyIdType(0);
				if (cardHandler != null) {
					cardHandler.sendEmptyMessage(9);
				}
			}
		} else {
			DebugLog.warn(TAG, "rc==" + msg.getRc());
			CommonUtil.toast(NameUserCard.this, R.string.kk_get_luck_id_failed);
		}
	}

	private void onTicketList(AppMessage msg) {
		if (activityPaused) {
			return;
		}
		long rc = msg.getRc();
		if (rc == 0) {
			List list = (List) msg.getObject();
			if (list != null && list.size() > 0) {
				// Each ticket adds 1 to propCount; while paused the reply is ignored completely.
				propCount += list.size();
				if (cardHandler != null) {
					cardHandler.sendEmptyMessage(5);
				}
				list.clear();
			}
		} else {
			DebugLog.warn(TAG, "rc==" + msg.getRc());
			CommonUtil.toast(NameUserCard.this, R.string.kk_get_ticket_failed);
		}
	}

	private void updateAttentionButton() {
		// Follow state comes from the follow list in AppSettings, not from the profile; the click
		// listener is set again on each call.
		if (AppSettings.getInstance().isFollowed(userId)) {
			attentionButton.setText(R.string.kk_has_attentioned);
			attentionButton.setBackgroundResource(R.drawable.kk_namecard_btn_chat_selector);
			attentionButton.setTextColor(getResources().getColor(R.color.kk_style_color));
		} else {
			attentionButton.setText(R.string.kk_attention);
			attentionButton.setBackgroundResource(R.drawable.kk_btn_attention_selector);
			attentionButton.setTextColor(getResources().getColor(R.color.kk_text_white));
		}
		attentionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleAttention();
			}
		});
	}

	private void toggleAttention() {
		// Visitors and users without a token are sent to login. Otherwise a followed user gets a
		// UserProfileIdRequest and an unfollowed one a RoomPairTask, and the outcome is handled in
		// onFollowResult or onUnfollowResult by parser class.
		if (AppSettings.getInstance().isVisitor() || TextUtils.isEmpty(AppSettings.getInstance().getToken())) {
			showLogin();
			return;
		}
		if (AppSettings.getInstance().isFollowed(userId)) {
			TaskRegistry.getInstance().submit(new UserProfileIdRequest(this, userId));
			attentionDialog.setMessage(getString(R.string.kk_cancel_attention_ing));
			StatRemark.onEvent(NameUserCard.this, "130", "11521");
		} else {
			attentionDialog.setMessage(getString(R.string.kk_add_attention_ing));
			TaskRegistry.getInstance().submit(new RoomPairTask(this, userId, 0L));
			StatRemark.onEvent(NameUserCard.this, "130", "11522");
		}
		attentionDialog.show();
	}

	/**
	 * Counts medals from both the shown and owned lists that have a medal URL and are not type 1,
	 * the family medal type, adding each to propCount. Returns false only when no profile is
	 * loaded.
	 */
	private boolean countMedals() {
		if (userProfile == null) {
			return false;
		}

		ArrayList<UserMedal> mergedList = new ArrayList<>();
		mergedList.addAll(userProfile.getMedalList());
		if (mergedList != null && userProfile.getOwnMedalList() != null && userProfile.getOwnMedalList().size() > 0) {
			mergedList.addAll(userProfile.getOwnMedalList());
		}

		if (mergedList != null && !mergedList.isEmpty()) {
			for (UserMedal userMedal : mergedList) {
				if (userMedal != null && !TextUtils.isEmpty(userMedal.getMedalUrl())
						&& userMedal.getMedalType() != 1) {
					propCount++;
				}
			}
		}

		return true;
	}

	@Override
	public void onResult(BaseParser result) {
		// A ParseResult is dispatched by handleParseResult and then still checked against the
		// types below; follow and unfollow parsers return early.
		if (result instanceof ParseResult) {
			handleParseResult(result);
		} else {
			if (result instanceof FollowFansParser) {
				onFollowResult(result);
				return;
			}
			if (result instanceof UnfollowParser) {
				onUnfollowResult(result);
				return;
			}
		}

		if (result.getType() == 20006003) {
			onNewsDeleted(result);
		} else if (10005046 == result.getType()) {
			onPropUsed(result);
		} else if (10005064 == result.getType()) {
			onLuckyIdCleared(result);
		} else if (result.getType() == -65518) {
			onNewsForwarded(result);
		} else if (result.getType() == -65519) {
			onVideoForwarded(result);
		} else if (result.getType() == 20006006) {
			onCommentAdded(result);
		} else if (result.getType() == 20006026) {
			// 20006026 and 20006027 carry an IdHolder id; success marks or unmarks that id as
			// liked in both the feed and the playback adapters.
			if (result.isSuccess() && result instanceof IdHolder) {
				if (dynamicAdapter != null) {
					dynamicAdapter.likeDynamic(((IdHolder) result).id);
				}
				if (playBackAdapter != null) {
					playBackAdapter.markFavorite(((IdHolder) result).id);
				}
			}
		} else if (result.getType() == 20006027 && result.isSuccess() && result instanceof IdHolder) {
			if (dynamicAdapter != null) {
				dynamicAdapter.unlikeDynamic(((IdHolder) result).id);
			}
			if (playBackAdapter != null) {
				playBackAdapter.unmarkFavorite(((IdHolder) result).id);
			}
		}
	}

	/**
	 * -65516 and -65496 both close the card; -65481 updates a playback favorite; -65456 carries a
	 * poster total and rc as extras for onPosterCount.
	 */
	private void handleParseResult(BaseParser result) {
		switch (result.getType()) {
		case -65529:
			((ParseResult) result).handle();
			break;
		case -65516:
			finish();
			break;
		case -65496:
			finish();
			break;
		case -65481: {
			KeyedItem2 info = (KeyedItem2) ((ParseResult) result).getResult();
			if (info != null && playBackAdapter != null) {
				playBackAdapter.updateFavorite(info);
			}
			break;
		}
		case -65456: {
			int total = (Integer) result.getExtra("total");
			onPosterCount(((Long) result.getExtra("rc")).longValue(), total);
			break;
		}
		default:
			break;
		}
	}

	private void onFollowResult(BaseParser result) {
		// The dialog and toast are skipped while paused, but the fan count, follow button and task
		// completion are still updated.
		if (!activityPaused && attentionDialog != null && attentionDialog.isShowing()) {
			attentionDialog.dismiss();
		}
		if (result.isSuccess()) {
			DebugLog.debug(TAG, "follow success");
			if (!activityPaused) {
				CommonUtil.toast(this, R.string.kk_follow_success);
			}

			if (userProfile != null) {
				int fans = userProfile.getFansCount();
				// The fan count rises by 1 locally; the fans text is only refreshed when the
				// profile is an actor.
				userProfile.setFansCount(fans + 1);
			}

			if (fansCountText != null && userProfile != null && userProfile.isActor()) {
				fansCountText.setText(Html.fromHtml(String.valueOf(userProfile.getFansCount())));
			}

			if (userProfile != null) {
				dynamicAdapter.onCommentAttention(userProfile.getUserId());
			}

			updateAttentionButton();

			if (isTask) {
				ServerTask task = HttpManager.getInstance().completeTask(10000003);
				if (task != null) {
					taskQueue.addRequest(task);
				}
				isTask = false;
			}

			if (playBackAdapter != null) {
				playBackAdapter.markAllOn();
			}
		}
	}

	private void onUnfollowResult(BaseParser result) {
		// Unlike a follow, an unfollow result that arrives while paused is ignored completely,
		// including the fan count and button.
		if (!activityPaused) {
			if (attentionDialog != null && attentionDialog.isShowing()) {
				attentionDialog.dismiss();
			}
			if (result.isSuccess()) {
				CommonUtil.toast(this, R.string.kk_meshow_cancel_attention);
				if (userProfile != null) {
					int fans = userProfile.getFansCount();
					userProfile.setFansCount(fans - 1);
				}

				if (fansCountText != null && userProfile != null && userProfile.isActor()) {
					fansCountText.setText(Html.fromHtml(String.valueOf(userProfile.getFansCount())));
				}
				updateAttentionButton();
				if (userProfile != null) {
					dynamicAdapter.onCommentUnattention(userProfile.getUserId());
				}
				if (playBackAdapter != null) {
					playBackAdapter.markAllOff();
				}
			}
		}
	}

	private void onNewsDeleted(BaseParser result) {
		if (result.getRc() == 0) {
			if (dynamicAdapter != null) {
				// The deleted news id is compared with sender.timestamp to drop the matching grid
				// entries from postItems as well as from both adapters.
				dynamicAdapter.removeDynamic(((Long) result.getExtra("newsId")).longValue());
			}
			if (postAdapter != null) {
				postAdapter.removeDynamic(((Long) result.getExtra("newsId")).longValue());
			}
			if (postItems != null) {
				Iterator<ComposedMessage> iterator = postItems.iterator();
				while (iterator.hasNext()) {
					ComposedMessage item = iterator.next();
					if (item != null && item.sender != null
							&& item.sender.timestamp == ((Long) result.getExtra("newsId")).longValue()) {
						iterator.remove();
					}
				}
			}
			// The preview holds its own copy of the list, so it is given the list without the
			// deleted post.
			if (pageController.isShowing()) {
				pageController.updatePhotos(filterImages(postItems), true);
			}
		}
	}

	private void onPropUsed(BaseParser result) {
		// Only one's own card applies a used prop. The lucky-ID type is always stored; ID and
		// color are stored only when the prop's lucky ID is above 0.
		if (isSelf && result.isSuccess()) {
			PropItem prop = (PropItem) result.getExtra("prop");
			AppSettings.getInstance().setLuckyIdType(prop.luckIdType);
			int luckyId = prop.luckId;
			if (luckyId > 0) {
				AppSettings.getInstance().setLuckyId(luckyId);
				AppSettings.getInstance().setLuckyIdColor(prop.iconType);
				if (userProfile == null) {
					return;
				}
				userProfile.setLuckyId(luckyId);
				userProfile.setLuckyIdType(prop.luckIdType);
				userProfile.setLuckyIdColor(prop.iconType);
			}
			updateIdView();
		}
	}

	private void onLuckyIdCleared(BaseParser result) {
		if (result.isSuccess()) {
			// Clearing zeroes the stored lucky ID values even when no profile has loaded; the
			// label is only redrawn when one has.
			AppSettings.getInstance().setLuckyIdType(0);
			AppSettings.getInstance().setLuckyId(0);
			AppSettings.getInstance().setLuckyIdColor(0);
			if (userProfile != null) {
				userProfile.setLuckyId(0);
				userProfile.setLuckyIdType(0);
				userProfile.setLuckyIdColor(0);
				updateIdView();
			}
		}
	}

	private void onNewsForwarded(BaseParser result) {
		if (result instanceof ParseResult) {
			// The forwarded item updates like and comment state in both adapters; results that are
			// not ParseResult are ignored.
			KeyedItem2 info = (KeyedItem2) ((ParseResult) result).getResult();
			if (info != null) {
				if (dynamicAdapter != null) {
					dynamicAdapter.updateCommentLike(info);
				}
				if (playBackAdapter != null) {
					playBackAdapter.updateComment(info);
				}
			}
		}
	}

	private void onVideoForwarded(BaseParser result) {
		if (result instanceof ParseResult) {
			KeyedItem2 info = (KeyedItem2) ((ParseResult) result).getResult();
			if (info != null) {
				if (dynamicAdapter != null) {
					dynamicAdapter.addComment(info);
				}
				if (playBackAdapter != null) {
					playBackAdapter.addCommentToTop(info);
				}
			}
		}
	}

	// 20006006 reports a deleted comment through the "NewsComment" extra.
	private void onCommentAdded(BaseParser result) {
		// Only rc 0 with a VideoInfo2 extra is acted on, removing that comment from both adapters.
		if (result.getRc() == 0 && result.getExtra("NewsComment") instanceof VideoInfo2) {
			VideoInfo2 comment = (VideoInfo2) result.getExtra("NewsComment");
			if (comment != null) {
				if (dynamicAdapter != null) {
					dynamicAdapter.removeComment(comment);
				}
				if (playBackAdapter != null) {
					playBackAdapter.removeComment(comment);
				}
			}
		}
	}

	@Override
	protected BaseActivityCallback initCallback() {
		// Supplies the callback that BaseActivity uses for this card.
		return new VideoPickHandler(this);
	}

	/**
	 * Keeps only a weak reference so queued messages do not hold a destroyed card; onDestroy also
	 * removes pending messages.
	 */
	private static class UserCardHandler extends Handler {

		private WeakReference<NameUserCard> cardRef;

		public UserCardHandler(NameUserCard card) {
			cardRef = new WeakReference<>(card);
		}

		@Override
		public void dispatchMessage(Message msg) {
			final NameUserCard card = cardRef.get();
			if (card == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				card.photoScroller.scrollToEnd();
				break;
			case 4:
				card.updateUserInfo();
				break;
			case 5:
				card.updatePropCount();
				break;
			case 6:
				card.updateDefaultBitmap();
				break;
			case 7:
				card.updatePosterCount();
				break;
			case 8:
				// msg.obj must be a Long rc here, as sent by onViewNameCard.
				CommonUtil.toastCenter(card, ErrorMessages.getErrorMessage(((Long) msg.obj).longValue()));
				break;
			case 9:
				card.updateIdView();
				break;
			default:
				break;
			}
		}
	}
}
