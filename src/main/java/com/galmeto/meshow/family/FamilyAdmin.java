/*
 * Shows a family's leader and vice-leaders as a list with two section headers, and opens a
 * member's user card when a member row is tapped. onCreate takes the member list from the
 * launching intent and inserts placeholder entries at positions 0 and 2. It hands that same list
 * to MemberAdapter, which draws those two positions as title rows and every other position as a
 * member row with avatar, nickname and level icon. The activity passes its lifecycle on to the
 * adapter: resume redraws the rows, and destroy empties the shared list. Page statistics under
 * code "124" are logged on resume and on both ways out.
 */
package com.galmeto.meshow.family;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galmeto.bang1.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.AppConfig;
import com.galmeto.kkcommon.event.StateListener;
import com.galmeto.kkcommon.util.StatRemark;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.struct.FamilyMemberInfo;

import java.util.ArrayList;

public class FamilyAdmin extends BaseActivity {

	private ArrayList<FamilyMemberInfo> members;
	private MemberAdapter adapter;
	private ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_family_admin);
		// The code shows entry 1 under the leader heading and the entries after the second header
		// under the vice-leader heading, so the extra is expected to list the leader first.
		members = (ArrayList<FamilyMemberInfo>) getIntent().getSerializableExtra("list");
		// Empty entries stand in for the leader and vice-leader section headers
		FamilyMemberInfo empty = new FamilyMemberInfo();
		members.add(0, empty);
		// Example: [A, B, C] becomes [empty, A, B, C] (size 4), then [empty, A, empty, B, C]. A
		// lone leader [A] gives [empty, A] (size 2), so no vice-leader header is added. Both
		// headers share one placeholder instance.
		if(members.size() > 2){
			members.add(2, empty);
		}
		initViews();
	}
	private void initViews(){
		((TextView)findViewById(R.id.kk_title_text)).setText(getString(R.string.title_family_leader) + "&" + getString(R.string.title_family_fleader));
		((ImageView)findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				// Each exit path logs its own code under page "124": this back button, system back
				// in onBackPressed, and onResume on every return.
				StatRemark.insertPage(FamilyAdmin.this,
                        "124", "98");
			}
		});
		findViewById(R.id.right_bt).setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.list);
		// The adapter keeps this same list rather than a copy, so clearing it in onEnd also
		// empties the activity's members.
		adapter = new MemberAdapter(this, members);
		listView.setAdapter(adapter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The null check matters because onDestroy sets the adapter to null.
		if (null != adapter) {
			// onCancel only calls notifyDataSetChanged, so every return to the screen rebinds the
			// visible rows.
			adapter.onCancel();
		}
		StatRemark.insertPage(this,
                "124", "99");
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != adapter) {
			// onBegin has an empty body, so pausing changes nothing in the adapter.
			adapter.onBegin();
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		StatRemark.insertPage(this,
                "124", "97");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != adapter) {
			// onEnd drops the context and clears the shared list, and the field is then set to
			// null so the resume and pause guards skip it.
			adapter.onEnd();
			adapter = null;
		}
	};
	public class MemberAdapter extends BaseAdapter implements StateListener {
		private Context context;
		private ArrayList<FamilyMemberInfo> members;
		/**
		 * This holds the list size taken at construction. getCount reports it instead of
		 * members.size(), so entries added later are not shown, and onEnd sets it to 0.
		 */
		private int count;

		MemberAdapter(Context context, ArrayList<FamilyMemberInfo> members) {
			this.context = context;
			this.count = members.size();
			this.members = members;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public boolean areAllItemsEnabled(){
			return false;
		}
		@Override
		public boolean isEnabled(int position){
			// Positions 0 and 2 are the header rows, so they cannot be selected or clicked.
			return (position == 0 || position == 2) ? false : true;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder itemHolder;
			// A new view gets its holder, its fixed layout changes and one click listener. A
			// recycled view reuses all of these and is only rebound below.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.kk_meshow_rank_list_item, parent, false);

				itemHolder = new ItemHolder();
				itemHolder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				itemHolder.nameText = (TextView) convertView
						.findViewById(R.id.name);
				itemHolder.levelIcon = (ImageView) convertView
						.findViewById(R.id.lv_icon);
				itemHolder.background = convertView.findViewById(R.id.item_bg);
				itemHolder.rankIndex = (ImageView) convertView
						.findViewById(R.id.rank_idx);
				itemHolder.arrowIcon = (ImageView) convertView
						.findViewById(R.id.item_arrow);
				itemHolder.titleBg = (LinearLayout) convertView
						.findViewById(R.id.title_bg);
				itemHolder.titleText = (TextView) convertView
						.findViewById(R.id.title_text1);
				convertView.findViewById(R.id.rank_idx_layout).setVisibility(View.GONE);
				convertView.findViewById(R.id.line_layout).setVisibility(View.GONE);
				itemHolder.rankIndex.setVisibility(View.GONE);
				// setPadding takes pixels, so these 20s do not scale with density.
				itemHolder.background.setPadding(20, 20, 0, 20);
				itemHolder.background
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The listener is created once per view, so it reads the row from
								// the tag set on every bind. The bounds check drops a tag that
								// points past the current list.
								int idx = (Integer) v
										.getTag(R.string.kk_rank_idx_tag);
								if (idx >= 0 && idx < members.size()) {
									FamilyMemberInfo uInfo = members
											.get(idx);
									if (uInfo != null) {
										long userId = uInfo.getUserId();
										CommonUtil.startUserCard(context,
												userId, false, false, uInfo.getAvatarUrl(), uInfo.isOnline());
										StatRemark.insertProfileRemark(FamilyAdmin.this,
	                                            "124", "12402", userId);
									}
								}
							}
						});
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ItemHolder) convertView.getTag();
			}
			// Setting the tag again on each bind makes a recycled row's click open its current
			// member.
			itemHolder.background.setTag(R.string.kk_rank_idx_tag,
					(Integer) position);

			FamilyMemberInfo uInfo = members.get(position);
			// Header placeholders are also non-null, so they pass through this binding too, and
			// their member row is then hidden below.
			if (uInfo != null) {
				
				
				final ImageView avatar = itemHolder.avatar;
				// Loads into a target bound to the view, so a new load replaces the one still pending
				// for a recycled row. The 50 units are scaled by density to pixels.
				Glide.with(context)
						.load(uInfo.getAvatarUrl()).asBitmap().placeholder(R.drawable.kk_head_avatar_nosex).override((int)(50*AppConfig.density), (int)(50*AppConfig.density))
						.error(R.drawable.kk_head_avatar_nosex).into(new BitmapImageViewTarget(avatar) {
											@Override
											public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {												
												avatar.setImageBitmap(resource);
											}
										});
				
				itemHolder.nameText.setText(" " + uInfo.getNickname());
				// An actor tag of 0 selects the rich-level icon, and any other value selects the
				// actor-level icon. If either lookup returns -1, the icon is hidden so a recycled
				// row does not keep an old icon.
				if(uInfo.getActorTag() == 0){
					int lvIconId = CommonUtil.scaleDimen(uInfo.getRichLevel());
					if (lvIconId != -1) {
						itemHolder.levelIcon.setVisibility(View.VISIBLE);
						itemHolder.levelIcon
								.setImageResource(lvIconId);
					} else {
						itemHolder.levelIcon.setVisibility(View.GONE);
					}
				}else{
					int lvIconId = CommonUtil.scaleDimenAlt(uInfo.actorLevel);
					if (lvIconId != -1) {
						itemHolder.levelIcon.setVisibility(View.VISIBLE);
						itemHolder.levelIcon
								.setImageResource(lvIconId);
					} else {
						itemHolder.levelIcon.setVisibility(View.GONE);
					}
				}
			}
			// Both branches set both views, because a recycled view may last have shown either a
			// header or a member.
			if(position == 0 || position == 2){
				itemHolder.background.setVisibility(View.GONE);
				itemHolder.titleBg.setVisibility(View.VISIBLE);
				if(position == 0){
					itemHolder.titleText.setText("  " + getString(R.string.title_family_leader));
				}else{
					itemHolder.titleText.setText("  " + getString(R.string.title_family_fleader));
				}
			}else{
				itemHolder.background.setVisibility(View.VISIBLE);
				itemHolder.titleBg.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public void onCancel() {
			notifyDataSetChanged();
		}

		@Override
		public void onBegin() {
		}

		@Override
		public void onEnd() {
			context = null;
			count = 0;
			if (members != null) {
				members.clear();
			}
			members = null;
		}

		class ItemHolder {
			ImageView avatar;
			TextView nameText;
			ImageView levelIcon;
			View background;
			ImageView rankIndex;
			ImageView arrowIcon;
			LinearLayout titleBg;
			TextView titleText;
		}
	}
}
