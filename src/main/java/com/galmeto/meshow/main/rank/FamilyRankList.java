/*
 * Shows the rank list for one family, chosen by an intent extra, in two rank types (0 and 1,
 * picked from a popup) and four time tabs (0 to 3). A tab click or type switch goes through
 * selectRankTime, which slides the tab indicator; the end of that animation calls loadRankData,
 * which queues a server request, and onMsg later accepts a reply of type 10008003 only if its type
 * and time still match the current selection. curRankType, the per-type times, forceRefresh and
 * tabOffsets are shared by these steps. Loading, error and retry states are drawn by a main-thread
 * Handler.
 */
package com.galmeto.meshow.main.rank;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ErrorMessages;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.popup.RankPopup;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;

import java.util.ArrayList;

public class FamilyRankList extends BaseActivity implements MessageCenter.MessageListener {

	private final String logTag = FamilyRankList.class.getSimpleName();
	/**
	 * Each instance has its own handler, from initHandler. onDestroy sets it to null, and the null
	 * checks around sendMessage cover that window.
	 */
	private Handler messageHandler;
	
	// Handler 消息类型
	private final int MSG_LOADING = 1;
	/**
	 * Also used to show the no-data text, since it only hides the list and shows msg.arg1 as text.
	 */
	private final int MSG_NO_NETWORK = 2;
	private final int MSG_RETRY = 3;
	
	//消息订阅者名称。
    private String msgSubscriptionId; 
    
    /**
     * Read from the intent in onCreate; a negative value, including the -1 default when the extra
     * is absent, makes onCreate call finish.
     */
    private int familyId;
    
	private RelativeLayout parentListLayout;
	private ImageView maskView;
	private View clickText;
	private View titleClickItem;
	private View rankLayout;
	
	private ListView rankListView;
	private ProgressBar progressBar;
	private TextView errorInfoView;

	private RankAdapter rankAdapter;
	/**
	 * 0 is the type switchToStarRank selects and 1 the type switchToRichRank selects; onMsg drops
	 * replies whose type differs.
	 */
	private int curRankType = 0;
	/**
	 * Tab index 0 to 3 for type 1; starRankTime holds the same for type 0, so each type remembers
	 * its own tab until resetRankTimes zeroes both.
	 */
	private int richRankTime = 0;
	private int starRankTime = 0;
	private View tabIndexView;
	private RelativeLayout.LayoutParams tabLayoutParams;

	private TextView todayText;
	private TextView weekText;
	private TextView monthText;
	private TextView allText;
	
