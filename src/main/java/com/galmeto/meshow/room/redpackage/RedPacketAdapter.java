/*
 * Lists red packets, showing the sender's name and the formatted amount. Tapping a row records a
 * room-page statistic and then either starts login or opens a detail popup for that packet. The
 * adapter owns its own item list and refills it through replaceItems. It also acts as a state
 * listener: begin and cancel redraw the list, and end clears the items and drops the list and
 * context.
 */
package com.galmeto.meshow.room.redpackage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSettings;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.struct.RedPacketDetail;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.RedPacketDetailPopup;

import java.util.ArrayList;

public class RedPacketAdapter extends BaseAdapter implements StateListener {
	protected Context context;
	private long roomId;
	private View parentView;

	/**
	 * Created by the adapter and filled only through replaceItems; it is set to null by onEnd.
	 */
	private ArrayList<RedPacketDetail> items;

	public RedPacketAdapter(View parentView, ListView view, Context context, long roomId) {
		this.context = context;
		this.parentView = parentView;
		this.roomId = roomId;
		items = new ArrayList<RedPacketDetail>();

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Copies the entries into the adapter's own list, so the caller's list can be changed
	 * afterwards without affecting the rows.
	 */
	public void replaceItems(ArrayList<RedPacketDetail> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * getItemLayoutId and getMoneyLabelResId let a subclass change the row layout and money format
	 * without rewriting getView.
	 */
	public int getItemLayoutId() {
		return R.layout.kk_redpacket_page_item;
	}

	public int getMoneyLabelResId() {
		return R.string.kk_redpacket_much_money;
	}

	@Override
	public View getView(final int pos, View view, final ViewGroup viewGroup) {
		ViewHolder holder;

		// Holder pattern: a new row is inflated only when there is no recycled view, and its child
		// views are looked up once and kept in the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(getItemLayoutId(), viewGroup, false);

			holder.layout = (RelativeLayout) view.findViewById(R.id.bg_layout);
			holder.nameText = (TextView) view.findViewById(R.id.redpacket_name);
			holder.moneyText = (TextView) view.findViewById(R.id.redpacket_money);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final RedPacketDetail item = items.get(pos);

		if (null != item) {
			// The packet is stored on the row under a resource-id key, and the click handler reads
			// it back from the view it receives.
			holder.layout.setTag(R.string.kk_redpacket_history_item_info, item);
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					StatRemark.insertRoomPage("18", "1809", roomId, null);

					RedPacketDetail details = ((RedPacketDetail) view.getTag(R.string.kk_redpacket_history_item_info));
					openDetail(details);
				}
			});

			// An empty name writes a blank text, so a recycled row never shows the previous
			// packet's sender.
			if (!TextUtils.isEmpty(item.nickName)) {
				String user = context.getResources().getString(R.string.kk_redpacket_user_name, item.nickName);
				holder.nameText.setText(user);
			} else {
				holder.nameText.setText("");
			}
			// The amount passes through CommonUtil.formatNumber before it goes into the label
			// string.
			String money = context.getResources().getString(getMoneyLabelResId(), CommonUtil.formatNumber(item.amount));
			holder.moneyText.setText(money);
		} else {
			// A null entry removes the click handler and clears both texts, wiping whatever the
			// recycled row showed.
			holder.layout.setOnClickListener(null);

			holder.nameText.setText("");
			holder.moneyText.setText("");
		}

		return view;
	}

	@Override
	public void onCancel() {
		notifyDataSetChanged();
	}

	@Override
	public void onBegin() {
		notifyDataSetChanged();
	}

	/**
	 * After this, items and context are null. The adapter must not be asked for rows or refilled
	 * again.
	 */
	@Override
	public void onEnd() {
		if (items != null) {
			items.clear();
		}

		items = null;
		context = null;

	}

	/**
	 * A null packet is ignored. When login is required, the login screen opens instead of the
	 * popup.
	 */
	public void openDetail(RedPacketDetail details) {
		if (details != null) {
			if (CommonSettings.getInstance().isLoginRequired())
				CommonUtil.startLogin(context);
			else {
				new RedPacketDetailPopup(context, parentView,details, null).show();
			}
		}
	}

	class ViewHolder {
		RelativeLayout layout;
		TextView nameText;
		TextView moneyText;
	}
}
