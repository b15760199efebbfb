/*
 * Shows a message-box list that merges notice sheets stored in MessageDatabase2 (MsgSheet rows)
 * with IM one-to-one conversations (ImSessionItem rows), all held by a single NewsAdapter.
 * MessageCenter broadcasts arrive in onMsg, which either rewrites one stored sheet through
 * refreshDbItem or writes a page of server results to the database. Database writes report back
 * through onUpdated, which reloads the adapter from the database. Database reads report back
 * through onResult(ArrayList), which passes the list to UiHandler as message 2 so it is appended
 * on the handler's thread. IM data reaches the adapter from ConversationListManager and
 * ConversationLoader through loadConversations, onConversationsUpdated and the message callbacks.
 * onActivityCreated must run before any of these callbacks, because it creates uiHandler, the
 * views and the adapter they use, and onDestroy removes the MessageCenter, TaskManager,
 * ConversationListManager and ImLoginManager registrations.
 */
package com.galmeto.meshow.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.bangim.app.common.ImLoginManager;
import com.galmeto.bangim.app.common.conversation.ConversationListManager;
import com.galmeto.bangim.app.common.view.BaseCallback;
import com.galmeto.bangim.app.common.view.BaseIMSettingPanel;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.bangim.app.unread.UnreadCounter;
import com.galmeto.bangim.frame.model.ConversationItem;
import com.galmeto.bangim.frame.model.MessageFactory;
import com.galmeto.bangim.frame.core.conversation.ConversationLoader;
import com.galmeto.bangim.frame.callback.ConversationListener;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.message.db.MessageDatabase;
import com.galmeto.kkcommon.message.db.MessageDatabase2;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskManager;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.BaseParser;
import com.galmeto.kkcommon.parser.ParseResult;
import com.galmeto.kkcommon.struct.BaseItem;
import com.galmeto.kkcommon.struct.MsgSheet;
import com.galmeto.kkcommon.struct.TimedMessage;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.ContextMenu;
import com.galmeto.kkcommon.widget.CustomDialog;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.im.MeshowIMDetailActivity;
import com.galmeto.meshow.main.liveroom.PullToRefresh;
import com.galmeto.meshow.main.more.ImSettingActivity;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;
import com.galmeto.meshow.room.sns.SnsUrlBuilder2;
import com.galmeto.meshow.room.sns.httpparser.LastReadTimeParser;
import com.galmeto.meshow.room.sns.httpparser.ResultCodeParser;
import com.galmeto.meshow.room.sns.request.RankRequest3;
import com.galmeto.meshow.room.sns.request.RoomSettingsRequest;
import com.galmeto.meshow.room.util.RoomCommonUtils;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMMessage;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements several callback interfaces so the fragment itself can be handed to the database,
 * TaskManager, MessageCenter and the IM loaders; the three onResult overloads are told apart only
 * by their parameter type.
 */