	/**
	 * Left margin that centres a 45dp span inside one quarter of the screen; e.g. width 1080px at
	 * density 3 gives (270 - 135) / 2 = 67.5, truncated to 67.
	 */
	final int tabLeftMargin = (int)((AppConfig.screenWidth/4 - (45 * AppConfig.density))/2);
	/**
	 * Only element 0 is read or written: the tab the indicator last slid to, used as the start of
	 * the next slide.
	 */
	private int[] tabOffsets = new int[2];
	/**
	 * Set on a type switch so selectRankTime reloads even when the new time equals the stored one;
	 * loadRankData clears it.
	 */
	private boolean forceRefresh = false;
	private RoomPopper anchorPopup;
	/**
	 * Holds queued rank requests; onDestroy flushes it.
	 */
	private PendingRequestQueue rankLoader = new PendingRequestQueue();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.kk_rank_family_list);

		// The extra key is the full class path plus the field name, so callers must use this exact
		// string.
		familyId = getIntent().getIntExtra("com.galmeto.meshow.main.rank.FamilyRankList.familyId", -1);
		if(familyId < 0){
			finish();
		}

		DebugLog.verbose(logTag, "miFamilyId->" + familyId);
		initViews(findViewById(R.id.rank_family_list_root));

		// The returned id is the only handle onDestroy uses to unregister, so it is kept until
		// then.
		msgSubscriptionId = MessageCenter.getInstance().registerListener(this);
		initHandler();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (rankAdapter != null) {
			// Called on every resume, before deciding whether to reload.
			rankAdapter.onCancel();
		}

		// A network type of 0 is treated as offline: the no-network text is shown and no request
		// is made.
		if (CommonUtil.getNetworkType(this) == 0) {
			Message msg = messageHandler.obtainMessage(MSG_NO_NETWORK);
			msg.arg1 = R.string.kk_error_no_network;
			if (messageHandler != null) {
				messageHandler.sendMessage(msg);
			}
		} else {
			// Only reloads when the list is hidden, so resuming onto a list that already shows
			// data keeps it.
			if (rankListView.getVisibility() != View.VISIBLE){
				Message msg = messageHandler.obtainMessage(MSG_LOADING);
				msg.what = MSG_LOADING;
				msg.arg1 = R.string.kk_loading;
				if (messageHandler != null) {
					messageHandler.sendMessage(msg);
				}
				loadRankData();
			}
			
			StatRemark.insertPage(this, "126", "99");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Records the page event after the default back handling.
		StatRemark.insertPage(this, "126", "97");
	}
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// The no-argument constructor binds to the looper of the thread running onCreate, so all
		// three cases touch views on the UI thread; overriding dispatchMessage handles each
		// message directly.
		messageHandler = new Handler() {

			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case MSG_LOADING:
					rankListView.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					errorInfoView.setVisibility(View.VISIBLE);

					errorInfoView.setText(msg.arg1);
					break;
				case MSG_NO_NETWORK:
					progressBar.setVisibility(View.INVISIBLE);
					
					rankListView.setVisibility(View.GONE);
					errorInfoView.setVisibility(View.VISIBLE);
					errorInfoView.setText(msg.arg1);
					break;
				case MSG_RETRY:
					rankListView.setVisibility(View.GONE);
					progressBar.setVisibility(View.INVISIBLE);
					
					errorInfoView.setVisibility(View.VISIBLE);
					String txt = getString(R.string.kk_please_retry);
					SpannableString sp = new SpannableString(msg.obj + txt);
					final int length = sp.length();
					// The clickable range runs from CommonUtil.spanStart(length) to the end of the
					// text, which ends with the retry string appended after msg.obj.
					DebugLog.info(logTag, "length="+length);
					// 设置显示内容并添加点击监听
					sp.setSpan(new ClickableSpan() {

						@Override
						public void onClick(View widget) {
							DebugLog.info(logTag, "txt onClick");
							loadRankData();

						}
					}, CommonUtil.spanStart(sp.length()), sp.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					errorInfoView.setText(sp);
					// Without LinkMovementMethod the TextView would not forward taps to the
					// ClickableSpan, so the retry click would do nothing.
					errorInfoView.setMovementMethod(LinkMovementMethod.getInstance());
					break;
				default:
					DebugLog.error(logTag, "undefine msg type");
					break;
				}
			}
		};
	}

	@SuppressLint({ "CutPasteId", "NewApi" })
	private void initViews(View rootView) {

		anchorPopup = new RoomPopper(rootView);

		parentListLayout = (RelativeLayout) findViewById(R.id.kk_rank_parent_listview);
		maskView = new ImageView(this);
		maskView.setBackgroundColor(getResources().getColor(R.color.kk_black_40));
		ViewGroup.LayoutParams vp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		maskView.setLayoutParams(vp);

		// 点击标题回到列表顶部
		final TextView clickTextView = (TextView) findViewById(R.id.kk_click_text);
		clickTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Jumping to row 10 first means the smooth scroll back to the top covers at most
				// ten rows, however far down the list was.
				rankListView.setSelection(10);
				rankListView.smoothScrollToPosition(0);
			}
		});
		clickTextView.setText(R.string.tab_title_family_startop);
		
		ImageView leftBtView = (ImageView)findViewById(R.id.left_bt);
		leftBtView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Calls the superclass directly, bypassing this class's onBackPressed, so only the
				// event recorded below is logged for this button.
				FamilyRankList.super.onBackPressed();
				FamilyRankList.this.finish();
				StatRemark.insertPage(FamilyRankList.this, "126", "98");
			}
		});

		clickText = findViewById(R.id.kk_click_text);
		titleClickItem = findViewById(R.id.title_click_item);
		rankLayout = findViewById(R.id.r_layout);
		tabIndexView = findViewById(R.id.tab1_idxview);

		rankListView = (ListView) rootView.findViewById(R.id.rank_list);
		rankListView.setVisibility(View.GONE);
		tabIndexView.setVisibility(View.VISIBLE);
		
		rankAdapter = new RankAdapter(this, true);
		rankListView.setAdapter(rankAdapter);
		// setMotionEventSplittingEnabled exists from API 11, which is why the NewApi lint check is
		// suppressed; turning it off stops two rows from taking separate touches at once.
		if (Build.VERSION.SDK_INT >= 11) {
			rankListView.setMotionEventSplittingEnabled(false);
		}
		
		updateTabMargin();

		clickText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v1) {
				rotateArrow(0, -180, true);
				showRankTypePopup(clickTextView, v1);
			}
		});
		
		titleClickItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v1) {
				rotateArrow(0, -180, true);
				showRankTypePopup(clickTextView, v1);
			}
		});

		progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
		errorInfoView = (TextView) rootView.findViewById(R.id.error_info);
		todayText = (TextView) rootView.findViewById(R.id.today_text);
		todayText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectRankTime(0);
				StatRemark.insertPage(FamilyRankList.this, "126", "12602");
			}
		});
		
		weekText = (TextView) rootView.findViewById(R.id.week_text);
		weekText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectRankTime(1);
				StatRemark.insertPage(FamilyRankList.this, "126", "12603");
			}
		});
		
		monthText = (TextView) rootView.findViewById(R.id.month_text);
		monthText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectRankTime(2);
				StatRemark.insertPage(FamilyRankList.this, "126", "12604");
			}
		});
		
		allText = (TextView) rootView.findViewById(R.id.all_text);
		allText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectRankTime(3);
				StatRemark.insertPage(FamilyRankList.this, "126", "12605");
			}
		});
		
		rankLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Called before each type switch, so a new type always opens on tab 0.
	 */
	private void resetRankTimes() {
		richRankTime = 0;
		starRankTime = 0;
	}

	private void moveTabIndicator(int tabIndex) {
		// Cancels a slide still running so a fast second click starts a new slide instead of
		// stacking on the old one.
		if (tabIndexView.getAnimation() != null && tabIndexView.getAnimation().hasEnded() == false) {
			tabIndexView.getAnimation().cancel();
		}
		
		// Offsets are whole quarters of the screen: at width 1080, sliding from tab 1 to tab 3
		// animates from 270 to 810 pixels past the view's laid-out position.
		int fromXDelta = tabOffsets[0] * AppConfig.screenWidth / 4;
		int toXDelta = tabIndex * AppConfig.screenWidth / 4;

		TranslateAnimation translate = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
		translate.setDuration(250);
		// fillAfter keeps the indicator at the end offset; without it the view would jump back to
		// tab 0 when the animation ends.
		translate.setFillAfter(true);
		translate.setFillEnabled(true);
		translate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The data load runs only after the slide finishes, so a cancelled slide may also
				// call this.
				loadRankData();
			}
		});
		tabIndexView.startAnimation(translate);
	}

	private void updateTabMargin() {
		tabLayoutParams = (RelativeLayout.LayoutParams) tabIndexView.getLayoutParams();
		tabLayoutParams.leftMargin = tabLeftMargin;
		tabIndexView.setLayoutParams(tabLayoutParams);
	}

	/**
	 * 切换到财富排行
	 */
	private void switchToRichRank(View clickedV) {

		// Does nothing when type 1 is already current; otherwise forces a reload even if the
		// remembered time is unchanged.
		if (curRankType != 1) {
			forceRefresh = true;
			
			curRankType = 1;
			rankLayout.setVisibility(View.VISIBLE);
			tabIndexView.setVisibility(View.VISIBLE);

			if (CommonUtil.getNetworkType(this) == 0) {
				if (messageHandler != null) {
					Message msg = messageHandler.obtainMessage(MSG_NO_NETWORK);
					msg.arg1 = R.string.kk_error_no_network;
					messageHandler.sendMessage(msg);
				}
			} else {
				if (messageHandler != null) {
					Message msg = messageHandler.obtainMessage(MSG_LOADING);
					msg.arg1 = R.string.kk_loading;
					messageHandler.sendMessage(msg);
					
					// After resetRankTimes, richRankTime is 0 and selectTime is 0, so only
					// forceRefresh lets selectRankTime get past its early return.
					selectRankTime(richRankTime);
				}
			}
		}
	}

	/**
	 * 切换到明星排行
	 */
	private void switchToStarRank(View clickedV) {

		// Mirror of switchToRichRank for type 0, reading starRankTime instead.
		if (curRankType != 0) {
			forceRefresh = true;
			
			curRankType = 0;
			rankLayout.setVisibility(View.VISIBLE);
			tabIndexView.setVisibility(View.VISIBLE);

			if (CommonUtil.getNetworkType(this) == 0) {
				if (messageHandler != null) {
					Message msg = messageHandler.obtainMessage(MSG_NO_NETWORK);
					msg.arg1 = R.string.kk_error_no_network;
					messageHandler.sendMessage(msg);
				}
			} else {
				if (messageHandler != null) {
					Message msg = messageHandler.obtainMessage(MSG_LOADING);
					msg.arg1 = R.string.kk_loading;
					messageHandler.sendMessage(msg);

					selectRankTime(starRankTime);
				}
			}
		}
	}

	/**
	 * 选择排行时间
	 */
	private void selectRankTime(int selectTime) {

		if (curRankType == 0) {
			// Clicking the tab already shown returns here with no reload unless a type switch set
			// forceRefresh.
			if (starRankTime == selectTime && !forceRefresh) {
				return;
			}
			starRankTime = selectTime;
		} else {
			if (richRankTime == selectTime && !forceRefresh) {
				return;
			}
			richRankTime = selectTime;
		}
		
		if (curRankType == 0) {
			// moveTabIndicator reads tabOffsets[0] as its start, so it must run before
			// tabOffsets[0] is updated; swapping these lines would make every slide start and end
			// at the same tab.
			moveTabIndicator(starRankTime);
			tabOffsets[0] = starRankTime;
		} else {
			moveTabIndicator(richRankTime);
			tabOffsets[0] = richRankTime;
		}

		todayText.setBackgroundDrawable(null);
		weekText.setBackgroundDrawable(null);
		monthText.setBackgroundDrawable(null);
		allText.setBackgroundDrawable(null);

		todayText.setTextColor(getResources().getColor(R.color.kk_room_text_gray));
		weekText.setTextColor(getResources().getColor(R.color.kk_room_text_gray));
		monthText.setTextColor(getResources().getColor(R.color.kk_room_text_gray));
		allText.setTextColor(getResources().getColor(R.color.kk_room_text_gray));

		switch (selectTime) {
		case 0:
			todayText.setTextColor(getResources().getColor(R.color.kk_style_color));
			break;
		case 1:
			weekText.setTextColor(getResources().getColor(R.color.kk_style_color));
			break;
		case 2:
			monthText.setTextColor(getResources().getColor(R.color.kk_style_color));
			break;
		case 3:
			allText.setTextColor(getResources().getColor(R.color.kk_style_color));
			break;
		}
	}
	
	private void loadRankData() {
		// Cleared first so later clicks on the same tab are ignored again until the next type
		// switch.
		forceRefresh = false;

		rankListView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		errorInfoView.setVisibility(View.VISIBLE);
		errorInfoView.setText(R.string.kk_loading);

		// Offline shows a retry link instead of queueing; its text is the connect-close string
		// followed by the retry string.
		if (CommonUtil.getNetworkType(this) == 0) {
			Message msg = messageHandler.obtainMessage(MSG_RETRY);
			msg.arg1 = R.string.kk_connect_close;
			msg.obj = getString(R.string.kk_connect_close);
			if (messageHandler != null) {
				messageHandler.sendMessage(msg);
			}
			return;
		}
		
		if(curRankType == 0) {
			rankLayout.setVisibility(View.VISIBLE);
			
			// A null task is skipped, leaving the loading text in place with no request queued.
			ServerTask task = HttpManager.getInstance().buildGiftRequest(familyId, curRankType, starRankTime);
			if(null != task)
				rankLoader.addRequest(task);
			
			DebugLog.info(logTag, "getData>>>>> 明星"+" mCurRankType="+curRankType+",mCurStarRankTime="+starRankTime);
		} else if (curRankType == 1) {
			rankLayout.setVisibility(View.VISIBLE);
			
			ServerTask task = HttpManager.getInstance().buildGiftRequest(familyId, curRankType, richRankTime);
			if(null != task)
			rankLoader.addRequest(task);
			
			DebugLog.info(logTag, "getData>>>>> 财富"+" mCurRankType="+curRankType+",mCurRichRankTime="+richRankTime);
		} 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters before the views are nulled, which keeps further messages from reaching
		// onMsg with null views.
		MessageCenter.getInstance().unregisterListener(msgSubscriptionId);
		msgSubscriptionId = null;
		
		progressBar = null;
		errorInfoView = null;
		tabIndexView = null;

		if (rankListView != null) {
			rankListView.setAdapter(null);
			rankListView = null;
		}
		if (rankAdapter != null) {
			rankAdapter.onEnd();
			rankAdapter = null;
		}
		// Later sendMessage calls are guarded by null checks against this.
		messageHandler = null;
		rankLoader.flushRequests();
	}

	@Override
	public void onMsg(AppMessage msg) {
		DebugLog.info(logTag, "onMsg-" + msg.getMessageType());
		switch (msg.getMessageType()) {
		// Reply with rc 0 is success; HParam carries the rank type as text and LParam the rank
		// time.
		case 10008003:
			long rc = msg.getRc();
			
			String rankType = msg.getHParam();
			if(rc == 0L) {
				int iType = -1;
				int iRankTime = -1;
				if (rankType != null) {
					try {
						// A non-numeric type falls back to -1, which the check below turns into a
						// retry prompt with the message for -1.
						iType = Integer.parseInt(rankType);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
						iType = -1;
					}
					
					iRankTime = msg.getLParam();
				} else {
					DebugLog.error(logTag, "!!! onMsg,rankType == null");
					String errorInfo = ErrorMessages.getErrorMessage(-1L);
					Message tmpMsg = messageHandler.obtainMessage(MSG_RETRY);
					tmpMsg.obj = errorInfo;
					if (messageHandler != null) {
						messageHandler.sendMessage(tmpMsg);
					}
					return;
				} 
				
				// Either value still at -1 means the reply could not be read, so the retry link is
				// shown instead of data.
				if (iType == -1 || iRankTime == -1) {
					String errorInfo = ErrorMessages.getErrorMessage(-1L);
					Message tmpMsg = messageHandler.obtainMessage(MSG_RETRY);
					tmpMsg.obj = errorInfo;
					if (messageHandler != null) {
						messageHandler.sendMessage(tmpMsg);
					}
					return;
				}
				
				// A reply for the other type, for example one still in flight after a type switch,
				// is dropped.
				if (iType != curRankType) {
					DebugLog.error(logTag, "not this mCurRankType->"+ curRankType +" and ignore");
					return;
				}
				
				// Drops replies for an earlier tab: with tab 2 current, a late reply whose LParam
				// is 1 is ignored.
				if (1 == curRankType) {
					if (iRankTime != richRankTime){
						DebugLog.error(logTag, "not this rankTime->"+ iRankTime +" and ignore");
						return;
					}
				} else {
					if (iRankTime != starRankTime){
						DebugLog.error(logTag, "not this rankTime->"+ iRankTime +" and ignore");
						return;
					}
				}
				
				ArrayList rankArrList = (ArrayList) msg.getData();
				// A null or empty list is treated as no data and shown with the no-data text.
				if (msg.getData() != null && rankArrList.size() != 0) {
					
					if (msg.getLParamStr() != null){
						this.rankAdapter.setFilterKey(msg.getLParamStr());
					}
					this.rankAdapter.setRankList(rankArrList, iType, starRankTime);
					rankArrList.clear();

					rankListView.setVisibility(View.VISIBLE);
					rankListView.setSelection(0);
					progressBar.setVisibility(View.INVISIBLE);
					errorInfoView.setVisibility(View.GONE);
				} else {
					// Reuses the no-network display case, which hides the progress bar and shows
					// the text in arg1.
					Message tmpMsg = messageHandler.obtainMessage(MSG_NO_NETWORK);
					tmpMsg.arg1 = R.string.kk_no_data;
					if (messageHandler != null) {
						messageHandler.sendMessage(tmpMsg);
					}
				}
			} else {
				String errorInfo = ErrorMessages.getErrorMessage(rc);
				Message tmpMsg = messageHandler.obtainMessage(MSG_RETRY);
				tmpMsg.obj = errorInfo;
				if (messageHandler != null) {
					messageHandler.sendMessage(tmpMsg);
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void rotateArrow(final float from, final float to, final boolean showMask) {
		// Pivots at the centre of the title item; fillAfter keeps the arrow at the end angle until
		// the reverse rotation runs.
		RotateAnimation an = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		an.setDuration(300L);
		an.setFillAfter(true);
		an.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The index check keeps the mask from being added twice when the popup is opened
				// again.
				if (showMask && parentListLayout.indexOfChild(maskView) < 0) {
					parentListLayout.addView(maskView);
				}
			}
		});
		titleClickItem.startAnimation(an);
	}
	
	private void showRankTypePopup(final TextView clickTextView, final View clickedV) {
		final RankPopup popup = new RankPopup(this, true);
		popup.setSelectedStyle(1);
		// A negative width or height is taken as not yet sized, so a size is derived from the
		// screen: width 1080 at density 3 gives (1080 - 456) / 2 = 312.
		if (popup.getWidth() < 0 || popup.getHeight() < 0) {
			int w = (int)(AppConfig.screenWidth - 152 * AppConfig.density)/2;
			int h = (int) (AppConfig.gridWidth + 39 * AppConfig.density);
			popup.setWidth(w);
			popup.setHeight(h);
		}
	
		popup.setSelectedText(clickTextView.getText().toString());
		popup.setListener(new RankPopup.SelectListener() {

			@Override
			public void onItemSelected(int index) {
				// Index 0 selects type 0 and index 1 selects type 1; any other index only closes
				// the popup.
				switch (index) {
				case 0:
					clickTextView.setText(R.string.tab_title_family_startop);
					resetRankTimes();
					switchToStarRank(clickedV);
					popup.setSelectedText(FamilyRankList.this.getString(R.string.tab_title_family_startop));
					StatRemark.insertPage(FamilyRankList.this, "126", "12606");
					break;
				case 1:
					clickTextView.setText(R.string.tab_title_family_richtop);
					resetRankTimes();
					switchToRichRank(clickedV);
					popup.setSelectedText(FamilyRankList.this.getString(R.string.tab_title_family_richtop));
					StatRemark.insertPage(FamilyRankList.this, "126", "12607");
					break;
				}
				// Dismissing triggers the listener set below, which rotates the arrow back and
				// removes the mask.
				anchorPopup.dismiss();
			}
			
		});
		anchorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				rotateArrow(-180, 0, false);
				// Removes the mask added when the arrow rotation finished, so the list is no
				// longer dimmed after the popup closes.
				if (parentListLayout.indexOfChild(maskView) > 0){
					parentListLayout.removeView(maskView);
				}
			}
		});
		anchorPopup.setContent(popup);
		anchorPopup.show();
	}
	
}
