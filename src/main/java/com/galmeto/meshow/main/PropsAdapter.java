/*
 * Binds a user's items to the rows of an Android list, picking icon, badge, action button and
 * remaining-time text from each item's sortKey. Items come in through appendData or refreshData,
 * are kept sorted by PropItem's own ordering, and their size is cached in count, which getCount
 * reads under dataLock. Server callbacks such as updateCarState, updateLuckIdState,
 * updateCountdown and onRequestFinished change item states in place, redraw the list and close the
 * shared progress dialog. isSelf, fixed in the constructor, decides whether rows get click
 * listeners and time text. Server tasks go into a PendingRequestQueue that cancelRequest flushes.
 */
package com.galmeto.meshow.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.net.ServerTask;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.DebugLog;
import com.galmeto.kkcommon.util.ResUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.HttpManager;
import com.galmeto.meshow.room.sns.PendingRequestQueue;
import com.galmeto.meshow.room.struct.PropItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 展示道具列表
 */
public class PropsAdapter extends BaseAdapter {

	private static final String TAG = PropsAdapter.class.getSimpleName();
	private Context context;
	/**
	 * Kept sorted after every merge; getView reads it by position, so its order is the on-screen
	 * order.
	 */
	private List<PropItem> items;
	private long userId;

	private View.OnClickListener wearClickListener;
	private View.OnClickListener useClickListener;

	/**
	 * Cached size that getCount returns instead of items.size(), so every change to items must
	 * also set count, or the list would see a stale row count.
	 */
	private int count;
	private PendingRequestQueue cardActionHandler = new PendingRequestQueue();
	/**
	 * True only when userId matches the logged-in user; set once in the constructor and never
	 * recomputed.
	 */
	private boolean isSelf = false;
	/**
	 * One dialog shared by every action; the update callbacks below close it only if it is
	 * showing.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Guards items and count between the data methods, getCount and getView.
	 */
	private Object dataLock = new Object();

