package com.galmeto.meshow.main.more;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.meshow.room.struct.ShareInfo;
import com.galmeto.meshow.room.UI.base.BaseListAdapter;

/**
 * Devices bound to the account, as DeviceListParser gives them: name holds the device id, url the
 * device name and iconUrl the device model.
 */
public class GuardEquipmentAdapter extends BaseListAdapter<ShareInfo> {

	public GuardEquipmentAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.kk_guard_equipment_item, parent, false);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.kk_guard_equipment_name);
			holder.modelText = (TextView) convertView.findViewById(R.id.kk_guard_equipment_model);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShareInfo device = getItem(position);
		if (device != null) {
			holder.nameText.setText(device.url == null ? "" : device.url);
			holder.modelText.setText(device.iconUrl == null ? "" : device.iconUrl);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView nameText;
		TextView modelText;
	}
}
