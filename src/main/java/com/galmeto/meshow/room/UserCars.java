/*
 * Activity that lists the cars owned by the user whose id comes in the intent. onCreate()
 * registers with MessageCenter, shows a loading state through CarsHandler and queues a server
 * request. The reply arrives in onMsg(), which fills PropsAdapter or shows an empty-list or
 * failure message. The failure message has a clickable retry that sends the request again.
 * onDestroy() unregisters, releases the adapter, removes queued handler messages and flushes the
 * request queue.
 */
package com.galmeto.meshow.room;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.activity.BaseListActivity;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.shop.Car;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 我的座驾
 */
public class UserCars extends BaseListActivity implements MessageCenter.MessageListener {	

    private static final String logTag = UserCars.class.getSimpleName();
	
	private ListView listView;
	private TextView errorText;
	private ProgressBar progressBar;
	
	private PropsAdapter propsAdapter;
	
	private CarsHandler uiHandler;
	
	private long userId;
	/**
	 * Holds the queued car request until onDestroy() flushes it.
	 */
	private PendingRequestQueue snsHelper = new PendingRequestQueue();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_my_props);

        TextView titleText = (TextView)findViewById(R.id.kk_title_text);
        titleText.setText(R.string.kk_room_grab_park_view_cars);
        
        ImageView backButton = (ImageView) findViewById(R.id.left_bt);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        
        View tempView = findViewById(R.id.right_bt);
        tempView.setVisibility(View.INVISIBLE);
        
		// The id is read as an int with -1 as the default. Showing the finish dialog does not
		// return, so the rest of onCreate() still runs.
		userId = getIntent().getIntExtra("userId", -1);
		if(userId == -1) {
			CommonUtil.showFinishDialog(this, R.string.kk_no_data);
		}
		// The returned key is needed to unregister in onDestroy(); from here on, onMsg() receives
		// the car list reply.
		listenerKey = MessageCenter.getInstance().registerListener(this);
		uiHandler = new CarsHandler(this);
		initViews();
		
		// A null enabled flag is treated as no network: the error text is shown and no request is
		// sent.
		if(AppSettings.getInstance().getEnabledFlag() == null) {
			listView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
			errorText.setText(R.string.kk_error_no_network);
			return;
		}
		
		// The loading state is shown through the handler; the queued request's reply comes back to
		// onMsg() as message type 10005013.
		uiHandler.sendEmptyMessage(LOAD_BEGIN);
        propsAdapter.shareCar(userId);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // Dispatches message 2000 only when the activity is paused without finishing.
	    if(!isFinishing()) {
	        AppMessage msg = new AppMessage(2000, 0L, 0, null, null, null);
	        MessageCenter.getInstance().dispatch(msg);
	    }
	}

	private void initViews() {
		listView = getListView();
		propsAdapter = new PropsAdapter(this);
		listView.setAdapter(propsAdapter);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		errorText = (TextView) findViewById(R.id.error_info);
	}

	/**
	 * Pending LOAD_BEGIN and LOAD_FAILED messages are removed before the handler is dropped. After
	 * release(), the adapter's list is null.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageCenter.getInstance().unregisterListener(listenerKey);
		listenerKey = null;
		listView.setAdapter(null);

		progressBar = null;
		errorText = null;
		propsAdapter.release();
		uiHandler.removeMessages(LOAD_BEGIN);
		uiHandler.removeMessages(LOAD_FAILED);
		uiHandler = null;
		snsHelper.flushRequests();
	}

	class PropsAdapter extends BaseAdapter {
		private final String tag = "PropsAdapter";
		private Context context;
		private ArrayList<Car> cars;
		/**
		 * Kept equal to cars.size() by addCars(); getCount() returns this field, not the list
		 * size.
		 */
		private int count;
		
		PropsAdapter(Context context) {
			this.context = context;
			cars = new ArrayList<Car>();
		}
		
		/**
		 * A null or empty list changes nothing; otherwise the cars are appended, the count is
		 * updated and the list view is refreshed.
		 */
		void addCars(ArrayList<Car> carList) {
			if(carList != null && carList.size() != 0 && !cars.contains(carList)) {
				cars.addAll(carList);
				count = cars.size();
				this.notifyDataSetChanged();
				DebugLog.info(tag, "mCount=" + count);
			}
		}
		
		/**
		 * Called from onDestroy() after the adapter has been detached from the list view.
		 */
		void release() {
			context = null;
			cars.clear();
			cars = null;
		}

		/**
		 * Builds the request through HttpManager with -1 as its second argument and queues it only
		 * when one is returned. The reply reaches onMsg(), and the retry link in CarsHandler calls
		 * this again.
		 */
		void shareCar(long userId) {
			ServerTask serverRequest = HttpManager.getInstance().buildSetRoomRequest(userId, -1);
			if(serverRequest != null) {
				snsHelper.addRequest(serverRequest);
			}
		}
		
		public int getCount() {
			return count;
		}

		public Object getItem(int position) {

			return null;
		}

		public long getItemId(int position) {

			return 0;
		}

		/**
		 * A reused row brings its holder in its tag, so findViewById runs only when a new row is
		 * inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			DebugLog.info(tag, "getView->" + position);
			PropsViewHolder item = null;
			if (convertView == null) {
				item = new PropsViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_my_props_item, parent, false);
				item.leftTimeText = (TextView)convertView.findViewById(R.id.prop_lefttime);
				item.thumb = (ImageView)convertView.findViewById(R.id.prop_thumb);
				item.nameText = (TextView)convertView.findViewById(R.id.prop_name);
				item.priceText = (TextView)convertView.findViewById(R.id.prop_price);
				convertView.setTag(item);
			} else {
				item = (PropsViewHolder) convertView.getTag();
			}

			Car prop = cars.get(position);
			DebugLog.info(tag, "item.name=" + item.nameText);
			DebugLog.info(tag, "prop.getName()="+prop.name);
			item.nameText.setText(prop.name);
			// A price of 0 hides the price line; any other value is shown through the price
			// string.
			if(prop.price != 0) {				
			    item.priceText.setVisibility(View.VISIBLE);
			    item.priceText.setText(getString(R.string.kk_prop_price, String.valueOf(prop.price)));
			}
			else {
			    item.priceText.setVisibility(View.GONE);
			}
			item.leftTimeText.setText(formatLeftTime(prop.expireTime));

			// The thumbnail is sized to 87 by 64 dp converted to pixels; at density 2 that is 174
			// by 128.
			Glide.with(context).load(prop.thumb).asBitmap().override((int)(87 * AppConfig.density), (int)(64 * AppConfig.density))
			.into(item.thumb);
			return convertView;
		}
		
		/**
		 * -1 means forever and 0 means none. Other values are divided by 86400000 into whole days,
		 * so 172800000 gives 2, and anything under one day still shows 1.
		 */
		private String formatLeftTime(long leftTime) {
			String leftTimeStr = "";
			if(leftTime == -1) {
				leftTimeStr = getString(R.string.kk_prop_lefttime_forever);
			}
			else if(leftTime == 0) {
				leftTimeStr = getString(R.string.kk_prop_lefttime_none);
			}
			else {
				int day = (int)(leftTime/(1000 * 60 * 60 * 24));
				DebugLog.info(tag, "day="+day);
				if(day > 0) {
					leftTimeStr = context.getString(R.string.kk_prop_lefttime_day, String.valueOf(day));
				}
				else {
					leftTimeStr = context.getString(R.string.kk_prop_lefttime_day, "1");
				}
			}
			return leftTimeStr;
		}

		class PropsViewHolder {
		    ImageView thumb;
			TextView nameText;
			TextView priceText;
			TextView leftTimeText;
		}
	}
	
    /**
     * Message codes handled by CarsHandler; onDestroy() removes both from its queue.
     */
    private static final int LOAD_BEGIN = 1;
    private static final int LOAD_FAILED = 3;

	private String listenerKey;
	/**
	 * Acts on message type 10005013. A non-zero rc, or data that is not a list, posts LOAD_FAILED;
	 * an empty list shows the no-car text; otherwise the cars go to the adapter.
	 */
	public void onMsg(AppMessage msg) {

		if (msg.getRc() == 30001005L
				|| msg.getRc() == 30001007L) {
			if (!isFinishing()) {

			}
		} 
		else if (msg.getMessageType() == 10005013) {
			long rc = msg.getRc();
			if (rc != 0) {
				DebugLog.error(logTag, "get my props failed->" + rc);
				Message loadFailed = uiHandler.obtainMessage(LOAD_FAILED);
				loadFailed.arg1 = R.string.kk_load_failed;
				uiHandler.sendMessage(loadFailed);
			} else {
				if (msg.getData() != null
						&& msg.getData() instanceof ArrayList<?>) {
					ArrayList<?> data = (ArrayList<?>) msg.getData();
					if (data.size() == 0) {
						listView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(R.string.kk_room_grab_park_view_cars_no_car);
					} else {
						listView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        errorText.setVisibility(View.GONE);
						propsAdapter.addCars((ArrayList<Car>) data);
						// The adapter copied the elements with addAll, so clearing the message's
						// list leaves the shown cars in place.
						data.clear();
					}
				} else {
					Message loadFailed = uiHandler.obtainMessage(LOAD_FAILED);
					loadFailed.arg1 = R.string.kk_load_failed;
					uiHandler.sendMessage(loadFailed);
				}

			}
		}

	}
	
    /**
     * Holds the activity weakly and drops messages once it is gone. It overrides dispatchMessage,
     * so every message is handled here rather than through handleMessage.
     */
    private static class CarsHandler extends Handler {
        private WeakReference<UserCars> activityRef;

        public CarsHandler(final UserCars activity) {
            activityRef = new WeakReference<UserCars>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            final UserCars activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
            case LOAD_BEGIN: {
                activity.listView.setVisibility(View.GONE);
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.errorText.setVisibility(View.VISIBLE);
                activity.errorText.setText(R.string.kk_loading);
                break;
            }
            case LOAD_FAILED: {
                activity.listView.setVisibility(View.GONE);
                activity.progressBar.setVisibility(View.GONE);
                activity.errorText.setVisibility(View.VISIBLE);
                String retryHint = activity.getString(R.string.kk_please_retry);
                // The failure text named by arg1 is followed by the retry hint. Only the range
                // from adjustByLanguage(length) to the end is clickable, and a click sends the car
                // request again.
                String errorInfo = activity.getString(msg.arg1) + retryHint;
                SpannableString text = new SpannableString(errorInfo);
                int length = text.length();
                DebugLog.info(logTag, "length="+length);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        DebugLog.info(logTag, "txt onClick");
                        if (activity.propsAdapter != null) {
                            activity.propsAdapter.shareCar(activity.userId);
                        }
                    }
                },CommonUtil.adjustByLanguage(text.length()) , text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                activity.errorText.setText(text);
                // LinkMovementMethod is what passes taps on the TextView to the ClickableSpan.
                activity.errorText.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            }
            default:
                DebugLog.error(logTag, "undefine msg type->" + msg.what);
            }
        }
    }
}
