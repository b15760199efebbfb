/*
 * Shows several ranking boards in one screen: a ViewPager whose pages are up to four reusable
 * ListViews, with a title-bar popup that switches between the TAB_MODE_WEEKTOP, TAB_MODE_STAR,
 * TAB_MODE_RICH and TAB_MODE_POP/TAB_MODE_RECOM modes. Picking a board runs the matching show
 * method to set currentMode and the header layout, then rebuilds pageViews and the pager adapter,
 * and then calls reloadRankData to send the requests. Star, rich and pop results come back
 * asynchronously through onMsg, routed by rank type and time type to one list and adapter;
 * week-top lists come back through loadRankList callbacks. Header label clicks only move the
 * pager, and onPageSelected then updates the highlight and animates the indicator. A Handler
 * switches the loading bar between its loading and retry views.
 */
package com.galmeto.meshow.main.rank;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.popup.RankPopup;
import com.galmeto.kkcommon.popup.RoomPopper;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;
import com.galmeto.meshow.room.sns.httpparser.WeekGiftWholeTopThreeRankingParser;
import com.galmeto.meshow.room.sns.request.RoomStatsRequest;
import com.galmeto.meshow.struct.ChatMessage;

import java.util.ArrayList;

public class RankActivity extends BaseActivity implements MessageCenter.MessageListener{
	
	private final String TAG = "RankActivity";
	/**
	 * Read from the "inActivityFrom" intent extra (default 0) and passed to every adapter
	 * constructor.
	 */
	private int sourceFrom = 0;
	
	private final int TAB_ONE = 1;
	private final int TAB_TWO = 2;
	private final int TAB_THREE = 3;
	
	/**
	 * The four page lists are inflated once and reused by every mode; which adapter each list
	 * holds depends on currentMode and on which result arrived last.
	 */
	private ListView firstPageList;
	private ListView secondPageList;
	private ListView thirdPageList;
	private ListView fourthPageList;
	
	private RelativeLayout listContainer;
	private RelativeLayout.LayoutParams tab1Params;
	/**
	 * Centres a 40dp indicator in a quarter-screen cell; for example, screenWidth 1080 and density
	 * 3 give (270 - 120) / 2 = 75px. These initializers read AppConfig when the activity object is
	 * constructed.
	 */
	final int tab1Margin = (int) ((AppConfig.screenWidth/4 - 40*AppConfig.density)/2);
	private RelativeLayout.LayoutParams tab2Params;
	/**
	 * Centres a 33dp indicator in a half-screen cell; with 1080 and density 3 this gives (540 -
	 * 99) / 2 = 220.5, which the int cast cuts to 220px.
	 */
	final int tab2Margin = (int) ((AppConfig.screenWidth/2 - 33*AppConfig.density)/2);
	private RelativeLayout.LayoutParams tab3Params;
	/**
	 * Centres a 60dp indicator in a quarter cell; with 1080 and density 3 this gives (270 - 180) /
	 * 2 = 45px. setTab3Width later recomputes the margin when the width changes.
	 */
	final int tab3Margin = (int) ((AppConfig.screenWidth/4 - 60*AppConfig.density)/2);
	
	private ViewPager rankPager;
	/**
	 * Pages the pager shows: two in TAB_MODE_WEEKTOP, four in the other modes. RankPagerAdapter
	 * reads this list directly, so every change to it is followed by a fresh adapter.
	 */
	private ArrayList<ListView> pageViews;
	private RankPagerAdapter pagerAdapter;
	
	/** 顶部标题栏处的箭头 */
	private ImageView titleArrow;
	private View titleClickView;
	private View contentLayout;
	/**人气和热门*/
	private View popLayout;

	private View rankLayout;
	private View tab1Indicator;
	private View tab2Indicator;
	private View tab3Indicator;
	private TextView todayText;
	private TextView weekText;
	private TextView monthText;
	private TextView allText;
	
	private TextView nowWeekStar;
	private TextView preWeekStar;
	
	private TextView starText;
	private TextView richText;
	private TextView preStarText;
	private TextView preRichText;
	
	private Handler handler;
	private AnimProgressBar loadingBar;
	
	/**
	 * Starts at TAB_MODE_WEEKTOP (2), which matches the initial title text and layout visibility
	 * set in initViews. STAR and RICH values are also sent as the rank type in requests and
	 * compared against the hParam of results.
	 */
	private int currentMode = 2;
	private static final int TAB_MODE_STAR = 0;
	private static final int TAB_MODE_RICH = 1;
	private static final int TAB_MODE_WEEKTOP = 2;
	private static final int TAB_MODE_POP = 4;
	private static final int TAB_MODE_RECOM = 5;
	/**
	 * Selected sub-tab for each mode; the select methods compare against it to skip repeated work
	 * unless needsReload is set.
	 */
	private int richTab = 0;
	private int starTab = 0;
	private int sub2Tab = 0;

	private final String ZERO_VALUE = "0";
	private final String ONE_VALUE = "1";
	
	/**
	 * Each of these four adapters serves one time slot (0 to 3) and is shared by TAB_MODE_STAR and
	 * TAB_MODE_RICH; onMsg swaps its data when the mode changes.
	 */
	private RankAdapter dayAdapter;
	private RankAdapter weekAdapter;
	private RankAdapter monthAdapter;
	private RankAdapter allAdapter;
	/**消息key*/
	private String msgKey;
	/**
	 * Adapters for the two week-top lists; they support paging through their load-more listeners.
	 */
	private WeekStarRankAdapter starAdapter;
	private WeekStarRankAdapter richAdapter;
	/**
	 * One adapter per combination of POP or RECOM and time type 0 or 1, matching the four pop
	 * pages.
	 */
	private StarRankAdapter popStarWeekAdapter;
	private StarRankAdapter popRichWeekAdapter;
	private StarRankAdapter popStarLastWeekAdapter;
	private StarRankAdapter popRichLastWeekAdapter;
	/**
	 * Set on every mode switch so that the select methods pass their "same tab" early return;
	 * reloadRankData clears it.
	 */
	private boolean needsReload = false;
	
	/**
	 * A 40% black overlay that is added over the list area after the title arrow finishes rotating
	 * and is removed when the popup is dismissed.
	 */
	private ImageView dimView;
	private RoomPopper popupHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews runs before initHandler, so nothing in initViews may post to the handler.
		setContentView(R.layout.kk_rank_list);
		Intent intent = getIntent();
		if(intent != null){
			sourceFrom = intent.getIntExtra("inActivityFrom", 0);
		}
		
		initViews();
		