@SuppressLint("ResourceAsColor")
public class NewsFragment extends ListFragment implements
		ImLoginManager.LoginListener, ConversationListener,
		MessageDatabase.BooleanCallback, MessageDatabase.MessageListCallback,
		MessageDatabase.UpdateCallback, MessageCenter.MessageListener,
		ResultCallback<BaseParser> {

	public static final String TAG = NewsFragment.class.getSimpleName();

	private View rootView;

	/**
	 * Clear-all button whose clickability follows the unread totals in UnreadCounter; see the
	 * setRightEnabled calls.
	 */
	ImageView rightButton;

	// 复用已有的根视图
	private boolean viewReattached;

	/**
	 * 获取数据
	 */
	private PendingRequestQueue cacheManager = new PendingRequestQueue();

	/**
	 * Registration tokens from TaskManager and MessageCenter; a null value means not registered,
	 * which is what stops onActivityCreated from registering a second time.
	 */
	private String dataRegisterId;
	private String msgRegisterId;

	private ListView listView;
	private View footerView;
	private PullToRefresh pullToRefresh;
	private NewsAdapter adapter;
	private ProgressBar progressBar;
	/**
	 * Hour:minute formatter used by UiHandler for the "last update" label shown when a
	 * pull-to-refresh finishes.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm",
			Locale.getDefault());

	/**
	 * Views of the row clicked last, captured in itemClickListener so that refreshDbItem can later
	 * update that row's badge, text and time when a broadcast arrives.
	 */
	private View countView;
	private TextView messageText;
	private TextView timeText;
	/**
	 * Adapter position of the row clicked last; refreshDbItem types 9 and 16 read it to find the
	 * sheet whose unread count they subtract.
	 */
	private int clickedPosition;
	/**
	 * Room id taken from the last kind-1 row click that did not open the apply page.
	 */
	private Long pendingRoomId;

	/**
	 * Set by loadNewsData. onActivityCreated loads only while this is false, and onResume sets it
	 * back to false before a forced reload.
	 */
	private boolean dataRequested = false;
	/**
	 * Lets onConversationsUpdated build the conversation list only once; later calls are ignored.
	 */
	private boolean firstLoad = true;
	/**
	 * While this is true, UiHandler messages 2 and 5 keep the title progress bar visible.
	 * refreshImData and pull-to-refresh set it; onRefresh and the adapter's data-ready callback
	 * clear it.
	 */
	private boolean refreshing = false;
	private int selectedMsgType;

	/**
	 * A single list that is cleared and refilled on every IM load, so the adapter always receives
	 * the same list instance.
	 */
	private List<ConversationItem> conversations;

	/**
	 * Created in onActivityCreated; background callbacks route UI work through it instead of
	 * touching views directly.
	 */
	private Handler uiHandler;

	/**
	 * Singleton obtained lazily by loadNewsData or onResume and closed in onDestroy.
	 */
	private MessageDatabase2 dataManager;

	private ConversationLoader imPresenter;

	// IM 会话数据监听
	private ConversationListManager.ConversationDataListener conversationListener = new ConversationListManager.ConversationDataListener() {
		@Override
		public void onDataReady() {
			DebugLog.debug(TAG, "onInitDataComplete from ConversationListManager");
			// ConversationListManager calls this when its load finishes; the manager's current
			// list is pushed into the adapter.
			loadConversations(ConversationListManager.getInstance().getConversations());
		}
	};
	/**
	 * Handles row clicks. Each row view carries its BaseItem under kk_news_idx_tag and its adapter
	 * position under kk_news_position_tag, and a row missing either tag is ignored. The item's
	 * kind picks the target: 2 and 5 open NewsNotification, 3/4/6/9 open MessageNotification, 99
	 * opens the IM chat, and 1 opens the apply page or records the room id.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag(R.string.kk_news_idx_tag) == null
					|| v.getTag(R.string.kk_news_position_tag) == null) {
				return;
			}
			Object tag = v.getTag(R.string.kk_news_idx_tag);
			// item is non-null only for ImSessionItem tags, and only the kind-99 branch reads it.
			final ImSessionItem item = tag instanceof ImSessionItem ? (ImSessionItem) tag : null;
			int kind = 0;
			MsgSheet msgSheet = null;
			// The local kind is taken only from MsgSheet or ImSessionItem tags; any other BaseItem
			// subclass keeps kind 0 here and falls to the default branch, even when its own kind
			// field is non-zero.
			if(tag instanceof MsgSheet){
				msgSheet = (MsgSheet)tag;
				selectedMsgType = msgSheet.kind;
				kind = msgSheet.kind;
			}else if(tag instanceof ImSessionItem){
				kind = ((ImSessionItem)tag).kind;
			}
			if(tag == null){
				return;
			}
			if (((BaseItem) tag).kind == 0) {
				return;
			} else {
				// The row's views and position are captured before opening the next screen, so
				// that broadcasts sent while that screen is open can update this row through
				// refreshDbItem.
				clickedPosition = Integer.parseInt(v
						.getTag(R.string.kk_news_position_tag).toString());
				countView = v.findViewById(R.id.news_count);
				messageText = (TextView) v.findViewById(R.id.news_message);
				timeText = (TextView) v.findViewById(R.id.news_msgtime);
					Intent it = new Intent(getActivity(),
							MessageNotification.class);
					switch (kind) {
					// The "newcount" extra carries the sheet's sheetType, the same field
					// refreshDbItem subtracts from the stored unread total.
					case 2:
					case 5:
						// the secretary and notice pages are NewsNotification's
						startActivity(new Intent(getActivity(), NewsNotification.class)
								.putExtra("type", kind).putExtra("newcount", msgSheet.sheetType));
						break;
					case 3:
						// Cases 3, 4, 6 and 9 build the same MessageNotification intent and differ
						// only in the msgType extra and the StatRemark page code.
						it.putExtra("msgType", 3);
						startActivity(it);
						StatRemark.insertPage(getActivity(), "140",
								"14002");
						break;
					case 4:
						it.putExtra("msgType", 4);
						startActivity(it);
						StatRemark.insertPage(getActivity(), "140",
								"14004");
						break;
					case 99:
						DebugLog.debug(TAG, "mUserId  == " + item.sequence);
						// item2 is a final copy so that the anonymous callbacks below can use it
						// after this method returns.
						final ImSessionItem item2 = item;
						MeshowIMDetailActivity.startWithCallbacks(getActivity(),
								item.model.getPeer(),
								new BaseCallback(){
									@Override
									public void onCancel() {
										// When the chat closes, unread state is recomputed from
										// the conversation and the row's timeSec is reset to 0.
										// The row is found again by sequence rather than by
										// position, because onTopChanged may have re-sorted the
										// list in the meantime.
										UnreadCounter.initInstance().onConversationUpdated(item2.model);
										ImSessionItem findItem =  adapter.findImItem(item2.sequence);
										if(findItem != null) {
											findItem.timeSec = 0;
											adapter.notifyDataSetChanged();
										}
									}
								},
								new BaseIMSettingPanel.SettingListener() {
									@Override
									public void onTopChanged(boolean isChecked) {
										// Pinning sets the row's selected flag and re-sorts, so
										// the row moves to its new place before the redraw.
										ImSessionItem findItem = adapter.findImItem(item2.sequence);
										if(findItem != null) {
											findItem.selected = isChecked;
											adapter.sortNews();
											adapter.notifyDataSetChanged();
										}
									}
									@Override
									public void onShieldToggled(boolean isChecked) {

									}
									@Override
									public void onHistoryCleared() {
										DebugLog.debug("deleteLocalMessage","onSuccess " + item2.model.getPeer());
										UnreadCounter.initInstance().onConversationUpdated(item2.model);
										// Clearing the history also blanks the row's icon text, in
										// addition to the reset done on cancel.
										ImSessionItem findItem =  adapter.findImItem(item2.sequence);
										if(findItem != null) {
											findItem.timeSec = 0;
											findItem.icon = "";
											adapter.notifyDataSetChanged();
										}
									}
								},
								BaseImDetailView.DetailMode.NEWS);
						StatRemark.insertImDetailRemark("140", "14009", item.model.getPeer());
						break;
					case 6:
						it.putExtra("msgType", 6);
						startActivity(it);
						StatRemark.insertPage(getActivity(), "140",
								"14005");
						break;
					case 9:
						it.putExtra("msgType", 9);
						startActivity(it);
						StatRemark.insertPage(getActivity(), "140",
								"14003");
						break;
					case 1:
						// For a kind-1 sheet, version2 is compared with the signed-in user's id.
						// The apply-actor web page opens only when the ids match,
						// getDynamicPraise() is not positive and the fragment is attached
						// (getString needs an attached fragment). Otherwise the id goes to
						// AppConfig.lastUpdateTime and pendingRoomId and a toast is shown.
						long x = msgSheet.version2;
						if (x == AppSettings.getInstance().getUserId()
								&& AppSettings.getInstance().getDynamicPraise() <= 0
								&& isAdded())
						{
							Intent intent = new Intent(getActivity(),
									ActionWebview.class);
							intent.putExtra("ActionWebview.url",
									SnsUrlBuilder2.getApplyActorUrl());
							intent.putExtra("ActionWebview.title",
									getString(R.string.my_liveroom_request));
							startActivity(intent);
							// This break inside the if leaves the switch, so the fallback code
							// below runs only when the apply page was not opened.
							break;
						}
						AppConfig.lastUpdateTime = x;
						CommonUtil.showShortToast(getActivity(), "房间信息不全");
						pendingRoomId = msgSheet.version2;
						break;
					default:
						break;
					}
			}
		}
	};
	/**
	 * Clears refreshing only when the adapter reports data ready; message 5 then hides the
	 * progress bar.
	 */
	private NewsAdapter.OnDataChangedListener adapterListener = new NewsAdapter.OnDataChangedListener() {

		@Override
		public void onDataChanged(boolean dataReady) {
			DebugLog.debug(TAG, "onInitDataComplete from adapter success = " + dataReady);
			if (dataReady) {
				refreshing = false;
				uiHandler.sendEmptyMessage(5);
			}
		}
	};
	/**
	 * Long-press shows a context menu for kind 1 (delete one room sheet, or all room sheets) and
	 * kind 99 (delete an IM conversation). The method returns false, so the long-press is not
	 * reported as consumed.
	 */
	private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (v.getTag(R.string.kk_news_idx_tag) != null) {
				final BaseItem item = (BaseItem) v
						.getTag(R.string.kk_news_idx_tag);
				// The position is read now but used only later, when the user confirms the dialog.
				final int position = Integer.parseInt(v
						.getTag(R.string.kk_news_position_tag).toString());
				if ((item != null)) {
					if (item instanceof MsgSheet) {
						MsgSheet msg = (MsgSheet) item;
					}
					switch (item.kind) {
					case 1:
						final ContextMenu cm2 = new ContextMenu(getActivity());
						cm2.setColorStyle(1);
						cm2.addItemWithId(R.string.kk_delete, R.color.kk_style_color,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
										builder.setTitleColor(R.color.kk_style_color);
										builder.setMessage(R.string.kk_remove_from_list_sure);
										builder.setPositiveButton(R.string.kk_remove,new DialogInterface.OnClickListener() {
											@Override
											public void onClick( DialogInterface dialog, int which) {
												if (item instanceof MsgSheet) {
													MsgSheet sheet = (MsgSheet) item;
													// Deleting one sheet removes the local rows for
													// sheet.version2, asks the server to drop it through
													// requestRoomNotice(2, id, "1"), and queues that
													// task in cacheManager so onDestroy can flush it.
													// The count returned by removeItem is taken off the
													// dynamic count: for example, 7 with 3 removed
													// stores 4.
													dataManager.deleteUserMessagesAsync(null, AppSettings.getInstance().getUserId(), sheet.version2);
													ServerTask task = HttpManager.getInstance().requestRoomNotice( 2, sheet.version2, "1");
													if (task != null) {
														cacheManager.addRequest(task);
													}
													int count = adapter.removeItem(position);
													AppSettings.getInstance().setNewMessageCount( AppSettings.getInstance().getDynamicCount() - count);
												}
											}
										});
										builder.setNegativeButton(R.string.kk_cancel, null);
										builder.create().show();
										cm2.dismiss();
									}
								}, R.id.dynamic_list_item_delete);

						// A second menu item for deleting every room sheet; show() is called on
						// the value returned after both items are added.
						cm2
								.addItemWithId(R.string.kk_delete_all_room,
										R.color.kk_style_color,
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
												builder.setTitleColor(R.color.kk_style_color);
												builder.setMessage(R.string.kk_delete_all_room_msg);
												builder.setPositiveButton(R.string.kk_remove,new DialogInterface.OnClickListener(){
													@Override
													public void onClick( DialogInterface dialog, int which) {
														// Deletes all of the user's stored messages, sends
														// requestRoomNotice(1, 0L, "0") to the server, and
														// subtracts the number of removed room rows from the
														// dynamic count, in the same way as the
														// single-delete path.
														dataManager.asyncDeleteAccount(null, AppSettings.getInstance().getUserId());
														ServerTask task = HttpManager.getInstance().requestRoomNotice( 1, 0L, "0");
														if (task != null) {
															cacheManager.addRequest(task);
														}
														int count = adapter.removeRoomItems();
														AppSettings.getInstance().setNewMessageCount( AppSettings.getInstance().getDynamicCount() - count);
													}
												});
												builder.setNegativeButton(R.string.kk_cancel, null);
												builder.create().show();
												cm2.dismiss();
											}
										}, R.id.remove_all_state_remind).show();
						break;
					case 99:
						final ContextMenu cm3 = new ContextMenu(getActivity());
						cm3.setColorStyle(1);
						cm3.addItemWithId(R.string.kk_delete, R.color.kk_style_color,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(getActivity());
										builder.setTitleColor(R.color.kk_style_color);
										builder.setMessage(R.string.kk_remove_from_list_sure);
										builder.setPositiveButton(R.string.kk_remove,new DialogInterface.OnClickListener(){
											@Override
											public void onClick( DialogInterface dialog, int which) {
												if (item instanceof ImSessionItem) {
													ImSessionItem item2 = (ImSessionItem) item;
													// A network type of 0 is treated as offline, and
													// nothing is deleted. The row is removed only inside
													// onConversationDeleted, so the list changes only
													// after ConversationListManager reports the
													// deletion.
													if(CommonUtil.getNetworkType(getContext()) == 0){
														CommonUtil.showShortToast(getContext(),getString(R.string.kk_error_no_network));
													}else {
														ConversationListManager.getInstance().deleteConversation(
																TIMConversationType.C2C, item2.model.getPeer(),
																new ConversationLoader.ConversationLoadCallback() {
																	@Override
																	public void onConversationDeleted(ConversationItem item) {
																		adapter.removeItem(position);
																	}

																	@Override
																	public void onConversationUpdated(ConversationItem item) {

																	}
																});
													}
												}
											}
										});
										builder.setNegativeButton(R.string.kk_cancel, null);
										builder.create().show();
										cm3.dismiss();
									}
								}, R.id.dynamic_list_item_delete);
						cm3.show();
						break;

					default:
						break;
					}
				}
			}
			return false;
		}
	};

	/**
	 * Keeps rootView across view recreation. A View can have only one parent, so the old parent
	 * must release it before it is returned again. viewReattached then tells onActivityCreated to
	 * skip setup that has already been done.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if(rootView != null && rootView.getParent() != null) {
			((ViewGroup)rootView.getParent()).removeView(rootView);
			viewReattached = true;
			return rootView;
		}else{
			rootView = inflater.inflate(R.layout.kk_news, container, false);
			viewReattached = false;
			return rootView;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup runs only for a freshly inflated view. createHandler and initViews must come
		// before loadNewsData, which uses both uiHandler and the adapter.
		if (!viewReattached) {
			if (msgRegisterId == null) {
				msgRegisterId = MessageCenter.getInstance().registerListener(this);
			}
			if(dataRegisterId == null){
				dataRegisterId = TaskManager.getInstance().registerWithAlias(this, "NewsActivity");
			}
			createHandler();
			initViews();
			imPresenter = new ConversationLoader(this);
			if(!dataRequested){
				// 初始化数据库
				loadNewsData(this);
			}
		}
	}

	@Override
	public void onResume() {
		DebugLog.debug(TAG,"llll onResume");
		super.onResume();
		// Nothing is refreshed while a login is still required.
		if (AppSettings.getInstance().needLogin()) {
			return;
		}
		// 拿互动通知数
		ServerTask task = HttpManager.getInstance().requestUnreadNotify(
				false);
		if (task != null) {
			cacheManager.addRequest(task);
		}
		if (dataManager == null) {
			dataManager = MessageDatabase2.getInstance();
		}
		if(adapter != null) {
			// Uses the same threshold of fewer than 4 stored rows that loadNewsData uses to seed
			// its four default sheets. For example, an empty adapter with 2 stored rows reseeds
			// the sheets and refetches from the server; any other state just re-reads the
			// database.
			if (adapter.getCount() == 0 && dataManager.getMessageCount(AppSettings.getInstance().getUserId(), false) < 4) {
				dataRequested = false;
				loadNewsData(this);
				adapter.refreshFromServer();
			}else{
				DebugLog.debug(TAG, "714 onresumr");
				adapter.getDataFromDb(922337203685477580L);
			}
		}

		// IM conversations are reloaded only when the IM login is active; otherwise onLoginSuccess
		// triggers the same reload later.
		if (ImLoginManager.getInstance().isLoggedIn()) {
			refreshImData();
		}
		StatRemark
				.insertPage(getActivity(), "140", "99");
	}
	@Override
	public void onPause() {
		super.onPause();
		if(adapter != null){
			// Calls adapter.onBegin and marks the news page hidden in AppSettings.
			adapter.onBegin();
		}
		AppSettings.getInstance().setNewsVisible(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugLog.debug(TAG,"llll on activity result");
		// Request code 1 comes from the settings button in initViews. Each extra defaults to 1
		// when it is missing.
		if (requestCode == 1
				&& resultCode == Activity.RESULT_OK) {
			final int imSettingType = data.getIntExtra("im_setting_type",
					1);
			final int limitActorLevel = data.getIntExtra("im_setting_limit_actor_level",
					1);
			final int limitRichLevel = data.getIntExtra("im_setting_limit_rich_level",
					1);
			// The server is contacted only when at least one of the three values differs from what
			// AppSettings already holds.
			boolean needRequest = imSettingType != AppSettings.getInstance()
						.getImSettingType()
						|| limitActorLevel != AppSettings.getInstance().getImSettingLimitActorLevel()
						|| limitRichLevel != AppSettings.getInstance().getImSettingLimitRichLevel();

			if (needRequest) {
				// Level limits are sent only for setting type 3; other types send 0 for both. The
				// values stored on success are the ones returned by the settings screen.
				RankRequest3 request3 = new RankRequest3(getActivity(), imSettingType,
						(imSettingType == 3) ? limitActorLevel : 0,
						(imSettingType == 3) ? limitRichLevel : 0,
						new ResultCallback<ResultCodeParser>() {
							@Override
							public void onResult(ResultCodeParser object) {
								// Local settings are saved only on code 0. Code 55100002 shows a
								// failure toast, and any other code is ignored.
								if(object.getCode() == 0){
									AppSettings.getInstance().setImSettingType(imSettingType);
									AppSettings.getInstance().setImSettingLimitActorLevel(limitActorLevel);
									AppSettings.getInstance().setImSettingLimitRichLevel(limitRichLevel);
								}else if(object.getCode() == 55100002){
									CommonUtil.showShortToastById(getActivity(), R.string.kk_im_setting_failed);
								}
							}
						});
				TaskRegistry.getInstance().submit(request3);
			}
		}
	}
	/**
	 * Toggles only clickability; the button stays visible either way.
	 */
	private void setRightEnabled(boolean enabled){
		rightButton.setClickable(enabled);
	}
	/**
	 * Builds the list, the adapter and the refresh handling on rootView, and shows the progress
	 * bar until the first data arrives. It also registers the login and conversation listeners
	 * that onDestroy removes.
	 */
	@SuppressLint("NewApi")
	private void initViews() {
		progressBar = (ProgressBar) rootView.findViewById(R.id.kk_title_progress);
		progressBar.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The IM settings screen opens only when the network type is greater than 0, and
				// its result comes back to onActivityResult with request code 1.
				if(CommonUtil.getNetworkType(getActivity()) > 0) {
					Intent it = new Intent(getActivity(), ImSettingActivity.class);
					startActivityForResult(it, 1);
				}else{
					CommonUtil.showShortToastById(getActivity(),R.string.kk_error_no_network);
				}
			}
		});
		rightButton = (ImageView) rootView.findViewById(R.id.right_bt);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearAllMessages();
				StatRemark.insertPage(getActivity(), "140",	"14008");
			}
		});
		// The clear-all button is clickable only when the sum of getTotalUnread() and unreadTotal
		// is positive.
		setRightEnabled(UnreadCounter.initInstance().getTotalUnread() + UnreadCounter.initInstance().unreadTotal > 0);
		listView = (ListView) rootView.findViewById(android.R.id.list);
		footerView = getActivity().getLayoutInflater().inflate(R.layout.kk_list_footer_view, listView, false);
		adapter = new NewsAdapter(getActivity(), this);
		adapter.setOnItemClickListener(itemClickListener);
		adapter.setOnItemLongClickListener(itemLongClickListener);
		adapter.setDataListener(adapterListener);
		listView.setAdapter(adapter);
		// Paging is reset before the first load so the first server request starts from the first
		// page.
		adapter.resetPaging();
		// Turning off motion-event splitting on API 11 and above keeps a multi-finger touch from
		// going to two rows at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			listView.setMotionEventSplittingEnabled(false);

		pullToRefresh = (PullToRefresh) rootView
				.findViewById(R.id.pullToRefresh);
		pullToRefresh
				.setUpdateHandle(new PullToRefresh.PullToRefreshListener() {

					@Override
					public void onRefresh() {
						// A refresh does nothing while offline. Otherwise it re-requests the
						// unread notice count, restarts server paging and reloads IM
						// conversations. refreshing keeps the spinner up until onRefresh or the
						// adapter's data-ready callback runs. onMsg -65471 calls this same
						// handler.
						if (CommonUtil.isNetworkConnected()) {
							// 拿互动通知数
							ServerTask task = HttpManager.getInstance().requestUnreadNotify(
									false);
							if (task != null) {
								cacheManager.addRequest(task);
							}
							adapter.resetPaging();
							adapter.refreshFromServer();
							refreshing = true;
							imPresenter.loadConversations(AppSettings.getInstance().getUserId(), CommonSettings.getInstance().getToken());
						}
					}

					@Override
					public void onPulling() {
					}

					@Override
					public void onRelease() {
					}
				});

		ImLoginManager.getInstance().addListener(this);
		ConversationListManager.getInstance().addDataListener(conversationListener);
	}

	/**
	 * Shows the spinner through message 1. If ConversationListManager is not loading, its current
	 * list is pushed right away; in both cases the listener is registered so that onDataReady
	 * delivers the list after a load.
	 */
	private void refreshImData() {
		DebugLog.debug(TAG, " refreshImData");
		refreshing = true;
		uiHandler.sendEmptyMessage(1);
		if (!ConversationListManager.loading) {
			DebugLog.debug(TAG, "initData from conversationListManager");
			ConversationListManager.getInstance().addDataListener(conversationListener);
			loadConversations(ConversationListManager.getInstance().getConversations());
		} else {
			ConversationListManager.getInstance().addDataListener(conversationListener);
		}
	}
	/**
	 * Asks the server for a last-read time and keeps it only when the code is 0 and the time is
	 * positive. Locally it zeroes the news state and counts, re-reads the database, clears adapter
	 * and IM unread counts, and disables the button. It relies on adapter and imPresenter, which
	 * are set up in onActivityCreated.
	 */
	private void clearAllMessages(){

		TaskRegistry.getInstance().submit(
				new RoomSettingsRequest(getActivity(), new ResultCallback<LastReadTimeParser>() {
					@Override
					public void onResult(LastReadTimeParser object) throws Exception {
						if (object.getCode() == 0 && object.lastReadTime > 0)
							CommonSettings.getInstance().setMessageLastReadTime(
									object.lastReadTime);
					}
				}));

		AppSettings.getInstance().setNewsState(0, true);
		AppSettings.getInstance().setNewMessageCount(0);
		if(dataManager != null) {
			dataManager.clearNewCount();
		}
		adapter.getDataFromDb(922337203685477580L);
		adapter.clearUnreadCounts();
		imPresenter.clear();
		adapter.notifyDataSetChanged();
		setRightEnabled(false);
	}
	private void createHandler() {
		uiHandler = new UiHandler(this);
	}

	/**
	 * Static, and holds the fragment only through a WeakReference, so queued messages do not keep
	 * the fragment alive. Every message is dropped once the fragment is gone or detached. The
	 * codes are: 1 show spinner, 2 append a database list, 3 show an error, 4 remove a row, 5 hide
	 * the spinner unless refreshing, 6 reload IM data.
	 */
	private static class UiHandler extends Handler {
		private WeakReference<NewsFragment> fragmentRef;
		public UiHandler(NewsFragment fragment) {
			fragmentRef = new WeakReference<NewsFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if(fragmentRef.get() == null || !fragmentRef.get().isAdded())
				return;
			// The current time is formatted for every message, although only messages 2 and 3 use
			// it.
			String updateTime = fragmentRef.get().timeFormat.format(System
					.currentTimeMillis());
			switch (msg.what) {

				case 1:
					fragmentRef.get().progressBar.setVisibility(View.VISIBLE);
					break;
				case 2:// UI_SHOW_LIST
					if(fragmentRef.get().pullToRefresh != null){
						fragmentRef.get().pullToRefresh.finishRefresh(fragmentRef.get().getString(R.string.last_update, updateTime));
					}
					if (fragmentRef.get().progressBar != null && !fragmentRef.get().refreshing) {
						fragmentRef.get().progressBar.setVisibility(View.GONE);
					}
					// The list comes from onResult(ArrayList). Fewer than 20 rows marks the last
					// page; for example, 12 rows sets noMoreData to true. The size is checked
					// before kind-6 rows are filtered out, and 20 is the same page size the paging
					// check in onMsg uses.
					ArrayList<BaseItem> list = (ArrayList<BaseItem>) msg.obj;
					if (fragmentRef.get().adapter != null && list != null) {
						fragmentRef.get().adapter.setNoMoreData(list.size() < 20);
						DebugLog.info(TAG, "News UI_SHOW_LIST setIsEnd = "
								+ (list.size() < 20));
						fragmentRef.get().listView.setVisibility(View.VISIBLE);
						ArrayList<BaseItem> filterList = new ArrayList<BaseItem>();
						for (BaseItem item : list) {
							if (item.kind != 6)
								filterList.add(item);
						}
						fragmentRef.get().adapter.appendNews(filterList);
						// If the adapter is still flagged as refreshing after the stored rows are
						// shown, a server fetch follows.
						if (fragmentRef.get().adapter.isRefreshing()) {
							DebugLog
									.info(TAG,
											"News UI_SHOW_LIST isRefresh, so getDataFromServer");
							fragmentRef.get().adapter.refreshFromServer();
						}
					}
					break;
				case 3:// SHOW_ERROR
					fragmentRef.get().pullToRefresh.finishRefresh(fragmentRef.get().getString(R.string.last_update, updateTime));
					fragmentRef.get().progressBar.setVisibility(View.GONE);
					CommonUtil.showShortToast(fragmentRef.get().getActivity(), (String) msg.obj);
					break;
				case 4:// removeItem
					DebugLog.info(TAG, "News EnterRoom removeItem pos = "
							+ msg.arg1);
					// arg1 holds the adapter position, and obj, when present, is a Long id whose
					// stored rows are deleted. The removed count is subtracted from
					// getNewMessageCount, not from getDynamicCount as in the other delete paths.
					int count = fragmentRef.get().adapter.removeItem(msg.arg1);
					if (msg.obj != null)
						fragmentRef.get().dataManager.deleteUserMessagesAsync(null, AppSettings
								.getInstance().getUserId(), (Long) msg.obj);
					AppSettings.getInstance().setNewMessageCount(
							AppSettings.getInstance().getNewMessageCount()
									- count);
					break;
				case 5:
					if (fragmentRef.get().progressBar != null && !fragmentRef.get().refreshing) {
						fragmentRef.get().progressBar.setVisibility(View.GONE);
					}
					break;
				case 6:
					fragmentRef.get().refreshImData();
					break;
			}
		}
	}
	/**
	 * 加载消息盒子
	 */
	private void loadNewsData(MessageDatabase.UpdateCallback callback) {
		// If the database holds rows of AppConfig.messageType, every stored message is wiped
		// first. With fewer than 4 rows for the user, a background thread seeds default sheets,
		// and the write result reaches callback.onUpdated, which re-reads the database. Otherwise
		// the adapter reads the database directly and message 1 shows the spinner.
		dataRequested = true;
		if(dataManager == null){
			dataManager = MessageDatabase2.getInstance();
		}
		if(dataManager.hasType(new int[]{AppConfig.messageType})){
			dataManager.clearMessages();
		}
		int count = dataManager.getMessageCount(AppSettings.getInstance().getUserId(), false);
		DebugLog.info(TAG,"news DataCount = " + count);
		if (count == 0 || count < 4) {
			new InitDataThread(callback, 35).start();
		} else {
			DebugLog.debug("hsw", "714 initdata");
			adapter.getDataFromDb(922337203685477580L);
			uiHandler.sendEmptyMessage(1);
		}
	}

	/**
	 * An inner thread that seeds the default sheets. With mode 35 it writes one MsgSheet for each
	 * kind in newsTypes, with startTime 0, -1, -2 and -3 in array order. Any other mode writes an
	 * empty list.
	 */
	class InitDataThread extends Thread {
		private int mode = 0;
		int counter = 0;
		int[] newsTypes = new int[] { 3, 9, 6, 4 };

		private MessageDatabase.UpdateCallback callback;

		public InitDataThread(MessageDatabase.UpdateCallback callback, int mode) {
			this.callback = callback;
			this.mode = mode;
		}

		@Override
		public void run() {
			ArrayList<BaseItem> defaultData = new ArrayList<BaseItem>();
			if (mode == 35) {
				DebugLog.info(TAG, "News InitDataThread INSERT");
				for (int i = 0; i < newsTypes.length; i++) {
					MsgSheet msgSheet = new MsgSheet();
					msgSheet.kind = newsTypes[i];
					msgSheet.refId = AppSettings.getInstance().getUserId();
					msgSheet.startTime = -i;
					defaultData.add(msgSheet);
				}
			}
			// The write is asynchronous, and its outcome reaches the given callback rather than
			// this thread.
			dataManager.asyncUpdateMessages(callback, defaultData);
			super.run();
		}
	}
	/**
	 * Replaces the contents of conversations with data and adds them to the adapter. data must be
	 * non-null because its size is logged, and both uiHandler and adapter must already exist.
	 */
	public void loadConversations(List<ConversationItem> data){
		DebugLog.debug(TAG, "llll initView normal conversationList size = " + data.size());
		uiHandler.obtainMessage(1).sendToTarget();

		if(conversations == null){
			conversations = new ArrayList<>();
		}else{
			conversations.clear();
		}
		conversations.addAll(data);
		adapter.addImConversations(conversations);

	}
	@Override
	public void onConversationsUpdated(List<TIMConversation> initData) {
		// Only the first call is used. It keeps C2C conversations with a non-empty peer and
		// replaces the adapter's IM rows with them.
		if(firstLoad) {
			firstLoad = false;
			DebugLog.debug(TAG, "llll initView conversationList size = " + initData.size());
			uiHandler.obtainMessage(1).sendToTarget();

			if(conversations == null){
				conversations = new ArrayList<>();
			}else{
				conversations.clear();
			}
			for (TIMConversation conversation : initData) {
				TIMConversationType type = conversation.getType();
				switch (type) {
					case C2C:
						if (!TextUtils.isEmpty(conversation.getPeer())) {
							ConversationItem item = new ConversationItem(conversation);
							conversations.add(item);
						}
						break;
					default:
						break;
				}

			}
			adapter.setImConversations(conversations);
		}
	}
	@Override
	public void onMessageUpdated(TIMMessage msg) {
		DebugLog.debug(TAG, "llll news update Message");

		// A null message only triggers a redraw, posted through uiHandler.
		if (msg == null) {
			DebugLog.debug(TAG, "newsActivity updateMessage : msg == null ");
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		} else {
			// Messages whose conversation has an empty peer are ignored. Otherwise a
			// ConversationItem is built with the message as its last message, unread counts are
			// updated, and the adapter merges the item.
			if(!TextUtils.isEmpty(msg.getConversation().getPeer())){
				ConversationItem item = new ConversationItem(msg.getConversation());
				item.setLastMessage(MessageFactory.create(msg));
				UnreadCounter.initInstance().onMessageUpdated(msg);
				adapter.updateImMessage(item);
			}
		}
	}

	@Override
	public void onMessageRevoked(TIMMessage msg) {
		DebugLog.debug(TAG, "llll news initMessage");
		// A null message is only logged. Otherwise the handling matches onMessageUpdated, but the
		// item goes to adapter.initImMessage.
		if (msg == null) {
			DebugLog.debug(TAG, "newsActivity initMessage : msg == null ");
		} else {
			DebugLog.debug(TAG, "news initMessage status = " + msg.status().ordinal()
					+" id: "+msg.getConversation().getPeer());
			if(!TextUtils.isEmpty(msg.getConversation().getPeer())){
				ConversationItem item = new ConversationItem(msg.getConversation());
				item.setLastMessage(MessageFactory.create(msg));
				UnreadCounter.initInstance().onMessageUpdated(msg);
				adapter.initImMessage(item);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Ends the refreshing state; message 5 then hides the spinner.
		refreshing = false;
		uiHandler.sendEmptyMessage(5);
	}

	@Override
	public void onClear() {
	}

	@Override
	public void onConversationRemoved(String id) {
	}

	@Override
	public void onGroupInfoUpdated(TIMGroupCacheInfo info) {
	}

	@Override
	public void onLoginSuccess() {
		// Creates a new ConversationLoader for the logged-in session and reloads IM data.
		imPresenter = new ConversationLoader(this);
		refreshImData();

	}

	@Override
	public void onLoginFailed() {

	}

	@Override
	public void onForceOffline2() {

	}

	@Override
	public void onResult(BaseParser object) throws Exception {
		// Handles TaskManager results. Only ParseResult objects are used: status -65504
		// re-evaluates the clear-all button, and status -65464 sets the list's bottom margin from
		// whether getCode2() equals 1.
		if (object instanceof ParseResult) {
			ParseResult parseResult = (ParseResult) object;
			switch (object.getStatus()) {
				case -65504:
					setRightEnabled(UnreadCounter.initInstance().getTotalUnread() + UnreadCounter.initInstance().unreadTotal > 0);
					break;
				case -65464:
					setListBottomMargin(parseResult.getCode2() == 1);
					break;
			}
		}
	}
	/**
	 * Sets the bottom margin of the refresh container to 91dp when hasGiveaway is true and 45dp
	 * otherwise, with the other margins at 0.
	 */
	private void setListBottomMargin(boolean hasGiveaway) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pullToRefresh
				.getLayoutParams();
		if (hasGiveaway) {
			params.setMargins(0, 0, 0, CommonUtil.dpToPxCtx(getActivity(), 91.0F));
		} else {
			params.setMargins(0, 0, 0, CommonUtil.dpToPxCtx(getActivity(), 45.0F));
		}
		pullToRefresh.setLayoutParams(params);
	}
	@Override
	public void onUpdated(boolean bSuc, ArrayList<BaseItem> data) {
		// The count is only logged. A failed write does nothing, and a successful one re-reads the
		// database.
		int count = dataManager.getMessageCount(AppSettings.getInstance().getUserId(), false);
		DebugLog.debug("hsw ", "news DataCount "+ count);
		DebugLog.info(TAG, "News onUpdateMessage bSuc = " + bSuc);
		if (bSuc) {
			DebugLog.info(TAG, "News onUpdateMessage size = " + data.size());
			// While the adapter is refreshing, the spinner is also shown through message 1.
			if (adapter.isRefreshing()) {
				DebugLog
						.info(TAG,
								"News onUpdateMessage isRefresh, so getDataFromDb(Global.MAX_TIME)");
				DebugLog.debug("hsw", "714 onupdatemsg1");
				adapter.getDataFromDb(922337203685477580L);
				uiHandler.sendEmptyMessage(1);
			} else {
				DebugLog.debug("hsw", "714 onupdatemsg2");
				adapter.getDataFromDb(922337203685477580L);
			}
		}
	}

	@Override
	public void onResult(ArrayList<BaseItem> list) {
		// A null list is only logged. Results that arrive before uiHandler exists are dropped.
		if (list == null) {
			DebugLog.info(TAG, "News onGetMessage is null");
		} else {
			DebugLog.info(TAG, "News onGetMessage size = " + list.size()
					+ ", sendMessage to UI_SHOW_LIST");
			if (uiHandler != null) {
				Message message = uiHandler.obtainMessage(2, list);
				message.sendToTarget();
			}
		}
	}

	@Override
	public void onResult(boolean bSuc) {
		DebugLog.info(TAG, "News onDeleteMessage bSuc = " + bSuc);
	}

	/**
	 * msgType is the sheet kind, and type is the broadcast's lParam, which selects the action. 7
	 * resets the sheet to a placeholder, 8 resets it or fills it from obj, 9 zeroes its new count,
	 * and 16 zeroes the item's count and saves it asynchronously. UI changes go to the views
	 * captured by the last row click.
	 */
	private void refreshDbItem(final int msgType, int type, Object obj) {
		DebugLog.info(TAG, "News refreshDB");
		if (dataManager == null)
			return;

		MsgSheet anMsgSheet = new MsgSheet();
		if (type == 7) {
			anMsgSheet.kind = msgType;
			anMsgSheet.refId = AppSettings.getInstance().getUserId();
			anMsgSheet.sheetType = 0;
			anMsgSheet.icon = "";
			// Placeholder sheets use msgType as their startTime.
			anMsgSheet.startTime = msgType;
			boolean flag = dataManager.saveMessage(anMsgSheet, false);
			// The row text is changed only if the save succeeds. Kinds 2, 4 and 6 get the generic
			// empty text, 3 and 5 get their own, and timeText is hidden.
			if (flag) {
				switch (msgType) {
					case 2:
						messageText.setText(R.string.kk_news_nonews);
						break;
					case 3:
						messageText.setText(R.string.kk_news_nohf);
						break;
					case 4:
						messageText.setText(R.string.kk_news_nonews);
						break;
					case 5:
						messageText.setText(R.string.kk_news_notz);
						break;
					case 6:
						messageText.setText(R.string.kk_news_nonews);
						break;
				}
				timeText.setVisibility(View.INVISIBLE);
			}
		} else if (type == 8) {
			if (obj == null) {
				anMsgSheet.kind = msgType;
				anMsgSheet.refId = AppSettings.getInstance().getUserId();
				anMsgSheet.sheetType = 0;
				anMsgSheet.icon = "";
				anMsgSheet.startTime = msgType;
				boolean flag = dataManager.saveMessage(anMsgSheet, false);
				if (flag) {
					switch (msgType) {
						case 2:
							messageText.setText(R.string.kk_news_nonews);
							break;
						case 3:
							messageText.setText(R.string.kk_news_nohf);
							break;
						case 4:
							messageText.setText(R.string.kk_news_nonews);
							break;
					}
					timeText.setVisibility(View.INVISIBLE);
				}
			} else {
				if (obj instanceof BaseItem) {
					BaseItem item = (BaseItem) obj;
					anMsgSheet.kind = msgType;
					anMsgSheet.refId = AppSettings.getInstance().getUserId();
					anMsgSheet.sheetType = 0;
					switch (msgType) {
						case 2:
							// For kind 2 the stored text is the subtitle, a space, and the item's
							// icon text.
							anMsgSheet.icon = item.subtitle + " " + item.icon;
							break;
						case 3: {
							// 页面未附加时不保存
							if (!isAdded()) {
								return;
							}
							// For kind 3, the serverTime of a TimedMessage is compared with the
							// user's id. When they match, the first occurrence of the user's
							// nickname is replaced through kk_news_dyamic_me. When the id is 0 or
							// the message is empty, the parts are joined with a full-width colon:
							// subtitle "A" and message "hi" give "A：hi".
							long id = 0l;
							if(item instanceof TimedMessage){
								id = ((TimedMessage)item).serverTime;
							}
							String message = item.icon;
							if(id > 0 && !TextUtils.isEmpty(message)){
								if(id == AppSettings.getInstance().getUserId()){
									String replace = CommonUtil.replaceFirstWithNumber(message, AppSettings.getInstance().getNickname(), R.string.kk_news_dyamic_me);
									anMsgSheet.icon = item.subtitle + " " + replace;
								}else{
									anMsgSheet.icon = item.subtitle + " " + message;
								}
							}else{
								anMsgSheet.icon = item.subtitle + "："+ message;
							}
							break;
						}
						default:
							anMsgSheet.icon = item.icon;
							break;
					}
					// The event's own startTime is kept, so the relative time shown matches the
					// stored sheet.
					anMsgSheet.startTime = item.startTime;
					boolean flag = dataManager.saveMessage(anMsgSheet, false);
					if (flag) {
						messageText.setText(anMsgSheet.icon);
						timeText.setText(RoomCommonUtils.formatTimeAgoDisplay(getActivity(), item.startTime));
					}
				}
			}
		} else if (type == 9) {
			// Zeroes the stored new count for this kind, then takes the clicked sheet's sheetType
			// off the dynamic count: 10 with a sheetType of 3 stores 7.
			boolean flag = dataManager.setNewCount(AppSettings.getInstance().getUserId(), msgType, 0L, false);
			if (flag) {
				countView.setVisibility(View.INVISIBLE);
				MsgSheet current = (MsgSheet) adapter.getItemOrNull(clickedPosition);
				if(current != null) {
					AppSettings.getInstance().setNewMessageCount(AppSettings.getInstance().getDynamicCount() - current.sheetType);
				}
				adapter.setUnreadCount(clickedPosition, 0);
			}
		} else if (type == 16) {
			// The count is zeroed before the asynchronous save. The UI follow-up is posted through
			// uiHandler, and the clicked row is replaced only when its startTime differs from the
			// item's.
			final BaseItem item = (BaseItem) obj;
			if (item != null) {
				item.count = 0;
				dataManager.asyncUpdateMessage(new MessageDatabase.UpdateCallback() {
					@Override
					public void onUpdated(boolean bSuc, ArrayList<BaseItem> data) {
						if (bSuc) {
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									countView.setVisibility(View.INVISIBLE);
									BaseItem current = adapter.getItemOrNull(clickedPosition);
									if(current != null && current instanceof MsgSheet) {
										AppSettings.getInstance().setNewMessageCount(AppSettings.getInstance().getDynamicCount() - ((MsgSheet)current).sheetType);
									}
									if (item != null && current != null && item.startTime != current.startTime) {
										adapter.updateItem(clickedPosition, item);
									}
								}
							});
						}
					}
				}, item);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Removes the registrations made in onActivityCreated and initViews, flushes queued server
		// tasks, ends the adapter, closes the database and releases the conversation loader.
		super.onDestroy();
		if(msgRegisterId != null) {
			MessageCenter.getInstance().unregisterListener(msgRegisterId);
			msgRegisterId = null;
		}
		if(dataRegisterId != null){
			TaskManager.getInstance().unregister(dataRegisterId);
		}
		cacheManager.flushRequests();
		if (adapter != null) {
			adapter.onEnd();
		}
		if (listView != null && listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(footerView);
		}
		if (dataManager != null)
			dataManager.close();

		if (ConversationListManager.getInstance() != null) {
			ConversationListManager.getInstance().removeDataListener(conversationListener);
		}
		if(imPresenter != null){
			imPresenter.release();
		}
		ImLoginManager.getInstance().removeListener(this);
	}

	@Override
	public void onMsg(AppMessage msg) {
		DebugLog.info(TAG, "onMsg->" + msg.getMessageType());
		switch (msg.getMessageType()) {
			// Runs the same path as a manual pull-to-refresh, through the listener stored on the
			// view.
			case -65471:
				if (pullToRefresh != null && pullToRefresh.getUpdateHandle() != null) {
					pullToRefresh.getUpdateHandle().onRefresh();
				}
				break;
			// These broadcasts map to sheet kinds: 2003 to 4, 2004 to 2, 2005 to 5, 2006 and 12006
			// to 3, and 2123 to 6. lParam selects the refreshDbItem action and the data is the
			// item.
			case 2003:
				refreshDbItem(4, msg.getLParam(), msg.getData());
				break;
			case 2004:
				refreshDbItem(2, msg.getLParam(), msg.getData());
				break;
			case 2005:
				refreshDbItem(5, msg.getLParam(), msg.getData());
				break;
			case 2006:
			case 12006:
				refreshDbItem(3, msg.getLParam(), msg.getData());
				break;
			case 2008:
				DebugLog.verbose(TAG, "News UPDATE_MESSAGE_BOX");
				adapter.resetPaging();
				adapter.refreshFromServer();
				break;
			// On rc 0, IM rows and top items are cleared and the list is redrawn.
			case 2036:
				if (msg.getRc() == 0) {
					adapter.clearImItems();
					adapter.resetTopItems();
					adapter.notifyDataSetChanged();
				}
				break;
			case 2123:
				refreshDbItem(6, msg.getLParam(), msg.getData());
				break;
			case 10001013:
			case 40000021:
			case 40000022:
				adapter.refreshFromServer();
				adapter.setOwnerIds();
				break;
			// Like 2036, but it also drops rootView and resets viewReattached, so the next
			// onCreateView inflates a new view and onActivityCreated runs the full setup again.
			case 10001025:
				if (msg.getRc() == 0) {
					viewReattached = false;
					rootView = null;
					adapter.resetTopItems();
					adapter.clearImItems();
					adapter.notifyDataSetChanged();
				}
				break;
			case 10006103:
				if (isAdded()) {
					if (msg.getRc() == 0) {
						CommonUtil.showShortToast(getActivity(),
								getString(R.string.kk_news_delete_success));
					} else {
						CommonUtil.showShortToast(getActivity(),
								getString(R.string.kk_news_deltet_fail));
					}
				}
				break;
			// rc 0 with data delivers a page of server items. The first page of a refresh stores
			// the total, ends refreshing and re-requests the unread notice count. The page index
			// advances while total exceeds pageIndex*20: for a total of 45, page 2 moves to 3 (45
			// > 40), and page 3 stays (45 < 60).
			case 50006101:
				long key = msg.getRc();
				if (key == 0) {
					if (msg.getData() != null) {
						ArrayList<BaseItem> list = (ArrayList<BaseItem>) msg
								.getData();
						DebugLog.verbose(TAG, "News onMsg get size "
								+ list.size() + " from Http");
						if (adapter.isRefreshing()) {
							DebugLog.info(TAG,
									"News onMsg isRefresh, clearList");
							int total = msg.getLParam();
							DebugLog.info(TAG, "News onMsg isRefresh, total = "
									+ total);
							adapter.setTotal(total);
							adapter.setRefreshing(false);
							DebugLog.info(TAG, "News onMsg isRefresh, setRefresh false");
							//在这里重新请求一次消息盒子未读互动通知
							ServerTask task = HttpManager
									.getInstance()
									.requestUnreadNotify(false);
							if (task != null) {
								cacheManager.addRequest(task);
							}
						}
						if (adapter.getTotal() > adapter.getPageIndex()*20) {
							adapter.setPageIndex(adapter.getPageIndex()+1);
							DebugLog.info(TAG, "News onMsg setServerIndex + 1 = "
									+ adapter.getPageIndex());
						}
						// A non-empty page is copied into the asynchronous write, so clearing the
						// original list afterwards does not affect it; the write then reaches
						// onUpdated, which re-reads the database. An empty page re-reads the
						// database directly.
						if (list.size() > 0) {
							DebugLog.info(TAG,
									"News onMsg, size > 0, so asynUpdateMessage");
							dataManager.asyncUpdateMessages(this,new ArrayList<BaseItem>(list));
						} else {
							DebugLog.info(TAG,
									"News onMsg, size == 0, so getDataFromDb");
							DebugLog.debug("hsw", "714 getMsgFromServer");
							adapter.getDataFromDb(922337203685477580L);
						}
						list.clear();
					}
				} else if (key != 30001005L && key != 30001007L) {
					DebugLog.error(TAG, "News onMsg error->" + key);
					String error = null;
					if(key == 91L){
						error = ErrorMessages.getErrorMessage(key);
					}else{
						error = getString(R.string.kk_news_error);
						if (adapter.isLoadingMore()) {
							adapter.onLoadMoreFailed();
						}
					}
					Message message = uiHandler.obtainMessage(3);
					message.obj = error;
					uiHandler.sendMessage(message);
				}
				break;
			default:
				break;
		}
	}
}
