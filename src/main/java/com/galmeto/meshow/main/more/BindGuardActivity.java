/*
 * Manages the account guard setting and the list of bound devices. The switch starts from the
 * profile's guard state and is driven by touch. Pressing it while guard is off sends an enable
 * request at once; pressing it while guard is on attaches the checked-change listener, so
 * switching off opens a confirmation dialog whose positive button sends the disable request. A
 * successful request writes the new state to AppSettings and to the user profile, which the next
 * touch reads. Bound devices are fetched on create, and a device can be removed through a context
 * menu on its row.
 */
package com.galmeto.meshow.main.more;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.net.manager.ResultCallback;
import com.galmeto.kkcommon.net.manager.TaskRegistry;
import com.galmeto.kkcommon.parser.SimpleParser;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.ContextMenu;
import com.galmeto.kkcommon.widget.CustomDialog.AlertDialogBuilder;
import com.galmeto.kkcommon.widget.SwitchButton;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.httpparser.DeviceListParser;
import com.galmeto.meshow.room.sns.request.HeaderRequest;
import com.galmeto.meshow.room.sns.request.PlainStringRequest;
import com.galmeto.meshow.room.sns.request.UserTypeRequest;

public class BindGuardActivity extends BaseActivity implements View.OnTouchListener,
		AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Guard state codes as stored in the profile and sent with the request: 0 means guard on, 1
	 * means guard off.
	 */
	private final int ENABLE_GUARD = 0;
	private final int DISABLE_GUARD = 1;
	private SwitchButton guardSwitch;
	private ListView deviceListView;
	private GuardEquipmentAdapter deviceAdapter;
	private AlertDialogBuilder alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_activity_count_bind_guard);

		initTitleAndSwitch();
		initDeviceList();
		loadBoundDevices();
	}

	private void initDeviceList() {
		deviceListView = (ListView) findViewById(R.id.kk_count_bind_guard_equipment_lv);
		deviceAdapter = new GuardEquipmentAdapter(this);
		deviceListView.setAdapter(deviceAdapter);
		deviceListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Clicks are ignored when the adapter has no items; the clicked position is captured for
		// the menu action.
		if (deviceAdapter.getItems() != null && deviceAdapter.getItems().size() > 0) {
			final ContextMenu menu = new ContextMenu(this);
			menu.addItemWithColor(R.string.kk_guard_equipment_menu_del, R.color.kk_color_ff3434, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The name is read only when the menu item is pressed, from the row at the
					// captured position, and is sent with the unbind request.
					String deviceName = deviceAdapter.getItems().get(position).name;
					unbindDevice(deviceName, position);
					menu.dismiss();
				}
			}).show();
		}
	}

	private void unbindDevice(String deviceName, final int position) {
		TaskRegistry.getInstance().submit(new PlainStringRequest(this, new ResultCallback<SimpleParser>() {
			@Override
			public void onResult(SimpleParser result) throws Exception {
				// On success the row at the same position is removed, and the tip is hidden once
				// the list is empty; on failure nothing changes.
				if (result.isSuccess()) {
					deviceAdapter.getItems().remove(position);
					deviceAdapter.notifyDataSetChanged();
					if(deviceAdapter.getItems().size() == 0){
						findViewById(R.id.kk_bind_guard_device_tip).setVisibility(View.GONE);
					}
				}
			}
		}, deviceName));
	}

	private void loadBoundDevices() {
		TaskRegistry.getInstance().submit(new HeaderRequest(this, new ResultCallback<DeviceListParser>() {
			@Override
			public void onResult(DeviceListParser result) throws Exception {
				if (result.isSuccess()) {
					// The server list goes to the adapter, and the tip is shown only when at least
					// one device is listed.
					deviceAdapter.updateItems(result.deviceList, true);
					deviceAdapter.notifyDataSetChanged();
					if(deviceAdapter.getItems().size() > 0){
						findViewById(R.id.kk_bind_guard_device_tip).setVisibility(View.VISIBLE);
					}
				}
			}
		}));
	}

	private void initTitleAndSwitch() {
		TextView titleText = ((TextView) findViewById(R.id.kk_title_text));
		titleText.setText(R.string.kk_count_bind_guard);
		findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				StatRemark.insertPage(BindGuardActivity.this, "77", "98");
			}
		});
		guardSwitch = (SwitchButton) findViewById(R.id.kk_bind_guard_switchbtn);
		// The switch is checked only for state 0; any other value leaves it unchecked.
		if (AppSettings.getInstance().getUserProfile().getGuardState() == ENABLE_GUARD) {
			guardSwitch.setChecked(true);
		}else{
			guardSwitch.setChecked(false);
		}

		// A touch listener rather than a click listener, so the stored state is checked on press,
		// before the switch flips itself.
		guardSwitch.setOnTouchListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatRemark.insertPage(this, "77", "99");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN is handled, and false is always returned, so the switch still processes
		// the touch and toggles.
		if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
		switch (v.getId()) {
		case R.id.kk_bind_guard_switchbtn:
			// With guard off, the enable request goes straight out. With guard on, the listener is
			// set so the coming toggle-off reaches onCheckedChanged; it stays set afterwards.
			if(AppSettings.getInstance().getUserProfile().getGuardState() == DISABLE_GUARD){
				updateGuardState(ENABLE_GUARD);
			}else {
				guardSwitch.setOnCheckedChangeListener(this);
			}
			break;
		default:
			break;
		}
		return false;
	}

	private void updateGuardState(final int state) {
		TaskRegistry.getInstance().submit(new UserTypeRequest(new ResultCallback<SimpleParser>() {
			@Override
			public void onResult(SimpleParser result) {
				if (result.isSuccess()) {
					if (state == ENABLE_GUARD) {
						// Enabling only stores the flag and shows a toast, since the switch
						// already flipped itself; disabling also resyncs the switch to the stored
						// flag.
						AppSettings.getInstance().setGuardEnabled(true);
						CommonUtil.showShortToastById(BindGuardActivity.this, R.string.kk_count_bind_guard_safe_toast);
						StatRemark.insertPage(BindGuardActivity.this, "77", "7701");
					} else {
						AppSettings.getInstance().setGuardEnabled(false);
						guardSwitch.setChecked(AppSettings.getInstance().isGuardEnabled());
						StatRemark.insertPage(BindGuardActivity.this, "77", "7702");
					}
					// The profile state is written last on both paths, and it is what onTouch
					// compares on the next press.
					AppSettings.getInstance().getUserProfile().setGuardState(state);
				}
			}
		}, AppSettings.getInstance().getUserId(), state));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking asks for confirmation before anything is sent; checking just stores true in
		// settings.
		if (!isChecked)
			showConfirmDialog(this, R.string.kk_count_bind_guard_safe, R.string.kk_count_bind_guard_confirm,
					R.string.kk_count_bind_guard_donfirm);
		else {
			AppSettings.getInstance().setGuardEnabled(isChecked);
		}
	}

	private void showConfirmDialog(Context context, int contentId, int posId, int negId) {
		alertDialog = new AlertDialogBuilder(context);
		alertDialog.setMessage(contentId);
		alertDialog.setPositiveButton(posId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				updateGuardState(DISABLE_GUARD);
			}
		});
		alertDialog.setNegativeButton(negId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling puts the switch back to the stored flag; with the listener set, this
				// fires onCheckedChanged(true), which stores true again.
				guardSwitch.setChecked(AppSettings.getInstance().isGuardEnabled());
				dialog.dismiss();
			}
		});
		// Not cancelable, so the dialog ends only through one of its two buttons: one sends the
		// request, the other resyncs the switch.
		alertDialog.setCancelable(false);
		alertDialog.create().show();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed and the adapter cleared before the activity goes away, so
		// neither outlives it.
		if(alertDialog != null){
			alertDialog.dismiss();
			alertDialog = null;
		}
		if(deviceAdapter != null){
			deviceAdapter.clearItems();
			deviceAdapter = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The statistic is recorded before the default back handling finishes the activity.
		StatRemark.insertPage(BindGuardActivity.this, "77", "97");
		super.onBackPressed();
	}
}
