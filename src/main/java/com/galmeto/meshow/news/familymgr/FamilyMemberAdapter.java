/*
 * Binds family members as rows on top of LoadMoreAdapter, which provides the trailing load-more
 * row and the paging; this class supplies a page size of 5, a load-more view type of 2 and the
 * member row. Each member row shows a UserProfile held in a TypedItem. Confirm, refuse and profile
 * taps go to the listeners the activity registers, each passing the profile's userId. For data
 * rows, the item's own type is used as the view type.
 */
package com.galmeto.meshow.news.familymgr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.struct.UserProfile;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoaderHelper;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.kkcommon.widget.RoundAngleImageView;
import com.galmeto.meshow.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.meshow.room.util.RoomCommonUtils;

import java.util.List;

public class FamilyMemberAdapter extends LoadMoreAdapter<TypedItem> {

	private Context context;
	public OnRefusalListener refusalListener;
	public OnConfirmListener confirmListener;
	public OnProfileClickListener profileListener;

	public FamilyMemberAdapter(Context context) {
		super(context);
		this.context = context;
	}


	@Override
	public int getLoadMoreViewType() {
		// Must differ from every TypedItem type and stay below getViewTypeCount, which is 3, so
		// item types are limited to 0 and 1.
		return 2;
	}

	@Override
	public int getInitialOffset() {
		return 0;
	}

	@Override
	public int getPageSize() {
		// Matches the page size the activity asks for on its first request.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		int loadMoreViewType = super.getItemViewType(position);
		// When the base class answers -1, the item's own type is returned; any other value is
		// passed through unchanged.
		if (loadMoreViewType == -1) return items.get(position).type;

		return loadMoreViewType;
	}

	@Override
	protected boolean isLastPage(List<TypedItem> newlyItems, int total) {
		// True only when the new batch fills at least a page and is no larger than total: 5 items
		// with total 12 give true, and 3 items give false.
		return newlyItems.size() >= getPageSize() && newlyItems.size() <= total;
	}

	@Override
	public int getViewTypeCount() {
		// Two item types plus the load-more type; ListView requires every getItemViewType result
		// to be below this count.
		return 3;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	public void setRefusalListener(OnRefusalListener listener) {
		this.refusalListener = listener;
	}
	public void setConfirmListener(OnConfirmListener listener) {
		this.confirmListener = listener;
	}
	public void setProfileClickListener(OnProfileClickListener listener) {
		this.profileListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null result is the base class's load-more row and is returned unchanged.
		View loadView = super.getView(position, convertView, parent);
		if (loadView != null) return loadView;
		final MemberViewHolder holder;
		// Every data row uses kk_family_mgr_item, so a recycled data-row view always carries a
		// MemberViewHolder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.kk_family_mgr_item, parent, false);
			holder = new MemberViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MemberViewHolder) convertView.getTag();
		}
		final TypedItem item = items.get(position);
		// A null item returns the view without rebinding, so a recycled view keeps the previous
		// row's content.
		if (item == null) return convertView;

		// data must be a UserProfile; any other payload throws ClassCastException here.
		final UserProfile profile = (UserProfile) item.data;

		// avatarUrl is formatted into the name line, and the same value is passed to onConfirm.
		holder.name.setText(context.getString(R.string.kk_family_mgr_name_item, profile.avatarUrl));

		ImageLoaderHelper.loadAvatar(
				context.getApplicationContext(),
				profile.gender,
				CommonUtil.dpToPx(44.0F),
				profile.roomName,
				holder.avatar
		);

		holder.time.setText(RoomCommonUtils.formatDate(profile.roomId));
		holder.id.setText(context.getString(ResUtil.getStringId("kk_id_id"), profile.userId));
		holder.richIcon.setBackgroundResource(CommonUtil.scaleDimen(profile.age));
		holder.levelIcon.setBackgroundResource(CommonUtil.scaleDimenAlt(profile.level));

		// New listeners are created on every bind and capture this row's profile, so a recycled
		// view reports the current row's userId.
		holder.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					confirmListener.onConfirm(profile.userId, profile.avatarUrl);
				}
			}
		});

		holder.refuseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (refusalListener != null) {
					refusalListener.onRefusal(profile.userId);
				}
			}
		});

		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (profileListener != null) {
					profileListener.onProfileClick(profile.userId, profile.roomName);
				}
			}
		});

		return convertView;
	}

	static class MemberViewHolder {
		TextView name;
		TextView time;
		RoundAngleImageView avatar;
		TextView id;
		ImageView richIcon;
		ImageView levelIcon;
		TextView refuseButton;
		TextView confirmButton;
		LinearLayout layout;

		MemberViewHolder(View itemView) {
			this.name = (TextView) itemView.findViewById(R.id.kk_family_mgr_item_name_tv);
			this.time = (TextView) itemView.findViewById(R.id.kk_family_mgr_item_time_tv);
			this.avatar = (RoundAngleImageView) itemView.findViewById(R.id.kk_family_mgr_item_avatar_iamge);
			this.id = (TextView) itemView.findViewById(R.id.kk_family_mgr_item_id_text);
			this.richIcon = (ImageView) itemView.findViewById(R.id.kk_family_mgr_item_rich_iamge);
			this.levelIcon = (ImageView) itemView.findViewById(R.id.kk_family_mgr_item_lv_iamge);
			this.refuseButton = (TextView) itemView.findViewById(R.id.kk_family_mgr_item_refusal);
			this.confirmButton = (TextView) itemView.findViewById(R.id.kk_family_mgr_item_Confirm);
			this.layout = (LinearLayout) itemView.findViewById(R.id.kk_family_mgr_item_layout);
		}

	}

	/**
	 * Receives the userId of the member whose refuse button was tapped.
	 */
	public interface OnRefusalListener {
		void onRefusal(long id);
	}
	public interface OnConfirmListener {
		void onConfirm(long id, String appliedAlias);
	}
	public interface OnProfileClickListener {
		void onProfileClick(long id, String alias);
	}
}
