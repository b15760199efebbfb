/*
 * Builds one page of the answer ranking: a ListView with an empty-state view, fed by refreshData
 * in replace or append mode. The adapter draws a medal icon for ranks 1 to 3 and the number
 * otherwise, and loads avatars with Glide. When the last loaded row is drawn while fewer rows than
 * maxCount are held, it asks for more through RankLoadListener. release clears the listener,
 * context and adapter, after which refreshData does nothing.
 */
package com.galmeto.meshow.room.answer.result;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.struct.AnswerRankBean;

import java.util.ArrayList;
import java.util.List;

public class AnswerRankPage
{

	private static final String TAG = AnswerRankPage.class.getSimpleName();
	private Context context;
	private View rootView;
	private ListView listView;
	private RankAdapter adapter;
	/**
	 * Passed back to onRequestMore so a listener shared by several pages knows which ranking to
	 * load.
	 */
	private int rankType;
	private RankLoadListener loadListener;
	private View emptyView;

	public AnswerRankPage(Context context, int rankType, RankLoadListener loadListener)
	{
		this.context = context;
		this.rankType = rankType;
		this.loadListener = loadListener;

		initViews();
	}

	public int getRankType()
	{
		return rankType;
	}

	public View getRootView()
	{
		return rootView;
	}

	private void initViews()
	{
		rootView = LayoutInflater.from(context).inflate(R.layout.kk_answer_rank_layout, null);
		listView = (ListView) rootView.findViewById(R.id.list);
		emptyView = rootView.findViewById(R.id.no_data_view);
		adapter = new RankAdapter();
		listView.setAdapter(adapter);
	}


	public void setRootVisible(boolean visible, boolean showEmptyView)
	{
		rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public boolean isEmpty()
	{
		// Also true after release, when the adapter is null.
		return adapter == null || adapter.getCount() == 0;
	}


	public void refreshData(List<AnswerRankBean.NewUserTasksBean> data, int maxCount, boolean isAppend)
	{
		DebugLog.info(TAG, "refreshData ** data = " + data + " ** maxCount = " + maxCount + " *** isAppend = " + isAppend);
		if (adapter != null)
		{
			// Empty data shows the empty view only on a replace; an empty append keeps the list
			// visible. A null list also leaves the adapter's items and maxCount unchanged.
			if (!isAppend && (data == null || data.size() == 0))
			{
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			else
			{
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			adapter.updateData(data, maxCount, isAppend);
		}
	}

	public void setEmptyVisible(boolean isEmpty)
	{
		if (emptyView != null)
		{
			emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		}
	}

	public void setListVisible(boolean isVisible)
	{
		// Visibility is changed only when it differs from the current state.
		if (listView != null && (isVisible != (listView.getVisibility() == View.VISIBLE)))
		{
			listView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	public void release()
	{
		loadListener = null;
		context = null;
		if (adapter != null)
		{
			adapter.clear();
			adapter = null;
		}
	}

	public interface RankLoadListener
	{
		void onRequestMore(int groupType, int mLastRequestRow);
	}


	public class RankAdapter extends BaseAdapter implements StateListener
	{

		private List<AnswerRankBean.NewUserTasksBean> items = new ArrayList<>();

		/**
		 * Total row count given with the data; while items.size() is below it, drawing the last
		 * row requests more.
		 */
		private int maxCount = 0;

		public void updateData(List<AnswerRankBean.NewUserTasksBean> list, int count, boolean isAppend)
		{
			if (list != null)
			{
				maxCount = count;
				if (!isAppend)
				{
					items.clear();
				}
				items.addAll(list);
				RankAdapter.this.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount()
		{
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position)
		{
			if (items != null && position < items.size())
			{
				return items.get(position);
			}
			return null;
		}

		public void clear()
		{
			if (items != null)
			{
				items.clear();
			}
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup)
		{
			ViewHolder viewHolder = null;
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_answer_rank_item_layout, viewGroup, false);
				viewHolder = new ViewHolder();

				viewHolder.icon = (ImageView) convertView.findViewById(R.id.rank_number_icon);
				viewHolder.numberText = (TextView) convertView.findViewById(R.id.rank_number_text);
				viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.rank_item_head);
				viewHolder.avatar.setDrawBackground(false);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.rank_item_nick_name);
				viewHolder.moneyText = (TextView) convertView.findViewById(R.id.rank_item_money);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Not range-checked; the positions come from getCount, so they are in range.
			AnswerRankBean.NewUserTasksBean rankInfo = items.get(position);
			if (rankInfo != null)
			{
				DebugLog.info(TAG, "getView ** position = " + position + " ** userTasksBean.getRanking() = " + rankInfo.getRanking() + " ** userTasksBean.getTotal_amount() = " + rankInfo.getTotal_amount() + " ** userTasksBean.getNickname() = " + rankInfo.getNickname());
				switch (rankInfo.getRanking())
				{
					case 1:
						viewHolder.icon.setImageResource(R.drawable.kk_answer_rank_1);
						viewHolder.icon.setVisibility(View.VISIBLE);
						viewHolder.numberText.setVisibility(View.GONE);
						break;
					case 2:
						viewHolder.icon.setImageResource(R.drawable.kk_answer_rank_2);
						viewHolder.icon.setVisibility(View.VISIBLE);
						viewHolder.numberText.setVisibility(View.GONE);
						break;
					case 3:
						viewHolder.icon.setImageResource(R.drawable.kk_answer_rank_3);
						viewHolder.icon.setVisibility(View.VISIBLE);
						viewHolder.numberText.setVisibility(View.GONE);
						break;
					default:
						viewHolder.icon.setVisibility(View.GONE);
						viewHolder.numberText.setVisibility(View.VISIBLE);
						viewHolder.numberText.setText(String.valueOf(rankInfo.getRanking()));
						break;
				}
				if (TextUtils.isEmpty(rankInfo.getPortrait()))
				{
					viewHolder.avatar.setImageResource(R.drawable.kk_head_avatar_nosex);
				}
				else
				{
					// Loaded through the application context, not the page's own context.
					Glide.with(context.getApplicationContext()).load(rankInfo.getPortrait()).asBitmap().placeholder(R.drawable.kk_head_avatar_nosex).into(viewHolder.avatar);
				}

				if (TextUtils.isEmpty(rankInfo.getNickname()))
				{
					viewHolder.nameText.setText("");
				}
				else
				{
					viewHolder.nameText.setText(rankInfo.getNickname());
				}
				viewHolder.moneyText.setText(context.getResources().getString(R.string.kk_meshow_answer_rank_money, CommonUtil.formatDecimal(context, rankInfo.getTotal_amount())));

			}

			// With 20 items and maxCount 50, drawing position 19 calls onRequestMore(rankType,
			// 20); the position > 0 check means a single-item list never asks for more.
			if (position > 0 && items.size() < maxCount)
			{
				if (position == items.size() - 1)
				{
					DebugLog.info(TAG, "call onRequstMore " + items.size() + " ** mMaxCount = " + maxCount);
					if (loadListener != null)
					{
						loadListener.onRequestMore(rankType, position + 1);
					}
				}
			}
			return convertView;
		}

		@Override
		public void onCancel()
		{

		}

		@Override
		public void onBegin()
		{

		}

		@Override
		public void onEnd()
		{

		}

		private class ViewHolder
		{
			ImageView icon;
			TextView numberText;
			CircleImageView avatar;
			TextView nameText;
			TextView moneyText;
		}
	}
}