		// 记录可见区域顶部位置
		if (AppConfig.gridWidth == 0) {
			Rect r = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			AppConfig.gridWidth = r.top;
		}
		// Registers for AppMessage delivery so that onMsg receives the results of requestPageInfo;
		// the key is kept so onDestroy can unregister.
		msgKey = MessageCenter.getInstance().registerListener(this);
		initHandler();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		/** 无网络则显示无网络按钮 */
		if (CommonUtil.getNetworkType(this) == 0) {
			Message msgload = handler.obtainMessage(2);
			msgload.arg1 = R.string.kk_error_no_network;
			if (handler != null) {
				handler.sendMessage(msgload);
			}
		} else { 
			// A hidden pager means no data is on screen yet, so only then does resuming show the
			// loading view and fetch again; an already filled screen is not reloaded.
			if(rankPager.getVisibility()!=View.VISIBLE){
				Message msgload = handler.obtainMessage(1);
				msgload.what = 1;
				msgload.arg1 = R.string.kk_loading;
				if (handler != null) {
					handler.sendMessage(msgload);
				}
				reloadRankData();
			}
			StatRemark.insertPage(this, "51", "99");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		StatRemark.insertPage(this, "51", "97");
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * 初始化handler
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Created without a Looper, so it binds to the main thread's looper from onCreate.
		// Overriding dispatchMessage means every message, including posted Runnables, goes through
		// this switch. In each case arg1 is a string resource id for the loading bar.
		handler = new Handler() {
			/**
			 * 分发处理消息
			 */
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				// Loading state: hides the pager while the loading bar shows its text.
				case 1:
					rankPager.setVisibility(View.GONE);
					loadingBar.setLoadingView(msg.arg1);
					break;

				// Retry state; the retry button calls reloadRankData, which reloads whatever
				// currentMode is at click time.
				case 2:
					loadingBar.setVisibility(View.INVISIBLE);
					rankPager.setVisibility(View.GONE);
					loadingBar.setRetryView(msg.arg1);
					loadingBar.setRetryClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							reloadRankData();
						}
					});
					break;
					
				// Same as case 2 except that the loading bar's visibility is not changed first.
				case 3:
					rankPager.setVisibility(View.GONE);
					loadingBar.setRetryView(msg.arg1);
					loadingBar.setRetryClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							reloadRankData();
						}
					});
					break;
				default:
					DebugLog.error(TAG, "undefine msg type");
				}
			}

		};
	}

	@SuppressLint({ "CutPasteId", "NewApi" })
	private void initViews() {
		// parentView anchors the RoomPopper used by showRankSelector.
		LinearLayout parentView = (LinearLayout)findViewById(R.id.kk_rank_parentview);
		listContainer = (RelativeLayout) findViewById(R.id.kk_rank_parent_listview);
		dimView = new ImageView(this);
		dimView.setBackgroundColor(getResources().getColor(R.color.kk_black_40));
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		dimView.setLayoutParams(params);
		popupHelper = new RoomPopper(parentView);

		// 显示当前分类
		final TextView titleText = (TextView) findViewById(R.id.kk_click_text);
		// The initial title matches the starting mode, TAB_MODE_WEEKTOP.
		titleText.setText(R.string.tab_title_weekstar);
		findViewById(R.id.left_bt).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		

		/** 隐藏右侧按钮 */
		findViewById(R.id.right_bt).setVisibility(View.GONE);

		titleClickView = findViewById(R.id.kk_click_text);
		titleArrow = (ImageView)findViewById(R.id.title_click_item);
		rankLayout = findViewById(R.id.r_layout);
		tab1Indicator = findViewById(R.id.tab1_idxview);
		
		tab2Indicator = findViewById(R.id.tab2_idxview);
		tab3Indicator = findViewById(R.id.tab3_idxview);
		tab2Indicator.setVisibility(View.VISIBLE);
		
		contentLayout = findViewById(R.id.g_layout);
		popLayout = findViewById(R.id.p_layout);
		
		rankPager = (ViewPager) findViewById(R.id.rank_view_page);
		pageViews = new ArrayList<ListView>();
		// Inflated with a null parent so that RankPagerAdapter can attach them to the pager later.
		firstPageList = (ListView)LayoutInflater.from(this).inflate(R.layout.kk_rank_viewpager_list, null, false);
		secondPageList=(ListView)LayoutInflater.from(this).inflate(R.layout.kk_rank_viewpager_list, null, false);
		thirdPageList = (ListView)LayoutInflater.from(this).inflate(R.layout.kk_rank_viewpager_list, null, false);
		fourthPageList = (ListView)LayoutInflater.from(this).inflate(R.layout.kk_rank_viewpager_list, null, false);
		// Only two pages at start, because the initial mode is TAB_MODE_WEEKTOP.
		pageViews.add(firstPageList);
		pageViews.add(secondPageList);
		
		rankPager.setAdapter(null);
		pagerAdapter = new RankPagerAdapter();
		rankPager.setAdapter(pagerAdapter);
		
		
		// Keeps the header tabs in step with swipes and with label clicks, since clicks only call
		// setCurrentItem.
		rankPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				/**榜一*/
				if (currentMode == TAB_MODE_WEEKTOP) {
					if (position == 0)
						selectSecondaryTab(0);
					else if (position == 1)
						selectSecondaryTab(1);
				} else if (currentMode == TAB_MODE_STAR || currentMode == TAB_MODE_RICH) {
					if (position == 0)
						selectDateTab(0);
					else if (position == 1)
						selectDateTab(1);
					else if (position == 2)
						selectDateTab(2);
					else if (position == 3)
						selectDateTab(3);
				} else if (currentMode == TAB_MODE_POP || currentMode == TAB_MODE_RECOM) {
					// Pop pages alternate by type: position 0 is POP this week, 1 is RECOM this
					// week, 2 is POP last week and 3 is RECOM last week, the same order onMsg uses
					// when it fills the lists. tabOffsets[2] records the target cell for
					// moveTab3Indicator, and currentMode flips between POP and RECOM to match the
					// page.
					if (position == 0){
						tabOffsets[2] = 0;
						currentMode = TAB_MODE_POP;
						selectPopTab(0,currentMode);
					}else if (position == 1){
						tabOffsets[2] = 1;
						currentMode = TAB_MODE_RECOM;
						selectPopTab(0,currentMode);
					}
					else if (position == 2) {
						tabOffsets[2] = 2;
						currentMode = TAB_MODE_POP;
						selectPopTab(1,currentMode);
					}
					else if (position == 3) {
						tabOffsets[2] = 3;
						currentMode = TAB_MODE_RECOM;
						selectPopTab(1,currentMode);
					}
				}
				
			}
		});
		// The pager stays hidden until a result arrives; onResume uses this visibility to decide
		// whether to reload.
		rankPager.setVisibility(View.GONE);
		tab1Indicator.setVisibility(View.VISIBLE);
		
		//初始化适配器
		dayAdapter = new RankAdapter(this,sourceFrom);
		weekAdapter = new RankAdapter(this,sourceFrom);
		monthAdapter = new RankAdapter(this,sourceFrom);
		allAdapter = new RankAdapter(this,sourceFrom);
		
		starAdapter = new WeekStarRankAdapter(this,sourceFrom,0);
		richAdapter = new WeekStarRankAdapter(this,sourceFrom,1);
		popStarWeekAdapter = new StarRankAdapter(this,sourceFrom);
		popRichWeekAdapter = new StarRankAdapter(this,sourceFrom);
		popStarLastWeekAdapter = new StarRankAdapter(this,sourceFrom);
		popRichLastWeekAdapter = new StarRankAdapter(this,sourceFrom);
		// Load-more asks for rows from from to from + pageSize; for example, from 11 with pageSize
		// 10 requests 11 to 21 and appends them to list type 1.
		starAdapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
			
			@Override
			public void onRequestMore(int from, int pageSize) {
				loadRankList(1, from, from+pageSize, true);
			}
		});
		richAdapter.setLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
			
			@Override
			public void onRequestMore(int from, int pageSize) {
				loadRankList(2, from, from+pageSize, true);
			}
		});
		
		// Applies the centring margins computed in the field initializers.
		initTab1Params();
		initTab2Params();
		initTab3Params();

		// 榜单选项构造；点击获得弹出弹窗
		titleClickView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotateArrow(0, -180, true);
				showRankSelector(titleText,v);
			}
		});
		titleArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rotateArrow(0, -180, true);
				showRankSelector(titleText,v);
			}
		});

		loadingBar = (AnimProgressBar) findViewById(R.id.progress);
		
		// The header labels only select a pager page (today to all map to pages 0 to 3);
		// onPageSelected then does the highlighting and the indicator move.
		todayText = (TextView) findViewById(R.id.today_text);
		todayText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rankPager != null )
					rankPager.setCurrentItem(0);
			}
		});
		
		weekText = (TextView) findViewById(R.id.week_text);
		weekText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rankPager != null )
					rankPager.setCurrentItem(1);
			}
		});
		
		monthText = (TextView)findViewById(R.id.month_text);
		monthText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rankPager != null )
					rankPager.setCurrentItem(2);
			}
		});
		
		allText = (TextView)findViewById(R.id.all_text);
		allText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rankPager != null )
					rankPager.setCurrentItem(3);
			}
		});
		
		// The two week-top labels map to pages 0 and 1.
		nowWeekStar = (TextView) findViewById(R.id.now_week_star);
		nowWeekStar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rankPager != null )
					rankPager.setCurrentItem(0);
			}
		});
		
		preWeekStar = (TextView) findViewById(R.id.pre_week_star);
		preWeekStar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rankPager.setCurrentItem(1);
			}
		});
		
		// The four pop labels map to pages 0 to 3, in the order POP this week, RECOM this week,
		// POP last week, RECOM last week.
		starText = (TextView)findViewById(R.id.star_text);
		starText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rankPager != null )
					rankPager.setCurrentItem(0);
			}
		});
		
		richText = (TextView)findViewById(R.id.rich_text);
		richText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rankPager != null )
					rankPager.setCurrentItem(1);
			}
		});
		
		preStarText = (TextView)findViewById(R.id.pre_star_text);
		preStarText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rankPager != null )
					rankPager.setCurrentItem(2);
			}
		});
		
		preRichText = (TextView)findViewById(R.id.pre_rich_text);
		preRichText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rankPager != null )
					rankPager.setCurrentItem(3);
			}
		});
		
		// Initial visibility matches TAB_MODE_WEEKTOP: the week-top header is shown and the others
		// are hidden.
		rankLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		popLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Called before each mode switch from the popup, so the new mode starts on its first sub-tab.
	 */
	private void resetTabState() {
		richTab = 0;
		sub2Tab = 0;
		starTab = 0;
	}
	
	/**
	 * Indicator positions in cells: [0] is the quarter-cell position of tab1 and is also the start
	 * cell for tab3; [1] is the half-cell position of tab2; [2] is the target cell for tab3, set
	 * by onPageSelected.
	 */
	private int[] tabOffsets = new int[]{0,0,0};
	private void moveTab1Indicator(int tabOffset){
		// Any running slide is cancelled so that the new animation starts cleanly.
		if (tab1Indicator.getAnimation() != null && ! tab1Indicator.getAnimation().hasEnded()) {
			tab1Indicator.getAnimation().cancel();
		}

		// Slides from the stored cell to the new one; with screenWidth 1080, moving from cell 1 to
		// cell 3 translates from 270 to 810px. fillAfter keeps the indicator at its end point, and
		// callers store the new cell in tabOffsets[0] afterwards.
		final  int leftOffset = tabOffsets[0]*AppConfig.screenWidth/4;
		final  int rightOffset = AppConfig.screenWidth*tabOffset/4;
		
		TranslateAnimation animation = new TranslateAnimation(leftOffset, rightOffset, 0, 0);
		animation.setDuration(250);
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		animation.setAnimationListener(animListener);
		tab1Indicator.startAnimation(animation);
	}
	private void moveTab2Indicator(int tabOffset){
		if (tab2Indicator.getAnimation() != null && ! tab2Indicator.getAnimation().hasEnded()) {
			tab2Indicator.getAnimation().cancel();
		}

		// Half-screen cells; with screenWidth 1080, moving from 0 to 1 translates from 0 to 540px.
		// selectSecondaryTab stores the new cell in tabOffsets[1].
		final  int leftOffset = tabOffsets[1]*AppConfig.screenWidth/2;
		final  int rightOffset = AppConfig.screenWidth*tabOffset/2;
		
		TranslateAnimation animation = new TranslateAnimation(leftOffset, rightOffset, 0, 0);
		animation.setDuration(250);
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		animation.setAnimationListener(animListener);
		tab2Indicator.startAnimation(animation);
	}
	private void moveTab3Indicator(int tabOffset){
		if (tab3Indicator.getAnimation() != null && ! tab3Indicator.getAnimation().hasEnded()) {
			tab3Indicator.getAnimation().cancel();
		}
		// The indicator is 60dp wide under cells 2 and 3 and 30dp wide under cells 0 and 1;
		// setTab3Width also recentres it in its quarter cell.
		if( tabOffsets[2]==2 || tabOffsets[2]==3)
		{
			setTab3Width((int) (60*AppConfig.density));
		}else{
			setTab3Width((int) (30*AppConfig.density));
		}

		// Start comes from tabOffsets[0] and target from tabOffsets[2]; the target is then saved
		// as the next start. With screenWidth 1080, moving from 1 to 2 slides from 270 to 540px.
		final  int leftOffset = tabOffsets[0]*AppConfig.screenWidth/4;
		final  int rightOffset = tabOffsets[2]*AppConfig.screenWidth/4;
		tabOffsets[0] = tabOffsets[2];
		
		TranslateAnimation animation = new TranslateAnimation(leftOffset, rightOffset, 0, 0);
		animation.setDuration(250);
		animation.setFillAfter(true);
		animation.setFillEnabled(true);
		animation.setAnimationListener(animListener);
		tab3Indicator.startAnimation(animation);
	}
	
	private void initTab1Params(){
		tab1Params = (RelativeLayout.LayoutParams) tab1Indicator.getLayoutParams();
		tab1Params.leftMargin = tab1Margin;
		tab1Indicator.setLayoutParams(tab1Params);
	}
	/**
	 * Also called after every secondary tab change to reapply the centring margin.
	 */
	private void initTab2Params(){
		tab2Params  = (RelativeLayout.LayoutParams) tab2Indicator.getLayoutParams();
		tab2Params.leftMargin = tab2Margin;
		tab2Indicator.setLayoutParams(tab2Params);
	}
	private void initTab3Params(){
		tab3Params  = (RelativeLayout.LayoutParams) tab3Indicator.getLayoutParams();
		tab3Params.leftMargin = tab3Margin ;
		tab3Indicator.setLayoutParams(tab3Params);
	}
	private void setTab3Width( int width)
	{
		tab3Params  = (RelativeLayout.LayoutParams) tab3Indicator.getLayoutParams();
		tab3Params.width = width;
		// Recentres in a quarter cell; with screenWidth 1080 and width 180px, the margin is (270 -
		// 180) / 2 = 45px.
		tab3Params.leftMargin = (AppConfig.screenWidth/4 - width)/2 ;
		tab3Indicator.setLayoutParams(tab3Params);
	}
	
	private Animation.AnimationListener animListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
		}
	};
	
	/** 显示周星榜 */
	private void showStarMode() {
		// Does nothing if the mode is already TAB_MODE_WEEKTOP. Otherwise it switches the header
		// to the week-top layout and sets needsReload so that selectSecondaryTab does not return
		// early; the caller runs reloadRankData afterwards.
		if (currentMode != TAB_MODE_WEEKTOP) {
			currentMode = TAB_MODE_WEEKTOP;
			needsReload = true;
			rankLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			tab2Indicator.setVisibility(View.VISIBLE);
			tab1Indicator.setVisibility(View.GONE);
			/** 无网络则显示无网络按钮 */
			if (CommonUtil.getNetworkType(this) == 0) {
				Message msgload = handler.obtainMessage(2);
				msgload.arg1 = R.string.kk_error_no_network;
				if (handler != null) {
					handler.sendMessage(msgload);
				}
			} else {
				Message msgload = handler.obtainMessage(1);
				msgload.arg1 = R.string.kk_loading;
				if (handler != null) {
					handler.sendMessage(msgload);
				}
				selectSecondaryTab(sub2Tab);
			}
		}
	}
	
	/**
	 * In TAB_MODE_WEEKTOP a repeated selection is skipped unless a reload is pending. All labels
	 * are greyed, the chosen one is darkened, a page event is recorded that differs by tab and
	 * mode, and the tab2 indicator slides to the choice.
	 */
	private void selectSecondaryTab(int tabOrder) {
		if (currentMode == TAB_MODE_WEEKTOP) {
			if (sub2Tab == tabOrder &&  ! needsReload)
				return;
			sub2Tab	 = tabOrder;
		}
		preWeekStar.setBackgroundDrawable(null);
		nowWeekStar.setTextColor(getResources().getColor(R.color.kk_999999));
		preWeekStar.setTextColor(getResources().getColor(R.color.kk_999999));
		switch (tabOrder) {
		case 0:// 本周周星
			nowWeekStar.setTextColor(getResources().getColor(R.color.kk_333333));
			if(currentMode == TAB_MODE_WEEKTOP)
				StatRemark.insertPage(this, "51", "5112");
			else
				StatRemark.insertPage(this, "51", "5114");
			break;

		case 1:// 上周周星
			preWeekStar.setTextColor(getResources().getColor(R.color.kk_333333));
			if(currentMode == TAB_MODE_WEEKTOP)
				StatRemark.insertPage(this, "51", "5113");
			else
				StatRemark.insertPage(this, "51", "5115");
			break;
		default:
			break;
		}
		
		// The indicator moves from the previous cell before tabOffsets[1] is updated, because the
		// animation reads the old value as its start.
		if(currentMode == TAB_MODE_WEEKTOP){
			moveTab2Indicator(sub2Tab);
			tabOffsets[1] = sub2Tab;
		}
		initTab2Params();
	}
	
	/** 显示明星榜 */
	private void showStarRank(View view) {

		// Runs only on an actual change into TAB_MODE_STAR: it shows the date-tab header with the
		// tab1 indicator and then selects the remembered starTab.
		if (currentMode != TAB_MODE_STAR) {
			needsReload = true;
			currentMode = TAB_MODE_STAR;
			rankLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			tab1Indicator.setVisibility(View.VISIBLE);
			tab2Indicator.setVisibility(View.GONE);
			/** 无网络则显示无网络按钮 */
			if (CommonUtil.getNetworkType(this) == 0){
				Message msgload = handler.obtainMessage(2);
				msgload.arg1 = R.string.kk_error_no_network;
				if (handler != null) {
					handler.sendMessage(msgload);
				}
			}
			else{
				Message msgload = handler.obtainMessage(1);
				msgload.arg1 = R.string.kk_loading;
				if (handler != null) {
					handler.sendMessage(msgload);
				}
				selectDateTab(starTab);
			}
		}

	}
	
	/**
	 * TAB_MODE_STAR keeps its selection in starTab and every other mode in richTab; an unchanged
	 * tab is skipped unless needsReload is set. The tab1 indicator slides, and the matching label
	 * and page event follow.
	 */
	private void selectDateTab(int curTabOrder) {
		if (currentMode == TAB_MODE_STAR) {
			if (starTab == curTabOrder && ! needsReload)
				return;
			starTab = curTabOrder;
		}
		else {
			if (richTab == curTabOrder && ! needsReload)
				return;
			richTab = curTabOrder;
		} 
		if(currentMode == TAB_MODE_STAR){
			moveTab1Indicator(starTab);
			tabOffsets[0] = starTab;
		} else {
			moveTab1Indicator(richTab);
			tabOffsets[0] = richTab;
		} 
		
		todayText.setBackgroundDrawable(null);
		weekText.setBackgroundDrawable(null);
		monthText.setBackgroundDrawable(null);
		allText.setBackgroundDrawable(null);
		todayText.setTextColor(getResources().getColor(R.color.kk_999999));
		weekText.setTextColor(getResources().getColor(R.color.kk_999999));
		monthText.setTextColor(getResources().getColor(R.color.kk_999999));
		allText.setTextColor(getResources().getColor(R.color.kk_999999));
		switch (curTabOrder) {
		case 0:// 今日
			todayText.setTextColor(getResources().getColor(R.color.kk_333333));
			if(currentMode == TAB_MODE_STAR)
				StatRemark.insertPage(this, "51", "5104");
			else
				StatRemark.insertPage(this, "51", "5108");
			break;
			
		case 1:// 本周
			weekText.setTextColor(getResources().getColor(R.color.kk_333333));
			if(currentMode == TAB_MODE_STAR)
				StatRemark.insertPage(this, "51", "5105");
			else
				StatRemark.insertPage(this, "51", "5109");
			break;
			
		case 2:// 本月
			monthText.setTextColor(getResources().getColor(R.color.kk_333333));
			if(currentMode == TAB_MODE_STAR)
				StatRemark.insertPage(this, "51", "5106");
			else
				StatRemark.insertPage(this, "51", "5110");
			break;
			
		case 3:// 超级
			allText.setTextColor(getResources().getColor(R.color.kk_333333));
			if(currentMode == TAB_MODE_STAR)
				StatRemark.insertPage(this, "51", "5107");
			else
				StatRemark.insertPage(this, "51", "5111");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters first so that onMsg is not called on this finished activity; setting handler
		// to null makes pending loadRankList callbacks return early.
		titleArrow.clearAnimation();
		MessageCenter.getInstance().unregisterListener(msgKey);
		msgKey = null;
		loadingBar = null;
		tab1Indicator = null;
		tab2Indicator = null;
		tab3Indicator = null;
		if(rankPager!=null){
			rankPager.setAdapter(null);
			rankPager=null;
		}
		// Each adapter receives onEnd before its reference is dropped.
		if(dayAdapter!= null){
			dayAdapter.onEnd();
			dayAdapter = null;
		}
		if(weekAdapter!= null){
			weekAdapter.onEnd();
			weekAdapter = null;
		}
		if(monthAdapter!= null){
			monthAdapter.onEnd();
			monthAdapter = null;
		}
		if(allAdapter!= null){
			allAdapter.onEnd();
			allAdapter = null;
		}
		if(starAdapter!= null){
			starAdapter.onEnd();
			starAdapter = null;
		}
		if(richAdapter!= null){
			richAdapter.onEnd();
			richAdapter = null;
		}
		if(popStarWeekAdapter!= null){
			popStarWeekAdapter.onEnd();
			popStarWeekAdapter = null;
		}
		if(popRichWeekAdapter!= null){
			popRichWeekAdapter.onEnd();
			popRichWeekAdapter = null;
		}
		if(popStarLastWeekAdapter!= null){
			popStarLastWeekAdapter.onEnd();
			popStarLastWeekAdapter = null;
		}
		if(popRichLastWeekAdapter!= null){
			popRichLastWeekAdapter.onEnd();
			popRichLastWeekAdapter = null;
		}
		handler = null;
		// Queued server tasks are handed to flushRequests when the screen closes.
		requestQueue.flushRequests();
	}
	
	
	/**
	 * Collects the ServerTask objects returned by requestPageInfo; a null task is not queued.
	 */
	private PendingRequestQueue requestQueue = new PendingRequestQueue();
	
	private void reloadRankData() {
		// Clears the reload flag, hides the pager and detaches every list's adapter so that no old
		// data shows while the new requests run.
		needsReload = false;
		rankPager.setVisibility(View.GONE);
		//clear
		firstPageList.setAdapter(null);
		secondPageList.setAdapter(null);
		thirdPageList.setAdapter(null);
		fourthPageList.setAdapter(null);
		
		loadingBar.setLoadingView(R.string.kk_loading);
		// When offline, shows the retry view through message 3 and sends no requests.
		if (CommonUtil.getNetworkType(RankActivity.this) == 0) {
			Message msgload = handler.obtainMessage(3);
			msgload.arg1 = R.string.kk_error_no_network;
			if (handler != null) {
				handler.sendMessage(msgload);
			}
			return;
		}
		
		// Star and rich boards request time types 0 to 3 for the current rank type; each result
		// later reaches onMsg and fills one page.
		if (currentMode == TAB_MODE_STAR){
			rankLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			popLayout.setVisibility(View.GONE);
			ServerTask task;
			//4个周期
			task =HttpManager.getInstance().requestPageInfo(currentMode, 0);
			if(task!=null)
				requestQueue.addRequest(task);
			task = HttpManager.getInstance().requestPageInfo(currentMode, 1);
			if(task!=null)
				requestQueue.addRequest(task);
			task=HttpManager.getInstance().requestPageInfo(currentMode, 2);
			if(task!=null)
				requestQueue.addRequest(task);
			task=HttpManager.getInstance().requestPageInfo(currentMode, 3);
			if(task!=null)
				requestQueue.addRequest(task);
		} else if (currentMode == TAB_MODE_RICH){
			rankLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			popLayout.setVisibility(View.GONE);
			ServerTask task;
			task = HttpManager.getInstance().requestPageInfo(currentMode,0);
			if(task!=null)
				requestQueue.addRequest(task);
			task = HttpManager.getInstance().requestPageInfo(currentMode,1);
			if(task!=null)
				requestQueue.addRequest(task);
			task = HttpManager.getInstance().requestPageInfo(currentMode,2);
			if(task!=null)
				requestQueue.addRequest(task);
			task = HttpManager.getInstance().requestPageInfo(currentMode,3);
			if(task!=null)
				requestQueue.addRequest(task);
		} else if (currentMode == TAB_MODE_WEEKTOP) {		//榜一
			rankLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			popLayout.setVisibility(View.GONE);
			loadRankList(1, 1, 10, false);
			loadRankList(2, 1, 10, false);
		}else if(currentMode == TAB_MODE_POP || currentMode == TAB_MODE_RECOM){
			popLayout.setVisibility(View.VISIBLE);
			ServerTask task;
			//人气和热门的四个周期
			task = HttpManager.getInstance().requestPageInfo(TAB_MODE_POP,0);
			if(task!=null)
				requestQueue.addRequest(task);
			task = HttpManager.getInstance().requestPageInfo(TAB_MODE_POP,1);
			if(task!=null)
				requestQueue.addRequest(task);
			task = HttpManager.getInstance().requestPageInfo(TAB_MODE_RECOM,0);
			if(task!=null)
				requestQueue.addRequest(task);
			task = HttpManager.getInstance().requestPageInfo(TAB_MODE_RECOM,1);
			if(task!=null)
				requestQueue.addRequest(task);
		}
	}
	
	/**
	 * listType 1 fills starAdapter on the first page and 2 fills richAdapter on the second. append
	 * adds rows for load-more; otherwise the list is replaced and the total count is passed on for
	 * paging.
	 */
	private void loadRankList(final int listType, int from, int to, final boolean append) {
		TaskRegistry.getInstance().submit(new RoomStatsRequest(this, listType, from, to, new ResultCallback<WeekGiftWholeTopThreeRankingParser>() {
			@Override
			public void onResult(WeekGiftWholeTopThreeRankingParser parser) {
				// Results are dropped after onDestroy (handler is null) or when the user has
				// already left TAB_MODE_WEEKTOP.
				if (handler == null || currentMode != TAB_MODE_WEEKTOP)
					return;
				if (parser.isSuccess()) {
					ArrayList<ChatMessage> rankData = parser.getRankItems();
					ArrayList<RankItem> star2RomeList = new ArrayList<RankItem>();
					// Null entries are skipped; each remaining entry is labelled and wrapped in a
					// RankItem.
					for (ChatMessage c : rankData) {
						if (c != null) {
							c = applyRankLabel(c, listType);
							star2RomeList.add(new RankItem(c, 0)); 
						}
					}
					if (listType == 1) {
						if (append) {
							starAdapter.appendItems(star2RomeList);
						} else {
							// The adapter is detached and attached again before setItems, so the
							// list binds fresh to the replaced data.
							if (firstPageList != null ) {
								firstPageList.setAdapter(null);
								firstPageList.setAdapter(starAdapter);
							}
							starAdapter.setItems(star2RomeList, parser.getTotalCount());
						}
						// The parser's list is emptied once its entries are wrapped, and then the
						// pager replaces the loading bar.
						rankData.clear();
						rankPager.setVisibility(View.VISIBLE);
						loadingBar.hideAll();
						
					} else if (listType == 2) {
						if (append) {
							richAdapter.appendItems(star2RomeList);
						} else {
							if (secondPageList  != null ){
								secondPageList.setAdapter(null);
								secondPageList.setAdapter(richAdapter);
							}
							richAdapter.setItems(star2RomeList, parser.getTotalCount());
						}
						rankData.clear();
						rankPager.setVisibility(View.VISIBLE);
						loadingBar.hideAll();
					}
				}else {
					Message msgload = handler.obtainMessage(3);
					msgload.arg1 = R.string.kk_load_failed;
					if (handler != null) {
						handler.sendMessage(msgload);
					}
				}
			}
		}));
	}
	
	/**
	 * Writes a channel-path label into every attachment, in place on the same object: list type 1
	 * gets the ThisWeek path and 2 the LastWeek path. Any other type, or null attachments, leaves
	 * the message unchanged.
	 */
	private ChatMessage applyRankLabel(ChatMessage msgInfo, int listType) {
		if (msgInfo != null && msgInfo.attachments != null) {
			int n = msgInfo.attachments.size();
			for (int i = 0; i < n; i ++) {
				if (listType == 1) {
					msgInfo.attachments.get(i).label = CommonUtil.buildChannelPath("Hot", "star.More.Gift.ThisWeek");
				} else if (listType == 2) {
					msgInfo.attachments.get(i).label = CommonUtil.buildChannelPath("Hot", "star.More.Gift.LastWeek");
				}
			}
		} 
		return msgInfo;
	}

	// 处理消息区
	@Override
	public void onMsg(AppMessage msg) {
		DebugLog.info(TAG, "onMsg-" + msg.getMessageType());
		// The message type selects the branch; in each branch getRc() == 0 means success, and any
		// other value shows the load-failed retry view.
		switch (msg.getMessageType()) {

		case 10002004:// 成功获取不同种类的排行榜信息
		{
			if (msg.getRc() == 0) {
				// hParam carries the rank type as text and lParam the time type; a missing or
				// unparsable value, or a time type of -1, shows load-failed.
				String hParam = msg.getHParam();
				if (hParam == null) {
					DebugLog.error(TAG, "!!! onMsg,rankType == null");
					Message msgload = handler.obtainMessage(3);
					msgload.arg1 = R.string.kk_load_failed;
					if (handler != null) {
						handler.sendMessage(msgload);
					}
					break;
				}
				int rankType = -1;
				try {
					rankType = Integer.parseInt(hParam);
				} catch (Exception e) {
					e.printStackTrace();
				}
				int timeType = msg.getLParam();
				if (rankType == -1 || timeType == -1) {
					Message msgload = handler.obtainMessage(3);
					msgload.arg1 = R.string.kk_load_failed;
					if (handler != null) {
						handler.sendMessage(msgload);
					}
				}
				else if(rankType != currentMode && ((rankType != TAB_MODE_RECOM && rankType != TAB_MODE_POP) || (currentMode != TAB_MODE_POP && currentMode != TAB_MODE_RECOM))){		//滑动和接口返回时可能界面已经不一样了
					DebugLog.error(TAG, "not this mCurRankType->"+currentMode +" and ignore");
					return;
				}
				else {
					@SuppressWarnings("unchecked")
					ArrayList<RoomNode> rankList = (ArrayList<RoomNode>)msg.getData();
					// A null payload shows the no-data retry view instead of a list.
					if (rankList == null) {
						Message msgload = handler.obtainMessage(2);
						msgload.arg1 = R.string.kk_no_data;
						if (handler != null) {
							handler.sendMessage(msgload);
						}
						
					} else {
						try {
							if (Integer.valueOf(msg.getHParam()) == TAB_MODE_RECOM || Integer.valueOf(msg.getHParam()) == TAB_MODE_POP) {
								// Pop results go to lists by type and week: POP time 0 to the
								// first page, RECOM time 0 to the second, POP time 1 to the third
								// and RECOM time 1 to the fourth, the same order onPageSelected
								// expects.
								if(rankType == TAB_MODE_POP) {
									if (timeType == 0) {
										if (firstPageList != null) {
											firstPageList.setAdapter(null);
											// Each fill detaches the list, attaches the target
											// adapter, scrolls to the top, labels the rows and
											// then hands them to the adapter.
											firstPageList.setAdapter(popStarWeekAdapter);
											firstPageList.setSelection(0);
											rankList = tagRankItems(rankList, CommonUtil.buildChannelPath("Hot", "star.More.pop.Mingxing.ThisWeek"));
											popStarWeekAdapter.updateRanks(rankList, rankType, timeType);
										}
										
									} else if (timeType == 1) {
										if (thirdPageList != null) {
											thirdPageList.setAdapter(null);
											thirdPageList.setAdapter(popStarLastWeekAdapter);
											thirdPageList.setSelection(0);
											rankList = tagRankItems(rankList, CommonUtil.buildChannelPath("Hot", "star.More.pop.Mingxing.LastWeek"));
											popStarLastWeekAdapter.updateRanks(rankList, rankType, timeType);
										}
									}
								} else if (rankType == TAB_MODE_RECOM) {		//热门周排行
									if (timeType ==0) {
										if (secondPageList != null) {
											secondPageList.setAdapter(null);
											secondPageList.setAdapter(popRichWeekAdapter);
											secondPageList.setSelection(0);
											rankList = tagRankItems(rankList, CommonUtil.buildChannelPath("Hot", "star.More.pop.Rich.ThisWeek"));
											popRichWeekAdapter.updateRanks(rankList, rankType, timeType);
										}
									} else if (timeType ==1) {
										if (fourthPageList != null) {
											fourthPageList.setAdapter(null);
											fourthPageList.setAdapter(popRichLastWeekAdapter);
											fourthPageList.setSelection(0);
											rankList = tagRankItems(rankList, CommonUtil.buildChannelPath("Hot", "star.More.pop.Rich.LastWeek"));
											popRichLastWeekAdapter.updateRanks(rankList, rankType, timeType);
										}
									}
								}
							} else {
							// Star and rich results use time types 0 to 3, which map to the day,
							// week, month and all adapters on pages 1 to 4 in that order; only the
							// channel label differs between the two rank types.
							if (rankType == TAB_MODE_STAR) {
								//明星榜
								if (timeType == 0) { // 日、周、月排行表
									if (firstPageList != null) {
										firstPageList.setAdapter(null);
										firstPageList.setAdapter(dayAdapter);
										firstPageList.setSelection(0);
										rankList = tagRankItems(rankList, CommonUtil.buildChannelPath("Hot", "star.More.Mingxing.Day"));
										dayAdapter.setRankList(rankList, rankType, timeType);
									}
								} else if (timeType == 1) {
									if (secondPageList != null) {
										secondPageList.setAdapter(null);
										secondPageList.setAdapter(weekAdapter);
										secondPageList.setSelection(0);
										rankList = tagRankItems(rankList, CommonUtil.buildChannelPath("Hot", "star.More.Mingxing.Week"));
										weekAdapter.setRankList(rankList, rankType, timeType);
									}
								} else if (timeType == 2) {
									if (thirdPageList != null) {
										thirdPageList.setAdapter(null);
										thirdPageList.setAdapter(monthAdapter);
										thirdPageList.setSelection(0);
										rankList = tagRankItems(rankList, CommonUtil.buildChannelPath("Hot", "star.More.Mingxing.Month"));
										monthAdapter.setRankList(rankList, rankType, timeType);
									}
								} else if (timeType == 3){
									if (fourthPageList != null) {
										fourthPageList.setAdapter(null);
										fourthPageList.setAdapter(allAdapter);
										fourthPageList.setSelection(0);
										rankList = tagRankItems(rankList, CommonUtil.buildChannelPath("Hot", "star.More.Mingxing.Super"));
										allAdapter.setRankList(rankList, rankType, timeType);
									}
								}
								
							} else if (rankType == TAB_MODE_RICH) {//富豪榜
								if (timeType == 0) { // 日、周、月排行表
									if (firstPageList != null) {
										firstPageList.setAdapter(null);
										firstPageList.setAdapter(dayAdapter);
										firstPageList.setSelection(0);
										rankList = tagRankItems(rankList, CommonUtil.buildChannelPath("Hot", "star.More.Rich.Day"));
										dayAdapter.setRankList(rankList, rankType, timeType);
									}
								} else if (timeType == 1) {
									if (secondPageList != null) {
										secondPageList.setAdapter(null);
										secondPageList.setAdapter(weekAdapter);
										secondPageList.setSelection(0);
										rankList = tagRankItems(rankList, CommonUtil.buildChannelPath("Hot", "star.More.Rich.Week"));
										weekAdapter.setRankList(rankList, rankType, timeType);
									}
								} else if (timeType == 2) {
									if (thirdPageList != null) {
										thirdPageList.setAdapter(null);
										thirdPageList.setAdapter(monthAdapter);
										thirdPageList.setSelection(0);
										rankList = tagRankItems(rankList, CommonUtil.buildChannelPath("Hot", "star.More.Rich.Month"));
										monthAdapter.setRankList(rankList, rankType, timeType);	
									}									 
								} else if (timeType == 3){
									if (fourthPageList != null) {
										fourthPageList.setAdapter(null);
										fourthPageList.setAdapter(allAdapter);
										fourthPageList.setSelection(0);
										rankList = tagRankItems(rankList, CommonUtil.buildChannelPath("Hot", "star.More.Rich.Super"));
										allAdapter.setRankList(rankList, rankType, timeType);	
									}
								}	
							}
						}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						// After routing, the incoming list is emptied, the pager is shown and the
						// loading bar is hidden; a time type outside the routed values still
						// reaches this step.
						rankList.clear();
						rankPager.setVisibility(View.VISIBLE);
						loadingBar.hideAll();
					}
				}
			} else {
				Message msgload = handler.obtainMessage(3);
				msgload.arg1 = R.string.kk_load_failed;
				if (handler != null) {
					handler.sendMessage(msgload);
				}
				
			}
		}
			break;
			

		case 10002009: {
			if (msg.getRc() == 0) {
				
				// In this branch hParam carries the time type; if it cannot be parsed it stays -1
				// and load-failed is shown.
				int timeType = -1;
				try {
					timeType = Integer.valueOf(msg.getHParam());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (timeType == -1) {
					Message msgload = handler.obtainMessage(3);
					msgload.arg1 = R.string.kk_load_failed;
					if (handler != null) {
						handler.sendMessage(msgload);
					}
					return;
				}
				
				ArrayList<?> starList = (ArrayList<?>) msg.getData();
				if (starList == null) {
					Message msgload = handler.obtainMessage(2);
					msgload.arg1 = R.string.kk_no_data;
					if (handler != null) {
						handler.sendMessage(msgload);
					}
					
				} else {
					// On a non-null payload, re-attaches starAdapter to the first page and scrolls
					// it to the top.
					if (firstPageList != null) {
						firstPageList.setAdapter(null);
						firstPageList.setAdapter(starAdapter);
						firstPageList.setSelection(0);
					}
					starList.clear();
					rankPager.setVisibility(View.VISIBLE);
					loadingBar.hideAll();
				}
			} else {
				Message msgload = handler.obtainMessage(3);
				msgload.arg1 = R.string.kk_load_failed;
				if (handler != null) {
					handler.sendMessage(msgload);
				}
			}
		}
			break;
			
		// Works like the previous case, but for richAdapter on the second page.
		case 10002010: {
			if (msg.getRc() == 0) {
				
				int timeType = -1;
				try {
					timeType = Integer.valueOf(msg.getHParam());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (timeType == -1) {
					Message msgload = handler.obtainMessage(3);
					msgload.arg1 = R.string.kk_load_failed;
					if (handler != null) {
						handler.sendMessage(msgload);
					}
					return;
				}
				
				ArrayList<?> richList = (ArrayList<?>) msg.getData();
				if (richList == null) {
					Message msgload = handler.obtainMessage(2);
					msgload.arg1 = R.string.kk_no_data;
					if (handler != null) {
						handler.sendMessage(msgload);
					}
					
				} else {
					if (secondPageList != null) {
						secondPageList.setAdapter(null);
						secondPageList.setAdapter(richAdapter);
						secondPageList.setSelection(0);
					}
					richList.clear();
					rankPager.setVisibility(View.VISIBLE);
					loadingBar.hideAll();
				}
			} else {
				Message msgload = handler.obtainMessage(3);
				msgload.arg1 = R.string.kk_load_failed;
				if (handler != null) {
					handler.sendMessage(msgload);
				}
			}
		}
			break;
		default:
			break;
		}
	}
	/**
	 * Sets the same label on every node in place and returns the same list; a null list is passed
	 * through unchanged.
	 */
	private ArrayList<RoomNode> tagRankItems(ArrayList<RoomNode> rankList, String label) {
		if (rankList != null) {
			int n = rankList.size();
			for (int i = 0; i < n; i++) {
				rankList.get(i).label = label;
			}
		}
		return rankList;
	}
	
	//list def the total content for the view pager
	private class RankPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// The page count follows pageViews, so the adapter must be replaced whenever that list
			// is rebuilt.
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// instantiateItem returns the ListView itself, so a page matches its key by identity.
			return view == obj;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager)container).addView(pageViews.get(position),0);
            return pageViews.get(position);
            
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
            // The size guard matters when pageViews has shrunk, for example from four pages to
            // two, before the pager removes its old pages.
            if(position < pageViews.size()){
                ((ViewPager)container).removeView(pageViews.get(position));
            }
		}
		
	}
	
	private void rotateArrow(float start, float end, final boolean addDimView) {
		// Rotates the arrow about its own centre over 300ms; fillAfter keeps it at the end angle.
		RotateAnimation animation = new RotateAnimation(start, end,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(300);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (addDimView) {
					// The overlay is added only if it is not already a child of listContainer, so
					// repeated opens do not stack it.
					if (listContainer.indexOfChild(dimView) < 0) {
						listContainer.addView(dimView);
					}
				}
			}
		});
		titleArrow.startAnimation(animation);
	}
	
	private void showRankSelector(final TextView titleText, final View clickView) {
		// A new RankPopup is built on every open. If its size is negative, it gets the full screen
		// width and a height of gridWidth plus 39dp; for example, 72 + 39 * 3 = 189px at density
		// 3.
		final RankPopup ap = new RankPopup(this);
		ap.setSelectedStyle(1);
		if (ap.getWidth() < 0 || ap.getHeight() < 0) {
				int width = AppConfig.screenWidth;

				int anchorHeight = (int) (AppConfig.gridWidth + 39 * AppConfig.density);
				ap.setWidth(width);
				ap.setHeight(anchorHeight);
		}
		ap.setSelectedText(titleText.getText().toString());
		ap.setListener(new RankPopup.SelectListener() {
			@Override
			public void onItemSelected(int selected) {
				// Each choice follows the same order: set the title, reset the sub-tabs, switch
				// mode through the show method, rebuild pageViews (two pages for the week-top
				// board, four otherwise), replace the pager adapter, reload, and finally dismiss
				// the popup.
				switch (selected) {
				//周星
				case 0:
					titleText.setText(R.string.tab_title_weekstar);
					resetTabState();
					showStarMode();
					ap.setSelectedText(getString(R.string.tab_title_weekstar));
					
					pageViews.clear();
					pageViews.add(firstPageList);
					pageViews.add(secondPageList);
					rankPager.setAdapter(null);
					pagerAdapter = new RankPagerAdapter();
					rankPager.setAdapter(pagerAdapter);
					reloadRankData();
					
					break;
				//明星榜
				case 1:
					titleText.setText(R.string.tab_title_startop);
					resetTabState();
					showStarRank(clickView);
					ap.setSelectedText(getString(R.string.tab_title_startop));
					
					pageViews.clear();
					pageViews.add(firstPageList);
					pageViews.add(secondPageList);
					pageViews.add(thirdPageList);
					pageViews.add(fourthPageList);
					
					rankPager.setAdapter(null);
					pagerAdapter = new RankPagerAdapter();
					rankPager.setAdapter(pagerAdapter);
					
					reloadRankData();
					break;
				//富豪榜
				case 2:
					titleText.setText(R.string.tab_title_richtop);
					resetTabState();
					showRichRank(clickView);
					ap.setSelectedText(getString(R.string.tab_title_richtop));
					
					pageViews.clear();
					pageViews.add(firstPageList);
					pageViews.add(secondPageList);
					pageViews.add(thirdPageList);
					pageViews.add(fourthPageList);
					
					rankPager.setAdapter(null);
					pagerAdapter = new RankPagerAdapter();
					rankPager.setAdapter(pagerAdapter);
					reloadRankData();
					break;
				//人气热门
				case 3:
					titleText.setText(R.string.tab_title_pop);
					resetTabState();
					showPopRank();
					ap.setSelectedText(getString(R.string.tab_title_pop));
					
					pageViews.clear();
					pageViews.add(firstPageList);
					pageViews.add(secondPageList);
					pageViews.add(thirdPageList);
					pageViews.add(fourthPageList);
					
					rankPager.setAdapter(null);
					pagerAdapter = new RankPagerAdapter();
					rankPager.setAdapter(pagerAdapter);
					reloadRankData();
					break;
				}
				popupHelper.dismiss();
				
			}
		});
		popupHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// On dismiss the arrow turns back without adding the overlay, and the overlay is
				// taken off the list area.
				rotateArrow(-180, 0, false);
				if(listContainer.indexOfChild(dimView) > 0)
					listContainer.removeView(dimView);
			}
		});
		popupHelper.setContent(ap);
		popupHelper.show();
	}


	/** 显示富豪榜 */
	private void showRichRank(View view) {

		// Sets currentMode to 1, which is TAB_MODE_RICH. Because the mode is no longer
		// TAB_MODE_STAR, the following selectDateTab call stores its choice in richTab.
		if (currentMode != TAB_MODE_RICH) {
			needsReload = true;
			 currentMode = 1;
			rankLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			tab1Indicator.setVisibility(View.VISIBLE);
			tab2Indicator.setVisibility(View.GONE);
			/** 无网络则显示无网络按钮 */
			if (CommonUtil.getNetworkType(this) == 0){
				Message msgload = handler.obtainMessage(2);
				msgload.arg1 = R.string.kk_error_no_network;
				if (handler != null) {
					handler.sendMessage(msgload);
				}
			}
			else{
				Message msgload = handler.obtainMessage(1);
				msgload.arg1 = R.string.kk_loading;
				if (handler != null) {
					handler.sendMessage(msgload);
				}
				selectDateTab(starTab);
				dayAdapter.setListIndex(starTab);
				switch (richTab) {
				default:
					break;
				}
			}
		}
	}
	private void showPopRank() {
		// Entering the pop board resets both tab3 cells to 0, so the indicator starts under the
		// first label, and it starts in TAB_MODE_POP.
		if (currentMode != TAB_MODE_POP && currentMode != TAB_MODE_RECOM) {
			tabOffsets[0] = 0;
			tabOffsets[2] = 0;
			needsReload = true;
			currentMode = TAB_MODE_POP;
			rankLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			popLayout.setVisibility(View.VISIBLE);
			tab3Indicator.setVisibility(View.VISIBLE);
			tab1Indicator.setVisibility(View.GONE);
			tab2Indicator.setVisibility(View.GONE);
			/** 无网络则显示无网络按钮 */
			if (CommonUtil.getNetworkType(this) == 0){
				Message msgload = handler.obtainMessage(2);
				msgload.arg1 = R.string.kk_error_no_network;
				if (handler != null) {
					handler.sendMessage(msgload);
				}
			}
			else{
				Message msgload = handler.obtainMessage(1);
				msgload.arg1 = R.string.kk_loading;
				if (handler != null) {
					handler.sendMessage(msgload);
				}
				selectPopTab(richTab,currentMode);
			}
		}
		
	}
	
	private void selectPopTab(int curTabOrder,int mode) {
		// Skips the update when the tab3 indicator is already at its target and no reload is
		// pending. Otherwise it stores the mode, sets richTab and starTab to the same index and
		// slides the indicator.
		if (tabOffsets[0] == tabOffsets[2] &&  ! needsReload)
			return;	
		currentMode = mode;
		richTab = curTabOrder;
		starTab = curTabOrder;

		moveTab3Indicator(richTab);
		
		starText.setBackgroundDrawable(null);
		richText.setBackgroundDrawable(null);
		preStarText.setBackgroundDrawable(null);
		preRichText.setBackgroundDrawable(null);
		
		starText.setTextColor(getResources().getColor(R.color.kk_999999));
		richText.setTextColor(getResources().getColor(R.color.kk_999999));
		preStarText.setTextColor(getResources().getColor(R.color.kk_999999));
		preRichText.setTextColor(getResources().getColor(R.color.kk_999999));
		
		// The mode and index pair picks the label: POP 0 and RECOM 0 are this week, POP 1 and
		// RECOM 1 are last week. The RECOM cases also set the AppSettings room title to null.
		if (currentMode == TAB_MODE_POP && curTabOrder == 0 ) {
			starText.setTextColor(getResources().getColor(R.color.kk_333333));
			StatRemark.insertPage(this, "51", "5116");
		} else if (currentMode == TAB_MODE_RECOM && curTabOrder == 0 ) {
			richText.setTextColor(getResources().getColor(R.color.kk_333333));
			AppSettings.getInstance().setRoomTitle(null);
			StatRemark.insertPage(this, "51", "5117");
		} else if (currentMode == TAB_MODE_POP && curTabOrder == 1) {
			preStarText.setTextColor(getResources().getColor(R.color.kk_333333));
			StatRemark.insertPage(this, "51", "5118");
		} else if (currentMode == TAB_MODE_RECOM && curTabOrder == 1) {
			preRichText.setTextColor(getResources().getColor(R.color.kk_333333));
			AppSettings.getInstance().setRoomTitle(null);
			StatRemark.insertPage(this, "51", "5119");
		}

	}

}