	// Sets the tapped car or lucky id as default, or toggles stealth, for the own card only
	private View.OnClickListener defaultActionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (userId == AppSettings.getInstance().getUserId()) {
				PropItem item = (PropItem) view.getTag();
				// Items with no time left (leftTime 0) do nothing. useState 2 is the state the
				// update methods give to entries that are not the chosen one, so only those can be
				// made default, with a car id checked before a lucky id.
				if (item.leftTime != 0L) {
					if (item.useState == 2) {
						if (item.carId > 0L) {
							progressDialog.setMessage(context.getString(R.string.kk_name_card_set_default_car));
							progressDialog.show();
							ServerTask task = HttpManager.getInstance().setDefaultCar(item.carId);
							if (task != null) {
								cardActionHandler.addRequest(task);
							}
						} else if (item.luckId > 0) {
							progressDialog.setMessage(context.getString(R.string.kk_name_card_set_default_luck_id));
							progressDialog.show();
							ServerTask task = HttpManager.getInstance().setDefaultLuckId(item);
							if (task != null) {
								cardActionHandler.addRequest(task);
							}
						}
					} else if (item.sortKey == 2) {
						progressDialog.setMessage(context.getString(R.string.kk_stealth_switch));
						progressDialog.show();
						ServerTask task = HttpManager.getInstance().switchStealth();
						if (task != null) {
							cardActionHandler.addRequest(task);
						}
					}
				}
			}
		}
	};

	/**
	 * The context is used for inflating rows, strings, resources and the progress dialog.
	 */
	public PropsAdapter(Context context, long userId) {
		this.context = context;
		items = new ArrayList<PropItem>();
		this.userId = userId;
		progressDialog = new ProgressDialog(context);
		if (this.userId == AppSettings.getInstance().getUserId())
			isSelf = true;
		else
			isSelf = false;

	}

	public void setWearClickListener(View.OnClickListener wearClickListener) {
		this.wearClickListener = wearClickListener;
	}

	public void setUseClickListener(View.OnClickListener useClickListener) {
		this.useClickListener = useClickListener;
	}

	/**
	 * Null or empty input returns without a redraw. Otherwise the new items are merged into the
	 * old ones and the whole list is re-sorted, so appended items need not arrive in order.
	 */
	public void appendData(List<PropItem> items) {
		DebugLog.verbose(TAG, "appendData " + items);
		if (items == null || items.size() == 0) {
			return;
		}
		synchronized (dataLock) {
			this.items.addAll(items);
			Collections.sort(this.items);
			count = this.items.size();
			notifyDataSetChanged();
		}
	}

	/**
	 * Drops every item with sortKey 4, which getView draws as a medal row, then merges in the
	 * given items whatever their sortKey.
	 */
	public void refreshData(List<PropItem> items) {
		if (items == null || items.size() == 0) {
			return;
		}
		synchronized (dataLock) {
			// Walks backwards so that removing index i never shifts an index still to be visited.
			for (int i = this.items.size() - 1; i >= 0; i--) {
                // A null entry ends the whole call at once: nothing is added, the count stays the
                // same and no redraw happens.
                if(this.items.get(i) == null){
                    return;
                }
				if (this.items.get(i).sortKey == 4) {
					this.items.remove(i);
				}
			}
		}
		// Same merge, sort and count update as appendData.
		this.items.addAll(items);
        Collections.sort(this.items);
		count = this.items.size();
		notifyDataSetChanged();
	}

	/**
	 * Acts only when status is 0. Among items with a lucky id, the matching one becomes useState 1
	 * and all others 2; for example with ids 100 and 200 and lukId 200, 200 becomes 1 and 100
	 * becomes 2. Unlike updateCarState this does not close the dialog.
	 */
	public void updateLuckIdState(int lukId, int status) {
		if (status == 0) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).luckId > 0) {
					if (lukId == items.get(i).luckId) {
						items.get(i).useState = 1;
					} else {
						items.get(i).useState = 2;
					}
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Only car items (carId > 0) are touched, matched on carId. The dialog is dismissed
	 * whatever the status.
	 */
	public void updateCarState(long caId, int status) {
		// A non-zero status leaves every item as it was; for example caId 7 on cars 5 and 7 gives
		// car 7 useState 1 and car 5 useState 2.
		if (status == 0) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).carId > 0) {
					if (caId == items.get(i).carId) {
						items.get(i).useState = 1;
					} else {
						items.get(i).useState = 2;
					}
				}
			}
			notifyDataSetChanged();
		}
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Only redraws and closes the dialog; no item is changed here.
	 */
	public void onRequestFinished() {
		notifyDataSetChanged();
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * leaveTime is an absolute time in milliseconds; leftTime becomes what is left from now, so a
	 * leaveTime 2.5 days ahead gives about 216,000,000 ms, which formatLeftTime rounds up to 3
	 * days. idState 1 sends these items down formatLeftTime's in-use branch.
	 */
	public void updateCountdown(int luckId, long leaveTime, int time, int isUseSelf) {
		for (int i = 0; i < items.size(); i++) {
			if (luckId == items.get(i).luckId) {
				items.get(i).idState = 1;
				items.get(i).leftTime = leaveTime - System.currentTimeMillis();
			}
		}
		if (isUseSelf == 0) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).id == 1) {
					int count = items.get(i).count;
					// Each unit of time costs 4 tickets. For example, time 3 takes 12 off
					// count. This only applies to items whose id is 1 (lucky tickets), and only
					// when isUseSelf is 0.
					items.get(i).count = count - time * 4;
				}
			}
		}
		notifyDataSetChanged();
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Returns the cached count, not items.size().
	 */
	@Override
	public int getCount() {
		synchronized (dataLock) {
			return count;
		}
	}

	/**
	 * Returns no item and id 0, so click handlers must take the item from the view's tag, as
	 * getView sets it.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches the row's child views so that a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView icon;
		ImageView uselessIcon;
		TextView text;
		TextView luckIdText;
		TextView continueText;
		public TextView wearText;
		TextView nameText;
		LinearLayout nameLayout;

		/**
		 * Shows the action text with the given string. true gives the kk_ff9b19 colour and rounded
		 * background, false the kk_aaaaaa grey pair.
		 */
		public void setButton(int res, boolean status) {
			wearText.setVisibility(View.VISIBLE);
			if (status) {
				wearText.setTextColor(ResUtil.getColor2(R.color.kk_ff9b19));
				wearText.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.kk_bg_with_corner_ff9b19));
			} else {
				wearText.setTextColor(ResUtil.getColor2(R.color.kk_aaaaaa));
				wearText.setBackgroundDrawable(ResUtil.getDrawableById(R.drawable.kk_bg_with_corner_aaaaaa));
			}
			wearText.setText(res);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The whole binding runs under dataLock, so items cannot change size between the bounds
		// check and the get.
		synchronized (dataLock) {
			View view = convertView;
			ViewHolder holder;
			int itemType = getItemViewType(position);
			DebugLog.info(TAG, "getView" + position + " ==>itemType=" + itemType);
			// A recycled view is reused only if it has the pro_content child; any other view is
			// replaced by a freshly inflated row.
			if (view == null || view.findViewById(R.id.pro_content) == null) {
				view = LayoutInflater.from(context).inflate(R.layout.kk_name_card_props_item, parent, false);
				holder = new ViewHolder();
				holder.icon = (ImageView) view.findViewById(R.id.pro_content);
				holder.uselessIcon = (ImageView) view.findViewById(R.id.pro_useless);
				holder.text = (TextView) view.findViewById(R.id.pro_text);
				holder.luckIdText = (TextView) view.findViewById(R.id.lucky_id);
				holder.continueText = (TextView) view.findViewById(R.id.pro_continue);
				holder.wearText = (TextView) view.findViewById(R.id.wear);
				holder.nameText = (TextView) view.findViewById(R.id.kk_props_name);
				holder.nameLayout = (LinearLayout) view.findViewById(R.id.kk_props_name_layout);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Hidden by default; each case that wants the time text shows it again.
			holder.text.setVisibility(View.GONE);
			if (items != null && items.size() > position) {
				PropItem item = items.get(position);
				if (item != null) {
					// Both buttons carry the item as their tag so the listeners set by
					// setWearClickListener and setUseClickListener can tell which row was tapped.
					holder.wearText.setTag(item);
					holder.continueText.setTag(item);
					// Each case sets the views it uses, since a recycled holder may last have
					// shown another kind of row.
					switch (item.sortKey) {
					case 1:
						if (isSelf) {
							holder.wearText.setOnClickListener(wearClickListener);
							holder.continueText.setVisibility(View.VISIBLE);
							holder.continueText.setOnClickListener(useClickListener);
						} else {
							holder.wearText.setOnClickListener(null);
							holder.continueText.setVisibility(View.GONE);
							holder.continueText.setOnClickListener(null);
						}
						if (!TextUtils.isEmpty(item.image)) {
							holder.icon.setVisibility(View.VISIBLE);
							holder.luckIdText.setVisibility(View.GONE);
							loadImage(item, holder.icon);
						}
						if (item.useState == 1) {
							holder.uselessIcon.setVisibility(View.VISIBLE);
							holder.uselessIcon.setImageResource(R.drawable.kk_name_card_luckid_use);
							holder.setButton(R.string.kk_car_in, true);
						} else {
							holder.uselessIcon.setVisibility(View.GONE);
							holder.wearText.setVisibility(View.GONE);
						}
						// Remaining time is shown only on the user's own card; others see no text.
						if (isSelf) {
							holder.text.setVisibility(View.VISIBLE);
							String desc = formatLeftTime(item.leftTime, item.idState, item.luckId, item.remainDays, item.luckIdType, item.sortKey);
							holder.text.setText(Html.fromHtml(desc + "<br /> "));
						} else {
							holder.text.setVisibility(View.GONE);
						}
						break;
					case 2:
						holder.wearText.setVisibility(View.VISIBLE);
						if (isSelf) {
							holder.wearText.setOnClickListener(wearClickListener);
						} else {
							holder.wearText.setOnClickListener(null);
						}
						holder.icon.setVisibility(View.VISIBLE);
						holder.luckIdText.setVisibility(View.GONE);

						Glide.with(context.getApplicationContext()).load(Integer.valueOf(R.drawable.kk_namecard_stealth)).asBitmap()
								.into(holder.icon);
						// The button shows the app-wide stealth setting, not a field of this item.
						if (AppSettings.getInstance().isStealthOn()) {
							holder.uselessIcon.setVisibility(View.GONE);
							holder.setButton(R.string.kk_me_invisible_ing, true);
						} else {
							holder.uselessIcon.setVisibility(View.GONE);
							holder.setButton(R.string.kk_me_invisible, false);
						}
						if (isSelf) {
							holder.uselessIcon.setVisibility(View.GONE);
							holder.text.setVisibility(View.VISIBLE);
							String desc = formatLeftTime(item.leftTime, item.idState, item.luckId, item.remainDays, item.luckIdType, item.sortKey);
							holder.text.setText(Html.fromHtml(desc + "<br /> "));
						} else {
							holder.text.setVisibility(View.GONE);
						}
						holder.continueText.setVisibility(View.GONE);
						holder.continueText.setOnClickListener(null);
						break;
					case 3:
						holder.continueText.setVisibility(View.GONE);
						holder.continueText.setOnClickListener(null);
						// On the own card the continue button comes back only when reNew is set;
						// case 5 checks canRenew instead.
						if (isSelf) {
							holder.uselessIcon.setVisibility(View.GONE);
							holder.wearText.setOnClickListener(wearClickListener);
							if (item.reNew) {
								holder.continueText.setVisibility(View.VISIBLE);
								holder.continueText.setOnClickListener(useClickListener);
							}
						} else {
							holder.wearText.setOnClickListener(null);
						}
						holder.icon.setVisibility(View.GONE);
						holder.luckIdText.setVisibility(View.VISIBLE);
						// Only a positive luckId is drawn; otherwise the text view stays visible
						// with whatever it held.
						if (item.luckId > 0) {

							// Kinds 1, 3 and 4 get a coloured background chosen by iconType.
							// Colour values outside 1 to 4 keep the orange default.
							if (item.luckIdType == 1 || item.luckIdType == 3 || item.luckIdType == 4) {
								Drawable normalBg = context.getResources().getDrawable(R.drawable.kk_lucky_id_orange_bg);
								int id = R.drawable.kk_lucky_id_orange_bg;
								if (item.iconType == 1) {
									normalBg = context.getResources().getDrawable(R.drawable.kk_lucky_id_black_bg);
									id = R.drawable.kk_lucky_id_black_bg;
								} else if (item.iconType == 2) {
									normalBg = context.getResources().getDrawable(R.drawable.kk_lucky_id_purple_bg);
									id = R.drawable.kk_lucky_id_purple_bg;
								} else if (item.iconType == 3) {
									normalBg = context.getResources().getDrawable(R.drawable.kk_lucky_id_red_bg);
									id = R.drawable.kk_lucky_id_red_bg;
								} else if (item.iconType == 4) {
									normalBg = context.getResources().getDrawable(R.drawable.kk_lucky_id_orange_bg);
									id = R.drawable.kk_lucky_id_orange_bg;
								}
								if (normalBg != null) {
									// Unlit ids (light not 1) get the loaded drawable passed to
									// CommonUtil.toGrayscale and set as the background with dark
									// grey text; lit ids set the background straight from the
									// resource id with light text.
									if (item.light != 1) {
										CommonUtil.toGrayscale(normalBg);
										holder.luckIdText.setTextColor(context.getResources().getColor(R.color.kk_luckid_darkgraw));
										// View.setBackground exists only from API 16, so older
										// releases use setBackgroundDrawable.
										if (Build.VERSION.SDK_INT < 16) {
											holder.luckIdText.setBackgroundDrawable(normalBg);
										} else {
											holder.luckIdText.setBackground(normalBg);
										}
									} else {
										holder.luckIdText.setTextColor(context.getResources().getColor(R.color.kk_fffcf0));
										holder.luckIdText.setBackgroundResource(id);
									}

								}
							} else if (item.luckIdType == 40 || item.luckIdType == 41 || item.luckIdType == 42 || item.luckIdType == 43 || item.luckIdType == 44 || item.luckIdType == 45) {
								Drawable normalBg = context.getResources().getDrawable(R.drawable.kk_namecard_sheng_id);
								if (normalBg != null) {

									holder.luckIdText.setTextColor(context.getResources().getColor(R.color.kk_luckid_sheng_orange));
									holder.luckIdText.setBackgroundDrawable(normalBg);

								}
							}

							holder.luckIdText.setText(String.valueOf(item.luckId));
							// useState 1 marks the default id; useState 2 together with idState 1
							// offers a use button; any other mix hides the button.
							if (item.useState == 1) {
								holder.uselessIcon.setVisibility(View.VISIBLE);
								holder.uselessIcon.setImageResource(R.drawable.kk_name_card_luckid_use);
								holder.setButton(R.string.kk_props_default_id, true);
							} else if (item.useState == 2 && item.idState == 1) {
								holder.setButton(R.string.kk_prop_item_dialog_use, false);
								holder.uselessIcon.setVisibility(View.GONE);
							} else {
								holder.wearText.setVisibility(View.GONE);
								holder.uselessIcon.setVisibility(View.GONE);
							}
							if (isSelf) {
								holder.text.setVisibility(View.VISIBLE);
								String desc = formatLeftTime(item.leftTime, item.idState, item.luckId, item.remainDays, item.luckIdType, item.sortKey);
								holder.text.setText(Html.fromHtml(desc + "<br /> "));
							} else {
								holder.text.setVisibility(View.GONE);
							}
						}

						break;
					case 4:
						if (isSelf) {
							holder.text.setVisibility(View.VISIBLE);
							holder.wearText.setOnClickListener(wearClickListener);
						} else {
							holder.text.setVisibility(View.GONE);
							holder.wearText.setOnClickListener(null);
						}
						if (!TextUtils.isEmpty(item.image)) {
							holder.icon.setVisibility(View.VISIBLE);
							holder.luckIdText.setVisibility(View.GONE);
							loadImage(item, holder.icon);
						}
						// Either medalType 2 or maxLevel 1 marks the medal as worn.
						if (item.medalType == 2) {
							holder.uselessIcon.setVisibility(View.VISIBLE);
							holder.uselessIcon.setImageResource(R.drawable.kk_name_card_medal_use);
							holder.setButton(R.string.kk_prop_wearing, true);
						} else if (item.maxLevel == 1) {
							holder.uselessIcon.setVisibility(View.VISIBLE);
							holder.uselessIcon.setImageResource(R.drawable.kk_name_card_medal_use);
							holder.setButton(R.string.kk_prop_wearing, true);
						} else {
							holder.uselessIcon.setVisibility(View.GONE);
							holder.setButton(R.string.kk_prop_wear, false);
						}
						// The medal text is set even for others' cards, where it stays hidden.
						String medalDesc = formatLeftTime(item.leftTime, item.idState, item.luckId, item.remainDays, item.luckIdType, item.sortKey);
						holder.text.setText(Html.fromHtml(medalDesc + "<br /> "));
						holder.continueText.setVisibility(View.GONE);
						holder.continueText.setOnClickListener(null);
						break;
					case 5:
						holder.continueText.setVisibility(View.GONE);
						holder.continueText.setOnClickListener(null);
						if (isSelf) {
							holder.wearText.setOnClickListener(wearClickListener);
							// Renewal depends on canRenew here, not on reNew as in case 3.
							if (item.canRenew) {
								holder.continueText.setVisibility(View.VISIBLE);
								holder.continueText.setOnClickListener(useClickListener);
							}
						} else {
							holder.wearText.setOnClickListener(null);
						}
						if (!TextUtils.isEmpty(item.image)) {
							holder.icon.setVisibility(View.VISIBLE);
							holder.luckIdText.setVisibility(View.GONE);
							loadImage(item, holder.icon);
						}
						if (item.useState == 1) {
							holder.uselessIcon.setVisibility(View.VISIBLE);
							holder.uselessIcon.setImageResource(R.drawable.kk_name_card_car_in);
							holder.setButton(R.string.kk_car_in, true);
						} else if (item.useState == 2) {
							holder.uselessIcon.setVisibility(View.GONE);
							holder.setButton(R.string.kk_prop_item_dialog_use, false);
						} else {
							holder.wearText.setVisibility(View.GONE);
							holder.uselessIcon.setVisibility(View.GONE);
						}
						if (isSelf) {
							holder.text.setVisibility(View.VISIBLE);
							String desc = formatLeftTime(item.leftTime, item.idState, item.luckId, item.remainDays, item.luckIdType, item.sortKey);
							holder.text.setText(Html.fromHtml(desc + "<br /> "));
						} else {
							holder.text.setVisibility(View.GONE);
						}
						break;
					case 6:
						holder.wearText.setOnClickListener(null);
						holder.continueText.setOnClickListener(null);
						holder.icon.setVisibility(View.VISIBLE);
						holder.luckIdText.setVisibility(View.GONE);
						holder.continueText.setVisibility(View.GONE);
						// Only id 1 gets the ticket picture; ids 1 and 2 both hide badge and
						// button and show their count, and other ids change no icon or text.
						if (item.id == 1) {
							Glide.with(context.getApplicationContext()).load(Integer.valueOf(R.drawable.kk_namecard_luckyticket)).asBitmap()
									.into(holder.icon);
						}
						if (item.id == 1 || item.id == 2) {
							holder.uselessIcon.setVisibility(View.GONE);
							holder.wearText.setVisibility(View.GONE);
						}
						if (item.id == 1 || item.id == 2) {
							holder.text.setVisibility(View.VISIBLE);
							String count = item.count + "";
							holder.text.setText(Html.fromHtml(context.getString(R.string.kk_prop_ticket_count, count) + "<br /> "));
						}
						break;
	
					case 7:
						holder.wearText.setOnClickListener(null);
						holder.continueText.setVisibility(View.GONE);
						holder.continueText.setOnClickListener(null);
						if (!TextUtils.isEmpty(item.image)) {
							holder.icon.setVisibility(View.VISIBLE);
							holder.luckIdText.setVisibility(View.GONE);
							loadImage(item, holder.icon);
						}
						if (item.useState == 1) {
							holder.uselessIcon.setVisibility(View.VISIBLE);
							holder.uselessIcon.setImageResource(R.drawable.kk_name_card_luckid_use);
							holder.setButton(R.string.kk_car_in, true);
						} else if (item.useState == 2) {
							holder.setButton(R.string.kk_prop_item_dialog_use, false);
							holder.uselessIcon.setVisibility(View.GONE);
						} else {
							holder.wearText.setVisibility(View.GONE);
							holder.uselessIcon.setVisibility(View.GONE);
						}
						if (isSelf) {
							holder.text.setVisibility(View.VISIBLE);
							String desc = "";
							// Dates are shown only while leftTime is positive. The two format
							// patterns come from string resources and take startTime and endTime
							// directly.
							if (item.leftTime > 0) {
								SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.kk_ticket_start_time), Locale.getDefault());
								SimpleDateFormat format1 = new SimpleDateFormat(context.getString(R.string.kk_ticket_end_time), Locale.getDefault());
								desc = format.format(item.startTime) + format1.format(item.endTime);
							}
							holder.text.setText(Html.fromHtml(desc + "<br /> "));
						} else {
							holder.text.setVisibility(View.GONE);
						}
	                    break;
	                default:
	                    break;
	                }
	            }

				// Runs after every case, so on the own card any badge shown above is hidden again,
				// and on others' cards the action button is.
				if (isSelf) {
					holder.uselessIcon.setVisibility(View.GONE);
				} else {
					holder.wearText.setVisibility(View.GONE);
				}

				// Names show for every kind but 1 and 3 and are cut to six characters plus "...";
				// a ten-character name shows its first six.
				if (item != null && !TextUtils.isEmpty(item.name) && item.sortKey != 1 && item.sortKey != 3) {
					String name = item.name;
					if (item.name.length() > 6) {
						name = item.name.substring(0, 6) + "...";
					}
					holder.nameText.setText(name);
					holder.nameLayout.setVisibility(View.VISIBLE);
				} else {
					holder.nameLayout.setVisibility(View.GONE);
				}
			}

			return view;
		}
	}

	/**
	 * Skips a null item, a null image or a null view. Glide loads the image as a bitmap with the
	 * application context, so the load is not bound to the screen's lifecycle.
	 */
	private void loadImage(PropItem data, ImageView iv) {
		if (data == null || data.image == null)
			return;
		if (iv != null) {
			Glide.with(context.getApplicationContext()).load(data.image).asBitmap().into(iv);
		}
	}

	private String formatLeftTime(long time, int isUsing, int kLuckyId, int lucksavedays, int luckKind, int type) {
		// Rounds up to whole days in double maths, so there is no int overflow; 36 hours
		// (129,600,000 ms) gives 1.5, which rounds to 2. A time of -1 gives 0.
		int day = (int) Math.ceil((time / (1000 * 3600 * 24.0)));
		DebugLog.info(TAG, "day=" + day);
		// Items with a lucky id are checked first; luckKind 2 picks the regnalname strings. An
		// isUsing other than 1, 2 or 3 falls through to the type-based text below.
		if (kLuckyId > 0) {
			if (isUsing == 1) {
				if (day > 0) {
					if (day == 1) {
						return (luckKind == 2 ? context.getString(R.string.kk_prop_lefttime_regnalname_tomorrow) : context
								.getString(R.string.kk_prop_lefttime_tomorrow));
					} else if (day > 7) {
						return (luckKind == 2 ? context.getString(R.string.kk_prop_lefttime_day_regnalname, day) : context.getString(
								R.string.kk_prop_lefttime_day, day));
					} else {
						return (luckKind == 2 ? context.getString(R.string.kk_prop_lefttime_day_regnalname_color, day) : context.getString(
								R.string.kk_prop_lefttime_day_color, day));
					}
				} else {
					// An in-use id with no whole day left still shows the tomorrow text.
					return context.getString(R.string.kk_prop_lefttime_tomorrow);
				}
			} else if (isUsing == 2) {
				return (luckKind == 2 ? context.getString(R.string.kk_prop_lefttime_regnalname_none) : context.getString(
						R.string.kk_luck_remaindays, lucksavedays));
			} else if (isUsing == 3) {
				if (luckKind == 1 || luckKind == 3 || luckKind == 4) {
					return ResUtil.getFormattedString(R.string.kk_luck_savedays, lucksavedays);
				} else if (luckKind == 2) {
					return context.getString(R.string.kk_prop_lefttime_regnalname_none_me);
				}
				return context.getString(R.string.kk_luck_savedays_none);
			}
		}

		// Type 2 has no forever case, so -1 counts as no days and shows the none text.
		if (type == 2) {
			if (day > 0) {
				if (day == 1) {
					return context.getString(R.string.kk_prop_lefttime_tomorrow);
				} else if (day > 7) {
					return context.getString(R.string.kk_prop_lefttime_day, day);
				} else {
					return context.getString(R.string.kk_prop_lefttime_day_color, day);
				}
			} else {
				return context.getString(R.string.kk_prop_lefttime_none);
			}
		} else {
			// Other types treat -1 as never ending and 0 as none; beyond that, one day shows the
			// tomorrow text, 2 to 7 days the coloured text, and more than 7 the plain text.
			if (time == -1) {
				return context.getString(R.string.kk_prop_lefttime_forever);
			} else if (time == 0) {
				return context.getString(R.string.kk_prop_lefttime_none);
			} else {
				if (day > 0) {
					if (day == 1) {
						return context.getString(R.string.kk_prop_lefttime_tomorrow);
					} else if (day > 7) {
						return context.getString(R.string.kk_prop_lefttime_day, day);
					} else {
						return context.getString(R.string.kk_prop_lefttime_day_color, day);
					}
				} else {
					return context.getString(R.string.kk_prop_lefttime_none);
				}
			}
		}

	}

	/**
	 * Empties the list and sets count to 0 together under the lock, so getCount and getView never
	 * disagree about the size.
	 */
	public void clearData() {
		synchronized (dataLock) {
			if (items != null) {
				items.clear();
			}
			count = 0;
			notifyDataSetChanged();
		}
	}

	/**
	 * Passes the queued server tasks to flushRequests; the progress dialog is left as it is.
	 */
	public void cancelRequest() {
		cardActionHandler.flushRequests();
	}

	/**
	 * Same as clearData.
	 */
	public void reset() {
		clearData();
	}

	/**
	 * Closes a progress dialog still open and empties the list, for when the screen goes away.
	 */
	public void release() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		clearData();
	}

}
