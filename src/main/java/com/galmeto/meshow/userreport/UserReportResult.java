/*
 * Shows a paged list of report results, made of a header row, one row per ReportItem and a
 * load-more footer. onCreate builds the views, registers with MessageCenter and asks HttpManager
 * for the first page, keeping the request task in a PendingRequestQueue. Replies arrive in onMsg
 * as type 20000009 messages whose data is a List of ReportItem; these are appended to reportList
 * before the adapter is refreshed. Binding the footer row requests the next page, so scrolling to
 * the end drives paging. A failed or null reply turns the progress bar into a retry view.
 */
package com.galmeto.meshow.userreport;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event2.AppMessage;
import com.galmeto.kkcommon.event2.MessageCenter;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;

import java.util.ArrayList;
import java.util.List;

public class UserReportResult extends BaseActivity implements MessageCenter.MessageListener {

	private final static String LOG_TAG = UserReportResult.class.getSimpleName();
	
	private ListView listView;
	private ReportAdapter adapter;
	private AnimProgressBar progressBar;

	private String listenerId;
	/**
	 * Holds every in-flight list request so onDestroy can flush them together; it is set to null
	 * there, so nothing may queue requests after destruction.
	 */
	private PendingRequestQueue requestHelper = new PendingRequestQueue();
	private List<ReportItem> reportList = new ArrayList<ReportItem>();
	/**
	 * Set once a page comes back with fewer than 10 items; from then on the adapter drops the
	 * footer row from its count.
	 */
	private boolean noMoreData = false;
	/**
	 * Guards the footer from starting a second page request while one is pending. It is set when
	 * the footer fires a load and cleared only by a successful reply.
	 */
	private boolean loadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_user_report_result);

		initViews();
		// Registration happens before the first load so the listener is already in place when the
		// reply is dispatched.
		listenerId = MessageCenter.getInstance().registerListener(this);

		loadReports();
	}

	private void initViews() {
		((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_user_report_result);
		
		TextView reportRule = (TextView) findViewById(R.id.right_bt_text);
		reportRule.setText(R.string.kk_user_report_rule);
		reportRule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserReportResult.this, UserReportRule.class));						
			}
		});
		findViewById(R.id.right_bt).setVisibility(View.GONE);
		ImageView leftImage = (ImageView) findViewById(R.id.left_bt);
		leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView = (ListView) findViewById(R.id.result_list);
		adapter = new ReportAdapter();
		listView.setAdapter(adapter);
		
		progressBar = (AnimProgressBar) findViewById(R.id.result_progressbar);
		// The list stays hidden behind the progress bar until the first page is delivered in
		// onMsg.
		listView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Turns the progress bar into a retry view whose click calls loadReports again. The offset is
	 * still reportList.size(), so the same page is requested.
	 */
	private void showRetry() {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setRetryView(R.string.kk_load_failed);
		progressBar.setRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadReports();
			}
		});
	}

	private void loadReports() {
		// Offset-based paging: the offset is the number of items already held and the page size is
		// 10. For example, after two full pages the call asks for 10 items starting at 20.
		ServerTask task = HttpManager.getInstance().requestRoomOpen(reportList.size(), 10);
		if(task != null) {
			requestHelper.addRequest(task);
		}
	}

	@Override
	public void onMsg(AppMessage msg) {
		switch (msg.getMessageType()) {
		case 20000009:
			// Only an rc of 0 counts as success. Any other code, or a null list, shows the retry
			// view and leaves reportList untouched.
			if (msg.getRc() == 0L) {
				loadingMore = false;
				@SuppressWarnings("unchecked")
				List<ReportItem> reports = (List<ReportItem>) msg.getData();
				if(reports == null) {
					showRetry();
				} else {
					listView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
					reportList.addAll(reports);
					// A short page marks the end of the data. For example, 7 items with a page
					// size of 10 sets noMoreData, so no further page is requested.
					if(reports.size() < 10) {
						noMoreData = true;
					}
					adapter.notifyDataSetChanged();
				}
			} else {
				showRetry();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(listenerId != null) {
			MessageCenter.getInstance().unregisterListener(listenerId);
			listenerId = null;
		}
		
		// Pending requests are flushed here, and the queue and list are dropped, once the listener
		// is gone.
		requestHelper.flushRequests();
		requestHelper = null;
		
		if(reportList != null) {
			reportList.clear();
			reportList = null;
		}
	}
	
	/**
	 * One holder class serves all three row types, but only the fields of the row's own type are
	 * filled; the others stay null.
	 */
	private class ReportViewHolder {
		TextView nameText;
		TextView resultText;
		TextView startText;
		TextView endText;
		// loadmore
		View itemView;
		TextView loadMoreText;
		ProgressBar loadMoreProgress;
	}
	
	private class ReportAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// With items loaded, the count is the items plus a header, plus a footer while more
			// data may exist. For example, 10 items give 12 rows: header at 0, items at 1 to 10,
			// footer at 11. After noMoreData, 7 items give 8 rows and the footer position is never
			// reached. An empty list gives 0 rows, so nothing shows before the first page.
			int size = reportList.size();
			if(size > 0) {
				if(noMoreData) {
					return size  + 1;
				} else {
					return size + 2;
				}
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is the header (type 0), position size+1 is the footer (type 2), and every
		// other position is an item row (type 1).
		if(position == 0) {
			return 0;
		}
		
		if(position == reportList.size() + 1) {
			return 2;
		}
	
		return 1;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ReportViewHolder viewHolder;
		if(convertView == null) {
			viewHolder = new ReportViewHolder();
			switch (type) {
			case 0:
				convertView = LayoutInflater.from(UserReportResult.this).inflate(R.layout.kk_user_report_result_item_top,
						parent, false);
				break;
			case 1:
				convertView = LayoutInflater.from(UserReportResult.this).inflate(R.layout.kk_user_report_result_item_normal,
						parent, false);
				
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.name_id);
				viewHolder.resultText = (TextView) convertView.findViewById(R.id.result);
				viewHolder.startText = (TextView) convertView.findViewById(R.id.start);
				viewHolder.endText = (TextView) convertView.findViewById(R.id.end);
				
				break;
			case 2:
				convertView = LayoutInflater.from(UserReportResult.this).inflate(R.layout.kk_room_list_loadmore, parent, false);
				viewHolder.loadMoreText = (TextView)convertView.findViewById(R.id.loading_more_info);
				viewHolder.loadMoreProgress = (ProgressBar)convertView.findViewById(R.id.loading_more_progress);
				viewHolder.itemView = convertView;
				break;
			default:
				break;
			}
			
			convertView.setTag(viewHolder);
			} else {
				viewHolder = (ReportViewHolder) convertView.getTag();
			}
			
			switch (type) {
			case 1:
				// Item rows map position p to reportList index p-1, since the header takes
				// position 0.
				if(reportList.size() > 0 && position < reportList.size() + 1 && position > 0) {
					ReportItem reportItem = reportList.get(position-1);
					viewHolder.nameText.setText(reportItem.getName() + "(" + reportItem.getId() + ")");
					
					if(TextUtils.isEmpty(reportItem.getResult())) {
						viewHolder.resultText.setVisibility(View.GONE);
					} else {
						viewHolder.resultText.setVisibility(View.VISIBLE);
						viewHolder.resultText.setText(reportItem.getResult());
					}
					
					if(TextUtils.isEmpty(reportItem.getStartTime())) {
						viewHolder.startText.setVisibility(View.GONE);
					} else {
						viewHolder.startText.setVisibility(View.VISIBLE);
						viewHolder.startText.setText(reportItem.getStartTime());
					}
					
					if(TextUtils.isEmpty(reportItem.getEndTime())) {
						viewHolder.endText.setVisibility(View.GONE);
					} else {
						viewHolder.endText.setVisibility(View.VISIBLE);
						viewHolder.endText.setText(reportItem.getEndTime());
					}
				}
				break;
			case 2:
				DebugLog.info(LOG_TAG, "position = " + position);
				// Reaching the footer starts the next page load unless one is already running.
				// Once data is exhausted, the footer view is hidden instead.
				if(!loadingMore) {
					if(noMoreData) {
						viewHolder.itemView.setVisibility(View.GONE);
					} else {
						loadingMore = true;
						loadReports();
						// loading
						viewHolder.loadMoreText.setText(R.string.kk_load_more);
						viewHolder.loadMoreProgress.setVisibility(View.VISIBLE);
					}
				} else {
					// loading
					viewHolder.loadMoreText.setText(R.string.kk_load_more);
					viewHolder.loadMoreProgress.setVisibility(View.VISIBLE);
				}
				break;
			default:
			}
			
			return convertView;
		}
		
	}
}
